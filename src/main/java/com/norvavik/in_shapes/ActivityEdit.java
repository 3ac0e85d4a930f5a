/*
 * Lets the user lay a shape over a photo and export the result. On creation it reads an image path
 * from the launching intent and takes the EXIF rotation. It then fits the longer side to the
 * smaller of the screen width and 550 px and decodes a subsampled, scaled and rotated bitmap,
 * wrapped in a SandboxView inside the image frame. A gallery of shape thumbnails sets the chosen
 * shape drawable as the background of a frame layout; palette clicks replace it with a tinted
 * copy, and the seek bar drives its alpha. The current shape id, the fill flag and the fill color
 * are shared by these paths and decide whether a newly picked shape is tinted. The done button
 * shows or requests an interstitial ad, captures the shape screen's drawing cache, writes it as a
 * JPEG under external storage and opens ActivitySave with the file URI.
 */
package com.norvavik.in_shapes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The seek bar and animation callbacks required by the implemented interfaces are empty here. The
 * seek bar is wired to the seeklistner field instead, and one onClick serves the panel buttons,
 * the done and back buttons and all twelve palette views.
 */
public class ActivityEdit extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {

    /**
     * Loaded in onCreate and restarted on the shape selector each time a thumbnail is added to it.
     */
    private Animation show_anim;
    /**
     * Created in onCreate with the ad unit id from resources; it is loaded only on demand by
     * showAdI.
     */
    private InterstitialAd interstitialAd;

    /**
     * Target size computed by getAspectRatio and read by getResizedOriginalBitmap, so the former
     * must run first.
     */
    int imagwidth,imageheight;
    /**
     * EXIF rotation in degrees, one of 0, 90, 180 or 270, applied after scaling in
     * getResizedOriginalBitmap.
     */
    private float orientation;

    /**
     * Cap for the longer side of the decoded photo; onCreate sets it to the screen width and then
     * limits it to 550 before GetImage reads it.
     */
    private int MaxResolution;
    /**
     * Palette indexed by the color views, from color1 at index 0 to color12 at index 11. Each
     * value is used as the add term of a LightingColorFilter, which ignores alpha, so only the low
     * 24 bits take effect.
     */
    final int[] shapes_color_image =
            {0xffFFFFFF, 0xC291BE, 0xF19BC0, 0x34BC98, 0x53C5E7,
                    0x00080FF, 0xFFF69F, 0xF78B26, 0xFE6553, 0x91D101,
                    0x48608E, 0x000000};

    //drawables used in the editor---------------------
    //shape image at front
    int[]shapes_btn_id={R.drawable.n1,R.drawable.n2,R.drawable.n3,R.drawable.n4,R.drawable.n5,
            R.drawable.n6,R.drawable.n7,R.drawable.n8,R.drawable.n9,R.drawable.n10,R.drawable.n11,
            R.drawable.n12,R.drawable.n13,R.drawable.n14,R.drawable.n15,R.drawable.n16,R.drawable.n17,
            R.drawable.n18,R.drawable.n19,R.drawable.n20};
    //light image on the front
    int[]shapes_nature_press={R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4,R.drawable.b5,
            R.drawable.b6,R.drawable.b7,R.drawable.b8,R.drawable.b9,R.drawable.b10,R.drawable.b11,R.drawable.b12,
            R.drawable.b13,R.drawable.b14,R.drawable.b15,R.drawable.b16,R.drawable.b17,R.drawable.b18,
            R.drawable.b19,R.drawable.b20};

    /**
     * Full-size shape drawables, indexed like the thumbnail arrays above. The gallery uses one
     * index i for the normal thumbnail, the pressed thumbnail and, through the view id, this
     * array, so the three arrays must keep the same length and order.
     */
    final int[] shapes_image =
            {R.drawable.s1,R.drawable.s2,R.drawable.s3,R.drawable.s4,R.drawable.s5,
                    R.drawable.s6,R.drawable.s7,R.drawable.s8,R.drawable.s9,R.drawable.s10,
                    R.drawable.s11,R.drawable.s12,R.drawable.s13,R.drawable.s14,R.drawable.s15,
                    R.drawable.s16,R.drawable.s17,R.drawable.s18,R.drawable.s19,R.drawable.s20,};



