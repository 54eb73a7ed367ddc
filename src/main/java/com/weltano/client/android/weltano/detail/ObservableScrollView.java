/*
 * Scroll view that forwards each scroll change and each fling to the screen hosting it. The
 * constructor casts its context to ScrollListener, so the view can only be inflated in a context
 * that implements that interface, as Detail does.
 */
package com.weltano.client.android.weltano.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.core.view.GestureDetectorCompat;

public class ObservableScrollView extends ScrollView {

  private ScrollListener listener;
  private GestureDetectorCompat gestureDetector;

  public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);

    gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    listener = (ScrollListener) context;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    listener.onScrolled(l, t);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Touches go to the gesture detector first and then to normal scroll handling, so a fling
    // still scrolls the content.
    this.gestureDetector.onTouchEvent(ev);
    return super.onTouchEvent(ev);
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
      // Returning true on down keeps the detector tracking the gesture, so a fling can be
      // recognised.
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      listener.onFlingDetected(e1, e2, velocityX, velocityY);
      return true;
    }
  }

  interface ScrollListener {
    void onScrolled(int l, int t);

    void onFlingDetected(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
  }
}
