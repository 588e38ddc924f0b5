/*
 * Contract for a signing device: loadProvider supplies the security provider, and openKeyStore
 * unlocks the device's key store with a PIN, throwing the standard key store errors.
 */
package net.rendatec.desktop.module.digitalsignature.manager;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;

public interface DigitalSignatureDevice {
	public Provider loadProvider();
	public KeyStore openKeyStore(String pin) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;
}
