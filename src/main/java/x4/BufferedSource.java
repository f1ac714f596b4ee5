/*
 * Declares a byte source that is also a ReadableByteChannel, with typed reads of bytes, shorts,
 * ints, okio ByteStrings and strings; the fixed-size reads, skip, require and readUtf8LineStrict
 * declare EOFException, while request, readString and readAll do not.
 */
package x4;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Options;

/**
 * Readable byte source with typed read helpers.
 */
public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    boolean exhausted();

    void require(long byteCount) throws EOFException;

    boolean request(long byteCount);

    byte readByte() throws EOFException;

    short readShort() throws EOFException;

    int readInt() throws EOFException;

    void skip(long byteCount) throws EOFException;

    ByteString readByteString(long byteCount) throws EOFException;

    InputStream inputStream();

    String readString(Charset charset);

    long readAll(Buffer sink);

    String readUtf8(long byteCount) throws EOFException;

    String readUtf8LineStrict() throws EOFException;

    long z() throws EOFException;

    int select(Options options);
}
