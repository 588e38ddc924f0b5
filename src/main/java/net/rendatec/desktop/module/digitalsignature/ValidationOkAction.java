/*
 * OK button action for the validation panel; it answers the pending request with an OK response
 * through the panel's responseAction.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.ui.DesktopButton;

final class ValidationOkAction implements DesktopButton.Action {

	private DigitalSignatureValidationModulePanel panel;
	
	ValidationOkAction(DigitalSignatureValidationModulePanel panel) {
		this.panel = panel;
	}
	
	public final void action() {
		panel.responseAction.send(Response.OK());		
	}
}
