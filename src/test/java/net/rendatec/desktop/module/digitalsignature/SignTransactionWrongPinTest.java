package net.rendatec.desktop.module.digitalsignature;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import net.rendatec.desktop.runtime.DesktopTestSupport;
import net.rendatec.desktop.runtime.Response;

import org.junit.After;
import org.junit.Test;

import stubs.SigningServiceStub;

/**
 * firma.03 with a wrong PIN, in a JVM of its own: once the right PIN has logged the token in, a
 * wrong one is no longer checked.
 */
public class SignTransactionWrongPinTest {

    @After
    public void closeWindows() throws Exception {
        DesktopTestSupport.disposeWindows();
        SigningTestSupport.setCardPresent(false);
    }

    @Test
    public void aWrongPinShowsItsMessageAndSendsNothing() throws Exception {
        SigningServiceStub service = new SigningServiceStub("1.0.0");
        service.start(8080);
        try {
            SigningTestSupport.setCardPresent(true);
            SigningTestSupport.postTramit("T-03");
            AtomicReference<Response> response = SigningTestSupport.runOperation("03", "T-03");

            SigningTestSupport.typePin("9999");
            DesktopTestSupport.press(DesktopTestSupport.findButton("Firmar"));
            assertTrue(DesktopTestSupport.shows("PIN incorrecto."));
            assertNull(response.get());
        } finally {
            service.stop();
        }
    }
}
