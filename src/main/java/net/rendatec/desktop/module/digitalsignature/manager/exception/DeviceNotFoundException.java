/*
 * Checked exception raised when no signing device is found. It carries the localized
 * DEVICE_NOT_FOUND message.
 */
package net.rendatec.desktop.module.digitalsignature.manager.exception;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;

/**
 * Excepción controlada para dispositivo no encontrado
 *
 */
public class DeviceNotFoundException extends Exception {

    private static final long serialVersionUID = -6596304467885745331L;

    /**
     * The message text is resolved through getResource when the exception is created, so it always
     * uses the es_ES bundle.
     */
    public DeviceNotFoundException() {
        super(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.DEVICE_NOT_FOUND));
    }
}
