/*
 * A PointF subtype whose only constructor throws RuntimeException, so creation fails.
 */
package android.eink.view;

import android.graphics.PointF;

public class HandPoint extends PointF {
    public HandPoint() {
        throw new RuntimeException("Stub!");
    }
}
