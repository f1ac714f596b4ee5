package ui.print;

import android.app.Activity;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

/**
 * Crops an image with uCrop: source and destination Uri, optional aspect ratio and maximum size,
 * then start() opens the crop screen, whose result comes back to the activity with requestCode
 * (read it with crop.CropResult).
 */
public class ImageCropper {

    private final UCrop uCrop;

    private ImageCropper(UCrop uCrop) {
        this.uCrop = uCrop;
    }

    public static ImageCropper create(Uri src, Uri dst) {
        return new ImageCropper(UCrop.of(src, dst));
    }

    public ImageCropper setAspectRatio(int x, int y) {
        uCrop.withAspectRatio(x, y);
        return this;
    }

    public ImageCropper setMaxSize(int width, int height) {
        uCrop.withMaxResultSize(width, height);
        return this;
    }

    public ImageCropper setOptions(UCrop.Options options) {
        uCrop.withOptions(options);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        uCrop.start(activity, requestCode);
    }
}
