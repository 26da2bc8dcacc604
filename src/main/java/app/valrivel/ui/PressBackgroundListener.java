/*
 * Touch listener that switches a view's background resource to pressedResId when a finger goes
 * down and to releasedResId when it lifts.
 */
package app.valrivel.ui;

import android.view.MotionEvent;
import android.view.View;

public final class PressBackgroundListener implements View.OnTouchListener {
    public final int pressedResId;
    public final int releasedResId;

    public PressBackgroundListener(final int pressedResId, final int releasedResId) {
        this.pressedResId = pressedResId;
        this.releasedResId = releasedResId;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Moves and any other actions leave the background unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundResource(pressedResId);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundResource(releasedResId);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
