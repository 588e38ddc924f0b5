package net.rendatec.desktop.module.digitalsignature.manager.helper;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Reads "key=value" lines, such as the parts of a certificate subject, into Properties.
 */
public class PropertiesHelper {

    public static Properties loadProperties(String text) {
        Properties properties = new Properties();
        try {
            // Each line is split at the first '=', ':' or space. Backslashes act as escapes, and
            // lines starting with '#' or '!' are skipped. A null text throws before the try.
            properties.load(new StringReader(text));
        } catch (IOException e) {
            // A StringReader does not fail; nothing is read on error.
        }
        return properties;
    }
}
