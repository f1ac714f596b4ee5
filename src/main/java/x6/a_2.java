package x6;

import d7.w_2;

/* Reusable scratch buffers for 8-byte and 4-byte values. */
public class a_2
{
    public final w_2 search = new w_2();
    /**
     * These arrays are shared by every user of one instance, so concurrent use mixes their
     * contents.
     */
    public final byte[] judian = new byte[8];
    public final byte[] cihai = new byte[4];
}
