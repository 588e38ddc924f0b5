/*
 * Checked exception for an incorrect PIN. Its message is the WRONG_PIN entry of the signature
 * resource bundle.
 */
package net.rendatec.desktop.module.digitalsignature.manager.exception;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;

/**
 * Excepción controlada para PIN incorrecto
 *
 */
public class WrongPinException extends Exception {

    private static final long serialVersionUID = 614848467033010888L;

    /**
     * The message is fetched through getResource on each instantiation. A missing key throws
     * MissingResourceException.
     */
    public WrongPinException() {
        super(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.WRONG_PIN));
    }

}
