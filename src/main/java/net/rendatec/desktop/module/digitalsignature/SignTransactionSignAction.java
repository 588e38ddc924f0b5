/*
 * Sign button action for the transaction-signing panel; it runs executeSignData, the same call the
 * Enter key makes in the PIN field.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.ui.DesktopButton;

final class SignTransactionSignAction implements DesktopButton.Action {
	private DigitalSignatureSignTransactionModulePanel panel;
	
	SignTransactionSignAction(DigitalSignatureSignTransactionModulePanel panel) {
		this.panel = panel;
	}
	
	public final void action() {
		panel.executeSignData();
	}
}
