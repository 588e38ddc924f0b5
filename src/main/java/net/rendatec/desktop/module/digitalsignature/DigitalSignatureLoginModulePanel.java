/*
 * Collects a smart-card PIN for login. On the sign button or Enter, it signs the tramit id with
 * the card's authentication certificate, reads that certificate with the same PIN, and sends an OK
 * response with the customer's name, id, id type, the signature and the desktop version. render
 * creates all components, including the sign and close buttons, the PIN field and the warning
 * label, so it must run before getPanelButtons or executeSignData. Card and PIN errors are caught
 * here and either shown in the red warning label or logged, and the panel stays open for a retry.
 */
package net.rendatec.desktop.module.digitalsignature;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
 * Class that represent the login digital signature panel
 */
public class DigitalSignatureLoginModulePanel extends DesktopPanel {

	private static final long serialVersionUID = 6784901591821323328L;

	private static final Logger logger = Logger.getLogger(DigitalSignatureLoginModulePanel.class);

	/**
	 * Receives the OK response after a successful sign, or FAIL from the close button.
	 */
	Module.ResponseAction responseAction;
	/**
	 * Localized texts supplied by the module: the PIN prompt and the warnings for an empty PIN, a
	 * missing card, a wrong PIN and a blocked card.
	 */
	private String pinDescription;
	private String emptyPin;
	private String emptyCardReader;
	private String wrongPin;
	private String blockedCard;
	/**
	 * Identifier passed unchanged to the signing service as the data to sign.
	 */
	private String tramitId;
	
	JPasswordField pinField;
	JLabel warningDescriptionLabel = null;
	/**
	 * Both buttons stay null until render runs; getPanelButtons sets their actions and would fail
	 * if called first.
	 */
	private DesktopButton sign = null;
	private DesktopButton close = null;

	private static final String APP_DOWNLOAD_URL ="https://static.bank.example/";
	private Image downloadImg = null;
	/**
	 * Assigned only when the update link is shown, so otherwise it stays null; removeMouseListener
	 * ignores a null listener.
	 */
	private MouseListener mouseListener;
	private DesktopMessages messages;
	JLabel updateAvailable = null;
	
