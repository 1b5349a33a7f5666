package kankan.wheel.widget;

/**
 * Stand-in for the kankan android-wheel library, which no registry serves: the listener told when
 * the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
