/*
 * Shows the saved picture from the launching Intent's data Uri, sized square from the
 * "picresolution" extra, with a message naming the "foldername" extra. Without a Uri it shows the
 * not-saved text instead. The share button sends the same Uri as image/jpeg through a system
 * chooser and does nothing without a Uri. Back replaces the whole task with a fresh main screen.
 */
package com.norvavik.in_shapes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the picture that the editor saved, where it went, and shares it.
 */
public class ActivitySave extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null when the launching intent carried no data, and both onCreate and onClick branch on
     * that.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        imageUri = getIntent().getData();
        TextView text = (TextView) findViewById(R.id.save_text);
        if (imageUri != null) {
            // Width and height both take this value, so the image view is square, and a missing
            // extra gives a side of 0.
            int resolution = getIntent().getIntExtra("picresolution", 0);
            ImageView image = (ImageView) findViewById(R.id.save_image);
            image.setLayoutParams(new LinearLayout.LayoutParams(resolution, resolution));
            image.setImageURI(imageUri);
            text.setText(getString(R.string.saved_in, getIntent().getStringExtra("foldername")));
        } else {
            text.setText(R.string.not_saved);
        }
        findViewById(R.id.save_share_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With nothing saved there is nothing to share, so the click is ignored.
        if (imageUri == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The chooser lets the user pick the receiving app each time, titled with the share
        // string.
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    /**
     * The editor below has emptied its views after saving, so back starts the main screen in a
     * task of its own.
     */
    @Override
    public void onBackPressed() {
        Intent Save2Main = new Intent(this, ActivityMain.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the current task before the
        // main screen starts at the root of a new one.
        Save2Main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(Save2Main);
    }
}
