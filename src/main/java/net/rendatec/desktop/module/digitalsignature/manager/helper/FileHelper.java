package net.rendatec.desktop.module.digitalsignature.manager.helper;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

/**
 * Maneja archivos
 */
public class FileHelper {

    private static final ClassLoader CLASS_LOADER = FileHelper.class.getClassLoader();

    public static InputStream loadResource(String resourcePath) {
        // Returns null when the resource is missing, and the caller owns closing the stream.
        return CLASS_LOADER.getResourceAsStream(resourcePath);
    }
    
    public static File loadFile(String resourcePath) {
        // Throws NullPointerException when the resource is missing. URL escapes such as %20 are
        // decoded; a jar-packed path gives a File that does not exist on disk.
        return new File(URI.create(CLASS_LOADER.getResource(resourcePath).getFile()).getPath());
    }
}
