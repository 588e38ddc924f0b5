package net.rendatec.desktop.module.digitalsignature.manager.helper;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import net.rendatec.desktop.module.digitalsignature.manager.constants.DigitalSigantureConstants;
import net.rendatec.desktop.runtime.OSValidator;

import org.apache.log4j.Logger;

/**
 * Contiene todos los helper de firma digital
 *
 */
public final class DigitalSignatureHelper {

    static {
        // On macOS the smartcardio provider is pointed at the system PC/SC framework; this must
        // run before TerminalFactory is first used, which is why it sits in the static
        // initializer.
        if (OSValidator.isMac()) {
            System.setProperty("sun.security.smartcardio.library", "/System/Library/Frameworks/PCSC.framework/Versions/Current/PCSC");
        }
    }
    private static final Logger logger = Logger.getLogger(DigitalSignatureHelper.class);

    // Constantes de XML
    protected static final String DATE_FORMAT = "dd/MM/yyyy";
    protected static final String DATA_START = "<Datos>";
    protected static final String DATA_END = "</Datos>";
    protected static final String FIELD_START = "<Campo>";
    protected static final String FIELD_END = "</Campo>";
    protected static final String LABEL_START = "<label>";
    protected static final String LABEL_END = "</label>";
    protected static final String VALUE_START = "<valor>";
    protected static final String VALUE_END = "</valor>";
    protected static final String CDATA_START = "<![CDATA[";
    protected static final String CDATA_END = "]]>";
    protected static final String EMPTY_STRING = "";

    private DigitalSignatureHelper() {

    }

    /**
     * Retorna una instancia de la clase ResourceBundle para los mensajes de
     * firma
     *
     * @return ResourceBundle
     */
    public static ResourceBundle getResource() {
        // Loaded fresh on every call; ResourceBundle caches internally, so repeated calls stay
        // cheap.
        return ResourceBundle.getBundle(DigitalSigantureConstants.LANGUAGE, new Locale(DigitalSigantureConstants.LANGUAGE_ID, DigitalSigantureConstants.LANGUAGE_COUNTRY));
    }

    /**
     * Verifica si existe una tarjeta insertada en alguna de las lectoras
     * conectadas al computador
     *
     * @return true si al menos una lectora tiene una tarjeta presente
     */
    public static boolean isSmartCardPresent() {
        boolean isPresent = false;
        TerminalFactory factory = TerminalFactory.getDefault();
        CardTerminals terminals;
        List<CardTerminal> list;
        try {
            // terminals() and list() throw CardException when no PC/SC service or reader is
            // available; the catch below turns that into false.
            terminals = factory.terminals();
            list = terminals.list();
            if (list != null && !list.isEmpty()) {
                for (CardTerminal ct : list) {
                    // The loop never stops early, so every reader gets polled; one reader with a
                    // card is enough to return true.
                    isPresent = ct.isCardPresent() ? true : isPresent;
                }
            }
        } catch (Exception ex) {
            // The constant is a bundle key and is logged as written, not translated.
            logger.error(DigitalSigantureConstants.DIGITAL_SIGNATURE_CARD_ERROR, ex);
        }
        return isPresent;
    }

    /**
     * Valida si una cadena de texto es nulo o está en blanco
     *
     * @param string la cadena de texto a procesar
     * @return true si la cadena es null o está vacía o en blanco
     */
    public static boolean isNullOrBlank(String string) {
        // Whitespace-only text counts as blank, so "  " returns true.
        return (null == string || string.trim().equals(""));
    }

    /**
     * Convierte un mapa de elementos en un xml compatible con la firma del
     * banco
     *
     * @param elementsMap diccionario con todos los elementos del xml
     * @return un xml compatible con el signador del banco
     */
    public static String getXmlToSign(Map elementsMap) {

        StringBuilder strBuilder = new StringBuilder();
        // Fields come out in the map's iteration order; pass an ordered map such as LinkedHashMap
        // when the signed text must be reproducible.
        Iterator iterator = elementsMap.entrySet().iterator();
        Map.Entry entry;
        strBuilder.append(DATA_START);
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            strBuilder.append(FIELD_START);
            strBuilder.append(LABEL_START);
            strBuilder.append(CDATA_START);
            // Keys and values must be Strings or the cast throws ClassCastException; a null value
            // prints "null" inside CDATA. Text holding "]]>" would close the CDATA section early.
            strBuilder.append((String) entry.getKey());
            strBuilder.append(CDATA_END);
            strBuilder.append(LABEL_END);
            strBuilder.append(VALUE_START);
            // An empty value gets no CDATA wrapper, so {"Monto":""} gives <valor></valor> and
            // {"Monto":"10"} gives <valor><![CDATA[10]]></valor>.
            if (EMPTY_STRING.equals(entry.getValue())) {
                strBuilder.append((String) entry.getValue());
            } else {
                strBuilder.append(CDATA_START);
                strBuilder.append((String) entry.getValue());
                strBuilder.append(CDATA_END);
            }
            strBuilder.append(VALUE_END);
            strBuilder.append(FIELD_END);
        }
        // An empty map still produces the wrapper <Datos></Datos>.
        strBuilder.append(DATA_END);
        return strBuilder.toString();
    }
}
