/*
 * Extends the eraser view with track editing: selection with copy, cut, erase and paste by Path,
 * undo and redo, a track list that can be read or replaced, optional deep cloning, drag settings
 * and select tool types. It re-declares clear, drawSurface, onTouchEvent, setState and stealHide
 * from HWEraserView and adds stealShow. All bodies throw RuntimeException("Stub!"), so every call
 * and every constructor fails at runtime.
 */
package android.eink.view.edit;

import a.a.b.d.a_2;

import android.content.Context;
import android.eink.view.HWEraserView;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

public class HWEditView extends HWEraserView{

	/**
	 * A compile-time 0, equal to the default 0 held by the unassigned STATE_ fields inherited from
	 * HWEraserView.
	 */
	public static final int STATE_SELECT = 0;
	public interface OnSelectCompleteListener {}
    public interface OnEditListener {}
    /**
     * The a_2 type here is imported from package a.a.b.d, not the a.a.b.a_2 that HWSurfaceView
     * uses.
     */
    public a_2 getHWTrackCreator(){throw new RuntimeException("Stub!");}
    public boolean canDragAcc() {
		throw new RuntimeException("Stub!");
	}
	public boolean canRedo() {throw new RuntimeException("Stub!");}
	public boolean canUndo() {throw new RuntimeException("Stub!");}
	public void cancelSelection() {throw new RuntimeException("Stub!");}
	public void clear(){throw new RuntimeException("Stub!");}
	/**
	 * Tracks travel as List<Object>, so the compiler does not check element types; copy,
	 * copySelection, cutSelection and getTrackList return that form, and paste and setTrackList
	 * accept it.
	 */
	public List<Object> copy(Path path) {throw new RuntimeException("Stub!");}
	public List<Object> copySelection(){throw new RuntimeException("Stub!");}
	public void cut(Path path) {throw new RuntimeException("Stub!");}
	public List<Object> cutSelection(){throw new RuntimeException("Stub!");}
	public void drawSurface() {throw new RuntimeException("Stub!");}
	public void erase(Path path) {throw new RuntimeException("Stub!");}
	public void eraseSelection(){throw new RuntimeException("Stub!");}
	public boolean getDebugRedrawAll(){throw new RuntimeException("Stub!");}
	public boolean getDragAcc(){throw new RuntimeException("Stub!");}
	public OnEditListener getOnEditListener(){throw new RuntimeException("Stub!");}
	public OnSelectCompleteListener getOnSelectCompleteListener(){throw new RuntimeException("Stub!");}
	public Path getSelectionPath() {throw new RuntimeException("Stub!");}
	public List<Object> getTrackList() {throw new RuntimeException("Stub!");}
	public boolean isReceivingTrack() {throw new RuntimeException("Stub!");}
	public boolean isSelectAcceptToolType(int i){throw new RuntimeException("Stub!");}
	public boolean isSelectionCanDragOut(){throw new RuntimeException("Stub!");}
	@Override
	public boolean onTouchEvent(MotionEvent event) {throw new RuntimeException("Stub!");}
	
	public void paste(List<Object> tracks, Path targetarea) {throw new RuntimeException("Stub!");}
	public void redo() {throw new RuntimeException("Stub!");}
	public void setHWTrackCreator(a_2 trackCreator){throw new RuntimeException("Stub!");}
	public void setDebugRedrawAll(boolean redrawall){throw new RuntimeException("Stub!");}
	public void setDeepCloneWhenGetSetTrackList(boolean clone){throw new RuntimeException("Stub!");}
	public void setDragAcc(boolean acc){throw new RuntimeException("Stub!");}
	public void setOnEditListener(OnEditListener editlistener) {throw new RuntimeException("Stub!");}
	public void setOnSelectCompleteListener(
			OnSelectCompleteListener selectcompletelistener) {throw new RuntimeException("Stub!");}
	public void setSelectionCanDragOut(boolean canDragOut){throw new RuntimeException("Stub!");}
	public void setSelectToolTypes(int selectTypes[]){throw new RuntimeException("Stub!");}
	public void setState(int state){throw new RuntimeException("Stub!");}
	/**
	 * Two overloads: this one takes an explicit clone flag, the next omits it.
	 */
	public void setTrackList(List<Object> tracks, boolean clone){throw new RuntimeException("Stub!");}
	public void setTrackList(List<Object> tracks){throw new RuntimeException("Stub!");}
	public void stealHide(Path path) {throw new RuntimeException("Stub!");} 
	public void stealShow(Path path) {throw new RuntimeException("Stub!");} 
	public void undo() {throw new RuntimeException("Stub!");}
	
    /**
     * Constructors pass nulls and 0 to HWEraserView's three-argument constructor, which throws, so
     * construction fails there.
     */
    public HWEditView(Context context) {
		super(null, null, 0);
		throw new RuntimeException("Stub!");
	}

	public HWEditView(Context context, AttributeSet attrs) {super(null, null, 0); throw new RuntimeException("Stub!");}
	public HWEditView(Context context, AttributeSet attrs, int defStyle) {super(null, null, 0); throw new RuntimeException("Stub!");}
}
