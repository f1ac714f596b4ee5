/*
 * Declares an eraser view on top of HWSurfaceView, with style constants, state fields, empty
 * listener types, and accessors for radius, style, border, state and accepted tool types. Every
 * method and constructor body throws RuntimeException with the message "Stub!", so any call fails
 * at runtime. HWEditView extends it and re-declares several of these members.
 */
package android.eink.view;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HWEraserView extends HWSurfaceView {

	/**
	 * Style codes 0, 1 and 2, in the int form that setEraserStyle takes and getEraserStyle
	 * returns.
	 */
	public static final int ERASER_STYLE_TRACK = 0;
	public static final int ERASER_STYLE_QUICK = 1;
	public static final int ERASER_STYLE_RANGE = 2;
	public OnEraseCompleteListener getOnEraseCompleteListener()
	{
		throw new RuntimeException("Stub!");
	}

	public OnErasePrepareListener getOnErasePrepareListener()
	{
		throw new RuntimeException("Stub!");
	}

	public void setOnEraserPrepareListener(
			OnErasePrepareListener ondrawpreparelistener)
	{
		throw new RuntimeException("Stub!");
	}

	public void setOnEraseCompleteListener(
			OnEraseCompleteListener onerasecompletelistener)
	{
		throw new RuntimeException("Stub!");
	}

	/**
	 * Inner rather than static, so an instance needs an enclosing HWEraserView; it declares no
	 * members.
	 */
	public class SurfacePicture
	{
	}
	
	/**
	 * Both listener interfaces declare no methods, so an implementing class needs no bodies.
	 */
	public interface OnEraseCompleteListener {}

	public interface OnErasePrepareListener {}

	/**
	 * These three are neither final nor initialized, so each holds Java's default of 0 until
	 * assigned, the same value as ERASER_STYLE_TRACK and HWEditView.STATE_SELECT.
	 */
	public static int STATE_HADNWRITE;
	public static int STATE_ERASE;
	public static int STATE_NONE;

	public void clear(){
		throw new RuntimeException("Stub!");
	}
	public void drawSurface() {
		throw new RuntimeException("Stub!");
	}
	public int getEraserRadius() {
		throw new RuntimeException("Stub!");
	}

	public int getEraserStyle() {
		throw new RuntimeException("Stub!");
	}

	public int getState() {
		throw new RuntimeException("Stub!");
	}

	public SurfacePicture getSurfacePicture() {
		throw new RuntimeException("Stub!");
	}

	public boolean isDrawPrepared() {
		throw new RuntimeException("Stub!");
	}

	public boolean isEraseAcceptToolType(int i)
	{
		throw new RuntimeException("Stub!");
	}

	public boolean isEraserShowBorder() {
		throw new RuntimeException("Stub!");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		throw new RuntimeException("Stub!");
	}

	public void requestDraw() {
		throw new RuntimeException("Stub!");
	}

	public void setEraseToolTypes(int eraseTypes[]) {
		throw new RuntimeException("Stub!");
	}

	public void setEraserRadius(int size) {
		throw new RuntimeException("Stub!");
	}

	public void setEraserShowBorder(boolean showBorder) {
		throw new RuntimeException("Stub!");
	}

	public void setEraserStyle(int style) {
		throw new RuntimeException("Stub!");
	}

	public void setState(int state) {
		throw new RuntimeException("Stub!");
	}

	public void stealHide(Path path) {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * Each constructor hands nulls and 0 to HWSurfaceView's three-argument constructor, which
	 * always throws, so creating this view fails inside that call.
	 */
	public HWEraserView(Context context) {
		super(null, null, 0);
		throw new RuntimeException("Stub!");
	}

	public HWEraserView(Context context, AttributeSet attrs) {
		super(null, null, 0);
		throw new RuntimeException("Stub!");
	}

	public HWEraserView(Context context, AttributeSet attrs, int defStyle) {
		super(null, null, 0);
		throw new RuntimeException("Stub!");
	}
}
