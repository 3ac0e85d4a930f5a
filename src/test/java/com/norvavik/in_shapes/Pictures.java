/*
 * Helpers shared by the tests. jpeg writes a solid red bitmap of a given size as a JPEG into the
 * app's cache directory. editor starts ActivityEdit through setup with that file's path in
 * "imagePath", the same extra ActivityMain sends. touch builds one MotionEvent from finger
 * positions given inside a view and dispatches it from the window's decor view. drawnBounds
 * renders a view onto a canvas three times its size to find where its drawing lands, including
 * beyond its edges.
 */
package com.norvavik.in_shapes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: a red JPEG, the editor opened on it, touches, and where a view draws. */
final class Pictures {

    static File jpeg(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    static ActivityEdit editor(File picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("imagePath", picture.getPath());
        // setup runs the activity through create, start, resume and becoming visible, so views are
        // laid out before the tests measure them.
        return Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
    }

    /** The view that shows the picture in the editor. */
    static View sandbox(ActivityEdit editor) {
        // The picture's view is the frame's first child, and the frame's child is what gets
        // replaced when a new picture is handed back.
        return ((FrameLayout) editor.findViewById(R.id.imageview_frame)).getChildAt(0);
    }

    /** Touches the window at the given x, y pairs (one per finger), taken inside the target view. */
    static void touch(Activity activity, View target, int action, float... xy) {
        // Window coordinates of the target's top-left corner, added below to every finger
        // position.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Integer division drops an odd trailing value.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs, so index i has id i, matching the index-1
            // pointer actions SandboxViewTest builds.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        // The pointer count must equal the length of both arrays built above.
        MotionEvent event = MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatching from the decor view sends the event down the real view hierarchy, so the
        // path from the window to the target is exercised too.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event is recycled straight after dispatch, so no receiver may keep it.
        event.recycle();
    }

    /** The box that a view's drawing covers in its own coordinates, also beyond its edges; empty if none. */
    static Rect drawnBounds(View view) {
        int w = view.getWidth(), h = view.getHeight();
        // The 3w by 3h canvas, shifted by (w, h), leaves a view-sized margin on every side.
        // Drawing up to one width or height outside the view is therefore still caught.
        Bitmap bitmap = Bitmap.createBitmap(3 * w, 3 * h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(w, h);
        view.draw(canvas);
        int[] pixels = new int[9 * w * h];
        bitmap.getPixels(pixels, 0, 3 * w, 0, 0, 3 * w, 3 * h);
        Rect bounds = new Rect();
        for (int y = 0; y < 3 * h; y++) {
            for (int x = 0; x < 3 * w; x++) {
                if (Color.alpha(pixels[y * 3 * w + x]) != 0) {
                    // Pixel x,y of the large bitmap is pixel x - w, y - h of the view. Each
                    // non-transparent pixel widens the box to cover its one-pixel cell.
                    bounds.union(x - w, y - h, x - w + 1, y - h + 1);
                }
            }
        }
        // The Rect starts empty and union with an empty Rect adopts the first cell, so a view that
        // draws nothing gives an empty Rect.
        return bounds;
    }
}
