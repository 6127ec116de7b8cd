/*
 * Shows a name and mobile number read-only, taken from a UserInfo parcel passed in the launching
 * intent under "userInfo". All three fields are disabled, and the ISD code field is never filled.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfo;
import com.google.android.material.textfield.TextInputEditText;

public class BasicInformation extends AppCompatActivity {

    public UserInfo userInfo;
    public TextInputEditText nameField, isdCodeField, mobileField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_information);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // If the intent has no extras, userInfo stays null. The getName call below then
                // throws, and the catch shows a toast before the fields are disabled.
                userInfo = extras.getParcelable("userInfo");
            }
            /*Toolbar*/
            Toolbar toolbar = findViewById(R.id.toolbar_basic_info);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText(getResources().getString(R.string.title_basic_information));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            nameField = findViewById(R.id.tie_bi_name);
            isdCodeField = findViewById(R.id.tie_bi_isd_code);
            mobileField = findViewById(R.id.tie_bi_mobile_no);

            // A null or empty value leaves that field blank instead of setting it.
            if (userInfo.getName() != null && !userInfo.getName().equalsIgnoreCase(""))
                nameField.setText(userInfo.getName());
            if (userInfo.getMobileNo() != null && !userInfo.getMobileNo().equalsIgnoreCase(""))
                mobileField.setText(userInfo.getMobileNo());
            // Disabling the fields makes them display-only, so the user cannot edit them.
            nameField.setEnabled(false);
            isdCodeField.setEnabled(false);
            mobileField.setEnabled(false);
        } catch (Exception e) {
            EsignUtils.showDarkToast(BasicInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true consumes the up-arrow event, so the superclass never handles it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
