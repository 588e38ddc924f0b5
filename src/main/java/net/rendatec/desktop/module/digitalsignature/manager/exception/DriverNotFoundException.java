/*
 * Checked exception for a missing driver. Its message comes from the DRIVER_NOT_FOUND key in the
 * signature resource bundle.
 */
package net.rendatec.desktop.module.digitalsignature.manager.exception;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;

/**
 * Excepción controlada para driver no encontrado
 *
 */
public class DriverNotFoundException extends Exception {

    private static final long serialVersionUID = -6665013125889225363L;

    /**
     * The lookup happens in the super call. If the property is absent, construction fails with
     * MissingResourceException.
     */
    public DriverNotFoundException() {
        super(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.DRIVER_NOT_FOUND));
    }

}
