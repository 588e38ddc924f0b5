package net.rendatec.desktop.runtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.rendatec.desktop.runtime.Constants;

import org.apache.log4j.Logger;

public class Desktop {
	
	/**
	 * The logger is registered under FeatureFlags, so these errors appear under that class's
	 * category.
	 */
	private static final Logger logger = Logger.getLogger(FeatureFlags.class);
	
	// Propiedad de servicio a seguridades
	public static final String SERVICE_HOST ="desktop.service.host";

	// Version del Desktop
	public static final String DESKTOP_VERSION = "desktop.version";

	/**
	 * Obtiene una propiedad desde el archivo desktop.properties.
	 * 
	 * @param propName
	 *            Nombre de la propiedad a cargar.
	 * @return El valor de la propiedad.
	 */
	public static String getProp(String propName) {
		Properties configProps = new Properties();
		// Returns "" when loading fails, and null when the file loads but has no such key.
		String prop = "";
		
		InputStream fistream = null;
		
		try {			
			// The file is read again on every call, so edits to desktop.properties are seen
			// without a restart.
			fistream = FeatureFlags.class.getClassLoader()
					.getResourceAsStream("desktop.properties");
			if (fistream == null)
				throw new IOException("desktop.properties");
			configProps.load(fistream);
			prop = configProps.getProperty(propName);
		} catch (IOException e) {
			logger.error(Constants.PROPERTIE_LOAD_ERROR);
		} finally {
			try {
				if(fistream != null)
					fistream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return prop;
	}
}
