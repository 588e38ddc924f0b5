/*
 * Holds the string constants of the signature module. Most values are property keys in the
 * "language" resource bundle, which DigitalSignatureHelper.getResource loads for the locale built
 * from LANGUAGE, LANGUAGE_ID and LANGUAGE_COUNTRY. The exception classes pass keys such as
 * WRONG_PIN or BLOCKED_PIN to that bundle to build their messages. A few entries are literal text
 * or plain tokens rather than keys.
 */
package net.rendatec.desktop.module.digitalsignature.manager.constants;

/**
 * Contiene las constantes del módulo de firma
 *
 */
public final class DigitalSigantureConstants {

    /**
     * Nombre de la propiedad en el archivo de idiomas de componente firma
     */
    public static final String DIGITAL_SIGNATURE_SIGN_TRANSACTION_TITLE = "digitalsignature.signTransactionTitle";
    /**
     * Like the other "digitalsignature." entries, this resolves only if the bundle has a property
     * with exactly this name; otherwise ResourceBundle.getString throws MissingResourceException.
     */
    public static final String DIGITAL_SIGNATURE_SIGN_VALIDATION_TITLE = "digitalsignature.signValidationTitle";
    public static final String DIGITAL_SIGNATURE_VALIDATION_TITLE = "digitalsignature.validationTitle";
    public static final String DIGITAL_SIGNATURE_SIGN_TRANSACTION_DESCRIPTION = "digitalsignature.signTransactionDescription";
    public static final String DIGITAL_SIGNATURE_PIN_DESCRIPTION = "digitalsignature.pinDescription";
    public static final String DIGITAL_SIGNATURE_ERROR_DESCRIPTION = "digitalsignature.errordescription";
    public static final String DIGITAL_SIGNATURE_DESCRIPTION = "digitalsignature.validationDescription";
    public static final String DIGITAL_SIGNATURE_CARD_ERROR = "digitalsignature.error.card";
    /**
     * Literal Spanish text, not a bundle key, so it is never localized. The trailing colon and
     * space suit putting it in front of an error detail.
     */
    public static final String UNHANDLE_CONFIRMATION_ERROR = "Error al confirmar la firma: ";
    public static final String WRONG_PIN = "digitalsignature.error.wrongpin";
    public static final String BLOCKED_PIN = "digitalsignature.error.blockedpin";
    public static final String DEVICE_NOT_FOUND = "digitalsignature.error.devicenotfound";
    public static final String DRIVER_NOT_FOUND = "digitalsignature.error.drivernotfound";
    public static final String NOT_SUPPORTED_OS = "digitalsignature.error.notsuppportedos";
    public static final String EMPTY_ERROR = "digitalsignature.error.empty";
    public static final String EMPTY_CARD_READER_ERROR = "digitalsignature.error.emptyCardReader";
    public static final String MINIMUM_ERROR = "digitalsignature.error.minimum";
    public static final String MAXIMUM_ERROR = "digitalsignature.error.maximum";
    /**
     * Base name of the resource bundle that DigitalSignatureHelper.getResource opens.
     */
    public static final String LANGUAGE = "language";
    /**
     * Together with LANGUAGE_COUNTRY this forms the es_ES locale used for every bundle lookup.
     * Changing either one changes which localized property file is searched first.
     */
    public static final String LANGUAGE_ID = "es";
    public static final String LANGUAGE_COUNTRY = "ES";
    /**
     * Plain value with no "digitalsignature." prefix, so it is not one of the bundle keys.
     */
    public static final String SIGN_LABEL = "firma";
    public static final String INVALID_DOCUMENT = "digitalsignature.error.invalidDocument";
    public static final String INVALID_DOCUMENT_CLIENT_DESCRIPTION = "digitalsignature.error.invalidDocumentClientDescription";
    public static final String UPDATE_AVAILABLE_MESSAGE = "digitalsignature.update";
    public static final String SIGN_LABEL_MESSAGE = "digitalsignature.label.sing";
    public static final String CANCEL_LABEL_MESSAGE = "digitalsignature.label.cancel";
    public static final String ACCEPT_LABEL_MESSAGE = "digitalsignature.label.accept";
    public static final String RETRY_LABEL_MESSAGE = "digitalsignature.label.retry";    
    /**
     * The two certificate-type tokens carry no "digitalsignature." prefix, unlike the message keys
     * around them.
     */
    public static final String CER_TYPE_SIGN = "cerTypeSign";
    public static final String CER_TYPE_AUTH = "cerTypeAuth";
    public static final String PLACEHOLDER_PIN_MESSAGE  = "digitalsignature.pinPlaceHolder";
    public static final String DIGITAL_SIGNATURE_LOGIN_TRANSACTION_TITLE = "digitalsignature.loginTransactionTitle";

    /**
     * The private constructor, together with the final class, stops this constants holder from
     * being instantiated or subclassed.
     */
    private DigitalSigantureConstants() {

    }
}
