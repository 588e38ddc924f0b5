/*
 * Cancel button action for the transaction-signing panel; it sends a cancel response through the
 * panel's responseAction and ends the request without signing.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.ui.DesktopButton;

final class SignTransactionCancelAction implements DesktopButton.Action {
	private DigitalSignatureSignTransactionModulePanel panel;
	
	SignTransactionCancelAction(DigitalSignatureSignTransactionModulePanel panel) {
		this.panel = panel;
	}
	
	public final void action() {
		panel.responseAction.send(Response.CANCEL());
	}
}
