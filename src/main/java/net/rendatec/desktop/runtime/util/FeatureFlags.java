package net.rendatec.desktop.runtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.rendatec.desktop.runtime.Constants;

import org.apache.log4j.Logger;

public class FeatureFlags {

	public static final String SECURITY_FLAG = "desktop.security";

	public static final String REMOTE_SERVICE_FLAG = "desktop.remote.service";

	private static final Logger logger = Logger.getLogger(FeatureFlags.class);
	
	/**
	 * Indica si una funcionalidad esta activa o no.
	 * 
	 * @param feature
	 *            Nombre de la funcionalidad a cargar.
	 * @return El valor que representa si una funcionalidad debe estar o no
	 *         activa.
	 */
	public static boolean isEnabled(String feature) {
		Properties featureFlags = new Properties();

		Boolean enabled = false;

		// The flags file is read again on every call, so edits take effect without a restart.
		InputStream fistream = FeatureFlags.class.getClassLoader()
				.getResourceAsStream("featureflags.properties");

		try {
			if (fistream == null)
				throw new IOException("featureflags.properties");
			featureFlags.load(fistream);

			// Only a case-insensitive "true" enables a feature; a missing key, any other text, or
			// a load failure yields false.
			enabled = new Boolean(featureFlags.getProperty(feature));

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

		return enabled.booleanValue();
	}

}
