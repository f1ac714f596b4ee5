/*
 * Test screen titled "测试打印" that inflates the print layout and wires a title bar, a text view and
 * four buttons. The first three buttons only report their clicks to Sensors analytics, and the
 * fourth opens a TimingDialog.
 */
package ui.print;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.selmero.reader.common.R;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.dialog.TimingDialog;
import com.selmero.reader.ui.titlebar.TitleBar;

public class PrintTestFragment extends BaseFragment<FragmentPresenter<PrintTestFragment>> {

    public TextView textView;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    public TitleBar titleBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_print_layout, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These ids must exist in fragment_print_layout; a missing one leaves a null field and the
        // calls below fail.
        titleBar = view.findViewById(R.id.titlebar);
        textView = view.findViewById(R.id.tv);
        firstButton = view.findViewById(R.id.bt1);
        secondButton = view.findViewById(R.id.bt2);
        thirdButton = view.findViewById(R.id.bt3);

        titleBar.setTitleCenter("测试打印");
        titleBar.setImmersive(true);
        titleBar.setNavigationIconDefault();
        // The back arrow closes the fragment before the click is tracked.
        titleBar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // Every listener in this fragment ends with this call so that the analytics SDK
                // records the click.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // bt4 is looked up directly and not kept in a field, since nothing else refers to it.
        view.findViewById(R.id.bt4).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A new dialog is built on each click, so repeated taps can stack several dialogs.
                TimingDialog timingDialog = new TimingDialog(getContext());
                timingDialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }
}
