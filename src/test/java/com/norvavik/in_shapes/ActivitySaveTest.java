/*
 * Tests the path from the editor's done button to the save screen, and the save screen on its own.
 * The first test drives the editor on a 400 by 300 red JPEG and reads the started intent for the
 * saved file's folder, side and Uri. It then starts ActivitySave from that same intent to check
 * display and sharing. The other tests check that a failed capture leaves no file and no data Uri,
 * that a save screen without a Uri says so and shares nothing, and that back leads to the main
 * screen.
 */
package com.norvavik.in_shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySaveTest {

    @Test
    public void doneSavesTheEditingAreaAndTheSaveScreenShowsAndSharesIt() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("done.jpg", 400, 300));
        editor.findViewById(R.id.shape_done_btn).performClick();
        Intent saved = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivitySave.class.getName(), saved.getComponent().getClassName());

        File file = new File(saved.getData().getPath());
        // The saved file must sit directly in the "Shapes In" folder at the root of external
        // storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Shapes In"), file.getParentFile());
        int side = saved.getIntExtra("picresolution", 0);
        // 320 matches the editing area's height that EditorTest asserts, and the saved JPEG must
        // be a square of exactly that side.
        assertEquals(320, side);
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        assertEquals(side, jpeg.getWidth());
        assertEquals(side, jpeg.getHeight());

        // Starting the save screen from the editor's own intent tests it on exactly the data and
        // extras the editor sends.
        ActivitySave save = Robolectric.buildActivity(ActivitySave.class, saved).setup().get();
        Drawable shown = ((ImageView) save.findViewById(R.id.save_image)).getDrawable();
        assertEquals(side, shown.getIntrinsicWidth());
        // The message must include the folder name passed as "foldername".
        assertTrue(((TextView) save.findViewById(R.id.save_text)).getText().toString().contains("Shapes In"));

        save.findViewById(R.id.save_share_btn).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // createChooser wraps the send intent under EXTRA_INTENT, so it is read back from there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream must be the very Uri the editor saved to.
        assertEquals(saved.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aCaptureThatFailsLeavesNoFileAndIsNotShownAsSaved() throws Exception {
        ActivityEdit editor = Pictures.editor(Pictures.jpeg("empty.jpg", 400, 300));
        // Laying the editing area out at zero size leaves nothing to capture, which should make
        // the capture fail.
        editor.findViewById(R.id.shape_screen).layout(0, 0, 0, 0);
        editor.findViewById(R.id.shape_done_btn).performClick();

        // The editor still starts an activity, but its intent must carry no data Uri.
        assertNull(shadowOf(editor).getNextStartedActivity().getData());
        String[] left = new File(Environment.getExternalStorageDirectory(), "Shapes In").list();
        // File.list returns null when the folder does not exist, so a missing folder and an empty
        // folder both pass.
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void withNothingSavedItSaysSoAndShareDoesNothing() throws Exception {
        // No data Uri is set, so the extras alone must not count as a save.
        Intent unsaved = new Intent(RuntimeEnvironment.getApplication(), ActivitySave.class)
                .putExtra("picresolution", 320).putExtra("foldername", "Shapes In");
        ActivitySave save = Robolectric.buildActivity(ActivitySave.class, unsaved).setup().get();

        assertEquals(save.getString(R.string.not_saved), ((TextView) save.findViewById(R.id.save_text)).getText().toString());
        save.findViewById(R.id.save_share_btn).performClick();
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    @Test
    public void backLeavesForTheMainScreen() throws Exception {
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), ActivitySave.class)
                .setData(Uri.fromFile(Pictures.jpeg("back.jpg", 320, 320))).putExtra("picresolution", 320);
        ActivitySave save = Robolectric.buildActivity(ActivitySave.class, saved).setup().get();

        save.onBackPressed();

        assertTrue(save.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }
}
