package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Stands in for the sun.misc-style Base64 decoder the app ships under the package name Decoder.
 * Hands on to java.util.Base64's MIME decoder, which skips line breaks; bad input is an
 * IOException, as the original reported it.
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
