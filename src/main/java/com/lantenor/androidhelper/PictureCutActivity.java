/*
 * Runs a two-step chain of activity results. onCreate opens the gallery picker, and the picked
 * image's URI goes to the system crop action, which gets its aspect and output sizes from the
 * PluginPicCut instance. The crop result is then handed to PluginPicCut.sendToUnity. Every other
 * path finishes the activity and sends nothing.
 */
package com.lantenor.androidhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Lets the user pick an image from the gallery, crops it with the settings of PluginPicCut and
 * hands the crop to PluginPicCut.sendToUnity. Cancelled at either step, it sends nothing.
 */
public class PictureCutActivity extends Activity {
    /**
     * Request codes that let onActivityResult tell which of the two launched steps is answering.
     */
    private static final int PICK_IMAGE = 1;
    private static final int CROP_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginPicCut picCut = PluginPicCut.getInstanceInActivity();
        // Only a successful pick starts the crop, and the early return keeps this activity open so
        // it can receive the crop's result.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
            Intent crop = new Intent("com.android.camera.action.CROP");
            crop.setDataAndType(data.getData(), "image/*");
            crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            crop.putExtra("crop", "true");
            crop.putExtra("aspectX", picCut.ASPECT_X);
            crop.putExtra("aspectY", picCut.ASPECT_Y);
            crop.putExtra("outputX", picCut.CROP_X);
            crop.putExtra("outputY", picCut.CROP_Y);
            // Asks for the cropped bitmap inside the result Intent rather than in a saved file.
            crop.putExtra("return-data", true);
            startActivityForResult(crop, CROP_IMAGE);
            return;
        }
        // Reached by a finished crop, or by a cancelled pick or crop, which skips the send.
        if (resultCode == RESULT_OK) {
            picCut.sendToUnity(data);
        }
        finish();
    }
}
