/*
 * Decodes a barcode from an Android Bitmap with the zbar ImageScanner and returns the text of the
 * first symbol found, or null.
 */
package com.selmero.reader.ui.widget;

import android.graphics.Bitmap;

import cn.bertsir.zbar.Qr.Image;
import cn.bertsir.zbar.Qr.ImageScanner;
import cn.bertsir.zbar.Qr.Symbol;

import com.selmero.reader.util.Logger;

/**
 * function: opencv process stubs, zbar decode Bitmap
 */
public class Quote {

    public static void initCVLoader() {
    }

    public static Bitmap openCvBitmap(Bitmap bitmap, float blurIntensity) {
        return null;
    }

    public static int[] screensaver(){
        return new int[0];
    }

    public static String zBarDecode(Bitmap bitmap) {

        ImageScanner scanner = new ImageScanner();
        scanner.setConfig(0, 256, 3); //ZBAR_CFG_X_DENSITY
        scanner.setConfig(0, 257, 3); //ZBAR_CFG_Y_DENSITY
        // disable all symbologies, then enable the selected ones
        scanner.setConfig(0, 0, 0);
        scanner.setConfig(128, 0, 1);
        scanner.setConfig(39, 0, 1);
        scanner.setConfig(13, 0, 1);
        scanner.setConfig(8, 0, 1);
        scanner.setConfig(12, 0, 1);
        scanner.setConfig(9, 0, 1);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //convert qr data to zbar image
        Image barImg = new Image(width, height, "RGB4");
        // getPixels writes one packed ARGB int per pixel, row by row, which becomes the data of
        // the RGB4 image; convert("Y800") yields the grayscale image the scanner reads.
        int[] imgData = new int[width * height];
        bitmap.getPixels(imgData, 0, width, 0, 0, width, height);
        barImg.setData(imgData);
        int result = scanner.scanImage(barImg.convert("Y800"));
        Logger.I("测试zbar", "saomiao jieguo "+result);
        // scanImage returns how many symbols it found, so 0 leads to null; only the first symbol's
        // data is returned.
        if (result != 0) {
            for(Symbol symbol : scanner.getResults()){
                return symbol.getData();
            }
        }
        return null;
    }

}
