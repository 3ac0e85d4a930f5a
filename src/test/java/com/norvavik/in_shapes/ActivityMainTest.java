/*
 * Robolectric tests of the pick flow. The click must launch an image content picker. A returned
 * file Uri must be copied byte for byte into the file named by the editor intent's "imagePath"
 * extra, and the main screen must finish. A cancelled result must start nothing and leave the
 * screen open.
 */
package com.norvavik.in_shapes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * Checks the picker intent's action and type, then clears it from the shadow's queue so later
     * getNextStartedActivity calls see only what the result handling starts.
     */
    private static Intent clickPick(ActivityMain main) {
        main.findViewById(R.id.main_pick_btn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(main).clearNextStartedActivities();
        return pick;
    }

    @Test
    public void aPickedPictureOpensInTheEditorAndTheMainScreenFinishes() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        File picture = Pictures.jpeg("picked.jpg", 400, 300);

        // A file Uri can be opened by the content resolver, so the copy runs on a real file of
        // known bytes.
        shadowOf(main).receiveResult(clickPick(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        File copy = new File(edit.getStringExtra("imagePath"));
        // Comparing whole byte arrays means the copy must keep every byte of the original, not
        // just a decodable picture.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCancelledPickLeavesTheMainScreen() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        shadowOf(main).receiveResult(clickPick(main), Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
