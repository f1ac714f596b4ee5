package pluginstub;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;

/**
 * Stand-in for the list presenters of the plugin packages (meta_group/ReadingClubPresenter, not in
 * this project). The host builds it through Router with the list page it belongs to; with no
 * plugin content to load, the list shows empty.
 */
public class PluginListPresenter extends CommonListPresenter {

    public PluginListPresenter(BaseFragment<?> fragment) {
        super((CommonListFragment) fragment);
    }
}
