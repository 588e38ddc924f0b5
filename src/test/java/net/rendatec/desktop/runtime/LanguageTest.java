/*
 * Checks that screen text follows the user.language system property, read when looked up rather
 * than fixed at start, while the card's wrong-PIN message stays Spanish in either language.
 */
package net.rendatec.desktop.runtime;

import static org.junit.Assert.assertEquals;

import net.rendatec.desktop.module.digitalsignature.DigitalSignatureModule;
import net.rendatec.desktop.module.digitalsignature.manager.exception.WrongPinException;
import net.rendatec.desktop.runtime.ui.DesktopMessages;

import org.junit.Test;

/** The JVM's default locale here is English (surefire's argLine). */
public class LanguageTest {

    @Test
    public void screensFollowUserLanguageAndCardErrorsStaySpanish() {
        // English comes first even though it is already the JVM default, so the later switch to
        // Spanish is what shows the lookup follows the property.
        System.setProperty("user.language", "en");
        assertEquals("Digital signature", new DigitalSignatureModule().getI18N().getString("digitalsignature.validationTitle"));
        assertEquals("Accept", DesktopMessages.getInstance().getMessage("digitalsignature.label.accept"));
        // The wrong-PIN message is not translated: it is Spanish here with the language set to
        // English.
        assertEquals("PIN incorrecto.", new WrongPinException().getMessage());

        System.setProperty("user.language", "es");
        assertEquals("Firma digital", new DigitalSignatureModule().getI18N().getString("digitalsignature.validationTitle"));
        assertEquals("Aceptar", DesktopMessages.getInstance().getMessage("digitalsignature.label.accept"));
    }
}
