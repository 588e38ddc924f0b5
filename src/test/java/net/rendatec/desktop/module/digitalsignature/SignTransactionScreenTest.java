/*
 * Drives operation 03 of the firma module. With a tramit posted to a SigningServiceStub, the PIN
 * and the Firmar button must yield an OK response with the holder's name, id, id type, the
 * service's version and a signature by the non-repudiation key. With the service stopped, a
 * warning that fits on one line must show and nothing is answered. Each test gets its own service
 * and card, and both are removed afterwards.
 */
package net.rendatec.desktop.module.digitalsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.text.View;

import net.rendatec.desktop.runtime.DesktopTestSupport;
import net.rendatec.desktop.runtime.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.SigningServiceStub;

/** firma.03, signing a tramit. */
public class SignTransactionScreenTest {

    private SigningServiceStub service = new SigningServiceStub("1.0.0");

    @Before
    public void startService() throws Exception {
        SigningTestSupport.setCardPresent(true);
        service.start(8080);
    }

    @After
    public void closeWindows() throws Exception {
        // The unreachable-service test stops the service itself and sets the field to null, so it
        // is not stopped a second time here.
        if (service != null) {
            service.stop();
        }
        DesktopTestSupport.disposeWindows();
        SigningTestSupport.setCardPresent(false);
    }

    @Test
    public void firmarWithThePinSignsTheTramit() throws Exception {
        SigningTestSupport.postTramit("T-03");
        AtomicReference<Response> response = SigningTestSupport.runOperation("03", "T-03");

        SigningTestSupport.typePin("1234");
        DesktopTestSupport.press(DesktopTestSupport.findButton("Firmar"));
        Response answer = response.get();
        assertEquals(Response.OK, answer.getResultCode());
        assertEquals("JUAN PEREZ MORA", answer.getParam("customerName"));
        assertEquals("CPF-01-0234-0567", answer.getParam("customerId"));
        assertEquals("PERSONA FISICA", answer.getParam("customerType"));
        assertEquals("1.0.0", answer.getParam("version"));
        // Bit 1 of the X.509 key usage array is nonRepudiation.
        assertTrue(SigningTestSupport.verifiedSigner(answer.getParam("signedData")).getKeyUsage()[1]);
    }

    @Test
    public void anUnreachableServiceShowsItsMessage() throws Exception {
        // No tramit is posted and the service is down before the operation starts.
        service.stop();
        service = null;
        AtomicReference<Response> response = SigningTestSupport.runOperation("03", "T-03");

        SigningTestSupport.typePin("1234");
        DesktopTestSupport.press(DesktopTestSupport.findButton("Firmar"));
        JLabel warning = DesktopTestSupport.labelShowing("No se obtuvo el documento.");
        View html = (View) warning.getClientProperty("html");
        // The label's HTML view is laid out 200 pixels wide with unbounded height; a preferred
        // height under two line heights means the message takes a single line.
        html.setSize(200, Integer.MAX_VALUE);
        float lineHeight = warning.getFontMetrics(warning.getFont()).getHeight();
        assertTrue(html.getPreferredSpan(View.Y_AXIS) < 2 * lineHeight);
        assertNull(response.get());
    }
}
