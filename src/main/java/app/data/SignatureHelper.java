/*
 * Computes two static strings, signatureHead and signatureTail, which CryptoHelper.decode uses as
 * the AES key and IV. The constructor reads the charset name, then calls readSignature.
 * readSignature loads the package's first signing certificate and hashes it with SHA-1 into
 * colon-separated hex, then takes MainActivity.fingerprint as the string to slice by the charset
 * name's length. Each new instance recomputes both static fields.
 */
package app.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralrilix.stttoyt.R;
import com.ralrilix.stttoyt.activitys.MainActivity;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureHelper {
    private String signatureHash = null;
    private Context context;
    private String cachedSignature = null;
    public static String signatureTail;
    public static String signatureHead;
    private String charsetName;

    /**
     * charsetName must be read before readSignature, because its length sets the substring bounds
     * used there.
     */
    public SignatureHelper(Context context) {
        this.charsetName = context.getString(R.string.strCode);
        this.context = context;
    	this.signatureHash = readSignature();
    }

    /**
     * Formats each byte as two uppercase hex digits joined by colons. Integer.toHexString of a
     * negative byte gives eight digits, so only the last two are kept; a single digit gets a
     * leading zero. Example: bytes {10, -1} give "a" then "0A", and "ffffffff" then "FF", for
     * "0A:FF".
     */
    private String toHex(byte[] bytes) {
        final StringBuilder buff = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            final int len = hex.length();
            if (len == 1) {
                hex = '0' + hex;
            }
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }
            buff.append(hex.toUpperCase());
            if (i < bytes.length - 1) {
                buff.append(':');
            }
        }
        return buff.toString();
    }

    /**
     * Returns the same string the two slices are cut from.
     */
    public String readSignature() {
        String result = null;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        // Only the first signature is used.
        byte[] signatureBytes = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(signatureBytes);
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        X509Certificate certificate = null;
        try {
            certificate = (X509Certificate)certificateFactory.generateCertificate(inputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            byte[] digest = messageDigest.digest(certificate.getEncoded());
            result = toHex(digest);
            // Once colons are removed, this string must have at least max(21, 37 - n) characters,
            // and n must be at most 21. Otherwise substring throws
            // StringIndexOutOfBoundsException, which is not caught here.
            result = MainActivity.fingerprint;
            // With colons removed and a charset name of length n, the tail is characters n..20 and
            // the head is characters 0..36-n. For example, n=5 gives 16 and 32 characters: a
            // 16-byte IV and a 32-byte AES key when each character encodes to one byte.
            signatureTail = result.replace(":", "").substring(charsetName.length(), 21);
            signatureHead = result.replace(":", "").substring(0, 37 - charsetName.length());
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (CertificateEncodingException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
