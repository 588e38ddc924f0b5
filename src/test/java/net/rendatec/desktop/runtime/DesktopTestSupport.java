package net.rendatec.desktop.runtime;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.hsqldb.server.Server;

/**
 * Shared test plumbing: the HSQLDB server, the launch argument, an exit trap and the window's
 * buttons.
 */
public final class DesktopTestSupport {

    /** Status of the last System.exit the trap stopped, or null. */
    public static volatile Integer exitStatus;

    /**
     * Holds only static helpers; no instance is made.
     */
    private DesktopTestSupport() {
    }

    /** Starts the bacdesktop database on localhost's default port, as the README's server does. */
    public static Server startDatabase() {
        Server server = new Server();
        server.setLogWriter(null);
        server.setErrWriter(null);
        server.setSilent(true);
        server.setDatabaseName(0, "bacdesktop");
        // A mem: database lives only inside this JVM and holds no data from earlier runs.
        server.setDatabasePath(0, "mem:bacdesktop");
        // Without this, stopping the server could call System.exit, which would end the test JVM
        // or trip the exit trap.
        server.setNoSystemExit(true);
        server.start();
        return server;
    }

    public static Connection connect() throws SQLException {
        // The URL names no port, so HSQLDB's default port is used, the one the server from
        // startDatabase listens on.
        return DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/bacdesktop", "SA", "");
    }

    /** The web page's launch argument: scheme, then Base64 of the request's UTF-8 as a quoted JSON string. */
    public static String launchArgument(String module, String operationCode, String tramitId) {
        // The arguments are inserted unescaped, so they must hold no quote or backslash. The fixed
        // userName has a non-ASCII letter, which takes two bytes in UTF-8.
        String json = "{\"module\":\"" + module + "\",\"operationCode\":\"" + operationCode
                + "\",\"tramitId\":\"" + tramitId + "\",\"userName\":\"jp\u00e9rez\"}";
        // Wraps the object as one JSON string: {"module":"firma",...} becomes
        // "{\"module\":\"firma\",...}".
        String quoted = "\"" + json.replace("\"", "\\\"") + "\"";
        return "security:" + Base64.encodeBase64String(quoted.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Makes System.exit throw a SecurityException and remember its status. Only a real exit is
     * trapped: JFrame.setDefaultCloseOperation(EXIT_ON_CLOSE) asks checkExit too.
     */
    @SuppressWarnings("removal")
    public static void trapExit() {
        exitStatus = null;
        // Every other permission is granted, including the setSecurityManager(null) in
        // releaseExit, which the default checks could refuse.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit goes through Runtime.exit. Any other caller of checkExit returns
                // normally, so setting EXIT_ON_CLOSE does not throw.
                if (!StackWalker.getInstance().walk(frames -> frames.anyMatch(
                        frame -> frame.getClassName().equals("java.lang.Runtime") && frame.getMethodName().equals("exit")))) {
                    return;
                }
                // Set before the throw, so press can read it after the exception.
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

    /**
     * Presses the button on the Swing thread, as a click does, and returns the status of the
     * System.exit it led to, or null.
     */
    public static Integer press(AbstractButton button) throws Exception {
        // Only trapExit resets exitStatus, so a press that leads to no exit still returns the
        // status of an earlier trapped exit.
        try {
            onScreen(button::doClick);
        } catch (SecurityException e) {
            // the trapped System.exit
        }
        return exitStatus;
    }

    /** Runs the action on the Swing thread and waits for it. */
    public static void onScreen(Runnable action) throws Exception {
        try {
            // Must not be called on the Swing thread itself, where invokeAndWait throws an Error.
            SwingUtilities.invokeAndWait(action);
        } catch (InvocationTargetException e) {
            // Unwrapped so that callers catch the exception the action threw, such as the trap's
            // SecurityException. Other causes stay wrapped.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw e;
        }
    }

    /** The button with this text in a showing window, or null. */
    public static AbstractButton findButton(String text) {
        // Case is ignored, and a button without text never matches. Only the window has to be
        // showing, not the button.
        return find(AbstractButton.class, button -> text.equalsIgnoreCase(button.getText()));
    }

    /** Whether a label on screen shows this text. */
    public static boolean shows(String text) {
        return labelShowing(text) != null;
    }

    /** The label on screen that shows this text, or null. */
    public static JLabel labelShowing(String text) {
        return find(JLabel.class, label -> label.isShowing() && label.getText() != null && label.getText().contains(text));
    }

    /** The first component of this type in a showing window that passes the test, or null. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        // Window.getWindows also lists hidden and disposed windows, so those are skipped.
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                T found = find(window, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth first, each component before its children. The container passed in is never tested
     * itself.
     */
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void disposeWindows() {
        // The trap is removed first, so it is gone even if a dispose throws.
        releaseExit();
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }
}
