/*
 * Checks operation 02 of the firma module. The PIN prompt must be drawn at 12 points or more,
 * Aceptar with an empty field must show a message and answer nothing, and Aceptar after typing the
 * PIN must answer OK with the card holder's name. No signing service is started in this class.
 */
package net.rendatec.desktop.module.digitalsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;

import net.rendatec.desktop.runtime.DesktopTestSupport;
import net.rendatec.desktop.runtime.Response;

import org.junit.After;
import org.junit.Test;

/** firma.02, the PIN check. */
public class SignValidationScreenTest {

    @After
    public void closeWindows() throws Exception {
        DesktopTestSupport.disposeWindows();
        SigningTestSupport.setCardPresent(false);
    }

    @Test
    public void aceptarWithThePinAnswersTheCardHolderAndAnEmptyPinIsRefused() throws Exception {
        SigningTestSupport.setCardPresent(true);
        AtomicReference<Response> response = SigningTestSupport.runOperation("02", "T-02");
        JLabel pinLabel = DesktopTestSupport.labelShowing("Ingrese el PIN de su tarjeta");
        assertTrue(pinLabel.getFont().getSize2D() >= 12f);

        DesktopTestSupport.press(DesktopTestSupport.findButton("Aceptar"));
        assertTrue(DesktopTestSupport.shows("Debe ingresar el PIN."));
        // The empty PIN leaves the window open, so no Response has reached the action yet.
        assertNull(response.get());

        SigningTestSupport.typePin("1234");
        DesktopTestSupport.press(DesktopTestSupport.findButton("Aceptar"));
        assertEquals(Response.OK, response.get().getResultCode());
        assertEquals("JUAN PEREZ MORA", response.get().getParam("customerName"));
    }
}
