package net.rendatec.desktop.runtime;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.AbstractButton;

import org.apache.commons.codec.binary.Base64;
import org.hsqldb.server.Server;

/**
 * Shared test plumbing: the HSQLDB server, the launch argument, an exit trap and the window's
 * buttons.
 */
public final class DesktopTestSupport {

    /** Status of the last System.exit the trap stopped, or null. */
    public static volatile Integer exitStatus;

    private DesktopTestSupport() {
    }

    /** Starts the bacdesktop database on localhost's default port, as the README's server does. */
    public static Server startDatabase() {
        Server server = new Server();
        server.setLogWriter(null);
        server.setErrWriter(null);
        server.setSilent(true);
        server.setDatabaseName(0, "bacdesktop");
        server.setDatabasePath(0, "mem:bacdesktop");
        server.setNoSystemExit(true);
        server.start();
        return server;
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/bacdesktop", "SA", "");
    }

    /** The web page's launch argument: scheme, then Base64 of the request as a quoted JSON string. */
    public static String launchArgument(String module, String operationCode, String tramitId) {
        String json = "{\"module\":\"" + module + "\",\"operationCode\":\"" + operationCode
                + "\",\"tramitId\":\"" + tramitId + "\",\"userName\":\"jperez\"}";
        String quoted = "\"" + json.replace("\"", "\\\"") + "\"";
        return "security:" + Base64.encodeBase64String(quoted.getBytes());
    }

    /**
     * Makes System.exit throw a SecurityException and remember its status. Only a real exit is
     * trapped: JFrame.setDefaultCloseOperation(EXIT_ON_CLOSE) asks checkExit too.
     */
    @SuppressWarnings("removal")
    public static void trapExit() {
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (!StackWalker.getInstance().walk(frames -> frames.anyMatch(
                        frame -> frame.getClassName().equals("java.lang.Runtime") && frame.getMethodName().equals("exit")))) {
                    return;
                }
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    /** Lets System.exit end the JVM again, as the test runner needs. */
    @SuppressWarnings("removal")
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    /** Presses the button and returns the status of the System.exit it led to, or null. */
    public static Integer pressAndTrapExit(AbstractButton button) {
        try {
            button.doClick();
        } catch (SecurityException e) {
            // the trapped System.exit
        }
        return exitStatus;
    }

    /** The button with this text in a showing window, or null. */
    public static AbstractButton findButton(String text) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                AbstractButton button = findButton(window, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    private static AbstractButton findButton(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equalsIgnoreCase(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton button = findButton((Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    public static void disposeWindows() {
        releaseExit();
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }
}
