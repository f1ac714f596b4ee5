/*
 * Declares a SurfaceView subclass with capture, active buffer, bitmap and canvas lock/unlock
 * pairs, and layout title accessors, nine of them marked @Deprecated. Each body throws
 * RuntimeException("Stub!"), so calling any member fails at runtime.
 */
package android.eink.view;

import a.a.b.a_2;
import a.a.b.b_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class HWSurfaceView extends SurfaceView{
	public 	void capture(Bitmap bmp){throw new RuntimeException("Stub!");}
	@Deprecated
	public a_2 getActiveBuffer(){throw new RuntimeException("Stub!");}
	public b_2 getFBSurface(){throw new RuntimeException("Stub!");}
	@Deprecated
	public String getLayoutTitle(){throw new RuntimeException("Stub!");}
	@Deprecated
	public Bitmap lockActiveBitmap(){throw new RuntimeException("Stub!");}
	@Deprecated
	public a_2 lockActiveBuffer() {throw new RuntimeException("Stub!");}
	@Deprecated
	public Canvas lockActiveCanvas() {throw new RuntimeException("Stub!");}
	@Deprecated
	public void setLayoutTitle(String layoutTitle){throw new RuntimeException("Stub!");}
	@Deprecated
	public void unlockActiveBitmap(){throw new RuntimeException("Stub!");}
	@Deprecated
	public void unlockActiveBuffer() {throw new RuntimeException("Stub!");}
	@Deprecated
	public void unlockActiveCanvas() {throw new RuntimeException("Stub!");}
    /**
     * All three constructors ignore their arguments and pass null, null, 0, 0 to SurfaceView's
     * four-argument constructor (context, attributes, default style attribute, default style
     * resource) before throwing.
     */
    public HWSurfaceView(Context context) {
        super(null, null, 0, 0);
        throw new RuntimeException("Stub!");
    }

    public HWSurfaceView(Context context, AttributeSet attrs) {
        super(null, null, 0, 0);
        throw new RuntimeException("Stub!");
    }

    public HWSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(null, null, 0, 0);
        throw new RuntimeException("Stub!");
    }
}
