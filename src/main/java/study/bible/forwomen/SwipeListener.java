package study.bible.forwomen;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeNext on a fling to the left and onSwipePrevious on a fling to the right; the
 * touched view gets every other event, and a cancel in place of a fling's last one so it does not
 * also click.
 */
public abstract class SwipeListener implements View.OnTouchListener {
    /**
     * Distances are in pixels, not dp, so the same gesture length in dp passes more easily on
     * denser screens.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;
    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float dx = end.getX() - start.getX();
                // Rejects a fling under 100 px across, more vertical than horizontal, or slower
                // than 100 px/s. From x 300 to 20 is dx = -280, a next swipe.
                if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(end.getY() - start.getY()) || Math.abs(velocityX) < MIN_VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeNext();
                } else {
                    onSwipePrevious();
                }
                return true;
            }
        });
    }

    public abstract void onSwipeNext();

    public abstract void onSwipePrevious();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events the detector does not take go on to the view, so it still scrolls and clicks.
        if (!detector.onTouchEvent(event)) {
            return false;
        }
        // The cancel copies the fling's last event; it is recycled after use because obtained
        // events come from a shared pool.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        v.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }
}
