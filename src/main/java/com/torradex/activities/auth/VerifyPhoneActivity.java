/*
 * Displays the phone verification layout only, with no input handling, validation or API call
 * behind it.
 */
package com.torradex.activities.auth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torradex.R;

public class VerifyPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
    }
}
