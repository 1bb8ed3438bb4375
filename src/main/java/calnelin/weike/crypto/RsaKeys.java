package calnelin.weike.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The RSA key pair RsaHelper uses, read from the PEM files at the asset paths DeviceController
 * names ("pem/public_key.pem", "pem/pkcs8_private_key.pem"). No key files ship, so without them
 * both keys stay null.
 */
public final class RsaKeys {

    private static PublicKey publicKey;
    private static PrivateKey privateKey;

    private RsaKeys() {
    }

    public static synchronized void loadPublicKey() {
        try {
            byte[] der = readPem("pem/public_key.pem");
            // A missing file and a malformed key both end with a null key, so a caller cannot tell
            // the two apart.
            publicKey = der == null ? null : KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            publicKey = null;
        }
    }

    public static synchronized PublicKey getPublicKey() {
        // While the key is null, every call reads the asset again.
        if (publicKey == null) {
            loadPublicKey();
        }
        return publicKey;
    }

    public static synchronized PrivateKey getPrivateKey() {
        if (privateKey == null) {
            try {
                byte[] der = readPem("pem/pkcs8_private_key.pem");
                privateKey = der == null ? null : KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (Exception e) {
                privateKey = null;
            }
        }
        return privateKey;
    }

    /**
     * The PEM body (the lines between BEGIN and END) Base64-decoded, or null when the asset is
     * absent; assets sit under "assets/" in the APK, which is on the class path.
     */
    private static byte[] readPem(String path) throws Exception {
        // getResourceAsStream returns null when the resource is absent, and that becomes the null
        // result.
        InputStream in = RsaKeys.class.getClassLoader().getResourceAsStream("assets/" + path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream. With a non-empty buffer it never returns 0, so the
            // loop ends only at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Only the BEGIN and END armour lines are removed. The line breaks left in the body
            // are skipped by the Base64 decoder.
            String pem = new String(out.toByteArray(), "US-ASCII").replaceAll("-----[A-Z ]+-----", "");
            return Base64.decode(pem, Base64.DEFAULT);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }
}
