package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the kankan android-wheel library, which no registry serves: what a wheel asks of its
 * adapter.
 */
public interface WheelViewAdapter {
    /**
     * kankan's interface also declares getEmptyItem and the registering of data-set observers.
     */
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
