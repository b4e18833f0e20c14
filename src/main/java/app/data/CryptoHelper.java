/*
 * Decrypts Base64 resource strings with AES-CBC, taking the key and IV from the static strings
 * SignatureHelper fills. Making an instance sets that shared state: it builds a SignatureHelper,
 * which computes the key and IV, then loads the charset name. The static decode therefore needs at
 * least one instance to exist first.
 */
package app.data;

import android.content.Context;
import android.util.Base64;

import com.ralrilix.stttoyt.R;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {
    private Context context;
    public static SignatureHelper signatureHelper;
    public static String storedValue;
    public static String charsetName;

    public CryptoHelper(Context context) {
        this.context = context;
        signatureHelper = new SignatureHelper(context);
    	loadConfig();
    }

    /**
     * Any failure, such as a wrong key or IV length or bad padding, returns null instead of
     * throwing.
     */
    public static byte[] decryptAes(byte[] ivBytes, byte[] keyBytes, byte[] textBytes) {
        try {
            IvParameterSpec spec = new IvParameterSpec(ivBytes);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, spec);
            return cipher.doFinal(textBytes);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * On any failure it prints the stack trace and returns the input unchanged. A null from
     * decryptAes makes the String constructor throw, so that case also returns the input.
     */
    public static String decode(String encodedText) {
        String result = encodedText;
        try {
            String signatureTail = SignatureHelper.signatureTail;
            String signatureHead = SignatureHelper.signatureHead;
            // The tail and head become bytes in charsetName. AES-CBC needs a 16-byte IV and a 16-,
            // 24- or 32-byte key.
            byte[] ivBytes = signatureTail.getBytes(charsetName);
            byte[] keyBytes = signatureHead.getBytes(charsetName);
            byte[] textBytes = Base64.decode(result.getBytes(charsetName), Base64.DEFAULT);
            byte[] decryptedBytes = decryptAes(ivBytes, keyBytes, textBytes);
            result = new String(decryptedBytes, charsetName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private void loadConfig() {
        // Must be set before any decode call, since decode converts the key, IV and input with
        // this charset.
        charsetName = context.getString(R.string.strCode);
        if (storedValue != null && storedValue != "") {
            decode(storedValue);
        }
    }
}
