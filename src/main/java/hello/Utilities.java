package hello;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * String helpers that CLDC lacks.
 */
public class Utilities {

    /**
     * Splits text at each occurrence of delimiter, so "3,5,7" and "," give "3", "5" and "7".
     */
    public static String[] split(String text, String delimiter) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(delimiter, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + delimiter.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Encodes text for a query string: the UTF-8 bytes of letters, digits and "-_.*" stay, a space
     * becomes "+" and every other byte becomes "%XX".
     */
    public static String urlencode(String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-_.*".indexOf(c) != -1) {
                sb.append(c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 0xF));
            }
        }
        return sb.toString();
    }
}
