/*
 * Points user.home at a fresh temporary directory, then checks that TaskManagerUtil writes this
 * process's id, as bare digits, to .BAC/Desktop/pid.txt under it.
 */
package net.rendatec.desktop.runtime.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TaskManagerUtilTest {

    @Test
    public void savesThisProcessPidInThePidFile() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        new File(home, ".BAC/Desktop").mkdirs();
        System.setProperty("user.home", home.getPath());

        // This runs with no pid file yet in the new home.
        TaskManagerUtil.instance().killLastPid();
        TaskManagerUtil.instance().saveLastPid();

        assertEquals(Long.toString(ProcessHandle.current().pid()),
                new String(Files.readAllBytes(new File(home, ".BAC/Desktop/pid.txt").toPath())));
    }
}
