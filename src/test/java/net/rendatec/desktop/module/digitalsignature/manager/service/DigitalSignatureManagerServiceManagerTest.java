/*
 * Tests DigitalSignatureManagerServiceManager over a real DigitalSignatureDeviceManager, against
 * one SigningServiceStub on port 8080 shared by the class. It covers signing posted tramits with
 * the key chosen by certificate type, reading the card holder from the certificate, refusing
 * documents that do not match or are already signed, and asking the service about the version. One
 * test swaps in a device that throws, to check how device errors map to the module's exceptions.
 */
package net.rendatec.desktop.module.digitalsignature.manager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.cert.X509Certificate;

import net.rendatec.desktop.module.digitalsignature.SigningTestSupport;
import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureCertificate;
import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureDevice;
import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureDeviceManager;
import net.rendatec.desktop.module.digitalsignature.manager.exception.BlockedPinException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DeviceNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DriverNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.InvalidDocumentException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.WrongPinException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SigningServiceStub;

/** Runs over DigitalSignatureDeviceManager and the SoftHSM token, against the service stand-in. */
public class DigitalSignatureManagerServiceManagerTest {

    /**
     * These are indexes into the X.509 key usage array: bit 1 is nonRepudiation and bit 2 is
     * keyEncipherment.
     */
    private static final int NON_REPUDIATION = 1;
    private static final int KEY_ENCIPHERMENT = 2;

    private static SigningServiceStub service;

    /**
     * JUnit builds a new instance for each test, so the manager is per test while the service is
     * static.
     */
    private final DigitalSignatureManagerServiceManager manager = new DigitalSignatureManagerServiceManager(
            new DigitalSignatureDeviceManager());

    @BeforeClass
    public static void startService() throws Exception {
        service = new SigningServiceStub("1.0.0");
        service.start(8080);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Test
    public void signsAPostedTramitWithTheKeyOfTheCertificateType() throws Exception {
        // The same tramit is signed once per certificate type, and each signature must come from a
        // certificate that sets only the expected one of the two bits.
        SigningTestSupport.postTramit("T-SIGN");
        X509Certificate sign = SigningTestSupport.verifiedSigner(
                manager.signDocumentFromSignatureService("T-SIGN", "1234", "cerTypeSign"));
        assertTrue(sign.getKeyUsage()[NON_REPUDIATION]);
        assertFalse(sign.getKeyUsage()[KEY_ENCIPHERMENT]);

        X509Certificate auth = SigningTestSupport.verifiedSigner(
                manager.signDocumentFromSignatureService("T-SIGN", "1234", "cerTypeAuth"));
        assertTrue(auth.getKeyUsage()[KEY_ENCIPHERMENT]);
        assertFalse(auth.getKeyUsage()[NON_REPUDIATION]);
    }

    @Test
    public void readsTheCardHolderFromTheCertificate() throws Exception {
        assertEquals("JUAN PEREZ MORA", manager.getCustomerName("1234"));
        DigitalSignatureCertificate certificate = manager.getCertificate("1234");
        assertEquals("JUAN PEREZ MORA", certificate.getName());
        assertEquals("CPF-01-0234-0567", certificate.getId());
        assertEquals("PERSONA FISICA", certificate.getIdType());
    }

    @Test
    public void refusesADocumentWhoseDigestDoesNotMatchOrThatIsAlreadySigned() throws Exception {
        // The digest "0000" differs from the hash of the data, so signing must throw
        // InvalidDocumentException; fail throws an AssertionError, which this catch does not take.
        SigningTestSupport.postTramit("T-DIGEST", "0000", "");
        try {
            manager.signDocumentFromSignatureService("T-DIGEST", "1234", "cerTypeSign");
            fail();
        } catch (InvalidDocumentException e) {
            // expected
        }
        // extraParams starts with a comma because it is appended after the secret inside the
        // params object; a tramit that already carries dataSigned must be refused with a
        // RuntimeException whose message is checked.
        SigningTestSupport.postTramit("T-SIGNED", "", ",\"dataSigned\":\"MIIB\"");
        try {
            manager.signDocumentFromSignatureService("T-SIGNED", "1234", "cerTypeSign");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("ya existe una firma"));
        }
    }

    @Test
    public void mapsDeviceErrors() throws Exception {
        // A direct cause with CKR_PIN_INCORRECT must give WrongPinException, and CKR_PIN_LOCKED
        // two causes down must still give BlockedPinException.
        assertDeviceError(new IOException("load failed", new Exception("CKR_PIN_INCORRECT")), WrongPinException.class);
        assertDeviceError(new IOException("load failed", new Exception(new Exception("CKR_PIN_LOCKED"))),
                BlockedPinException.class);
        // With these messages, a missing PKCS11 or a removed token must give
        // DeviceNotFoundException, and a missing library must give DriverNotFoundException.
        assertDeviceError(new KeyStoreException("PKCS11 not found"), DeviceNotFoundException.class);
        assertDeviceError(new ProviderException("Library /usr/lib/none.so does not exist"), DriverNotFoundException.class);
        assertDeviceError(new KeyStoreException("Token has been removed"), DeviceNotFoundException.class);
    }

    private static void assertDeviceError(final Exception error, Class<? extends Exception> expected) {
        // The device's loadProvider returns null, and its openKeyStore rethrows the given error
        // with its declared type; a ProviderException is unchecked, so the last cast holds for it.
        DigitalSignatureDevice device = new DigitalSignatureDevice() {
            @Override
            public Provider loadProvider() {
                return null;
            }

            @Override
            public KeyStore openKeyStore(String pin) throws IOException, KeyStoreException {
                if (error instanceof IOException) {
                    throw (IOException) error;
                }
                if (error instanceof KeyStoreException) {
                    throw (KeyStoreException) error;
                }
                throw (RuntimeException) error;
            }
        };
        try {
            new DigitalSignatureManagerServiceManager(device).getCustomerName("1234");
            // fail throws an AssertionError, which is an Error and not an Exception, so it escapes
            // the catch below when no exception came.
            fail(expected.getSimpleName());
        } catch (Exception e) {
            // The exact class must match; a subclass of the expected exception would not pass.
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void asksTheServiceWhetherThisVersionIsTheLatest() throws Exception {
        // With the stub at 1.0.0 the check answers true; after a restart at 2.0.0 it answers
        // false.
        assertTrue(manager.isApplicationUpdated());
        service.stop();
        // The static field is reassigned so that the class teardown stops the new stub.
        service = new SigningServiceStub("2.0.0");
        service.start(8080);
        assertFalse(manager.isApplicationUpdated());
    }
}
