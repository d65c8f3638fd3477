/*
 * Keeps bytes in one array with a read position. write appends after dropping the bytes already
 * consumed; readString and skip move the position forward; rangeEquals compares without moving it;
 * close discards everything.
 */
package unnamed;

import java.io.EOFException;
import java.nio.charset.Charset;

/**
 * 内存中的字节源
 */
public final class Buffer implements BufferedSource {
    private byte[] data = new byte[0];
    private int pos;

    public Buffer write(byte[] bytes) {
        // The new array holds only the unread tail plus the new bytes. For example, with 10 bytes
        // and pos 4, writing 3 bytes gives a 9-byte array with pos 0.
        byte[] merged = new byte[data.length - pos + bytes.length];
        System.arraycopy(data, pos, merged, 0, data.length - pos);
        System.arraycopy(bytes, 0, merged, data.length - pos, bytes.length);
        data = merged;
        pos = 0;
        return this;
    }

    @Override
    public String readString(Charset charset) {
        String text = new String(data, pos, data.length - pos, charset);
        pos = data.length;
        return text;
    }

    @Override
    public boolean rangeEquals(long offset, byte[] bytes) {
        // offset counts from pos, not from the start of the array. Any range that runs past the
        // end gives false, for example a 3-byte pattern when 2 bytes remain.
        if (offset < 0 || pos + offset + bytes.length > data.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (data[(int) (pos + offset) + i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void skip(long byteCount) throws EOFException {
        // Skipping more than the remaining count throws and leaves pos where it was.
        if (byteCount > data.length - pos) {
            throw new EOFException();
        }
        pos += (int) byteCount;
    }

    @Override
    public void close() {
        data = new byte[0];
        pos = 0;
    }
}
