/*
 * Builds a Swing panel that reports whether a smart card is present, with a 100×100 icon and a
 * text line. render picks the icon and the starting visibility of the accept, retry and cancel
 * buttons from the card state given to the constructor. validateRetry instead asks
 * DigitalSignatureHelper for the current card state, then replaces the icon and text and shows or
 * hides buttons. getPanelButtons returns all three buttons, which render must create first.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;
import net.rendatec.desktop.runtime.Constants;
import net.rendatec.desktop.runtime.DesktopException;
import net.rendatec.desktop.runtime.Module;
import net.rendatec.desktop.runtime.ui.DesktopButton;
import net.rendatec.desktop.runtime.ui.DesktopMessages;
import net.rendatec.desktop.runtime.ui.DesktopPanel;

import org.apache.log4j.Logger;

/**
 * Panel that shows whether a smart card is present.
 *
 */
public class DigitalSignatureValidationModulePanel extends DesktopPanel {
	private static final long serialVersionUID = -3891262424222519404L;
	private static final Logger logger = Logger.getLogger(DigitalSignatureValidationModulePanel.class);
	Module.ResponseAction responseAction;
	/**
	 * Read only by render; validateRetry queries the card directly instead.
	 */
	private boolean isCardPresent;
	private String validationLabelText;
	JLabel validationImageLabel = null;
	JLabel validationLabel = null;
	/**
	 * Created visible when the field is initialised; render replaces it with a hidden button when
	 * no card is present.
	 */
	private DesktopButton accept = new DesktopButton(DesktopMessages.getInstance().getMessage(DigitalSigantureConstants.ACCEPT_LABEL_MESSAGE));
	/**
	 * Retry and close stay null until render, and getPanelButtons dereferences them.
	 */
	private DesktopButton retry = null;
	private DesktopButton close = null;

	public DigitalSignatureValidationModulePanel(Module.ResponseAction responseAction, boolean isCardPresent, String validationLabelText) {
		this.responseAction = responseAction;
		this.isCardPresent = isCardPresent;
		this.validationLabelText = validationLabelText;
	}

	@Override
	public void render() {
		validationImageLabel = new JLabel();
		try {
			// The card state passed to the constructor decides the icon and which buttons start
			// visible. The false argument creates the button hidden; validateRetry later shows these
			// buttons.
			if(!isCardPresent){
				// Both branches scale their image to 100×100 with smooth scaling, so the icon size
				// stays the same across states.
				Image wrongImage = ImageIO.read(ClassLoader.getSystemResource("images/Wrong.png"))
						.getScaledInstance(100, 100,Image.SCALE_SMOOTH);
				validationImageLabel.setIcon(new ImageIcon(wrongImage));
				retry = new DesktopButton(DesktopMessages.getInstance().getMessage(DigitalSigantureConstants.RETRY_LABEL_MESSAGE));
				close = new DesktopButton(DesktopMessages.getInstance().getMessage(DigitalSigantureConstants.CANCEL_LABEL_MESSAGE));
				// The false argument creates Accept hidden, so without a card the user starts with
				// only Retry and Cancel.
				accept= new DesktopButton(DesktopMessages.getInstance().getMessage(DigitalSigantureConstants.ACCEPT_LABEL_MESSAGE), false);
			} else {
				Image okImage = ImageIO.read(ClassLoader.getSystemResource("images/Success.png"))
						.getScaledInstance(100, 100,Image.SCALE_SMOOTH);
				validationImageLabel.setIcon(new ImageIcon(okImage));
				// With a card, Retry and Cancel start hidden and Accept is the only visible
				// button.
				retry = new DesktopButton(DesktopMessages.getInstance().getMessage(DigitalSigantureConstants.RETRY_LABEL_MESSAGE), false);
				close = new DesktopButton(DesktopMessages.getInstance().getMessage(DigitalSigantureConstants.CANCEL_LABEL_MESSAGE), false);
			}
		} catch (IOException e) {
			// A failed image read aborts render with a DesktopException.
			logger.error(Constants.RESOURCE_LOAD_ERROR, e);
			throw new DesktopException(Constants.RESOURCE_LOAD_ERROR);
		}
		validationImageLabel.setVerticalAlignment(SwingConstants.TOP);
		validationImageLabel.setHorizontalAlignment(SwingConstants.CENTER);

		JPanel panelCenter = new JPanel();
		panelCenter.setBackground(Color.WHITE);
		panelCenter.setLayout(new BorderLayout());
		panelCenter.add(validationImageLabel, BorderLayout.NORTH);
		// The text comes from the constructor, while validateRetry later sets message text from
		// DesktopMessages.
		validationLabel = new JLabel(validationLabelText, SwingConstants.CENTER);
		panelCenter.add(validationLabel, BorderLayout.CENTER);

		setBackground(Color.WHITE);
		setLayout(new FlowLayout(FlowLayout.CENTER));
		add(panelCenter);
	}

	@Override
	public DesktopButton[] getPanelButtons() {
		// All three buttons are always returned in the order accept, retry, close; which ones the
		// user sees depends on how render created them and on later show and hide calls.
		DesktopButton[] buttons = new DesktopButton[3];
		accept.setAction(new ValidationOkAction(this));
		retry.setAction(new ValidationRetryAction(this));
		close.setAction(new ValidationCancelAction(this));

		buttons[0] = accept;
		buttons[1] = retry;
		buttons[2] = close;

		return buttons;
	}

	/**
	 * Repeats the card check live. In the absent branch, Accept's visibility is not touched, so a
	 * hidden Accept stays hidden; the present branch shows Accept and hides the other two.
	 */
	final void validateRetry() {
		Image image;
		try {
			if(!DigitalSignatureHelper.isSmartCardPresent()){
				image = ImageIO.read(ClassLoader.getSystemResource("images/Wrong.png"))
						.getScaledInstance(100, 100,Image.SCALE_SMOOTH);
				validationImageLabel.setIcon(new ImageIcon(image));
				validationImageLabel.setVerticalAlignment(SwingConstants.TOP);
				validationImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
				String description = DesktopMessages.getInstance().getMessage(DigitalSigantureConstants.DIGITAL_SIGNATURE_ERROR_DESCRIPTION);
				validationLabel.setText(description);
				retry.show();
				close.show();
			} else {
				image = ImageIO.read(ClassLoader.getSystemResource("images/Success.png"))
						.getScaledInstance(100, 100,Image.SCALE_SMOOTH);
				validationImageLabel.setIcon(new ImageIcon(image));
				validationImageLabel.setVerticalAlignment(SwingConstants.TOP);
				validationImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
				String description = DesktopMessages.getInstance().getMessage(DigitalSigantureConstants.DIGITAL_SIGNATURE_DESCRIPTION);
				validationLabel.setText(description);
				retry.hide();
				close.hide();
				accept.show();
			}
		} catch (IOException e) {
			logger.error(Constants.RESOURCE_LOAD_ERROR, e);
		}
	}
	}
