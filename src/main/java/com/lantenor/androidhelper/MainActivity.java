/*
 * Unity player activity that adds nothing; creation passes straight to UnityPlayerActivity.
 */
package com.lantenor.androidhelper;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
