/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry here
 * serves: only what the app calls, written for this project. Shows each item by its toString().
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

public class ArrayWheelAdapter<T> {
    private final Context context;
    private final List<T> items;
    private int textSize = 24;
    private Typeface typeface = Typeface.DEFAULT;

    public ArrayWheelAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getItemsCount() {
        return items.size();
    }

    /** The view of item index; the current item is drawn bright, the others dimmed. */
    public TextView getItem(int index, boolean current) {
        TextView view = new TextView(context);
        view.setText(items.get(index).toString());
        view.setTextSize(textSize);
        view.setTypeface(typeface);
        view.setGravity(Gravity.CENTER);
        view.setAlpha(current ? 1f : 0.4f);
        return view;
    }
}
