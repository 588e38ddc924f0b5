package net.rendatec.desktop.module.digitalsignature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPasswordField;

import net.rendatec.desktop.runtime.CryptoTool;
import net.rendatec.desktop.runtime.DesktopTestSupport;
import net.rendatec.desktop.runtime.ModuleRunner;
import net.rendatec.desktop.runtime.Request;
import net.rendatec.desktop.runtime.Response;
import net.rendatec.desktop.runtime.database.DataHelper;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Puts tramits into the signing service stand-in as the bank's page would, and checks signatures.
 */
public final class SigningTestSupport {

    /**
     * The Datos document posted as dataSign, and the content verifiedSigner expects inside the
     * signature. It holds no double quotes or backslashes, so it goes into the JSON text
     * unescaped.
     */
    public static final String DATA_SIGN = "<Datos><Campo><label><![CDATA[Monto]]></label><valor><![CDATA[125000]]></valor></Campo></Datos>";
    /**
     * Posted with each tramit, and hashed with DATA_SIGN to get the matching digest.
     */
    public static final String SECRET = "s3cret";

    private SigningTestSupport() {
    }

    /** Runs a firma operation as ModuleRunner does, in Spanish; the Response that reaches the ResponseAction lands in the reference. */
    public static AtomicReference<Response> runOperation(String operationCode, String tramitId) {
        // Set before the module builds its screens, so button texts such as Aceptar and Firmar
        // match.
        System.setProperty("user.language", "es");
        Request request = new Request();
        request.setModule("firma");
        request.setOperationCode(operationCode);
        request.setTramitId(tramitId);
        AtomicReference<Response> response = new AtomicReference<Response>();
        // response::set fills the reference. It stays null until a Response is answered, which
        // tests use to check that nothing was sent.
        new ModuleRunner(new DataHelper()).execute(request, true, response::set);
        return response;
    }

    /** Inserts the card into the reader stand-in, or takes it out. */
    public static void setCardPresent(boolean present) throws Exception {
        File card = new File(System.getProperty("stubs.card.file"));
        if (present) {
            card.createNewFile();
        } else {
            card.delete();
        }
    }

    /** Types the PIN into the window's PIN field. */
    public static void typePin(String pin) throws Exception {
        // Takes any password field, so only one may be on screen.
        JPasswordField field = DesktopTestSupport.find(JPasswordField.class, any -> true);
        DesktopTestSupport.onScreen(() -> field.setText(pin));
    }

    /** POSTs a tramit to the service with dataSign, its digest and the secret, plus extra params. */
    public static void postTramit(String tramitId, String digest, String extraParams) throws Exception {
        // Built by concatenation, so tramitId, digest and extraParams must hold no quotes.
        // extraParams must start with a comma, as in ,"dataSigned":"MIIB".
        String json = "{\"module\":\"firma\",\"tramitId\":\"" + tramitId + "\",\"params\":{\"dataSign\":\""
                + DATA_SIGN + "\",\"digest\":\"" + digest + "\",\"secret\":\"" + SECRET + "\"" + extraParams + "}}";
        HttpPost post = new HttpPost("http://localhost:8080/tramits");
        post.setEntity(new StringEntity(json, "UTF-8"));
        try (CloseableHttpClient client = HttpClientBuilder.create().build();
                CloseableHttpResponse response = client.execute(post)) {
            // Any status other than 200 fails the calling test at once.
            assertEquals(200, response.getStatusLine().getStatusCode());
        }
    }

    public static void postTramit(String tramitId) throws Exception {
        // The matching digest for DATA_SIGN and SECRET. Tests pass a wrong one, such as 0000, to
        // see the document refused.
        postTramit(tramitId, CryptoTool.hashString(DATA_SIGN, SECRET), "");
    }

    /** Checks that signedData is CMS signed data over DATA_SIGN, digested with SHA-256, that verifies; returns the signer's certificate. */
    public static X509Certificate verifiedSigner(String signedData) throws Exception {
        // addProvider leaves an already registered BC in place, so repeated calls are harmless.
        Security.addProvider(new BouncyCastleProvider());
        CMSSignedData cms = new CMSSignedData(Base64.decodeBase64(signedData));
        assertArrayEquals(DATA_SIGN.getBytes("UTF-8"), (byte[]) cms.getSignedContent().getContent());
        // Only the first signer is checked.
        SignerInformation signer = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
        assertEquals(CMSSignedDataGenerator.DIGEST_SHA256, signer.getDigestAlgOID());
        // The certificate is looked up inside the CMS by the signer's id, so the signed data must
        // carry it.
        X509Certificate certificate = (X509Certificate) cms.getCertificatesAndCRLs("Collection", "BC")
                .getCertificates(signer.getSID()).iterator().next();
        assertTrue(signer.verify(certificate, "BC"));
        return certificate;
    }
}
