/*
 * Shows the signed-in user's account settings: photo, name and mobile number from stored
 * preferences, the chosen signing mode, and a horizontal list of the user's accounts fetched from
 * the server. onCreate wires the views and the adapter once. onResume and the retry button then
 * call loadAccounts, whose Retrofit callback fills the adapter and picks the visible panel through
 * showViewState. The "__SIGNINGMODE__" preference is shared state: the dialog writes it and the
 * label reads it. Logout and a revoked-device reply both end by starting onboarding in a fresh
 * task.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.CircleImageView;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.AccountsAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getuseraccounts.GetUserAccountsRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getuseraccounts.UserAccountQuery;
import com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts.SwitchUserAccount;
import com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts.SwitchUserAccountsResponse;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyProfile extends AppCompatActivity {

    /**
     * These views are fields because loadAccounts' callback and showViewState reach them after
     * onCreate returns. Each branch of showViewState leaves exactly one of shimmerLayout,
     * profileList and errorLayout visible.
     */
    public Button retryButton;
    public LinearLayoutCompat errorLayout;
    public AppCompatTextView errorText, signTypeDesc;
    public RecyclerView profileList;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Holds the account last tapped in the list; onAccountSelected sets it.
     */
    public SwitchUserAccount selectedAccount;
    public AccountsAdapter accountAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // All setup sits in one try. Any exception, such as a null from decryptWithKeystore
        // reaching requireNonNull, shows a generic toast and skips the remaining steps, so later
        // listeners and accountAdapter stay unset. loadAccounts then fails on the null adapter and
        // shows its exception message.
        try {

            Toolbar toolbar = findViewById(R.id.toolbar_my_profile);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The action bar title is emptied so the custom toolbar TextView carries the
                // visible title.
                getSupportActionBar().setTitle("");
                ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText("Account Settings");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            CircleImageView circleImageView = findViewById(R.id.civ_my_profile_user_photo);
            AppCompatTextView tvName = findViewById(R.id.tv_my_profile_name);
            AppCompatTextView tvMobileNo = findViewById(R.id.tv_my_profile_mobile_no);
            shimmerLayout = findViewById(R.id.shimmer_my_profile);
            errorLayout = findViewById(R.id.ll_my_profile_error_msg);
            errorText = findViewById(R.id.tv_my_profile_error_msg);
            retryButton = findViewById(R.id.btn_my_profile_retry);
            profileList = findViewById(R.id.rv_profile_account_list);
            RelativeLayout chooseSigningMode = findViewById(R.id.rl_mp_ss_choose_signing_mode);
            signTypeDesc = findViewById(R.id.tv_profile_ss_sign_type_desc);
            RelativeLayout enableHighSecurity = findViewById(R.id.rl_mp_ss_enable_high_Security);
            CardView cardAboutApp = findViewById(R.id.cv_mp_about_app);
            CardView cardLogout = findViewById(R.id.cv_mp_logout);


            // The photo comes from a static Base64 field. BitmapFactory returns null for bytes
            // that are not an image, which leaves the view without a bitmap.
            if (eMudhraeSign.userPhotoBase64 != null && !eMudhraeSign.userPhotoBase64.equalsIgnoreCase("")) {
                byte[] decodedString = Base64.decode(eMudhraeSign.userPhotoBase64.getBytes(), Base64.DEFAULT);
                Bitmap decodePhoto = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                circleImageView.setImageBitmap(decodePhoto);
            }

            // The stored value is decrypted twice, once to test and once to display. The name
            // replaces the layout's text only when decryption yields a non-empty string.
            if (!Objects.requireNonNull(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__NAME__", ""))).equalsIgnoreCase(""))
                tvName.setText(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__NAME__", "")));

            if (!Objects.requireNonNull(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__MOBILE_NO__", ""))).equalsIgnoreCase(""))
                tvMobileNo.setText(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__MOBILE_NO__", "")));

            // "1" means offline; any other value, including the empty default, reads as online.
            // For example, a fresh install with no stored mode shows "Online".
            if (PrefsHelper.getString(this, "__SIGNINGMODE__", "").equalsIgnoreCase("1")) {
                signTypeDesc.setText("Chosen Signing Mode: Offline");
            } else {
                signTypeDesc.setText("Chosen Signing Mode: Online");
            }

            chooseSigningMode.setOnClickListener(view -> onSigningModeClick(view));
            enableHighSecurity.setOnClickListener(view -> openHighSecurity(view));
            enableHighSecurity.setOnClickListener(view -> openHighSecurityOnClick(view));
            cardAboutApp.setOnClickListener(view -> openAboutApp(view));
            cardLogout.setOnClickListener(view -> logout(view));
            // Retry loads the account list again, as onResume does.
            retryButton.setOnClickListener(view -> {
                if (NetworkUtils.isNetworkAvailable(MyProfile.this)) {
                    loadAccounts();
                } else {
                    showViewState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            });

            // The list scrolls horizontally and keeps a fixed size.
            profileList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(MyProfile.this, LinearLayoutManager.HORIZONTAL, false);
            profileList.setLayoutManager(layoutManager);
            profileList.setItemAnimator(new DefaultItemAnimator());

            // The adapter's click callback hands the tapped position to onAccountSelected, which
            // looks the account up in this same adapter.
            accountAdapter = new AccountsAdapter(MyProfile.this, (view, position) -> onAccountSelected(view, position));
            profileList.setAdapter(accountAdapter);

        } catch (Exception e) {
            EsignUtils.showDarkToast(MyProfile.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow goes through onBackPressed, so up and back both simply finish
            // this activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void onSigningModeClick(View v) {
        showSigningModeDialog();
    }

    private void openHighSecurity(View v) {
        Intent enableHighSecurity = new Intent(MyProfile.this, EnableHighSecurity.class);
        startActivity(enableHighSecurity);
    }
    private void openHighSecurityOnClick(View v) {
        Intent enableHighSecurity = new Intent(MyProfile.this, EnableHighSecurity.class);
        startActivity(enableHighSecurity);
    }

    private void openAboutApp(View v) {
        Intent aboutApp = new Intent(MyProfile.this, AboutDalvetix.class);
        startActivity(aboutApp);
    }

    private void logout(View view) {
        // Logout empties the stored session, identity, KYC, PIN, location and signing-mode values.
        // The high-security and fingerprint flags are set to "false" rather than emptied.
        PrefsHelper.putString(MyProfile.this, "__ACCOUNTID__", "");
        PrefsHelper.putString(MyProfile.this, "__ACCESSTOKEN__", "");
        PrefsHelper.putString(MyProfile.this, "__CURRENTKYCID__", "");
        PrefsHelper.putString(MyProfile.this, "__PRIMARYKYCID__", "");
        PrefsHelper.putString(MyProfile.this, "__NAME__", "");
        PrefsHelper.putString(MyProfile.this, "__MOBILE_NO__", "");
        PrefsHelper.putString(MyProfile.this, "__KYCTYPE__", "");
        PrefsHelper.putString(MyProfile.this, "__ISOUTSIDEINDIA__", "");
        PrefsHelper.putString(MyProfile.this, "__ISUSERLOGGEDIN__", "");
        PrefsHelper.putString(MyProfile.this, "__ISHIGHSECURITYENABLED__", "false");
        PrefsHelper.putString(MyProfile.this, "__PIN__", "");
        PrefsHelper.putString(MyProfile.this, "__FINGERPRINTENABLED__", "false");
        PrefsHelper.putString(MyProfile.this, "__LASTLOCATION__", "");
        PrefsHelper.putString(MyProfile.this, "__SIGNINGMODE__", "");

        Intent onBoard = new Intent(MyProfile.this, OnboardUsingMobileNo.class);
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so back from onboarding cannot
        // return to this screen. finish ends this instance as well.
        onBoard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(onBoard);
        finish();
    }

    private void onAccountSelected(View view, int position) {

        selectedAccount = accountAdapter.getItem(position);

        // Only the account's KYC id travels to ProfileDetails, under the extra key "kycID".
        Intent onboard = new Intent(MyProfile.this, ProfileDetails.class);
        onboard.putExtra("kycID",selectedAccount.getKycId());
        startActivity(onboard);
    }


    public final void showSigningModeDialog() {
        try {
            View dialogView = getLayoutInflater().inflate(R.layout.component_sign_type_options, null);
            // The dialog uses a custom sheet style and can be cancelled by tapping outside or
            // pressing back.
            Dialog dialog = new Dialog(MyProfile.this, R.style.dalveTixDialogSheet);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);

            // Full width, content height and bottom gravity give the dialog a bottom-sheet look.
            // getWindow is wrapped in requireNonNull, so a null window lands in the catch below.
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();

            RadioGroup radioGroup = dialogView.findViewById(R.id.rg_sto_signing_mode);
            AppCompatRadioButton radioOnline = dialogView.findViewById(R.id.rb_sto_online);
            AppCompatRadioButton radioOffline = dialogView.findViewById(R.id.rb_sto_offline);
            Button buttonClose = dialogView.findViewById(R.id.btn_sto_close);

            // The radio matching the stored mode is checked before the change listener is
            // attached. That order keeps this initial setChecked from saving the mode or showing
            // the toast.
            if (PrefsHelper.getString(MyProfile.this, "__SIGNINGMODE__", "").equalsIgnoreCase("1")) {
                radioOffline.setChecked(true);
                radioOnline.setChecked(false);
            } else {
                radioOnline.setChecked(true);
                radioOffline.setChecked(false);
            }
            radioOnline.setText("Online Storage");
            radioOffline.setText("Offline Storage");

            // The choice is saved as soon as a button is checked, not when the dialog closes.
            // Cancelling the dialog therefore keeps the new mode, and the label on this
            // screen is refreshed at the same time.
            radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
                // i is the id of the newly checked button; any id other than the online button is
                // treated as offline and stored as "1".
                if (i == R.id.rb_sto_online) {
                    PrefsHelper.putString(MyProfile.this, "__SIGNINGMODE__", "0");
                    signTypeDesc.setText("Chosen Signing Mode: Online");
                } else {
                    PrefsHelper.putString(MyProfile.this, "__SIGNINGMODE__", "1");
                    signTypeDesc.setText("Chosen Signing Mode: Offline");
                }

                EsignUtils.showDarkToast(MyProfile.this,"Signature settings updated successfully.");

            });

            buttonClose.setOnClickListener(v -> {
                // Close re-reads the stored mode to set the label, so it matches whatever the
                // listener last saved.
                if (PrefsHelper.getString(MyProfile.this, "__SIGNINGMODE__", "").equalsIgnoreCase("1")) {
                    signTypeDesc.setText("Chosen Signing Mode: Offline");
                } else {
                    signTypeDesc.setText("Chosen Signing Mode: Online");
                }
                dialog.dismiss();
            });

        } catch (Exception e) {
            EsignUtils.showDarkToast(MyProfile.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs every time the screen returns to the foreground, for example after
        // ProfileDetails closes, so the list reflects later changes.
        if (NetworkUtils.isNetworkAvailable(MyProfile.this)) {
            loadAccounts();
        } else {
            showViewState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    public void loadAccounts() {

        try {

            // The list is emptied before the request is built. If building it throws, no stale
            // accounts sit behind the error panel.
            accountAdapter.clear();
            String timeStamp = EsignUtils.timestampIso();
            String reqId = EsignUtils.generateRequestId();
            // Each request gets a fresh ISO timestamp and request id, plus the version-4 text from
            // EsignUtils.
            TxnHeader txnHeader = new TxnHeader(timeStamp, reqId, EsignUtils.version4Text);
            // The query carries the decrypted access token, account id and current KYC id, in that
            // order.
            UserAccountQuery query = new UserAccountQuery(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""))
            );

            GetUserAccountsRequest request = new GetUserAccountsRequest(txnHeader, query);
            // The service is built from the request's JSON and the stored API URL. A null Retrofit
            // becomes an exception here, and the outer catch shows the exception message.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(request), PrefsHelper.getString(MyProfile.this, "__APIURL__", ""));
            Call<SwitchUserAccountsResponse> accountsResponseCall = Objects.requireNonNull(retrofit).create(ESignApi.class).getAccountList(request);

            accountsResponseCall.enqueue(new Callback<SwitchUserAccountsResponse>() {
                @Override
                public void onResponse(@NonNull Call<SwitchUserAccountsResponse> call, @NonNull Response<SwitchUserAccountsResponse> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    if (response.body().getResponse() != null) {

                                        // The adapter is cleared again before adding. When loads
                                        // overlap, as from onResume and retry, each reply replaces
                                        // the list instead of being appended to another.
                                        accountAdapter.clear();
                                        accountAdapter.addAll(response.body().getResponse());
                                        accountAdapter.notifyDataSetChanged();

                                        // State 2 hides the shimmer and error panels and shows the
                                        // filled list.
                                        showViewState(2, false, "");
                                    } else {
                                        showViewState(3, true, getResources().getString(R.string.msg_server_error));
                                    }
                                } else {
                                    showViewState(3, false, response.body().getMessage());
                                }
                            } else {
                                // Device revoked: disable high security and return to onboarding
                                EsignUtils.showDarkToast(MyProfile.this, getResources().getString(R.string.title_device_revoked));
                                // Only the high-security flag is reset on this path. Unlike
                                // logout, the other stored session values are left as they are.
                                PrefsHelper.putString(MyProfile.this, "__ISHIGHSECURITYENABLED__", "false");

                                Intent onBoard = new Intent(MyProfile.this, OnboardUsingMobileNo.class);
                                onBoard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(onBoard);

                                finish();

                            }
                        } else {
                            showViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        showViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<SwitchUserAccountsResponse> call, @NonNull Throwable t) {
                    try {
                        // NoConnectivityException gets the connect-to-internet message; every
                        // other failure gets the generic server error. Both offer retry.
                        if (t instanceof NoConnectivityException) {
                            showViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        showViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            showViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    // 1 = loading, 2 = account list, anything else = error message
    public final void showViewState(int state, boolean showRetry, String errorMessage) {
        // For example, showViewState(3, false, msg) hides the shimmer and the list, shows the
        // error panel with msg, and hides the retry button.
        if (state == 1) {
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, profileList);
        } else {
            if (state == 2) {
                // The shimmer animation is stopped as well as hidden when leaving the loading
                // state.
                shimmerLayout.stopShimmer();
                EsignUtils.setGroupsVisible(false, shimmerLayout);
                EsignUtils.setGroupsVisible(false, errorLayout);

                EsignUtils.setGroupsVisible(true, profileList);

            } else {
                shimmerLayout.stopShimmer();
                EsignUtils.setGroupsVisible(false, shimmerLayout);
                EsignUtils.setGroupsVisible(false, profileList);

                EsignUtils.setGroupsVisible(true, errorLayout);
                errorText.setText(errorMessage);
                // showRetry alone decides the retry button's visibility. Server-sent status
                // messages pass false, while connectivity, server and exception errors pass true.
                EsignUtils.setViewsVisible(showRetry, retryButton);
            }
        }
    }
}
