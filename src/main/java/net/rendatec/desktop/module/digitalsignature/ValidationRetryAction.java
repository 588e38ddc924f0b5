/*
 * Retry button action for the validation panel; it does not send a response but calls the panel's
 * validateRetry to run the validation again.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.ui.DesktopButton;

final class ValidationRetryAction implements DesktopButton.Action {
	
	private DigitalSignatureValidationModulePanel panel;
	
	ValidationRetryAction(DigitalSignatureValidationModulePanel panel) {
		this.panel = panel;
	}
	
	public final void action() {
		panel.validateRetry();
	}
}
