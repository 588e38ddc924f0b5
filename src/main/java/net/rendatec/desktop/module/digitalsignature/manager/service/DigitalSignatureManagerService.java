package net.rendatec.desktop.module.digitalsignature.manager.service;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.util.List;

import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureCertificate;
import net.rendatec.desktop.module.digitalsignature.manager.exception.BlockedPinException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DeviceNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DriverNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.InvalidDocumentException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.WrongPinException;

import org.bouncycastle.cms.CMSException;

/**
 * Interface con la definición de la clase a utilizar para firmar y obtener
 * información de los certificados digitales.
 *
 */
public interface DigitalSignatureManagerService {

    /**
     * Card access uses the PIN, so a bad PIN raises WrongPinException and too many bad PINs raise
     * BlockedPinException; DeviceNotFound and DriverNotFound mean the reader or its library is
     * missing.
     */
    public List getCertificates(String pin) throws KeyStoreException, CertificateEncodingException, BlockedPinException, DeviceNotFoundException, DriverNotFoundException, WrongPinException;

    public String getCustomerName(String pin) throws BlockedPinException, DeviceNotFoundException, DriverNotFoundException, WrongPinException;

    /**
     * Signs the raw bytes with the key of the certificate that certType picks. CMSException in the
     * signature shows the result is CMS-based, returned as a String.
     */
    public String signer(byte[] messageByteArray, String pin, String certType) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertStoreException, BlockedPinException, DeviceNotFoundException, DriverNotFoundException, WrongPinException,CMSException;

    /**
     * InvalidDocumentException is thrown when the document fails validation.
     */
    public String signDocumentFromSignatureService(String tramitId, String pin, String certType) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertStoreException, BlockedPinException, DeviceNotFoundException, DriverNotFoundException, InvalidDocumentException, WrongPinException,CMSException;
    
    public DigitalSignatureCertificate getCertificate(String pin) throws BlockedPinException, DeviceNotFoundException, DriverNotFoundException, WrongPinException;
    
    public Boolean isApplicationUpdated() throws IOException;

    /**
     * Frees any device session the implementation holds; call it once signing work ends.
     */
    public void close();
}
