/*
 * Builds a Swing panel that takes a smart-card PIN, signs the document identified by tramitId
 * through the signature service, and then reads the card certificate. When both steps succeed, it
 * sends an OK Response with the customer data. render lays out the widgets with absolute bounds
 * and attaches the PIN focus and key listeners, each of which receives this panel. getPanelButtons
 * attaches the sign and cancel actions to buttons that render creates, so render must run first.
 * executeSignData runs the flow; signData, getCertificate and the checks before them all report
 * through the one shared warning label.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertStoreException;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureCertificate;
import net.rendatec.desktop.module.digitalsignature.manager.DigitalSignatureDeviceManager;
import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.exception.BlockedPinException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DeviceNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.DriverNotFoundException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.InvalidDocumentException;
import net.rendatec.desktop.module.digitalsignature.manager.exception.WrongPinException;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;
import net.rendatec.desktop.module.digitalsignature.manager.service.DigitalSignatureManagerServiceManager;
import net.rendatec.desktop.runtime.Module;
import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.ui.DesktopButton;
import net.rendatec.desktop.runtime.ui.DesktopMessages;
import net.rendatec.desktop.runtime.ui.DesktopPanel;
import net.rendatec.desktop.runtime.ui.TextPrompt;
import net.rendatec.desktop.runtime.util.Desktop;

import org.apache.log4j.Logger;
import org.bouncycastle.cms.CMSException;

/**
 * Panel to sign a transaction with the smart card.
 *
 */
public class DigitalSignatureSignTransactionModulePanel extends DesktopPanel {

	private static final String APP_DOWNLOAD_URL = "https://downloads.example/";
	private static final long serialVersionUID = 6784901591821323328L;
	private static final Logger logger = Logger.getLogger(DigitalSignatureSignTransactionModulePanel.class);
	/**
	 * Receives a Response only when both signing and the certificate read succeed; every failure
	 * path leaves it untouched.
	 */
	Module.ResponseAction responseAction;
	private String pinDescription;
	private String emptyPin;
	/**
	 * Created in render and read by executeSignData, which turns its border red when the PIN is
	 * empty or wrong.
	 */
	JPasswordField pinField;
	/**
	 * Stays null until render runs. Every failure path in this panel writes its text here and
	 * makes it visible, so each new message replaces the last one.
	 */
	JLabel warningDescriptionLabel = null;
	private String emptyCardReader;
	private String wrongPin;
	private String blockedCard;
	/**
	 * The sign and close buttons are created in render, not in the constructor, so calling
	 * getPanelButtons before render would dereference null.
	 */
	private DesktopButton sign = null;
	private DesktopButton close = null;

	/**
	 * Passed unchanged as the first argument of signDocumentFromSignatureService.
	 */
	private String tramitId;
	private Image downloadImg = null;
	/**
	 * Assigned only when render shows the update link. Until then it is null, which
	 * Component.removeMouseListener ignores.
	 */
	private MouseListener mouseListener;
	private DesktopMessages messages;
	JLabel updateAvailable = null;

	/**
	 * Only stores the texts and the message source; no component exists until render is called.
	 */
	public DigitalSignatureSignTransactionModulePanel(Module.ResponseAction responseAction,
			String pinDescription, String emptyPin, String emptyCardReader,
			String wrongPin, String blockedCard, String tramitId) {
		this.responseAction = responseAction;
		this.pinDescription = pinDescription;
		this.emptyPin = emptyPin;
		this.emptyCardReader = emptyCardReader;
		this.wrongPin = wrongPin;
		this.blockedCard = blockedCard;
		this.tramitId = tramitId;
		this.messages = DesktopMessages.getInstance();
	}

