/*
 * Lets the user pick any image through the system content picker, copies the bytes behind the
 * returned Uri into one fixed file in the app's cache directory, and passes that file's path to
 * ActivityEdit in the "imagePath" extra. The pick button starts the picker under the PICK_IMAGE
 * request code. onActivityResult copies only for that code with RESULT_OK and a Uri, then starts
 * the editor and finishes this screen. Each pick overwrites the same cache file.
 */
package com.norvavik.in_shapes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The main screen: picks a picture and opens it in the editor.
 */
public class ActivityMain extends AppCompatActivity implements View.OnClickListener {

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_pick_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Uri, leaves the main screen open and starts
        // nothing.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The editor reads a file path, so the picture behind any Uri is copied into the cache
        // folder first, EXIF and all.
        File picture = new File(getCacheDir(), "picked_image");
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(picture);
            try {
                // Copies in 8 KB chunks until read returns -1, and writes only the bytes read in
                // each round, so the last, shorter chunk is not padded.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            // When the copy fails the editor is not started and the main screen stays open.
            e.printStackTrace();
            return;
        }
        Intent edit = new Intent(this, ActivityEdit.class);
        edit.putExtra("imagePath", picture.getPath());
        startActivity(edit);
        // Finishing here means back from the editor cannot return to this instance of the main
        // screen.
        finish();
    }
}
