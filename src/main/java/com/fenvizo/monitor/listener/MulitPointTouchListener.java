package com.fenvizo.monitor.listener;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvizo.monitor.ui.TouchImageView;

/**
 * Drag with one finger and zoom with two on an ImageView, through its image matrix. The view
 * needs ScaleType.MATRIX. On a TouchImageView the scale stays between its fit scale and that
 * times its max zoom. The image is kept centred when smaller than the view, and its edges kept
 * on screen when larger.
 */
public class MulitPointTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private float[] values = new float[9];

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof ImageView)) {
            return false;
        }
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            matrix.set(view.getImageMatrix());
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = DRAG;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            // two fingers closer than 10px are not read as a pinch
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            mode = NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
                matrix.set(savedMatrix);
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
            } else if (mode == ZOOM && event.getPointerCount() > 1) {
                float newDist = spacing(event);
                if (newDist > 10f) {
                    matrix.set(savedMatrix);
                    float scale = limitScale(view, newDist / oldDist);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
            }
            break;
        }
        fixBounds(view);
        view.setImageMatrix(matrix);
        return true;
    }

    /**
     * The factor to apply to savedMatrix, cut so the result stays within the view's limits.
     */
    private float limitScale(ImageView view, float scale) {
        if (view instanceof TouchImageView) {
            TouchImageView tiv = (TouchImageView) view;
            float min = tiv.getFitScale();
            if (min <= 0) {
                return scale;
            }
            float max = min * tiv.getMaxZoom();
            savedMatrix.getValues(values);
            float current = values[Matrix.MSCALE_X];
            if (current * scale > max) {
                scale = max / current;
            } else if (current * scale < min) {
                scale = min / current;
            }
        }
        return scale;
    }

    private void fixBounds(ImageView view) {
        Drawable d = view.getDrawable();
        int vw = view.getWidth();
        int vh = view.getHeight();
        if (d == null || vw == 0 || vh == 0) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        matrix.postTranslate(fix(r.left, r.right, vw), fix(r.top, r.bottom, vh));
    }

    private float fix(float start, float end, int size) {
        float len = end - start;
        if (len <= size) {
            return (size - len) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
