/*
 * Tests HttpResponseBody.string(). It decodes with the Content-Type charset, falls back to UTF-8
 * when no charset is given, lets a leading byte order mark override the declared charset, and
 * returns an empty string once the body has been read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class HttpResponseBodyTest {
    /**
     * Builds a BOM-prefixed body: the prefix bytes followed by the rest.
     */
    private static byte[] concat(byte[] prefix, byte[] rest) {
        byte[] all = new byte[prefix.length + rest.length];
        System.arraycopy(prefix, 0, all, 0, prefix.length);
        System.arraycopy(rest, 0, all, prefix.length, rest.length);
        return all;
    }

    @Test
    public void stringDecodesWithTheContentTypeCharsetOnce() throws Exception {
        HttpResponseBody body = HttpResponseBody.create(MediaType.parse("text/plain; charset=UTF-16BE"),
                "存档".getBytes(StandardCharsets.UTF_16BE));

        assertEquals("存档", body.string());
        // The body is consumed by the first read, so a second call yields "".
        assertEquals("", body.string());
    }

    @Test
    public void utf8IsTheDefaultAndAByteOrderMarkWins() throws Exception {
        byte[] text = "héllo".getBytes(StandardCharsets.UTF_8);
        assertEquals("héllo", HttpResponseBody.create(null, text).string());
        assertEquals("héllo", HttpResponseBody.create(MediaType.parse("application/json"), text).string());

        MediaType latin1 = MediaType.parse("text/plain; charset=ISO-8859-1");
        // EF BB BF is the UTF-8 BOM. It beats the declared ISO-8859-1, which would otherwise split
        // é into two characters.
        assertEquals("héllo", HttpResponseBody.create(latin1,
                concat(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, text)).string());
        assertEquals("hi", HttpResponseBody.create(latin1,
                concat(new byte[]{(byte) 0xFF, (byte) 0xFE}, "hi".getBytes(StandardCharsets.UTF_16LE))).string());
        // FF FE 00 00 must be read as the UTF-32LE mark rather than the shorter FF FE UTF-16LE
        // mark followed by two zero bytes.
        assertEquals("hi", HttpResponseBody.create(latin1,
                concat(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0}, "hi".getBytes("UTF-32LE"))).string());
    }
}
