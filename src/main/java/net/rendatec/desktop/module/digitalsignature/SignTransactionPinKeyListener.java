/*
 * Key handling for the transaction-signing PIN field: Enter submits the signature, and any key
 * press hides the warning label.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class SignTransactionPinKeyListener implements KeyListener {

	private DigitalSignatureSignTransactionModulePanel panel;
	
	SignTransactionPinKeyListener(DigitalSignatureSignTransactionModulePanel panel) {
		this.panel = panel;
	}
	
	public final void keyTyped(KeyEvent e) {
		// Enter is detected in keyTyped as the character '\n' and runs the same signing call as
		// the sign button.
		if(e.getKeyChar() == '\n') {
			panel.executeSignData();						
		}
		
	}

	public final void keyPressed(KeyEvent e) {
		panel.warningDescriptionLabel.setVisible(false);
	}

	public final void keyReleased(KeyEvent e) {
	}

}
