/*
 * Lets a signed-in user turn time-based one-time passwords (T-OTP) on or off for their account
 * through a server call, and shows the resulting authenticator entry with a live code and a
 * countdown bar. The switch handler checks the stored enabled flag and connectivity, shows a
 * blocking progress dialog, then calls enableTotp or disableTotp. Their Retrofit callbacks update
 * shared preferences, the in-memory entry list and local storage, or put the switch back through
 * syncTotpSwitch. A Handler runnable regenerates codes and moves progress bars once a second; it
 * is started in onCreate or after enabling, stopped in onPause and after disabling, and restarted
 * in onResume.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.helper.totphelper.ProgressIndicator;
import com.dalvetix.esignpdf.helper.totphelper.TotpAdapter;
import com.dalvetix.esignpdf.helper.totphelper.TotpEntry;
import com.dalvetix.esignpdf.helper.totphelper.TotpGenerator;
import com.dalvetix.esignpdf.helper.totphelper.TotpStorage;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.common.AuthCredentials;
import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v5.totp.TotpBody;
import com.dalvetix.esignpdf.webapi.models.requests.v5.totp.TotpRequest;
import com.dalvetix.esignpdf.webapi.models.response.v5.totp.TotpResp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that acts as the adapter's listener and as the callback for the row-selection action
 * mode; all of its state lives in the public fields below and is touched only on the main thread,
 * by UI listeners, Retrofit callbacks and the Handler.
 */
public class EnableMultipleAuthentications extends AppCompatActivity implements TotpAdapter.Listener, ActionMode.Callback {
    // Standard TOTP codes last 30 seconds.
    private static final int VALIDITY_PERIOD = 30;
    /**
     * Mirrors the stored "__ISTOTENABLED__" flag ("1" means true). It is read in onCreate and
     * changed only after the server confirms enabling or disabling.
     */
    public boolean totpEnabled = false;
    /**
     * Set by onResume and cleared by the next refresh tick. It makes that tick redraw the whole
     * list even when the second within the period isn't 0.
     */
    public boolean forceRefresh = false;
    public ProgressDialog progressDialog;
    public AuthCredentials totpSecretInfo;
    public ArrayList<TotpEntry> totpEntries;
    public TotpAdapter totpAdapter;
    public ListView listView;
    public Handler handler;
    public Runnable refreshRunnable;
    /**
     * Second within the current 30-second period, 0 to 29, recomputed on each tick from the wall
     * clock.
     */
    public int currentSecond;
    /**
     * Copy of currentSecond as a float, so updateRowProgress divides without integer truncation:
     * 15 gives 15 / 30 = 0.5.
     */
    public float progress = 0.0F;
    /**
     * Entry highlighted by the action mode. It must be set before startActionMode, because
     * onPrepareActionMode reads its label.
     */
    public TotpEntry selectedEntry = null;
    /**
     * Non-null only while the selection action mode is showing. onEntryLongClick uses it to avoid
     * starting a second one, and onEntryClick uses it to decide whether taps change the selection.
     */
    public ActionMode actionMode = null;
    public AppCompatTextView totpTitleView;

