/*
 * IOException subtype that carries only a message.
 */
package bsgamesdkhttp.core.io;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException(String message) {
        super(message);
    }
}
