/*
 * Reads the caller's mode once in onCreate and builds a fixed list of labelled, numbered devices
 * from it. It hands that list to DevicesAdapter and finishes with a result on the first tap, or on
 * Back or Up. A failure while building the screen shows a toast and leaves the activity open.
 */
package com.dalvetix.esignpdf.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.postlogin.uimodels.SpinnerItem;
import com.dalvetix.esignpdf.webapi.adapters.DevicesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the biometric devices the signing screens can work with. The tapped device goes back to
 * the caller as RESULT_OK with its name in "deviceName" and its number in "deviceSelected"; Back
 * returns RESULT_CANCELED. The numbers are the ones the callers switch on.
 * <p>
 * "deviceMode" "Iris" lists the iris device. Otherwise the fingerprint devices are listed, and
 * Evolute Identi5 L1 (10) only when the caller names the mode "FingerPrint", as only those callers
 * handle it.
 */
public class SelectFingerprintDevice extends AppCompatActivity {

    public RecyclerView devicesRecyclerView;
    public DevicesAdapter adapter;
    /**
     * Starts empty, so the equalsIgnoreCase checks work when no mode is sent; in that case the
     * fingerprint list without device 10 is shown.
     */
    public String deviceMode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fingerprint_device);

        try {
            // Both checks keep deviceMode non-null, so the comparisons below cannot throw.
            if (getIntent().getExtras() != null && getIntent().getStringExtra("deviceMode") != null) {
                deviceMode = getIntent().getStringExtra("deviceMode");
            }

            Toolbar toolbar = findViewById(R.id.toolbar_select_fingerprint_device);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The action bar title is cleared so the toolbar shows only the text view that is
                // filled on the next line.
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText(getResources().getString(R.string.title_select_device));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            devicesRecyclerView = findViewById(R.id.rv_sfd_devices);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            // The dividers follow the layout manager's vertical orientation.
            devicesRecyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
            devicesRecyclerView.setLayoutManager(layoutManager);
            devicesRecyclerView.setItemAnimator(new DefaultItemAnimator());

            List<SpinnerItem> devices = new ArrayList<>();
            // Case is ignored, so "iris" also gives this one-entry list. Its number 1 is shared
            // with the first fingerprint device, so only the caller's mode tells the two apart.
            if (deviceMode.equalsIgnoreCase("Iris")) {
                devices.add(new SpinnerItem(getResources().getString(R.string.title_mantra_iris_mis100v2), 1));
            } else {
                devices.add(new SpinnerItem(getResources().getString(R.string.idemia_morpho_l0), 1));
                devices.add(new SpinnerItem(getResources().getString(R.string.mantra_fingerprint_mfs100), 2));
                devices.add(new SpinnerItem(getResources().getString(R.string.evolute_identi5_l0), 3));
                devices.add(new SpinnerItem(getResources().getString(R.string.title_PB_510), 4));
                devices.add(new SpinnerItem(getResources().getString(R.string.title_aratek_l0), 5));
                devices.add(new SpinnerItem(getResources().getString(R.string.idemia_morpho_l1), 6));
                devices.add(new SpinnerItem(getResources().getString(R.string.title_mantra_fingerprint_mfs110), 7));
                devices.add(new SpinnerItem(getResources().getString(R.string.title_PB_1000), 8));
                devices.add(new SpinnerItem(getResources().getString(R.string.title_acpl_l1), 9));
                // In "FingerPrint" mode the list has 10 entries numbered 1 to 10. Any other mode
                // that is not Iris gives 9.
                if (deviceMode.equalsIgnoreCase("FingerPrint")) {
                    devices.add(new SpinnerItem(getResources().getString(R.string.title_evolute_identi5_l1), 10));
                }
            }

            // The list is filled before the adapter is attached, so the adapter's insert
            // notifications reach no RecyclerView.
            adapter = new DevicesAdapter(this, this::onDeviceClicked);
            adapter.addAll(devices);
            devicesRecyclerView.setAdapter(adapter);
        } catch (Exception e) {
            // The activity stays open, possibly with no adapter or an empty list, and Back still
            // returns RESULT_CANCELED.
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    private void onDeviceClicked(View view, int position) {
        // Sends back the entry's label and its own number, not the row position.
        SpinnerItem device = adapter.getItem(position);
        Intent result = new Intent();
        result.putExtra("deviceName", device.label);
        result.putExtra("deviceSelected", device.index);
        // The result must be set before finish for the caller to receive it.
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so both ways out return RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called; this method sets the result and finishes the activity itself.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
