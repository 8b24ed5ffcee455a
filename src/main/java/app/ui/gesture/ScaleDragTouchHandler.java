/*
 * Turns raw touch events into pan and fling actions for a ZoomableViewController, alongside a
 * ScaleGestureDetector that forwards pinch steps to the listener. A single-pointer move past the
 * touch slop translates the controller's matrix and decides whether the parent may intercept the
 * touch. A fast lift after a drag starts a fling bounded by the display rect. State kept between
 * events: the active pointer's id and index, its last position, the dragging flag, and a velocity
 * tracker that exists only from DOWN to UP or CANCEL. The listener must be a
 * ZoomableViewController.ZoomTouchListener, since every use casts it to that type.
 */
package app.ui.gesture;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public final class ScaleDragTouchHandler {

    /**
     * Minimum speed in pixels per second for a lift to count as a fling; it is compared with the
     * larger of the two axis speeds.
     */
    public final float minFlingVelocity;

    /**
     * Distance in pixels the pointer must move from the DOWN position before a move counts as a
     * drag.
     */
    public final float touchSlop;
    public ScaleCallback listener;

    public final ScaleGestureDetector scaleDetector;
    /**
     * Becomes true once the slop is exceeded and stays true until the next DOWN resets it.
     */
    public boolean isDragging;
    public float lastX;
    public float lastY;
    /**
     * -1 means no active pointer; it is set on DOWN, cleared on UP and CANCEL, and handed to
     * another pointer on POINTER_UP.
     */
    public int pointerId = -1;
    /**
     * Index of the active pointer within an event; it is recomputed at the end of each
     * onTouchEvent and used by the next event.
     */
    public int pointerIndex = 0;
    public VelocityTracker velocityTracker;

    public ScaleDragTouchHandler(Context context, ScaleCallback scaleCallback) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.minFlingVelocity = (float) viewConfiguration.getScaledMinimumFlingVelocity();
        this.touchSlop = (float) viewConfiguration.getScaledTouchSlop();
        this.listener = scaleCallback;
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                // NaN or infinite factors are dropped and reported as unhandled.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                // Negative factors are skipped but still reported as handled; for example, 1.1
                // zooms in by ten percent around the focus point.
                if (scaleFactor >= 0.0f) {
                    ((ZoomableViewController.ZoomTouchListener) ScaleDragTouchHandler.this.listener).onScale(scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                }
                return true;
            }

            @Override
            public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                // Returning true lets the detector go on to deliver onScale calls for this
                // gesture.
                return true;
            }

            @Override
            public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            }
        };
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    public final void onTouchEvent(MotionEvent motionEvent) {
        // Masks off the pointer index.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_DOWN) {
            int newIndex = 1;
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    if (action != MotionEvent.ACTION_CANCEL) {
                        if (action == MotionEvent.ACTION_POINTER_UP) {
                            // Takes the index of the lifting pointer from the action's
                            // pointer-index bits.
                            int actionIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            // When the active pointer lifts, tracking moves to index 0, or to
                            // index 1 if index 0 is the one lifting. lastX and lastY are reset so
                            // the next move gives no jump.
                            if (motionEvent.getPointerId(actionIndex) == this.pointerId) {
                                if (actionIndex != 0) {
                                    newIndex = 0;
                                }
                                this.pointerId = motionEvent.getPointerId(newIndex);
                                this.lastX = motionEvent.getX(newIndex);
                                this.lastY = motionEvent.getY(newIndex);
                            }
                        }
                    } else {
                        // CANCEL clears the pointer and releases the tracker without any fling.
                        this.pointerId = -1;
                        VelocityTracker tracker = this.velocityTracker;
                        if (tracker != null) {
                            tracker.recycle();
                            this.velocityTracker = null;
                        }
                    }
                } else {
                    float x;
                    // If getX rejects the stored index, for example -1 from findPointerIndex, the
                    // first pointer's x is used instead.
                    try {
                        x = motionEvent.getX(this.pointerIndex);
                    } catch (Exception exception) {
                        x = motionEvent.getX();
                    }
                    float y;
                    try {
                        y = motionEvent.getY(this.pointerIndex);
                    } catch (Exception exception) {
                        y = motionEvent.getY();
                    }
                    float dx = x - this.lastX;
                    float dy = y - this.lastY;
                    if (!this.isDragging) {
                        // lastX and lastY advance only while dragging, so the distance is measured
                        // from the DOWN point; dx 6 and dy 8 give 10, which is a drag when
                        // touchSlop is 10 or less.
                        this.isDragging = Math.sqrt((double) ((dx * dx) + (dy * dy))) >= ((double) this.touchSlop);
                    }
                    if (this.isDragging) {
                        ZoomableViewController.ZoomTouchListener zoomTouchListener = (ZoomableViewController.ZoomTouchListener) this.listener;
                        // Panning is skipped during a pinch, but lastX and lastY still advance
                        // below, so the pan does not jump when the pinch ends.
                        if (!zoomTouchListener.owner.touchHandler.scaleDetector.isInProgress()) {
                            ZoomableViewController controller = zoomTouchListener.owner;
                            controller.getClass();
                            controller.matrix.postTranslate(dx, dy);
                            zoomTouchListener.owner.applyMatrix();
                            ViewParent parent = zoomTouchListener.owner.view.getParent();
                            ZoomableViewController edgeController = zoomTouchListener.owner;
                            // When the parent may intercept, no pinch is running and
                            // blockParentIntercept is clear, the edge test below can release the
                            // gesture. In every other case the parent is told to stay out.
                            if (edgeController.allowParentIntercept && !edgeController.touchHandler.scaleDetector.isInProgress() && !(edgeController = zoomTouchListener.owner).blockParentIntercept) {
                                int horizontalEdge = edgeController.horizontalEdge;
                                // Let the parent intercept once the content is dragged past an edge
                                if (horizontalEdge == 2 || (horizontalEdge == 0 && dx >= 1.0f) || (horizontalEdge == 1 && dx <= -1.0f)
                                        || (edgeController.verticalEdge == 0 && dy >= 1.0f) || (edgeController.verticalEdge == 1 && dy <= -1.0f)) {
                                    if (parent != null) {
                                        parent.requestDisallowInterceptTouchEvent(false);
                                    }
                                }
                            } else if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        this.lastX = x;
                        this.lastY = y;
                        VelocityTracker tracker = this.velocityTracker;
                        if (tracker != null) {
                            // The tracker is fed on DOWN, on drag moves and on UP; moves before
                            // the slop is passed are not recorded.
                            tracker.addMovement(motionEvent);
                        }
                    }
                }
            } else {
                this.pointerId = -1;
                // The fling runs only if a drag was under way; a tap or small movement just
                // releases the tracker.
                if (this.isDragging && this.velocityTracker != null) {
                    float x;
                    try {
                        x = motionEvent.getX(this.pointerIndex);
                    } catch (Exception exception) {
                        x = motionEvent.getX();
                    }
                    this.lastX = x;
                    float y;
                    try {
                        y = motionEvent.getY(this.pointerIndex);
                    } catch (Exception exception) {
                        y = motionEvent.getY();
                    }
                    this.lastY = y;
                    this.velocityTracker.addMovement(motionEvent);
                    // An argument of 1000 gives pixels per second, the same unit as
                    // minFlingVelocity.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = this.velocityTracker.getXVelocity();
                    float yVelocity = this.velocityTracker.getYVelocity();
                    // Example: velocities of -1500 and 200 with a minimum of 150 give 1500, which
                    // is at least 150, so a fling starts.
                    if (((float) Math.max(Math.abs(xVelocity), Math.abs(yVelocity))) >= this.minFlingVelocity) {
                        ScaleCallback scaleCallback = this.listener;
                        // Velocities are negated because the scroller tracks the scroll offset
                        // -displayRect.left, which moves opposite to the finger.
                        int velocityX = (int) (-xVelocity);
                        int velocityY = (int) (-yVelocity);
                        ZoomableViewController.ZoomTouchListener zoomTouchListener = (ZoomableViewController.ZoomTouchListener) scaleCallback;
                        ZoomableViewController controller = zoomTouchListener.owner;
                        // Each fling builds a new FlingRunnable and replaces the controller's
                        // previous one.
                        controller.flingRunnable = controller.new FlingRunnable(controller.view.getContext());
                        ZoomableViewController flingController = zoomTouchListener.owner;
                        ZoomableViewController.FlingRunnable flingRunnable = flingController.flingRunnable;
                        View view = flingController.view;
                        // Width and height of the view's content area without padding, which bound
                        // the fling range.
                        int viewWidth = (view.getWidth() - view.getPaddingLeft()) - view.getPaddingRight();
                        View heightView = zoomTouchListener.owner.view;
                        int viewHeight = (heightView.getHeight() - heightView.getPaddingTop()) - heightView.getPaddingBottom();
                        RectF displayRect = zoomTouchListener.owner.getDisplayRect();
                        if (displayRect != null) {
                            // A displayRect.left of -40 means the content is scrolled 40 pixels,
                            // so startX is 40.
                            int startX = Math.round(-displayRect.left);
                            float width = viewWidth;
                            int maxX;
                            int minX;
                            // Content 1500 wide in a 1000-wide view gives the range 0 to 500;
                            // content that is not wider pins the range at startX, so there is no
                            // horizontal movement.
                            if (width < displayRect.width()) {
                                maxX = Math.round(displayRect.width() - width);
                                minX = 0;
                            } else {
                                maxX = startX;
                                minX = maxX;
                            }
                            int startY = Math.round(-displayRect.top);
                            float height = viewHeight;
                            int maxY;
                            int minY;
                            if (height < displayRect.height()) {
                                maxY = Math.round(displayRect.height() - height);
                                minY = 0;
                            } else {
                                maxY = startY;
                                minY = maxY;
                            }
                            flingRunnable.currentX = startX;
                            flingRunnable.currentY = startY;
                            // The scroller does not start when startX equals maxX and startY
                            // equals maxY. This covers content no larger than the view on both
                            // axes and content already at its far corner.
                            if (startX != maxX || startY != maxY) {
                                flingRunnable.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
                            }
                        }
                        // The runnable is posted whether or not the scroller was started above.
                        ZoomableViewController postController = zoomTouchListener.owner;
                        postController.view.post(postController.flingRunnable);
                    }
                }
                // The tracker is released after every UP, whether or not a fling ran.
                VelocityTracker tracker = this.velocityTracker;
                if (tracker != null) {
                    tracker.recycle();
                    this.velocityTracker = null;
                }
            }
        } else {
            // DOWN makes the first pointer active, starts a new tracker and clears isDragging.
            this.pointerId = motionEvent.getPointerId(0);
            VelocityTracker obtain = VelocityTracker.obtain();
            this.velocityTracker = obtain;
            if (obtain != null) {
                obtain.addMovement(motionEvent);
            }
            float x;
            try {
                // pointerIndex still holds the value from the previous event here, so the getX
                // fallback covers a stale index.
                x = motionEvent.getX(this.pointerIndex);
            } catch (Exception exception) {
                x = motionEvent.getX();
            }
            this.lastX = x;
            float y;
            try {
                y = motionEvent.getY(this.pointerIndex);
            } catch (Exception exception) {
                y = motionEvent.getY();
            }
            this.lastY = y;
            this.isDragging = false;
        }
        int activePointerId = this.pointerId;
        // With no active pointer, the index of id 0 is used; findPointerIndex returns -1 for an
        // absent id, and the getX and getY fallbacks handle that.
        this.pointerIndex = motionEvent.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
    }
}
