/*
 * Shows a KYC profile screen. It takes the "kycID" extra from the launching intent and passes it
 * under the same key to a new ProfileDetailsFragment, which fills the container. Both the
 * toolbar's up arrow and back finish the activity.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;

public class ProfileDetails extends AppCompatActivity {

    /**
     * Stays empty when the intent has no extras; if extras exist but lack "kycID", getStringExtra
     * gives null.
     */
    public String kycId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //region ========================== Override onCreate method ==========================

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        try {

            //region ========================== Initiate Variables Here ==========================

            if (getIntent().getExtras() != null)
                kycId = getIntent().getStringExtra("kycID");

            //endregion

            //region ========================== Setup Toolbar here ==========================

            Toolbar toolbar = findViewById(R.id.toolbar_kyc_profile_details);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView textView = findViewById(R.id.tv_toolbar_title);
                textView.setText("KYC Profile");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            //endregion

            //region ========================== Initialize Fragment ==========================

            Fragment fragment = new ProfileDetailsFragment();
            Bundle arguments = new Bundle();
            arguments.putString("kycID", kycId);
            fragment.setArguments(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_profile_details, fragment, "Profile Details");
            // The transaction goes on the back stack, but onBackPressed finishes the activity, so
            // back never pops it.
            transaction.addToBackStack(null);
            // commit() schedules the change, so the fragment appears after onCreate returns.
            transaction.commit();

            //endregion

        } catch (Exception exception) {
            // Any setup failure shows a generic message and leaves whatever part was already set
            // up.
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }

        //endregion
    }

    //region ========================== Necessary methods here ==========================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            // Returning true marks the up-arrow event as handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    //endregion
}
