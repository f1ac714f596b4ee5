package x6;

import net.lingala.zip4j.util.RawIO;

/* Reusable scratch buffers for 8-byte and 4-byte values. */
public class HeaderWriter
{
    public final RawIO rawIO = new RawIO();
    /**
     * These arrays are shared by every user of one instance, so concurrent use mixes their
     * contents.
     */
    public final byte[] longBuff = new byte[8];
    public final byte[] intBuff = new byte[4];
}
