/*
 * Confirmation screen shown after a document is signed. Its toolbar home icon, the back key and
 * the go-back button all just finish it, returning to whichever screen launched it, and the button
 * label depends on the screenName extra.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;

public class ESignSuccessful extends AppCompatActivity {

    public String screenName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esign_success);
        try {

            // screenName stays null when the intent carries no extras.
            if (getIntent().getExtras() != null) {
                screenName = getIntent().getStringExtra("screenName");
            }

            Toolbar toolbar = findViewById(R.id.toolbar_esign_successful);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // The up arrow is replaced with a home icon, but pressing it still only finishes
                // this screen.
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_home);
                getSupportActionBar().setTitle("");
                final AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText(R.string.title_signed_document);
            }

            Button button_esign_go_back = findViewById(R.id.btn_ets_go_back);
            button_esign_go_back.setOnClickListener(this::onGoBackClicked);

            //set text in button as per screen name value
            if ("Dashboard".equalsIgnoreCase(screenName)) {
                button_esign_go_back.setText(getResources().getString(R.string.title_back_to_dashboard));
            } else {
                // A null or any other screenName lands here, because the literal-first comparison
                // returns false for null.
                button_esign_go_back.setText(getResources().getString(R.string.title_back_to_esign_transactions));
            }

        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With no items inflated, returning true leaves the toolbar with just its home button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Handle Button Click Event
     *
     * @param view {@link View}
     */
    private void onGoBackClicked(View view) {

        onBackPressed();
    }

    /**
     * Finishes directly, so back, the home icon and the button share one exit path.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
