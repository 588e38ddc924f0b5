/*
 * Checks that getXmlToSign writes each field as a Campo inside Datos, in map order, with the label
 * in CDATA and the value in CDATA unless the value is empty.
 */
package net.rendatec.desktop.module.digitalsignature.manager.helper;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class DigitalSignatureHelperTest {

    @Test
    public void writesTheDatosDocumentWithEmptyValuesLeftBare() {
        // A LinkedHashMap keeps insertion order, so Monto must come before Detalle.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("Monto", "125000");
        fields.put("Detalle", "");
        assertEquals("<Datos>"
                + "<Campo><label><![CDATA[Monto]]></label><valor><![CDATA[125000]]></valor></Campo>"
                + "<Campo><label><![CDATA[Detalle]]></label><valor></valor></Campo>"
                + "</Datos>", DigitalSignatureHelper.getXmlToSign(fields));
    }
}
