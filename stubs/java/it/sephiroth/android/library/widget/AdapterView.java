/*
 * Stand-in for the AdapterView of the hlistview library (it.sephiroth), which no registry here
 * serves: only the listener interface that HomeActivity implements. Nothing in the app creates one.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public AdapterView(Context context) {
        super(context);
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
