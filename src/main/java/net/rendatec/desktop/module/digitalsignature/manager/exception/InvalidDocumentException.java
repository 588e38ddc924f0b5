/*
 * Checked exception for a document that fails validation. It carries the localized
 * INVALID_DOCUMENT message.
 */
package net.rendatec.desktop.module.digitalsignature.manager.exception;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;

/**
 * Excepción controlada para validación de xml
 *
 */
public class InvalidDocumentException extends Exception {

    private static final long serialVersionUID = -7427994637941354901L;

    /**
     * The text comes from the es_ES bundle at construction time; no caller-supplied detail is
     * added.
     */
    public InvalidDocumentException() {
        super(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT));
    }

}
