/*
 * Turns raw touch events on a view into swipe and tap callbacks. onTouch hands each event to a
 * GestureDetector, whose inner handler sorts flings and taps and calls the public hooks with
 * whole-number view coordinates. Every hook does nothing by default and returns false, so a
 * subclass overrides only the gestures it wants.
 */
package ru.mitabex.mytreenotes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Класс, перехватывающий различные Touch-события для Activity
 */
public class GestureTouchListener implements View.OnTouchListener {

    //Обработчик событий Gesture
    private final GestureDetector gestureDetector;

    //Конструктор
    public GestureTouchListener(Context ctx) {
        // The handler is a non-static inner class, so its callbacks reach whichever hook overrides
        // this instance's subclass supplies.
        gestureDetector = new GestureDetector(ctx, new GestureEventHandler());
    }

    //Свайп Left-Right
    public boolean onSwipeLeft(int x, int y) {
        return false;
    }
    public boolean onSwipeRight(int x, int y) {
        return false;
    }

    //Свайп Up-Down
    public boolean onSwipeUp() { return false; }
    public boolean onSwipeDown() { return false; }

    //Длинный тап
    public void onLongPressAt(int x, int y) {}

    //Подтвержденный одинарный тап
    public boolean onSingleTapConfirmedAt(int x, int y) { return false; }

    //Двойной тап
    public boolean onDoubleTapAt(int x, int y) { return false; }

    //Одинарный тап
    public boolean onSingleTapUpAt(int x, int y) { return false; }

    //Обработка Touch-событий
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned as is, so the view treats the event as consumed only
        // when a callback reported it handled.
        return gestureDetector.onTouchEvent(event);
    }

    //Обработчик событий Gesture
    private final class GestureEventHandler extends GestureDetector.SimpleOnGestureListener {

        //Обработка нажатия (касания)
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false means a down event counts as consumed only if something else handles
            // it. If the view itself does not consume it either, the view may not get the rest of
            // that gesture.
            return false;
        }

        //Обработка свайпов
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean bRet = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Example: a fling from (100,200) to (300,250) gives diffX 200 and diffY 50. That
                // is horizontal, passes both 100 thresholds, and ends in onSwipeRight(100,200).
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            // Both horizontal hooks get the fling's start point, and their return
                            // values are ignored.
                            onSwipeRight((int)e1.getX(), (int)e1.getY());
                        } else {
                            onSwipeLeft((int)e1.getX(), (int)e1.getY());
                        }
                    }
                    //Горизонтальный жест считается обработанным
                    bRet = true;
                }
                else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    // Only a vertical swipe returns whatever its hook reports.
                    bRet = (diffY > 0 ? onSwipeDown() : onSwipeUp());
                }
            } catch (Exception exception) {
                // Any exception is logged, and the fling is reported as unhandled.
                exception.printStackTrace();
            }
            return bRet;
        }

        //Длинный тап
        @Override
        public void onLongPress(MotionEvent e) {

            // The cast drops the fraction, so 12.7 becomes 12.
            final int x = (int) e.getX();
            final int y = (int) e.getY();
            onLongPressAt(x, y);
        }

        //Подтвержденный одинарный тап
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            final int x = (int) e.getX();
            final int y = (int) e.getY();
            // This fires only once the double-tap timeout has passed with no second tap.
            return onSingleTapConfirmedAt(x, y);
        }

        //Двойной тап
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            final int x = (int) e.getX();
            final int y = (int) e.getY();
            return onDoubleTapAt(x, y);
        }

        //Одинарный тап
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            final int x = (int) e.getX();
            final int y = (int) e.getY();
            // Unlike the confirmed tap, this also fires for the first tap of a double tap.
            return onSingleTapUpAt(x, y);
        }
    }
}
//////////////////////////////////////////////////////////////////////////////////////////////////////////
