package cn.bertsir.zbar.Qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the zbar ImageScanner (native zbar is not available here). Decoding is handed to
 * zxing core; zbar symbol types map onto zxing formats, and setConfig(sym, 0 = ENABLE, v) switches
 * them on or off, sym 0 meaning all of them.
 */
public class ImageScanner {

    private static final int CFG_ENABLE = 0;

    /** zbar symbol type -> zxing format. */
    private static final Map<Integer, BarcodeFormat> FORMATS = new HashMap<>();

    static {
        FORMATS.put(8, BarcodeFormat.EAN_8);
        FORMATS.put(9, BarcodeFormat.UPC_E);
        FORMATS.put(12, BarcodeFormat.UPC_A);
        FORMATS.put(13, BarcodeFormat.EAN_13);
        FORMATS.put(25, BarcodeFormat.ITF);
        FORMATS.put(34, BarcodeFormat.RSS_14);
        FORMATS.put(35, BarcodeFormat.RSS_EXPANDED);
        FORMATS.put(38, BarcodeFormat.CODABAR);
        FORMATS.put(39, BarcodeFormat.CODE_39);
        FORMATS.put(57, BarcodeFormat.PDF_417);
        FORMATS.put(64, BarcodeFormat.QR_CODE);
        FORMATS.put(93, BarcodeFormat.CODE_93);
        FORMATS.put(128, BarcodeFormat.CODE_128);
    }

    // zbar starts with every symbology enabled
    private final Set<BarcodeFormat> enabled = EnumSet.copyOf(FORMATS.values());

    private final List<Symbol> results = new ArrayList<>();

    /**
     * Only ENABLE is honoured; zxing has no scan-density setting, so the density configs are dropped.
     */
    public void setConfig(int symbol, int config, int value) {
        if (config != CFG_ENABLE) {
            return;
        }
        if (symbol == 0) {
            if (value != 0) {
                enabled.addAll(FORMATS.values());
            } else {
                enabled.clear();
            }
        } else if (FORMATS.containsKey(symbol)) {
            if (value != 0) {
                enabled.add(FORMATS.get(symbol));
            } else {
                enabled.remove(FORMATS.get(symbol));
            }
        }
    }

    /**
     * Scans a Y800 image and returns how many symbols were found (0 for none).
     */
    public int scanImage(Image image) {
        results.clear();
        if (enabled.isEmpty()) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getGrey(), image.getWidth(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(enabled));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Result result : found) {
                results.add(new Symbol(result.getText()));
            }
        } catch (NotFoundException e) {
            return 0;
        }
        return results.size();
    }

    public List<Symbol> getResults() {
        return results;
    }
}
