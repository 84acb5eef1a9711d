// Stand-in for the talrinor server-util library's MD5 helper (talrinor.app.server.util.Md5Util), on the JDK.
package talrinor.app.server.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /** 32 lower-case hex digits of MD5(prefix + data + suffix), the text taken as UTF-8. */
    public static String md5Lower32(String prefix, String data, String suffix) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((prefix + data + suffix).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
