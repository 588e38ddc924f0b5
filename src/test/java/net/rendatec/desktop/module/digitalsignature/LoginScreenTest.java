/*
 * Drives operation 04 of the firma module through its window against a SigningServiceStub on port
 * 8080. The Firmar button must return the card holder's name and a signature made with the
 * certificate that allows key encipherment, and Cancelar must end with an error result. The card,
 * the service and the tramit T-04 are set up once for the class and shared by both tests; only the
 * windows are disposed after each test.
 */
package net.rendatec.desktop.module.digitalsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import net.rendatec.desktop.runtime.DesktopTestSupport;
import net.rendatec.desktop.runtime.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.SigningServiceStub;

/** firma.04, signing a login. */
public class LoginScreenTest {

    /**
     * Index of the keyEncipherment bit in the X.509 key usage array that getKeyUsage returns.
     */
    private static final int KEY_ENCIPHERMENT = 2;

    private static SigningServiceStub service = new SigningServiceStub("1.0.0");

    @BeforeClass
    public static void startService() throws Exception {
        SigningTestSupport.setCardPresent(true);
        service.start(8080);
        SigningTestSupport.postTramit("T-04");
    }

    @AfterClass
    public static void stopService() throws Exception {
        service.stop();
        SigningTestSupport.setCardPresent(false);
    }

    @After
    public void closeWindows() {
        DesktopTestSupport.disposeWindows();
    }

    @Test
    public void firmarWithThePinSignsWithTheAuthenticationKey() throws Exception {
        AtomicReference<Response> response = SigningTestSupport.runOperation("04", "T-04");

        SigningTestSupport.typePin("1234");
        DesktopTestSupport.press(DesktopTestSupport.findButton("Firmar"));
        assertEquals(Response.OK, response.get().getResultCode());
        assertEquals("JUAN PEREZ MORA", response.get().getParam("customerName"));
        // The signed data must verify and come from the certificate whose key usage sets
        // keyEncipherment.
        assertTrue(SigningTestSupport.verifiedSigner(response.get().getParam("signedData"))
                .getKeyUsage()[KEY_ENCIPHERMENT]);
    }

    @Test
    public void cancelarAnswersFail() throws Exception {
        AtomicReference<Response> response = SigningTestSupport.runOperation("04", "T-04");
        DesktopTestSupport.press(DesktopTestSupport.findButton("Cancelar"));
        // Cancelar here answers Response.ERROR, whereas operation 01 answers Response.CANCEL.
        assertEquals(Response.ERROR, response.get().getResultCode());
    }
}
