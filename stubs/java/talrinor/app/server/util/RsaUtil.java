// Stand-in for the talrinor server-util library's RSA helper (talrinor.app.server.util.RsaUtil), on
// the JDK: RSA/ECB/PKCS1Padding, keys as Base64 X.509 (public) and PKCS#8 (private).
package talrinor.app.server.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtil {
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";

    /** A new 1024-bit key pair, under "RSAPublicKey" and "RSAPrivateKey". */
    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Map<String, Object> keys = new HashMap<String, Object>();
        keys.put(PUBLIC_KEY, pair.getPublic());
        keys.put(PRIVATE_KEY, pair.getPrivate());
        return keys;
    }

    public static String getPublicKey(Map<String, Object> keys) {
        return Base64.getEncoder().encodeToString(((Key) keys.get(PUBLIC_KEY)).getEncoded());
    }

    public static String getPrivateKey(Map<String, Object> keys) {
        return Base64.getEncoder().encodeToString(((Key) keys.get(PRIVATE_KEY)).getEncoded());
    }

    public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
        return run(Cipher.ENCRYPT_MODE, publicKey(key), data);
    }

    public static byte[] decryptByPublicKey(byte[] data, String key) throws Exception {
        return run(Cipher.DECRYPT_MODE, publicKey(key), data);
    }

    public static byte[] encryptByPrivateKey(byte[] data, String key) throws Exception {
        Key privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
        return run(Cipher.ENCRYPT_MODE, privateKey, data);
    }

    private static Key publicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key)));
    }

    private static byte[] run(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
