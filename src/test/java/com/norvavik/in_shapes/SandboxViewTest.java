/*
 * Tests the picture view in the editor's 320 px area, starting each time from a 400 by 300 picture
 * drawn at (0, 40)-(320, 280). A one-finger drag moves it by the finger's travel. A pinch scales
 * it about the two fingers' midpoint. Lifting one finger lets the other carry on without a jump. A
 * null bitmap draws nothing.
 */
package com.norvavik.in_shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SandboxViewTest {

    /**
     * Pointer actions for the finger at index 1: the index is shifted into the upper bits of the
     * action, next to the masked action code.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void dragMovesThePictureByTheFingersTravel() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("drag.jpg", 400, 300));
        View sandbox = Pictures.sandbox(editor);
        // the picture starts at (0, 40)-(320, 280), centred in the 320 px square
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_DOWN, 100, 100);
        // The two moves add up to 30, 20 from the down at 100,100. The box therefore shifts from
        // (0,40)-(320,280) to (30,60)-(350,300).
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_MOVE, 110, 105);
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_MOVE, 130, 120);
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_UP, 130, 120);

        assertEquals(new Rect(30, 60, 350, 300), Pictures.drawnBounds(sandbox));
    }

    @Test
    public void pinchToTwiceTheSpanDoublesThePictureAboutTheMidpoint() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("pinch.jpg", 400, 300));
        View sandbox = Pictures.sandbox(editor);

        Pictures.touch(editor, sandbox, MotionEvent.ACTION_DOWN, 110, 160);
        Pictures.touch(editor, sandbox, SECOND_DOWN, 110, 160, 210, 160);
        // The midpoint stays at 160,160 while the span grows from 100 to 150 to 200. That scales
        // by 1.5 and then 4/3, twice in all about 160,160, so x 0..320 becomes -160..480 and y
        // 40..280 becomes -80..400.
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_MOVE, 85, 160, 235, 160);
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_MOVE, 60, 160, 260, 160);
        Pictures.touch(editor, sandbox, SECOND_UP, 60, 160, 260, 160);
        // the finger left down moves the picture on its own, without a jump
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_MOVE, 70, 160);
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_UP, 70, 160);

        // The remaining finger moves from 60 to 70, which shifts the doubled box right by 10 to
        // -150..490 without changing its height.
        assertEquals(new Rect(-150, -80, 490, 400), Pictures.drawnBounds(sandbox));
    }

    @Test
    public void aPictureThatDoesNotDecodeGivesAViewThatDrawsNothing() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("null.jpg", 400, 300));
        // a result without a Uri: the editor's decode fails and hands the view a null bitmap
        editor.onActivityResult(5, 9, new Intent());
        // Runs any queued main-thread work before the new view is read from the frame.
        shadowOf(Looper.getMainLooper()).idle();
        View sandbox = Pictures.sandbox(editor);
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_DOWN, 10, 10);
        Pictures.touch(editor, sandbox, MotionEvent.ACTION_MOVE, 20, 20);

        // Touches and moves must not make a view with a null bitmap draw anything.
        assertTrue(Pictures.drawnBounds(sandbox).isEmpty());
    }
}
