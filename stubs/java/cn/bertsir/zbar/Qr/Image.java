package cn.bertsir.zbar.Qr;

/**
 * Stand-in for the zbar Image: a width x height picture in a fourcc format. "RGB4" holds one
 * packed ARGB int per pixel, "Y800" one 8-bit grey value per pixel, which is what the scanner reads.
 */
public class Image {

    private final int width;

    private final int height;

    private final String format;

    private int[] pixels;

    private byte[] grey;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(int[] data) {
        pixels = data;
    }

    /**
     * Only RGB4 to Y800 is converted: the grey value is the ITU-R BT.601 luma of each pixel.
     */
    public Image convert(String format) {
        if (!"Y800".equals(format) || !"RGB4".equals(this.format)) {
            throw new UnsupportedOperationException(this.format + " -> " + format);
        }
        Image out = new Image(width, height, format);
        out.grey = new byte[width * height];
        for (int i = 0; i < out.grey.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            out.grey[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
        return out;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    byte[] getGrey() {
        return grey;
    }
}
