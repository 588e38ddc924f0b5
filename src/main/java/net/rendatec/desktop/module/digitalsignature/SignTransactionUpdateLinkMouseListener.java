/*
 * Makes the update notice on the transaction-signing panel act as a link: hovering shows a hand
 * cursor, and a click opens a fixed web address in the default browser.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

final class SignTransactionUpdateLinkMouseListener implements MouseListener {

	private DigitalSignatureSignTransactionModulePanel panel;
	
	SignTransactionUpdateLinkMouseListener(DigitalSignatureSignTransactionModulePanel panel) {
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
		// Setting the cursor on the component means Swing shows it only while the pointer is over
		// that component, so mouseExited needs no reset.
		panel.updateAvailable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));		
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		try {
			Desktop.getDesktop().browse(new URI("https://static.bank.example/"));
		} catch (IOException | URISyntaxException e1) {
			// A failure to parse the address or launch the browser is only printed, and the click
			// then has no visible effect.
			e1.printStackTrace();
		}
		
	}
}
