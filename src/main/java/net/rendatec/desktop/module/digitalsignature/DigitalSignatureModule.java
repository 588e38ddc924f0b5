/*
 * Exposes four request handlers that read localized texts and display a digital-signature panel
 * wired to the caller's response action, and it also supplies an installer. The sign handlers pass
 * the texts in the exact order the panel constructors expect: PIN prompt, empty PIN, empty card
 * reader, wrong PIN and blocked card. For the transaction and login panels, the request's tramit
 * id follows.
 */
package net.rendatec.desktop.module.digitalsignature;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.module.digitalsignature.manager.helper.DigitalSignatureHelper;
import net.rendatec.desktop.runtime.Module;
import net.rendatec.desktop.runtime.ModuleInstaller;
import net.rendatec.desktop.runtime.Request;

public class DigitalSignatureModule extends Module {

	/**
	 * Supplies an installer whose install step reports success without doing any work.
	 */
	@Override
	public ModuleInstaller getInstaller() {
		return new DigitalSignatureModuleInstaller();
	}
	
	/**
	 * Checks the reader once here and picks the error description when no card is present, or the
	 * normal one otherwise. The same flag goes to the panel, so the text and the panel agree.
	 */
	public void validateDigitalSignature(Request request, ResponseAction action) {
		
		String title = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_VALIDATION_TITLE);
		String description = "";
		boolean isSmartCardPresent = DigitalSignatureHelper.isSmartCardPresent();
		
		if(!isSmartCardPresent){
			description = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_ERROR_DESCRIPTION);
		}
		else {
			description = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_DESCRIPTION);
		}
		
		super.display(title,new DigitalSignatureValidationModulePanel(action, isSmartCardPresent, description));
	}
	
	/**
	 * Builds a validation panel with only a title and no description; no tramit id is read from
	 * the request.
	 */
	public void signValidation(Request request, ResponseAction action) {
		
		String title = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_SIGN_TRANSACTION_TITLE);
		String pinDescription = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_PIN_DESCRIPTION);
		String emptyPin = super.getI18N().getString(DigitalSigantureConstants.EMPTY_ERROR);
		String emptyCardReader = super.getI18N().getString(DigitalSigantureConstants.EMPTY_CARD_READER_ERROR);
		String wrongPin = super.getI18N().getString(DigitalSigantureConstants.WRONG_PIN);
		String blockedCard = super.getI18N().getString(DigitalSigantureConstants.BLOCKED_PIN);
		
		super.display(title,new DigitalSignatureSignValidationModulePanel(action, pinDescription,
				emptyPin, emptyCardReader, wrongPin, blockedCard));
	}
	
	/**
	 * Takes the tramit id from the request and hands it, along with the texts, to the transaction
	 * panel.
	 */
	public void signTransaction(Request request, ResponseAction action) {
		
		String title = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_SIGN_TRANSACTION_TITLE);
		String description = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_SIGN_TRANSACTION_DESCRIPTION);
		String pinDescription = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_PIN_DESCRIPTION);
		String emptyPin = super.getI18N().getString(DigitalSigantureConstants.EMPTY_ERROR);
		String emptyCardReader = super.getI18N().getString(DigitalSigantureConstants.EMPTY_CARD_READER_ERROR);
		String wrongPin = super.getI18N().getString(DigitalSigantureConstants.WRONG_PIN);
		String blockedCard = super.getI18N().getString(DigitalSigantureConstants.BLOCKED_PIN);
		String tramitId = request.getTramitId();
		
		super.display(title, description,new DigitalSignatureSignTransactionModulePanel(action, pinDescription,
				emptyPin, emptyCardReader, wrongPin, blockedCard, tramitId));
	}
	
	/**
	 * Uses the sign-transaction title as the window title and the login title in the description
	 * slot of display, with a DigitalSignatureLoginModulePanel that signs the request's tramit id.
	 */
	public void signLogin(Request request, ResponseAction action) {
		
		String title = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_SIGN_TRANSACTION_TITLE);
		String loginTitle = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_LOGIN_TRANSACTION_TITLE);
		String pinDescription = super.getI18N().getString(DigitalSigantureConstants.DIGITAL_SIGNATURE_PIN_DESCRIPTION);
		String emptyPin = super.getI18N().getString(DigitalSigantureConstants.EMPTY_ERROR);
		String emptyCardReader = super.getI18N().getString(DigitalSigantureConstants.EMPTY_CARD_READER_ERROR);
		String wrongPin = super.getI18N().getString(DigitalSigantureConstants.WRONG_PIN);
		String blockedCard = super.getI18N().getString(DigitalSigantureConstants.BLOCKED_PIN);
		String tramitId = request.getTramitId();
		
		super.display(title, loginTitle, new DigitalSignatureLoginModulePanel(action, pinDescription,
				emptyPin, emptyCardReader, wrongPin, blockedCard, tramitId));
	}
}
