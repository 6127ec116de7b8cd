/*
 * Drives Home's first tab in three states: shimmer, content or error. onResume checks the network,
 * shows the shimmer and starts loadDashboard, plus loadBanners while no banners are held. Both
 * enqueue Retrofit calls whose callbacks touch views only while the fragment is visible. A good
 * dashboard reply goes first through updateAccountState, which writes preferences and
 * eMudhraeSign's static fields, then to showAccountState, which reads those fields back. The
 * banner list, adapter and a main-looper handler form the slider: startSlider schedules
 * showNextBanner, which reschedules itself every 4 seconds until pause or hide.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.BannerAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.AccountTokenRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getappbanners.DeviceDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v4.getappbanners.GetAppBannersRequest;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.dashboard.DashboardResponse;
import com.dalvetix.esignpdf.webapi.models.response.v4.dashboard.KycDetails;
import com.dalvetix.esignpdf.webapi.models.response.v4.getappbannersresp.AppBanner;
import com.dalvetix.esignpdf.webapi.models.response.v4.getappbannersresp.BannerListResponse;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home's first tab: the plan, credits and KYC state the server holds for the account, with the
 * banner slider above them. Every load also sets the app-wide state that Home, InitializeESign and
 * ViewSignedDocument read before signing (plan and credit flags, signatures left, KYC type and
 * expiry), so the dashboard is fetched again on each resume.
 */
public class DashboardFragment extends Fragment {

    //Shimmer layout
    public ShimmerFrameLayout shimmerLayout;

    //Variables
    public Context context;
    /**
     * Built over the banners list, which loadBanners fills in place before notifying it.
     */
    public BannerAdapter bannerAdapter;
    /**
     * While empty, onResume and onRetryClick ask for banners. A failed or empty reply leaves it
     * empty, so the next resume asks again.
     */
    public List<AppBanner> banners = new ArrayList<>();
    /**
     * Main looper, so the slide runs on the UI thread where ViewPager2 may be changed.
     */
    public Handler sliderHandler = new Handler(Looper.getMainLooper());
    /**
     * One instance, so removeCallbacks cancels exactly what postDelayed scheduled.
     */
    public Runnable sliderRunnable = this::showNextBanner;

    //Views
    public LinearLayoutCompat errorLayout;
    public AppCompatTextView errorText;
    public Button retryButton;
    public NestedScrollView contentLayout;
    public ViewPager2 bannerSlider;
    public AppCompatTextView eSignPlanText;
    public AppCompatTextView aadhaarPlanText;
    public AppCompatTextView signaturesText;
    public AppCompatTextView aadhaarSignaturesText;
    public AppCompatTextView trialPlanText;
    public AppCompatTextView accountText;
    public AppCompatTextView kycValidityText;
    public AppCompatTextView kycStatusText;

    //Override methods
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for preferences, toasts and network checks; it is null until the fragment is
        // attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated outside the try so a view is always returned.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        try {
            shimmerLayout = view.findViewById(R.id.shimmer_dashboard);
            errorLayout = view.findViewById(R.id.ll_dashboard_error_msg);
            errorText = view.findViewById(R.id.tv_dashboard_error_msg);
            retryButton = view.findViewById(R.id.btn_dashboard_retry);
            contentLayout = view.findViewById(R.id.nsv_dashboard);
            bannerSlider = view.findViewById(R.id.vp_dashboard_banners);
            eSignPlanText = view.findViewById(R.id.tv_dashboard_esign_plan);
            aadhaarPlanText = view.findViewById(R.id.tv_dashboard_aadhaar_plan);
            signaturesText = view.findViewById(R.id.tv_dashboard_signatures);
            aadhaarSignaturesText = view.findViewById(R.id.tv_dashboard_aadhaar_signatures);
            trialPlanText = view.findViewById(R.id.tv_dashboard_trial_plan);
            accountText = view.findViewById(R.id.tv_dashboard_account);
            kycValidityText = view.findViewById(R.id.tv_dashboard_kyc_validity);
            kycStatusText = view.findViewById(R.id.tv_dashboard_kyc_status);

            retryButton.setOnClickListener(this::onRetryClick);

