/*
 * Runs a four-step checklist for a quick individual DSC application: certificate details,
 * applicant details, authenticate and eSign, and video recording or a face check. Progress lives
 * in static flags shared across the app's screens. Each resume or retry redraws the step icons and
 * cards from those flags, but only after fetchApplicationDetails gets a successful server reply.
 * When the screen is opened with status "1" and a video id, checkVideoStatus runs first and then
 * hands over to fetchApplicationDetails, unless the device is reported revoked. Going back,
 * cancelling or opening the application list resets the shared flags, so the next application
 * starts with every step pending.
 */
package com.dalvetix.esignpdf.postlogin.views.quickaadhaardsc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.emvideorecordersdk.views.EmInitializeVideoRecording;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.postlogin.views.FaceAuthenticationUsingAadhaar;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.postlogin.views.MyDSC;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VideoStatusRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.dalvetix.esignpdf.webapi.models.requests.v6.initiatedApplicationDetails.InitiatedApplicationDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v6.initiatedApplicationDetails.InitiatedApplicationRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v7.KycSessionDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v7.canceldsc.CancelDscDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v7.canceldsc.CancelDscRequest;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.VideoSessionInfo;
import com.dalvetix.esignpdf.webapi.models.response.v6.initiatedapplicationdetailsresp.InitiatedApplicationDetailsResp;
import com.dalvetix.esignpdf.webapi.models.response.v5.MetaResponse;
import com.google.android.material.textfield.TextInputEditText;

import java.net.URLEncoder;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checklist screen. The click handlers gate each step on the shared flags. The three network
 * methods talk to the server and switch the view between loading, content and error.
 */
public class QuickIndividualDSC extends AppCompatActivity {

    /**
     * partnerId is filled with the partner name from the last successful details response, and
     * operatorCode with its operator id; both stay null until such a response arrives and are
     * forwarded to face authentication. videoId and timestampData come from launch extras and feed
     * checkVideoStatus.
     */
    public String partnerId, operatorCode, videoId, timestampData;
    public AppCompatTextView partnerNameText;
    public AppCompatTextView partnerErrorText;
    public AppCompatTextView applicationIdText;
    public AppCompatTextView validityText;
    public Button retryButton;
    public Button cancelButton;
    public Button viewApplicationsButton;
    public ContentLoadingProgressBar progressBar;
    public LinearLayoutCompat errorMessageLayout;
    public NestedScrollView contentScrollView;

    /**
     * These cards are shown or hidden by fetchApplicationDetails according to the shared step
     * flags and the application id.
     */
    public CardView dscInfoCard;
    public CardView applicationDetailsCard;
    public CardView videoInfoCard;
    public CardView successInfoCard;

    /**
     * Each icon shows a tick when its step flag is set and three dots otherwise;
     * fetchApplicationDetails sets them.
     */
    public AppCompatImageView certificateStatusIcon;
    public AppCompatImageView applicantStatusIcon;
    public AppCompatImageView authnEsignStatusIcon;
    public AppCompatImageView videoStatusIcon;

    /**
     * Blocking dialog used only while the video-start and cancel requests run; their callbacks
     * dismiss it on every exit.
     */
    public ProgressDialog progressDialog;
    /**
     * statusFlag picks the resume path: "0", "1" or anything else, null included. videoStatus
     * carries a video-check outcome into fetchApplicationDetails: "1" gives the success toast, "0"
     * the failure toast, "" gives nothing.
     */
    public String statusFlag = "", videoStatus = "";

