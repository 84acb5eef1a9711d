// Stand-in for the JDK's old sun.misc.BASE64Encoder (gone from Java 9+), used by the pay SDK's request
// signature. It lives in its own folder and joins the module jdk.unsupported through
// --patch-module (javac and the test JVM, see pom.xml).
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
    /** Standard Base64 in lines of 76 characters (57 bytes), each full line ended by "\n". */
    public String encode(byte[] data) {
        String text = Base64.getEncoder().encodeToString(data);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i += 76) {
            out.append(text, i, Math.min(text.length(), i + 76));
            // Always "\n" here; the JDK class ends lines with the platform line separator.
            if (i + 76 <= text.length())
                out.append('\n');
        }
        return out.toString();
    }
}
