/*
 * Swaps the border of the signature-validation panel's PIN field as focus enters and leaves it, so
 * the user can see when the field is active.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.border.Border;

final class SignValidationPinFocusListener implements FocusListener {

	private DigitalSignatureSignValidationModulePanel panel;
	/**
	 * Both borders come from the caller and are applied unchanged; this listener never creates a
	 * border itself.
	 */
	private Border focusGainedBorder;
	private Border focusLostBorder;
	
	SignValidationPinFocusListener(DigitalSignatureSignValidationModulePanel panel, Border focusGainedBorder, Border focusLostBorder) {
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
