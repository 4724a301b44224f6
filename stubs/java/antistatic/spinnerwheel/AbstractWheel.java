/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry here
 * serves: only what the app calls, written for this project. The wheel lays out the items around
 * the current one, the current one in the middle; it is focusable and clickable, so its
 * OnClickListener runs on a click or the D-pad centre.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;

    public AbstractWheel(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        setOrientation(orientation);
        setFocusable(true);
        setClickable(true);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index and tells the listeners; an index outside the items is ignored. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        if (old != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        boolean vertical = getOrientation() == VERTICAL;
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            TextView item = i >= 0 && i < adapter.getItemsCount()
                    ? adapter.getItem(i, i == currentItem) : new TextView(getContext());
            addView(item, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1)
                    : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setBackgroundColor(gainFocus ? 0x33FFFFFF : 0);
    }
}
