package app.webpage;

import com.selmero.reader.mvp.FragmentPresenter;

/**
 * Presenter of the web page; the page drives its web view itself.
 */
public class WebPagePresenter extends FragmentPresenter<WebPageFragment> {

    public WebPagePresenter(WebPageFragment view) {
        super(view);
    }
}
