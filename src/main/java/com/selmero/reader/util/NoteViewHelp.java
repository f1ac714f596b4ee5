/*
 * Hides an optional note view implementation behind a singleton that is active only when
 * PluginRely.isIReaderSmart() is true. resetINoteView lazily gets the INoteView from
 * Router.createNoteView and keeps it for later calls. Most wrapper methods first call it, return
 * early or return null when no view exists, and print and swallow any Throwable from the
 * implementation. bindReaderView looks up or creates the book's note record and wraps the reader
 * view inside the note view, and unBindReaderView undoes the fragment binding.
 */
package com.selmero.reader.util;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selmero.reader.dao.NoteManager;
import com.selmero.reader.dao.bean.Note;
import com.selmero.reader.dao.bean.NotePageConfig;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Point;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;

import java.util.List;

public class NoteViewHelp {
    /**
     * Created eagerly; the cached note view lives as long as this static instance.
     */
    private static final NoteViewHelp help = new NoteViewHelp();
    /**
     * Null until resetINoteView obtains a view; once set, no member here replaces or clears it.
     */
    private INoteView iNoteView;

    /**
     * Returns the shared instance, so every caller works with the same cached note view.
     */
    public static NoteViewHelp help() {
        return help;
    }

    private Note paramNote(Bundle bundle) {
        // Looks up an existing note of type 2 for the book's id, type and version. Only when none
        // exists is a new one built from the bundle, inserted, and given the row id that insert
        // returns.
        Note note = NoteManager.getInstance().queryBookNote(
                2,
                bundle.getString("bookId"),
                bundle.getString("bookType"),
                bundle.getString("bookVersion"));
        if (note == null) {
            note = new Note();
            // Values are copied from bundle keys of matching names; absent int keys such as
            // startIndex read as 0.
            note.setNoteName(bundle.getString("bookName"));
            note.setBookId(bundle.getString("bookId"));
            note.setBookVersion(bundle.getString("bookVersion"));
            note.setBookType(bundle.getString("bookType"));
            note.setBookSource(bundle.getInt("bookSource"));
            note.setChapterId(bundle.getString("chapterId"));
            note.setChapterName(bundle.getString("chapterName"));
            note.setChapterVersion(bundle.getString("chapterVersion"));
            note.setStartParagraph(bundle.getInt("startParagraph"));
            note.setStartIndex(bundle.getInt("startIndex"));
            note.setNoteType(2);
            // noteId and updateTime each read the clock separately, so they can differ by a
            // millisecond.
            note.setNoteId(System.currentTimeMillis());
            note.setUpdateTime(System.currentTimeMillis());
            note.set_id(NoteManager.getInstance().insert(note));
        }
        return note;
    }

    private void resetINoteView() {
        // The view is created only when none is cached; if Router returns null, the field stays
        // null and the next call tries again.
        if (PluginRely.isIReaderSmart()) {
            if (iNoteView == null) {
                iNoteView = Router.createNoteView();
            }
        }
    }


    public void bindReaderView(BaseFragment<?> fragment, ViewGroup readerView, Bundle bundle) {
        if (PluginRely.isIReaderSmart()) {
            resetINoteView();
            if (iNoteView == null) {
                return;
            }
            // readerView must already be attached to a ViewGroup parent. It leaves it only when a
            // note view takes its place.
            ViewGroup parent = ((ViewGroup) readerView.getParent());
            // The note is resolved before binding so the implementation receives it as the "note"
            // parcelable, together with from=2.
            Note note = paramNote(bundle);
            Bundle param = new Bundle();
            param.putInt("from", 2);
            param.putParcelable("note", note);
            iNoteView.bindFragment(fragment, param);
            // If the implementation returns no container, readerView stays where it was and no
            // dashing listener is bound.
            ViewGroup myView = iNoteView.getNoteView();
            if (myView != null) {
                // Order matters: readerView is detached first because a view that has a parent
                // cannot be added to another. The note view then takes index 0 in the old parent,
                // and readerView becomes its first child.
                parent.removeView(readerView);
                parent.addView(myView, 0);
                myView.addView(readerView, 0);
                // The fragment must implement IDashingListener, since it is cast here.
                iNoteView.bindDashingListener(((IDashingListener) fragment));
            }
        }
    }

