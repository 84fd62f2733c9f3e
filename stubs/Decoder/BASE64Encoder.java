/*
 * Working replacement for Decoder.BASE64Encoder (a copy of sun.misc.BASE64Encoder): the work is
 * handed on to java.util.Base64's MIME encoder, with lines of 76 characters ended by '\n'.
 */
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    private static final Base64.Encoder ENCODER = Base64.getMimeEncoder(76, new byte[]{'\n'});

    public String encode(byte[] bytes) {
        return ENCODER.encodeToString(bytes);
    }
}