    /**
     * The shape_screen layout; onCreate makes its height equal to the screen width, and save
     * captures the same view by id.
     */
    private RelativeLayout image_screen;
    /**
     * image_view hosts the photo view; background_shape carries the current shape as its
     * background drawable, whose alpha follows the seek bar.
     */
    private FrameLayout image_view, background_shape;
    /**
     * bt_image holds the last decoded plain shape and int_image the last decoded thumbnail; save
     * recycles both after capturing the screen.
     */
    private Bitmap bt_image, int_image;
    /**
     * shapesSelector holds the inflated thumbnails, whose image views get ids 0 to n-1; the touch
     * handler looks them up by those numbers.
     */
    private LinearLayout shapesSelector, colorsSelector, selected2,seekbarmenu;
    private ImageView shape_btn, color_btn, edit_shut, color_shut, backscreen;
    private Button done_btn;
    private SeekBar mseekbar;
    private RelativeLayout parent;
    private ImageView color1, color2, color3, color4, color5, color6, color7, color8, color9, color10,
            color11, color12;
    /**
     * currentApiversion chooses the media-scan path in GetImageImageRemaker; widthPixel sizes the
     * shape screen and is passed on as the picture resolution.
     */
    private int currentApiversion;
    private int widthPixel;
    private int heightPixel;

    /**
     * Last palette color chosen; it is applied to every later shape pick while iscolorfill is set.
     */
    private int fillcolor ;

    /**
     * Set to true by any palette click and never reset in this class, so once a color is chosen
     * each new shape is tinted rather than shown plain.
     */
    private boolean iscolorfill = false ;

    /**
     * Folder below the external storage root where exports are written; also passed to
     * ActivitySave.
     */
    String DefaultFolderName = "Shapes In";
    /**
     * Path of the most recent export built by saveImageFoShare, whether or not the write
     * succeeded.
     */
    private String tempimagepath =null;
    private Bitmap original = null;
    /**
     * Source photo path from the "imagePath" intent extra; null when the extra is absent.
     */
    private String imagePath =null;
    private String imgpathForEditor =null;
    /**
     * The view whose drawing cache became final_image, kept so the next save can drop that cache
     * first.
     */
    View shapeView =null;

    /**
     * Decoded photo shown by the SandboxView; recycled before replacement in onActivityResult and
     * in onDestroy.
     */
    private Bitmap originalBmp = null;
    /**
     * Capture of the shape screen made by save and written out by shareimage_sharekit.
     */
    private Bitmap final_image =null;
    /**
     * Mutable tinted copy of the current shape, made by setbackgroundtoshapes.
     */
    private Bitmap shapebmp1 = null;
    /**
     * Resource id of the shape on screen. The touch handler compares against it to skip reloading
     * the same shape, and setbackgroundtoshapes decodes whatever id it holds.
     */
    private int aply_dfrntshape_id = 0;