    /**
     * Reads the launch extras, sets up the toolbar and views, and wires the click handlers. No
     * request is sent here, because onResume, which follows onCreate, does the loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_individual_dsc);

        // Extras are optional. Without a bundle statusFlag stays "" and onResume does a plain
        // details fetch; a missing "status" key gives null, which takes the same default branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoId = bundle.getString("videoId");
            timestampData = bundle.getString("timestampData");
            statusFlag = bundle.getString("status");
        }

        Toolbar toolbar = findViewById(R.id.toolbar_quickdsc);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            AppCompatTextView titleTextView = findViewById(R.id.tv_toolbar_title);
            titleTextView.setText(getResources().getString(R.string.title_quick_ind_dsc));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new ProgressDialog(QuickIndividualDSC.this, R.style.dalveTixProgressDialogStyle);

        progressBar = findViewById(R.id.pb_quickdsc);
        errorMessageLayout = findViewById(R.id.ll_quickdsc_error_msg);
        partnerErrorText = findViewById(R.id.tv_quickdsc_error_msg);
        retryButton = findViewById(R.id.btn_quickdsc_retry);
        viewApplicationsButton = findViewById(R.id.btn_quickdsc_view_dsc_applications);
        contentScrollView = findViewById(R.id.nsv_quickdsc);
        partnerNameText = findViewById(R.id.tv_qid_di_partner_name);
        dscInfoCard = findViewById(R.id.cv_quickdsc_dsc_info);
        // These three cards are needed only for their click listeners, so they are not kept as
        // fields.
        CardView certificateInfoCard = findViewById(R.id.cv_quickdsc_certificate_info);
        CardView applicantInfoCard = findViewById(R.id.cv_quickdsc_applicant_info);
        applicationDetailsCard = findViewById(R.id.cv_quickdsc_application_details);
        applicationIdText = findViewById(R.id.tv_quickdsc_ad_application_id);
        validityText = findViewById(R.id.tv_quickdsc_ad_certificate_validity);
        CardView authnEsignInfoCard = findViewById(R.id.cv_quickdsc_authnesign_info);
        videoInfoCard = findViewById(R.id.cv_quickdsc_video_info);
        cancelButton = findViewById(R.id.btn_quickdsc_cancel_application);
        successInfoCard = findViewById(R.id.cv_quickdsc_ad_success_info);

        certificateStatusIcon = findViewById(R.id.iv_quickdsc_ci_status);
        applicantStatusIcon = findViewById(R.id.iv_quickdsc_ai_status);
        authnEsignStatusIcon = findViewById(R.id.iv_quickdsc_aei_status);
        videoStatusIcon = findViewById(R.id.iv_quickdsc_vi_status);

        // Each card either opens its step screen or explains in a toast why it cannot yet.
        certificateInfoCard.setOnClickListener(this::onCertificateInfoClick);
        applicantInfoCard.setOnClickListener(this::onApplicantInfoClick);
        authnEsignInfoCard.setOnClickListener(this::onAuthEsignInfoClick);
        videoInfoCard.setOnClickListener(this::onVideoInfoClick);
        retryButton.setOnClickListener(this::onRetryClick);
        cancelButton.setOnClickListener(this::onCancelApplicationClick);
        viewApplicationsButton.setOnClickListener(this::onViewApplicationsClick);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so the shared flags are reset exactly
        // as with the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on first display and on every return from a step screen, so the checklist refreshes
     * after each step. Status "0" preloads videoStatus "0", so the loaded screen shows the
     * recording-failed toast. Status "1" with a non-empty video id checks that recording first.
     * Status "1" without an id, and any other value, just fetch the details. Without network, the
     * error view shows with retry.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Example: returning with status "1" and videoId "v1" shows the spinner (state 1), checks
        // the video, then loads the details.
        if (statusFlag != null && statusFlag.equalsIgnoreCase("0")) {
            videoStatus = "0";
            if (NetworkUtils.isNetworkAvailable(this)) {
                updateUiState(1, false, "");
                fetchApplicationDetails();
            } else {
                updateUiState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        } else if (statusFlag != null && statusFlag.equalsIgnoreCase("1")) {
            if (videoId != null && !videoId.equalsIgnoreCase("")) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    updateUiState(1, false, "");
                    checkVideoStatus();
                } else {
                    updateUiState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            } else {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    updateUiState(1, false, "");
                    fetchApplicationDetails();
                } else {
                    updateUiState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                updateUiState(1, false, "");
                fetchApplicationDetails();
            } else {
                updateUiState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        }
    }

    /**
     * The applicant check must come before the resets below, which clear applicantInfoCompleted.
     * Once applicant details are done, back opens Home and finishAffinity closes the activities
     * below this one in the task, instead of just returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        if (eMudhraeSign.applicantInfoCompleted) {
            startActivity(new Intent(QuickIndividualDSC.this, Home.class));
            finishAffinity();
        }
        // After these resets the next application has no id, requires video recording and has all
        // four steps pending.
        eMudhraeSign.dscApplicationId = "";
        eMudhraeSign.applicationNumber = "";
        eMudhraeSign.videoRecordingRequired = true;
        eMudhraeSign.certificateInfoCompleted = false;
        eMudhraeSign.applicantInfoCompleted = false;
        eMudhraeSign.authEsignCompleted = false;
        eMudhraeSign.videoRecordingCompleted = false;
        finish();
    }

    /**
     * Hides the soft keyboard and drops focus when a touch starts outside the focused text field.
     * Raw screen coordinates are compared with the field's on-screen rectangle, so the check holds
     * at any scroll position. The event is always passed on, so the tapped view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    v.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Certificate details stay editable only while the application has no id; after submission the
     * card only shows a toast.
     */
    private void onCertificateInfoClick(View view) {
        if (eMudhraeSign.dscApplicationId.equalsIgnoreCase("")) {
            startActivity(new Intent(QuickIndividualDSC.this, CertificateInformation.class));
        } else {
            EsignUtils.showDarkToast(this, "Application is already submitted. Details cannot be edited.");
        }
    }