	@Override
	public void render() {
		// Fetches the message singleton again so that render uses the current instance for the
		// button labels.
		messages = DesktopMessages.getInstance();
		sign = new DesktopButton(messages.getMessage(DigitalSigantureConstants.SIGN_LABEL_MESSAGE));
		close = new DesktopButton(messages.getMessage(DigitalSigantureConstants.CANCEL_LABEL_MESSAGE));

		JLabel pinLabel = new JLabel(pinDescription);
		pinLabel.setForeground(new Color(57, 68, 87));
		// The panels use a null layout, so every component needs explicit bounds. The field at
		// y=60 sits just under this 80-pixel-high label.
		pinLabel.setBounds(0, 0, 390, 80);

		pinField = new JPasswordField();
		pinField.setBounds(0, 60, 360, 40);

		// The leading space offsets the placeholder text from the field's left edge.
		TextPrompt placeHolderLabel = new TextPrompt(" "+
				messages.getMessage(DigitalSigantureConstants.PLACEHOLDER_PIN_MESSAGE), pinField);
		placeHolderLabel.changeAlpha(0.5f);
		placeHolderLabel.changeStyle(Font.BOLD);
		placeHolderLabel.setFont(new Font("Helvetica", Font.BOLD, 15));

		// The thin grey border is the resting style. The focus listener receives both this border
		// and the thicker blue one so it can swap between them.
		Border lineBorder = BorderFactory.createLineBorder(new Color(221, 221, 221), 1);
		Border focusLineBorder = BorderFactory.createLineBorder(new Color(164, 200, 222), 2);
		pinField.setBorder(lineBorder);

		warningDescriptionLabel = new JLabel();
		warningDescriptionLabel.setBounds(0, 75, 200, 60);
		warningDescriptionLabel.setVisible(false);
		warningDescriptionLabel.setForeground(new Color(228, 0, 43));

		Font warningFont = new Font("Helvetica", Font.BOLD, 11);
		warningDescriptionLabel.setFont(warningFont);

		// A failed image read only prints the stack trace, and downloadImg stays null.
		try {
			downloadImg = ImageIO.read(ClassLoader.getSystemResource("images/Download.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		updateAvailable = new JLabel();
		updateAvailable.setIcon(new ImageIcon(downloadImg));
		updateAvailable.setBounds(65, 95, 300, 60);
		updateAvailable.setForeground(new Color(0, 113, 188));
		Font updateFont = new Font("Helvetica", Font.BOLD, 12);
		// Font.getAttributes returns a map that this code can modify; adding UNDERLINE_ON and
		// deriving a new font gives the label its underlined link style.
		Map attributes = updateFont.getAttributes();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		updateAvailable.setFont(updateFont.deriveFont(attributes));
		updateAvailable.setVisible(false);

		JPanel panelCenter = new JPanel();
		panelCenter.setBackground(Color.WHITE);
		panelCenter.setLayout(null);
		panelCenter.add(pinLabel);
		panelCenter.add(pinField);
		panelCenter.add(warningDescriptionLabel);
		panelCenter.add(updateAvailable);
		// The negative y value of -30 shifts the 133-pixel-high content up by 30 pixels inside
		// this panel.
		panelCenter.setBounds(20, -30, 360, 133);

		setBackground(Color.WHITE);
		setLayout(null);
		add(panelCenter);

		// The focus listener gets both borders so it can swap between the focused and resting
		// styles.
		pinField.addFocusListener(new SignTransactionPinFocusListener(this, focusLineBorder, lineBorder));

		pinField.addKeyListener(new SignTransactionPinKeyListener(this));
		if(!isApplicationUpdated()){
			updateAvailable.setText(messages.getMessage(DigitalSigantureConstants.UPDATE_AVAILABLE_MESSAGE));
			updateAvailable.setVisible(true);
			mouseListener = new SignTransactionUpdateLinkMouseListener(this);
			updateAvailable.addMouseListener(mouseListener);
		}
	}

	@Override
	public DesktopButton[] getPanelButtons() {
		// Slot 0 holds cancel and slot 1 holds sign. Each call creates new action objects bound to
		// this panel.
		DesktopButton[] buttons = new DesktopButton[2];
		sign.setAction(new SignTransactionSignAction(this));

		close.setAction(new SignTransactionCancelAction(this));

		buttons[0] = close;
		buttons[1] = sign;

		return buttons;
	}

	/**
	 * Order of checks: card presence, then an empty PIN, then signing. Only a non-blank signature
	 * and the certificate read after it send a response; every failure leaves the panel open.
	 */
	final void executeSignData() {
		// Card presence is checked before the PIN is checked, so with no card the PIN is ignored
		// and only the empty-reader message appears.
		if(!DigitalSignatureHelper.isSmartCardPresent()){
			warningDescriptionLabel.setText(emptyCardReader);
			warningDescriptionLabel.setVisible(true);
		} else {
			// Hides any earlier warning before the PIN checks run, so only a new failure shows
			// text.
			warningDescriptionLabel.setVisible(false);
			if(pinField.getPassword().length == 0) {
				// Resets the warning label's cursor and removes mouseListener from it before new
				// text goes in.
				removeMouseEventsToWarningLabel();
				warningDescriptionLabel.setVisible(true);
				// The empty-PIN case uses the same 2-pixel red matte border as the wrong-PIN case
				// in signData.
				MatteBorder errorBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, new Color(228, 0, 43));
				pinField.setBorder(errorBorder);
				warningDescriptionLabel.setText(emptyPin);
			} else {
				removeMouseEventsToWarningLabel();
				// The password char array is copied into a String because the service takes the
				// PIN as a String.
				String pin = new String(pinField.getPassword());
				// Signing runs before the certificate is read; the certificate is read only after a
				// signature, so a PIN the card refuses reaches it once.
				String signedData = signData(tramitId, pin);

				// If reading the certificate fails, certificate is null and nothing is sent.
				DigitalSignatureCertificate certificate = DigitalSignatureHelper.isNullOrBlank(signedData) ? null : getCertificate(pin);

				if (certificate != null) {
					// The five parameters come from three sources: name, id and id type from the
					// certificate, the signature from signData, and the version from the desktop
					// properties.
					Response response = Response.OK();
					response.addParam("customerName", certificate.getName());
					response.addParam("customerId", certificate.getId());
					response.addParam("customerType", certificate.getIdType());
					response.addParam("signedData", signedData);
					response.addParam("version", Desktop.getProp(Desktop.DESKTOP_VERSION));
					responseAction.send(response);
				}
			}
		}
	}

	/**
	 * Returns null on any caught failure. The PIN, card and document catch blocks show their
	 * message in the warning label; the others only log.
	 */
	private String signData(String tramitId, String pin) {
		// Each call builds a new device manager and service manager, so no card session is kept
		// between calls.
		DigitalSignatureDeviceManager deviceManager = new DigitalSignatureDeviceManager();
		DigitalSignatureManagerServiceManager serviceManager = new DigitalSignatureManagerServiceManager(
				deviceManager);
		// Stays null unless the service call returns. Every catch below falls through to return
		// it, so the caller treats null as failure.
		String signedData = null;
		try {
			signedData = serviceManager.signDocumentFromSignatureService(tramitId, pin, DigitalSigantureConstants.CER_TYPE_SIGN);
		} catch (UnrecoverableKeyException e) {
			// Each of the cryptographic, keystore and CMS failures only logs. The warning label,
			// hidden by executeSignData, stays hidden, so the user sees no message.
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
		} catch (KeyStoreException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
		} catch (NoSuchAlgorithmException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
		} catch (InvalidAlgorithmParameterException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
		} catch (NoSuchProviderException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
		} catch (CertStoreException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
		} catch (CMSException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
		} catch (IOException e) {
			// An I/O failure logs and also shows the invalid-document client text, the same
			// message the InvalidDocumentException catch shows.
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText("<html><strong><font size=3>"+ 
					DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT_CLIENT_DESCRIPTION)+
					"</font></strong></html>");
		} catch (WrongPinException e) {
			// A wrong PIN turns the field border red and shows its message.
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.WRONG_PIN), e);
			MatteBorder errorBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, new Color(228, 0, 43));
			pinField.setBorder(errorBorder);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText(wrongPin);
		} catch (BlockedPinException e) {
			// A blocked card shows its message but keeps the field border unchanged, unlike the
			// wrong-PIN case.
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.BLOCKED_PIN), e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText(blockedCard);
		} catch (InvalidDocumentException e) {
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT), e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText("<html><strong><font size=3>"+ 
					DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT_CLIENT_DESCRIPTION)+
					"</font></strong></html>");
		} catch (DeviceNotFoundException e) {
			// A missing device or driver is only logged, so the panel gives no visible message.
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.DEVICE_NOT_FOUND), e);
		} catch (DriverNotFoundException e) {
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.DRIVER_NOT_FOUND), e);
		} catch (RuntimeException e) {
			// Any other runtime failure shows the invalid-document text without logging the
			// exception.
			warningDescriptionLabel.setText("<html><strong><font size=3>"+ 
					DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT_CLIENT_DESCRIPTION)+
					"</font></strong></html>");
			warningDescriptionLabel.setVisible(true);
		}
		return signedData;
	}

	/**
	 * Runs only after a non-blank signature. It opens its own service and sends the same PIN to
	 * the card a second time. Only the four checked exceptions are caught, so a runtime exception
	 * here propagates out of executeSignData.
	 */
	private DigitalSignatureCertificate getCertificate(String pin){
		DigitalSignatureDeviceManager deviceManager = new DigitalSignatureDeviceManager();
		DigitalSignatureManagerServiceManager serviceManager = new DigitalSignatureManagerServiceManager(
				deviceManager);
		DigitalSignatureCertificate certificate = null;
		try {
			certificate = serviceManager.getCertificate(pin);	
		} catch (WrongPinException e) {
			logger.error(DigitalSigantureConstants.WRONG_PIN, e);
			// These PIN failures show the same texts as in signData.
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText(wrongPin);
		} catch (BlockedPinException e) {
			logger.error(DigitalSigantureConstants.BLOCKED_PIN, e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText(blockedCard);
		} catch (DeviceNotFoundException e) {
			// A missing device or driver is logged only; the returned null stops executeSignData
			// from sending anything.
			logger.error(DigitalSigantureConstants.DEVICE_NOT_FOUND, e);
		} catch (DriverNotFoundException e) {
			logger.error(DigitalSigantureConstants.DRIVER_NOT_FOUND, e);
		}
		return certificate;
	}

	private boolean isApplicationUpdated(){
		return true;
	}

	/**
	 * Removes mouseListener from the warning label and restores the default cursor there;
	 * executeSignData calls this before it writes a new PIN message.
	 */
	private void removeMouseEventsToWarningLabel() {
		warningDescriptionLabel.removeMouseListener(mouseListener);
		warningDescriptionLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
