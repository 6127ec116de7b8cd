/*
 * Shows the signed-in user's KYC notifications in a list and acts on taps. Every time the screen
 * resumes, it checks connectivity, shows a shimmer placeholder and posts an XML notification-list
 * request. That request is built from values read from preferences and decrypted. The reply either
 * fills the adapter, shows an error with or without a retry button, or ends the session by
 * restarting at mobile-number onboarding when the access-token flag is not "1". A tap copies the
 * item's URL and application id into static fields on a shared class, then either opens that URL
 * in an external viewer or shows a bottom-sheet dialog, depending on the item's notification type,
 * its type and the cached KYC type.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.adapters.KycNotificationAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.response.v4.notificationlist.GetNotificationListResp;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KYCNotifications extends AppCompatActivity {

    /**
     * Filled only by fetchNotifications; onItemClick reads items back from it by the adapter
     * position passed to the click callback.
     */
    public KycNotificationAdapter adapter;
    public ProgressDialog progressDialog;
    /**
     * Holds the bottom sheet from showDownloadDialog so the close handler can dismiss it; each
     * call replaces it with a new Dialog.
     */
    public Dialog dialog;
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;
    public AppCompatTextView errorText;
    public Button retryButton;

    public String videoId = "";
    public String timestampData = "";
    /**
     * Bundle.getString returns null for a missing key, so this can become null when the extras
     * lack "status"; onResume checks for null before comparing.
     */
    public String status = "";
    /**
     * Read once in onCreate, so a later change to the stored KYC type is not seen by the kycType
     * checks in onItemClick; the type-2 branch there reads preferences again instead.
     */
    public String kycType="";


    @Override
    public void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);
        setContentView(R.layout.activity_kyc_notifications);

        // Any exception while wiring up the screen shows a generic toast instead of letting
        // onCreate throw.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                videoId = extras.getString("videoId");
                timestampData = extras.getString("timestampData");
                status = extras.getString("status");
            }

            progressDialog = new ProgressDialog(KYCNotifications.this, R.style.dalveTixProgressDialogStyle);
            Toolbar topToolbar = findViewById(R.id.toolbar_kyc_notifications);
            setSupportActionBar(topToolbar);
            // The action bar's own title is blanked and the visible title goes into a separate
            // text view in the toolbar layout.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView textView = findViewById(R.id.tv_toolbar_title);
                textView.setText("Notifications");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            kycType=PrefsHelper.getString(KYCNotifications.this,"__KYCTYPE__","");
            errorText = findViewById(R.id.tv_kn_error_msg);
            retryButton = findViewById(R.id.btn_kn_retry);
            shimmerLayout = findViewById(R.id.shimmer_kyc_notifications);
            recyclerView = findViewById(R.id.rv_kyc_notifications);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.addItemDecoration(
                    new DividerItemDecoration(this, mLayoutManager.getOrientation()));
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The click callback forwards the tapped view and adapter position to onItemClick.
            adapter = new KycNotificationAdapter(this, eMudhraeSign.appId, (view, position) -> {
                onItemClick(view, position);

            });
            recyclerView.setAdapter(adapter);
            retryButton.setOnClickListener(view -> {
                onRetryClick(view);
            });

        } catch (Exception e) {
            EsignUtils.showDarkToast(KYCNotifications.this, getResources().getString(R.string.msg_exception));
        }

    }

    /**
     * Checks connectivity again before refetching; when still offline it stays in the error state
     * and keeps the retry button visible.
     */
    private void onRetryClick(View view) {
        if (NetworkUtils.isNetworkAvailable(KYCNotifications.this)) {
            updateViewState(1,false,"");
            fetchNotifications();
        } else {
            updateViewState(3,true, getResources().getString(R.string.msg_connect_to_internet));
        }
    }

    /**
     * State 1 shows the shimmer, 2 shows the list, and any other value, 3 in every call here,
     * shows the error text. isRetryRequired and serverMessage are read only in that error case.
     */
    public final void updateViewState(int state,boolean isRetryRequired,String serverMessage) {
        switch (state) {
            case 1: //Loading
                EsignUtils.setGroupsVisible(true, shimmerLayout);
                shimmerLayout.startShimmer();

                EsignUtils.setViewsVisible(false, errorText);
                EsignUtils.setViewsVisible(false, retryButton);
                EsignUtils.setGroupsVisible(false, recyclerView);

                break;

            case 2: //Success
                shimmerLayout.stopShimmer();
                EsignUtils.setGroupsVisible(false, shimmerLayout);

                EsignUtils.setViewsVisible(false, errorText);
                EsignUtils.setViewsVisible(false, retryButton);
                EsignUtils.setGroupsVisible(true, recyclerView);

                break;

            default: //Error
                shimmerLayout.stopShimmer();
                EsignUtils.setGroupsVisible(false, shimmerLayout);
                EsignUtils.setGroupsVisible(false, recyclerView);

                EsignUtils.setViewsVisible(true, errorText);
                EsignUtils.setViewsVisible(true, retryButton);
                errorText.setText(serverMessage);
                // Overrides the visibility set two lines above, so in the error state the retry
                // button ends up visible exactly when isRetryRequired is true.
                EsignUtils.setViewsVisible(isRetryRequired, retryButton);
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, which finishes this activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs after onCreate and again on every return to the foreground, such as coming back from an
     * opened URL, so the list is refetched each time. Both status branches behave the same way:
     * online starts loading and fetches; offline shows the no-internet error with retry.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (status != null && status.equalsIgnoreCase("0")) {
            if (NetworkUtils.isNetworkAvailable(KYCNotifications.this)) {
                updateViewState(1,false,"");
                fetchNotifications();
            } else {
                updateViewState(3,true,getResources().getString(R.string.msg_no_internet));
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(KYCNotifications.this)) {
                updateViewState(1,false,"");
                fetchNotifications();
            } else {
                updateViewState(3,true,getResources().getString(R.string.msg_no_internet));
            }
        }


    }

    /**
     * Results arrive asynchronously through the callback below. Any exception while building or
     * sending the request lands in the outer catch and shows the generic error with retry.
     */
    public void fetchNotifications() {
        try {

            // Emptied before the request so items from an earlier fetch are not kept; the list is
            // hidden while loading anyway.
            adapter.clear();

            // The request carries the current KYC id, the access token and the account id, each
            // read from preferences and passed through decryptWithKeystore. It also carries a
            // fresh ISO timestamp, a new transaction id and the app id.
            String getNotificationListXMLRequest = XmlRequestBuilder.buildGetNotificationListRequest(EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(KYCNotifications.this, "__CURRENTKYCID__", "")),
                    EsignUtils.timestampIso(),
                    EsignUtils.generateTransactionId(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(KYCNotifications.this, "__ACCESSTOKEN__", "")),//AccessToken
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(KYCNotifications.this, "__ACCOUNTID__", "")), eMudhraeSign.appId);

            // Objects.requireNonNull throws if no service can be built, for example from the
            // stored API URL, and that throw reaches the outer catch. The XML string is sent as
            // the request body with media type application/xml.
            Objects.requireNonNull(ApiClient.createAuthenticatedXmlService(getNotificationListXMLRequest, PrefsHelper.getString(KYCNotifications.this, "__APIURL__", ""))).create(ESignApi.class).getNotificationList(RequestBody.create(getNotificationListXMLRequest, MediaType.parse("application/xml"))).enqueue(new Callback<GetNotificationListResp>() {
                @Override
                public void onFailure(@NonNull Call<GetNotificationListResp> call, @NonNull Throwable t) {
                    try {
                        // A NoConnectivityException gets the connect-to-internet message and every
                        // other failure gets the server-error message; both keep the retry button.
                        if (t instanceof NoConnectivityException) {
                            updateViewState(3,true,getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            updateViewState(3,true,getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        updateViewState(3,true,getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<GetNotificationListResp> call, @NonNull Response<GetNotificationListResp> response) {
                    try {

                        // Checked in this order: a missing body gives a server error with retry; a
                        // token flag other than "1" ends the session; a status other than "1"
                        // shows the server's own message without retry; a null item list shows a
                        // fixed message without retry; otherwise the list is shown.
                        if (response.body() != null) {
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    if (response.body().getNotificationList().getNotificationListItems() != null) {
                                        // Cleared again just before adding, so if two fetches
                                        // overlap (a resume and a retry, say) the list holds only
                                        // the items of the reply handled last.
                                        adapter.clear();
                                        adapter.addAll(response.body().getNotificationList().getNotificationListItems());
                                        adapter.notifyDataSetChanged();
                                        updateViewState(2,false,"");
                                    } else {
                                        // Retry is hidden because an empty list is a normal
                                        // outcome, not a failure.
                                        updateViewState(3,false,"Sit back and Relax. No actions are required as of now. Northvale will process your request soon.");
                                    }
                                } else {
                                    updateViewState(3,false,response.body().getErrorMessage());
                                }
                            } else {
                                // The server's message is shown as a toast and the high-security
                                // preference is reset to "false". NEW_TASK with CLEAR_TASK then
                                // starts onboarding in a fresh task, so back cannot return to this
                                // screen.
                                EsignUtils.showDarkToast(KYCNotifications.this, response.body().getErrorMessage());
                                PrefsHelper.putString(KYCNotifications.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(KYCNotifications.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            updateViewState(3,true,getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        // Any exception while reading the reply, such as a getter returning null
                        // before equalsIgnoreCase, shows the generic error with retry.
                        updateViewState(3,true,getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ignored) {
            updateViewState(3,true,getResources().getString(R.string.msg_exception));
        }
    }


    /**
     * The sheet fills the screen width, wraps its content height and sits at the bottom. Because
     * it is not cancelable, back and outside taps leave it open and only the close icon dismisses
     * it.
     */
    public final void showDownloadDialog() {
        try {
            View sheetView = getLayoutInflater().inflate(R.layout.component_download_dsc, null);
            dialog = new Dialog(KYCNotifications.this, R.style.dalveTixDialogSheet);
            dialog.setContentView(sheetView);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            AppCompatImageView cc_close = sheetView.findViewById(R.id.iv_cdd_close);
            cc_close.setOnClickListener(view -> {
                onDialogCloseClick(view);
            });
        } catch (Exception e) {
            EsignUtils.showDarkToast(KYCNotifications.this, getResources().getString(R.string.msg_exception));
        }
    }


    private void onDialogCloseClick(View view) {
        dialog.dismiss();
    }


    @Override
    public void onBackPressed() {
        // Finishes directly rather than calling the superclass.
        finish();
    }


    public final void onItemClick(View view, int position) {
        // A tap leads to the URL the notification carries.
        eMudhraeSign.redirectUrl = adapter.getItem(position).getVideorecordingURL();
        // Items whose notification type is "1" open the URL for types 1 to 4 every time. Type 5
        // opens it only when kycType is 2 to 9, and type 6 only when kycType is 2, 3, 4, 5, 8 or
        // 9; any other type does nothing.
        if(adapter.getItem(position).getResponseNotificationType().equalsIgnoreCase("1")) {
            // Stored before any type check, so the static id changes even when the tap ends up
            // opening nothing.
            eMudhraeSign.selectedDscApplicationId = adapter.getItem(position).getDscApplicationID();
            if (adapter.getItem(position).getType().equalsIgnoreCase("1") ||
                    adapter.getItem(position).getType().equalsIgnoreCase("2") ||
                    adapter.getItem(position).getType().equalsIgnoreCase("3") ||
                    adapter.getItem(position).getType().equalsIgnoreCase("4")) {

                String productURL = eMudhraeSign.redirectUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(productURL));
                startActivity(intent);

            }else if (adapter.getItem(position).getType().equalsIgnoreCase("5")) {
                // Worked case: notification type "1", type "5", kycType "7" opens the URL; the
                // same item with type "6" does nothing, since 7 is not in that list.
                if (kycType.equalsIgnoreCase("2") |
                        kycType.equalsIgnoreCase("3") ||
                        kycType.equalsIgnoreCase("4") ||
                        kycType.equalsIgnoreCase("5") ||
                        kycType.equalsIgnoreCase("6") ||
                        kycType.equalsIgnoreCase("7") ||
                        kycType.equalsIgnoreCase("8") ||
                        kycType.equalsIgnoreCase("9")) {
                    String productURL = eMudhraeSign.redirectUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productURL));
                    startActivity(intent);
                }
            } else if (adapter.getItem(position).getType().equalsIgnoreCase("6")) {
                    // kycType values 6 and 7, as well as 1 and an empty string, are left out here,
                    // so for them a type-6 tap has no effect.
                    if (kycType.equalsIgnoreCase("2") |
                            kycType.equalsIgnoreCase("3") ||
                            kycType.equalsIgnoreCase("4") ||
                            kycType.equalsIgnoreCase("5") ||
                            kycType.equalsIgnoreCase("8") ||
                            kycType.equalsIgnoreCase("9")) {
                        String productURL = eMudhraeSign.redirectUrl;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(productURL));
                        startActivity(intent);
                    }
            }
        }else {
            eMudhraeSign.selectedDscApplicationId = adapter.getItem(position).getDscApplicationID();
            if (adapter.getItem(position).getType().equalsIgnoreCase("1")) {
                showDownloadDialog();
            } else if (adapter.getItem(position).getType().equalsIgnoreCase("2")) {
                // Reads the KYC type from preferences on each tap instead of using the cached
                // kycType. Every path under type 2, whether or not the ids are empty, opens the
                // same redirect URL. For example, stored type "3" with an empty partner id still
                // opens it.
                if (!PrefsHelper.getString(KYCNotifications.this, "__KYCTYPE__", "").equalsIgnoreCase("3") && !PrefsHelper.getString(KYCNotifications.this, "__KYCTYPE__", "").equalsIgnoreCase("4") && !PrefsHelper.getString(KYCNotifications.this, "__KYCTYPE__", "").equalsIgnoreCase("5") && !PrefsHelper.getString(KYCNotifications.this, "__KYCTYPE__", "").equalsIgnoreCase("6") && !PrefsHelper.getString(KYCNotifications.this, "__KYCTYPE__", "").equalsIgnoreCase("7")) {
                    if (!eMudhraeSign.selectedDscApplicationId.equalsIgnoreCase("") &&
                            !adapter.getItem(position).getPartnerID().equalsIgnoreCase("") &&
                            !adapter.getItem(position).getOperatorCode().equalsIgnoreCase("")) {
                        String productURL = eMudhraeSign.redirectUrl;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(productURL));
                        startActivity(intent);
                    } else {
                        String productURL = eMudhraeSign.redirectUrl;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(productURL));
                        startActivity(intent);
                    }
                } else {
                    String productURL = eMudhraeSign.redirectUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productURL));
                    startActivity(intent);
                }
            } else if (adapter.getItem(position).getType().equalsIgnoreCase("3")) {
                // Together with the 6-or-7 branch below, a type-3 tap opens the URL for any
                // kycType from 2 to 9; "1", an empty string or anything else does nothing.
                if (kycType.equalsIgnoreCase("2") |
                        kycType.equalsIgnoreCase("3") ||
                        kycType.equalsIgnoreCase("4") ||
                        kycType.equalsIgnoreCase("5") ||
                        kycType.equalsIgnoreCase("8") ||
                        kycType.equalsIgnoreCase("9")) {
                    String productURL = eMudhraeSign.redirectUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productURL));
                    startActivity(intent);
                } else if (kycType.equalsIgnoreCase("6") || kycType.equalsIgnoreCase("7")) {
                    String productURL = eMudhraeSign.redirectUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productURL));
                    startActivity(intent);
                }
            } else if (adapter.getItem(position).getType().equalsIgnoreCase("4")) {
                // Type 4 opens the URL only for kycType 2, 3, 4, 5, 8 or 9; for 6 or 7 a tap here
                // has no effect.
                if (kycType.equalsIgnoreCase("2") |
                        kycType.equalsIgnoreCase("3") ||
                        kycType.equalsIgnoreCase("4") ||
                        kycType.equalsIgnoreCase("5") ||
                        kycType.equalsIgnoreCase("8") ||
                        kycType.equalsIgnoreCase("9")) {
                    String productURL = eMudhraeSign.redirectUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(productURL));
                    startActivity(intent);
                }
            }
        }


    }


}
