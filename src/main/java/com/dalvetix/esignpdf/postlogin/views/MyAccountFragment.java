/*
 * Shows the signed-in user's accounts in a horizontal list and hosts the account settings: signing
 * mode, high security, about and logout. Each onResume reloads the accounts through
 * loadUserAccounts. That method posts a request built from keystore-decrypted session values, and
 * showState switches the screen among the loading, list and error states. The signing mode is kept
 * in preferences under "__SIGNINGMODE__" as "1" for offline and any other value for online; the
 * dialog writes it and the row label reads it back. Logout ends by clearing session data and
 * opening the mobile-number onboarding screen, whether or not the server call succeeds.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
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
import com.dalvetix.esignpdf.webapi.models.requests.v4.logout.LogoutCredentials;
import com.dalvetix.esignpdf.webapi.models.requests.v4.logout.LogoutHeader;
import com.dalvetix.esignpdf.webapi.models.requests.v4.logout.LogoutRequest;
import com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts.SwitchUserAccount;
import com.dalvetix.esignpdf.webapi.models.response.v4.switchuseraccounts.SwitchUserAccountsResponse;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyAccountFragment extends Fragment {

    //Shimmer layout
    public ShimmerFrameLayout shimmerLayout;

    //Variables
    public Context context;
    /**
     * Created in onCreateView and shown only while logout runs; it is made non-cancelable so the
     * user waits for the server reply.
     */
    public ProgressDialog progressDialog;
    public AccountsAdapter accountAdapter;
    /**
     * Last account tapped, set in onAccountClick from the adapter position.
     */
    public SwitchUserAccount selectedAccount;

    //Views
    public LinearLayoutCompat errorLayout;
    public AppCompatTextView errorText;
    public Button retryButton;
    public RecyclerView accountList;
    public AppCompatTextView signingModeDesc;

    //Override methods
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for views, preferences and callbacks; onCreateView and every callback read it, so
        // they rely on onAttach having run first. Nothing clears it on detach, which is why the
        // network callbacks check isVisible before touching the UI.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);

        // A failure while binding views is reported with a toast and the inflated view is still
        // returned, so the screen can appear with only part of its wiring done.
        try {

            //Initializing progress dialog
            progressDialog = new ProgressDialog(context, R.style.dalveTixProgressDialogStyle);

            //Initializing shimmer
            shimmerLayout = view.findViewById(R.id.shimmer_my_profile);

            //Initializing views
            errorLayout = view.findViewById(R.id.ll_my_profile_error_msg);
            errorText = view.findViewById(R.id.tv_my_profile_error_msg);
            retryButton = view.findViewById(R.id.btn_my_profile_retry);
            accountList = view.findViewById(R.id.rv_profile_account_list);

            // Initializing Signature Settings digital Signing mode
            RelativeLayout chooseSign = view.findViewById(R.id.rl_mp_ss_choose_signing_mode);
            signingModeDesc = view.findViewById(R.id.tv_profile_ss_sign_type_desc);
            RelativeLayout enableHighSecurity = view.findViewById(R.id.rl_mp_ss_enable_high_Security);

            CardView aboutCardView = view.findViewById(R.id.cv_mp_about_app);
            CardView logoutCardView = view.findViewById(R.id.cv_mp_logout);

            // A missing key yields "", which falls into the online branch, so a first launch shows
            // Online.
            String signingMode = PrefsHelper.getString(context,"__SIGNINGMODE__","");
            if (signingMode.equalsIgnoreCase("1")) {
                signingModeDesc.setText("Chosen Signing Mode: Offline");
            }else {
                signingModeDesc.setText("Chosen Signing Mode: Online");
            }

            chooseSign.setOnClickListener(this::onSigningModeClick);
            enableHighSecurity.setOnClickListener(this::onHighSecurityClick);
            // A view holds a single click listener, so this call replaces the one set just above
            // and onHighSecurityRowClick is the handler that runs; both open the same screen.
            enableHighSecurity.setOnClickListener(this::onHighSecurityRowClick);

            aboutCardView.setOnClickListener(this::onAboutClick);
            logoutCardView.setOnClickListener(this::onLogoutClick);
            retryButton.setOnClickListener(this::onRetryClick);

            //Initializing view

            accountList.setHasFixedSize(true);
            // Horizontal and not reversed, so accounts scroll left to right in the order the
            // adapter receives them.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            accountList.setLayoutManager(linearLayoutManager);
            accountList.setItemAnimator(new DefaultItemAnimator());
            // The adapter reports clicks with a position, which onAccountClick uses to look up the
            // account.
            accountAdapter = new AccountsAdapter(context, this::onAccountClick);
            accountList.setAdapter(accountAdapter);

        } catch (Exception e) {
            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when an activity started from here finishes, so the list
        // is fetched again each time the fragment comes back.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadUserAccounts();
        } else {
            // Type 3 is the error layout; the retry button is shown so the user can try again once
            // online.
            showState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    //Custom Methods
    public final void showSigningModeDialog() {

        // Opens a full-width dialog anchored to the bottom, with two radio buttons preselected
        // from the stored mode. Checking a button saves the mode at once through
        // onSigningModeChanged. The close button only refreshes the row label and dismisses.
        try {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the dialog becomes the container, so the window
            // size is set explicitly below.
            View dialogView = inflater.inflate(R.layout.component_sign_type_options, null);

            Dialog dialog = new Dialog(context, R.style.dalveTixDialogSheet);
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            // getWindow can return null; requireNonNull turns that into an exception, which the
            // catch below reports with the generic error toast.
            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();

            //Reference from xml
            RadioGroup signType = dialogView.findViewById(R.id.rg_sto_signing_mode);
            AppCompatRadioButton online = dialogView.findViewById(R.id.rb_sto_online);
            AppCompatRadioButton offline = dialogView.findViewById(R.id.rb_sto_offline);
            Button btnClose = dialogView.findViewById(R.id.btn_sto_close);

            // The buttons are checked before the change listener is attached further down, so this
            // preselection neither writes the preference nor shows the success toast.
            String signingMode = PrefsHelper.getString(context,"__SIGNINGMODE__","");
            if (signingMode.equalsIgnoreCase("1")) {
                offline.setChecked(true);
                online.setChecked(false);
            }else {
                online.setChecked(true);
                offline.setChecked(false);
            }

            online.setText("Online Storage");
            offline.setText("Offline Storage");

            //Function
            signType.setOnCheckedChangeListener(this::onSigningModeChanged);
            btnClose.setOnClickListener(v -> onSigningModeDialogClose(dialog, v));

            // For Online -> 0, Offline -> 1
        } catch (Exception e) {
            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Type 1 shows the shimmer placeholder, type 2 shows the account list, and any other value
     * shows the error layout with message and, when showRetry is true, the retry button. Only the
     * error state reads message and showRetry, so callers pass false and "" otherwise. Types 2 and
     * 3 stop the shimmer animation before hiding it; type 1 makes it visible without starting it
     * here.
     */
    public final void showState(int type, boolean showRetry, String message) {
        if (type == 1) {
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, accountList);
        } else if (type == 2) {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(true, accountList);
        } else {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, accountList);
            EsignUtils.setGroupsVisible(true, errorLayout);
            errorText.setText(message);
            EsignUtils.setViewsVisible(showRetry, retryButton);
        }
    }

    //Listener
    private void onAccountClick(View view, int position) {
        // The account's KYC id is the only data handed to ProfileDetails, under the extra key
        // "kycID".
        selectedAccount = accountAdapter.getItem(position);
        Intent intentAccProfile = new Intent(context, ProfileDetails.class);
        intentAccProfile.putExtra("kycID", selectedAccount.getKycId());
        startActivity(intentAccProfile);
    }

    private void onLogoutClick(View view) {
        // When online, the server is told about the logout first. When offline, the session is
        // cleared locally and onboarding opens without any server call.
        if (NetworkUtils.isNetworkAvailable(context)) {
            logout();
        } else {
            EsignUtils.clearSessionData(context);
            startActivity(new Intent(context, OnboardUsingMobileNo.class));
            // Finishing the host activity takes it off the back stack, so pressing back from
            // onboarding does not return to it.
            getActivity().finish();
        }
    }

    private void onRetryClick(View view) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The shimmer is shown before the request, so the user sees loading until onResponse
            // or onFailure switches the state.
            showState(1, false, "");
            loadUserAccounts();
        } else {
            showState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    private void  onSigningModeClick(View view) {
        showSigningModeDialog();
    }

    private void onHighSecurityClick(View view) {
       startActivity(new Intent(context,EnableHighSecurity.class));
    }

    private void onHighSecurityRowClick(View view) {
        startActivity(new Intent(context, EnableHighSecurity.class));
    }

    private void onAboutClick(View view) {
        startActivity(new Intent(context,AboutDalvetix.class));
    }

    /**
     * Reads the mode from preferences rather than from the radio buttons, because
     * onSigningModeChanged has already saved it. This is the only path that refreshes the row
     * label after the dialog opens.
     */
    private void onSigningModeDialogClose(Dialog dialog, View view) {
        String updatedMode = PrefsHelper.getString(context,"__SIGNINGMODE__","");
        if (updatedMode.equalsIgnoreCase("1")) {
            signingModeDesc.setText("Chosen Signing Mode: Offline");
        }else {
            signingModeDesc.setText("Chosen Signing Mode: Online");
        }
        dialog.dismiss();
    }

    /**
     * Saves on every change, not on close: "0" for the online button and "1" for any other checked
     * id. Example: tapping Offline stores "1", so the row reads Offline after close and the next
     * dialog opens with Offline checked.
     */
    private void onSigningModeChanged(RadioGroup radioGroup, int checkedId) {
        String selectedSignType = "";
        if (checkedId== R.id.rb_sto_online) {
            selectedSignType = "0";
            PrefsHelper.putString(context,"__SIGNINGMODE__",selectedSignType );
        }else {
            selectedSignType = "1";
            PrefsHelper.putString(context,"__SIGNINGMODE__",selectedSignType );
        }
        EsignUtils.showDarkToast(context,"Signature settings updated successfully.");
    }

    //API methods
    public void loadUserAccounts() {
        // Fetches the user's accounts into the adapter. The list is cleared first so stale items
        // disappear while the request runs. Any exception while building or sending the request
        // lands in the outer catch and shows the generic error.
        try {

            //Clearing adapter
            accountAdapter.clear();

            //Request Header
            String timeStamp = EsignUtils.timestampIso();
            // Each call gets its own ISO timestamp and request id in the header.
            String txnIdGenerated = EsignUtils.generateRequestId();
            String apiVersion = EsignUtils.version4Text;

            //Request body
            TxnHeader txnHeader = new TxnHeader(timeStamp, txnIdGenerated, apiVersion);
            // The access token, account id and current KYC id are stored encrypted and are
            // decrypted with a keystore entry named by the package name; a missing preference
            // gives "" as input to decryption.
            UserAccountQuery userAccountQuery = new UserAccountQuery(
                    EsignUtils.decryptWithKeystore(context.getPackageName(),PrefsHelper.getString(context, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(context.getPackageName(),PrefsHelper.getString(context, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(context.getPackageName(),PrefsHelper.getString(context, "__CURRENTKYCID__", "")));

            GetUserAccountsRequest getUserAccountRequest = new GetUserAccountsRequest(txnHeader, userAccountQuery);

            // The JSON form of the request goes to the service factory along with the stored API
            // URL, while the request object itself is sent as the call body below.
            String requestPayload = EsignUtils.toJson(getUserAccountRequest);

            //Api call
            Retrofit serviceGenerator = ApiClient.createAuthenticatedGsonService(requestPayload, PrefsHelper.getString(context,"__APIURL__", ""));
            // A null Retrofit throws here, and the outer catch reports it as the generic error.
            Objects.requireNonNull(serviceGenerator);

            serviceGenerator.create(ESignApi.class).getAccountList(getUserAccountRequest).enqueue
                    (new Callback<SwitchUserAccountsResponse>() {
                                 @Override
                                 public void onResponse(@NonNull Call<SwitchUserAccountsResponse> call, @NonNull Response<SwitchUserAccountsResponse> response) {
                                     try {
                                         // The checks run in order: body present, isValidUser "1",
                                         // status "1", response list non-null, and the list is
                                         // shown only when all pass. A status other than "1" shows
                                         // the server's message without retry. A null body or null
                                         // list shows the server error with retry.
                                         if (response.body() != null) {

                                             if(response.body().getIsValidUser().equalsIgnoreCase("1")) {
                                                 if (response.body().getStatus().equalsIgnoreCase("1")) {
                                                     if (response.body().getResponse() != null) {
                                                         // Every UI update is guarded by isVisible because
                                                         // the reply may arrive after the fragment is hidden
                                                         // or detached, when getResources would throw; a late
                                                         // reply is dropped.
                                                         if (isVisible()) {
                                                             // Cleared again so that if two loads overlap, for
                                                             // example from resume and retry, only one result set
                                                             // ends up in the list.
                                                             accountAdapter.clear();
                                                             accountAdapter.addAll(response.body().getResponse());
                                                             accountAdapter.notifyDataSetChanged();
                                                             showState(2, false, "");
                                                         }
                                                     } else {
                                                         if (isVisible()) {
                                                             showState(3, true, getResources().getString(R.string.msg_server_error));
                                                         }
                                                     }
                                                 } else {
                                                     if (isVisible()) {
                                                         showState(3, false, response.body().getMessage());
                                                     }
                                                 }
                                             }else {
                                                 // An isValidUser other than "1" is treated as a
                                                 // revoked device. The high-security flag is reset
                                                 // and the user is sent to onboarding in a new task
                                                 // that clears the old back stack.
                                                 if (isVisible()) {
                                                     EsignUtils.showDarkToast(context, getResources().getString(R.string.title_device_revoked));
                                                     PrefsHelper.putString(context,"__ISHIGHSECURITYENABLED__","false");
                                                     Intent intent = new Intent(context, OnboardUsingMobileNo.class);
                                                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                     startActivity(intent);
                                                     requireActivity().finish();

                                                 }
                                             }
                                         } else {
                                             if(isVisible()) {
                                                 showState(3, true, getResources().getString(R.string.msg_server_error));
                                             }
                                         }
                                     } catch (Exception e) {
                                         if (isVisible()) {
                                             showState(3, true, getResources().getString(R.string.msg_exception));
                                         }
                                     }
                                 }

                                 @Override
                                 public void onFailure(@NonNull Call<SwitchUserAccountsResponse> call, @NonNull Throwable throwable) {
                                     try {
                                         // A NoConnectivityException gets the connect-to-internet
                                         // message and any other failure gets the server error;
                                         // both show the retry button.
                                         if (throwable instanceof NoConnectivityException) {
                                             if (isVisible()) {
                                                 showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                                             }
                                         } else {
                                             if (isVisible()) {
                                                 showState(3, true, getResources().getString(R.string.msg_server_error));
                                             }
                                         }
                                     } catch (Exception ex) {
                                         if (isVisible()) {
                                             showState(3, true, getResources().getString(R.string.msg_exception));
                                         }
                                     }
                                 }
                             }
                    );
        } catch (Exception ex) {
            if (isVisible()) {
                showState(3, true, getResources().getString(R.string.msg_exception));
            }
        }
    }

    /**
     * Tells the server the session is ending, then clears local session data and opens onboarding.
     * The outcome is the same on response, failure or exception, so the user is logged out locally
     * even when the server is unreachable; the response body is never read.
     */
    public final void logout() {
        try {
            progressDialog.show();
            // Set after show() because ProgressDialog installs its own content when first shown,
            // which would replace a layout set earlier.
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);

            //Request Header
            String timeStamp = EsignUtils.timestampIso();
            String txnIdGenerated = EsignUtils.generateRequestId();
            // The ANDROID_ID is sent with the session values as the device's system name.
            String uniqueSystemName = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String apiVersion = EsignUtils.version4Text;

            //Request body
            LogoutHeader logoutHeader = new LogoutHeader(timeStamp, txnIdGenerated, apiVersion);
            LogoutCredentials logoutCredentials = new LogoutCredentials(
                    EsignUtils.decryptWithKeystore(context.getPackageName(),PrefsHelper.getString(context, "__ACCESSTOKEN__", "" )),
                    EsignUtils.decryptWithKeystore(context.getPackageName(),PrefsHelper.getString(context, "__ACCOUNTID__", "")),
                    EsignUtils.decryptWithKeystore(context.getPackageName(),PrefsHelper.getString(context, "__CURRENTKYCID__", "")),
                    uniqueSystemName);

            LogoutRequest logoutRequest = new LogoutRequest(logoutHeader, logoutCredentials);

            String requestPayload = EsignUtils.toJson(logoutRequest);

            //Api call
            Retrofit serviceGenerator = ApiClient.createAuthenticatedGsonService(requestPayload, PrefsHelper.getString(context, "__APIURL__", ""));
            Objects.requireNonNull(serviceGenerator);

            serviceGenerator.create(ESignApi.class).logout(logoutRequest).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    // The dialog is dismissed before leaving so its window is not left on a
                    // finishing activity.
                    progressDialog.dismiss();
                    EsignUtils.clearSessionData(context);
                    Intent intent = new Intent(context, OnboardUsingMobileNo.class);
                    startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    progressDialog.dismiss();
                    EsignUtils.clearSessionData(context);
                    Intent intent = new Intent(context, OnboardUsingMobileNo.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

        } catch (Exception exp) {
            progressDialog.dismiss();
            EsignUtils.clearSessionData(context);
            Intent intent = new Intent(context, OnboardUsingMobileNo.class);
            startActivity(intent);
            getActivity().finish();
        }
    }
}
