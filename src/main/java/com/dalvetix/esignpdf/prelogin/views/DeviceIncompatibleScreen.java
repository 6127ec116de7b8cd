/*
 * Shows the message passed in the "errorMessage" extra and closes on back.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;

public class DeviceIncompatibleScreen extends AppCompatActivity {

    /**
     * If extras exist but lack the key, getString returns null, and the text view then shows
     * nothing.
     */
    public String errorMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_incompatible_screen);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                errorMessage = extras.getString("errorMessage");
            }

            AppCompatTextView tvErrorMsg = findViewById(R.id.tv_dis_error_msg);
            tvErrorMsg.setText(errorMessage);

        } catch (Exception e) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and opens nothing else.
        finish();
    }
}
