/*
 * Key handling for the login PIN field: Enter submits the signing step, and any key press hides
 * the warning label.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class LoginPinKeyListener implements KeyListener {

	private DigitalSignatureLoginModulePanel panel;
	
	LoginPinKeyListener(DigitalSignatureLoginModulePanel panel) {
		this.panel = panel;
	}
	
	public final void keyTyped(KeyEvent e) {
		// keyTyped reports the typed character, so Enter arrives as '\n' and starts the same
		// signing call as the sign button.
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
