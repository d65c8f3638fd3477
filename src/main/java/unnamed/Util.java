/*
 * Holds helpers for reading text from a BufferedSource. UTF-8 is the default charset, and
 * resolveCharset checks for a leading byte-order mark, skips it and reports the charset it stands
 * for. closeQuietly closes a resource and swallows only checked exceptions.
 */
package unnamed;

import java.io.Closeable;
import java.io.EOFException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Util {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    private static final byte[] UTF_8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    private static final byte[] UTF_32_BE_BOM = {0, 0, (byte) 0xFE, (byte) 0xFF};
    private static final byte[] UTF_32_LE_BOM = {(byte) 0xFF, (byte) 0xFE, 0, 0};
    private static final byte[] UTF_16_BE_BOM = {(byte) 0xFE, (byte) 0xFF};
    private static final byte[] UTF_16_LE_BOM = {(byte) 0xFF, (byte) 0xFE};

    /**
     * 源以字节序标记开头时跳过它并返回它表示的字符集，否则返回charset
     */
    public static Charset resolveCharset(BufferedSource source, Charset charset) throws EOFException {
        // Each mark is compared at offset 0, and on a match exactly that mark's length is skipped.
        if (source.rangeEquals(0, UTF_8_BOM)) {
            source.skip(UTF_8_BOM.length);
            return StandardCharsets.UTF_8;
        }
        if (source.rangeEquals(0, UTF_32_BE_BOM)) {
            source.skip(UTF_32_BE_BOM.length);
            return Charset.forName("UTF-32BE");
        }
        // UTF-32LE has to be tested before UTF-16LE because its mark begins with the UTF-16LE
        // mark; reversed, a UTF-32LE source would be read as UTF-16LE with two stray zero bytes.
        if (source.rangeEquals(0, UTF_32_LE_BOM)) {
            source.skip(UTF_32_LE_BOM.length);
            return Charset.forName("UTF-32LE");
        }
        if (source.rangeEquals(0, UTF_16_BE_BOM)) {
            source.skip(UTF_16_BE_BOM.length);
            return StandardCharsets.UTF_16BE;
        }
        if (source.rangeEquals(0, UTF_16_LE_BOM)) {
            source.skip(UTF_16_LE_BOM.length);
            return StandardCharsets.UTF_16LE;
        }
        // With no mark, nothing is skipped and the given charset is returned unchanged.
        return charset;
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is a no-op, runtime exceptions from close still propagate, and only checked
        // exceptions are swallowed.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }
}
