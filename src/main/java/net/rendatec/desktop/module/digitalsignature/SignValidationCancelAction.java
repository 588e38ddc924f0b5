/*
 * Cancel button action for the signature-validation panel; it sends a cancel response through the
 * panel's responseAction instead of running the validation.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.ui.DesktopButton;

final class SignValidationCancelAction implements DesktopButton.Action {
	private DigitalSignatureSignValidationModulePanel panel;
	
	SignValidationCancelAction(DigitalSignatureSignValidationModulePanel panel) {
		this.panel = panel;
	}
	
	public final void action() {
		panel.responseAction.send(Response.CANCEL());
	}
}
