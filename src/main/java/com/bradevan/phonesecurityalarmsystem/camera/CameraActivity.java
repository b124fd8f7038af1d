package com.bradevan.phonesecurityalarmsystem.camera;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by a remote Record action; its fragment records and then closes it.
 */
public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new Camera2VideoFragment()).commit();
        }
    }
}
