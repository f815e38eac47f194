package com.lantenor.androidhelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Takes a photo with the camera and shows it in imageID at the width in pixels given as "type".
 */
public class WebViewActivity extends Activity {
    private static final int TAKE_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        Bitmap photo = data.getParcelableExtra("data");
        ImageView imageView = (ImageView) findViewById(R.id.imageID);
        // The height keeps the photo's proportions.
        int width = Integer.parseInt(getIntent().getStringExtra("type"));
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = width * photo.getHeight() / photo.getWidth();
        imageView.setImageBitmap(photo);
    }
}
