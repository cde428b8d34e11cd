package hello;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads the application's messages from the key=value lines of /hello/messages.properties.
 */
public class LocalizationSupport {

    private static Hashtable messages;

    /**
     * Returns the message stored under key, or null when there is none. The resource is read on
     * the first call.
     */
    public static synchronized String getMessage(String key) {
        if (messages == null) {
            messages = new Hashtable();
            try {
                InputStream is = LocalizationSupport.class.getResourceAsStream("/hello/messages.properties");
                InputStreamReader in = new InputStreamReader(is, "UTF-8");
                StringBuffer line = new StringBuffer();
                int ch;
                do {
                    ch = in.read();
                    if (ch == '\n' || ch == -1) {
                        String s = line.toString().trim();
                        int eq = s.indexOf('=');
                        if (eq > 0 && !s.startsWith("#")) {
                            messages.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                        }
                        line.setLength(0);
                    } else {
                        line.append((char) ch);
                    }
                } while (ch != -1);
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return (String) messages.get(key);
    }
}
