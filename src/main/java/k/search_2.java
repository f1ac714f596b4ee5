package k;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/**
 * Wheel adapter over a list: item i of the wheel is element i of the list.
 */
public class search_2<T> implements WheelAdapter<T> {

    private final List<T> items;

    public search_2(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }
}
