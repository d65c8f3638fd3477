/*
 * Abstract HTTP response body defined by a content type, a length and a BufferedSource. string()
 * reads the whole source as text, using the charset from the content type or Util.DEFAULT_CHARSET,
 * and then closes the source. The create factories wrap either an existing source or a byte array
 * copied into a Buffer.
 */
package unnamed;

import bsgamesdkhttp.core.io.StreamException;

import java.io.Closeable;
import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.nio.charset.Charset;

public abstract class HttpResponseBody implements Closeable {
    public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract BufferedSource source();

    /**
     * Returns the response as a string decoded with the charset of the Content-Type header.
     */
    public final String string() throws StreamException, EOFException, InterruptedIOException, ProtocolException {
        BufferedSource source = source();
        try {
            // The charset from the header is passed through Util.resolveCharset together with the
            // source before the text is read.
            return source.readString(Util.resolveCharset(source, charset()));
        } finally {
            // The source is closed even if decoding fails, so the body is consumed after one read.
            Util.closeQuietly(source);
        }
    }

    public final Charset charset() {
        MediaType contentType = contentType();
        return contentType != null ? contentType.charset(Util.DEFAULT_CHARSET) : Util.DEFAULT_CHARSET;
    }

    @Override
    public void close() {
        Util.closeQuietly(source());
    }

    public static HttpResponseBody create(final MediaType contentType, final long contentLength,
                                          final BufferedSource source) {
        if (source == null) throw new NullPointerException("source == null");
        return new HttpResponseBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public BufferedSource source() {
                return source;
            }

        };
    }

    public static HttpResponseBody create(MediaType contentType, byte[] content) {
        Buffer buffer = new Buffer().write(content);
        // The length is taken from the array, so it matches the bytes written into the buffer.
        return create(contentType, content.length, buffer);
    }
}
