package com.norvavik.in_shapes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture in the editing area. One finger drags it, two fingers pinch to zoom it about
 * the point between them. A null bitmap draws nothing.
 */
public class SandboxView extends View {

    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean centred = false;

    // the point between the fingers (or the one finger) and their distance at the last event
    private float focusX, focusY, span;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The picture starts centred at its own size; later layouts keep where the user moved it.
        if (bitmap != null && !centred) {
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            centred = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger that is lifting no longer counts.
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float lastX = focusX, lastY = focusY, lastSpan = span;
        int fingers = track(event, lifted);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(focusX - lastX, focusY - lastY);
            if (fingers == 2 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, focusX, focusY);
            }
            invalidate();
        }
        return true;
    }

    /** Reads the first two fingers still down into focusX, focusY and span; returns how many it read. */
    private int track(MotionEvent event, int lifted) {
        int fingers = 0;
        float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        for (int i = 0; i < event.getPointerCount() && fingers < 2; i++) {
            if (i == lifted) continue;
            if (fingers == 0) {
                x0 = event.getX(i);
                y0 = event.getY(i);
            } else {
                x1 = event.getX(i);
                y1 = event.getY(i);
            }
            fingers++;
        }
        if (fingers == 2) {
            focusX = (x0 + x1) / 2;
            focusY = (y0 + y1) / 2;
            span = (float) Math.hypot(x1 - x0, y1 - y0);
        } else {
            focusX = x0;
            focusY = y0;
            span = 0;
        }
        return fingers;
    }
}
