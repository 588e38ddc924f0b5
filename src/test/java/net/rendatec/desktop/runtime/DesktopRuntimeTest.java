/*
 * Starts a database server once for the class and launches DesktopRuntime with a launch argument.
 * A known module must show its window and, after Cancelar, store its Response in runtime_tramits.
 * An unknown module must fail at once with its message.
 */
package net.rendatec.desktop.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.AbstractButton;

import org.hsqldb.server.Server;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DesktopRuntimeTest {

    private static Server server;

    @BeforeClass
    public static void startDatabase() {
        System.setProperty("user.language", "es");
        server = DesktopTestSupport.startDatabase();
    }

    @After
    public void closeWindows() {
        DesktopTestSupport.disposeWindows();
    }

    @Test
    public void launchShowsTheModuleWindowAndStoresItsResponse() throws Exception {
        DesktopTestSupport.trapExit();
        new DesktopRuntime().start(new String[] { DesktopTestSupport.launchArgument("firma", "01", "T-LAUNCH") });

        AbstractButton cancel = DesktopTestSupport.findButton("Cancelar");
        assertNotNull("the card check window shows", cancel);
        // The run must end with status 0 before the stored row is read.
        assertEquals(Integer.valueOf(0), DesktopTestSupport.press(cancel));

        try (Connection conn = DesktopTestSupport.connect();
                ResultSet rs = conn.createStatement().executeQuery(
                        "SELECT module, resultCode, resultContent FROM runtime_tramits WHERE tramitId = 'T-LAUNCH'")) {
            assertTrue(rs.next());
            assertEquals("firma", rs.getString(1));
            assertEquals("C", rs.getString(2));
            assertTrue(rs.getString(3).contains("\"userName\":\"jp\u00e9rez\""));
            assertFalse(rs.next());
        }
    }

    @Test
    public void unknownModuleFails() {
        try {
            // start itself must throw DesktopException carrying the message checked below.
            new DesktopRuntime().start(new String[] { DesktopTestSupport.launchArgument("nomodule", "01", "T-X") });
            fail();
        } catch (DesktopException e) {
            assertEquals("Modulo no existe.", e.getMessage());
        }
    }
}
