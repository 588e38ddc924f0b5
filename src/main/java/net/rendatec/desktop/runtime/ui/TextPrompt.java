package net.rendatec.desktop.runtime.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Placeholder label shown inside a text component while the component holds no text.
 */
public class TextPrompt extends JLabel implements DocumentListener {

	private static final long serialVersionUID = 1L;

	private JTextComponent component;

	public TextPrompt(String text, JTextComponent component) {
		super(text);
		this.component = component;
		setFont(component.getFont());
		setForeground(component.getForeground());
		// With no constraint, BorderLayout centers the label so it fills the component. This
		// replaces the component's own layout.
		component.setLayout(new BorderLayout());
		component.add(this);
		component.getDocument().addDocumentListener(this);
		// Sets visibility at once, since the document may already hold text before any event
		// fires.
		checkForPrompt();
	}

	/**
	 * Sets the transparency of the prompt text, from 0 (invisible) to 1 (opaque).
	 */
	public void changeAlpha(float alpha) {
		Color foreground = getForeground();
		// A value of 0.5 gives alpha 127. Values outside 0..1 fall outside 0..255, and the Color
		// constructor throws.
		setForeground(new Color(foreground.getRed(), foreground.getGreen(), foreground.getBlue(), (int) (alpha * 255)));
	}

	/**
	 * Sets the font style of the prompt text, such as Font.BOLD.
	 */
	public void changeStyle(int style) {
		setFont(getFont().deriveFont(style));
	}

	private void checkForPrompt() {
		setVisible(component.getDocument().getLength() == 0);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		checkForPrompt();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		checkForPrompt();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}

}
