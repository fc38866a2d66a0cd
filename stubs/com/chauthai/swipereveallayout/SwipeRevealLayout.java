/*
 * Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (the SwipeRevealLayout library).
 * It is a stand-in because no package registry reachable from this build serves that library.
 * Written from its one caller (activity/SMSListItemAdapter, layout sms_row_list) with only what
 * that caller uses: the first child is the secondary view (delete_layout), the second the main
 * view (the message row) drawn over it. A horizontal drag or fling slides the main view aside by
 * the secondary view's width, away from the side the secondary view sits on, to show it.
 */
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    /** Told when the layout settles open or closed, and of each step of a slide. */
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /**
         * @param slideOffset 0 when closed, 1 when fully open
         */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /** Lets ViewBinderHelper follow the open state without taking the caller's SwipeListener. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout view, boolean opened);
    }

    private static final int ANIMATION_DURATION = 200;  // ms
    private static final int FLING_VELOCITY_DP = 300;   // dp per second

    private SwipeListener swipeListener = null;
    private StateListener stateListener = null;
    private boolean opened = false;     // the state the layout last settled in
    private ValueAnimator animator = null;

    private final int touchSlop;
    private final float flingVelocity;
    private VelocityTracker velocityTracker = null;
    private float downX, downY, lastX;
    private boolean dragging = false;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /**
     * True once the layout has settled fully open; false while closed and while a move that
     * started closed is still under way.
     */
    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    /**
     * Puts the layout open or closed at once, with no listener told (state restored by
     * ViewBinderHelper rather than a user action).
     */
    void setOpenedSilently(boolean open) {
        cancelAnimation();
        opened = open;
        View main = mainView();
        if (main != null) {
            main.setTranslationX(open ? openTranslation() : 0f);
        }
    }

    private View secondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * Translation of the main view when fully open: the secondary view's width, towards the left
     * when the secondary view sits in the right half, else towards the right. 0 before layout.
     */
    private float openTranslation() {
        View secondary = secondaryView();
        if (secondary == null) {
            return 0f;
        }
        int width = secondary.getWidth();
        boolean onRight = secondary.getLeft() + width / 2 > getWidth() / 2;
        return onRight ? -width : width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Widths are known only now, so a state set before layout takes its position here.
        View main = mainView();
        if (main != null && animator == null && !dragging) {
            main.setTranslationX(opened ? openTranslation() : 0f);
        }
    }

    private void moveTo(final boolean open, boolean animation) {
        cancelAnimation();
        final View main = mainView();
        float target = open ? openTranslation() : 0f;
        if (main == null || !animation || main.getTranslationX() == target) {
            if (main != null) {
                main.setTranslationX(target);
            }
            settle(open);
            return;
        }

        final ValueAnimator anim = ValueAnimator.ofFloat(main.getTranslationX(), target);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                main.setTranslationX((Float) a.getAnimatedValue());
                notifySlide();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == anim) {
                    animator = null;
                }
                if (!cancelled) {
                    settle(open);
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator anim = animator;
            animator = null;
            anim.cancel();
        }
    }

    /** Records the state a move ended in and tells the listeners. */
    private void settle(boolean open) {
        opened = open;
        if (stateListener != null) {
            stateListener.onStateChanged(this, open);
        }
        if (swipeListener != null) {
            if (open) {
                swipeListener.onOpened(this);
            } else {
                swipeListener.onClosed(this);
            }
        }
    }

    private void notifySlide() {
        View secondary = secondaryView();
        View main = mainView();
        if (swipeListener == null || secondary == null || secondary.getWidth() == 0) {
            return;
        }
        float offset = Math.abs(main.getTranslationX()) / secondary.getWidth();
        swipeListener.onSlide(this, Math.min(1f, offset));
    }

    // ---- touch: a horizontal drag takes the gesture from the children ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfHorizontal(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        // A down reaches here only after onInterceptTouchEvent has tracked it.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            trackVelocity(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfHorizontal(ev);
                }
                if (dragging) {
                    dragBy(ev.getX() - lastX);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    finishDrag(true);
                }
                dragging = false;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    finishDrag(false);
                }
                dragging = false;
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            lastX = ev.getX();
            cancelAnimation();
            // Keeps the list from scrolling while the row is dragged.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void dragBy(float dx) {
        View main = mainView();
        float open = openTranslation();
        float t = main.getTranslationX() + dx;
        t = Math.max(Math.min(0f, open), Math.min(Math.max(0f, open), t));
        main.setTranslationX(t);
        notifySlide();
    }

    /** A fling decides by its direction; otherwise the nearer end wins. */
    private void finishDrag(boolean useVelocity) {
        float open = openTranslation();
        float t = mainView().getTranslationX();
        float vx = 0f;
        if (useVelocity && velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            vx = velocityTracker.getXVelocity();
        }
        boolean toOpen;
        if (open == 0f) {
            toOpen = false;
        } else if (Math.abs(vx) >= flingVelocity) {
            toOpen = Math.signum(vx) == Math.signum(open);
        } else {
            toOpen = Math.abs(t) > Math.abs(open) / 2;
        }
        moveTo(toOpen, true);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
