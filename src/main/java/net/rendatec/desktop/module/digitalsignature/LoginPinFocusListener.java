/*
 * Swaps the border of the login panel's PIN field as keyboard focus enters and leaves it, so the
 * user can see when the field is active.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.border.Border;

final class LoginPinFocusListener implements FocusListener {

	private DigitalSignatureLoginModulePanel panel;
	/**
	 * Both borders come from the creator and are applied exactly as given; this listener never
	 * builds a border itself.
	 */
	private Border focusGainedBorder;
	private Border focusLostBorder;
	
	LoginPinFocusListener(DigitalSignatureLoginModulePanel panel, Border focusGainedBorder, Border focusLostBorder) {
		this.panel = panel;
		this.focusGainedBorder = focusGainedBorder;
		this.focusLostBorder = focusLostBorder;
	}
	
	@Override
	public final void focusGained(FocusEvent arg0) {
		panel.pinField.setBorder(focusGainedBorder);		
	}

	@Override
	public final void focusLost(FocusEvent arg0) {
		panel.pinField.setBorder(focusLostBorder);
	}
}
