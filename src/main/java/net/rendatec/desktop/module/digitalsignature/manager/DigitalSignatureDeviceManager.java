/*
 * Builds a SunPKCS11 security provider from a configuration resource chosen by operating system,
 * then opens the PKCS#11 key store through it with a PIN. loadProvider picks the Windows, macOS or
 * Linux configuration, reads it whole, then configures and registers the provider. openKeyStore
 * calls loadProvider on every call, so each key store it returns comes from a freshly configured
 * provider.
 */
package net.rendatec.desktop.module.digitalsignature.manager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Scanner;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;
import net.rendatec.desktop.module.digitalsignature.manager.helper.FileHelper;
import net.rendatec.desktop.runtime.OSValidator;

import org.apache.log4j.Logger;

public class DigitalSignatureDeviceManager implements DigitalSignatureDevice{

	private static final Logger logger = Logger.getLogger(DigitalSignatureDeviceManager.class);
	
	/**
	 * Key store type name passed to KeyStore.getInstance in openKeyStore.
	 */
	public static final String PKCS11 = "PKCS11";

	final static String WINDOWS_PROPS = "digitalsignature/windows.properties";
	final static String LINUX_PROPS = "digitalsignature/linux.properties";
	final static String MAC_PROPS = "digitalsignature/mac.properties";
	
	@Override
	public Provider loadProvider() {		
		InputStream pkcsProperties = null;
		
		// The checks run in this order and the first match chooses the resource; on Solaris the
		// method only logs an unsupported-OS message and loads nothing.
		if (OSValidator.isWindows()) {
	        pkcsProperties = FileHelper.loadResource(WINDOWS_PROPS);
		} else if (OSValidator.isMac()) {
			pkcsProperties = FileHelper.loadResource(MAC_PROPS);
		} else if (OSValidator.isUnix()) {
			pkcsProperties = FileHelper.loadResource(LINUX_PROPS);
		} else if (OSValidator.isSolaris()) {
			logger.error(DigitalSignatureHelper.getResource().getObject(DigitalSigantureConstants.NOT_SUPPORTED_OS));
		}
		
		Scanner config = new Scanner(pkcsProperties, "UTF-8");
		// The \A delimiter matches only at the start of input, so next() returns the whole
		// resource as one token. The -- prefix tells SunPKCS11 configure that its argument is
		// inline configuration text rather than a file path.
		Provider pkcs11 = Security.getProvider("SunPKCS11").configure("--" + config.useDelimiter("\\A").next());
		// Closing the scanner closes the config resource stream.
		config.close();
		// Registration adds the configured provider to the Security list, while openKeyStore uses
		// the returned object directly.
		Security.addProvider(pkcs11);
		return pkcs11;
	}
	
	@Override
	public KeyStore openKeyStore(String containerPin) throws IOException, KeyStoreException,
	NoSuchAlgorithmException, CertificateException {
		KeyStore ks = KeyStore.getInstance(PKCS11, loadProvider());		
		// A PKCS#11 key store is loaded without an input stream, so load has nothing to read and
		// the PIN serves as the token login password.
		ks.load(null, containerPin.toCharArray());
		return ks;
	}
	
}
