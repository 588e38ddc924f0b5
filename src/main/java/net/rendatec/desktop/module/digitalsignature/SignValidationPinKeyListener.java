/*
 * Key handling for the signature-validation PIN field: Enter starts the validation, and any key
 * press hides the warning label.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class SignValidationPinKeyListener implements KeyListener {

	private DigitalSignatureSignValidationModulePanel panel;
	
	SignValidationPinKeyListener(DigitalSignatureSignValidationModulePanel panel) {
		this.panel = panel;
	}
	
	public final void keyTyped(KeyEvent e) {
		// Unlike the signing panels, Enter here runs executeSignValidation. It is detected in
		// keyTyped as the character '\n'.
		if(e.getKeyChar() == '\n') {
			panel.executeSignValidation();						
		}
		
	}

	public final void keyPressed(KeyEvent e) {
		panel.warningDescriptionLabel.setVisible(false);
	}

	public final void keyReleased(KeyEvent e) {
	}

}
