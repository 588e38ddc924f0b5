/*
 * Makes the login panel's update notice behave like a link: hovering shows a hand cursor, and a
 * click opens a fixed web address in the system's default browser.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

final class LoginUpdateLinkMouseListener implements MouseListener {

	private DigitalSignatureLoginModulePanel panel;
	
	LoginUpdateLinkMouseListener(DigitalSignatureLoginModulePanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void mouseReleased(MouseEvent e) {		
	}
	
	@Override
	public final void mousePressed(MouseEvent e) {			
	}
	
	@Override
	public final void mouseExited(MouseEvent e) {		
	}
	
	@Override
	public final void mouseEntered(MouseEvent e) {
		// The cursor is set on the component itself, so Swing shows it only while the pointer is
		// over that component, which is why mouseExited can stay empty.
		panel.updateAvailable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));		
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		try {
			Desktop.getDesktop().browse(new URI("https://static.bank.example/"));
		} catch (IOException | URISyntaxException e1) {
			// A failure to parse the address or launch the browser is only printed, so the click
			// then has no visible effect.
			e1.printStackTrace();
		}
		
	}
}
