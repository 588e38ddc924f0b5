/*
 * Swaps the border of the transaction-signing panel's PIN field as focus enters and leaves it, so
 * the active field stands out to the user.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.border.Border;

final class SignTransactionPinFocusListener implements FocusListener {

	private DigitalSignatureSignTransactionModulePanel panel;
	/**
	 * The gained and lost borders are supplied by the caller and applied unchanged; this listener
	 * never creates a border itself.
	 */
	private Border focusGainedBorder;
	private Border focusLostBorder;
	
	SignTransactionPinFocusListener(DigitalSignatureSignTransactionModulePanel panel, Border focusGainedBorder, Border focusLostBorder) {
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
