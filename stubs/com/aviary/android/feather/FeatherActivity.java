package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageSizes;

import java.io.OutputStream;

/**
 * Stand-in for the photo editor: it shows the image it was given and makes no edit. A tap on the
 * image is "Done": the image is written to the "output" uri in the asked format and handed back
 * with RESULT_OK. Back cancels. The hi-res session id is kept in FeatherContentProvider.
 */
public class FeatherActivity extends Activity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sessionId = getIntent().getStringExtra("output-hires-session-id");
        if (sessionId != null) {
            getContentResolver().insert(
                    FeatherContentProvider.SessionsDbColumns.getContentUri(this, sessionId), null);
        }
        imageView = new ImageView(this);
        imageView.setImageURI(getIntent().getData());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        setContentView(imageView);
    }

    private void done() {
        Intent request = getIntent();
        Uri output = request.getParcelableExtra("output");
        int maxSize = request.getIntExtra("max-image-size", Integer.MAX_VALUE);
        Bitmap bitmap = DecodeUtils.decode(this, request.getData(), maxSize, maxSize, new ImageSizes());
        try {
            OutputStream out = getContentResolver().openOutputStream(output);
            bitmap.compress(Bitmap.CompressFormat.valueOf(request.getStringExtra("output-format")),
                    request.getIntExtra("output-quality", 90), out);
            out.close();
            Intent result = new Intent();
            result.setData(output);
            // Always false here, since the image is never edited; the real editor reports in
            // bitmap-changed whether the user changed the image.
            result.putExtra("bitmap-changed", false);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Log.e("FeatherActivity", "could not write " + output, e);
        }
        finish();
    }
}
