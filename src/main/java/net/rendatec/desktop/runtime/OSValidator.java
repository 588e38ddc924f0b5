/*
 * Tells which operating system family the JVM runs on by substring tests on the os.name system
 * property, which is lower-cased and read once when the class loads.
 */
package net.rendatec.desktop.runtime;

/**
 * Tells the operating system apart from the os.name system property.
 */
public class OSValidator {

    private static final String OS = System.getProperty("os.name").toLowerCase();

    private OSValidator() {
    }

    public static boolean isWindows() {
        return OS.contains("win");
    }

    public static boolean isMac() {
        return OS.contains("mac");
    }

    public static boolean isUnix() {
        return OS.contains("nix") || OS.contains("nux") || OS.contains("aix");
    }

    public static boolean isSolaris() {
        return OS.contains("sunos");
    }

}
