package x4;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies a stream of bytes.
 */
public interface a0_2 extends Closeable {
    long e(search_2 sink, long byteCount);

    b0_2 cihai();

    @Override
    void close() throws IOException;
}
