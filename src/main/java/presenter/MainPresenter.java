/*
 * Presenter bound to MainActivity, with no behavior beyond what BasePresenter provides.
 */
package presenter;

import com.selmero.reader.main.MainActivity;
import com.selmero.reader.mvp.BasePresenter;

/**
 * 首页的 presenter
 */
public class MainPresenter extends BasePresenter<MainActivity> {

    public MainPresenter(MainActivity view) {
        super(view);
    }
}