	/**
	 * Only stores the texts and the callback; no component exists until render is called.
	 */
	public DigitalSignatureLoginModulePanel(Module.ResponseAction action, String pinDescription, String emptyPin, 
			String emptyCardReader, String wrongPin, String blockedCard, String tramitId) {
		this.responseAction = action;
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
		
		// Reads the messages instance again before building the button captions from it.
		messages = DesktopMessages.getInstance();
		sign = new DesktopButton(messages.getMessage(DigitalSigantureConstants.SIGN_LABEL_MESSAGE));
		close = new DesktopButton(messages.getMessage(DigitalSigantureConstants.CANCEL_LABEL_MESSAGE));
		
		JLabel label = new JLabel(pinDescription);
	    label.setForeground(new Color(57, 68, 87));
	    
        // Absolute bounds take effect because mainContent uses no layout manager.
        label.setBounds(0, 0, 390, 80);
			
		pinField = new JPasswordField();
		pinField.setBounds(0, 60, 360, 40);
		
		 // Draws the placeholder text inside the empty PIN field at half opacity in bold 15-point
		 // Helvetica.
		 TextPrompt pinFieldTextPrompt =
		            new TextPrompt(" " +messages.getMessage(DigitalSigantureConstants.PLACEHOLDER_PIN_MESSAGE), pinField);
		 pinFieldTextPrompt.changeAlpha(0.5f);
		 pinFieldTextPrompt.changeStyle(Font.BOLD);
		 pinFieldTextPrompt.setFont(new Font("Helvetica", Font.BOLD, 15)); 
		 
		// Both borders are final so the focus listener below can swap them: a light grey one-pixel
		// border normally, and a blue two-pixel one while the field has focus.
		final Border defaultBorder  = BorderFactory.createLineBorder(new Color (221,221,221), 1);
		final Border focusBorder  = BorderFactory.createLineBorder(new Color (164, 200, 222), 2);
		pinField.setBorder(defaultBorder);
	 
		warningDescriptionLabel = new JLabel();    
		warningDescriptionLabel.setBounds(0, 75, 200, 60);
		// Stays hidden until executeSignData, signData or getCertificate puts a warning in it.
		warningDescriptionLabel.setVisible(false);
		warningDescriptionLabel.setForeground(new Color(228, 0, 43));
		warningDescriptionLabel.setFont(new Font("Helvetica", Font.BOLD, 11));
		
		try {
			this.downloadImg = ImageIO.read(ClassLoader.getSystemResource("images/Download.png"));
		} catch (IOException e) {
			// A read failure is only printed, which leaves downloadImg null.
			e.printStackTrace();
		}
		
		updateAvailable = new JLabel();
		updateAvailable.setIcon(new ImageIcon(downloadImg));
		updateAvailable.setBounds(65, 95, 300, 60);
		updateAvailable.setForeground(new Color(0, 113, 188));
	    Font font = new Font("Helvetica", Font.BOLD, 12);
	    
	    @SuppressWarnings("unchecked")
	    Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
	    
	    attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
	    updateAvailable.setFont(font.deriveFont(attributes));
	    updateAvailable.setVisible(false);
	 
	    
		JPanel mainContent = new JPanel();
		mainContent.setBackground(Color.WHITE);
		mainContent.setLayout(null);
		mainContent.add(label);
		mainContent.add(pinField);
		mainContent.add(warningDescriptionLabel);
		mainContent.add(updateAvailable);
		// The negative y offset moves the content 30 pixels up inside this panel, which also has
		// no layout manager.
		mainContent.setBounds(20, -30, 360, 133);
		
		this.setBackground(Color.WHITE);
		this.setLayout(null);
		this.add(mainContent);
		
		// Resalta el borde del campo de PIN mientras tiene el foco
		pinField.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent event) {
				pinField.setBorder(focusBorder);
			}

