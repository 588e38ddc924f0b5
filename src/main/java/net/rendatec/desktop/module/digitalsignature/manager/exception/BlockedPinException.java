/*
 * Checked exception for a blocked PIN. Its message is the localized BLOCKED_PIN text taken from
 * the module's resource bundle.
 */
package net.rendatec.desktop.module.digitalsignature.manager.exception;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;

/**
 * Excepción controlada para PIN bloqueado
 *
 */
public class BlockedPinException extends Exception {

    private static final long serialVersionUID = 6449590710873638111L;

    /**
     * The bundle is looked up again on every construction. A missing key makes getString throw
     * MissingResourceException instead.
     */
    public BlockedPinException() {
        super(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.BLOCKED_PIN));
    }

}
