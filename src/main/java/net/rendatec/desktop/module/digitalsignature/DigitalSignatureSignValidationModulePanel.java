/*
 * Builds a Swing panel that asks for the smart-card PIN and, when the service returns a customer
 * name for it, sends an OK Response holding only that name. render lays out the label, field and
 * warning label with BorderLayout inside a centred FlowLayout and attaches the focus and key
 * listeners, each of which receives this panel. The Accept button and the key listener both lead
 * to executeSignValidation. That method checks, in order, that a card is present, that the PIN is
 * not empty and that the service accepts the PIN, and it writes every failure into the single
 * warning label.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureDeviceManager;
import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.exception.BlockedPinException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DeviceNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DriverNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.WrongPinException;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;
import net.rendatec.desktop.module.digitalsignature.manager.service.DigitalSignatureManagerServiceManager;
import net.rendatec.desktop.runtime.Constants;
import net.rendatec.desktop.runtime.DesktopException;
import net.rendatec.desktop.runtime.Module;
import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.ui.DesktopButton;
import net.rendatec.desktop.runtime.ui.DesktopMessages;
import net.rendatec.desktop.runtime.ui.DesktopPanel;

import org.apache.log4j.Logger;

/**
 * Panel that validates the card PIN and returns the customer name.
 *
 */
public class DigitalSignatureSignValidationModulePanel extends DesktopPanel {

	private static final long serialVersionUID = 9070329810421295082L;
	private static final Logger logger = Logger.getLogger(DigitalSignatureSignValidationModulePanel.class);
	Module.ResponseAction responseAction;
	private String pinDescription;
	private String emptyLabel;
	private String emptyCardReader;
	private String wrongPin;
	private String blockedCard;
	JPasswordField pinField;
	/**
	 * Built when the field is initialised, so render and executeSignValidation both use this same
	 * label with centred text.
	 */
	JLabel warningDescriptionLabel = new JLabel("", SwingConstants.CENTER);
	private DesktopButton open;
	private DesktopButton close;
	/**
	 * Field initialisers run before the constructor body, so the constructor can already use
	 * messages for the button labels.
	 */
	private DesktopMessages messages = DesktopMessages.getInstance();

	public DigitalSignatureSignValidationModulePanel(Module.ResponseAction responseAction,
			String pinDescription, String emptyLabel, String emptyCardReader, String wrongPin
			, String blockedCard) {
		// Unlike the transaction panel, this panel creates its buttons in the constructor, so
		// getPanelButtons works even before render.
		this.open = new DesktopButton(messages.getMessage(DigitalSigantureConstants.ACCEPT_LABEL_MESSAGE));
		this.close = new DesktopButton(messages.getMessage(DigitalSigantureConstants.CANCEL_LABEL_MESSAGE));
		this.responseAction = responseAction;
		this.pinDescription = pinDescription;
		this.emptyLabel = emptyLabel;
		this.emptyCardReader = emptyCardReader;
		this.wrongPin = wrongPin;
		this.blockedCard = blockedCard;
	}

