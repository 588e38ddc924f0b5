/*
 * Static helper that appends identifier to message, hashes the UTF-8 bytes and returns the digest
 * as lowercase hex. The two-argument form uses SHA-256.
 */
package net.rendatec.desktop.runtime;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class CryptoTool {
	
	private CryptoTool() {}
	
	private static final Logger logger = Logger.getLogger(CryptoTool.class);
	
	private static final String ENCODING = "UTF-8";

	private static final String STRING_ALGORITHM_SHA = "SHA-256";
	
	public static String hashString(String message, String identifier, String algorithm) {
		
        // Stays null, and null is returned, when the algorithm name is unknown.
        String result = null;
        String dataToHash = null;
        
        try {
        	MessageDigest digest = MessageDigest.getInstance(algorithm);
        	// Plain string concatenation, so a null part becomes the text "null".
        	dataToHash = message + identifier;
            byte[] hashedBytes = digest.digest(dataToHash.getBytes(ENCODING));    
            result = convertByteArrayToHexString(hashedBytes);
        }
        catch(NoSuchAlgorithmException | UnsupportedEncodingException ex) {
        	logger.error(ex);
        }
        return result;
		
    }
	
	public static String hashString(String message, String identifier) {
		return hashString(message, identifier, STRING_ALGORITHM_SHA);
	}
	
	private static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
            // keeps leading zeros: byte 0x0A gives 266, then "10a", then "0a".
            stringBuilder.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuilder.toString();
    }

}
