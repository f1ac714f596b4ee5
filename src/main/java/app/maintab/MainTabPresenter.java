package app.maintab;

import com.selmero.reader.mvp.FragmentPresenter;

/**
 * Presenter of the home tab page; the page handles its tabs and messages itself.
 */
public class MainTabPresenter extends FragmentPresenter<MainTabFragment> {

    public MainTabPresenter(MainTabFragment view) {
        super(view);
    }
}
