/*
 * Draws a photo under a frame bitmap and lets the user zoom, drag and rotate the photo. onMeasure
 * gives the view the frame's aspect ratio and calls fitImage, which scales and centres the photo.
 * Touch events then go to the scale detector, the rotation tracker and the view's own drag
 * tracking, which change zoom and drawScale, offset or rotation and then invalidate. onDraw
 * applies those values to the photo only and paints the frame untransformed on top. The getters
 * report the result relative to the view size.
 */
package dalverix.newyear.photo.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class FramedImageView extends View implements ScaleGestureDetector.OnScaleGestureListener, RotationTracker.RotationListener {
    private Bitmap frame,
            image;
    /**
     * Set only in onMeasure, so a fitImage call before the first measure gives drawScale 0 until
     * onMeasure fits again.
     */
    private int viewWidth,
            viewHeight;
    private ScaleGestureDetector scaleDetector;

    /**
     * drawScale is the fit scale times zoom and is what onDraw applies; zoom stays within minScale
     * and maxScale; touchX and touchY are the active pointer's last position.
     */
    private float
            minScale = .25f,
            maxScale = 5f,
            drawScale = 1f,
            zoom = 1f,
            touchX,
            touchY;
    private RotationTracker rotationTracker;
    private Rect drawRect = new Rect();
    private boolean
            panEnabled,
            rotateEnabled;
    private float rotation = 0;
    private float lastAngle = 0;   // angle at the previous rotation update
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Both are in view pixels; rotationCenter moves with offset while panning, so the pivot stays
     * on the same point of the photo.
     */
    private PointF offset = new PointF();
    private PointF rotationCenter = new PointF();

    @Override
    public void onRotationChanged(RotationTracker r) {
        if (rotateEnabled) {
            rotation += r.getAngle() - lastAngle;
            lastAngle = r.getAngle();
            rotationCenter.x = touchX;
            rotationCenter.y = touchY;
            invalidate();
        }
    }

    public FramedImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initAttributes(context, attr);
    }

    protected void initAttributes(Context context, AttributeSet attr) {
        if (attr != null) {
            // A resource id of -1 means the attribute was not set.
            TypedArray a = context.getTheme().obtainStyledAttributes(attr, R.styleable.FramedImageView, 0, 0);
            int imageId = a.getResourceId(R.styleable.FramedImageView_image, -1);
            if (-1 != imageId) {
                setImage(imageId);
            }
            int frameId = a.getResourceId(R.styleable.FramedImageView_frame, -1);
            if (-1 != frameId) {
                setFrame(frameId);
            }
            minScale = a.getFloat(R.styleable.FramedImageView_minScale, minScale);
            maxScale = a.getFloat(R.styleable.FramedImageView_maxScale, maxScale);
            panEnabled = a.getBoolean(R.styleable.FramedImageView_panEnabled, panEnabled);
            rotateEnabled = a.getBoolean(R.styleable.FramedImageView_rotateEnabled, rotateEnabled);
            a.recycle();
        }
        scaleDetector = new ScaleGestureDetector(context, this);
        rotationTracker = new RotationTracker(this);
    }

    /**
     * Example: a 2000 by 1000 photo in a 500 by 500 view gives drawScale min(0.25, 0.5) = 0.25, a
     * 500 by 250 drawing and offset (0, 125). Zoom and rotation are reset; the pivot is not.
     */
    public void fitImage() {
        if (image != null) {
            float w = image.getWidth(), h = image.getHeight();
            drawScale = Math.min(viewWidth / w, viewHeight / h);
            zoom = 1f;
            offset.x = (viewWidth - (w * drawScale)) / 2;
            offset.y = (viewHeight - (h * drawScale)) / 2;
            rotation = 0;
        }
    }

    /**
     * Example: offset (125, 50) in a 500 by 500 view gives (0.25, 0.1).
     */
    public PointF getOffset() {
        return new PointF(offset.x / viewWidth, offset.y / viewHeight);
    }

    /**
     * The negation makes this the same angle that onDraw passes to canvas.rotate.
     */
    @Override
    public float getRotation() {
        return -rotation;
    }

    public PointF getRotationCenter() {
        return new PointF(rotationCenter.x / viewWidth, rotationCenter.y / viewHeight);
    }

    public float getScale() {
        return zoom;
    }

    /**
     * The steps run rotate, translate, scale, so bitmap points are scaled first, then shifted by
     * offset, then turned about rotationCenter. With panning off, offset is not applied, and that
     * includes fitImage's centring.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            canvas.save();
            if (rotateEnabled) {
                canvas.rotate(-rotation, rotationCenter.x, rotationCenter.y);
            }
            if (panEnabled) {
                canvas.translate(offset.x, offset.y);
            }
            canvas.scale(drawScale, drawScale);
            canvas.drawBitmap(image, 0, 0, null);
            canvas.restore();
        }
        if (frame != null) {
            canvas.drawBitmap(frame, null, drawRect, null);
        }
    }

    /**
     * With a frame, the view takes the largest size of the frame's shape that fits the spec, and
     * an UNSPECIFIED side uses the frame's own size. For example, a 1000 by 1500 frame in a 600 by
     * 1200 spec gives ratio 0.6 and a 600 by 900 view. fitImage runs on every measure, so each
     * layout pass resets zoom, pan and rotation.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (frame != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec),
                    heightMode = MeasureSpec.getMode(heightMeasureSpec);
            float frameWidth = frame.getWidth(), frameHeight = frame.getHeight();
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                viewWidth = (int) frameWidth;
            }
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                viewHeight = (int) frameHeight;
            }
            float ratio = Math.min((float) viewWidth / frameWidth, (float) viewHeight / frameHeight);
            viewWidth = (int) (frameWidth * ratio);
            viewHeight = (int) (frameHeight * ratio);
        }
        fitImage();
        drawRect.right = viewWidth;
        drawRect.bottom = viewHeight;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void onScaleEnd(ScaleGestureDetector sgd) {

    }

    public boolean onScaleBegin(ScaleGestureDetector sgd) {
        return true;
    }

    /**
     * Example: drawScale 0.8 at zoom 4 and a factor of 1.5 ask for zoom 6, which is clamped to 5,
     * so drawScale becomes 0.8 / 4 * 5 = 1.0. Offset is unchanged, so the photo scales about its
     * top-left corner.
     */
    public boolean onScale(ScaleGestureDetector sgd) {
        float scaleFactor = sgd.getScaleFactor();
        float oldZoom = zoom;
        zoom = Math.max(minScale, Math.min(scaleFactor * zoom, maxScale));
        // apply only the change of the clamped zoom to the draw scale
        drawScale = drawScale / oldZoom * zoom;
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches both detectors before the drag handling, so during a pinch the
        // active pointer's movement also pans.
        scaleDetector.onTouchEvent(event);
        rotationTracker.processTouchEvent(event);
        super.onTouchEvent(event);
        try {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    touchX = event.getX(activePointerId = event.getPointerId(0));
                    touchY = event.getY(activePointerId);
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    float x = event.getX(pointerIndex), y = event.getY(pointerIndex);
                    if (panEnabled) {
                        offset.x += (x - touchX);
                        offset.y += (y - touchY);
                        rotationCenter.x += (x - touchX);
                        rotationCenter.y += (y - touchY);
                        invalidate();
                    }
                    touchX = x;
                    touchY = y;
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Example: action 0x0106 is ACTION_POINTER_UP for pointer index 1.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    // the active pointer went up: continue tracking with the other one
                    if (pointerId == activePointerId) {
                        // Assumes two pointers and takes the other of indexes 0 and 1.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        touchX = event.getX(newPointerIndex);
                        touchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    lastAngle = 0;
                    return true;
                }
            }
        } catch (Exception ex) {}
        return false;
    }

    public void setFrame(int resId) {
        setFrame(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setImage(int resId) {
        setImage(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        // The frame decides the measured size, and the new layout also refits the photo.
        requestLayout();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        fitImage();
        invalidate();
    }
}
