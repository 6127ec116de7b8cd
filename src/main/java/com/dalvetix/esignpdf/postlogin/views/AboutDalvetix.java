/*
 * Shows an about screen with three rows. Two of them hand a fixed web page to any app that can
 * view it with ACTION_VIEW, and the third opens a full-width dialog anchored to the bottom that
 * shows the app version. The dialog is kept in aboutDialog so onDestroy can dismiss it if it is
 * still on screen.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;

public class AboutDalvetix extends AppCompatActivity {

    /**
     * Holds only the most recently built dialog, since each showAboutDialog call replaces it.
     */
    public Dialog aboutDialog;

    /**
     * The View parameter exists so the method fits OnClickListener as a method reference.
     */
    private void openHistory(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.examplesign.example/about-us/our-history.jsp"));
        startActivity(intent);
    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.examplesign.example/privacy-policy.jsp"));
        startActivity(intent);
    }

    private void openAboutApp(View view) {
        showAboutDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_dalvetix);
        try {
            /*Toolbar*/
            Toolbar toolbar = findViewById(R.id.toolbar_about_dalvetix);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText("About Example Sign");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            LinearLayoutCompat ll_ae_about_dalvetix = findViewById(R.id.ll_ae_about_dalvetix);
            LinearLayoutCompat ll_ae_privacy_policy = findViewById(R.id.ll_ae_privacy_policy);
            LinearLayoutCompat ll_ae_about_app = findViewById(R.id.ll_ae_about_app);
            ll_ae_about_dalvetix.setOnClickListener(this::openHistory);
            ll_ae_privacy_policy.setOnClickListener(this::openPrivacyPolicy);
            ll_ae_about_app.setOnClickListener(this::openAboutApp);

        } catch (Exception e) {
            EsignUtils.showDarkToast(AboutDalvetix.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the sheet with no parent, sizes the window to full width and content height at the
     * bottom, shows it, then fills in the version text.
     */
    public final void showAboutDialog() {
        try {
            View sheetView = getLayoutInflater().inflate(R.layout.component_about_app, null);
            aboutDialog = new Dialog(AboutDalvetix.this, R.style.dalveTixDialogSheet);
            aboutDialog.setContentView(sheetView);
            aboutDialog.setCancelable(true);
            aboutDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            aboutDialog.getWindow().setGravity(Gravity.BOTTOM);
            aboutDialog.show();
            AppCompatTextView tv_aa_app_version = sheetView.findViewById(R.id.tv_aa_app_version);
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // With versionName "2.1" and versionCode 14 this gives "Version 2.1 (14)".
                String formattedAppVersionName = String.format("Version %1$s (%2$s)", pInfo.versionName, pInfo.versionCode);
                tv_aa_app_version.setText(formattedAppVersionName);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, a fixed string resource is shown instead.
                tv_aa_app_version.setText(R.string.title_app_version_with_prefix);
            }
        } catch (Exception e) {
            // Setup failures use showToast here, unlike the dark toast used elsewhere in this
            // class.
            EsignUtils.showToast(AboutDalvetix.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that no window stays attached to a
        // destroyed activity.
        if (aboutDialog != null && aboutDialog.isShowing()) {
            aboutDialog.dismiss();
        }
        super.onDestroy();
    }
}
