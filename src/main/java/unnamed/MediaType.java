/*
 * Parses a Content-Type value into a lowercased media type and an optional charset parameter, then
 * resolves that charset with a caller-supplied fallback.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Content-Type的值，例如 "text/plain; charset=utf-8"
 */
public final class MediaType {
    private final String mediaType;
    private final String charset;

    private MediaType(String mediaType, String charset) {
        this.mediaType = mediaType;
        this.charset = charset;
    }

    public static MediaType parse(String value) {
        String charset = null;
        // Part 0 is the type, and each later part is a name=value parameter split at its first '='
        // only.
        String[] parts = value.split(";");
        for (int i = 1; i < parts.length; i++) {
            String[] param = parts[i].trim().split("=", 2);
            if (param.length == 2 && param[0].trim().equalsIgnoreCase("charset")) {
                // Quotes are stripped, so charset="UTF-8" yields UTF-8, and if charset appears
                // twice the last one wins.
                charset = param[1].trim().replace("\"", "");
            }
        }
        return new MediaType(parts[0].trim().toLowerCase(Locale.US), charset);
    }

    /**
     * 指定的字符集，没有或不支持时返回defaultValue
     */
    public Charset charset(Charset defaultValue) {
        try {
            // forName signals a bad or unknown name with subclasses of IllegalArgumentException,
            // which the catch below maps to defaultValue.
            return charset != null ? Charset.forName(charset) : defaultValue;
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        // Rebuilds the normalized form, e.g. Text/Plain; Charset="UTF-8" becomes text/plain;
        // charset=UTF-8.
        return charset == null ? mediaType : mediaType + "; charset=" + charset;
    }
}
