/*
 * Inflates the KYC profile layout when the activity is created; the screen has no other logic.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvetix.esignpdf.R;

public class KYCProfile extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_profile);
    }
}
