/*
 * Tests ActivityEdit through its views, opened on generated JPEGs. It covers fitting the picture
 * into the 320 px square editing area, EXIF rotation, paths that fail, the shape gallery, the two
 * toolbars, colour tint, the alpha seekbar, leaving for the main screen, and a new picture handed
 * back through onActivityResult. The current shape is read as the bitmap of the shape frame's
 * background and compared pixel for pixel with decoded drawable resources. Gallery entries are
 * found by ids 0 to 19 and picked with a real down and up touch rather than performClick.
 */
package com.norvavik.in_shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The cast fails with ClassCastException if the frame background is not a BitmapDrawable, and
     * that failure is part of what the test checks.
     */
    private static BitmapDrawable shape(ActivityEdit editor) {
        return (BitmapDrawable) editor.findViewById(R.id.shape_frame_background).getBackground();
    }

    /**
     * The entry number is used directly as the child's view id. The down and up touches at 5,5
     * inside it reach whatever touch handling the gallery entries carry.
     */
    private static void pickShape(ActivityEdit editor, int entry) {
        View image = editor.findViewById(R.id.linearLay_shapes).findViewById(entry);
        Pictures.touch(editor, image, MotionEvent.ACTION_DOWN, 5, 5);
        Pictures.touch(editor, image, MotionEvent.ACTION_UP, 5, 5);
    }

    private static Bitmap drawable(int id) {
        // Decodes the raw resource stream with no options, so the bitmap has the file's own pixel
        // size and can be compared with sameAs.
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getResources().openRawResource(id));
    }

    @Test
    public void opensThePictureFittedToTheScreenWithTheFirstShapeAndTheGallery() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("open.jpg", 400, 300));

        assertFalse(editor.isFinishing());
        // A 400 by 300 picture fitted to 320 becomes 320 by 240, centred vertically at (320 - 240)
        // / 2 = 40, which gives the box 0,40 to 320,280.
        assertEquals(new Rect(0, 40, 320, 280), Pictures.drawnBounds(Pictures.sandbox(editor)));
        assertEquals(320, editor.findViewById(R.id.shape_screen).getHeight());
        // The first shape, s1, is in the frame before anything is picked.
        assertTrue(shape(editor).getBitmap().sameAs(drawable(R.drawable.s1)));
        assertEquals(20, ((LinearLayout) editor.findViewById(R.id.linearLay_shapes)).getChildCount());
    }

    @Test
    public void aPictureTurnedByExifComesOutTurned() throws Exception {
        File picture = Pictures.jpeg("turned.jpg", 400, 300);
        ExifInterface exif = new ExifInterface(picture.getPath());
        // ROTATE_90 swaps the sides: 300 by 400 fitted to 320 becomes 240 by 320, centred
        // horizontally at (320 - 240) / 2 = 40.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        ActivityEdit editor = Pictures.editor(picture);

        assertEquals(new Rect(40, 0, 280, 320), Pictures.drawnBounds(Pictures.sandbox(editor)));
    }

    @Test
    public void aPathThatDoesNotDecodeOrIsMissingFinishesTheEditor() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "not_a_picture.jpg");
        FileOutputStream out = new FileOutputStream(text);
        out.write("no picture here".getBytes("UTF-8"));
        out.close();

        // A file of non-image bytes and a path with no file behind it must both finish the editor
        // straight away.
        assertTrue(Pictures.editor(text).isFinishing());
        assertTrue(Pictures.editor(new File(text.getParent(), "missing.jpg")).isFinishing());
    }

    @Test
    public void touchingAGalleryEntryMakesItsShapeTheFrameAndPressesIt() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("shape.jpg", 400, 300));

        pickShape(editor, 5);

        // Entry 5 gives s6, so entry i maps to shape s(i + 1), in line with s1 being the first.
        assertTrue(shape(editor).getBitmap().sameAs(drawable(R.drawable.s6)));
        // With no seekbar change the shape stays fully opaque.
        assertEquals(255, shape(editor).getAlpha());
        View gallery = editor.findViewById(R.id.linearLay_shapes);
        for (int i = 0; i < 20; i++) {
            // Only the picked entry stays pressed, and every one of the 20 entries is checked.
            assertEquals("entry " + i, i == 5, gallery.findViewById(i).isPressed());
        }
    }

    @Test
    public void theBarButtonsShowOneBarAndHideTheOther() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("bars.jpg", 400, 300));
        View shapes = editor.findViewById(R.id.linearLay_shapes);
        View colors = editor.findViewById(R.id.linearLayout_colors);

        editor.findViewById(R.id.edit_btn_colors).performClick();
        assertEquals(View.VISIBLE, colors.getVisibility());
        assertEquals(View.GONE, shapes.getVisibility());

        editor.findViewById(R.id.edit_btn_shapes).performClick();
        assertEquals(View.GONE, colors.getVisibility());
        assertEquals(View.VISIBLE, shapes.getVisibility());
    }

    @Test
    public void aColourTintsTheShapesSilhouetteAndLaterShapesToo() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("tint.jpg", 400, 300));

        editor.findViewById(R.id.color3).performClick();
        // The colour is expected to hold for shapes picked later too, as the second check shows.
        assertTintedLike(R.drawable.s1, shape(editor).getBitmap(), 0xFFF19BC0);

        pickShape(editor, 5);
        assertTintedLike(R.drawable.s6, shape(editor).getBitmap(), 0xFFF19BC0);
    }

    /**
     * Samples every third pixel in both directions. Each fully opaque pixel of the original must
     * become exactly the colour, and every other pixel, including partly transparent edge pixels,
     * must come out fully transparent.
     */
    private static void assertTintedLike(int shapeId, Bitmap tinted, int color) {
        Bitmap original = drawable(shapeId);
        for (int y = 0; y < original.getHeight(); y += 3) {
            for (int x = 0; x < original.getWidth(); x += 3) {
                boolean solid = Color.alpha(original.getPixel(x, y)) == 255;
                assertEquals(x + "," + y, solid ? color : Color.TRANSPARENT, tinted.getPixel(x, y));
            }
        }
    }

    @Test
    public void theSeekbarSetsTheShapesAlphaAndLaterColoursAndShapesKeepIt() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("alpha.jpg", 400, 300));
        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seekBar);

        // The touch lands at 40% of the bar's width. The test relies only on the result not being
        // 255 and on the shape's alpha matching the progress.
        Pictures.touch(editor, seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() * 0.4f, seekBar.getHeight() / 2f);
        Pictures.touch(editor, seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() * 0.4f, seekBar.getHeight() / 2f);
        int alpha = seekBar.getProgress();
        assertNotEquals(255, alpha);
        assertEquals(alpha, shape(editor).getAlpha());

        editor.findViewById(R.id.color9).performClick();
        assertEquals(alpha, shape(editor).getAlpha());
        // Neither a new colour nor a new shape may reset the chosen alpha.
        pickShape(editor, 2);
        assertEquals(alpha, shape(editor).getAlpha());
    }

    @Test
    public void theBackControlAndTheSystemBackLeaveForTheMainScreen() throws Exception {
        File picture = Pictures.jpeg("back.jpg", 400, 300);
        ActivityEdit editor = Pictures.editor(picture);
        // The on-screen back control and the system back must both finish the editor and start the
        // main screen.
        editor.findViewById(R.id.imageView_back_edit).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        editor = Pictures.editor(picture);
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPictureHandedBackIsShownAndItsFileDeletedOnlyForRequest5Result9() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("first.jpg", 400, 300));
        View first = Pictures.sandbox(editor);
        File handed = Pictures.jpeg("handed.jpg", 200, 100);
        Intent data = new Intent().setData(Uri.fromFile(handed));

        // Request 4 and result 8 are each one step off, and both must be ignored: the same view
        // stays and the handed file is kept.
        editor.onActivityResult(4, 9, data);
        editor.onActivityResult(5, 8, data);
        assertSame(first, Pictures.sandbox(editor));
        assertTrue(handed.exists());

        editor.onActivityResult(5, 9, data);
        FrameLayout frame = (FrameLayout) editor.findViewById(R.id.imageview_frame);
        // The old view is replaced rather than joined, so the frame still holds exactly one child.
        assertEquals(1, frame.getChildCount());
        assertTrue(Pictures.sandbox(editor) instanceof SandboxView);
        assertNotSame(first, Pictures.sandbox(editor));
        // The handed-back file is deleted once it has been shown.
        assertFalse(handed.exists());
    }
}