    public void clear() {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            // Any Throwable from the implementation, errors included, is printed and swallowed
            // here, as in the wrappers below.
            iNoteView.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void closeActionLine() {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.closeActionLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void configurationChanged(Configuration newConfig) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.configurationChanged(newConfig);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public LinearLayout createNoteMenu() {
        resetINoteView();
        if (iNoteView == null) {
            return null;
        }
        try {
            // The menu is always requested with form 1; null is returned both when no view exists
            // and when creation throws.
            return iNoteView.createNoteMenu(1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void dialogBounds(Rect rect) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.dialogBounds(rect);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dialogBoundsShow(boolean isShow) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.dialogBoundsShow(isShow);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void forceInvalidate(View view) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.forceInvalidate(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideDialog() {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            // The boolean that hideDialog returns is discarded.
            iNoteView.hideDialog();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public List<NotePageConfig> loadPage(NotePageConfig pageConfig) {
        resetINoteView();
        if (iNoteView == null) {
            return null;
        }
        try {
            // Returns null both when there is no note view and when loading throws, so callers
            // cannot tell the two apart.
            return iNoteView.loadPage(pageConfig);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void openActionLine(IDashingListener listener) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.openActionLine(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void savePage(NotePageConfig page) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.savePage(page);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setAutoHandWrite(boolean isAutoHandWrite) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.setAutoHandWrite(isAutoHandWrite);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setDialogRootView(ViewGroup rootView) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.setDialogRootView(rootView);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setDialogTopId(int topId) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.setDialogTopId(topId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setTrackList() {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.setTrackList();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stealHide(Path path) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.stealHide(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stealShow(Path path) {
        resetINoteView();
        if (iNoteView == null) {
            return;
        }
        try {
            iNoteView.stealShow(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Bitmap toBitmap(String path, NotePageConfig page) {
        resetINoteView();
        if (iNoteView == null) {
            return null;
        }
        try {
            // As with loadPage, null covers both the missing view and a failed render.
            return iNoteView.toBitmap(path, page);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public void unBindReaderView() {
        if (PluginRely.isIReaderSmart()) {
            resetINoteView();
            if (iNoteView != null) {
                // Unlike most wrappers, an exception from unBindFragment is not caught here.
                iNoteView.unBindFragment();
            }
        }
    }


    /**
     * Implemented by the object Router.createNoteView returns; NoteViewHelp calls it only through
     * the wrappers above.
     */
    public interface INoteView {

        void setAutoHandWrite(boolean isAutoHandWrite);

        void setDialogTopId(int topId);

        void setTrackList();

        boolean hideDialog();

        void closeActionLine();

        void openActionLine(IDashingListener listener);

        /**
         * May return null, in which case bindReaderView leaves the reader view in place.
         */
        ViewGroup getNoteView();

        void clear();

        void setDialogRootView(ViewGroup dialogRootView);

        void unBindFragment();

        void bindFragment(BaseFragment<?> fragment, Bundle bundle);

        void stealHide(Path path);

        void stealShow(Path path);

        void bindDashingListener(IDashingListener listener);

        void dialogBounds(Rect rect);

        void dialogBoundsShow(boolean isShow);

        void forceInvalidate(View view);

        Bitmap toBitmap(String path, NotePageConfig page);

        void savePage(NotePageConfig page);

        List<NotePageConfig> loadPage(NotePageConfig page);

        LinearLayout createNoteMenu(int noteForm);

        void configurationChanged(Configuration config);
    }

    /**
     * Receives a list of points from the note view; bindReaderView registers the bound fragment as
     * this listener.
     */
    public interface IDashingListener {
        void dashing(List<Point> mPoints);
    }
}