    /**
     * Builds an entry from the credentials, fills in its current code before adding it so the row
     * never shows blank, then persists the list and redraws. If code generation or saving throws,
     * the exception is only printed, and the entry may be missing or unsaved.
     */
    public final void addEntry(AuthCredentials secretInfo) {
        try {
            TotpEntry entry = new TotpEntry(secretInfo);
            String readyCode = TotpGenerator.generateCode(entry.getSecret());
            entry.setCode(readyCode);
            totpEntries.add(entry);
            TotpStorage.save(this, totpEntries);
            totpAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // The title and list stay hidden while there is nothing to show. This check runs even when
        // the try block failed, so it reflects whatever the list holds.
        if (!totpEntries.isEmpty()) {
            totpTitleView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the T-OTP switch. The stored flag, not the switch state, decides what to do:
     * checking acts only when the flag is "0", and unchecking only when it is "1". A missing or
     * other value makes the toggle a no-op.
     */
    private void onTotpToggled(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // This guard also absorbs the listener call that syncTotpSwitch triggers when it
            // reverts the switch. Once the switch is back in line with the flag, no request is
            // sent again.
            if (PrefsHelper.getString(this, "__ISTOTENABLED__", "").equalsIgnoreCase("0")) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // Shown here and dismissed on every path inside enableTotp and disableTotp. It
                    // is non-cancelable, so only one request is in flight at a time.
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    enableTotp();
                } else {
                    EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
                    // Offline: nothing is sent, and the switch is put back to match the stored
                    // flag.
                    syncTotpSwitch();
                }
            }
        } else {
            if (PrefsHelper.getString(this, "__ISTOTENABLED__", "").equalsIgnoreCase("1")) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    disableTotp();
                } else {
                    EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_connect_to_internet));
                    syncTotpSwitch();
                }
            }
        }
    }

    /**
     * Sets the switch from the stored flag, after a failed or rejected request, for example.
     * setChecked fires onTotpToggled again, but its flag guard makes that call do nothing.
     */
    private void syncTotpSwitch() {
        SwitchCompat totpSwitch = findViewById(R.id.sc_ema_enable_totp_authentication);
        totpSwitch.setChecked(PrefsHelper.getString(this, "__ISTOTENABLED__", "").equalsIgnoreCase("1"));
    }

    /**
     * On a long press with no action mode open, copies the pressed entry's current code to the
     * clipboard and opens the action mode for it. Returning false while one is already open lets
     * the press fall through unhandled.
     */
    private boolean onEntryLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.actionMode == null) {
            this.selectedEntry = this.totpEntries.get(position);

            // Copy selected entry to device clipboard
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("emToken", this.selectedEntry.getCode());
            clipboard.setPrimaryClip(clip);
            EsignUtils.showDarkToast(this, "Verification code copied to clipboard.");

            // selectedEntry is assigned above first, because startActionMode ends up in
            // onPrepareActionMode, which reads the selected entry's label.
            this.actionMode = this.startActionMode(this);
            return true;
        } else return false;
    }

    /**
     * Single taps do something only while the action mode is open. They move the selection to the
     * tapped entry, retitle the mode with its label, and copy its code to the clipboard.
     */
    private void onEntryClick(AdapterView<?> parent, View view, int position, long id) {
        SparseBooleanArray values = this.listView.getCheckedItemPositions();
        boolean itemClicked = false;
        // Stops at the first position marked checked. With single-choice mode at most one position
        // is checked, so this only asks whether any row is checked at all.
        for (int i = 0; i < values.size() && !itemClicked; i++)
            itemClicked = values.valueAt(i);
        if (itemClicked && this.actionMode != null) {
            this.selectedEntry = this.totpEntries.get(position);

            this.totpAdapter.setSelected(this.selectedEntry);
            this.totpAdapter.notifyDataSetChanged();
            this.actionMode.setTitle(this.totpAdapter.getSelected().getLabel());

            // Copy selected entry to device clipboard
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("emToken", this.selectedEntry.getCode());
            clipboard.setPrimaryClip(clip);
            EsignUtils.showDarkToast(this, "Verification code copied to clipboard.");
        }

    }

    /**
     * Asks the server to turn T-OTP off for the current account. The body is built from the access
     * token, KYC id and account id, each decrypted with the keystore from preferences, and the
     * result is handled in the callbacks below. The caller must have shown progressDialog already.
     */
    public final void disableTotp() {
        try {
            TransactionMeta transactionMetaData = new TransactionMeta(EsignUtils.timestampIso(), EsignUtils.timestampCompact(), EsignUtils.version4Text);
            TotpBody totpDetails = new TotpBody(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));
            TotpRequest totpRequest = new TotpRequest(transactionMetaData, totpDetails);

            // The authenticated service is created from the JSON form of this exact request, so
            // the request must be fully built before this line.
            ESignApi eSignApi = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(totpRequest), PrefsHelper.getString(this, "__APIURL__", "")).create(ESignApi.class);
            Call<TotpResp> responseCall = eSignApi.disableTotp(totpRequest);
            responseCall.enqueue(new Callback<TotpResp>() {
                @Override
                public void onResponse(@NonNull Call<TotpResp> call, @NonNull Response<TotpResp> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // An isValidUser other than "1" is treated as a revoked device.
                            // High-security mode is turned off and onboarding restarts in a
                            // cleared task, so Back cannot return here.
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                // Within a valid user, a status other than "1" is a
                                // business-level rejection, and the server's own message is shown.
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    // The local flags are cleared only after the server confirms.
                                    // An empty secret key and empty helper flags make the next
                                    // onCreate fall through to its last branch and leave the list
                                    // hidden.
                                    totpEnabled = false;
                                    PrefsHelper.putString(getApplicationContext(), "__ISTOTENABLED__", "0");
                                    PrefsHelper.putString(getApplicationContext(), "__SECRETKEY__", "");
                                    PrefsHelper.putString(getApplicationContext(), "__TOTPENABLEDFROMAPP__", "");
                                    PrefsHelper.putString(getApplicationContext(), "__ISTOTPSECRETKEYCHANGED__", "");
                                    // Whenever the User disable TOTP, make sure to hide the list of authenticators.
                                    if (!totpEnabled) {
                                        totpTitleView.setVisibility(View.GONE);
                                        listView.setVisibility(View.GONE);

                                        // Delete any stored TOTP credentials.
                                        totpEntries.clear();
                                        // Stops the once-a-second refresher, which would otherwise
                                        // keep regenerating codes for entries that no longer
                                        // exist.
                                        handler.removeCallbacks(refreshRunnable);
                                        TotpStorage.reset(EnableMultipleAuthentications.this);
                                    }

                                    EsignUtils.showDarkToast(EnableMultipleAuthentications.this, "T-OTP has been disabled for your account.");
                                } else {
                                    EsignUtils.showDarkToast(EnableMultipleAuthentications.this, response.body().getMeta().getMessage());
                                    syncTotpSwitch();
                                }
                            } else {
                                // Revoked device: high security is switched off and onboarding
                                // starts in a new cleared task, so this screen is finished and
                                // Back can't return to it.
                                EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(EnableMultipleAuthentications.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(EnableMultipleAuthentications.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_server_error));
                            syncTotpSwitch();
                        }
                    } catch (Exception ignored) {
                        // Any exception while handling the reply, such as a null meta field, ends
                        // the same way as a transport failure: dialog closed, switch reverted,
                        // generic error shown.
                        progressDialog.dismiss();
                        syncTotpSwitch();
                        EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TotpResp> call, @NonNull Throwable error) {
                    try {
                        progressDialog.dismiss();
                        // No-connectivity failures get the internet message; every other failure
                        // gets the generic server error. In both cases the switch goes back to the
                        // stored flag.
                        if (error instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_connect_to_internet));
                        else
                            EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_server_error));
                        syncTotpSwitch();
                    } catch (Exception ignored) {
                        progressDialog.dismiss();
                        syncTotpSwitch();
                        EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ignore) {
            // Reached if building or sending the request throws synchronously, for example when
            // decrypting a stored value fails. No callback will run, so the dialog is closed here.
            progressDialog.dismiss();
            syncTotpSwitch();
            EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Asks the server to turn T-OTP on, and on success stores the returned secret key (encrypted
     * with the keystore) and shows a single entry for it. The caller must have shown
     * progressDialog already.
     */
    public final void enableTotp() {
        // Emptied before the request, so the entry added on success is the only one in memory.
        // This happens even if the request later fails.
        totpEntries.clear();
        try {
            TransactionMeta transactionMetaData = new TransactionMeta(EsignUtils.timestampIso(), EsignUtils.timestampCompact(), EsignUtils.version4Text);
            TotpBody totpDetails = new TotpBody(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")));
            TotpRequest totpRequest = new TotpRequest(transactionMetaData, totpDetails);

            ESignApi eSignApi = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(totpRequest), PrefsHelper.getString(this, "__APIURL__", "")).create(ESignApi.class);
            Call<TotpResp> responseCall = eSignApi.enableTotp(totpRequest);
            responseCall.enqueue(new Callback<TotpResp>() {
                @Override
                public void onResponse(@NonNull Call<TotpResp> call, @NonNull Response<TotpResp> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    // With a success status but an empty or missing secret key, no
                                    // flag or entry is stored, yet the success message below is
                                    // still shown.
                                    if (response.body().getResponse().getSecretKey() != null && !response.body().getResponse().getSecretKey().equalsIgnoreCase("")) {
                                        totpEnabled = true;
                                        PrefsHelper.putString(getApplicationContext(), "__ISTOTENABLED__", "1");
                                        // Only the encrypted form goes to preferences. onCreate
                                        // decrypts it later to rebuild the entry.
                                        PrefsHelper.putString(getApplicationContext(), "__SECRETKEY__", EsignUtils.encryptWithKeystore(getPackageName(), response.body().getResponse().getSecretKey()));
                                        // Marks enabling as done from this screen. The next
                                        // onCreate then takes its middle branch and shows the
                                        // stored list instead of adding another entry.
                                        PrefsHelper.putString(getApplicationContext(), "__TOTPENABLEDFROMAPP__", "1");

                                        if (totpEnabled) {
                                            // The refresher starts one second later. By then
                                            // addEntry below has added the entry, so the first
                                            // tick already has a code to refresh. The running
                                            // refresher is stopped first, so one loop runs.
                                            handler.removeCallbacks(refreshRunnable);
                                            handler.postDelayed(refreshRunnable, 1000);

                                            // The entry label uses the decrypted current KYC id,
                                            // and the issuer is the app's fixed issuer name.
                                            totpSecretInfo = new AuthCredentials(response.body().getResponse().getSecretKey(), eMudhraeSign.issuerName, EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(EnableMultipleAuthentications.this, "__CURRENTKYCID__", "")));
                                            addEntry(totpSecretInfo);
                                        }
                                    }
                                    // Shown for every success status, whether or not a secret key
                                    // arrived.
                                    EsignUtils.showDarkToast(EnableMultipleAuthentications.this, "T-OTP has been enabled for your account.");
                                } else {
                                    EsignUtils.showDarkToast(EnableMultipleAuthentications.this, response.body().getMeta().getMessage());
                                    syncTotpSwitch();
                                }
                            } else {
                                // Same revoked-device handling as in disableTotp: high security
                                // off, onboarding restarted in a cleared task, this screen
                                // finished.
                                EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(EnableMultipleAuthentications.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(EnableMultipleAuthentications.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_server_error));
                            syncTotpSwitch();
                        }
                    } catch (Exception ignore) {
                        progressDialog.dismiss();
                        syncTotpSwitch();
                        EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<TotpResp> call, @NonNull Throwable error) {
                    try {
                        progressDialog.dismiss();
                        if (error instanceof NoConnectivityException)
                            EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_connect_to_internet));
                        else
                            EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_server_error));
                        syncTotpSwitch();
                    } catch (Exception ignore) {
                        progressDialog.dismiss();
                        syncTotpSwitch();
                        EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ignore) {
            // Synchronous failure while building or sending the request: no callback follows, so
            // the dialog is dismissed and the switch restored here.
            progressDialog.dismiss();
            syncTotpSwitch();
            EsignUtils.showDarkToast(EnableMultipleAuthentications.this, getResources().getString(R.string.msg_exception));
        }
    }

    /*
     * Update the progress value of a single row in the ListView.
     * Instead of calling notifyDataSetChanged() for the whole list
     * and make it "flash", we find the individual item by its position,
     * then set the progress value.
     */
    public void updateRowProgress(int index) {
        // Only the rows on screen have child views. Child indices count from the first visible
        // position, so with index 5 and first visible 3 the row is child 2.
        int firstPosition = listView.getFirstVisiblePosition();
        View wantedView = listView.getChildAt(index - firstPosition);

        // Rows scrolled off screen give null and are skipped. Their bars are drawn correctly the
        // next time the adapter binds them.
        if (wantedView != null) {
            ProgressIndicator itemProgress = wantedView.findViewById(R.id.determinate_progress_indicator4);
            // Fraction of the 30-second period that has passed: at second 12 the value is 12 / 30
            // = 0.4.
            itemProgress.setValue(progress / VALIDITY_PERIOD);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true is what lets the mode open at all. No menu items are added, so the mode
        // serves only as a selection bar with a title.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Highlights the selected row and titles the bar with its label. This needs selectedEntry
        // to be non-null, which onEntryLongClick guarantees before it starts the mode.
        this.totpAdapter.setSelected(this.selectedEntry);
        this.totpAdapter.notifyDataSetChanged();
        mode.setTitle(this.totpAdapter.getSelected().getLabel());
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return true;
    }

    /**
     * Runs when the mode is dismissed. Clearing actionMode lets the next long press open a new
     * one, and the highlight is removed before the list is saved.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.actionMode = null;
        this.totpAdapter.setSelected(null);
        this.totpAdapter.notifyDataSetChanged();
        TotpStorage.save(this, this.totpEntries);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the QR code scanner
        if (requestCode == 49374) {
            if (resultCode == RESULT_OK) {
                try {
                    data.getStringExtra("SCAN_RESULT");

                } catch (Exception e) {
                    e.printStackTrace();

                    new AlertDialog.Builder(this).setTitle("Acme Authenticator").setMessage("Invalid QR Code.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exception handler below starts after the layout is set, so a failure in any later
        // step only shows a toast and leaves the screen half set up.
        setContentView(R.layout.activity_enable_mulitple_authentications);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_enable_multiple_authentication);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView mTitle = findViewById(R.id.tv_toolbar_title);
                mTitle.setText(getResources().getString(R.string.title_authenticator));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            progressDialog = new ProgressDialog(EnableMultipleAuthentications.this, R.style.dalveTixProgressDialogStyle);

            SwitchCompat enableMultipleAuthenticationSwitch = findViewById(R.id.sc_ema_enable_totp_authentication);
            totpTitleView = findViewById(R.id.tv_ema_eta_totp_title);
            listView = findViewById(R.id.lv_ema_eta_totp);
            RelativeLayout scanAndAuthenticateLayout = findViewById(R.id.rl_ema_scan_n_authenticate);

            // Only the exact flag "1" (ignoring case) counts as enabled. The switch is set before
            // its listener is attached, so this initial state sends no request.
            totpEnabled = PrefsHelper.getString(this, "__ISTOTENABLED__", "").equalsIgnoreCase("1");
            enableMultipleAuthenticationSwitch.setChecked(totpEnabled);

            totpEntries = new ArrayList<>();
            totpAdapter = new TotpAdapter(this);

            // Attached only after setChecked above, so the initial state doesn't trigger an enable
            // or disable request.
            enableMultipleAuthenticationSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onTotpToggled(compoundButton, isChecked));

            listView.setOnItemLongClickListener((adapterView, view, i, l) -> onEntryLongClick(adapterView, view, i, l));

            listView.setOnItemClickListener((adapterView, view, i, l) -> onEntryClick(adapterView, view, i, l));

            /*
             * TOTP codes must be refreshed periodically, so we start a timer...
             */
            handler = new Handler();
            // Refresh tick, once a second: it works out the second in the current period,
            // regenerates the code of each adapter entry, and moves each visible row's bar. It
            // posts itself again, so it runs until removeCallbacks stops it.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // Seconds since the epoch, reduced to 0 to 29. For example, 95 seconds gives
                    // 95 % 30 = 5, so the bars show 5 / 30.
                    currentSecond = (int) (System.currentTimeMillis() / 1000) % VALIDITY_PERIOD;
                    progress = currentSecond;

                    // Codes are rewritten on the entries each second, but their text only redraws
                    // on a full notify below. Only the progress bars update every tick.
                    for (int i = 0; i < totpAdapter.getCount(); i++) {
                        // Update and generate the refresh TOTP code of this entry.
                        String newCode = TotpGenerator.generateCode(totpAdapter.getItem(i).getSecret());
                        totpAdapter.getItem(i).setCode(newCode);

                        // Also update the progress bar.
                        updateRowProgress(i);
                    }

                    // If we reach 30 seconds, a new TOTP code is generated so we update the entire
                    // list just once (by using notifyDataSetChanged).
                    if (progress == 0 || forceRefresh) {
                        forceRefresh = false;
                        totpAdapter.notifyDataSetChanged();
                    }

                    handler.postDelayed(this, 1000);
                }
            };

            // Three start-up cases. If the secret-key-changed flag is set, stored entries are
            // wiped and rebuilt from the stored secret. If enabling happened from this screen, the
            // stored list is only revealed. Otherwise, the entry is built from the stored secret.
            if (PrefsHelper.getString(this, "__ISTOTPSECRETKEYCHANGED__", "") != null && !PrefsHelper.getString(this, "__ISTOTPSECRETKEYCHANGED__", "").equalsIgnoreCase("")) {
                TotpStorage.reset(EnableMultipleAuthentications.this);
                if (totpEnabled) {
                    // Queued for one second later, once onCreate is done. onResume, which follows
                    // onCreate, removes this post and starts the loop at once.
                    handler.postDelayed(refreshRunnable, 1000);
                    totpSecretInfo = new AuthCredentials(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(EnableMultipleAuthentications.this, "__SECRETKEY__", "")), eMudhraeSign.issuerName, EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(EnableMultipleAuthentications.this, "__CURRENTKYCID__", "")));
                    addEntry(totpSecretInfo);
                }
            } else if (PrefsHelper.getString(this, "__TOTPENABLEDFROMAPP__", "") != null && !PrefsHelper.getString(this, "__TOTPENABLEDFROMAPP__", "").equalsIgnoreCase("")) {
                if (totpEnabled) {
                    // The entries themselves come from storage further down. Here only the title
                    // and list are made visible.
                    totpTitleView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                if (totpEnabled) {
                    handler.postDelayed(refreshRunnable, 1000);
                    totpSecretInfo = new AuthCredentials(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(EnableMultipleAuthentications.this, "__SECRETKEY__", "")), eMudhraeSign.issuerName, EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(EnableMultipleAuthentications.this, "__CURRENTKYCID__", "")));
                    addEntry(totpSecretInfo);
                }
            }

            // Retrieve the stored list of saved TOTP credentials.
            this.totpEntries = TotpStorage.load(this);
            this.totpAdapter.setEntries(this.totpEntries);

            listView.setAdapter(this.totpAdapter);
            // Single choice means at most one row can be checked at a time, which onEntryClick
            // relies on.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        } catch (Exception ignored) {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow closes the screen the same way Back does.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back just finishes this screen, skipping the default handling.
        finish();
    }

    @Override
    public void onPause() {
        // With callbacks removed, the refresher stops regenerating codes and touching views while
        // the screen isn't visible.
        super.onPause();

        // Cancel the timer so we don't leak memory
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes the first tick after returning redraw every row, so the codes shown aren't left
        // from before the pause.
        forceRefresh = true;

        // Restart the timer when coming back to this screen.
        if (handler != null) {
            // Runs immediately rather than after a delay, so the progress bars catch up as soon as
            // the screen is shown again. The one onCreate queued is dropped, so one loop runs.
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable); // Starts the TOTP code refresher/progress indicator task
        }
    }
}