            // Layout type 2: each banner image is loaded from its URL.
            bannerAdapter = new BannerAdapter(context, banners, 2, bannerSlider, this::onBannerClick);
            bannerSlider.setAdapter(bannerAdapter);
        } catch (Exception e) {
            // A failed lookup only shows a toast; the inflated view is still returned.
            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a signing or a purchase shows the new plan and
        // credit state.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The shimmer stays until the dashboard callback switches to content or error.
            showState(1, false, "");
            loadDashboard();
            if (banners.isEmpty()) {
                loadBanners();
            } else {
                // Banners are already held, so only the slider restarts, since onPause stopped it.
                startSlider();
            }
        } else {
            // No call is made; the error block offers retry.
            showState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending slide so nothing moves while paused; onResume schedules it again.
        sliderHandler.removeCallbacks(sliderRunnable);
    }

    //Listener
    private void onRetryClick(View view) {
        // Same path as onResume, but with banners already held the slider is left as it is.
        if (NetworkUtils.isNetworkAvailable(context)) {
            showState(1, false, "");
            loadDashboard();
            if (banners.isEmpty()) {
                loadBanners();
            }
        } else {
            showState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * Only a banner marked redirectable with a link opens it.
     */
    private void onBannerClick(View view, int position) {
        try {
            AppBanner banner = bannerAdapter.getItem(position);
            if (banner.getIsBannerRedirectable() != null && banner.getIsBannerRedirectable().equalsIgnoreCase("1")
                    && banner.getBannerRedirectUrl() != null && !banner.getBannerRedirectUrl().equalsIgnoreCase("")) {
                // A link with no app to handle it throws ActivityNotFoundException, which the
                // catch below turns into a toast.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getBannerRedirectUrl())));
            }
        } catch (Exception e) {
            EsignUtils.showDarkToast(context, getResources().getString(R.string.msg_exception));
        }
    }

    //Custom Methods

    /**
     * type 1 shows only the loading shimmer, type 2 only the dashboard, and any other value the
     * error block. message and showRetry are read only in the error branch.
     */
    public final void showState(int type, boolean showRetry, String message) {
        if (type == 1) {
            // The shimmer animation runs only while its layout is shown; types 2 and 3 stop it.
            shimmerLayout.startShimmer();
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, contentLayout);
        } else if (type == 2) {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(true, contentLayout);
        } else {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, contentLayout);
            EsignUtils.setGroupsVisible(true, errorLayout);
            errorText.setText(message);
            // Every caller in this class passes true, so the retry button shows with each error.
            EsignUtils.setViewsVisible(showRetry, retryButton);
        }
    }

    public final void startSlider() {
        // Removing first means repeated calls from resume and banner load never queue two
        // runnables at once.
        sliderHandler.removeCallbacks(sliderRunnable);
        // With one banner or none, no timer is set.
        if (bannerAdapter.getItemCount() > 1) {
            sliderHandler.postDelayed(sliderRunnable, 4000);
        }
    }

    // The adapter doubles its list near the end, so the slider can keep moving forward.
    public final void showNextBanner() {
        // The chain ends once the fragment is hidden or banners drop to one; the next startSlider
        // begins it again.
        if (isVisible() && bannerAdapter.getItemCount() > 1) {
            // Moves one page forward with a smooth scroll.
            bannerSlider.setCurrentItem(bannerSlider.getCurrentItem() + 1, true);
            sliderHandler.postDelayed(sliderRunnable, 4000);
        }
    }

    /**
     * Copies the server's plan, credit and KYC state into the preferences and app-wide fields the
     * other screens read. Counts of signatures left are the free eSign credits plus, with a trial
     * plan, the trial's count.
     */
    public final void updateAccountState(KycDetails kycDetails) {
        // textOf turns a null into "" and trims, so a missing type matches none of the checks
        // below.
        String kycType = textOf(kycDetails.getKycType());
        PrefsHelper.putString(context, "__KYCTYPE__", kycType);
        // Home reads the KYC type once when it starts, before the first dashboard has arrived.
        if (getActivity() instanceof Home) {
            ((Home) getActivity()).kycType = kycType;
        }
        // KYC type "6" is the foreign KYC, as in AddressInformation.
        PrefsHelper.putString(context, "__ISOUTSIDEINDIA__", kycType.equalsIgnoreCase("6") ? "1" : "0");

        // Types 3, 4 and 5 are organisation accounts, whose plan comes from the organisation.
        boolean organizationAccount = kycType.equalsIgnoreCase("3") || kycType.equalsIgnoreCase("4") || kycType.equalsIgnoreCase("5");
        // Only the text "1" counts as a valid plan. For example, with a valid plan and type "4",
        // the account is an organisation account: hasOrganizationSubscription is true and
        // hasOnlineSubscription false.
        boolean eSignPlanValid = textOf(kycDetails.getIsESignPlanValid()).equalsIgnoreCase("1");
        eMudhraeSign.hasOnlineSubscription = eSignPlanValid && !organizationAccount;
        eMudhraeSign.hasOrganizationSubscription = eSignPlanValid && organizationAccount;

        // Stays 0 unless a trial plan is mapped, so the trial's count adds nothing otherwise.
        int trialCount = 0;
        eMudhraeSign.isTrialPlan = textOf(kycDetails.getIsTrialPlanMapped()).equalsIgnoreCase("1");
        if (eMudhraeSign.isTrialPlan) {
            trialCount = countOf(kycDetails.getTrailPlanCount());
        }
        // Set by free credits alone. Free 0 with trial "3" gives isCreditPlan false, yet
        // remainingSignatures 3.
        eMudhraeSign.isCreditPlan = kycDetails.getPendingFreeSigningCount() > 0;
        // A negative free count counts as 0. For example, free 2 and trial "3" give 5.
        eMudhraeSign.remainingSignatures = Math.max(kycDetails.getPendingFreeSigningCount(), 0) + trialCount;

        eMudhraeSign.esignAllowed = eSignPlanValid;
        eMudhraeSign.esignWithCredits = eMudhraeSign.remainingSignatures > 0;
        eMudhraeSign.aadhaarEsignAllowed = textOf(kycDetails.getIsAadhaarPlanValid()).equalsIgnoreCase("1");
        eMudhraeSign.aadhaarEsignWithCredits = kycDetails.getPendingFreeAadhaarSigningCount() > 0;
        // Aadhaar free credits plus the eSign remainder, e.g. 1 + 5 gives 6.
        eMudhraeSign.signCredits = Math.max(kycDetails.getPendingFreeAadhaarSigningCount(), 0) + eMudhraeSign.remainingSignatures;
        // The plan screens show a running plan's validity instead of the plans, unless its renewal is open.
        eMudhraeSign.planValidTillDate = eSignPlanValid ? textOf(kycDetails.getESignPlanValidTill()) : "";
        // The same valid-till text, or "" with no valid plan.
        eMudhraeSign.activePlan = eMudhraeSign.planValidTillDate;
        // Renewal flags are kept as trimmed text for the plan screens to compare.
        eMudhraeSign.planPurchaseEnabled = textOf(kycDetails.getIsESignPlanRenewal());
        eMudhraeSign.secondaryPlanValidTillDate = eMudhraeSign.aadhaarEsignAllowed ? textOf(kycDetails.getAadhaarPlanValidTill()) : "";
        eMudhraeSign.secondaryPlanPurchaseEnabled = textOf(kycDetails.getIsAadhaarPlanRenewal());

        eMudhraeSign.isKycExpired = textOf(kycDetails.getIsKycExpired()).equalsIgnoreCase("1");
        // Account expiry follows KYC expiry here.
        eMudhraeSign.isAccountExpired = eMudhraeSign.isKycExpired;
        eMudhraeSign.isCaApproved = textOf(kycDetails.getIsCaApproved()).equalsIgnoreCase("1");
        // ChangePIN sends an email OTP, so it waits for the email ID to be updated (verified).
        eMudhraeSign.isEmailVerified = textOf(kycDetails.getIsEmailUpdated()).equalsIgnoreCase("1");
        eMudhraeSign.notificationStatus = textOf(kycDetails.getIsPushNotificationEnabled());
        eMudhraeSign.defaultLocation = textOf(kycDetails.getLocation());
        eMudhraeSign.userName = textOf(kycDetails.getUsername());
        eMudhraeSign.applicationReference = textOf(kycDetails.getPartnerInitiatedApplicationRefId());
        // A linked Aadhaar is signed with by its token; the screens then show only the last digits.
        if (textOf(kycDetails.getIsAadhaarLinked()).equalsIgnoreCase("1")) {
            eMudhraeSign.aadhaarNumber = textOf(kycDetails.getUidToken());
            eMudhraeSign.aadhaarLastDigits = textOf(kycDetails.getAadhaarLast4Digit());
        } else {
            // Cleared so values from an earlier reply do not remain once the Aadhaar is unlinked.
            eMudhraeSign.aadhaarNumber = "";
            eMudhraeSign.aadhaarLastDigits = "";
        }
    }

    /**
     * Reads the eMudhraeSign flags, so it must run after updateAccountState for the same details.
     */
    public final void showAccountState(KycDetails kycDetails) {
        if (eMudhraeSign.esignAllowed) {
            eSignPlanText.setText(String.format(getResources().getString(R.string.title_dashboard_esign_plan_valid), textOrNotAvailable(kycDetails.getESignPlanValidTill())));
        } else {
            eSignPlanText.setText(getResources().getString(R.string.title_dashboard_no_esign_plan));
        }
        if (eMudhraeSign.aadhaarEsignAllowed) {
            aadhaarPlanText.setText(String.format(getResources().getString(R.string.title_dashboard_aadhaar_plan_valid), textOrNotAvailable(kycDetails.getAadhaarPlanValidTill())));
        } else {
            aadhaarPlanText.setText(getResources().getString(R.string.title_dashboard_no_aadhaar_plan));
        }
        signaturesText.setText(String.format(getResources().getString(R.string.title_dashboard_signatures), String.valueOf(eMudhraeSign.remainingSignatures)));
        // A negative Aadhaar count shows as 0.
        aadhaarSignaturesText.setText(String.format(getResources().getString(R.string.title_dashboard_aadhaar_signatures), String.valueOf(Math.max(kycDetails.getPendingFreeAadhaarSigningCount(), 0))));
        if (eMudhraeSign.isTrialPlan) {
            // Shows the parsed trial count, 0 when the text is not a number.
            trialPlanText.setText(String.format(getResources().getString(R.string.title_dashboard_trial_plan), String.valueOf(countOf(kycDetails.getTrailPlanCount()))));
            trialPlanText.setVisibility(View.VISIBLE);
        } else {
            trialPlanText.setVisibility(View.GONE);
        }

        accountText.setText(String.format(getResources().getString(R.string.title_dashboard_account), textOrNotAvailable(kycDetails.getAccountName()), textOrNotAvailable(kycDetails.getAccountType())));
        kycValidityText.setText(String.format(getResources().getString(R.string.title_dashboard_kyc_valid_till), textOrNotAvailable(kycDetails.getDalveTixKycValidTill())));
        // Expired is checked first, so an expired KYC never shows "expiring soon".
        if (eMudhraeSign.isKycExpired) {
            kycStatusText.setText(getResources().getString(R.string.title_dashboard_kyc_expired));
            kycStatusText.setVisibility(View.VISIBLE);
        } else if (textOf(kycDetails.getIsKycExpiringSoon()).equalsIgnoreCase("1")) {
            kycStatusText.setText(getResources().getString(R.string.title_dashboard_kyc_expiring_soon));
            kycStatusText.setVisibility(View.VISIBLE);
        } else {
            kycStatusText.setVisibility(View.GONE);
        }
    }

    private static String textOf(String value) {
        return value == null ? "" : value.trim();
    }

    private String textOrNotAvailable(String value) {
        // Blank or whitespace text shows the "not available" string.
        return textOf(value).equalsIgnoreCase("") ? getResources().getString(R.string.title_not_available) : textOf(value);
    }

    // The trial count arrives as text; anything that is not a number counts as none.
    private static int countOf(String value) {
        try {
            // For example, " 7 " gives 7, "-2" gives 0, and null or "abc" throw and give 0.
            return Math.max(Integer.parseInt(textOf(value)), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Leaves for onboarding after the server reports the session or device as no longer valid.
     */
    public final void onDeviceRevoked() {
        EsignUtils.showDarkToast(context, getResources().getString(R.string.title_device_revoked));
        // The high-security flag is set to "false" before leaving.
        PrefsHelper.putString(context, "__ISHIGHSECURITYENABLED__", "false");
        Intent intent = new Intent(context, OnboardUsingMobileNo.class);
        // Clearing the task keeps the back button from returning to Home.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    //API methods
    public void loadDashboard() {
        try {
            // The token and both IDs are stored encrypted and are decrypted with the keystore
            // under the package name before each request.
            AccountTokenRequest accountTokenRequest = new AccountTokenRequest(
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, "__ACCOUNTID__", "")));
            // Wrapped with the version-4 text, the current ISO time and a new transaction id.
            VersionedRequest<AccountTokenRequest> requestBody = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.generateTransactionId(), accountTokenRequest);

            // A null service makes requireNonNull throw, and the outer catch shows the exception
            // error. The body's JSON and the stored API URL go to the service builder.
            Call<ApiResponse<DashboardResponse>> call = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(requestBody), PrefsHelper.getString(context, "__APIURL__", "")))
                    .create(ESignApi.class)
                    .getDashboard(requestBody);
            // Asynchronous; Retrofit on Android runs these callbacks on the main thread.
            call.enqueue(new Callback<ApiResponse<DashboardResponse>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<DashboardResponse>> call, @NonNull Response<ApiResponse<DashboardResponse>> response) {
                    try {
                        if (response.body() != null) {
                            // Checked in order: a valid user, then status 1, then the KYC details.
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    if (response.body().getResponse() != null && response.body().getResponse().getKycDetails() != null) {
                                        // The state is kept even when the tab is no longer shown.
                                        updateAccountState(response.body().getResponse().getKycDetails());
                                        if (isVisible()) {
                                            showAccountState(response.body().getResponse().getKycDetails());
                                            showState(2, false, "");
                                            // Home is asked for its signing request only once the
                                            // fresh flags are set.
                                            if (getActivity() instanceof Home) {
                                                ((Home) getActivity()).showSigningRequest();
                                            }
                                        }
                                    } else {
                                        if (isVisible()) {
                                            // Status 1 without KYC details is treated as a server
                                            // error.
                                            showState(3, true, getResources().getString(R.string.msg_server_error));
                                        }
                                    }
                                } else {
                                    if (isVisible()) {
                                        // The server's own message is shown as the error.
                                        showState(3, true, response.body().getMessage());
                                    }
                                }
                            } else {
                                if (isVisible()) {
                                    // Any isValidUser other than 1 leaves for onboarding, but only
                                    // while the tab is shown.
                                    onDeviceRevoked();
                                }
                            }
                        } else {
                            if (isVisible()) {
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
                public void onFailure(@NonNull Call<ApiResponse<DashboardResponse>> call, @NonNull Throwable throwable) {
                    try {
                        if (isVisible()) {
                            // NoConnectivityException gets its own message; every other failure is
                            // a server error.
                            if (throwable instanceof NoConnectivityException) {
                                showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                            } else {
                                showState(3, true, getResources().getString(R.string.msg_server_error));
                            }
                        }
                    } catch (Exception ex) {
                        if (isVisible()) {
                            showState(3, true, getResources().getString(R.string.msg_exception));
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Reached when building the request or the call throws before anything is enqueued.
            if (isVisible()) {
                showState(3, true, getResources().getString(R.string.msg_exception));
            }
        }
    }

    /**
     * The banners are extra: without them, or when their call fails, the slider stays hidden and
     * the dashboard is shown as usual.
     */
    public void loadBanners() {
        try {
            String timeStamp = EsignUtils.timestampIso();
            String txnIdGenerated = EsignUtils.generateRequestId();
            // The last field is the SHA-256 hex of client secret, timestamp and request id joined,
            // so each request's digest is tied to its own time and id.
            ClientMeta clientMeta = new ClientMeta(EsignUtils.version4Text, timeStamp, txnIdGenerated, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timeStamp + txnIdGenerated));
            DeviceDetails deviceDetails = new DeviceDetails("4.8.12", getResources().getString(R.string.title_device_type));
            GetAppBannersRequest getAppBannersRequest = new GetAppBannersRequest(clientMeta, deviceDetails);

            Call<BannerListResponse> call = Objects.requireNonNull(ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(getAppBannersRequest), PrefsHelper.getString(context, "__APIURL__", "")))
                    .create(ESignApi.class)
                    .getAppBanners(getAppBannersRequest);
            call.enqueue(new Callback<BannerListResponse>() {
                @Override
                public void onResponse(@NonNull Call<BannerListResponse> call, @NonNull Response<BannerListResponse> response) {
                    try {
                        // Success needs a body, meta status "1" and a non-empty list; anything
                        // else hides the slider.
                        if (response.body() != null && response.body().getMeta() != null
                                && "1".equalsIgnoreCase(response.body().getMeta().getStatus())
                                && response.body().getBanners() != null && !response.body().getBanners().isEmpty()) {
                            if (isVisible()) {
                                // Clear, then add, so the list holds only this reply's banners.
                                banners.clear();
                                banners.addAll(response.body().getBanners());
                                bannerAdapter.notifyDataSetChanged();
                                bannerSlider.setVisibility(View.VISIBLE);
                                // Started only after the adapter is told of the new items, so the
                                // count check sees them.
                                startSlider();
                            }
                        } else {
                            if (isVisible()) {
                                bannerSlider.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        if (isVisible()) {
                            bannerSlider.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BannerListResponse> call, @NonNull Throwable throwable) {
                    if (isVisible()) {
                        bannerSlider.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            if (isVisible()) {
                bannerSlider.setVisibility(View.GONE);
            }
        }
    }
}
