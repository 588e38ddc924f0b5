/*
 * Button action for the login panel that answers the panel's pending request with a cancel
 * response, sent through the panel's shared responseAction.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.ui.DesktopButton;

final class LoginCancelAction implements DesktopButton.Action {
	private DigitalSignatureLoginModulePanel panel;
	
	LoginCancelAction(DigitalSignatureLoginModulePanel panel) {
		this.panel = panel;
	}
	
	public final void action() {
		panel.responseAction.send(Response.CANCEL());
	}
}
