/*
 * Linked option picker. Selecting in the first wheel rebuilds the second wheel's adapter, which in
 * turn rebuilds the third; selecting in the second wheel rebuilds only the third. setPicker must
 * be called before show, since the cascade reads the nested lists stored there.
 */
package picker;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Up to three linked option wheels: the second shows options2[first], the third
 * options3[first][second]. A null list hides its wheel. 确定 reports the three indexes.
 */
public class OptionsPickerPanel extends BasePickerPanel {

    private final OnOptionsSelectListener listener;

    private final WheelView wheel1;

    private final WheelView wheel2;

    private final WheelView wheel3;

    private List<? extends List<?>> options2;

    private List<? extends List<? extends List<?>>> options3;

    public OptionsPickerPanel(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        // The listeners ignore index and read the current item back from the wheels, so the
        // cascade uses the same positions that submit reports.
        wheel1.setOnItemSelectedListener(index -> linkSecond());
        wheel2.setOnItemSelectedListener(index -> linkThird());
    }

    public <T> void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options2 = options2Items;
        options3 = options3Items;
        wheel1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        // Fills the dependent wheels for the first wheel's initial position.
        linkSecond();
    }

    private void linkSecond() {
        if (options2 != null) {
            wheel2.setAdapter(new ArrayWheelAdapter<>(options2.get(wheel1.getCurrentItem())));
        }
        linkThird();
    }

    private void linkThird() {
        if (options3 != null) {
            // Example: with wheel1 at 1 and wheel2 at 0, the third wheel shows options3[1][0]. The
            // nested lists need an entry for every index the parent wheels can show, or get
            // throws.
            wheel3.setAdapter(new ArrayWheelAdapter<>(options3.get(wheel1.getCurrentItem()).get(wheel2.getCurrentItem())));
        }
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            // Hidden wheels still report their current item. The last argument, a view, is always
            // null here.
            listener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), null);
        }
    }
}
