package net.rendatec.desktop.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import stubs.SigningServiceStub;

/** Runs with no database server listening, in its own JVM. */
public class RemoteServiceTest {

    /** Ahead of the main featureflags.properties on the test classpath. */
    private final File flags = new File("target/test-classes/featureflags.properties");

    @After
    public void cleanUp() {
        DesktopTestSupport.disposeWindows();
        flags.delete();
    }

    @Test
    public void remoteModePutsTheResponseToTheServiceAndOpensNoDatabase() throws Exception {
        Files.write(flags.toPath(), "desktop.remote.service=true\n".getBytes());
        SigningServiceStub service = new SigningServiceStub("1.0.0");
        service.start(8080);
        try {
            System.setProperty("user.language", "es");
            // The trap must be set before start, so the exit that follows Cancelar throws instead
            // of ending the test JVM.
            DesktopTestSupport.trapExit();
            new DesktopRuntime().start(new String[] { DesktopTestSupport.launchArgument("firma", "01", "T-REMOTE") });

            assertNotNull("the module runs, not the autostart notice", DesktopTestSupport.findButton("Reintentar"));
            assertEquals(Integer.valueOf(0), DesktopTestSupport.press(DesktopTestSupport.findButton("Cancelar")));
            String stored = service.resultContent("T-REMOTE");
            assertNotNull(stored);
            // The result stored under the tramit carries resultCode C after Cancelar.
            assertTrue(stored.contains("\"resultCode\":\"C\""));
        } finally {
            service.stop();
        }
    }

    @Test
    public void anUnreachableServiceKeepsTheRunAndItsResult() throws Exception {
        Files.write(flags.toPath(), "desktop.remote.service=true\n".getBytes());
        System.setProperty("user.language", "es");
        DesktopTestSupport.trapExit();
        new DesktopRuntime().start(new String[] { DesktopTestSupport.launchArgument("firma", "01", "T-REMOTE") });
        try {
            // The exception reaches this catch only because onScreen rethrows runtime causes
            // unwrapped, so DesktopException has to be a RuntimeException here.
            DesktopTestSupport.press(DesktopTestSupport.findButton("Cancelar"));
            fail("the run ended");
        } catch (DesktopException e) {
            assertEquals(Constants.HTTP_CONNECTION_ERROR, e.getMessage());
        }
        // A null status means System.exit was never called: the run stays open after the failed
        // send.
        assertNull(DesktopTestSupport.exitStatus);
    }
}
