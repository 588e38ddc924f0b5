package net.rendatec.desktop.runtime.ui;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Servicio de mensajes internacionalizados para la UI del Desktop.
 */
public final class DesktopMessages {
	
	private static final String LANGUAGE = "language";

	private static final String USER_LANGUAGE = "user.language";

	// Codigo de region para Estados Unidos
	private static final String US_COUNTRY = "US";

	// Codigo de region para España
	private static final String ES_COUNTRY = "ES";

	// Codigo de idioma Ingles
	private static final String EN_LANG = "en";
	
	// Codigo de idioma Español
	private static final String ES_LANG = "es";

	private static DesktopMessages desktopMessages = null;

	/**
	 * Recurso i18n.
	 */
	private static ResourceBundle i18n;

	/**
	 * Every call reloads the bundle from the current user.language, so a language change takes
	 * effect on the next call; the shared bundle is static, so all holders of the instance see it.
	 */
	public synchronized static DesktopMessages getInstance() {
		final Locale local = getLocal();
		if (null == local) {
			// With an unsupported language the bundle is dropped and getMessage returns null for
			// every key.
			i18n = null;
		} else {
			i18n = ResourceBundle.getBundle(LANGUAGE, local);
		}
		if (desktopMessages == null) {
			desktopMessages = new DesktopMessages();
			return desktopMessages;
		} 
		return desktopMessages;
	}
	
	private DesktopMessages() {}

	/**
	 * Determina el Locale en funcion de idioma configurado en el Sistema
	 * Operativo.
	 * 
	 * @return el Locale, o null si el idioma no es soportado
	 */
	private static Locale getLocal() {
		// Only "es" and "en" are mapped, to es_ES and en_US; any other value, or no property at
		// all, yields null.
		Locale uiLocale = null;
		final String lang = System.getProperty(USER_LANGUAGE);
		if (ES_LANG.equals(lang)) {
			uiLocale = new Locale(ES_LANG, ES_COUNTRY);
		} else if (EN_LANG.equals(lang)) {
			uiLocale = new Locale(EN_LANG, US_COUNTRY);
		}
		return uiLocale;
	}

	/**
	 * Retorna un mensaje desde el recurso i18n.
	 * 
	 * @param key
	 *            llave del mensaje en el recurso i18n
	 * @return el mensaje.
	 */
	public String getMessage(String key) {
		// A missing key still throws MissingResourceException from getString; null is returned
		// only when no bundle is loaded.
		if (null == i18n) {
			return null;
		} else {
			return i18n.getString(key);
		}
	}

}
