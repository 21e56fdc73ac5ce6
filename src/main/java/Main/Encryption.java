/*
 * Applies a Vigenère-style shift over the 95 printable ASCII characters (32 to 126), with decoding
 * subtracting the same key characters that encoding added.
 */
package Main;

public class Encryption {
    private static final String CODE = "PLACEHOLDERKEY";

    public static String encodeOrDecode(String line, boolean decode) {
        char[] chars = line.toCharArray();

        int charLength = chars.length;
        int codeLength = CODE.length();
        // The key offset starts at length mod key length, so the same text encodes differently at
        // different lengths.
        int codeIndex = charLength % codeLength;

        for (int i = 0; i < charLength; i++) {
            // Maps a character to 0–94, shifts it by the key character and wraps back into 32–126,
            // e.g. ' ' encoded with key 'A' gives (95+0+65)%95+32 = 97, 'a', and decoding 'a'
            // gives (95+65-65)%95+32 = 32.
            chars[i] = (char) ((95 + (chars[i] - 32) + (decode ? -1 : 1) * CODE.charAt((codeIndex + i) % codeLength)) % 95 + 32 & 0xFF);
        }

        return new String(chars);
    }

    public static String decodeLine(String line) {
        return encodeOrDecode(line, true);
    }

    public static String encodeLine(String line) {
        return encodeOrDecode(line, false);
    }

    /**
     * Prints each character next to its round trip so that mismatches show.
     */
    public static void main(String[] args) {
        for(char c = ' ' ; c <= 127 ; c++) {
            String s = Character.toString(c);
            System.out.printf("%s%s\n", s, decodeLine(encodeLine(s)));
        }
    }
}
