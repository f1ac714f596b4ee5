package x6;

import d7.u_2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import z6.f_2;
import z6.n_2;

public class cihai_2
{
    public static long cihai(List<f_2> entries)
    {
        long totalLength = 0;
        for(f_2 entry : entries)
        {
            // A non-null j() whose b() is zero or less falls back to i().
            if(entry.j() != null && entry.j().b() > 0)
                totalLength = totalLength + entry.j().b();
            else
                totalLength = totalLength + entry.i();
        }
        return totalLength;
    }

    public static long judian(n_2 body)
    {
        return body.h() ? body.d().cihai() : body.cihai().a();
    }

    public static String search(byte[] bytes, boolean utf8, Charset charSet)
    {
        String string;
        try
        {
            // An explicit charSet overrides the utf8 flag.
            if(charSet != null)
                string = new String(bytes, charSet);
            else if(utf8)
                string = new String(bytes, u_2.judian);
            else
                string = new String(bytes, "Cp437");
        }
        catch(UnsupportedEncodingException exc /* fall back to default */)
        {
            // Only the "Cp437" name lookup can throw here. The fallback decodes with the platform
            // default charset.
            string = new String(bytes);
        }

        return string;
    }
}