	@Override
	public void render() {
		JLabel pinLabel = new JLabel(pinDescription);
		pinLabel.setForeground(new Color(57, 68, 87));

		pinField = new JPasswordField();
		// The preferred size sets the field's height and width because the field sits in the
		// centre of a BorderLayout that a FlowLayout sizes to preferred dimensions.
		pinField.setPreferredSize(new Dimension(200, 30));

		Border lineBorder = BorderFactory.createLineBorder(new Color(221, 221, 221), 1);
		Border focusLineBorder = BorderFactory.createLineBorder(new Color(164, 200, 222), 2);
		pinField.setBorder(lineBorder);

		JPanel centerPanel = new JPanel();
		centerPanel.setBackground(Color.WHITE);
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(pinLabel, BorderLayout.NORTH);
		centerPanel.add(pinField, BorderLayout.CENTER);

		// The warning text is drawn centred below the warning icon.
		warningDescriptionLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		warningDescriptionLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		// The 10-pixel top gap separates the warning from the PIN field above it.
		Border emptyBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
		warningDescriptionLabel.setBorder(emptyBorder);
		warningDescriptionLabel.setVisible(false);
		warningDescriptionLabel.setForeground(new Color(57, 68, 87));

		try {
			BufferedImage warningImage = ImageIO.read(ClassLoader.getSystemResource("images/Warning.png"));
			warningDescriptionLabel.setIcon(new ImageIcon(warningImage));
			// Loads the bundled TrueType font and derives a bold 12-point face; the PIN label and
			// the warning label share it.
			Font boldFont = Font.createFont(Font.TRUETYPE_FONT, ClassLoader.getSystemResourceAsStream("fonts/Lato-Bold.ttf")).deriveFont(Font.BOLD, 12f);
			pinLabel.setFont(boldFont);
			warningDescriptionLabel.setFont(boldFont);
		} catch (FontFormatException e) {
			// A bad font or a failed resource read ends render with a DesktopException, so the
			// rest of the layout and the listeners are never attached.
			logger.error(Constants.FONT_LOAD_ERROR, e);
			throw new DesktopException(Constants.FONT_LOAD_ERROR);
		} catch (IOException e) {
			logger.error(Constants.RESOURCE_LOAD_ERROR, e);
			throw new DesktopException(Constants.RESOURCE_LOAD_ERROR);
		}

		// The warning label goes in only after its icon and font are set.
		centerPanel.add(warningDescriptionLabel, BorderLayout.SOUTH);

		setBackground(Color.WHITE);
		setLayout(new FlowLayout(FlowLayout.CENTER));
		add(centerPanel);

		// The focus listener receives both borders so it can swap between the blue focus style and
		// the grey resting style.
		pinField.addFocusListener(new SignValidationPinFocusListener(this, focusLineBorder, lineBorder));

		pinField.addKeyListener(new SignValidationPinKeyListener(this));

	}

	@Override
	public DesktopButton[] getPanelButtons() {
		// Slot 0 holds cancel and slot 1 holds accept.
		DesktopButton[] buttons = new DesktopButton[2];
		// Accept validates the PIN, as Enter in the PIN field does.
		open.setAction(this::executeSignValidation);

		close.setAction(new SignValidationCancelAction(this));

		buttons[0] = close;
		buttons[1] = open;

		return buttons;
	}

	/**
	 * The card check runs first, so with no reader content the PIN is never read. Each message is
	 * wrapped in the same bold size-3 HTML.
	 */
	final void executeSignValidation() {
		if(!DigitalSignatureHelper.isSmartCardPresent()){
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText("<html><strong><font size=3>"+emptyCardReader+"</font></strong></html>");
		} else {
			// Clears the earlier warning before the next check, so only the current failure stays
			// visible.
			warningDescriptionLabel.setVisible(false);
			if(pinField.getPassword().length == 0) {
				warningDescriptionLabel.setVisible(true);
				warningDescriptionLabel.setText("<html><strong><font size=3>"+emptyLabel+"</font></strong></html>");
			} else {
				// A null or blank name means getCustomerName failed. In that case nothing is sent,
				// and any message it set stays on screen.
				String customerName = getCustomerName(new String(pinField.getPassword()));
				if (!DigitalSignatureHelper.isNullOrBlank(customerName)) {
					Response r = Response.OK();
					r.addParam("customerName", customerName);
					responseAction.send(r);
				}
			}
		}
	}

	/**
	 * Builds a new service on every call. It returns null whenever one of the four caught
	 * exceptions occurs, and only the PIN-related ones produce visible text.
	 */
	private String getCustomerName(String pin){
		DigitalSignatureDeviceManager deviceManager = new DigitalSignatureDeviceManager();
		DigitalSignatureManagerServiceManager serviceManager = new DigitalSignatureManagerServiceManager(
				deviceManager);
		String customerName = null;
		try {
			customerName = serviceManager.getCustomerName(pin);	
		} catch (WrongPinException e) {
			logger.error(DigitalSigantureConstants.WRONG_PIN, e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText("<html><strong><font size=3>"+wrongPin+"</font></strong></html>");
		} catch (BlockedPinException e) {
			logger.error(DigitalSigantureConstants.BLOCKED_PIN, e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText("<html><strong><font size=3>"+blockedCard+"</font></strong></html>");
		} catch (DeviceNotFoundException e) {
			// A missing device or driver is logged only, so the panel stays open with no new
			// message.
			logger.error(DigitalSigantureConstants.DEVICE_NOT_FOUND, e);
		} catch (DriverNotFoundException e) {
			logger.error(DigitalSigantureConstants.WRONG_PIN, e);
		}
		return customerName;
	}

}
