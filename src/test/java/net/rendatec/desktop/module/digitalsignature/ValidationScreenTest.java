/*
 * Exercises operation 01 of the firma module, the card check, through the button states of its
 * window. With a card present only Aceptar acts, and it answers OK. Without a card, Reintentar and
 * Cancelar show; Reintentar keeps that view until the card is in and then swaps to Aceptar, and
 * Cancelar answers CANCEL. The card is removed after each test.
 */
package net.rendatec.desktop.module.digitalsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;

import net.rendatec.desktop.runtime.DesktopTestSupport;
import net.rendatec.desktop.runtime.Response;

import org.junit.After;
import org.junit.Test;

/** firma.01, the card check. */
public class ValidationScreenTest {

    @After
    public void closeWindows() throws Exception {
        DesktopTestSupport.disposeWindows();
        SigningTestSupport.setCardPresent(false);
    }

    @Test
    public void withTheCardTheSuccessViewAnswersAcceptOnAceptar() throws Exception {
        SigningTestSupport.setCardPresent(true);
        AtomicReference<Response> response = SigningTestSupport.runOperation("01", "T-01");

        // With the card in, the success view shows at once and Reintentar is hidden.
        assertFalse(DesktopTestSupport.findButton("Reintentar").isVisible());
        DesktopTestSupport.press(DesktopTestSupport.findButton("Aceptar"));
        assertEquals(Response.OK, response.get().getResultCode());
    }

    @Test
    public void withNoCardRetryAfterInsertingItTurnsToTheSuccessView() throws Exception {
        AtomicReference<Response> response = SigningTestSupport.runOperation("01", "T-01");
        AbstractButton accept = DesktopTestSupport.findButton("Aceptar");
        AbstractButton retry = DesktopTestSupport.findButton("Reintentar");
        AbstractButton cancel = DesktopTestSupport.findButton("Cancelar");
        assertFalse(accept.isVisible());
        assertTrue(retry.isVisible() && cancel.isVisible());
        assertFalse("Reintentar and Cancelar stand apart", retry.getBounds().intersects(cancel.getBounds()));

        DesktopTestSupport.press(retry);
        // A retry with the card still out keeps the retry view.
        assertTrue("still no card", retry.isVisible());
        SigningTestSupport.setCardPresent(true);
        DesktopTestSupport.press(retry);
        assertTrue(accept.isVisible());
        assertFalse(retry.isVisible() || cancel.isVisible());
        // Aceptar must sit at the x where Reintentar stood, the first place in the button row.
        assertEquals("Aceptar takes the first place", retry.getX(), accept.getX());
        // Turning to the success view answers nothing; only Aceptar sends the Response.
        assertNull(response.get());

        DesktopTestSupport.press(accept);
        assertEquals(Response.OK, response.get().getResultCode());
    }

    @Test
    public void cancelarAnswersCancel() throws Exception {
        // No card is inserted in this test, so the window shows the no-card view with Cancelar.
        AtomicReference<Response> response = SigningTestSupport.runOperation("01", "T-01");
        DesktopTestSupport.press(DesktopTestSupport.findButton("Cancelar"));
        assertEquals(Response.CANCEL, response.get().getResultCode());
    }
}
