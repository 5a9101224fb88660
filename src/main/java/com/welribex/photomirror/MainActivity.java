/*
 * Lets the user load a photo, mirror it by joining a flipped copy beside or below it, write the
 * result back over the source file, share it, or open it in the Aviary editor. The photo can come
 * from the gallery picker, from a share or view intent, or back from the editor. onCreate wires
 * every button; the picker and editor reply through onActivityResult, while incoming intents pass
 * through onResume into handleIntent and the background DownloadAsync task. Every path reads and
 * replaces selectedImage, and selectedImageWidth and selectedImageHeight must match its size. The
 * flags GET_IMG_OK, SAVE_TYPE and the two *_PROCESSED flags decide which mirror, save and edit
 * actions run. startFeather sets the editor's session id and output path, and the editor's result
 * cancels or clears them.
 */
package com.welribex.photomirror;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.common.AviaryIntent;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.aviary.android.feather.common.utils.StringUtils;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageSizes;
import com.google.android.gms.analytics.Tracker;
import com.sbstrm.appirater.Appirater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This is the main activity.
 * <p/>
 * It lets the user pick an image, mirror it horizontally or vertically, save and share it,
 * and open it in the Aviary editor ({@link FeatherActivity}).
 * <p/>
 * It also handles images received through {@link Intent#ACTION_SEND} or {@link Intent#ACTION_VIEW}.
 */

public class MainActivity extends Activity {


    /**
     * The log tag
     */
    public static final String LOG_TAG = "aviary-launcher";

    /**
     * Becomes true once an image has been decoded or its load started; the mirror buttons do
     * nothing while it is false.
     */
    private boolean GET_IMG_OK;
    /**
     * With HORIZONTAL_PROCESSED, blocks the same mirror twice in a row: each mirror sets its own
     * flag and clears the other, so directions can alternate but not repeat.
     */
    private boolean VERTICAL_PROCESSED;
    private boolean HORIZONTAL_PROCESSED;
    /**
     * 0 means nothing to write, so save and the overwrite before editing are skipped; 1 is a
     * freshly loaded image and 2 a mirrored one. Both nonzero values write selectedImage as PNG in
     * the same way.
     */
    private int SAVE_TYPE;
    /**
     * Request code for the {@link FeatherActivity} intent
     */
    private static final int ACTION_REQUEST_FEATHER = 100;
    /**
     * Request code for the gallery pick and crop, told apart from the editor's in
     * onActivityResult.
     */
    private static final int ACTION_REQUEST_GALLERY = 99;

    /**
     * Sent both to the SDK's preload service in onCreate and to the editor intent as
     * extra-api-key-secret.
     */
    private static final String API_SECRET = "YOUR_API_SECRET";

    /**
     * Name of the main folder for your images
     */
    private static final String FOLDER_NAME = "MirroEffect";
    /**
     * Dialog id passed to showDialog when startFeather finds external storage not mounted.
     */
    private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;

    /**
     * The working bitmap that every flip, mirror, save, share and edit reads, and that each of
     * them replaces with its result.
     */
    private Bitmap selectedImage;

    /**
     * Session id for the hi-res editing session
     */
    private String mSessionId;

    /**
     * Api key
     */
    private String mApiKey;

    /**
     * Current {@link android.net.Uri} for the image currently displayed
     */
    Uri mImageUri;

    /**
     * Output file path of the editor
     */
    String mOutputFilePath;

    /**
     * Current folder for saving the images
     */
    private File mGalleryFolder;

    /**
     * Default width of the displayed image
     */
    int imageWidth;

    /**
     * Default height of the displayed image
     */
    int imageHeight;

    /**
     * Current selected image width
     */
    int selectedImageWidth;

    /**
     * Current selected image height
     */
    int selectedImageHeight;

    /**
     * Set by getTempFile and startFeather to a Mirror plus milliseconds .jpg name; filePath joins
     * it to the external storage root, and the picker's cropped output is decoded from that path.
     */
    String fileName;
    String filePath;
    String imgPath;
    LinearLayout adlayout;
    /**
     * Static, so the back-press state is shared by every instance in the process: the first back
     * press runs the rating prompt and the second one finishes.
     */
    static boolean allowBack = false;
    View mImageContainer;
    /**
     * Holds the last mirrored bitmap; save and edit also point it at selectedImage after writing.
     */
    private Bitmap bitmap;
    int secondWidth;
    int secondHeight;
    private ImageView moreapps;
    TextView promotext;
    private TextView privacy_policy;
    private ImageView outputview;
    private ImageView sethorizontal;
    private ImageView setvertical;
    private ImageView share;
    /**
     * Analytics tracker for this screen, used by the click events sent from the button listeners.
     */
    public Tracker tracker;

    /**
     * Builds the screen, sets the no-image state and attaches every listener. No image loads here:
     * that starts in onResume for incoming intents or in onActivityResult after the picker. It
     * ends by preloading the editor SDK and reading the API key in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        // A window feature must be requested before content is set, otherwise the platform throws,
        // so this comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.setContentView(R.layout.activity_main);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A second layout is inflated and laid over the main one, filling the whole window.
        LinearLayout newview = (LinearLayout) inflater.inflate(R.layout.activity_mainover, null);
        win.addContentView(newview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starting state: no image, nothing to save, neither mirror done.
        GET_IMG_OK = false;
        SAVE_TYPE = 0;
        VERTICAL_PROCESSED = false;
        HORIZONTAL_PROCESSED = false;

        tracker = Constant.initialiseTracker(MainActivity.this, "Main Activity");

        adlayout = (LinearLayout) findViewById(R.id.ad_linearlayout);
        Constant.setad(MainActivity.this, adlayout);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The display size divided by 1.5 gives the decode bounds used by DownloadAsync; a
        // 1080x1920 screen gives 720x1280.
        imageWidth = (int) (metrics.widthPixels / 1.5);
        imageHeight = (int) (metrics.heightPixels / 1.5);
        promotext = (TextView) findViewById(R.id.promotext);
        promotext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://promo.example/reload.aspx"));
                startActivity(browser_intent);
                // Passing 0 for both animations opens the browser without a transition.
                overridePendingTransition(0, 0);
            }
        });

        privacy_policy = (TextView) findViewById(R.id.privacy_policy);
        privacy_policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.privacy.example/privacy-policy.php"));
                startActivity(intent);
            }
        });

        share = (ImageView) findViewById(R.id.share);
        // Share stays hidden until a save succeeds, since it sends the current image.
        share.setVisibility(View.GONE);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(getApplicationContext(), "Please wait..", Toast.LENGTH_SHORT).show();
                    // The current image is written as a full-quality PNG named toshare.png in the
                    // app's external cache dir, and its file uri is attached to the share chooser.
                    // A failed write is ignored, so the intent still goes out with whatever that
                    // file holds.
                    File dir = getApplicationContext().getExternalCacheDir();
                    File tempfile = new File(dir, "toshare.png");
                    try {
                        FileOutputStream fos = new FileOutputStream(tempfile);
                        selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");

                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + tempfile));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Download this app from playstore and give your images a different look https://play.google.com/store/apps/details?id=com.welribex.photomirror");
                    startActivity(Intent.createChooser(shareIntent, "Share photo"));
                } catch (Exception e1) {
                }
            }
        });

        moreapps = (ImageView) findViewById(R.id.moreapps);
        // Hidden until a save succeeds, as the share button is.
        moreapps.setVisibility(View.GONE);
        moreapps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Constant.sendClickEvent(tracker, "Main Activity", "Clicked", "More Apps Button");
                Intent in = new Intent(MainActivity.this, MoreApps.class);
                startActivity(in);
            }
        });

        outputview = (ImageView) findViewById(R.id.outputview);
        // Placeholder drawable shown until an image is loaded.
        outputview.setImageResource(R.drawable.information);

        sethorizontal = (ImageView) findViewById(R.id.sethorizontal);
        // The single-flip buttons appear only once an image is loaded, and they disappear again
        // after a mirror.
        sethorizontal.setVisibility(View.GONE);
        sethorizontal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Constant.sendClickEvent(tracker, "Main Activity", "Clicked", "horizontal Button");

                // Flips the image in place at the same size; setHorizontal recycles the old
                // bitmap, so the view must get the returned one right away.
                selectedImage = setHorizontal(selectedImage);
                outputview.setImageBitmap(selectedImage);
            }
        });

        setvertical = (ImageView) findViewById(R.id.setvertical);
        setvertical.setVisibility(View.GONE);
        setvertical.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Constant.sendClickEvent(tracker, "Main Activity", "Clicked", "Vertical Button");

                // Same as the horizontal flip but upside down; the old bitmap is recycled inside
                // setVertical.
                selectedImage = setVertical(selectedImage);
                outputview.setImageBitmap(selectedImage);
            }
        });

        Constant.showInterstitialAd(MainActivity.this);

        // Main container of the UI we defined above
        mImageContainer = findViewById(R.id.image_container);

		/*
		 * Creates a folder called 'MirroEffect' inside the device's Pictures
		 * folder.
		 */
        mGalleryFolder = createFolders();

        /*
		 * Register the context menu to the image_container main container
		 */
        registerForContextMenu(mImageContainer);
        // The picker is asked to crop and write a PNG to a fresh timestamped file. getTempUri also
        // records fileName, and onActivityResult later rebuilds filePath from it to find the
        // output. Only picker apps that honour these extras produce that file.
        ImageView button = (ImageView) findViewById(R.id.getimg);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("output", getTempUri());
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.PNG.toString());
                startActivityForResult(intent, ACTION_REQUEST_GALLERY);
            }
        });

        button = (ImageView) findViewById(R.id.editImageViewId);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(getApplicationContext(), "Please wait..", Toast.LENGTH_SHORT).show();
                    ImageView imgEdit = ((ImageView) findViewById(R.id.editImageViewId));
                    // Blocks repeat launches until onActivityResult makes it clickable again, on
                    // both OK and cancel, or until writing the image fails.
                    imgEdit.setClickable(false);
                    // With an image in hand, the current selectedImage is first written over
                    // mImageUri as PNG, so that the editor opens the mirrored result and not the
                    // original. Only then does the editor launch.
                    if (SAVE_TYPE != 0) {
                        OutputStream fout = null;
                        try {
                            fout = getContentResolver().openOutputStream(mImageUri);
                            Log.e("mImageUri in edit...", "" + mImageUri);
                            if (SAVE_TYPE == 1) {
                                selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fout);
                                bitmap = selectedImage;
                            }
                            if (SAVE_TYPE == 2) {
                                selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fout);
                                bitmap = selectedImage;
                            }
                            fout.flush();
                            fout.close();
                            startFeather(mImageUri);
                        } catch (IOException e) {
                            // The editor never opened, so the button is made clickable again here;
                            // otherwise it would stay disabled.
                            v.setClickable(true);
                        }

                    } else if (mImageUri != null) {
                        // With no image state, the editor still opens on an existing uri as it
                        // stands, without writing anything first.
                        startFeather(mImageUri);
                    }
                } catch (Exception e) {
                    v.setClickable(true);
                }
            }

        });

        final ImageView horizontal = (ImageView) findViewById(R.id.horizontal);
        horizontal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Runs only with an image loaded and when the last mirror was not already
                    // horizontal.
                    if (GET_IMG_OK == true && HORIZONTAL_PROCESSED == false) {
                        Matrix m1 = new Matrix();
                        // A -1 x-scale inside createBitmap yields a left-right mirrored copy of
                        // the same size.
                        m1.setScale(-1, 1);
                        Bitmap temp = Bitmap.createBitmap(selectedImage, 0, 0, selectedImageWidth, selectedImageHeight, m1, false);
                        // The stretched copy serves only as a bitmap of double width. The original
                        // is then drawn on its left half and the mirror on its right, painting
                        // over all of it. For example, 800x600 becomes 1600x600.
                        bitmap = Bitmap.createScaledBitmap(selectedImage, selectedImageWidth + temp.getWidth(), selectedImageHeight, true);
                        Paint paint = new Paint();
                        paint.setDither(true);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        Canvas c = new Canvas(bitmap);
                        c.drawBitmap(selectedImage, 0, 0, paint);
                        c.drawBitmap(temp, selectedImageWidth, 0, paint);
                        outputview.setImageBitmap(bitmap);
                        selectedImage = bitmap;
                        // The working width is now the doubled one, so a vertical pass takes the
                        // whole pair.
                        selectedImageWidth = bitmap.getWidth();
                        if (temp != null) {
                            temp.recycle();
                        }
                        // INVISIBLE keeps the layout space but hides the single flips, which would
                        // work on the tracked size of the joined image.
                        sethorizontal.setVisibility(View.INVISIBLE);
                        setvertical.setVisibility(View.INVISIBLE);
                        // Blocks a second horizontal mirror but lets a vertical one follow, so
                        // 800x600 goes to 1600x600 and then 1600x1200, a four-way tile.
                        HORIZONTAL_PROCESSED = true;
                        VERTICAL_PROCESSED = false;
                        // Marks the result as mirrored for save and edit, and swaps the promo text
                        // for the ad bar.
                        SAVE_TYPE = 2;
                        promotext.setVisibility(View.GONE);
                        adlayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

        });


        final ImageView vertical = (ImageView) findViewById(R.id.vertical);
        vertical.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The vertical counterpart: runs only with an image loaded and when the last
                    // mirror was not vertical.
                    if (GET_IMG_OK == true && VERTICAL_PROCESSED == false) {
                        Matrix m1 = new Matrix();
                        // A -1 y-scale gives an upside-down copy, which is drawn under the
                        // original.
                        m1.setScale(1, -1);
                        Bitmap temp = Bitmap.createBitmap(selectedImage, 0, 0, selectedImageWidth, selectedImageHeight, m1, false);
                        // The height is doubled the same way, so 800x600 becomes 800x1200 with the
                        // flipped copy in the lower half.
                        bitmap = Bitmap.createScaledBitmap(selectedImage, selectedImageWidth, selectedImageHeight + temp.getHeight(), true);
                        Paint paint = new Paint();
                        paint.setDither(true);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        Canvas c = new Canvas(bitmap);
                        c.drawBitmap(selectedImage, 0, 0, paint);
                        c.drawBitmap(temp, 0, selectedImageHeight, paint);
                        outputview.setImageBitmap(bitmap);
                        selectedImage = bitmap;
                        // The tracked height becomes the doubled one, so a later horizontal mirror
                        // takes the whole stacked pair.
                        selectedImageHeight = bitmap.getHeight();
                        if (temp != null) {
                            temp.recycle();
                        }
                        sethorizontal.setVisibility(View.INVISIBLE);
                        setvertical.setVisibility(View.INVISIBLE);
                        // Blocks a repeat vertical mirror and allows a horizontal one next.
                        VERTICAL_PROCESSED = true;
                        HORIZONTAL_PROCESSED = false;
                        SAVE_TYPE = 2;
                        promotext.setVisibility(View.GONE);
                        adlayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

        });
        final ImageView saveimg = (ImageView) findViewById(R.id.save);
        saveimg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Saving writes the current image as PNG over the file behind mImageUri, not
                    // into a new file. With SAVE_TYPE 0, nothing happens.
                    if (SAVE_TYPE != 0) {
                        OutputStream fout = null;
                        try {
                            // An IOException from opening or writing the stream skips the success
                            // toast, the button changes and the media scan.
                            fout = getContentResolver().openOutputStream(mImageUri);
                            if (SAVE_TYPE == 1) {
                                selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fout);
                                bitmap = selectedImage;
                            }
                            if (SAVE_TYPE == 2) {
                                selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fout);
                                bitmap = selectedImage;
                            }
                            fout.flush();
                            fout.close();
                            Toast.makeText(getApplicationContext(),
                                    "Images saved to gallery.", Toast.LENGTH_SHORT).show();
                            // After a successful save, share and more-apps appear and the ad bar
                            // hides.
                            moreapps.setVisibility(View.VISIBLE);
                            share.setVisibility(View.VISIBLE);
                            adlayout.setVisibility(View.GONE);
                            // The scan uses mImageUri's path, the file just written, so the gallery
                            // reflects the overwritten image.
                            MediaScannerConnection.scanFile(MainActivity.this,
                                    new String[]{mImageUri.getPath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        } catch (IOException e) {
                        }
                    }
                } catch (Exception e) {
                }
            }

        });


        /*
		 * Pre-loading phase of the SDK
		 */
        Intent initServiceIntent = AviaryIntent.createCdsInitIntent(getBaseContext(), API_SECRET, null);
        // Starts the editor SDK's preload service with the secret, ahead of any editing.
        startService(initServiceIntent);

		/* Reads the api-key in background */
        new ApiKeyReader().execute();

    }

    /**
     * Builds a Mirror plus current milliseconds .jpg path in the external storage root, but only
     * while storage is mounted, and creates the empty file there. Failures to create it are
     * ignored. As a side effect it sets fileName, which the picker-result handling depends on.
     */
    private File getTempFile() {
        File file = null;
        if (isSDCARDMOUNTED()) {
            fileName = "Mirror" + System.currentTimeMillis() + ".jpg";
            file = new File(Environment.getExternalStorageDirectory(),
                    fileName);
        }
        try {
            file.createNewFile();
        } catch (IOException e) {

        }
        return file;
    }

    /**
     * Wraps getTempFile's path in a file uri for the picker's output extra, so each call makes a
     * new file and a new fileName.
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * True only for MEDIA_MOUNTED, which means readable and writable; a read-only mount counts as
     * not mounted.
     */
    private boolean isSDCARDMOUNTED() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;

    }


    /**
     * Fills the options menu from R.menu.main; returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Turns img 90 degrees about the centre of the tracked width and height. The input is recycled
     * only when a new bitmap comes back; on OutOfMemoryError, img is returned unchanged.
     */
    public Bitmap rotate(Bitmap img) {
        Matrix mtx = new Matrix();
        mtx.setRotate(90, selectedImageWidth / 2.0f, selectedImageHeight / 2.0f);

        try {
            Bitmap tmp = Bitmap.createBitmap(img, 0, 0, selectedImageWidth, selectedImageHeight, mtx, true);
            if (img != tmp) {
                img.recycle();
                img = tmp;
            }
        } catch (OutOfMemoryError ex) {
            //Out of Memory error
        }
        return img;
    }

    /**
     * Returns a mirrored copy of the tracked width by height region and recycles the input. The
     * tracked size must fit inside img, since createBitmap rejects a larger region. On
     * OutOfMemoryError, img comes back unchanged and not recycled.
     */
    public Bitmap setHorizontal(Bitmap img) {
        Matrix mtx = new Matrix();
        mtx.setScale(-1, 1);

        try {
            Bitmap tmp = Bitmap.createBitmap(img, 0, 0, selectedImageWidth, selectedImageHeight, mtx, false);
            if (img != tmp) {
                img.recycle();
                img = tmp;
            }
        } catch (OutOfMemoryError ex) {
            //Out of Memory error
        }
        return img;
    }

    /**
     * Upside-down copy under the same rules as setHorizontal: the tracked size must fit the input,
     * and the input is recycled only when a new bitmap replaces it.
     */
    public Bitmap setVertical(Bitmap img) {
        Matrix mtx = new Matrix();
        mtx.setScale(1, -1);

        try {
            Bitmap tmp = Bitmap.createBitmap(img, 0, 0, selectedImageWidth, selectedImageHeight, mtx, false);
            if (img != tmp) {
                img.recycle();
                img = tmp;
            }
        } catch (OutOfMemoryError ex) {
            //Out of Memory error
        }
        return img;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including after the picker or editor returns.
        Log.i(LOG_TAG, "onResume");

        super.onResume();

		/*
         * Getting the current intent and verify for ACTION_VIEW and ACTION_SEND
		 * intents.
		 */
        Intent intent = getIntent();
        if (null != intent) {
            handleIntent(intent);
            // Swapping in an empty intent makes later resumes find no action, so the same shared
            // image is not loaded again on each return.
            setIntent(new Intent()); // reset intent
        }
    }

    /**
     * Turns an incoming share or view intent into a background load. The UI and flags are set for
     * a loaded image before decoding starts, so GET_IMG_OK is true while DownloadAsync is still
     * running.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Only SEND and VIEW bring an image, so only they set the UI and state flags below. Any
        // other action, and the null action from the reset intent, leaves everything as it was.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            try {
                sethorizontal.setVisibility(View.VISIBLE);
                setvertical.setVisibility(View.VISIBLE);
                promotext.setVisibility(View.GONE);
                adlayout.setVisibility(View.GONE);
                GET_IMG_OK = true;
                SAVE_TYPE = 1;
                VERTICAL_PROCESSED = false;
                HORIZONTAL_PROCESSED = false;
            } catch (OutOfMemoryError ex) {
                GET_IMG_OK = false;
                SAVE_TYPE = 0;
                return;
            }
            // A share intent carries the image in EXTRA_STREAM; a view intent carries it as its
            // data uri. A share intent without that extra sets the flags but loads nothing.
            if (Intent.ACTION_SEND.equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
                    Log.d("Intent.ACTION_SEND", "data: " + uri.toString());
					/* the returned uri */
                    loadAsync(uri);
                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                Log.d(Intent.ACTION_VIEW, "data: " + uri.toString());
                loadAsync(uri);
            }
        }
    }

    /**
     * Handles the picker and editor replies. A successful pick decodes the crop output from
     * filePath; a successful edit reloads the image, clears the session and resets the flags. A
     * cancelled edit deletes the editor's session and output file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case ACTION_REQUEST_GALLERY: {
                    if (data != null) {
                        try {
                            // The picker may return no uri when it wrote only to the output file,
                            // so the file uri of the temp path stands in as the save and edit
                            // target.
                            mImageUri = data.getData();
                            File sdCard = Environment
                                    .getExternalStorageDirectory();
                            // The decode below reads from filePath, the crop output, whatever uri
                            // the picker returned.
                            filePath = sdCard + "/" + fileName;
                            if (mImageUri == null) {
                                mImageUri = Uri.parse("file://" + filePath);

                            }
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inDither = false;
                            options.inPurgeable = false;
                            // The first pass reads only the dimensions, without allocating pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(filePath, options);
                            selectedImageWidth = options.outWidth;
                            selectedImageHeight = options.outHeight;

                            // The sample size follows the longer side: 4000 or more gives 3, 2000
                            // or more gives 2, anything else 1. A 3000x2000 photo gets 2 and
                            // decodes to about 1500x1000, which keeps large photos within memory.
                            if (selectedImageWidth > selectedImageHeight) {
                                if (selectedImageWidth >= 4000) {
                                    options.inSampleSize = 3;
                                } else if (selectedImageWidth >= 2000) {
                                    options.inSampleSize = 2;
                                } else {
                                    options.inSampleSize = 1;
                                }
                            } else {
                                if (selectedImageHeight >= 4000) {
                                    options.inSampleSize = 3;
                                } else if (selectedImageHeight >= 2000) {
                                    options.inSampleSize = 2;
                                } else {
                                    options.inSampleSize = 1;
                                }
                            }
                            ImageView imgEdit = ((ImageView) findViewById(R.id.editImageViewId));
                            // The edit button was disabled when the editor launched, so any
                            // successful pick re-enables it.
                            imgEdit.setClickable(true);
                            // A second bounds pass with the sample size set reports the scaled
                            // size, so the tracked width and height match the bitmap about to be
                            // decoded.
                            BitmapFactory.decodeFile(filePath, options);
                            selectedImageWidth = options.outWidth;
                            selectedImageHeight = options.outHeight;
                            // Turning bounds-only off makes the next call allocate and return the
                            // real bitmap.
                            options.inJustDecodeBounds = false;

                            try {
                                selectedImage = BitmapFactory.decodeFile(
                                        filePath, options);
                                outputview.setImageBitmap(selectedImage);
                                sethorizontal.setVisibility(View.VISIBLE);
                                setvertical.setVisibility(View.VISIBLE);
                                promotext.setVisibility(View.GONE);
                                adlayout.setVisibility(View.GONE);
                                GET_IMG_OK = true;
                                SAVE_TYPE = 1;
                                VERTICAL_PROCESSED = false;
                                HORIZONTAL_PROCESSED = false;
                            } catch (OutOfMemoryError ex) {
                                // Out of memory leaves no usable image, so mirror, save and edit
                                // are turned off.
                                GET_IMG_OK = false;
                                SAVE_TYPE = 0;
                                return;
                            }

                        } catch (Exception e) {
                        }
                    }
                    break;
                }

                case ACTION_REQUEST_FEATHER: {
                    try {
                        // The edit counts as changed unless the editor's extras say otherwise, and
                        // that includes a reply with no extras at all.
                        boolean changed = true;
                        ImageView imgEdit = ((ImageView) findViewById(R.id.editImageViewId));
                        imgEdit.setClickable(true);

                        if ( null != data ) {
                            // an extras bundle can be null
                            Bundle extra = data.getExtras();

                            if ( null != extra ) {
                                changed = extra.getBoolean( "bitmap-changed" );
                            }
                        }

                        // The user pressed done without editing: the image is decoded again from
                        // filePath with the same sampling as a fresh pick, and the flags are
                        // reset.
                        if ( ! changed ) {
                            mImageUri = data.getData();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inDither = false;
                            options.inPurgeable = false;
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(filePath, options);
                            selectedImageWidth = options.outWidth;
                            selectedImageHeight = options.outHeight;

                            if (selectedImageWidth > selectedImageHeight) {
                                if (selectedImageWidth >= 4000) {
                                    options.inSampleSize = 3;
                                } else if (selectedImageWidth >= 2000) {
                                    options.inSampleSize = 2;
                                } else {
                                    options.inSampleSize = 1;
                                }
                            } else {
                                if (selectedImageHeight >= 4000) {
                                    options.inSampleSize = 3;
                                } else if (selectedImageHeight >= 2000) {
                                    options.inSampleSize = 2;
                                } else {
                                    options.inSampleSize = 1;
                                }

                            }
                            BitmapFactory.decodeFile(filePath, options);
                            selectedImageWidth = options.outWidth;
                            selectedImageHeight = options.outHeight;
                            options.inJustDecodeBounds = false;

                            try {
                                selectedImage = BitmapFactory.decodeFile(
                                        filePath, options);
                                outputview.setImageBitmap(selectedImage);
                                sethorizontal.setVisibility(View.VISIBLE);
                                setvertical.setVisibility(View.VISIBLE);
                                promotext.setVisibility(View.GONE);
                                adlayout.setVisibility(View.GONE);
                                GET_IMG_OK = true;
                                SAVE_TYPE = 1;
                                VERTICAL_PROCESSED = false;
                                HORIZONTAL_PROCESSED = false;
                            } catch (OutOfMemoryError ex) {
                                GET_IMG_OK = false;
                                SAVE_TYPE = 0;
                                return;
                            }
                            Log.w(LOG_TAG, "User did not modify the image, but just clicked on 'Done' button");
                        }
                        // Runs on both branches: it recycles the bitmap now shown and loads the
                        // editor's returned uri in the background, which replaces the decode just
                        // above once it finishes.
                        loadAsync(data.getData());
                        // Removes the finished session's row from the editor's provider.
                        onSaveCompleted(mOutputFilePath);
                        try {
                            // The flags are set again right away, because the background load has
                            // not finished yet.
                            sethorizontal.setVisibility(View.VISIBLE);
                            setvertical.setVisibility(View.VISIBLE);
                            promotext.setVisibility(View.GONE);
                            adlayout.setVisibility(View.GONE);
                            GET_IMG_OK = true;
                            SAVE_TYPE = 1;
                            VERTICAL_PROCESSED = false;
                            HORIZONTAL_PROCESSED = false;
                        } catch (OutOfMemoryError ex) {
                            GET_IMG_OK = false;
                            SAVE_TYPE = 0;
                            return;
                        }

                        break;
                    } catch (Exception e) {

                        break;
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {

            switch (requestCode) {
                case ACTION_REQUEST_GALLERY:
                    // A cancelled pick leaves the current image and state as they were.
                    break;

                case ACTION_REQUEST_FEATHER: {
                    try {
                        ImageView imgEdit = ((ImageView) findViewById(R.id.editImageViewId));
                        // A cancelled edit re-enables the button and removes the session and the
                        // output file that startFeather created, so nothing from it stays on disk.
                        imgEdit.setClickable(true);
                        if (null != mSessionId)
                            deleteSession(mSessionId);
                        if (null != mOutputFilePath) {
                            deleteFileNoThrow(mOutputFilePath);
                            mOutputFilePath = null;
                        }
                        break;
                    } catch (Exception e) {

                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the platform's default finish does not run.
        boolean status = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press: clears the dontshow flag in the preferences file named after the
            // package with an .appirater suffix, then calls Appirater.appLaunched. The second
            // press finishes the activity and resets the flag for the next time.
            if (!allowBack) {
                SharedPreferences settings = getSharedPreferences(
                        getPackageName() + ".appirater", Context.MODE_PRIVATE);
			/* Get in-app preference editor */
                SharedPreferences.Editor editor = settings.edit();

                if (null != editor) {
                    editor.putBoolean("dontshow", false);
                    editor.commit();
                }
                Appirater.appLaunched(this);

                allowBack = true;
            } else {
                allowBack = false;
                finish();
            }

        } else {
            // Any other key goes to the default handling.
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    /**
     * Start the FeatherActivity intent
     *
     * @param uri
     */
    private void startFeather(Uri uri) {
        // Opens the editor on uri, writing to a new file in the gallery folder, and stores that
        // path and a new session id for onActivityResult. When storage is not mounted, only the
        // dialog is shown.
        Log.d("startFeather", "uri: " + uri);

        // first check if external storage is available.

        if (!isExternalStorageAvilable())
            showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
        else {
            // A new timestamped name is made for filePath only when none exists, such as after a
            // SEND or VIEW intent.
            if (filePath == null) {
                fileName = "Mirror" + System.currentTimeMillis() + ".jpg";
                File sdCard = Environment
                        .getExternalStorageDirectory();
                filePath = sdCard + "/" + fileName;
            }

            // The editor writes to a new file of its own, kept so a cancelled edit deletes only
            // that file and never the picked image.
            mOutputFilePath = getNextFileName().getAbsolutePath();

            // The request code ties the reply back to the ACTION_REQUEST_FEATHER case.
            Intent newIntent = new Intent( MainActivity.this, FeatherActivity.class );

            // sets the input image url
            newIntent.setData( uri );

            // you have to pass your Aviary api10_key_secret
            newIntent.putExtra( "extra-api-key-secret", API_SECRET);
            // sets the output image uri
            newIntent.putExtra( "output", Uri.parse( "file://" + mOutputFilePath ) );
            // set the output format
            newIntent.putExtra("output-format", Bitmap.CompressFormat.PNG.name());
            // sets the output quality
            newIntent.putExtra("output-quality", 90);
            newIntent.putExtra("white-label", true);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics( metrics );
            // The longer display side divided by 1.2 caps the editor's image size: a 1920-pixel
            // side gives 1600.
            int max_size = Math.max(metrics.widthPixels, metrics.heightPixels);
            max_size = (int) ( max_size / 1.2F );
            newIntent.putExtra("max-image-size", max_size);
            // The session id is the SHA-256 of the current milliseconds joined with the API key
            // text. It is kept in mSessionId so that a finish or cancel can delete the session
            // later.
            mSessionId = StringUtils.getSha256(System.currentTimeMillis() + mApiKey);
            Log.d(LOG_TAG, "session: " + mSessionId + ", size: " + mSessionId.length());
            newIntent.putExtra("output-hires-session-id", mSessionId);

            // Don't'forget about starting the activity for result.
            // the request code is used to identify the activity that returns
            // the result
            newIntent.putExtra("save-on-no-changes", true);
            startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
        }

    }

    private boolean isExternalStorageAvilable() {
        // check if external storage is available
        String state = Environment.getExternalStorageState();

        // Same mounted-only check as isSDCARDMOUNTED.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Return the file for the next capture.
     *
     * @return
     */
    private File getNextFileName() {
        // Names the editor's output photoart_ plus milliseconds .jpg in the gallery folder; gives
        // null when that folder is unset or missing.
        if (null != mGalleryFolder && mGalleryFolder.exists()) return new File(mGalleryFolder, "photoart_" + System.currentTimeMillis() + ".jpg");
        return null;
    }

    /**
     * Simple handler to save the Api Key
     *
     * @param value
     */
    private void setApiKey(String value) {
        // Receives the key from ApiKeyReader on the UI thread; a null key also opens an alert that
        // explains the missing manifest entry.
        Log.i(LOG_TAG, "api-key: " + value);
        mApiKey = value;
        if (null == value) {
            String text = "API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> " +
                    "inside the <application /> tag of your AndroidManifest.xml file?";
            new AlertDialog.Builder(this).setTitle("API-KEY Missing!").setMessage(text).show();
        }
    }

    /**
     * Creates the folder for the saved images
     *
     * @return
     */
    private File createFolders() {

        // Uses the public Pictures directory on Froyo and later, and the storage root before that.
        // It returns the MirroEffect subfolder if it exists or can be made, and otherwise the
        // storage root, so editor output still has a folder.
        File baseDir;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        if (baseDir == null)
            return Environment.getExternalStorageDirectory();

        Log.d(LOG_TAG, "Pictures folder: " + baseDir.getAbsolutePath());
        File aviaryFolder = new File(baseDir, FOLDER_NAME);

        if (aviaryFolder.exists())
            return aviaryFolder;
        if (aviaryFolder.mkdirs())
            return aviaryFolder;

        return Environment.getExternalStorageDirectory();
    }

    /**
     * Tell the media scanner about the new file so that it is immediately available to the user.
     *
     * @param filepath
     */
    private void updateMedia(String filepath) {
        // Asks the media scanner to index the file, with no mime type and no completion callback.
        Log.i(LOG_TAG, "updateMedia: " + filepath);
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filepath}, null, null);
    }

    /**
     * Load the image at the given uri in background
     *
     * @param uri
     */
    private void loadAsync(Uri uri) {

        // Frees the bitmap behind the current BitmapDrawable before the next decode, so two full
        // images are not held at once. This recycles selectedImage whenever it is the one on
        // screen.
        Log.i(LOG_TAG, "loadAsync: " + uri);
        Drawable current = outputview.getDrawable();
        if ( current != null ) {
            if ( current instanceof BitmapDrawable ) {
                if (null != ((BitmapDrawable) outputview.getDrawable()).getBitmap()) {
                    ((BitmapDrawable) outputview.getDrawable()).getBitmap().recycle();
                }
            }
        }

        outputview.setImageDrawable(null);
        // Stays null until setImageURI sets it after a successful decode, so a failed load leaves
        // no save or edit target.
        mImageUri = null;

        // run worker thread to load bitmap

        DownloadAsync downloaderAsync = new DownloadAsync();

        downloaderAsync.execute(uri);
    }

    /**
     * Show the loaded image and remember its uri
     *
     * @param uri
     */
    private boolean setImageURI(Uri uri) {
        // Called on the UI thread after a successful load. It shows the bitmap, removes the
        // background and syncs the tracked size to it, so flips and mirrors crop the right region.
        // It returns true in every case.
        Log.d(LOG_TAG, "image size: " + selectedImage.getWidth() + "x" + selectedImage.getHeight());
        outputview.setImageBitmap(selectedImage);
        outputview.setBackgroundDrawable(null);
        selectedImageWidth = selectedImage.getWidth();
        selectedImageHeight = selectedImage.getHeight();
        mImageUri = uri;
        return true;
    }

    /**
     * When the image saving is completed can be cleared the {@link FeatherContentProvider} table.
     *
     * @param output
     */
    private void onSaveCompleted(String output) {
        // Only the session is cleared here; nulling the id stops a later cancel from deleting it a
        // second time.
        if ( null != mSessionId ) {
            deleteSession(mSessionId);
            mSessionId = null;
        }
    }

    /**
     * Delete the high resolution session from the {@link FeatherContentProvider} table
     *
     * @param session_id
     */
    private void deleteSession(String session_id) {
        // Builds the provider uri for that session and deletes its row.
        Uri uri = FeatherContentProvider.SessionsDbColumns.getContentUri(this, session_id);
        getContentResolver().delete(uri, null, null);
    }

    /**
     * Delete a file from the filesystem
     *
     * @param path
     * @return true if the file has been deleted
     */
    private boolean deleteFileNoThrow(String path) {
        // Returns false for a missing file. new File(null) throws NullPointerException, so a null
        // path also comes back as false.
        try {
            File f = new File(path);
            boolean result = false;

            if (f.exists()) result = f.delete();
            return result;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * AsyncTask Implementation for reading the Api Key
     */
    class ApiKeyReader extends AsyncTask<Void, Void, String> {

        /**
         * Reads the key off the UI thread and hands it to setApiKey from onPostExecute on the UI
         * thread.
         */
        @Override
        protected String doInBackground(Void... params) {
        /*
		 * Reading the api-key using a static utility method
		 */
            return SDKUtils.getApiKey(getBaseContext());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setApiKey(result);
        }
    }

    /**
     * AsyncTask used to load the selected image in background
     */
    class DownloadAsync extends AsyncTask<Uri, Void, Bitmap> implements DialogInterface.OnCancelListener {

        /**
         * Kept for onPostExecute, which passes it to setImageURI on success or puts it in the
         * failure toast.
         */
        private Uri mUri;
        ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled, and cancelling it routes through onCancel to cancel the
            // task.
            mProgress = new ProgressDialog(MainActivity.this);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(true);
            mProgress.setMessage("Loading image...");
            mProgress.setOnCancelListener(this);
            mProgress.show();
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {

            mUri = params[0];
            // Cleared before decoding, so selectedImage is null until the decode returns.
            selectedImage = null;

            // ugly hack to sync with main thread.
            // let ensure that the main container
            // has been setup with the correct layout parameters.

            while (mImageContainer.getWidth() < 1) {
                // Sleeps in 1 ms steps until the container has been laid out with a width of at
                // least 1.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The measured width is only logged; the decode bounds come from the display-based
            // imageWidth and imageHeight.
            int width = mImageContainer.getWidth();
            Log.d(LOG_TAG, "width: " + width);

            ImageSizes sizes = new ImageSizes();
            // Decodes within two-thirds of the screen size and stores the result in selectedImage
            // straight from the worker thread; it is also returned for onPostExecute.
            selectedImage = DecodeUtils.decode(MainActivity.this, mUri, imageWidth, imageHeight, sizes);

            return selectedImage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Dismisses only while the dialog still has a window.
            if (mProgress.getWindow() != null) {
                mProgress.dismiss();
            }

            // A null result means the decode failed.
            if (null != result) {
                // the image has been loaded correctly
                setImageURI(mUri);
            } else {
                // On a failed decode the previous image is already recycled and cleared, so the
                // view stays empty and the flip buttons, which need an image, go away.
                sethorizontal.setVisibility(View.GONE);
                // The failure toast includes the uri that could not be loaded.
                setvertical.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Failed to load image " + mUri, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Called when the user cancels the progress dialog. cancel(true) interrupts the worker,
         * and AsyncTask then runs onCancelled in place of onPostExecute.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.i(LOG_TAG, "onProgressCancel");
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs on the UI thread after a cancel.
            Log.i(LOG_TAG, "onCancelled");
            // As on a failed decode, no image is shown, so the flip buttons go away.
            sethorizontal.setVisibility(View.GONE);
            setvertical.setVisibility(View.GONE);
        }
    }
}
