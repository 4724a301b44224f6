/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry here
 * serves: only what the app calls, written for this project.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
