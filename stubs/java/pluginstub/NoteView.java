package pluginstub;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selmero.reader.app.APP;
import com.selmero.reader.dao.bean.NotePageConfig;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.util.NoteViewHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the handwriting view of the note plugin meta_note (its NoteView page; the plugin is
 * a separate package, not in this project, and the pen surfaces are the device's). The note view
 * is a plain container that takes the reader view; there is no pen, so nothing is drawn or saved.
 */
public class NoteView implements NoteViewHelp.INoteView {

    private ViewGroup noteView;

    @Override
    public void bindFragment(BaseFragment<?> fragment, Bundle bundle) {
        noteView = new FrameLayout(APP.getContext());
    }

    @Override
    public ViewGroup getNoteView() {
        return noteView;
    }

    @Override
    public void bindDashingListener(NoteViewHelp.IDashingListener listener) {
    }

    @Override
    public void unBindFragment() {
    }

    @Override
    public void savePage(NotePageConfig page) {
    }

    @Override
    public List<NotePageConfig> loadPage(NotePageConfig page) {
        return new ArrayList<>();
    }

    @Override
    public Bitmap toBitmap(String path, NotePageConfig page) {
        return null;
    }

    @Override
    public boolean hideDialog() {
        return false;
    }

    @Override
    public LinearLayout createNoteMenu(int noteForm) {
        return null;
    }

    @Override
    public void setAutoHandWrite(boolean isAutoHandWrite) {
    }

    @Override
    public void setDialogTopId(int topId) {
    }

    @Override
    public void setTrackList() {
    }

    @Override
    public void closeActionLine() {
    }

    @Override
    public void openActionLine(NoteViewHelp.IDashingListener listener) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void setDialogRootView(ViewGroup dialogRootView) {
    }

    @Override
    public void stealHide(Path path) {
    }

    @Override
    public void stealShow(Path path) {
    }

    @Override
    public void dialogBounds(Rect rect) {
    }

    @Override
    public void dialogBoundsShow(boolean isShow) {
    }

    @Override
    public void forceInvalidate(View view) {
    }

    @Override
    public void configurationChanged(Configuration config) {
    }
}
