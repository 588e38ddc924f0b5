/*
 * Reads certificates from a smart-card key store, makes CMS signatures with its keys, and
 * exchanges documents and version data with a remote service over HTTP. Every key store access
 * goes through getKeyStore, which opens the device with the PIN and turns low-level failures into
 * driver, device or PIN exceptions; the certificate lookups and signer all start there. signer
 * picks a key by its key-usage flags, builds an attached CMS signature with Bouncy Castle, checks
 * it with isSignatureOk and returns it in Base64. signDocumentFromSignatureService downloads a
 * tramit, checks its data against a digest made with a shared secret, and then hands that data to
 * signer.
 */
package net.rendatec.desktop.module.digitalsignature.manager.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureCertificate;
import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureDevice;
import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.exception.BlockedPinException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DeviceNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DriverNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.InvalidDocumentException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.WrongPinException;
import net.rendatec.desktop.module.digitalsignature.manager.helper.PropertiesHelper;
import net.rendatec.desktop.module.digitalsignature.model.ClientVersionDto;
import net.rendatec.desktop.runtime.CryptoTool;
import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.Tramit;
import net.rendatec.desktop.runtime.util.Desktop;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DigitalSignatureManagerServiceManager implements DigitalSignatureManagerService {

	/**
	 * Indexes into the boolean array from X509Certificate.getKeyUsage, which follows the X.509 bit
	 * order: 0 is digitalSignature, 1 is nonRepudiation and 2 is keyEncipherment.
	 */
	private static final int KEY_ENCIPHERMENT = 2;
	private static final int NON_REPUDIATION = 1;
	private static final int DIGITALSIGNATURE = 0;
	/**
	 * These four strings are matched against exception messages and causes in getKeyStore to tell
	 * a locked PIN, a wrong PIN, a missing device and a missing driver apart.
	 */
	private static final String CKR_PIN_LOCKED = "CKR_PIN_LOCKED";
	private static final String LOAD_FAILED = "load failed";
	private static final String PKCS11_NOT_FOUND = "PKCS11 not found";
	private static final String DOES_NOT_EXIST = "does not exist";
	private static final String LIBRARY = "Library";
	private static final String ERROR_VERSION_CHECKER = "Error obteniendo informaci\u00c3\u00b3n de versiones, del servicio de firma";
	private static final String SIGNED_DOCUMENT_ERROR = "El documento no se firmar\u00ef\u00bf\u00bd, debido a que ya existe una firma en el documento";
	private static final String PARAM_KEY_DATASIGN = "dataSign";
	private static final String ENCODING = "UTF-8";
	private static final String ERROR_GET_JSON = "Error al obtener el documento a firmar, estatus: ";
	private static final String USER_AGENT_HEADER_NAME = "User-agent";
	private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
	private static final String APPLICATION_JSON = "application/json";
	private static final String HEADER_NAME = "accept";
	private static final Logger logger = Logger.getLogger(DigitalSignatureManagerServiceManager.class);
	private static final String COLLECTION = "Collection";
	private static final String SHA256_WITH_RSA = "SHA256withRSA";
	private static final String WRONG_SIGNATURE = "La firma no se pudo verificar!";
	private static final String UNHANDLE_CONFIRMATION_ERROR = "Error al confirmar la firma: ";

	private DigitalSignatureDevice smartCard;
	/**
	 * Holds the key store most recently opened by getKeyStore; each call replaces it.
	 */
	private KeyStore store;
	private ObjectMapper mapper;

	public DigitalSignatureManagerServiceManager(DigitalSignatureDevice smartCard) {
		this.smartCard = smartCard;
		// Security.addProvider ignores a provider whose name is already installed, so building
		// several instances registers Bouncy Castle once; the CertStore lookups by provider name
		// below depend on this registration.
		Security.addProvider(new BouncyCastleProvider());
		mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// do not break on other properties that we don't need
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
	}

	@Override
	public List getCertificates(String pin) throws KeyStoreException, CertificateEncodingException,
			BlockedPinException, DeviceNotFoundException, DriverNotFoundException, WrongPinException {
		// Gets one entry per alias, in the key store's enumeration order, which getCustomerName
		// and getCertificate rely on.
		List list = new ArrayList();
		KeyStore keyStore = getKeyStore(pin);
		Enumeration<String> enumeration = keyStore.aliases();
		while (enumeration.hasMoreElements()) {

			String alias = enumeration.nextElement();

			DigitalSignatureCertificate certificate = new DigitalSignatureCertificate();
			certificate.setAlias(alias);

			X509Certificate x509Certificate = (X509Certificate) keyStore.getCertificate(alias);
			certificate.setEncodedCertificate(new Base64().encodeToString(x509Certificate.getEncoded()));
			// Turning the subject DN's commas into newlines gives one key=value pair per line, so
			// "CN=Ana,SERIALNUMBER=12,O=X" yields the properties CN, SERIALNUMBER and O read
			// below; an attribute that is absent comes back as null.
			Properties properties = PropertiesHelper
					.loadProperties(x509Certificate.getSubjectDN().getName().replace(",", "\n"));
			certificate.setName(properties.getProperty("CN"));
			certificate.setId(properties.getProperty("SERIALNUMBER"));
			certificate.setIdType(properties.getProperty("O"));
			list.add(certificate);
		}
		return list;
	}

	private KeyStore getKeyStore(String pin)
			throws BlockedPinException, DeviceNotFoundException, DriverNotFoundException, WrongPinException {
		try {
			// The PIN is passed straight to the device; any failure is sorted by its message
			// below.
			store = smartCard.openKeyStore(pin);
		} catch (KeyStoreException | NoSuchAlgorithmException | ProviderException | CertificateException
				| IOException e) {
			logger.error(DigitalSigantureConstants.DIGITAL_SIGNATURE_CARD_ERROR, e);
			String message = e.getMessage();
			// The checks run in this order: a missing library means the driver, the exact device
			// message means no device, a load failure means a PIN problem, and any other failure
			// also falls back to device not found.
			if (message != null && message.contains(LIBRARY) && message.contains(DOES_NOT_EXIST)) {
				throw new DriverNotFoundException();
			}
			// DISPOSITIVO NO ENCONTRADO
			if (PKCS11_NOT_FOUND.equals(e.getMessage())) {
				throw new DeviceNotFoundException();
			}
			// PIN INCORRECTO
			if (LOAD_FAILED.equals(e.getMessage())) {
				// Walks the whole cause chain because the locked-PIN code can sit several causes
				// deep; if it is never found, the load failure counts as a wrong PIN.
				Throwable th = e.getCause();
				while (th != null) {
					if (th.toString().contains(CKR_PIN_LOCKED)) {
						throw new BlockedPinException();
					}
					th = th.getCause();
				}
				throw new WrongPinException();
			}
			throw new DeviceNotFoundException();
		}
		return store;
	}

	@Override
	public String getCustomerName(String pin) throws BlockedPinException, DeviceNotFoundException,
			DriverNotFoundException, WrongPinException {
		// Returns the name from the first certificate only; it stays null when the store has no
		// aliases or when a key store or encoding error is logged and swallowed, while PIN, device
		// and driver exceptions still reach the caller.
		String name = null;
		try {
			List certificates = getCertificates(pin);
			if (certificates != null) {
				Iterator it = certificates.iterator();
				if (it.hasNext()) {
					DigitalSignatureCertificate certificate = (DigitalSignatureCertificate) it.next();
					name = certificate.getName();
				}
			}
		} catch (KeyStoreException e) {
			logger.error(DigitalSigantureConstants.DIGITAL_SIGNATURE_CARD_ERROR, e);
		} catch (CertificateException e) {
			logger.error(DigitalSigantureConstants.DIGITAL_SIGNATURE_CARD_ERROR, e);
		}
		return name;
	}

	@Override
	public DigitalSignatureCertificate getCertificate(String pin) throws BlockedPinException, DeviceNotFoundException,
			DriverNotFoundException, WrongPinException {
		// The loop keeps overwriting this, so the result is the last certificate in enumeration
		// order, or null when there is none.
		DigitalSignatureCertificate certificate = null;
		try {
			List certificates = getCertificates(pin);
			if (certificates != null) {
				Iterator it = certificates.iterator();
				while (it.hasNext()) {
					certificate = (DigitalSignatureCertificate) it.next();
				}
			}
		} catch (KeyStoreException e) {
			logger.error(DigitalSigantureConstants.DIGITAL_SIGNATURE_CARD_ERROR, e);
		} catch (CertificateException e) {
			logger.error(DigitalSigantureConstants.DIGITAL_SIGNATURE_CARD_ERROR, e);
		}
		return certificate;
	}

	@Override
	public String signer(byte[] messageByteArray, String pin, String certType) throws IOException,
			InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			UnrecoverableKeyException, CertStoreException, BlockedPinException, DeviceNotFoundException,
			DriverNotFoundException, WrongPinException, CMSException {
		String result = null;
		String sigAlgName = null;
		KeyStore keyStore = getKeyStore(pin);
		String alias = getAliasByCert(keyStore, certType);
		// No key password is given; access comes from the store having been opened with the PIN.
		PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
		// The first chain entry is the end-entity certificate; it is the only one placed in the
		// signature's certificate store.
		X509Certificate x509Certificate = (X509Certificate) keyStore.getCertificateChain(alias)[0];
		ArrayList certChain = new ArrayList();
		certChain.add(x509Certificate);
		CertStore certificateStore = CertStore.getInstance(COLLECTION, new CollectionCertStoreParameters(certChain),
				BouncyCastleProvider.PROVIDER_NAME);
		if (x509Certificate != null) {
			sigAlgName = x509Certificate.getSigAlgName();
		}
		// The digest follows the signature algorithm on the certificate: "SHA256withRSA", in any
		// case, gives SHA-256, while "SHA1withRSA" or a null name falls to SHA-1.
		String algorithmOID = SHA256_WITH_RSA.equalsIgnoreCase(sigAlgName) ? CMSSignedDataGenerator.DIGEST_SHA256
				: CMSSignedDataGenerator.DIGEST_SHA1;
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSigner(privateKey, x509Certificate, algorithmOID);
		generator.addCertificatesAndCRLs(certificateStore);
		CMSProcessableByteArray procesable = new CMSProcessableByteArray(messageByteArray);
		// Passing true encapsulates the message inside the CMS structure, and the key store's own
		// provider does the private-key operation.
		CMSSignedData signedData = generator.generate(procesable, true, keyStore.getProvider());
		byte[] cmsFile = signedData.getEncoded();
		// Re-parses and verifies the output before returning it; a failed check is only logged, so
		// the caller receives null rather than an exception.
		if (!isSignatureOk(cmsFile)) {
			logger.error(WRONG_SIGNATURE);
		} else {
			result = new Base64().encodeAsString(cmsFile);
		}
		return result;
	}

	/**
	 * Scans every alias and keeps the last one whose flags match, so with two signing certificates
	 * the later alias wins. CER_TYPE_SIGN needs bits 0 and 1, CER_TYPE_AUTH needs bits 0 and 2,
	 * and any other type leaves the result null.
	 */
	private String getAliasByCert(KeyStore store, String certType) throws KeyStoreException {
		Enumeration<String> enumeration = store.aliases();
		String alias = null;
		while (enumeration.hasMoreElements()) {
			String aliasValue = enumeration.nextElement();
			X509Certificate x509Certificate = (X509Certificate) store.getCertificate(aliasValue);
			boolean[] keyUsage = x509Certificate.getKeyUsage();
			switch (certType) {
			case DigitalSigantureConstants.CER_TYPE_SIGN:
				if (keyUsage[DIGITALSIGNATURE] && keyUsage[NON_REPUDIATION]) {
					alias = aliasValue;
				}
				break;
			case DigitalSigantureConstants.CER_TYPE_AUTH:
				if (keyUsage[DIGITALSIGNATURE] && keyUsage[KEY_ENCIPHERMENT]) {
					alias = aliasValue;
				}
				break;
			default:
				break;
			}
		}
		return alias;
	}

	/**
	 * Applies the same rule as CER_TYPE_SIGN in getAliasByCert but returns the last matching
	 * certificate itself instead of its alias.
	 */
	private X509Certificate getSignCertificate(KeyStore store) throws KeyStoreException {
		Enumeration<String> enumeration = store.aliases();
		X509Certificate signCert = null;
		while (enumeration.hasMoreElements()) {
			String alias = enumeration.nextElement();
			X509Certificate cert = (X509Certificate) store.getCertificate(alias);
			boolean[] keyUsage = cert.getKeyUsage();
			if ((keyUsage[DIGITALSIGNATURE]) && (keyUsage[NON_REPUDIATION]))
				signCert = cert;
		}
		return signCert;
	}

	/**
	 * For each signer, finds its certificate among those embedded in the CMS data by signer
	 * identifier and verifies with that public key; one verified signer is enough for true. Any
	 * parse or verification exception is logged and yields false.
	 */
	private boolean isSignatureOk(byte[] cmsFile) {
		boolean signatureOk = false;
		try {
			CMSSignedData signedData = new CMSSignedData(cmsFile);
			CertStore certificateStore = signedData.getCertificatesAndCRLs(COLLECTION,
					BouncyCastleProvider.PROVIDER_NAME);
			SignerInformationStore signerStore = signedData.getSignerInfos();
			Collection signers = signerStore.getSigners();
			Iterator signerIterator = signers.iterator();
			while (signerIterator.hasNext()) {
				SignerInformation signer = (SignerInformation) signerIterator.next();
				Collection certificateMatches = certificateStore.getCertificates(signer.getSID());
				if (!certificateMatches.isEmpty()) {
					X509Certificate cert = (X509Certificate) certificateMatches.iterator().next();
					// any verified signer marks the signature as valid
					if (signer.verify(cert.getPublicKey(), BouncyCastleProvider.PROVIDER_NAME)) {
						signatureOk = true;
					}
				}
			}
		} catch (Exception e) {
			logger.error(UNHANDLE_CONFIRMATION_ERROR, e);
		}
		return signatureOk;
	}

	@Override
	public void close() {
	}

	@Override
	public String signDocumentFromSignatureService(String tramitId, String pin, String certType) throws IOException,
			InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			UnrecoverableKeyException, CertStoreException, BlockedPinException, DeviceNotFoundException,
			DriverNotFoundException, InvalidDocumentException, WrongPinException, CMSException {
		// Stays empty when the response has no dataSign parameter; the empty string differs from
		// the null that signer returns when its own check fails.
		String signature = "";
		HttpClient httpClient = HttpClientBuilder.create().build();
		HttpGet getRequest = new HttpGet(Desktop.getProp(Desktop.SERVICE_HOST) + "/tramits?tramitId=" + tramitId);
		getRequest.addHeader(HEADER_NAME, APPLICATION_JSON);
		getRequest.addHeader(USER_AGENT_HEADER_NAME, USER_AGENT);
		HttpResponse response = httpClient.execute(getRequest);
		// A status other than 200 stops the flow with a RuntimeException carrying the status code.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new RuntimeException(ERROR_GET_JSON + response.getStatusLine().getStatusCode());
		}
		String json = IOUtils.toString(response.getEntity().getContent(), ENCODING);
		// Parses twice: the tramit's resultContent is itself a JSON string that holds the Response
		// and its parameters, and both parses skip unknown properties because of the constructor's
		// mapper settings.
		Tramit tramit = mapper.readValue(json, Tramit.class);
		Response resultResponse = mapper.readValue(tramit.getResultContent(), Response.class);
		String data = (String) resultResponse.getParams().get(PARAM_KEY_DATASIGN);
		String dataSigned = (String) resultResponse.getParams().get("dataSigned");
		// A dataSigned parameter marks the document as already signed, so the request is refused
		// before any digest check or PIN use.
		if (dataSigned != null) {
			throw new RuntimeException(SIGNED_DOCUMENT_ERROR);
		}
		if (data != null) {
			// The digest must match a hash of the data computed with the secret before the PIN is
			// used; otherwise InvalidDocumentException is thrown and nothing is signed.
			if (!validateHash(data, resultResponse.getParam("digest"), resultResponse.getParam("secret")))
				throw new InvalidDocumentException();
			// The string is signed as UTF-8 bytes, so the verifier must encode the same text the
			// same way.
			signature = signer(data.getBytes(ENCODING), pin, certType);
		}
		return signature;
	}

	private boolean validateHash(String data, String digestReceived, String secret) {
		// Recomputes the hash with CryptoTool and compares the two as exact strings, so
		// differences in case or encoding count as a mismatch.
		String digestGenerated = CryptoTool.hashString(data, secret);
		return digestReceived.equals(digestGenerated);
	}

	@Override
	public Boolean isApplicationUpdated() throws IOException {
		HttpClient httpClient = HttpClientBuilder.create().build();
		Boolean updatedVersion = false;
		String version = Desktop.getProp(Desktop.DESKTOP_VERSION);
		// Sends the locally configured desktop version so the service can compare it with the
		// current release.
		HttpGet getRequest = new HttpGet(Desktop.getProp(Desktop.SERVICE_HOST) + "/updates?version=" + version);
		getRequest.addHeader(HEADER_NAME, APPLICATION_JSON);
		getRequest.addHeader(USER_AGENT_HEADER_NAME, USER_AGENT);
		HttpResponse response = httpClient.execute(getRequest);
		// Any status other than 200 raises a RuntimeException with the fixed version-check
		// message.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new RuntimeException(ERROR_VERSION_CHECKER);
		}
		String json = IOUtils.toString(response.getEntity().getContent(), ENCODING);
		ClientVersionDto result = mapper.readValue(json, ClientVersionDto.class);
		// The flag stays false if the body deserializes to null, for example a literal JSON null.
		if (result != null) {
			updatedVersion = result.getUpdatedVersion();
		}
		return updatedVersion;
	}
}
