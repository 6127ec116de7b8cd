/*
 * Shows the KYC profile for one KYC id and lets the user mark that id as the primary account,
 * switch push notifications on or off, and open the PAN, email, PIN, subscription and multi-factor
 * screens. onCreate takes the id from the fragment arguments, and onCreateView binds the views and
 * wires the listeners. Each onResume, and each retry tap, sends an XML profile request; its
 * asynchronous answer fills the views. Three panels share the screen: progress bar, error layout
 * and content scroll view. The load paths set all three so that only one shows. Access token,
 * account id, KYC ids, mobile number and TOTP data are kept in preferences and pass through
 * EsignUtils' keystore encryption. When the server rejects the token or the device, the
 * high-security flag is cleared and the app restarts at mobile-number onboarding in a fresh task.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.CircleImageView;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v5.pushnotification.PushNotificationBody;
import com.dalvetix.esignpdf.webapi.models.requests.v5.pushnotification.PushNotificationRequest;
import com.dalvetix.esignpdf.webapi.models.response.UserDetailsResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.MetaResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fragment whose public view fields are bound once in onCreateView and then reused by the click
 * handlers and both network callbacks, so those handlers depend on onCreateView having completed.
 */
public class ProfileDetailsFragment extends Fragment {

    /**
     * Modal spinner used only while the notification setting is saved. updateNotificationSetting
     * dismisses it on every success, failure and exception path, so the user is never left
     * blocked.
     */
    public ProgressDialog progressDialog;
    /**
     * The progress bar, the error layout below and the content scroll view are the three panels
     * switched between; the error layout holds errorMessageView and the retry button.
     */
    public ContentLoadingProgressBar progressBar;
    /**
     * aadhaarRefNoLayout is hidden when the response KYC type is anything other than "1".
     */
    public LinearLayoutCompat errorLayout, aadhaarRefNoLayout;
    public NestedScrollView contentScrollView;
    /**
     * Filled from the profile response, except mobileNoView, which shows the decrypted mobile
     * number kept in preferences. A view whose response field is null or empty keeps its layout
     * text.
     */
    public AppCompatTextView errorMessageView, nameView, loginIdView, aadhaarRefNoView, panView,
            mobileNoView, emailIdView, genderView, dobView, addressView, orgNameView, ifscCodeView,
            orgUnitNameView, orgAddressView, authSignNameView, bankNameView, bankAddressView, accountNoView, primaryAccountView;
    public CircleImageView photoView;
    /**
     * Both cards are made visible only for matching KYC types and are never hidden again in this
     * class, so their starting state comes from the layout.
     */
    public CardView orgDetailsCard, bankDetailsCard;
    /**
     * Settings rows. The PAN and email-id rows, with their dividers, are shown or hidden after
     * each successful load according to the stored KYC type.
     */
    public RelativeLayout panUpdateLayout, emailUpdateLayout, emailIdUpdateLayout, changePinLayout, totpLayout;
    /**
     * Its starting position is copied from the shared notificationStatus value; toggling it
     * triggers a server update.
     */
    public SwitchCompat notificationsSwitch;
    public View panUpdateDivider, emailUpdateDivider, emailIdUpdateDivider, totpDivider;
    /**
     * KYC id whose profile is shown. It stays empty when the fragment gets no arguments bundle,
     * and it is sent in the profile request and compared with the stored primary id.
     */
    public String kycId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read in onCreate so kycId is set before onCreateView compares it and
        // before onResume uses it in a request.
        if (getArguments() != null) {
            kycId = getArguments().getString("kycID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_profile_details, container, false);
        // All binding is in one try block. Any exception shows the generic exception toast, yet
        // the inflated view is still returned, so later code may meet fields that were never
        // bound.
        try {
            progressDialog = new ProgressDialog(getContext(), R.style.dalveTixProgressDialogStyle);
            progressBar = rootView.findViewById(R.id.pb_profile_details);
            errorLayout = rootView.findViewById(R.id.ll_pd_error_msg);
            errorMessageView = rootView.findViewById(R.id.tv_pd_error_msg);
            Button retryButton = rootView.findViewById(R.id.btn_pd_retry);
            contentScrollView = rootView.findViewById(R.id.nsv_profile_details);
            photoView = rootView.findViewById(R.id.civ_pd_ud_photo);
            nameView = rootView.findViewById(R.id.tv_pd_ud_name);
            mobileNoView = rootView.findViewById(R.id.tv_pd_ud_mobile_no);
            emailIdView = rootView.findViewById(R.id.tv_pd_ud_email_id);
            primaryAccountView = rootView.findViewById(R.id.tv_pd_ud_primary_account);
            genderView = rootView.findViewById(R.id.tv_pd_ad_gender);
            dobView = rootView.findViewById(R.id.tv_pd_ad_dob);
            loginIdView = rootView.findViewById(R.id.tv_pd_ad_login_id);
            aadhaarRefNoLayout = rootView.findViewById(R.id.ll_pd_ad_aadhaar_ref_no);
            aadhaarRefNoView = rootView.findViewById(R.id.tv_pd_ad_aadhaar_ref_no);
            panView = rootView.findViewById(R.id.tv_pd_ad_pan);
            addressView = rootView.findViewById(R.id.tv_pd_ad_address);

            orgDetailsCard = rootView.findViewById(R.id.cv_pd_org_details);
            orgNameView = rootView.findViewById(R.id.tv_pd_od_org_name);
            orgUnitNameView = rootView.findViewById(R.id.tv_pd_od_org_unit_name);
            orgAddressView = rootView.findViewById(R.id.tv_pd_od_org_address);
            authSignNameView = rootView.findViewById(R.id.tv_pd_od_auth_sign_name);
            bankDetailsCard = rootView.findViewById(R.id.cv_pd_bank_details);
            bankNameView = rootView.findViewById(R.id.tv_pd_bd_bank_name);
            bankAddressView = rootView.findViewById(R.id.tv_pd_bd_bank_address);
            accountNoView = rootView.findViewById(R.id.tv_pd_bd_account_no);
            ifscCodeView = rootView.findViewById(R.id.tv_pd_bd_ifsc_code);

            CardView subscriptionDetailsCard = rootView.findViewById(R.id.cv_pd_subscription_details);
            panUpdateLayout = rootView.findViewById(R.id.rl_pd_settings_update_pan);
            panUpdateDivider = rootView.findViewById(R.id.vw_pd_settings_update_pan);
            emailUpdateLayout = rootView.findViewById(R.id.rl_pd_settings_update_email);
            emailUpdateDivider = rootView.findViewById(R.id.vw_pd_settings_update_email);
            emailIdUpdateLayout = rootView.findViewById(R.id.rl_pd_settings_update_email_id);
            emailIdUpdateDivider = rootView.findViewById(R.id.vw_pd_settings_update_email_id);
            changePinLayout = rootView.findViewById(R.id.rl_pd_settings_change_pin);
            notificationsSwitch = rootView.findViewById(R.id.sc_pd_settings_enable_notifications);
            totpLayout = rootView.findViewById(R.id.rl_pd_settings_enable_totp);
            totpDivider = rootView.findViewById(R.id.vw_pd_settings_enable_totp);
            // The switch is set before its listener is attached below, so showing the current
            // state does not itself send a server update.
            notificationsSwitch.setChecked(eMudhraeSign.notificationStatus.equalsIgnoreCase("1"));
            // The label is chosen only when a primary id is stored; with no stored primary id it
            // keeps its layout text.
            if (PrefsHelper.getString(getContext(), "__PRIMARYKYCID__", "") != null && !PrefsHelper.getString(getContext(), "__PRIMARYKYCID__", "").equalsIgnoreCase("")) {
                // The primary id is stored encrypted. It is decrypted with the package name and
                // compared with kycId, ignoring case.
                if (kycId.equalsIgnoreCase(EsignUtils.decryptWithKeystore(requireContext().getPackageName(), PrefsHelper.getString(getContext(), "__PRIMARYKYCID__", "")))) {
                    primaryAccountView.setText("Primary Account");
                    primaryAccountView.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    primaryAccountView.setBackgroundDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.item_bg_status_success, null));
                } else {
                    primaryAccountView.setText("Make as Primary");
                    primaryAccountView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    primaryAccountView.setBackgroundDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.item_button_border_full_orange, null));
                }
            }
            // Tapping does nothing when no primary id is stored or when this id is already
            // primary. Otherwise this id becomes primary and the label switches to the success
            // style without reloading the screen.
            primaryAccountView.setOnClickListener(v -> {
                if (PrefsHelper.getString(getContext(), "__PRIMARYKYCID__", "") != null && !PrefsHelper.getString(getContext(), "__PRIMARYKYCID__", "").equalsIgnoreCase("")) {
                    if (!kycId.equalsIgnoreCase(EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__PRIMARYKYCID__", "")))) {
                        // Both the primary and the current KYC id are replaced. Requests that read
                        // the current id, such as updateNotificationSetting, then act on this
                        // account.
                        PrefsHelper.putString(getContext(), "__PRIMARYKYCID__", EsignUtils.encryptWithKeystore(getContext().getPackageName(), kycId));
                        PrefsHelper.putString(getContext(), "__CURRENTKYCID__", EsignUtils.encryptWithKeystore(getContext().getPackageName(), kycId));
                        primaryAccountView.setText("Primary Account");
                        primaryAccountView.setTextColor(getContext().getResources().getColor(android.R.color.white));
                        primaryAccountView.setBackgroundDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.item_bg_status_success, null));
                        EsignUtils.showDarkToast(getContext(), "Details updated successfully.");
                    }
                }
            });
            // The subscription card opens its screen directly, while the PAN, email, PIN and TOTP
            // rows first check the shared account-expiry flag in their handlers.
            subscriptionDetailsCard.setOnClickListener(this::openSubscriptionDetails);
            panUpdateLayout.setOnClickListener(this::openUpdatePan);
            emailIdUpdateLayout.setOnClickListener(this::openUpdateEmail);
            changePinLayout.setOnClickListener(this::openChangePin);
            totpLayout.setOnClickListener(this::openMultipleAuthentications);

            // The listener fires for user toggles only from here on; onNotificationToggle sends
            // the new state to the server.
            notificationsSwitch.setOnCheckedChangeListener(this::onNotificationToggle);

            // Retry repeats the connectivity check and load that onResume does.
            retryButton.setOnClickListener(this::onRetryClick);
        } catch (Exception exception) {
            EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.msg_exception));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check Internet Connectivity
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            // The progress bar is shown and the other panels hidden before the asynchronous load,
            // which later reveals content or the error layout.
            progressBar.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loadProfileDetails();
        } else {
            // Offline: no request is sent and the error panel shows the no-internet message until
            // resume or retry.
            progressBar.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * On Retry Click.
     */
    private void onRetryClick(View view) {
        // Check Internet Connectivity
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            progressBar.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loadProfileDetails();
        } else {
            if (isVisible()) {
                progressBar.setVisibility(View.GONE);
                contentScrollView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
            }
        }
    }

    /**
     * On Enable Notifications Toggle Click.
     *
     * @param compoundButton Compound Button.
     * @param selection      Checked State.
     */
    private void onNotificationToggle(CompoundButton compoundButton, boolean selection) {
        // Setting the value the switch already has does not fire the listener again, because
        // CompoundButton notifies only on a change, so this does not recurse.
        if (selection) {
            notificationsSwitch.setChecked(true);
        } else {
            notificationsSwitch.setChecked(false);
        }
        // Check Internet Connectivity
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // setContentView follows show() because ProgressDialog builds its default layout when
            // it is first shown, which would otherwise replace the custom layout.
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            // The dialog cannot be dismissed by the user, so it stays up until a callback in
            // updateNotificationSetting dismisses it.
            progressDialog.setCancelable(false);
            updateNotificationSetting();
        } else {
            // Offline: only a toast is shown. No request is sent and the dialog is not shown.
            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * On Update PAN Click.
     *
     * @param view View.
     */
    private void openUpdatePan(View view) {
        // isAccountExpired is a shared static flag read at click time; when it is set, the screen
        // is not opened and a toast says the account has expired.
        if (!eMudhraeSign.isAccountExpired) {
            startActivity(new Intent(getActivity(), UpdatePAN.class));
        } else {
            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.title_acc_expired));
        }
    }

    /**
     * On Update Email Click.
     *
     * @param view View.
     */
    private void openUpdateEmail(View view) {
        if (!eMudhraeSign.isAccountExpired) {
            startActivity(new Intent(getActivity(), UpdateEmailID.class));
        } else {
            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.title_acc_expired));
        }
    }

    /**
     * On Subscription Details Click.
     *
     * @param view View.
     */
    private void openSubscriptionDetails(View view) {
        // Unlike the other settings entries, subscription details open even when the account has
        // expired.
        startActivity(new Intent(getContext(), SubscriptionDetails.class));
    }

    /**
     * On Change PIN Click.
     *
     * @param view View.
     */
    private void openChangePin(View view) {
        if (!eMudhraeSign.isAccountExpired) {
            startActivity(new Intent(getActivity(), ChangePIN.class));
        } else {
            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.title_acc_expired));
        }
    }

    /**
     * On Enable TOTP Click.
     *
     * @param view View.
     */
    private void openMultipleAuthentications(View view) {
        if (!eMudhraeSign.isAccountExpired) {
            startActivity(new Intent(getActivity(), EnableMultipleAuthentications.class));
        } else {
            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.title_acc_expired));
        }
    }

    /**
     * Update Notification Settings API Service Call.
     */
    public final void updateNotificationSetting() {
        try {
            // Each request carries an ISO timestamp, a compact timestamp and a fixed version text
            // in its transaction meta.
            TransactionMeta transactionMeta = new TransactionMeta(EsignUtils.timestampIso(),
                    EsignUtils.timestampCompact(), EsignUtils.version4Text);
            // Access token, current KYC id and account id are decrypted from preferences at call
            // time. The switch state is read now and sent as "1" or "0", so it reflects the toggle
            // that triggered the call.
            PushNotificationBody pushNotificationBody = new PushNotificationBody(EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__ACCOUNTID__", "")),
                    (notificationsSwitch.isChecked() ? "1" : "0"));
            PushNotificationRequest pushNotificationRequest = new PushNotificationRequest(transactionMeta, pushNotificationBody);
            // The client factory receives the request already serialized to JSON together with the
            // stored API URL, and the same request object is passed to the API method below.
            Retrofit retrofitClient = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(pushNotificationRequest),
                    PrefsHelper.getString(getContext(), "__APIURL__", ""));
            ESignApi eSignAPI = retrofitClient.create(ESignApi.class);
            Call<MetaResponse> callPushNotification = eSignAPI.updatePushNotificationSetting(pushNotificationRequest);
            // Retrofit on Android delivers these callbacks on the main thread, so they may touch
            // views, but the fragment may have left the screen by then.
            callPushNotification.enqueue(new Callback<MetaResponse>() {
                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable throwable) {
                    try {
                        // The dialog is dismissed first so that every outcome, including the
                        // messages below, unblocks the screen.
                        progressDialog.dismiss();
                        // NoConnectivityException marks a missing connection as distinct from
                        // other failures; the two get different messages.
                        if (throwable instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        progressDialog.dismiss();
                        // A fragment that left its screen before the answer has no resources.
                        if (isAdded()) {
                            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.msg_exception));
                        }
                    }
                }

                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    try {
                        progressDialog.dismiss();
                        // Retrofit gives a null body for a non-2xx response or an empty reply, and
                        // that is reported as a server error.
                        if (response.body() != null) {
                            // The user-validity check comes before the status check; a user who is
                            // not valid goes to the device-revoked path whatever the status is.
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    // Kept for the next profile screen, until the dashboard reports it again.
                                    eMudhraeSign.notificationStatus = notificationsSwitch.isChecked() ? "1" : "0";
                                    EsignUtils.showDarkToast(getContext(), "Notification settings updated successfully.");
                                } else {
                                    // The server's own message is shown when it accepts the user
                                    // but rejects the change.
                                    EsignUtils.showDarkToast(getContext(), response.body().getMeta().getMessage());
                                }
                            } else {
                                // Device-revoked path: it clears the high-security flag and
                                // restarts onboarding.
                                EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(getContext(), "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                // NEW_TASK with CLEAR_TASK removes the existing back stack, so
                                // Back cannot return to this signed-in screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception exception) {
                        progressDialog.dismiss();
                        // A fragment that left its screen before the answer has no resources.
                        if (isAdded()) {
                            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.msg_exception));
                        }
                    }
                }
            });
        } catch (Exception exception) {
            // Reached when building or enqueuing the request throws. The dialog shown by
            // onNotificationToggle is dismissed here as well.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(getContext(), getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Get User Profile Details API Service Call.
     */
    @SuppressLint("SimpleDateFormat")
    public final void loadProfileDetails() {
        // Loads the profile for kycId and fills the views. Every outcome either reveals content,
        // shows the error panel or restarts onboarding, and each view change is done only while
        // the fragment is visible.
        try {
            // The XML body carries kycId, an ISO timestamp and the decrypted access token and
            // account id from preferences.
            String xmlRequest = XmlRequestBuilder.buildGetKycDataRequest(kycId, EsignUtils.timestampIso(),
                    EsignUtils.decryptWithKeystore(requireContext().getPackageName(), PrefsHelper.getString(getActivity(), "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(requireContext().getPackageName(), PrefsHelper.getString(getActivity(), "__ACCOUNTID__", "")));
            // Get Retrofit Client.
            Retrofit retrofitClient = ApiClient.createAuthenticatedXmlService(xmlRequest,
                    PrefsHelper.getString(getContext(), "__APIURL__", ""));
            ESignApi eSignAPI = retrofitClient.create(ESignApi.class);
            // The same XML string given to the client factory is posted as the request body with
            // the application/xml media type.
            Call<UserDetailsResponse> callGetUserProfileDetails = eSignAPI.getUserProfileDetails(RequestBody.create(xmlRequest, MediaType.parse("application/xml")));
            callGetUserProfileDetails.enqueue(new Callback<UserDetailsResponse>() {
                @Override
                public void onFailure(@NonNull Call<UserDetailsResponse> call, @NonNull Throwable throwable) {
                    try {
                        // Views are touched only while the fragment is visible, so a reply that
                        // arrives after the user has left makes no view changes.
                        if (isVisible()) {
                            progressBar.setVisibility(View.GONE);
                            contentScrollView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            // NoConnectivityException marks a missing connection as distinct from
                            // server or parsing failures; each gets its own message in the error
                            // panel.
                            if (throwable instanceof NoConnectivityException) {
                                errorMessageView.setText(getResources().getString(R.string.msg_connect_to_internet));
                            } else {
                                errorMessageView.setText(getResources().getString(R.string.msg_server_error));
                            }
                        }
                    } catch (Exception exception) {
                        if (isVisible()) {
                            progressBar.setVisibility(View.GONE);
                            contentScrollView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessageView.setText(getResources().getString(R.string.msg_exception));
                        }
                    }
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<UserDetailsResponse> call, @NonNull Response<UserDetailsResponse> response) {
                    try {
                        // A null body, such as from a non-2xx reply, goes to the server-error
                        // panel in the outer else branch.
                        if (response.body() != null) {
                            // An invalid access token is checked before the status; it sends the
                            // user to onboarding with the server's message.
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // When the fragment is not visible, nothing is written to
                                    // views or preferences, including the TOTP values below.
                                    if (isVisible()) {
                                        // The photo arrives as Base64. If the decoded bytes are
                                        // not an image, decodeByteArray returns null and the photo
                                        // view is cleared.
                                        if (response.body().getPhoto() != null && !response.body().getPhoto().equalsIgnoreCase("")) {
                                            byte[] imageBytes = Base64.decode(response.body().getPhoto().getBytes(), Base64.DEFAULT);
                                            photoView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                                        }
                                        if (response.body().getName() != null && !response.body().getName().equalsIgnoreCase("")) {
                                            nameView.setText(response.body().getName().trim());
                                        }
                                        // Gender codes and words are matched ignoring case: "m" or
                                        // "Male" shows the male text, and any other value, or
                                        // null, shows not-available.
                                        if (response.body().getGender() != null && (response.body().getGender().equalsIgnoreCase("M") || response.body().getGender().equalsIgnoreCase("MALE"))) {
                                            genderView.setText(getResources().getString(R.string.title_gender_male));
                                        } else if (response.body().getGender() != null && (response.body().getGender().equalsIgnoreCase("F") || response.body().getGender().equalsIgnoreCase("FEMALE"))) {
                                            genderView.setText(getResources().getString(R.string.title_gender_female));
                                        } else if (response.body().getGender() != null && (response.body().getGender().equalsIgnoreCase("O") || response.body().getGender().equalsIgnoreCase("OTHERS"))) {
                                            genderView.setText(getResources().getString(R.string.title_gender_others));
                                        } else {
                                            genderView.setText(getResources().getString(R.string.title_not_available));
                                        }
                                        if (response.body().getDateofBirth() != null && !response.body().getDateofBirth().equalsIgnoreCase("")) {
                                            // Dates use the default locale. For example
                                            // "1990-05-17" becomes "17-May-1990" in an English
                                            // locale.
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("dd-MMM-yyyy");
                                            // A date in any other shape, such as "17/05/1990",
                                            // throws ParseException. The catch below then shows
                                            // the exception message and the content stays hidden.
                                            Date date = simpleDateFormat.parse(response.body().getDateofBirth().trim());
                                            dobView.setText(simpleDateFormatNew.format(Objects.requireNonNull(date)));
                                        }
                                        if (response.body().getLoginId() != null && !response.body().getLoginId().equalsIgnoreCase("")) {
                                            loginIdView.setText(response.body().getLoginId().trim());
                                        }
                                        // Only KYC type "1" shows a reference number; every other
                                        // type hides the whole row.
                                        if (response.body().getKycType().equalsIgnoreCase("1")) {
                                            if (response.body().getReferenceNo() != null && !response.body().getReferenceNo().equalsIgnoreCase("")) {
                                                aadhaarRefNoView.setText(response.body().getReferenceNo().trim());
                                            }
                                        } else {
                                            aadhaarRefNoLayout.setVisibility(View.GONE);
                                        }
                                        if (response.body().getPanNumber() != null && !response.body().getPanNumber().equalsIgnoreCase("")) {
                                            // All characters but the last four are replaced. For
                                            // example "ABCDE1234F" has length 10, so substring(0,
                                            // 6) is "ABCDE1" and the view shows "XXXXXX234F".
                                            panView.setText(response.body().getPanNumber().trim().toUpperCase().replace(response.body().getPanNumber().substring(0, (response.body().getPanNumber().length() - 4)), "XXXXXX"));
                                        }
                                        // The mobile number comes from encrypted preferences, not
                                        // from the response, and is shown only when it decrypts to
                                        // a non-empty value.
                                        if (!Objects.requireNonNull(EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__MOBILE_NO__", ""))).equalsIgnoreCase("")) {
                                            mobileNoView.setText(EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__MOBILE_NO__", "")));
                                        }
                                        if (response.body().getEmailId() != null && !response.body().getEmailId().equalsIgnoreCase("")) {
                                            emailIdView.setText(response.body().getEmailId().trim());
                                        }
                                        // Each address part becomes an empty string when it is
                                        // null or blank, so the checks below can compare plain
                                        // strings.
                                        String address = "";
                                        if (response.body().getAddress() != null && !response.body().getAddress().equalsIgnoreCase("")) {
                                            address = response.body().getAddress().trim();
                                        }
                                        String city = "";
                                        if (response.body().getCity() != null && !response.body().getCity().equalsIgnoreCase("")) {
                                            city = response.body().getCity().trim();
                                        }
                                        String state = "";
                                        if (response.body().getState() != null && !response.body().getState().equalsIgnoreCase("")) {
                                            state = response.body().getState().trim();
                                        }
                                        String country = "";
                                        if (response.body().getCountryName() != null && !response.body().getCountryName().equalsIgnoreCase("")) {
                                            country = response.body().getCountryName().trim();
                                        }
                                        String pinCode = "";
                                        if (response.body().getPincode() != null && !response.body().getPincode().equalsIgnoreCase("")) {
                                            pinCode = response.body().getPincode().trim();
                                        }
                                        // Not-available is shown only when all five parts are
                                        // empty.
                                        if (address.equalsIgnoreCase("") && city.equalsIgnoreCase("") && state.equalsIgnoreCase("") && country.equalsIgnoreCase("") && pinCode.equalsIgnoreCase("")) {
                                            addressView.setText(getResources().getString(R.string.title_not_available));
                                        } else {
                                            // Parts are joined in a fixed pattern even when some
                                            // are empty. For example A, B, C, D and E give "A, B,
                                            // C, D - E".
                                            addressView.setText(address + ", " + city + ", " + state + ", " + country + " - " + pinCode);
                                        }
                                        // KYC types "3" and "4" carry organisation data; empty
                                        // fields keep their layout text.
                                        if (response.body().getKycType().equalsIgnoreCase("3") || response.body().getKycType().equalsIgnoreCase("4")) {
                                            //Organization Details.
                                            orgDetailsCard.setVisibility(View.VISIBLE);
                                            if (response.body().getOrgName() != null && !response.body().getOrgName().equalsIgnoreCase("")) {
                                                orgNameView.setText(response.body().getOrgName().trim());
                                            }
                                            if (response.body().getUnitName() != null && !response.body().getUnitName().equalsIgnoreCase("")) {
                                                orgUnitNameView.setText(response.body().getUnitName().trim());
                                            }
                                            if (response.body().getOrgAdress() != null && !response.body().getOrgAdress().equalsIgnoreCase("")) {
                                                orgAddressView.setText(response.body().getOrgAdress().trim());
                                            }
                                            if (response.body().getAuthorizedSignatoryName() != null && !response.body().getAuthorizedSignatoryName().equalsIgnoreCase("")) {
                                                authSignNameView.setText(response.body().getAuthorizedSignatoryName().trim());
                                            }
                                        }
                                        // KYC type "5" carries bank data in its own card.
                                        if (response.body().getKycType().equalsIgnoreCase("5")) {
                                            //Bank Details.
                                            bankDetailsCard.setVisibility(View.VISIBLE);
                                            if (response.body().getBankName() != null && !response.body().getBankName().equalsIgnoreCase("")) {
                                                bankNameView.setText(response.body().getBankName().trim());
                                            }
                                            if (response.body().getAdress() != null && !response.body().getAdress().equalsIgnoreCase("")) {
                                                bankAddressView.setText(response.body().getAdress().trim());
                                            }
                                            if (response.body().getAccountNumber() != null && !response.body().getAccountNumber().equalsIgnoreCase("")) {
                                                accountNoView.setText(response.body().getAccountNumber().trim());
                                            }
                                            if (response.body().getIfscCode() != null && !response.body().getIfscCode().equalsIgnoreCase("")) {
                                                ifscCodeView.setText(response.body().getIfscCode().trim());
                                            }
                                        }
                                        // Row visibility depends on the KYC type stored in
                                        // preferences, not on the type in this response.
                                        if (!PrefsHelper.getString(getContext(), "__KYCTYPE__", "").equalsIgnoreCase("1")) {
                                            //Hide PAN Update & Email ID Update Options For Non-Aadhaar KYC Users.
                                            panUpdateLayout.setVisibility(View.GONE);
                                            panUpdateDivider.setVisibility(View.GONE);
                                            emailIdUpdateLayout.setVisibility(View.GONE);
                                            emailIdUpdateDivider.setVisibility(View.GONE);
                                        } else {
                                            panUpdateLayout.setVisibility(View.VISIBLE);
                                            panUpdateDivider.setVisibility(View.VISIBLE);
                                            // The email-id row is shown only when the shared
                                            // email-update flag is also set; otherwise it keeps
                                            // its earlier visibility.
                                            if (eMudhraeSign.isEmailIdUpdateEnabled) {
                                                emailIdUpdateLayout.setVisibility(View.VISIBLE);
                                                emailIdUpdateDivider.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // The TOTP-enabled value is stored exactly as received and
                                        // only when it is non-empty.
                                        if (response.body().getIsTOTPEnabled() != null && !response.body().getIsTOTPEnabled().equalsIgnoreCase("")) {
                                            PrefsHelper.putString(getContext(), "__ISTOTENABLED__", response.body().getIsTOTPEnabled());
                                        }
                                        // A non-empty secret key from the server always replaces
                                        // the stored one, encrypted with the package name.
                                        if (response.body().getTOTPSecretKey() != null && !response.body().getTOTPSecretKey().equalsIgnoreCase("")) {
                                            // The changed marker is set only when a key was
                                            // already stored. The first key ever received does not
                                            // set it.
                                            if (PrefsHelper.getString(getContext(), "__SECRETKEY__", "") != null && !PrefsHelper.getString(getContext(), "__SECRETKEY__", "").equalsIgnoreCase("")) {
                                                if (!Objects.requireNonNull(EsignUtils.decryptWithKeystore(getContext().getPackageName(), PrefsHelper.getString(getContext(), "__SECRETKEY__", ""))).equalsIgnoreCase(response.body().getTOTPSecretKey())) {
                                                    // For example, with "K1" stored and "K2" received,
                                                    // the marker becomes "1" and K2 is stored. This
                                                    // method never resets the marker.
                                                    PrefsHelper.putString(getContext(), "__ISTOTPSECRETKEYCHANGED__", "1");
                                                }
                                            }
                                            PrefsHelper.putString(getContext(), "__SECRETKEY__", EsignUtils.encryptWithKeystore(getContext().getPackageName(), response.body().getTOTPSecretKey()));
                                        }
                                        // Content is revealed only after every field has been set,
                                        // so an exception partway through leaves it hidden.
                                        progressBar.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        contentScrollView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (isVisible()) {
                                        // These two error codes lead to the device-revoked
                                        // restart; any other code shows the server's error message
                                        // in the error panel.
                                        if (response.body().getErrorCode().equalsIgnoreCase("EMS-430")
                                                || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                            EsignUtils.showDarkToast(requireContext(), getResources().getString(R.string.title_device_revoked));
                                            PrefsHelper.putString(getActivity(), "__ISHIGHSECURITYENABLED__", "false");
                                            Intent intent = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            // requireActivity is used here, unlike getActivity in
                                            // the notification callback, because the isVisible
                                            // check above ensures the fragment is attached.
                                            requireActivity().finish();
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                            contentScrollView.setVisibility(View.GONE);
                                            errorLayout.setVisibility(View.VISIBLE);
                                            errorMessageView.setText(response.body().getErrorMessage());
                                        }
                                    }
                                }
                            } else {
                                // Invalid-token path: it shows the server's message, clears the
                                // high-security flag and restarts onboarding in a fresh task.
                                if (isVisible()) {
                                    EsignUtils.showDarkToast(requireContext(), response.body().getErrorMessage());
                                    PrefsHelper.putString(getActivity(), "__ISHIGHSECURITYENABLED__", "false");
                                    Intent intent = new Intent(getActivity(), OnboardUsingMobileNo.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    requireActivity().finish();
                                }
                            }
                        } else {
                            // A null body is shown as a server error in the error panel, not as a
                            // toast.
                            if (isVisible()) {
                                progressBar.setVisibility(View.GONE);
                                contentScrollView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                errorMessageView.setText(getResources().getString(R.string.msg_server_error));
                            }
                        }
                    } catch (Exception exception) {
                        // Any exception while reading the response, such as a null field, a bad
                        // date or a PAN shorter than four characters, ends here with the exception
                        // message.
                        if (isVisible()) {
                            progressBar.setVisibility(View.GONE);
                            contentScrollView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessageView.setText(getResources().getString(R.string.msg_exception));
                        }
                    }
                }
            });
        } catch (Exception exception) {
            // Reached when building the request throws, for example while decrypting stored
            // values. Without this the progress bar from onResume would stay visible.
            if (isVisible()) {
                progressBar.setVisibility(View.GONE);
                contentScrollView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorMessageView.setText(getResources().getString(R.string.msg_exception));
            }
        }
    }
}
