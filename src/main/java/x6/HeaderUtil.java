/*
 * Static zip4j helpers that total the uncompressed sizes of file headers, locate the central
 * directory start, and decode header name bytes.
 */
package x6;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.util.InternalZipConstants;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class HeaderUtil
{
    public static long getTotalUncompressedSizeOfAllFileHeaders(List<FileHeader> entries)
    {
        // The total is a long, and an empty list gives 0.
        long totalLength = 0;
        for(FileHeader entry : entries)
        {
            // A non-null zip64 info whose size is zero or less falls back to getUncompressedSize().
            if(entry.getZip64ExtendedInfo() != null && entry.getZip64ExtendedInfo().getUncompressedSize() > 0)
                totalLength = totalLength + entry.getZip64ExtendedInfo().getUncompressedSize();
            else
                totalLength = totalLength + entry.getUncompressedSize();
        }
        return totalLength;
    }

    public static long getOffsetStartOfCentralDirectory(ZipModel zipModel)
    {
        // Zip64 archives read the zip64 end record; others read the classic one, which must be
        // present.
        return zipModel.isZip64Format() ? zipModel.getZip64EndOfCentralDirectoryRecord().getOffsetStartCentralDirectoryWRTStartDiskNumber() : zipModel.getEndOfCentralDirectoryRecord().getOffsetOfStartOfCentralDirectory();
    }

    public static String decodeStringWithCharset(byte[] bytes, boolean utf8, Charset charSet)
    {
        String string;
        try
        {
            // An explicit charset wins over the utf8 flag; with null and false, Cp437 is used.
            if(charSet != null)
                string = new String(bytes, charSet);
            else if(utf8)
                string = new String(bytes, InternalZipConstants.CHARSET_UTF_8);
            else
                string = new String(bytes, "Cp437");
        }
        catch(UnsupportedEncodingException exc /* fall back to default */)
        {
            // Decodes with the platform default charset.
            string = new String(bytes);
        }

        return string;
    }
}
