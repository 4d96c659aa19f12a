package Decoder;

import java.util.Base64;

/**
 * Stands in for the sun.misc-style Base64 encoder the app ships under the package name Decoder.
 * Hands on to java.util.Base64 in MIME form: lines of 76 characters joined by '\n', none after
 * the last line.
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        return new String(Base64.getMimeEncoder(76, new byte[]{'\n'}).encode(data));
    }
}
