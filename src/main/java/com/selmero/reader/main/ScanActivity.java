/*
 * Reads a QR code or barcode from an image and returns its text to the caller. When the intent
 * carries a data Uri, that image is decoded right away; otherwise an image picker is started and
 * onActivityResult decodes the chosen image. Every path ends in finish: finishWith either sets
 * RESULT_OK with "resultStr" or shows a toast and sets RESULT_CANCELED, while a picker cancelled
 * by the user cancels without a toast.
 */
package com.selmero.reader.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.util.Logger;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码：识别图片中的二维码/条码（intent 的 data 是图片时直接识别，否则先选一张图片），
 * 结果以 RESULT_OK 和 extra "resultStr" 返回
 */
public class ScanActivity extends BaseActivity<Object> {
    /**
     * Request code matched in onActivityResult; results with other codes are ignored there.
     */
    public static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri image = getIntent().getData();
        if (image != null) {
            finishWith(decode(image));
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        try {
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            Logger.E("ScanActivity", "无法选择图片:" + e);
            finishWith(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                finishWith(decode(data.getData()));
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    private void finishWith(String text) {
        if (text == null) {
            PluginRely.showToast("未能识别！");
            setResult(Activity.RESULT_CANCELED);
        } else {
            // setResult comes before finish because the result is handed back when the activity
            // finishes.
            setResult(Activity.RESULT_OK, new Intent().putExtra("resultStr", text));
        }
        finish();
    }

    /**
     * 识别失败返回 null
     */
    public String decode(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel: a 1000 x 800 image needs 800000 ints, about 3.2 MB.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER makes ZXing spend more time searching the image for a code.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            Logger.E("ScanActivity", "识别失败:" + e);
            return null;
        }
    }
}
