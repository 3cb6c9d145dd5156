/*
 * Shows the phone registration layout only; it extends AppCompatActivity directly and has no input
 * handling or API calls.
 */
package com.torradex.activities.auth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torradex.R;

public class RegisterByPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_phone);
    }
}
