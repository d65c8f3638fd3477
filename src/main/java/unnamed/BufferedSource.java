/*
 * Read interface over buffered bytes: decode everything that remains, compare the bytes ahead of
 * the read position, or skip forward. Buffer is the in-memory implementation.
 */
package unnamed;

import bsgamesdkhttp.core.io.StreamException;

import java.io.Closeable;
import java.io.EOFException;
import java.nio.charset.Charset;

public interface BufferedSource extends Closeable {
    /**
     * 读出剩余的全部字节并解码
     */
    String readString(Charset charset) throws StreamException;

    /**
     * 从当前位置偏移offset处的字节是否与bytes相同（不消耗）
     */
    boolean rangeEquals(long offset, byte[] bytes);

    void skip(long byteCount) throws EOFException;
}
