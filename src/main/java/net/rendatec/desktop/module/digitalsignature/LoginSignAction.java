/*
 * Sign button action for the login panel; it runs the panel's executeSignData, the same path the
 * Enter key takes in the PIN field.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.ui.DesktopButton;

final class LoginSignAction implements DesktopButton.Action {
	private DigitalSignatureLoginModulePanel panel;
	
	LoginSignAction(DigitalSignatureLoginModulePanel panel) {
		this.panel = panel;
	}
	
	public final void action() {
		panel.executeSignData();
	}
}