			@Override
			public void focusLost(FocusEvent event) {
				pinField.setBorder(defaultBorder);
			}				
		});
		
		pinField.addKeyListener(new KeyListener(){

			@Override
			public void keyPressed(KeyEvent event) {
				// Enter in the PIN field runs the same sign path as the sign button.
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					executeSignData();
	            }
			}
			@Override
			public void keyReleased(KeyEvent event) {
			}
			@Override
			public void keyTyped(KeyEvent event) {
				
			}
		});
		
		try {
			// The download link is shown only when isApplicationUpdated reports false; clicking it
			// then opens APP_DOWNLOAD_URL in the system browser, and hovering shows a hand cursor.
			if(!isApplicationUpdated()) {
				updateAvailable.setText(messages.getMessage(DigitalSigantureConstants.UPDATE_AVAILABLE_MESSAGE));
				updateAvailable.setVisible(true);
				mouseListener = new MouseListener() {
				    public void mouseClicked(java.awt.event.MouseEvent e) {
				        // Without desktop support the click does nothing, and a bad URI or a
				        // failed browser launch is ignored.
				        if (!java.awt.Desktop.isDesktopSupported()) {
				            return;
				        }
				        java.awt.Desktop  oDesktop = java.awt.Desktop.getDesktop();
				        try {
				            java.net.URI   oURL    = new java.net.URI(APP_DOWNLOAD_URL);
				            oDesktop.browse(oURL);
				        } catch (java.net.URISyntaxException ex) {
				        } catch (IOException io) {
				        }
				    } 
				    public void mouseEntered(java.awt.event.MouseEvent e) {  
				        Cursor cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);  
				        updateAvailable.setCursor(cursor);  
				    }  
				    public void mouseExited(java.awt.event.MouseEvent e) {  
				        Cursor cursor = Cursor.getDefaultCursor();  
				        updateAvailable.setCursor(cursor);  
				    }
				    public void mousePressed(java.awt.event.MouseEvent e) {
				    }
				    public void mouseReleased(java.awt.event.MouseEvent e) {
				    }
				};
			    
				updateAvailable.addMouseListener(mouseListener);
			}
		} catch (IOException e) {
			// A failed update check is logged and leaves the link hidden.
			logger.error(e);
		}
		
	}
	
	/**
	 * Wires the actions onto the buttons that render built and returns them with close first, then
	 * sign.
	 */
	public DesktopButton[] getPanelButtons() {

		DesktopButton[] buttons = new DesktopButton[2];
	
		sign.setAction(new DesktopButton.Action() {
			@Override
			public void action() {
				executeSignData();
			}
		});
		close.setAction(new DesktopButton.Action() {
			@Override
			public void action() {
				// Closing ends the request with FAIL without touching the card.
				responseAction.send(Response.FAIL());
			}
		});
		buttons[0] = close;
		buttons[1] = sign;
		return buttons;
	}

	/**
	 * Each call first checks the reader; with no card it shows the emptyCardReader text and stops.
	 * With a card it clears the previous warning, then either flags an empty PIN or signs the
	 * data. Only when signData returns a non-blank result does it read the certificate. A null
	 * from either step leaves the panel open with whatever warning that step set.
	 */
	final void executeSignData() {
		boolean isSmartCardPresent = DigitalSignatureHelper.isSmartCardPresent();
		if (!isSmartCardPresent) {
			warningDescriptionLabel.setText(emptyCardReader);
			warningDescriptionLabel.setVisible(true);
		} else {
			// Clears a warning from an earlier attempt; error paths that only log leave the label
			// hidden.
			warningDescriptionLabel.setVisible(false);
			
			String signedData = null;
			// An empty PIN never reaches the card; it shows the emptyPin text with a red border.
			if (pinField.getPassword().length == 0) {
				removeMouseEventsToWarningLabel();
				warningDescriptionLabel.setVisible(true);
				MatteBorder border = BorderFactory.createMatteBorder(2, 2, 2, 2, new Color(228, 0, 43));
				pinField.setBorder(border);
				warningDescriptionLabel.setText(emptyPin);
			} else {
				// The field keeps its red border from an earlier empty or wrong PIN until the
				// focus listener swaps it back.
				removeMouseEventsToWarningLabel();
				// The PIN is used to sign and, once signed, to read the certificate, so a PIN the
				// card refuses reaches it once.
				String pin = new String(pinField.getPassword());
				signedData = signData(tramitId,pin);
				// May return null after a card error, and then nothing is sent.
				DigitalSignatureCertificate certificate = DigitalSignatureHelper.isNullOrBlank(signedData) ? null : getCertificate(pin);
				// A null certificate means getCertificate caught an error, so no response is sent
				// and the user can retry.
				if (certificate != null) {
					Response response = Response.OK();
					response.addParam("customerName", certificate.getName());
					response.addParam("customerId", certificate.getId());
					response.addParam("customerType", certificate.getIdType());
					response.addParam("signedData", signedData);
					// The desktop version is read from the runtime properties on each send.
					response.addParam("version", Desktop.getProp(Desktop.DESKTOP_VERSION));
					responseAction.send(response);
				}
			}
		}
	}
	
	/**
	 * Builds a fresh device manager and service for this call and asks for a signature over
	 * tramitId with the authentication certificate type. Every listed failure is caught and yields
	 * null. IOException, InvalidDocumentException and any RuntimeException show the
	 * invalid-document text. WrongPinException also marks the field red, and BlockedPinException
	 * shows the blocked-card text. The rest are only logged, so the warning label stays hidden for
	 * them.
	 */
	private String signData(String tramitId,String pin){
		DigitalSignatureDeviceManager deviceManager = new DigitalSignatureDeviceManager();
		DigitalSignatureManagerServiceManager service = new DigitalSignatureManagerServiceManager(deviceManager);
		String signedData = null;
		try {
			signedData = service.signDocumentFromSignatureService(tramitId,pin,DigitalSigantureConstants.CER_TYPE_AUTH);
		} catch (UnrecoverableKeyException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR, e);
		} catch (KeyStoreException e1) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR,e1);
		} catch (NoSuchAlgorithmException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR,e);
		} catch (InvalidAlgorithmParameterException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR,e);
		} catch (NoSuchProviderException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR,e);
		} catch (CertStoreException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR,e);
		} catch (CMSException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR,e);
		} catch (IOException e) {
			logger.error(DigitalSigantureConstants.UNHANDLE_CONFIRMATION_ERROR,e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText("<html><strong><font size=3>"
					+DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT_CLIENT_DESCRIPTION)
					+"</font></strong></html>");
		} catch (WrongPinException e) {
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.WRONG_PIN), e);
			MatteBorder border = BorderFactory.createMatteBorder(2, 2, 2, 2, new Color(228, 0, 43));
			pinField.setBorder(border);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText(wrongPin);
		} catch (BlockedPinException e) {
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.BLOCKED_PIN), e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText(blockedCard);
		} catch (InvalidDocumentException e) {
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT), e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText("<html><strong><font size=3>"
					+DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT_CLIENT_DESCRIPTION)
					+"</font></strong></html>");
		} catch (DeviceNotFoundException e) {
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.DEVICE_NOT_FOUND), e);
		} catch (DriverNotFoundException e) {
			logger.error(DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.DRIVER_NOT_FOUND), e);
		}catch (RuntimeException  e){
			warningDescriptionLabel.setText("<html><strong><font size=3>"
					+DigitalSignatureHelper.getResource().getString(DigitalSigantureConstants.INVALID_DOCUMENT_CLIENT_DESCRIPTION)
					+"</font></strong></html>");
			warningDescriptionLabel.setVisible(true);
		}
		return signedData;
	}
	
	/**
	 * Reads the card's certificate with the PIN through a new device manager and service,
	 * returning null on any caught error. A wrong or blocked PIN shows its text, without the red
	 * field border that signData adds. A missing device or driver is only logged.
	 */
	private DigitalSignatureCertificate getCertificate(String pin) {
		DigitalSignatureDeviceManager deviceManager = new DigitalSignatureDeviceManager();
		DigitalSignatureManagerServiceManager service = new DigitalSignatureManagerServiceManager(deviceManager);
		DigitalSignatureCertificate certificate = null;
		try {
			certificate = service.getCertificate(pin);
		} catch (WrongPinException e) {
			logger.error(DigitalSigantureConstants.WRONG_PIN, e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText(wrongPin);
			
		} catch (BlockedPinException e) {
			logger.error(DigitalSigantureConstants.BLOCKED_PIN, e);
			warningDescriptionLabel.setVisible(true);
			warningDescriptionLabel.setText(blockedCard);
			
		} catch (DeviceNotFoundException e) {
			logger.error(DigitalSigantureConstants.DEVICE_NOT_FOUND, e);
		} catch (DriverNotFoundException e) {
			logger.error(DigitalSigantureConstants.DRIVER_NOT_FOUND, e);
		}
		return certificate;
	}
	
	/**
	 * Returns true as written, so render keeps the download link hidden; the IOException in its
	 * signature is the one render catches.
	 */
	private boolean isApplicationUpdated() throws IOException {
		return true;
	}
	
	/**
	 * Removes the stored mouse listener from the warning label and resets its cursor to the
	 * default before a new attempt.
	 */
	private void removeMouseEventsToWarningLabel() {
		warningDescriptionLabel.removeMouseListener(mouseListener);		
		warningDescriptionLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));  
	}
	
}
