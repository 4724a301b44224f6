/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry here
 * serves: the wheel with its items one above the other (the language wheel).
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs, VERTICAL);
    }
}
