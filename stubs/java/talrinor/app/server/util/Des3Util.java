// Stand-in for the talrinor server-util library's triple-DES helper (talrinor.app.server.util.Des3Util),
// on the JDK: DESede/ECB/PKCS5Padding, cipher text as hex.
package talrinor.app.server.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Des3Util {
    /** The 24-byte key shared with the pay server. */
    public static byte[] DEFAULT_KEY = "wepay-sdk-3des-key-24byt".getBytes(StandardCharsets.US_ASCII);

    public static String encrypt2HexString(byte[] key, String plain) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted)
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    public static String decryptHexString(byte[] key, String hex) throws Exception {
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++)
            encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"));
        return cipher;
    }
}
