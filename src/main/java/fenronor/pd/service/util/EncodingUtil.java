/*
 * encodeString XORs each byte of the string with _EncodingUtil_salt, passes the bytes to
 * ByteEncoder.encode, trims the result and then runs nine regex substitutions. decode supplies
 * every pattern and replacement by rebuilding a slice of table, XORing each char with its position
 * times multiplier and a key char.
 */
package fenronor.pd.service.util;

import fenronor.pd.internal.ByteEncoder;

/**
 * Encoding util.
 */
public class EncodingUtil {

    // Encoded characters, multiplier and flow state used by decode()
    private static char[] table = {};
    private static long multiplier = 4088893008990213611L;
    private static int flowState = 1;

    private static int _EncodingUtil_salt = 6;

    /**
     * Encodes string: XORs its bytes, encodes them and replaces some
     * characters of the result.
     */
    public static String encodeString(String data) {

        String encoded = null;
        int k = 0;

        try {

            // The bytes use the platform default charset; a null data fails inside the try, the
            // exception is swallowed and encoded stays null, so replaceAll then throws
            // NullPointerException.
            byte[] buff = data.getBytes();

            byte[] plainText = new byte[buff.length];
            int length = buff.length;

            while(k < length){
                // The salt 6 flips bits 1 and 2: for example, 'A' (0x41) becomes 'G' (0x47).
                plainText[k] = (byte)(buff[k] ^ _EncodingUtil_salt);
                ++k;
            }

            String ret = ByteEncoder.encode(plainText);

            encoded = new String(ret).trim();
        } catch (Exception e) {
        }

        // replaceAll reads each first argument as a regular expression, and the calls run in
        // order, so each sees the output of the previous one.
        return encoded
        .replaceAll(decode('\0', 0, 1).intern(), decode('\udb9a', 1, 3).intern())
        .replaceAll(decode('\ucaee', 4, 1).intern(), decode('\u6a2c', 5, 3).intern())
        .replaceAll(decode('\u2b15', 8, 1).intern(), decode('\u7b8e', 9, 3).intern())
        .replaceAll(decode('\0', 12, 2).intern(), decode('\ud7a7', 14, 3).intern())
        .replaceAll(decode('\0', 17, 1).intern(), decode('\0', 18, 3).intern())
        .replaceAll(decode('\ua808', 21, 1).intern(), decode('\u2b4b', 22, 3).intern())
        .replaceAll(decode('\uaa4c', 25, 1).intern(), decode('\uf747', 26, 3).intern())
        .replaceAll(decode('\0', 29, 1).intern(), decode('\u4b91', 30, 3).intern())
        .replaceAll(decode('\u569f', 33, 1).intern(), decode('\u5c23', 34, 1).intern())
        ;
    }

    // Decodes length chars of the table starting at offset
    private static String decode(char key, int offset, int length) {

        final char[] r = new char[length];
        int j = 0;

        while (j < length) {
            // The long XOR is cut to its low 16 bits by the char cast; at j = 0 the position term
            // is zero, leaving table[offset] ^ key.
            r[j] = (char)(table[offset + j] ^ (j * multiplier) ^ key);
            // Both branches advance j by one, so flowState never changes the decoded text.
            switch ((flowState + 35) % 2 != 0 ? 42 : 45) {
            case 42:
                ++j;
                break;
            default:
                ++j;
                break;
            }
        }

        return new String(r);
    }
}
