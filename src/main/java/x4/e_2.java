package x4;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * Readable byte source with typed read helpers.
 */
public interface e_2 extends a0_2, ReadableByteChannel {
    search_2 judian();

    boolean c();

    void r(long byteCount) throws EOFException;

    boolean B(long byteCount);

    /**
     * The typed reads and skip declare only EOFException. Callers can catch it without a broad
     * IOException handler.
     */
    byte readByte() throws EOFException;

    short readShort() throws EOFException;

    int readInt() throws EOFException;

    void skip(long byteCount) throws EOFException;

    f_2 v(long byteCount) throws EOFException;

    InputStream D();

    String m(Charset charset);

    long c(search_2 sink);

    String a(long byteCount) throws EOFException;

    String b() throws EOFException;

    long z() throws EOFException;

    int I(q_2 options);
}