    /**
     * Applicant details need the certificate step done first and, like it, are locked once an
     * application id exists.
     */
    private void onApplicantInfoClick(View view) {
        if (eMudhraeSign.dscApplicationId.equalsIgnoreCase("")) {
            if (eMudhraeSign.certificateInfoCompleted) {
                startActivity(new Intent(QuickIndividualDSC.this, ApplicantInformation.class));
            } else {
                EsignUtils.showDarkToast(this, "Please complete Certificate Details to proceed");
            }
        } else {
            EsignUtils.showDarkToast(this, "Application is already submitted. Details cannot be edited.");
        }
    }

    /**
     * The eSign step opens only when both details steps are done. A finished eSign is refused
     * before the prerequisites are checked, so it cannot be repeated.
     */
    private void onAuthEsignInfoClick(View view) {
        if (eMudhraeSign.authEsignCompleted) {
            EsignUtils.showDarkToast(this, "Authenticate & eSign already completed for this Application.");
        } else {
            if (eMudhraeSign.certificateInfoCompleted && eMudhraeSign.applicantInfoCompleted) {
                startActivity(new Intent(QuickIndividualDSC.this, AuthenticateEsign.class));
            } else {
                EsignUtils.showDarkToast(this, "Please complete the pending steps above to proceed.");
            }
        }
    }

    /**
     * The video step has no gate here; the sheet offers a choice between face authentication and
     * video recording.
     */
    private void onVideoInfoClick(View view) {
        showFaceAuthDialog();
    }