    /**
     * Decodes the image behind the URI in the result intent, then removes its file: it deletes the
     * file at the URI's path and asks the media scanner to drop the matching store entry. Any
     * exception, including a null intent or URI, makes it return null.
     */
    private Bitmap GetImageImageRemaker(Intent data, int resultCode, int requestCode) {


        Bitmap bitmap1 = null;
        try {

            //Image path store
            Uri selectedImage = data.getData();

            // Decoding happens first because the file is removed right below.
            bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

            File f = new File(selectedImage.getPath());

            // A URI whose path does not name an existing file is left alone here; the scan and
            // store deletion below still run.
            if (f.exists()) {
                f.delete();
            }
            // The two conditions are complementary, so exactly one branch runs. Both scan with
            // deletion, and API 18 and below also broadcast a media-mounted intent for the storage
            // root first.
            if (currentApiversion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                scanFile(selectedImage.getPath(), true);
            }
            if (currentApiversion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
                scanFile(selectedImage.getPath(), true);
            }
            // In every case a scan-file broadcast for the same path follows.
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(selectedImage.getPath()));
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);


        } catch (final Exception rex) {
            // The caller passes this null on to a new SandboxView.
            bitmap1 = null;

        }
        return bitmap1;
    }

    /**
     * Reads only the bounds of the file, without pixels, and scales so the longer side equals
     * MaxResolution. Example with MaxResolution 550: a 4000x3000 image has aspect 1.333, giving
     * 550x412 after truncation, while 3000x4000 gives 412x550. A square image takes the portrait
     * branch and comes out 550x550.
     */
    private void getAspectRatio(String path) {
        //Get the image resolution
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        float aspect = (float) options.outWidth / (float) options.outHeight;

        float newWidth, newHeight;
        if (aspect > 1) {// Landscape
            //  -----------------
            // |                 |
            // |_________________|
            newWidth = MaxResolution;
            newHeight = newWidth / aspect;

        } else {// Portrait
            //  ______
            // |      |
            // |      |
            // |      |
            // |______|
            newHeight = MaxResolution;
            newWidth = newHeight * aspect;
        }

        imagwidth = (int) newWidth;
        imageheight = (int) newHeight;


    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three plain rotations are
     * recognised; a missing tag, the normal value, mirrored values or an unreadable file all give
     * 0, and an IOException is only logged.
     */
    private float getImageOrientation(String imagePath) {
        float angle = 0;
        try {
            /* Get the orientation of the image from Exif*/
            ExifInterface exif = new ExifInterface(imagePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return angle;
    }

    /**
     * Decodes imagePath at imagwidth by imageheight in two passes: a bounds-only pass, then a
     * subsampled decode whose result is scaled by a matrix and rotated by orientation. Returns
     * null if the file cannot be opened for the bounds pass.
     */
    public Bitmap getResizedOriginalBitmap() {
        Bitmap bmpData = null;
        BitmapFactory.Options options;
        int orgWidth;
        int orgHeight;
        int newWidth;
        int newHeight;
        int sampleSize;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(boundsStream, null, options);
            closeStream(boundsStream);

            orgWidth = options.outWidth;
            orgHeight = options.outHeight;
            newWidth = imagwidth;
            newHeight = imageheight;

            sampleSize = 1;
        } catch (FileNotFoundException e) {
            return bmpData;
        }
        // Halve until the width fits, then decode; a failed decode goes on with the next halving
        while (true) {
            // Example with a 4000x3000 file and a 550x412 target: 2000 and 1000 are still above
            // 550, so orgWidth becomes 1000 with sampleSize 4. Then 500 fits, the file decodes to
            // about 1000x750, and it is scaled by 0.55 and 0.549 to about 550x412. Only the width
            // is tested. A file narrower than twice the target decodes at sample size 1 and is
            // scaled up, for example a 400 px wide file by 1.375.
            if ((orgWidth / 2) <= newWidth) {
                // The scales use the halved bounds as the expected size of the sampled bitmap.
                float scaleWidth = (float) newWidth / orgWidth;
                float scaleHeight = (float) newHeight / orgHeight;

                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inSampleSize = sampleSize;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                try {
                    FileInputStream sampledStream = new FileInputStream(imagePath);
                    // If decoding returns null, the getWidth call below throws; GetImage catches
                    // it and onCreate then finishes the activity.
                    Bitmap sampledBitmap = BitmapFactory.decodeStream(sampledStream, null, options);
                    closeStream(sampledStream);

                    // Resize
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    // postRotate runs after postScale, so scaling uses the unrotated axes that
                    // getAspectRatio measured. A 90 or 270 degree file therefore ends up with
                    // width and height swapped, such as 412x550 from a 550x412 target.
                    matrix.postRotate(orientation);
                    bmpData = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
                    break;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            orgWidth /= 2;
            orgHeight /= 2;
            sampleSize *= 2;
        }
        return bmpData;
    }

    /**
     * Captures the shape screen into final_image and then frees the shape bitmaps. The capture
     * must come first, since getDrawingCache draws the views that still show those bitmaps.
     */
    private void save() {

        if (shapeView!=null)
        {
            // The previous cache is dropped before a new one is taken; the isRecycled test below
            // covers a final_image that is already recycled.
            shapeView.destroyDrawingCache();
        }
        if (final_image != null) {
            if (!final_image.isRecycled()) {
                final_image.recycle();
                final_image=null;
                System.gc();
            }
        }

        shapeView = parent.findViewById(R.id.shape_screen);
        // Caching must be enabled for getDrawingCache to build and return a bitmap of the view.
        shapeView.setDrawingCacheEnabled(true);
        final_image = shapeView.getDrawingCache();

        if (bt_image != null) {
            if (!bt_image.isRecycled()) {
                bt_image.recycle();
                bt_image=null;
                System.gc();
            }
        }
        if (int_image != null) {
            if (!int_image.isRecycled()) {
                int_image.recycle();
                int_image=null;
                System.gc();
            }
        }

    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0 to 100) to a new file named by a random
     * UUID, creating the folder under the external storage root if needed, and returns that path.
     * On a successful write the file is handed to the media scanner.
     */
    private String saveImageFoShare(String foldername, int quality, Bitmap bitmap_save)   {
        String fullPath = (Environment.getExternalStorageDirectory() + File.separator + foldername + File.separator);
        File dir = new File(fullPath);
        dir.mkdirs();
        String unique = UUID.randomUUID().toString();
        tempimagepath = fullPath + unique + ".jpg";
        File f1 = new File(tempimagepath);
        FileOutputStream fileout = null;
        String[] scanPaths = null;
        try {
            // A UUID name almost never collides, but an existing file would be replaced by a fresh
            // empty one.
            if (f1.exists()) {
                f1.delete();
                f1.createNewFile();
            } else {
                f1.createNewFile();
            }
            fileout = new FileOutputStream(f1);
            BufferedOutputStream buffOut = new BufferedOutputStream(fileout);
            bitmap_save.compress(Bitmap.CompressFormat.JPEG, quality, buffOut);
            buffOut.flush();
            buffOut.close();
            // scanPaths is set only after a successful write. The returned path is the same
            // whether or not the write worked, but a failed write leaves no file there.
            scanPaths = new String[]{f1.toString()};

        } catch (NullPointerException n) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A write that throws leaves buffOut open, so its file stream is closed here.
            if (fileout != null) {
                closeStream(fileout);
            }
        }

        if (scanPaths == null) {
            f1.delete();
        } else {
            // Registers the new file with the media store; the completion callback does nothing.
            MediaScannerConnection.scanFile(this,
                    scanPaths, null, new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String arg0, Uri arg1) {
                        }
                    });
        }
        return tempimagepath;
    }

    /**
     * Asks the media scanner to scan one path. When toDelete is set and the scanner reports a
     * content URI, that media store entry is deleted in the completion callback, which arrives
     * later. Failures while starting the scan are only logged.
     */
    private void scanFile(String path, boolean toDelete) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (toDelete) {
                                if (uri != null) {
                                    getApplicationContext().getContentResolver().delete(uri, null, null);
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Closes a stream once it has been read or written; a failure to close is only logged. */
    private void closeStream(Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* Adding shapes_btn to the  screen */
    private void set_differentshapes_gallery(int[] m_image_ids, int[] shapes_second_image_ids, final int[] shapes_image, boolean Init) {
        // Clearing first lets this run again from the shapes button without duplicating
        // thumbnails.
        shapesSelector.removeAllViews();
        final int arlen = m_image_ids.length;
        for (int i = 0; i < m_image_ids.length; i++) {
            View mView = getLayoutInflater().inflate(R.layout.gallery_images, null);
            final ImageView imageView = (ImageView) mView.findViewById(R.id.gallery_img);
            // The loop index becomes the view id; the touch handler relies on this to find
            // siblings with ids 0 to arlen-1 and to pick shapes_image by id.
            imageView.setId(i);
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream galleryStream = getResources().openRawResource(m_image_ids[i]);
            // Each pass overwrites int_image, and the state drawable set right below replaces this
            // bitmap on the view, so only the last thumbnail bitmap stays referenced by the field.
            int_image = BitmapFactory.decodeStream(galleryStream, null, options);
            closeStream(galleryStream);
            imageView.setImageBitmap(int_image);

            MyButton button = new MyButton(this);
            // MyButton is used only to build the normal and pressed state drawable for thumbnail
            // i.
            Drawable drawable1 = button.setbg(m_image_ids[i], shapes_second_image_ids[i]);
            imageView.setImageDrawable(drawable1);

            shapesSelector.addView(mView);
            shapesSelector.setVisibility(View.VISIBLE);
            // The slide-in animation restarts on the whole selector for each added thumbnail.
            shapesSelector.startAnimation(show_anim);
            // Only the onCreate call passes Init. It presses the first thumbnail and shows
            // shapes_image[0], which matches the initial aply_dfrntshape_id.
            if (Init) {
                if (i==0) mView.setPressed(true);

                BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inPurgeable = true;
                options1.inInputShareable = true;
                InputStream inputStream = getResources().openRawResource(shapes_image[0]);
                bt_image = BitmapFactory.decodeStream(inputStream, null, options);
                closeStream(inputStream);
                Drawable d = new BitmapDrawable(getResources(), bt_image);
                background_shape.setBackground(d);
            }

            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press every thumbnail is released and this one pressed, so only this one
                    // stays pressed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //release all currently-pressed children
                        for (int x = 0; x < arlen; x++) {
                            View viewOnScreen = shapesSelector.findViewById(x);
                            viewOnScreen.setPressed(false);
                        }
                        //press current child
                        v.setPressed(true);
                        // Tapping the shape already on screen reloads nothing, so its tint and
                        // alpha stay.
                        if (aply_dfrntshape_id != shapes_image[imageView.getId()])

                        {
                            // Must be set before setbackgroundtoshapes, which decodes the id
                            // stored here.
                            aply_dfrntshape_id = shapes_image[imageView.getId()];
                            if (iscolorfill)
                            {setbackgroundtoshapes(fillcolor);}
                            else if (!iscolorfill)
                            {

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                options.inInputShareable = true;

                                InputStream inputStream = getResources().openRawResource(aply_dfrntshape_id);
                                bt_image = BitmapFactory.decodeStream(inputStream, null, options);
                                closeStream(inputStream);
                                Drawable d = new BitmapDrawable(getResources(), bt_image);
                                background_shape.setBackground(d);
                            }
                            // The new drawable starts fully opaque, so the seek bar progress is
                            // reapplied as a 0 to 255 alpha.
                            background_shape.getBackground().setAlpha(mseekbar.getProgress());
                            background_shape.invalidate();

                        }
                    }
                    // Pressed state is set again on release because the listener returns true and
                    // consumes the gesture, so the view's own touch handling does not manage it.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //release all currently-pressed children
                        for (int x = 0; x < arlen; x++) {
                            View view2 = shapesSelector.findViewById(x);
                            view2.setPressed(false);
                        }
                        //press current child
                        v.setPressed(true);
                    }
                    return true;
                }
            });


        }
    }
    /**
     * Replaces the frame background with a tinted copy of the current shape. A LightingColorFilter
     * with multiply 0 and add mixedColor sets each pixel's red, green and blue to those of
     * mixedColor and keeps its alpha, so the outline stays and the opaque area takes the color.
     * For example, add 0x00FF00 filters a half-transparent white pixel to half-transparent green.
     */
    private void setbackgroundtoshapes(int mixedColor) {

        LightingColorFilter cf = new LightingColorFilter(0, mixedColor); //color is transformed to a LightingColorFilter
        Paint paint = new Paint();
        paint.setColorFilter(cf);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream inputStream = getResources().openRawResource(aply_dfrntshape_id);
            options.inJustDecodeBounds = false;
            shapebmp1 = BitmapFactory.decodeStream(inputStream, null, options);
            closeStream(inputStream);
            // The copy is mutable and ARGB_8888 because a Canvas can only draw into a mutable
            // bitmap.
            shapebmp1 = shapebmp1.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(shapebmp1);
            // The bitmap is drawn onto itself through the tinting paint, compositing the tinted
            // pixels over the original ones.
            canvas.drawBitmap(shapebmp1, 0, 0, paint);
            Drawable d = new BitmapDrawable(shapebmp1);
            background_shape.setBackgroundDrawable(d);
        } catch (Exception e) {
            // A failed decode or copy is only logged and leaves the previous background in place.
            e.printStackTrace();
        }

    }

    /**
     * View subclass created only as a helper for setbg in the gallery; it is not added to any
     * layout.
     */
    class MyButton extends View {
        public MyButton(Context context) {
            super(context);
        }

        /**
         * Builds a state drawable that shows imgpress when pressed or focused and imgid otherwise.
         * Entries are matched in the order added and the first match wins, so pressed-and-enabled
         * comes first. An enabled thumbnail that is merely focused falls to the second entry
         * rather than the plain enabled one.
         */
        public StateListDrawable setbg(Integer imgid, Integer imgpress) {
            Drawable normal;
            Drawable selected;
            Drawable pressed;
            StateListDrawable bg = new StateListDrawable();

            // From Lollipop on, the themed getDrawable overload is used; older versions have only
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                normal = getResources().getDrawable(imgid, getApplicationContext().getTheme());
                selected = getResources().getDrawable(imgpress, getApplicationContext().getTheme());
                pressed = getResources().getDrawable(imgpress, getApplicationContext().getTheme());
            } else {
                normal = getResources().getDrawable(imgid);
                selected = getResources().getDrawable(imgpress);
                pressed = getResources().getDrawable(imgpress);
            }

            bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
            bg.addState(View.ENABLED_FOCUSED_STATE_SET, selected);
            bg.addState(View.ENABLED_STATE_SET, normal);
            bg.addState(View.FOCUSED_STATE_SET, selected);
            bg.addState(View.PRESSED_STATE_SET, pressed);
            bg.addState(View.EMPTY_STATE_SET, normal); // this should be last
            return bg;
        }
    }

    /**
     * Writes final_image at quality 100 and opens ActivitySave with the file URI, the screen width
     * and the folder name. It depends on save having filled final_image first. If the file is
     * missing after the write, the intent carries a null URI.
     */
    private void shareimage_sharekit() {
        File file = new File(saveImageFoShare(DefaultFolderName,100, final_image));
        Uri uri = null;
        if (file.exists()) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(ActivityEdit.this, ActivitySave.class);
        intent.setData(uri);
        intent.putExtra("picresolution", widthPixel);
        intent.putExtra("foldername",DefaultFolderName);

        startActivity(intent);
        System.gc();
    }

    /**
     * The listener actually attached to the seek bar; moving it sets the alpha of whatever
     * drawable is the frame background at that moment.
     */
    private SeekBar.OnSeekBarChangeListener seeklistner =new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            background_shape.getBackground().setAlpha(progress);

        }
    };

    /**
     * Interface stubs; the seek bar uses seeklistner, so these are not called for it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Animation callbacks left empty; this activity is not registered as the listener of show_anim
     * in this class.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }



    /**
     * Loads the photo named by the intent. Orientation and target size must be computed before
     * getResizedOriginalBitmap, which reads both. A missing extra leaves originalBmp null, and
     * running out of memory shows a toast and finishes. Any other exception nulls originalBmp,
     * after which onCreate finishes the activity.
     */
    public void GetImage() {
        try {
            imagePath = getIntent().getStringExtra("imagePath");

            if (imagePath != null) {
                orientation = getImageOrientation(imagePath);

                getAspectRatio(imagePath);

                originalBmp = getResizedOriginalBitmap();

                if (originalBmp == null){

                    // finish only requests closing; onCreate keeps running to its end, so the
                    // views are still set up.
                    finish();
                }
            }
        } catch (OutOfMemoryError oom) {
            Toast.makeText(
                    getApplicationContext(),
                    "Insufficient memory, please free some memory space",
                    Toast.LENGTH_SHORT).show();
            originalBmp = null;
            finish();
        } catch (Exception e) {
            originalBmp = null;
        }
    }

    /**
     * Sets up the screen in a fixed order: screen metrics, the resolution cap, the photo decode,
     * the views and listeners, then the initial gallery and the photo view. If no photo was
     * decoded, the activity finishes.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_edit);

        getSupportActionBar().hide();

        currentApiversion = Build.VERSION.SDK_INT;

        // Matches shapes_image[0], which the initial gallery pass shows.
        aply_dfrntshape_id= R.drawable.s1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        heightPixel = metrics.heightPixels;
        widthPixel = metrics.widthPixels;

        MaxResolution = widthPixel;

        mseekbar = (SeekBar)findViewById(R.id.seekBar);
        mseekbar.setOnSeekBarChangeListener(seeklistner);

        // Example of the cap: a 1080 px wide screen gives 550, while a 480 px screen keeps 480. It
        // has to be in place before GetImage below.
        if (MaxResolution > 550)
            MaxResolution = 550;
        // Failures are already handled inside GetImage; this catch only keeps onCreate going.
        try {GetImage();}
        catch (Exception ex)
        {

        }




        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));



        parent = (RelativeLayout)findViewById(R.id.shapeparentLayout);
        background_shape = (FrameLayout)findViewById(R.id.shape_frame_background);

        shapesSelector = (LinearLayout)findViewById(R.id.linearLay_shapes);

        seekbarmenu = (LinearLayout)findViewById(R.id.skbarmenu);

        colorsSelector = (LinearLayout)findViewById(R.id.linearLayout_colors);
        selected2 = (LinearLayout)findViewById(R.id.linearLayout_selected2);

        image_screen = (RelativeLayout)findViewById(R.id.shape_screen);

        shape_btn = (ImageView)findViewById(R.id.edit_btn_shapes);
        color_btn = (ImageView)findViewById(R.id.edit_btn_colors);
        edit_shut = (ImageView)findViewById(R.id.imageView_shapes);
        color_shut = (ImageView)findViewById(R.id.imageView_colors);
        done_btn = (Button)findViewById(R.id.shape_done_btn);
        backscreen = (ImageView)findViewById(R.id.imageView_back_edit);

        color1 = (ImageView)findViewById(R.id.color1);
        color2 = (ImageView)findViewById(R.id.color2);
        color3 = (ImageView)findViewById(R.id.color3);
        color4 = (ImageView)findViewById(R.id.color4);
        color5 = (ImageView)findViewById(R.id.color5);
        color6 = (ImageView)findViewById(R.id.color6);
        color7 = (ImageView)findViewById(R.id.color7);
        color8 = (ImageView)findViewById(R.id.color8);
        color9 = (ImageView)findViewById(R.id.color9);
        color10 = (ImageView)findViewById(R.id.color10);
        color11 = (ImageView)findViewById(R.id.color11);
        color12 = (ImageView)findViewById(R.id.color12);

        backscreen.setOnClickListener(this);
        shape_btn.setOnClickListener(this);
        color_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);

        // set color on click
        color1.setOnClickListener(this);
        color2.setOnClickListener(this);
        color3.setOnClickListener(this);
        color4.setOnClickListener(this);
        color5.setOnClickListener(this);
        color6.setOnClickListener(this);
        color7.setOnClickListener(this);
        color8.setOnClickListener(this);
        color9.setOnClickListener(this);
        color10.setOnClickListener(this);
        color11.setOnClickListener(this);
        color12.setOnClickListener(this);

        image_view = (FrameLayout)findViewById(R.id.imageview_frame);

        show_anim = AnimationUtils.loadAnimation(this, R.anim.rightleft_gallery_anims);

        // Setting the height to the screen width makes the shape screen as tall as the display is
        // wide.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)image_screen.getLayoutParams();
        lp.height = widthPixel;
        image_screen.setLayoutParams(lp);
        // The screen starts with the shapes panel open and the colors panel hidden.
        selected2.setVisibility(View.GONE);
        edit_shut.setVisibility(View.VISIBLE);
        color_shut.setVisibility(View.GONE);
        colorsSelector.setVisibility(View.GONE);
        shapesSelector.setVisibility(View.VISIBLE);

        /* Set shapes_btn bitmap */
        set_differentshapes_gallery(shapes_btn_id, shapes_nature_press,shapes_image, true);

        if (originalBmp !=null)
        {
            SandboxView view = new SandboxView(this, originalBmp);

            image_view.addView(view);
        }
        else {finish();}

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {

            // Rebuilds the gallery without Init, so the current shape and tint stay and no
            // thumbnail is shown pressed.
            case R.id.edit_btn_shapes:

                selected2.setVisibility(View.GONE);
                edit_shut.setVisibility(View.VISIBLE);
                color_shut.setVisibility(View.GONE);

                seekbarmenu.setVisibility(View.VISIBLE);
                colorsSelector.setVisibility(View.GONE);
                shapesSelector.setVisibility(View.VISIBLE);
                set_differentshapes_gallery(shapes_btn_id, shapes_nature_press,shapes_image, false);

                break;

            case R.id.edit_btn_colors:

                // Only switches the visible panels; the palette views act on their own clicks.
                colorsSelector.setVisibility(View.VISIBLE);
                shapesSelector.setVisibility(View.GONE);
                seekbarmenu.setVisibility(View.VISIBLE);
                selected2.setVisibility(View.VISIBLE);
                edit_shut.setVisibility(View.VISIBLE);
                color_shut.setVisibility(View.VISIBLE);


                break;

            case R.id.shape_done_btn:


                // Order matters: the ad request runs asynchronously, save must capture before
                // shareimage_sharekit writes final_image, and the drawables are unbound last,
                // which leaves the screen's view tree empty.
                showAdI();
                save();
                shareimage_sharekit();

                unbindeDrawables(findViewById(R.id.shapeparentLayout));
                System.gc();

                break;

            // Clicking on each color fill the back frame layout of shapes_btn with their respective color
            case R.id.color1:

                // Stores the color so later shape picks are tinted too. It then reapplies the seek
                // bar alpha, because setbackgroundtoshapes installs a new, fully opaque drawable.
                iscolorfill =true;
                fillcolor = shapes_color_image[0];
                setbackgroundtoshapes(shapes_color_image[0]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;

            // Same steps for each remaining palette view, using the index one below the view's
            // number.
            case R.id.color2:

                iscolorfill =true;
                fillcolor = shapes_color_image[1];
                setbackgroundtoshapes(shapes_color_image[1]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;

            case R.id.color3:

                iscolorfill =true;
                fillcolor = shapes_color_image[2];
                setbackgroundtoshapes(shapes_color_image[2]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;

            case R.id.color4:

                iscolorfill =true;
                fillcolor = shapes_color_image[3];
                setbackgroundtoshapes(shapes_color_image[3]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;

            case R.id.color5:

                iscolorfill =true;
                fillcolor = shapes_color_image[4];
                setbackgroundtoshapes(shapes_color_image[4]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;


            case R.id.color6:
                iscolorfill =true;
                fillcolor = shapes_color_image[5];
                setbackgroundtoshapes(shapes_color_image[5]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;
            case R.id.color7:
                iscolorfill =true;
                fillcolor = shapes_color_image[6];
                setbackgroundtoshapes(shapes_color_image[6]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;
            case R.id.color8:
                iscolorfill =true;
                fillcolor = shapes_color_image[7];
                setbackgroundtoshapes(shapes_color_image[7]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;
            case R.id.color9:
                iscolorfill =true;
                fillcolor = shapes_color_image[8];
                setbackgroundtoshapes(shapes_color_image[8]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;
            case R.id.color10:
                iscolorfill =true;
                fillcolor = shapes_color_image[9];
                setbackgroundtoshapes(shapes_color_image[9]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;
            case R.id.color11:
                iscolorfill =true;
                fillcolor = shapes_color_image[10];
                setbackgroundtoshapes(shapes_color_image[10]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;
            case R.id.color12:
                iscolorfill =true;
                fillcolor = shapes_color_image[11];
                setbackgroundtoshapes(shapes_color_image[11]);
                background_shape.getBackground().setAlpha(mseekbar.getProgress());
                break;

            case R.id.imageView_back_edit:
                // The back arrow closes this screen and opens ActivityMain, without the drawable
                // unbinding done in onBackPressed.
                Intent Save2Main = new Intent(this,ActivityMain.class);
                finish();
                startActivity(Save2Main);



        }
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only when non-null and not yet recycled, so one already freed by
        // save or onActivityResult is skipped.
        if (final_image != null) {
            if (!final_image.isRecycled()) {
                final_image.recycle();
                final_image=null;
                System.gc();
            }
        }

        if(originalBmp != null ) {
            if (!originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }
        }
        if(original != null ) {
            if (!original.isRecycled()) {
                original.recycle();
                original = null;
                System.gc();
            }
        }

    }

    /**
     * Unbind drawables from view and its children
     * @param view
     */
    private void unbindeDrawables(View view) {

        // Clearing the callback stops a background drawable from referring back to its view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are visited before their parent's removeAllViews, since after removal the loop
        // could not reach them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindeDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    //Function to show admob Interstitial Ad
    private void showAdI() {

        // A loaded ad is shown at once. Otherwise a load is started and the listener shows the ad
        // when it arrives, which is after the rest of onClick, including save and the start of
        // ActivitySave, has already run.
        if (interstitialAd.isLoaded()) {

            interstitialAd.show();

        } else {

            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);

            AdListener adListner = new AdListener() {

                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();

                    interstitialAd.show();
                }
            };
            // Replaces any listener set by an earlier call.
            interstitialAd.setAdListener(adListner);

        }

    }


    /**
     * After the default back handling, drawables are unbound and ActivityMain is started, as the
     * back arrow does but with the unbinding added.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        unbindeDrawables(findViewById(R.id.shapeparentLayout));
        System.gc();
        Intent Save2Main = new Intent(this,ActivityMain.class);
        finish();
        startActivity(Save2Main);
    }

    /**
     * Only requestCode 5 with resultCode 9 is handled. The old photo is recycled before the
     * replacement is decoded, and a fresh SandboxView built with the application context replaces
     * the old one. A failed decode still creates the view, with a null bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            if (resultCode == 9) {

                if(originalBmp != null) {
                    if(!originalBmp.isRecycled()) {
                        originalBmp.recycle();
                        originalBmp = null;
                        System.gc();
                    }
                }

                originalBmp = GetImageImageRemaker(data, resultCode, requestCode);
                SandboxView view = new SandboxView(getApplicationContext(), originalBmp);
                image_view.removeAllViews();
                image_view.addView(view);

            }
        }
    }
}
