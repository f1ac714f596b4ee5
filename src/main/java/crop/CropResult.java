package crop;

import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

/**
 * Reads the result intent of the crop screen started by ui.print.ImageCropper.
 */
public class CropResult {

    public static Throwable getError(Intent intent) {
        return UCrop.getError(intent);
    }

    public static Uri getOutput(Intent intent) {
        return UCrop.getOutput(intent);
    }
}