    /**
     * Repeats the onResume choice branch for branch, so a retry after an error re-runs the same
     * request chain the screen started with. A change to one of these two methods should be
     * mirrored in the other.
     */
    private void onRetryClick(View view) {
        if (statusFlag != null && statusFlag.equalsIgnoreCase("0")) {
            videoStatus = "0";
            if (NetworkUtils.isNetworkAvailable(this)) {
                updateUiState(1, false, "");
                fetchApplicationDetails();
            } else {
                updateUiState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        } else if (statusFlag != null && statusFlag.equalsIgnoreCase("1")) {
            if (videoId != null && !videoId.equalsIgnoreCase("")) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    updateUiState(1, false, "");
                    checkVideoStatus();
                } else {
                    updateUiState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            } else {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    updateUiState(1, false, "");
                    fetchApplicationDetails();
                } else {
                    updateUiState(3, true, getResources().getString(R.string.msg_no_internet));
                }
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                updateUiState(1, false, "");
                fetchApplicationDetails();
            } else {
                updateUiState(3, true, getResources().getString(R.string.msg_no_internet));
            }
        }
    }

    /**
     * Asks for confirmation before cancelling. The dialog is not cancelable, so back or an outside
     * tap does not close it; the user must choose Yes or No.
     */
    private void onCancelApplicationClick(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(QuickIndividualDSC.this);
            View v = inflater.inflate(R.layout.dialog_alert_message, findViewById(R.id.ll_alert_dialog_main));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(v);
            AppCompatTextView alertMsgTextView = v.findViewById(R.id.tv_alert_msg);
            alertMsgTextView.setText(getResources().getString(R.string.title_cancel_application_confirmation));
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.title_yes), (dialog, which) -> onCancelConfirmed(dialog, which)).setNegativeButton(getResources().getString(R.string.title_no), (dialog, which) -> dismissDialog(dialog, which));
            builder.create().show();
        } catch (Exception e) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                cancelDscApplication();
            } else {
                EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_no_internet));
            }
        }
    }

    /**
     * Handler for No: it only closes the dialog and leaves the application unchanged.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Closes the confirmation before the progress dialog appears. The custom progress layout is
     * applied after show(), because the dialog installs its own content when first shown and would
     * replace a layout set earlier.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            cancelDscApplication();
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * Clears the shared flags before opening the application list, and finishes this screen so it
     * does not stay on the back stack with stale state.
     */
    private void onViewApplicationsClick(View view) {
        eMudhraeSign.dscApplicationId = "";
        eMudhraeSign.applicationNumber = "";
        eMudhraeSign.videoRecordingRequired = true;
        eMudhraeSign.certificateInfoCompleted = false;
        eMudhraeSign.applicantInfoCompleted = false;
        eMudhraeSign.authEsignCompleted = false;
        eMudhraeSign.videoRecordingCompleted = false;
        startActivity(new Intent(QuickIndividualDSC.this, MyDSC.class));
        finish();
    }

    /**
     * The sheet is dismissed on both branches; without network only a toast appears and no request
     * is sent.
     */
    private void onContinueWithVideoClick(Dialog dialog, View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.component_progress_dialog);
            progressDialog.setCancelable(false);
            startVideoRecording();
        } else {
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_no_internet));
        }
        dialog.dismiss();
    }

    /**
     * Hands the application id, plus the partner name and operator code from the last details
     * response, to face authentication. The next onResume refetches the details, and that is where
     * a face-check result held in the shared flags is applied.
     */
    private void onProceedWithFaceAuthClick(Dialog dialog, View view) {
        Intent intent = new Intent(QuickIndividualDSC.this, FaceAuthenticationUsingAadhaar.class);
        intent.putExtra("dscApplicationID", eMudhraeSign.dscApplicationId);
        intent.putExtra("partnerID", partnerId);
        intent.putExtra("operatorCode", operatorCode);
        startActivity(intent);
        dialog.dismiss();
    }


    // state 1: loading, state 2: content, anything else: error message with optional retry
    public final void updateUiState(int state, boolean showError, String error) {
        if (state == 1) {
            EsignUtils.setViewsVisible(true, progressBar);
            EsignUtils.setGroupsVisible(false, errorMessageLayout);
            EsignUtils.setGroupsVisible(false, contentScrollView);
        } else if (state == 2) {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, errorMessageLayout);
            EsignUtils.setGroupsVisible(true, contentScrollView);
        } else {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, contentScrollView);
            EsignUtils.setGroupsVisible(true, errorMessageLayout);
            EsignUtils.setViewsVisible(true, partnerErrorText);
            partnerErrorText.setText(error);
            EsignUtils.setViewsVisible(showError, retryButton);
        }
    }

    /**
     * Bottom sheet that spans the full width, wraps its height and sits at the bottom. It is
     * cancelable, so back or an outside tap closes it without a choice. requireNonNull fails if
     * the dialog has no window, which lands in the catch and shows the generic toast.
     */
    public final void showFaceAuthDialog() {
        try {
            View dialogView = getLayoutInflater().inflate(R.layout.component_aadhaar_face_auth, null);
            Dialog bottomSheetDialog = new Dialog(QuickIndividualDSC.this, R.style.dalveTixDialogSheet);
            bottomSheetDialog.setContentView(dialogView);
            bottomSheetDialog.setCancelable(true);
            Objects.requireNonNull(bottomSheetDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            bottomSheetDialog.show();

            Button proceedButton = dialogView.findViewById(R.id.btn_afa_proceed);
            AppCompatTextView continueWithVrButton = dialogView.findViewById(R.id.btn_afa_continue_with_vr);
            proceedButton.setOnClickListener(view -> onProceedWithFaceAuthClick(bottomSheetDialog, view));
            continueWithVrButton.setOnClickListener(view -> onContinueWithVideoClick(bottomSheetDialog, view));
        } catch (Exception e) {
            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_exception));
        }
    }

    public final void startVideoRecording() {
        try {
            // Access token, KYC id and account id are stored encrypted in preferences and
            // decrypted with the keystore helper; a missing one defaults to "" before decryption.
            // The same class path string is passed to the recorder below as responseActivity.
            KycSessionDetails detailsMetadata = new KycSessionDetails(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")), PrefsHelper.getString(this, "__KYCTYPE__", ""), "postlogin.views.quickaadhaardsc.QuickIndividualDSC", EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")), eMudhraeSign.dscApplicationId);
            // Wraps the session details with the version text and the current time in two
            // timestamp formats.
            VersionedRequest<KycSessionDetails> videoRecording = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), detailsMetadata);
            // The service factory receives the request JSON as well as the base URL from
            // preferences. requireNonNull turns a null service into an exception, which the outer
            // catch handles by dismissing the progress dialog.
            Call<ApiResponse<VideoSessionInfo>> call = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(videoRecording), PrefsHelper.getString(this, "__APIURL__", ""))).create(ESignApi.class).initiateVideoRecording(videoRecording);
            call.enqueue(new Callback<ApiResponse<VideoSessionInfo>>() {
                @Override
                public void onFailure(@NonNull Call<ApiResponse<VideoSessionInfo>> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        // NoConnectivityException separates a missing connection from other
                        // failures, so the toast can say which one happened.
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<ApiResponse<VideoSessionInfo>> call, @NonNull Response<ApiResponse<VideoSessionInfo>> response) {
                    try {
                        progressDialog.dismiss();
                        // A null body counts as a server error. An isValidUser other than 1 means
                        // the device is treated as revoked. A status other than 1 shows the
                        // server's own message and keeps the user here.
                        if (response.body() != null) {
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    // Passes the session details from the response to the
                                    // recording screen and finishes this one. onCreate reads
                                    // status, videoId and timestampData extras, the inputs
                                    // checkVideoStatus needs when this screen is opened again with
                                    // them.
                                    Intent intent = new Intent(QuickIndividualDSC.this, EmInitializeVideoRecording.class);
                                    intent.putExtra("responseCode", response.body().getResponse().getResponseCode());
                                    intent.putExtra("transactionId", response.body().getResponse().getTransactionId());
                                    intent.putExtra("videoApiURL", response.body().getResponse().getVideoUrl());
                                    intent.putExtra("packageName", getPackageName());
                                    intent.putExtra("responseActivity", "postlogin.views.quickaadhaardsc.QuickIndividualDSC");
                                    intent.putExtra("kycType", PrefsHelper.getString(QuickIndividualDSC.this, "__KYCTYPE__", ""));
                                    intent.putExtra("languageCode", "en");
                                    startActivity(intent);
                                    finish();
                                } else {
                                    EsignUtils.showDarkToast(QuickIndividualDSC.this, response.body().getMessage());
                                }
                            } else {
                                // Revoked device: high security is switched off in preferences and
                                // the task is cleared, so onboarding by mobile number becomes the
                                // only screen.
                                EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(QuickIndividualDSC.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(QuickIndividualDSC.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Asks the server whether the recording named by videoId and timestampData succeeded, records
     * the answer in videoStatus and the shared videoRecordingCompleted flag, then loads the
     * details. Any failure, exception or empty body counts as "0", so the user sees the checklist
     * with a failure toast rather than an error screen.
     */
    public final void checkVideoStatus() {
        try {
            // A null or empty application id is sent as "". The shared videoStatusFlag goes as "1"
            // when set and "0" otherwise.
            VideoStatusRequest videoStatusRes = new VideoStatusRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")), videoId, timestampData, EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")), eMudhraeSign.dscApplicationId != null && !eMudhraeSign.dscApplicationId.equalsIgnoreCase("") ? eMudhraeSign.dscApplicationId : "", eMudhraeSign.videoStatusFlag ? "1" : "0");
            VersionedRequest<VideoStatusRequest> detailsRequest = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), videoStatusRes);
            // Unlike the other requests, the JSON is URL-encoded into a raw body sent as
            // application/json. The service factory on the next line still gets the unencoded
            // JSON.
            RequestBody requestBody = RequestBody.create(URLEncoder.encode(EsignUtils.toJson(detailsRequest)), MediaType.parse("application/json"));
            Call<ApiResponse> call = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(detailsRequest), PrefsHelper.getString(this, "__APIURL__", ""))).create(ESignApi.class).getVideoStatus(requestBody);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    try {
                        videoStatus = "0";
                    } catch (Exception e) {
                        videoStatus = "0";
                    }
                    // A network failure still loads the details so the checklist appears;
                    // videoStatus "0" makes that load show the failure toast.
                    fetchApplicationDetails();
                }

                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    // Example: status 1 sets videoStatus "1" and the shared
                                    // completion flag, so the details load ticks the video icon
                                    // and shows the success toast.
                                    videoStatus = "1";
                                    eMudhraeSign.videoRecordingCompleted = true;
                                } else {
                                    videoStatus = "0";
                                    eMudhraeSign.videoRecordingCompleted = false;
                                }
                            } else {
                                EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(QuickIndividualDSC.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(QuickIndividualDSC.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                // This return skips the fetchApplicationDetails call below, since
                                // the screen is finishing and onboarding is starting.
                                return;
                            }
                        } else {
                            videoStatus = "0";
                        }
                    } catch (Exception e) {
                        videoStatus = "0";
                    }
                    fetchApplicationDetails();
                }
            });
        } catch (Exception e) {
            videoStatus = "0";
            fetchApplicationDetails();
        }
    }

    /**
     * Loads the application from the server and, on success, redraws every step from the shared
     * flags. Only this method moves the screen to content (state 2); every failure path ends in
     * the error view with retry.
     */
    public final void fetchApplicationDetails() {
        try {
            // Each call gets a freshly generated request id, the current timestamp and the version
            // text.
            TxnHeader txnHeader = new TxnHeader(EsignUtils.timestampIso(), EsignUtils.generateRequestId(), EsignUtils.version4Text);
            // dscApplicationId must not be null here: equalsIgnoreCase on null throws, and the
            // catch at the end shows the exception error view. With no id, "" is sent together
            // with the shared applicationReference.
            InitiatedApplicationDetails mobileAccDetails = new InitiatedApplicationDetails(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")), eMudhraeSign.dscApplicationId.equalsIgnoreCase("") ? "" : eMudhraeSign.dscApplicationId, eMudhraeSign.applicationReference);
            InitiatedApplicationRequest mobUserOnboardingDetailsRequest = new InitiatedApplicationRequest(mobileAccDetails, txnHeader);
            Call<InitiatedApplicationDetailsResp> call = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(mobUserOnboardingDetailsRequest), PrefsHelper.getString(this, "__APIURL__", ""))).create(ESignApi.class).getInitiatedApplicationDetails(mobUserOnboardingDetailsRequest);
            call.enqueue(new Callback<InitiatedApplicationDetailsResp>() {
                @Override
                public void onFailure(@NonNull Call<InitiatedApplicationDetailsResp> call, @NonNull Throwable t) {
                    try {
                        if (t instanceof NoConnectivityException) {
                            updateUiState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            updateUiState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        updateUiState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<InitiatedApplicationDetailsResp> call, @NonNull Response<InitiatedApplicationDetailsResp> response) {
                    try {
                        if (response.body() != null) {
                            // Meta fields in this response are strings compared with "1", unlike
                            // the integer checks in the two video requests.
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    // Stored before any drawing, so the shared field holds the
                                    // response even if a later step here throws.
                                    eMudhraeSign.quickDscResponse = response.body();

                                    // Each step icon reflects its own shared flag only; being
                                    // locked or pending makes no difference to the icon.
                                    if (eMudhraeSign.certificateInfoCompleted) {
                                        certificateStatusIcon.setImageResource(R.drawable.ic_tick___kyc_information);
                                    } else {
                                        certificateStatusIcon.setImageResource(R.drawable.ic_three_dots___kyc_information);
                                    }

                                    if (eMudhraeSign.applicantInfoCompleted) {
                                        applicantStatusIcon.setImageResource(R.drawable.ic_tick___kyc_information);
                                        // With applicant details done, an application id means the
                                        // application was submitted: the application number and
                                        // certificate validity are shown, and cancel and the DSC
                                        // info card are hidden. Without an id, cancel and the DSC
                                        // info card stay available. When applicant details are not
                                        // done, these cards keep their current visibility.
                                        if (!eMudhraeSign.dscApplicationId.equalsIgnoreCase("")) {
                                            applicationDetailsCard.setVisibility(View.VISIBLE);
                                            cancelButton.setVisibility(View.GONE);
                                            dscInfoCard.setVisibility(View.GONE);
                                            applicationIdText.setText(String.format(getResources().getString(R.string.title_application_id_with_value), eMudhraeSign.applicationNumber));
                                            String certificateValidityValue = "";
                                            // Example: validity "1" gives "1 Year" and "3" gives
                                            // "3 Years"; any value other than "1" takes the
                                            // plural.
                                            if (eMudhraeSign.certificateValidity.equalsIgnoreCase("1")) {
                                                certificateValidityValue = eMudhraeSign.certificateValidity + " Year";
                                            } else {
                                                certificateValidityValue = eMudhraeSign.certificateValidity + " Years";
                                            }
                                            validityText.setText(String.format(getResources().getString(R.string.title_certificate_validity_with_value), certificateValidityValue));
                                        } else {
                                            applicationDetailsCard.setVisibility(View.GONE);
                                            cancelButton.setVisibility(View.VISIBLE);
                                            dscInfoCard.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        applicantStatusIcon.setImageResource(R.drawable.ic_three_dots___kyc_information);
                                    }

                                    if (eMudhraeSign.authEsignCompleted) {
                                        authnEsignStatusIcon.setImageResource(R.drawable.ic_tick___kyc_information);
                                    } else {
                                        eMudhraeSign.dscApplicationId.equalsIgnoreCase("");
                                        authnEsignStatusIcon.setImageResource(R.drawable.ic_three_dots___kyc_information);
                                    }

                                    // A passed face check (FaceAuthenticationUsingAadhaar) stands
                                    // for the video recording.
                                    if (eMudhraeSign.isFaceAuthenticated) {
                                        // Cleared once used, so one face check is applied only
                                        // once; videoRecordingCompleted keeps the result.
                                        eMudhraeSign.isFaceAuthenticated = false;
                                        eMudhraeSign.videoRecordingCompleted = true;
                                    }

                                    // when no video recording is required, the step counts as done
                                    if (eMudhraeSign.videoRecordingRequired) {
                                        videoInfoCard.setVisibility(View.VISIBLE);
                                    } else {
                                        // Must run before the video icon and success checks below,
                                        // so a screen without the video step can still tick it and
                                        // reach the success card.
                                        eMudhraeSign.videoRecordingCompleted = true;
                                        videoInfoCard.setVisibility(View.GONE);
                                    }

                                    if (eMudhraeSign.videoRecordingCompleted) {
                                        videoStatusIcon.setImageResource(R.drawable.ic_tick___kyc_information);
                                    } else {
                                        videoStatusIcon.setImageResource(R.drawable.ic_three_dots___kyc_information);
                                    }

                                    // The success card needs all four flags. Example: with video
                                    // not required, finishing the other three steps is enough,
                                    // because the video flag was just set above.
                                    if (eMudhraeSign.certificateInfoCompleted && eMudhraeSign.applicantInfoCompleted && eMudhraeSign.authEsignCompleted && eMudhraeSign.videoRecordingCompleted) {
                                        successInfoCard.setVisibility(View.VISIBLE);
                                    } else {
                                        successInfoCard.setVisibility(View.GONE);
                                    }

                                    // The partner name is replaced only when the response has a
                                    // non-empty one, so an earlier value survives a blank reply.
                                    // The operator code is always overwritten, null included.
                                    if (response.body().getResponse().getPartnerName() != null && !response.body().getResponse().getPartnerName().equalsIgnoreCase("")) {
                                        partnerId = response.body().getResponse().getPartnerName();
                                        partnerNameText.setText(partnerId);
                                    }

                                    operatorCode = response.body().getResponse().getOperatorID();

                                    // Reports the video outcome once, with a toast matching
                                    // videoStatus, then clears videoStatus so a refresh that does
                                    // not set it again shows nothing. A success also clears
                                    // statusFlag, videoId and timestampData, so the next onResume
                                    // does a plain fetch instead of checking the same recording
                                    // again.
                                    if (videoStatus != null && !videoStatus.equalsIgnoreCase("")) {
                                        if (videoStatus.equalsIgnoreCase("1")) {
                                            statusFlag = "";
                                            videoId = "";
                                            timestampData = "";
                                            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.title_vr_successful));
                                        } else {
                                            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.title_vr_failure));
                                        }
                                        videoStatus = "";
                                    }

                                    // Category and type keep their previous shared values when the
                                    // response leaves them null or empty.
                                    if (response.body().getResponse().getApplicationCategory() != null && !response.body().getResponse().getApplicationCategory().equalsIgnoreCase("")) {
                                        eMudhraeSign.applicationCategory = response.body().getResponse().getApplicationCategory();
                                    }
                                    if (response.body().getResponse().getApplicationType() != null && !response.body().getResponse().getApplicationType().equalsIgnoreCase("")) {
                                        eMudhraeSign.applicationType = response.body().getResponse().getApplicationType();
                                    }

                                    // Content appears only after every view above has been
                                    // updated, so the user never sees a half-drawn checklist.
                                    updateUiState(2, false, "");
                                } else {
                                    // A status other than "1" shows the server's message as the
                                    // error text, with retry.
                                    updateUiState(3, true, response.body().getMeta().getMessage());
                                }
                            } else {
                                EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(QuickIndividualDSC.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(QuickIndividualDSC.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // An empty body shows the server-error view with retry rather than the
                            // content.
                            updateUiState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        updateUiState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            updateUiState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Cancels the application named by the shared applicationReference, not by dscApplicationId.
     * On success it resets the shared flags the same way onBackPressed does and finishes. On
     * failure the screen stays as it was and a toast explains why. The caller shows the progress
     * dialog, and every path below dismisses it.
     */
    public final void cancelDscApplication() {
        try {
            TxnHeader txnHeader = new TxnHeader(EsignUtils.timestampIso(), EsignUtils.generateRequestId(), EsignUtils.version4Text);
            CancelDscDetails cancelDscDetails = new CancelDscDetails(EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")), EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")), eMudhraeSign.applicationReference);
            CancelDscRequest cancelDscRequest = new CancelDscRequest(cancelDscDetails, txnHeader);
            Call<MetaResponse> call = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(cancelDscRequest), PrefsHelper.getString(this, "__APIURL__", ""))).create(ESignApi.class).cancelDscApplication(cancelDscRequest);
            call.enqueue(new Callback<MetaResponse>() {
                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    // Dismissed first so that every outcome below closes it before showing a toast
                    // or leaving.
                    progressDialog.dismiss();
                    if (response.body() != null) {
                        if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                // After a successful cancel, the same resets as on back leave no
                                // id and every step pending for the next application.
                                EsignUtils.showDarkToast(QuickIndividualDSC.this, "DSC Application cancelled successfully.");
                                eMudhraeSign.dscApplicationId = "";
                                eMudhraeSign.applicationNumber = "";
                                eMudhraeSign.videoRecordingRequired = true;
                                eMudhraeSign.certificateInfoCompleted = false;
                                eMudhraeSign.applicantInfoCompleted = false;
                                eMudhraeSign.authEsignCompleted = false;
                                eMudhraeSign.videoRecordingCompleted = false;
                                finish();
                            } else {
                                EsignUtils.showDarkToast(QuickIndividualDSC.this, response.body().getMeta().getMessage());
                            }
                        } else {
                            // Same revoked-device handling as the other requests: high security
                            // off, task cleared, onboarding by mobile number.
                            EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.title_device_revoked));
                            PrefsHelper.putString(QuickIndividualDSC.this, "__ISHIGHSECURITYENABLED__", "false");
                            Intent intent = new Intent(QuickIndividualDSC.this, OnboardUsingMobileNo.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        EsignUtils.showDarkToast(QuickIndividualDSC.this, getResources().getString(R.string.msg_server_error));
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }
}
