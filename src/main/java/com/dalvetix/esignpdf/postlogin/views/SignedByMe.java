/*
 * Shows the user's own signing transactions as a paged list filtered by date range and status, and
 * lets the user sign pending items, download, open or share signed PDFs, or email a document. Date
 * edits, filter taps, retry and onResume all lead to loadDocuments, which fetches page 1 and
 * replaces the list. Scrolling then pulls later pages through loadMoreDocuments; the scroll
 * listener and both callbacks share loading, lastPage, pageNumber and totalPages. Tapping a row's
 * options menu stores that row in selectedItem, and the later signing, download and share requests
 * read it, so it must be set before any of them runs. Signing goes through a JSON or an XML status
 * check and then hands off to ESignGateway; downloads write the decoded PDF to app storage and
 * open a view-or-share sheet. Every server reply that marks the user or token invalid sets high
 * security to false, starts onboarding and closes this screen.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.EndlessScrollListener;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.adapters.SignedByMeAdapter;
import com.dalvetix.esignpdf.webapi.models.requests.v2.ShareDocumentRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.SignedByMeListRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.TxnHeader;
import com.dalvetix.esignpdf.webapi.models.requests.v7.checksignstatusv2.CheckSignStatusV2Details;
import com.dalvetix.esignpdf.webapi.models.requests.v7.checksignstatusv2.CheckSignStatusV2Request;
import com.dalvetix.esignpdf.webapi.models.response.DownloadSignedDocModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity that keeps its paging, filter, date and selection state in public fields; the listeners
 * set up in onCreate and the Retrofit callbacks all read and write these fields on the same
 * instance.
 */
public class SignedByMe extends AppCompatActivity {

    /**
     * True from the moment onLoadMore fires until the next-page request ends or is dropped while
     * offline. The scroll listener reads it through isLoading, so a second page request does not
     * start while one is pending.
     */
    public boolean loading = false;
    /**
     * Recomputed after each page that arrives, by comparing pageNumber with totalPages. Once it is
     * true, the scroll listener's isLastPage check returns true. Example: 25 records give 3 pages,
     * so it turns true only after page 3 has been added.
     */
    public boolean lastPage = false;
    /**
     * Page count taken only from the first page's totalCount as ceil(totalCount / 10), which
     * assumes ten rows per page. loadMoreDocuments reads it but never recomputes it.
     */
    public int totalPages;
    /**
     * This is a 1-based page index, the last page shown. loadDocuments resets it to 1.
     * loadMoreDocuments asks for the page after it and adds one once that page has arrived, so a
     * page that fails is asked for again.
     */
    public int pageNumber;

    /**
     * Bottom sheet built by showViewShareDialog. openFile and shareFile dismiss it, so they must
     * run only from that sheet's own buttons, after it has been created.
     */
    public Dialog viewShareDialog;
    /**
     * One spinner shared by the signing, download and share requests. Callers show it before the
     * request starts, and the callbacks dismiss it when the reply or failure comes back.
     */
    public ProgressDialog progressDialog;
    /**
     * Row chosen most recently from an options menu, set by onMenuItemSelected before any request
     * starts. The signing, download and share code reads its ids, names and urls when building
     * requests and gateway extras.
     */
    public com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeTransaction selectedItem;

    /**
     * dd-MM-yyyy pattern for the two date text views. The watchers parse the shown text back with
     * it, so text in any other shape makes them return without a load.
     */
    public SimpleDateFormat displayDateFormat;
    /**
     * yyyy-MM-dd pattern for the fromDate and toDate strings sent in list requests.
     */
    public SimpleDateFormat apiDateFormat;

    /**
     * Backs the from-date picker. It starts one month before the time onCreate ran and is
     * overwritten when the user picks a day.
     */
    public Calendar fromCalendar;
    /**
     * Backs the to-date picker. It starts at the time onCreate ran.
     */
    public Calendar toCalendar;
    /**
     * Upper limit for both pickers, fixed when onCreate ran, so neither date can be picked later
     * than that moment.
     */
    public Calendar maxCalendar;

    /**
     * Request form of the range. Both watchers rewrite it from the view texts before validating,
     * so it changes even when the range is then rejected.
     */
    public String fromDate;
    public String toDate;

    /**
     * Setting the text of either view is what starts validation and reloading, through the text
     * watcher attached in onCreate.
     */
    public AppCompatTextView fromDateView;
    public AppCompatTextView toDateView;

    /**
     * Filter chips. The matching handler gives one of them the orange background and white text
     * and resets the other three to black text on a white background.
     */
    public LinearLayoutCompat allStatusLayout;
    public LinearLayoutCompat pendingStatusLayout;
    public LinearLayoutCompat signedStatusLayout;
    public LinearLayoutCompat failedStatusLayout;
    public AppCompatTextView pendingTextView;
    public AppCompatTextView signedTextView;
    public AppCompatTextView failedTextView;
    public AppCompatTextView allTextView;

    /**
     * Shimmer placeholder, list, error text and retry button. updateStatusViews decides which of
     * them are visible.
     */
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;
    public AppCompatTextView errorMessageView;
    public Button retryButton;

    /**
     * Status code sent with each list request: "4" for all, which is the default chip, "2"
     * pending, "1" signed and "0" failed, as set by the chip handlers.
     */
    public String statusFilter = "4";
    /**
     * Holds the loaded rows. While more pages remain, it also holds one trailing loading footer,
     * which is removed before the next page is appended.
     */
    public SignedByMeAdapter adapter;

    /**
     * Retry always restarts from page 1. While offline it shows the connect message and keeps the
     * retry button visible.
     */
    private void onRetryClick(android.view.View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadDocuments();
        } else {
            updateStatusViews(3, true, getResources().getString(R.string.msg_connect_to_internet));
        }
    }



    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView runs outside the try, so a layout failure is not caught by the toast
        // handler below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signed_by_me);
        // Everything else sits in one try block. A failure part-way leaves the later views,
        // listeners and fields unset and only shows a generic toast.
        try{
            //Toolbar Setup
            Toolbar toolbar = findViewById(R.id.toolbar_signed_by_me);
            // The action bar title is cleared and the layout's own toolbar text view shows the
            // title instead.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
                toolbarTitle.setText(getResources().getString(R.string.title_signed_by_me));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            //Objects Setup
            progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
            // Request dates use yyyy-MM-dd pinned to Locale.US. The on-screen text
            // uses dd-MM-yyyy pinned to Locale.US, and the watchers convert between the two.
            apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            //Views Mapping
            fromDateView = findViewById(R.id.tv_sbm_from_date);
            toDateView = findViewById(R.id.tv_sbm_to_date);
            allStatusLayout = findViewById(R.id.ll_sbm_status_all);
            pendingStatusLayout = findViewById(R.id.ll_sbm_status_pending);
            failedStatusLayout = findViewById(R.id.ll_sbm_status_failed);
            signedStatusLayout = findViewById(R.id.ll_sbm_status_signed);
            pendingTextView = findViewById(R.id.tv_sbm_status_pending);
            signedTextView = findViewById(R.id.tv_sbm_status_signed);
            failedTextView = findViewById(R.id.tv_sbm_status_failed);
            allTextView = findViewById(R.id.tv_sbm_status_all);
            shimmerLayout = findViewById(R.id.shimmer_signed_by_me);
            errorMessageView = findViewById(R.id.tv_sbm_error_msg);
            retryButton = findViewById(R.id.btn_sbm_retry);
            recyclerView = findViewById(R.id.rv_signed_by_me);

            //RecyclerView Setup
            recyclerView.setHasFixedSize(true);
            // Vertical manager shared with the divider decoration and the endless-scroll listener
            // below.
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation()));
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Each row's options icon reports its view and position back to onItemOptionsClick,
            // which builds the popup menu for that row.
            adapter = new SignedByMeAdapter(this, SignedByMe.this::onItemOptionsClick);
            recyclerView.setAdapter(adapter);

            //Calendar and Date Picker Setup
            fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(new Date());
            // Calendar.add clamps the day when the previous month is shorter, so a day near the
            // end of a month maps to the last day of the earlier month.
            fromCalendar.add(Calendar.MONTH, -1);
            toCalendar = Calendar.getInstance();
            maxCalendar = Calendar.getInstance();
            displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            // The texts are set before the watchers are attached, so this first assignment does
            // not trigger a load. The first fetch comes from onResume.
            fromDateView.setText(displayDateFormat.format(fromCalendar.getTime()));
            toDateView.setText(displayDateFormat.format(new Date().getTime()));

            //Default From date and To Date Setup
            fromDate = apiDateFormat.format(fromCalendar.getTime());
            // The initial request range matches the displayed range, with the to-date taken from a
            // new Date, which is the same day as toCalendar.
            toDate = apiDateFormat.format(new Date().getTime());

            //Default Filter Status Selection
            allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
            // Highlights the all chip to match the default statusFilter of "4".
            allTextView.setTextColor(getResources().getColor(android.R.color.white));

            //Click and Listener Events
            retryButton.setOnClickListener(this::onRetryClick);
            // Paging works like this: onLoadMore sets loading, then waits 150 ms. After that it
            // requests the next page if online. Offline, it drops the footer row, clears loading
            // and shows a toast. The listener reads lastPage and loading through the two overrides
            // below.
            recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore() {
                    loading = true;
                    // The no-argument Handler posts to the looper of the thread that calls
                    // onLoadMore. The delayed block therefore touches the adapter and views on
                    // that same thread.
                    new Handler().postDelayed(() -> {
                        if (NetworkUtils.isNetworkAvailable(SignedByMe.this)) {
                            loadMoreDocuments();
                        } else {
                            loading = false;
                            // Offline, the footer row is removed and loading is cleared. lastPage
                            // keeps its value, so the listener may call onLoadMore again on a
                            // later scroll.
                            adapter.removeLastItem();
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }, 150);
                }

                @Override
                public boolean isLastPage() {
                    return lastPage;
                }

                @Override
                public boolean isLoading() {
                    return loading;
                }
            });
            // Picking a date only sets the text. The watcher below does the checks and the reload.
            fromDateView.setOnClickListener(SignedByMe.this::showFromDatePicker);
            fromDateView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Runs on every text change of the from view and reads both views, so it pairs
                    // the new from-date with the current to-date.
                    Date sDate;
                    Date eDate;
                    // If either text fails to parse, the method returns before touching fromDate,
                    // toDate or the list.
                    try {
                        sDate = displayDateFormat.parse(fromDateView.getText().toString());
                        eDate = displayDateFormat.parse(toDateView.getText().toString());
                    } catch (Exception e) {
                        return;
                    }
                    fromDate = apiDateFormat.format(sDate);
                    toDate = apiDateFormat.format(eDate);

                    // compareTo is positive only when the from-date is later. Example: a from-day
                    // one day after the to-day gives 1, so the error text (without retry) and a
                    // toast appear and no request is sent. Equal days give 0 and load.
                    if (sDate.compareTo(eDate) > 0) {
                        updateStatusViews(3, false, getResources().getString(R.string.title_date_validation_msg));
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_date_validation_msg));
                    } else {
                        // A valid range reloads from page 1 when online; otherwise it shows the
                        // no-internet text without retry.
                        if (NetworkUtils.isNetworkAvailable(SignedByMe.this)) {
                            loadDocuments();
                        } else {
                            updateStatusViews(3, false, getResources().getString(R.string.msg_no_internet));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            toDateView.setOnClickListener(SignedByMe.this::showToDatePicker);
            // Same parse, rewrite and check steps as the from-date watcher, triggered when the
            // to-date text changes.
            toDateView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Date sDate;
                    Date eDate;
                    try {
                        sDate = displayDateFormat.parse(fromDateView.getText().toString());
                        eDate = displayDateFormat.parse(toDateView.getText().toString());
                    } catch (Exception e) {
                        return;
                    }
                    fromDate = apiDateFormat.format(sDate);
                    toDate = apiDateFormat.format(eDate);

                    if (sDate.compareTo(eDate) > 0) {
                        updateStatusViews(3, false, getResources().getString(R.string.title_date_validation_msg));
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_date_validation_msg));
                    } else {
                        if (NetworkUtils.isNetworkAvailable(SignedByMe.this)) {
                            loadDocuments();
                        } else {
                            updateStatusViews(3, false, getResources().getString(R.string.msg_no_internet));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            pendingStatusLayout.setOnClickListener(SignedByMe.this::onPendingClick);
            signedStatusLayout.setOnClickListener(SignedByMe.this::onSignedClick);
            failedStatusLayout.setOnClickListener(SignedByMe.this::onFailedClick);
            allStatusLayout.setOnClickListener(SignedByMe.this::onAllClick);
        }catch (Exception ex){
            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
        }
    }

    //to date picker
    private void showToDatePicker(android.view.View view) {
        // The picker opens on the day currently held in toCalendar.
        int mYear = toCalendar.get(Calendar.YEAR);
        int mMonth = toCalendar.get(Calendar.MONTH);
        int mDay = toCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog d = new DatePickerDialog(SignedByMe.this,
                (view1, year, monthOfYear, dayOfMonth) -> {
                    // The picked day is stored in toCalendar and then shown, and the text change
                    // hands control to the to-date watcher.
                    toCalendar.set(year, monthOfYear, dayOfMonth);
                    toDateView.setText(displayDateFormat.format(toCalendar.getTime()));
                }, mYear, mMonth, mDay);
        // Before showing, one touchable child of the picker is clicked: index 1 below Android M,
        // index 0 from M onwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ((android.view.View) d.getDatePicker().getTouchables().get(1)).performClick();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((android.view.View) d.getDatePicker().getTouchables().get(0)).performClick();
        }
        // Days after maxCalendar are not selectable. Nothing here stops a to-date earlier than the
        // from-date; the watcher rejects that case.
        d.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        d.show();
    }

    //from date picker
    private void showFromDatePicker(android.view.View view) {
        // Mirrors showToDatePicker for fromCalendar and fromDateView. A from-date after the
        // to-date can still be picked here, and the watcher rejects it.
        int mYear = fromCalendar.get(Calendar.YEAR);
        int mMonth = fromCalendar.get(Calendar.MONTH);
        int mDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog d = new DatePickerDialog(SignedByMe.this,
                (view1, year, monthOfYear, dayOfMonth) -> {
                    fromCalendar.set(year, monthOfYear, dayOfMonth);
                    fromDateView.setText(displayDateFormat.format(fromCalendar.getTime()));
                }, mYear, mMonth, mDay);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            ((android.view.View) d.getDatePicker().getTouchables().get(1)).performClick();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((android.view.View) d.getDatePicker().getTouchables().get(0)).performClick();
        }
        d.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        d.show();
    }

    //status filter: pending
    private void onPendingClick(android.view.View view) {
        // Sets filter "2", resets the other three chips to black text on white, highlights this
        // chip, then reloads from page 1.
        statusFilter = "2";
        signedTextView.setTextColor(getResources().getColor(android.R.color.black));
        failedTextView.setTextColor(getResources().getColor(android.R.color.black));
        allTextView.setTextColor(getResources().getColor(android.R.color.black));
        pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
        pendingTextView.setTextColor(getResources().getColor(android.R.color.white));
        signedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        failedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        // The new filter stays stored even offline, so the next reload, for example from onResume,
        // already uses it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadDocuments();
        } else {
            updateStatusViews(3, false, getResources().getString(R.string.msg_no_internet));
        }
    }

    //status filter: signed
    private void onSignedClick(android.view.View view) {
        // Filter "1". Same chip reset and reload steps as the pending handler.
        statusFilter = "1";
        pendingTextView.setTextColor(getResources().getColor(android.R.color.black));
        failedTextView.setTextColor(getResources().getColor(android.R.color.black));
        allTextView.setTextColor(getResources().getColor(android.R.color.black));
        signedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
        signedTextView.setTextColor(getResources().getColor(android.R.color.white));
        pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        failedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadDocuments();
        } else {
            updateStatusViews(3, false, getResources().getString(R.string.msg_no_internet));
        }
    }

    //status filter: failed
    private void onFailedClick(android.view.View view) {
        // Filter "0". Same chip reset and reload steps as the pending handler.
        statusFilter = "0";
        signedTextView.setTextColor(getResources().getColor(android.R.color.black));
        pendingTextView.setTextColor(getResources().getColor(android.R.color.black));
        allTextView.setTextColor(getResources().getColor(android.R.color.black));
        failedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
        failedTextView.setTextColor(getResources().getColor(android.R.color.white));
        pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        signedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadDocuments();
        } else {
            updateStatusViews(3, false, getResources().getString(R.string.msg_no_internet));
        }
    }

    //status filter: all
    private void onAllClick(android.view.View view) {
        // Filter "4", the same value the screen starts with.
        statusFilter = "4";
        signedTextView.setTextColor(getResources().getColor(android.R.color.black));
        pendingTextView.setTextColor(getResources().getColor(android.R.color.black));
        failedTextView.setTextColor(getResources().getColor(android.R.color.black));
        allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
        allTextView.setTextColor(getResources().getColor(android.R.color.white));
        pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        signedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        failedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadDocuments();
        } else {
            updateStatusViews(3, false, getResources().getString(R.string.msg_no_internet));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it also finishes the screen and
        // re-enables the Login component.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and each time the screen comes back to the front, for example after
        // a PDF viewer or share chooser closes, so the list is fetched again from page 1 each
        // time.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadDocuments();
        } else {
            updateStatusViews(3, false, getResources().getString(R.string.msg_no_internet));
        }
    }

    //======================================= Api/XML Request Methods ==============================
    public void loadDocuments(){
        try{
            // The list is emptied and pageNumber reset before the request, so old rows do not stay
            // on screen while waiting.
            adapter.clearItems();
            pageNumber = 1;

            // The request carries the decrypted access token, KYC id and account id read from
            // preferences, the current fromDate, toDate and statusFilter, and page "1" as a
            // string.
            SignedByMeListRequest signedByMeListRequest = new SignedByMeListRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    fromDate,
                    toDate,
                    statusFilter,
                    String.valueOf(pageNumber)
            );
            // Envelope with the version text, an ISO timestamp and a compact timestamp from
            // EsignUtils.
            com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest<SignedByMeListRequest> signedByMeListVersionedRequest =
                    new com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest<SignedByMeListRequest>(
                            EsignUtils.version4Text,
                            EsignUtils.timestampIso(),
                            EsignUtils.timestampCompact(),
                            signedByMeListRequest
                    );

            String jsonRequest = EsignUtils.toJson(signedByMeListVersionedRequest);
            // The service is built from the JSON text and the stored API URL. The same request
            // object is then passed to listSignedByMe.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(jsonRequest, PrefsHelper.getString(this, "__APIURL__", ""));
            Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>> call = (retrofit != null ? retrofit.create(com.dalvetix.esignpdf.webapi.interfaces.ESignApi.class) : null).listSignedByMe(signedByMeListVersionedRequest);
            call.enqueue(new Callback<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>>() {

                @Override
                public void onFailure(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>> call, @NonNull Throwable t) {
                    try {
                        // NoConnectivityException shows the connect-to-internet text; any other
                        // failure shows the server-error text. Retry is visible in both cases.
                        if (t instanceof NoConnectivityException) {
                            updateStatusViews(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            updateStatusViews(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        updateStatusViews(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>> call, @NonNull Response<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>> response) {
                    try{
                        if (response.body() != null) {
                            // An isValidUser other than 1 takes the device-revoked branch below. A
                            // status other than 1 shows the server's message without retry.
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    if (response.body().getResponse().getTransactionList() != null){
                                        // A totalCount of 0 shows the no-records text without
                                        // retry, and the list stays empty.
                                        if (response.body().getResponse().getTotalCount() == 0) {
                                            updateStatusViews(3, false, getResources().getString(R.string.title_no_records));
                                        } else {
                                            // Ten rows per page. Example: totalCount 25 gives 2.5,
                                            // rounded up to 3 pages, and 20 gives exactly 2. The
                                            // float cast applies before the division, so 25/10 is
                                            // not truncated to 2.
                                            totalPages = (int) Math.ceil((float) response.body().getResponse().getTotalCount()/10);
                                            // Cleared again just before adding, so page 1 replaces
                                            // whatever the list holds when this reply arrives.
                                            adapter.clearItems();
                                            adapter.addItems(response.body().getResponse().getTransactionList());
                                            // The adapter is set on the RecyclerView again after
                                            // the rows are swapped.
                                            recyclerView.setAdapter(adapter);
                                            // The shared count is taken before any footer is
                                            // added, so it counts only transaction rows.
                                            eMudhraeSign.signedByMeCount = adapter.getItemCount();
                                            // Example: 3 pages and pageNumber 1 leave lastPage
                                            // false and append the footer. A single page sets
                                            // lastPage to true and adds no footer.
                                            if (pageNumber < totalPages) {
                                                lastPage = false;
                                                adapter.showLoadingFooter();
                                            } else {
                                                lastPage = true;
                                            }
                                            // Status 2 hides the shimmer, error text and retry
                                            // button and shows the list.
                                            updateStatusViews(2, false, "");
                                        }
                                    } else {
                                        // Status 1 with a null transaction list shows the server's
                                        // message with retry.
                                        updateStatusViews(3, true, response.body().getMessage());
                                    }
                                } else {
                                    // Any status other than 1 shows the server's message without
                                    // retry.
                                    updateStatusViews(3, false, response.body().getMessage());
                                }
                            } else {
                                // An invalid user sets the stored high-security flag to "false",
                                // starts onboarding in a new task that clears the old one, and
                                // finishes this screen.
                                EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(SignedByMe.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(SignedByMe.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A reply with no body is shown as a server error with retry.
                            updateStatusViews(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        // Any exception while reading the reply shows the generic message with
                        // retry.
                        updateStatusViews(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        }catch (Exception ex){
            // Errors while building the request or service use the same generic message with
            // retry.
            updateStatusViews(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    //loads the next page of documents into the list
    public void loadMoreDocuments(){
        try {
            // loading covers the 150 ms delay in onLoadMore and the next-page request. It is
            // cleared when that request ends.
            SignedByMeListRequest signedByMeListRequest = new SignedByMeListRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    fromDate,
                    toDate,
                    statusFilter,
                    String.valueOf(pageNumber + 1)
            );
            com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest<SignedByMeListRequest> signedByMeListVersionedRequest =
                    new com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest<SignedByMeListRequest>(
                            EsignUtils.version4Text,
                            EsignUtils.timestampIso(),
                            EsignUtils.timestampCompact(),
                            signedByMeListRequest
                    );

            String jsonRequest = EsignUtils.toJson(signedByMeListVersionedRequest);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(jsonRequest, PrefsHelper.getString(this, "__APIURL__", ""));
            Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>> call = (retrofit != null ? retrofit.create(com.dalvetix.esignpdf.webapi.interfaces.ESignApi.class) : null).listSignedByMe(signedByMeListVersionedRequest);
            call.enqueue(new Callback<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>>() {

                @Override
                public void onFailure(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>> call, @NonNull Throwable t) {
                    // Cleared before anything that could throw, so the scroll listener is free to
                    // ask again afterwards.
                    loading = false;
                    try {
                        // A failure removes the footer and reports through a toast rather than the
                        // error view, so the rows already loaded stay visible.
                        adapter.removeLastItem();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        adapter.removeLastItem();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>> call, @NonNull Response<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse<com.dalvetix.esignpdf.webapi.models.response.v2.signedbyme.SignedByMeList>> response) {
                    // Cleared on every reply, whatever it contains.
                    loading = false;
                    try{
                        if (response.body() != null) {
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    if (response.body().getResponse().getTransactionList() != null){
                                        // The footer is removed first, so the new rows follow the
                                        // last real row.
                                        adapter.removeLastItem();
                                        adapter.addItems(response.body().getResponse().getTransactionList());
                                        // Count taken after the append and before a new footer is
                                        // added, so the footer is not counted.
                                        eMudhraeSign.signedByMeCount = adapter.getItemCount();
                                        // pageNumber advances only here, after the rows have been
                                        // added.
                                        pageNumber += 1;
                                        // The footer keeps coming back while pageNumber is below
                                        // the totalPages computed from the first page's response.
                                        if (pageNumber < totalPages) {
                                            lastPage = false;
                                            adapter.showLoadingFooter();
                                        } else {
                                            lastPage = true;
                                        }
                                    } else {
                                        // Errors leave earlier pages and lastPage as they were and
                                        // show the server message as a toast.
                                        adapter.removeLastItem();
                                        EsignUtils.showDarkToast(SignedByMe.this, response.body().getMessage());
                                    }
                                } else {
                                    adapter.removeLastItem();
                                    EsignUtils.showDarkToast(SignedByMe.this, response.body().getMessage());
                                }
                            } else {
                                // Same sign-out path as for the first page when the user is
                                // invalid.
                                EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(SignedByMe.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(SignedByMe.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A reply with no body drops the footer and shows the server-error
                            // toast.
                            adapter.removeLastItem();
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        adapter.removeLastItem();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        }catch (Exception ex){
            // An exception while building the request also clears loading and drops the footer.
            loading = false;
            adapter.removeLastItem();
            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * JSON status check used for rows whose signature type is not "1" and whose status is "2". The
     * responseCode and txnId arguments go only into the request; the gateway extras are read from
     * selectedItem, so selectedItem must already be the same row. The caller shows the spinner
     * first.
     */
    public final void checkSignStatusAndSign(String responseCode, String txnId, int mode){
        try{
            String tsIso = EsignUtils.timestampIso();
            // The compact header field comes from generateRequestId here, not from
            // timestampCompact.
            String tsCompact = EsignUtils.generateRequestId();
            TxnHeader requestHeader = new TxnHeader(tsIso, tsCompact, EsignUtils.version4Text);
            CheckSignStatusV2Details requestDetails = new CheckSignStatusV2Details(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", "")),
                    responseCode,
                    txnId);
            // The header carries the ISO time, that id and the version text; the details carry the
            // decrypted credentials plus the response code and transaction id.
            CheckSignStatusV2Request requestObj = new CheckSignStatusV2Request(requestHeader, requestDetails);

            String jsonRequest = EsignUtils.toJson(requestObj);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(jsonRequest, PrefsHelper.getString(this, "__APIURL__", ""));
            Call<com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2.CheckSignStatusResponse> call = (retrofit != null ? retrofit.create(com.dalvetix.esignpdf.webapi.interfaces.ESignApi.class) : null).checkSignStatusV2(requestObj);
            call.enqueue(new Callback<com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2.CheckSignStatusResponse>() {

                @Override
                public void onFailure(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2.CheckSignStatusResponse> call, @NonNull Throwable t) {
                    try {
                        // Every failure dismisses the spinner before choosing between the
                        // connectivity and server-error texts.
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2.CheckSignStatusResponse> call, @NonNull Response<com.dalvetix.esignpdf.webapi.models.response.v7.checksignstatusv2.CheckSignStatusResponse> response) {
                    // Dismissed before the body is checked, so the spinner closes on every reply.
                    progressDialog.dismiss();
                    if (response.body() != null) {
                        // Flags arrive as strings here and are compared with "1", ignoring case.
                        if (response.body().getStatusInfo().getIsValidUser().equalsIgnoreCase("1")) {
                            if (response.body().getStatusInfo().getStatus().equalsIgnoreCase("1")) {
                                // authMode is mapped to the pidType extra: "1" to O, "2" to F, "4"
                                // to P, and anything else to an empty string.
                                String pidType = "";
                                if(response.body().getSignData().getAuthMode().equalsIgnoreCase("1")){
                                    pidType = "O";
                                }else if(response.body().getSignData().getAuthMode().equalsIgnoreCase("2")){
                                    pidType = "F";
                                }else if(response.body().getSignData().getAuthMode().equalsIgnoreCase("4")){
                                    pidType = "P";
                                }else{
                                    pidType = "";
                                }
                                // Starting the gateway finishes this screen, and onDestroy then
                                // re-enables the Login component.
                                Intent intent = new Intent(SignedByMe.this, ESignGateway.class);
                                intent.putExtra("fromScreen", "AuthenticateAndSign");
                                intent.putExtra("aspId", selectedItem.getAspId());
                                intent.putExtra("aspName", selectedItem.getAspName());
                                intent.putExtra("txnId", selectedItem.getDocumentId());
                                intent.putExtra("responseURL", selectedItem.getResponseUrl());
                                intent.putExtra("responseCode", selectedItem.getResponseCode());
                                intent.putExtra("noOfDocURL", selectedItem.getNoOfDocUrl());
                                intent.putExtra("initiatedFrom", "Subscriber");
                                intent.putExtra("screenName", "SubscriberTransactions");
                                intent.putExtra("signingMode", mode);
                                // Signature type "3" becomes signingType "2"; every other value
                                // becomes "1".
                                intent.putExtra("signingType", selectedItem.getSignatureType().equals("3") ? "2" : "1");
                                intent.putExtra("pidType", pidType);
                                startActivity(intent);
                                finish();
                                // Sets the slide animation for this switch, called right after
                                // startActivity and finish.
                                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                            } else {
                                // A status other than 1 shows the server message and leaves this
                                // screen open.
                                EsignUtils.showDarkToast(SignedByMe.this, response.body().getStatusInfo().getMessage());
                            }
                        } else {
                            // An invalid user follows the same sign-out path as the list requests.
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_device_revoked));
                            PrefsHelper.putString(SignedByMe.this, "__ISHIGHSECURITYENABLED__", "false");
                            Intent intent = new Intent(SignedByMe.this, OnboardUsingMobileNo.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A reply with no body shows the server-error toast.
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                    }
                }
            });
        }catch (Exception ex){
            // Exceptions while building the request dismiss the spinner the caller showed.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Emails the selectedItem's document to the address typed in emailEditText. showShareDialog
     * must have created that field and onShareEmailConfirmed must have validated it and shown the
     * spinner before this runs.
     */
    public void shareDocumentByEmail() {
        try{
            String pAccessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            String pKycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));
            String pAccountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));
            String pDocumentId = selectedItem.getDocumentId();
            String pResponseCode = selectedItem.getResponseCode();
            // The address is read again from the field and trimmed, not passed in as an argument.
            String pEmailId = emailEditText.getText().toString().trim();

            // Request body: decrypted credentials, the row's document id and response code, and
            // the email address.
            ShareDocumentRequest request = new ShareDocumentRequest(pAccessToken, pKycId, pAccountId, pDocumentId, pResponseCode, pEmailId);
            String version = EsignUtils.version4Text;
            String timeStamp = EsignUtils.timestampIso();
            String transactionId = EsignUtils.timestampCompact();

            // Same envelope fields as the list requests: version text, ISO time and compact
            // timestamp.
            com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest<ShareDocumentRequest> requestObj =
                    new com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest<>(
                            version,
                            timeStamp,
                            transactionId,
                            request
                    );

            String jsonRequest = EsignUtils.toJson(requestObj);
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(jsonRequest, PrefsHelper.getString(this, "__APIURL__", ""));
            Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse> call = (retrofit != null ? retrofit.create(com.dalvetix.esignpdf.webapi.interfaces.ESignApi.class) : null).shareDocument(requestObj);
            call.enqueue(new Callback<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse>() {

                @Override
                public void onFailure(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse> call, @NonNull Response<com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse> response) {
                    try{
                        // Dismissed first, so the spinner closes on every reply.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    // Success only shows a toast; the list is not reloaded.
                                    EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_document_share_success));
                                } else {
                                    // A status other than 1 shows the server's message.
                                    EsignUtils.showDarkToast(SignedByMe.this, response.body().getMessage());
                                }
                            } else {
                                // An invalid user follows the same sign-out path as the other
                                // requests.
                                EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_device_revoked));
                                PrefsHelper.putString(SignedByMe.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(SignedByMe.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        }catch (Exception ex){
            progressDialog.dismiss();
            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * XML status check for rows with signature type "1". The returned sign status decides the next
     * step: "2" opens ESignGateway, "1" downloads the signed file, "0" or anything else shows a
     * message. mode is passed through as the signingMode extra.
     */
    public final void authenticateAndSign(int mode) {
        try{
            String pKycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", ""));
            String dateTime = EsignUtils.timestampIso();
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", ""));
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""));

            // The XML carries the KYC id, ISO time, access token, the selectedItem's document id
            // and response code, and the account id. The same text builds the service and the
            // request body.
            String requestXML = XmlRequestBuilder.buildCheckSignStatusRequest(pKycId, dateTime, accessToken, selectedItem.getDocumentId(), selectedItem.getResponseCode(), accountId);
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestXML, PrefsHelper.getString(this, "__APIURL__", ""));
            // The body is sent as application/xml.
            Call<com.dalvetix.esignpdf.webapi.models.response.SignStatusModel> call = (retrofit != null ? retrofit.create(com.dalvetix.esignpdf.webapi.interfaces.ESignApi.class) : null).checkSignStatus(RequestBody.create(requestXML, MediaType.parse("application/xml")));
            call.enqueue(new Callback<com.dalvetix.esignpdf.webapi.models.response.SignStatusModel>() {

                @Override
                public void onFailure(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.SignStatusModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<com.dalvetix.esignpdf.webapi.models.response.SignStatusModel> call, @NonNull Response<com.dalvetix.esignpdf.webapi.models.response.SignStatusModel> response) {
                    try{
                        String signingType;
                        // Dismissed before the status switch; the branch that downloads shows the
                        // spinner again.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // Only an access-token flag of "1" continues. Any other value shows
                            // the server's error message and runs the sign-out path.
                            if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                if (response.body().getStatus().equalsIgnoreCase("1")) {
                                    // Cases compare whole strings, so only "2", "1" and "0" are
                                    // handled by name.
                                    switch (response.body().getSignStatus()) {
                                        case "2":
                                            Intent intent = new Intent(SignedByMe.this, ESignGateway.class);
                                            intent.putExtra("fromScreen", "AuthenticateAndSign");
                                            intent.putExtra("aspId", selectedItem.getAspId());
                                            intent.putExtra("aspName", selectedItem.getAspName());
                                            intent.putExtra("txnId", selectedItem.getDocumentId());
                                            intent.putExtra("responseURL", selectedItem.getResponseUrl());
                                            intent.putExtra("responseCode", selectedItem.getResponseCode());
                                            intent.putExtra("noOfDocURL", selectedItem.getNoOfDocUrl());
                                            intent.putExtra("initiatedFrom", "Subscriber");
                                            intent.putExtra("screenName", "SubscriberTransactions");
                                            // signingMode is the 1 or 0 chosen from kycType in
                                            // onMenuItemSelected.
                                            intent.putExtra("signingMode", mode);
                                            if (selectedItem.getSignatureType().equals("3")) {
                                                signingType = "2";
                                            } else {
                                                signingType = "1";
                                            }
                                            intent.putExtra("signingType", signingType);
                                            // This path has no authMode, so pidType is always sent
                                            // empty.
                                            intent.putExtra("pidType", "");
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                                            break;
                                        case "1":
                                            if (NetworkUtils.isNetworkAvailable(SignedByMe.this)) {
                                                // The document is already signed: the spinner comes
                                                // back for the download, and downloadSignedDocument
                                                // dismisses it.
                                                progressDialog.show();
                                                progressDialog.setContentView(R.layout.component_progress_dialog);
                                                progressDialog.setCancelable(false);
                                                downloadSignedDocument(selectedItem.getDocumentId(), selectedItem.getResponseCode());
                                            } else {
                                                EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
                                            }
                                            break;
                                        case "0":
                                            // Sign status "0" shows a fixed failure text.
                                            EsignUtils.showDarkToast(SignedByMe.this, "Transaction is Failed");
                                            break;
                                        default:
                                            // Any other sign status shows the server's error
                                            // message.
                                            EsignUtils.showDarkToast(SignedByMe.this, response.body().getErrorMessage());
                                            break;
                                    }
                                } else {
                                    // With a status other than 1, error codes EMS-430 and EMS-230
                                    // (case ignored) are treated as a revoked device; other codes
                                    // only show the server-error toast.
                                    if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || response.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(SignedByMe.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(SignedByMe.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                                    }
                                }
                            } else {
                                EsignUtils.showDarkToast(SignedByMe.this, response.body().getErrorMessage());
                                PrefsHelper.putString(SignedByMe.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(SignedByMe.this, OnboardUsingMobileNo.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        }catch (Exception ex){
            progressDialog.dismiss();
            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes this screen and re-enables the Login component that
        // showViewShareDialog disables. Login therefore stays disabled from the moment a document
        // dialog opens until this screen is left through back, the toolbar home button or its
        // destruction.
        // DONT_KILL_APP changes the component state without the platform stopping the app process.
        finish();
        // re-enable the Login activity component
        getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(SignedByMe.this.getPackageName(),
                        SignedByMe.this.getPackageName() + ".prelogin.views.Login"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onDestroy() {
        // Re-enable the Login component however the screen is left
        getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(SignedByMe.this.getPackageName(),
                        SignedByMe.this.getPackageName() + ".prelogin.views.Login"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        super.onDestroy();
    }
    /**
     * Fetches a signed PDF as Base64 inside an XML reply, writes it to a new file under the app's
     * external Documents/Signed PDF folder, and offers it through showViewShareDialog. Callers
     * show the spinner first, and the failure callback, the reply callback and both catch blocks
     * each dismiss it.
     */
    public final void downloadSignedDocument(String pDocumentId, String pResponseCode) {
        try{
            String pKycId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SignedByMe.this, "__CURRENTKYCID__", ""));
            String dateTime = EsignUtils.timestampIso();
            String accessToken = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SignedByMe.this, "__ACCESSTOKEN__", ""));
            // A fresh transaction id goes into this request. The file name below comes from a
            // separate call, not from this value.
            String transactionId = EsignUtils.generateTransactionId();
            String accountId = EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(SignedByMe.this, "__ACCOUNTID__", ""));

            // The XML carries the KYC id, time, token, transaction id, the document id and
            // response code passed in, and the account id.
            String requestXML = XmlRequestBuilder.buildDownloadSignedDocRequest(pKycId, dateTime, accessToken, transactionId, pDocumentId, pResponseCode, accountId);
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(requestXML, PrefsHelper.getString(this, "__APIURL__", ""));
            Call<DownloadSignedDocModel> call = (retrofit != null ? retrofit.create(com.dalvetix.esignpdf.webapi.interfaces.ESignApi.class) : null).downloadSignedDoc(RequestBody.create(requestXML, MediaType.parse("application/xml")));
            call.enqueue(new Callback<DownloadSignedDocModel>() {

                @Override
                public void onFailure(@NonNull Call<DownloadSignedDocModel> call, @NonNull Throwable t) {
                    try {
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_no_internet));
                        } else {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_server_error));
                        }
                    }catch (Exception ex){
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<DownloadSignedDocModel> call, @NonNull Response<DownloadSignedDocModel> aResponse) {
                    // Dismissed before the body is read, so it closes on every reply.
                    progressDialog.dismiss();
                    try {
                        // A reply with no body has no else branch, so it only closes the spinner
                        // without a message.
                        if (aResponse.body() != null) {
                            // Uses exact equals here, unlike the ignore-case checks elsewhere, so
                            // only "1" passes.
                            if (aResponse.body().getIsValidAccessToken().equals("1")) {
                                if (aResponse.body().getStatus().equals("1")) {
                                    String signedDocStr = aResponse.body().getDocBase64();
                                    // A new generateTransactionId call plus .pdf names the file,
                                    // so each download creates a new file instead of replacing an
                                    // older one. FileOutputStream needs the Signed PDF folder to
                                    // exist; if it does not, the open throws and the catch below
                                    // shows the generic message.
                                    String path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Signed PDF" + File.separator +  EsignUtils.generateTransactionId() + ".pdf";
                                    try (FileOutputStream fos = new FileOutputStream(path)) {
                                        // NO_WRAP decoding. Malformed Base64 makes Base64.decode
                                        // throw IllegalArgumentException, which the catch below
                                        // handles.
                                        fos.write(Base64.decode(signedDocStr, Base64.NO_WRAP));
                                    }
                                    File downloadedpdf = new File(path);
                                    // Runs after the try-with-resources block has closed the
                                    // stream, so the file is complete before the sheet offers it.
                                    showViewShareDialog(downloadedpdf);
                                } else {
                                    // EMS-430 and EMS-230 sign the user out. This path starts
                                    // onboarding with CLEAR_TOP and NEW_TASK rather than
                                    // CLEAR_TASK.
                                    if (aResponse.body().getErrorCode().equalsIgnoreCase("EMS-430") || aResponse.body().getErrorCode().equalsIgnoreCase("EMS-230")) {
                                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.title_device_revoked));
                                        PrefsHelper.putString(SignedByMe.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(SignedByMe.this, OnboardUsingMobileNo.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Other error codes show the server's message.
                                        EsignUtils.showDarkToast(SignedByMe.this, aResponse.body().getErrorMessage());
                                    }
                                }
                            } else {
                                // An access-token flag other than "1" shows the server's message
                                // and signs out.
                                EsignUtils.showDarkToast(SignedByMe.this, aResponse.body().getErrorMessage());
                                PrefsHelper.putString(SignedByMe.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(SignedByMe.this, OnboardUsingMobileNo.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }catch (Exception ex){
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        }catch (Exception ex){
            // Exceptions while building the request dismiss the spinner the caller showed.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
        }
    }

    //======================================================================================================

    //============================== Methods to View, Open, Share and download PDFs ==============================
    public void openSignedPdf(String fileName) {
        String docFilePath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Signed PDF" + File.separator + fileName + "_signed.pdf";
        File pdfFile = new File(docFilePath);
        if (pdfFile.exists()) {
            if (Build.VERSION.SDK_INT >= 24) {
                Uri path = FileProvider.getUriForFile(SignedByMe.this, getPackageName() + ".fileprovider", pdfFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(path);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, "Open File");
                // resolveActivity checks the inner intent, not the chooser. When no app can handle
                // it, a toast asks the user to install a PDF viewer.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                } else {
                    EsignUtils.showDarkToast(SignedByMe.this, "Please install the PDF viewer app to preview the document");
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(pdfFile);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(intent, "Open File");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                } else {
                    EsignUtils.showDarkToast(SignedByMe.this, "Please install the PDF viewer app to preview the document");
                }
            }
        } else {
            // A missing file only shows a toast; nothing is downloaded here.
            EsignUtils.showDarkToast(SignedByMe.this, "Document not available for download.");
        }
    }

    //Method provide functionality to open the downloaded/signed pdf document
    private void openFile(File pdfFile, android.view.View viewDocumentLayout) {
        // Same opening steps as openSignedPdf for a given file, but the FileProvider branch starts
        // at API 23. The sheet is dismissed afterwards, whether or not a viewer opened or an
        // exception was caught.
        try{
            if (Build.VERSION.SDK_INT >= 23) {
                Uri path = FileProvider.getUriForFile(SignedByMe.this, getPackageName() + ".fileprovider", pdfFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(path);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, "Open File");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                } else {
                    EsignUtils.showDarkToast(SignedByMe.this, "Please install the PDF viewer app to preview the document");
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(pdfFile);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooser = Intent.createChooser(intent, "Open File");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooser);
                } else {
                    EsignUtils.showDarkToast(SignedByMe.this, "Please install the PDF viewer app to preview the document");
                }
            }
        }catch (Exception ex){
            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
        }
        viewShareDialog.dismiss();
    }

    //Method provide functionality to share the downloaded/signed pdf document
    private void shareFile(File pdfFile, android.view.View viewDocumentLayout) {
        try{
            if (Build.VERSION.SDK_INT >= 23) {
                Uri path = FileProvider.getUriForFile(SignedByMe.this, getPackageName() + ".fileprovider", pdfFile);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, path);
                intent.setType("application/pdf");
                startActivity(Intent.createChooser(intent, "Share via..."));
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
                intent.setType("application/pdf");
                startActivity(Intent.createChooser(intent, "Share via..."));
            }
        }catch (Exception ex){
            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_exception));
        }
        viewShareDialog.dismiss();
    }
    //============================================================================================================

    //================================== Helper- Supporting Item Options Related Methods ===========================================
    //Method to Show Download, Share and Sign Menu Item
    public final void showItemOptionsMenu(android.view.View view, int position, String txnStatus, String kycType) {
        // The popup is anchored on the row's options icon and inflated from the shared menu
        // resource before its items are adjusted.
        PopupMenu popupMenu = new PopupMenu(SignedByMe.this, view.findViewById(R.id.iv_sbm_item_options));
        popupMenu.inflate(R.menu.menu_signed_by_me);

        // Status "1" shows download, plus share unless kycType is "1". Status "2" shows only
        // eSign. Any other status hides all three, which leaves the popup with none of these
        // items.
        if (txnStatus.equalsIgnoreCase("1")) {
            popupMenu.getMenu().findItem(R.id.menu_download_doc).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menu_share_doc).setVisible(kycType.equalsIgnoreCase("1") ? false : true);
            popupMenu.getMenu().findItem(R.id.menu_esign).setVisible(false);
        } else if (txnStatus.equalsIgnoreCase("2")) {
            popupMenu.getMenu().findItem(R.id.menu_download_doc).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_share_doc).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_esign).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.menu_download_doc).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_share_doc).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_esign).setVisible(false);
        }

        // The listener keeps the position, kycType and txnStatus read when the menu opened; it
        // does not read them from the adapter again.
        popupMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(position, kycType, txnStatus, item));
        popupMenu.show();
    }

    /**
     * Input field of the most recent share dialog. It is replaced each time showShareDialog runs
     * and read by onShareEmailConfirmed and shareDocumentByEmail.
     */
    public TextInputEditText emailEditText;

    /**
     * Builds an email dialog that cannot be dismissed by tapping outside. Share goes to
     * onShareEmailConfirmed and Cancel to onShareEmailCancelled.
     */
    public final void showShareDialog() {
        android.view.View dialogView = LayoutInflater.from(SignedByMe.this).inflate(R.layout.dialog_share_via_email, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SignedByMe.this);
        dialogBuilder.setView(dialogView);
        emailEditText = dialogView.findViewById(R.id.tie_sve_email_id);
        dialogBuilder.setCancelable(false).setPositiveButton("Share", SignedByMe.this::onShareEmailConfirmed).setNegativeButton("Cancel", SignedByMe::onShareEmailCancelled);
        AlertDialog create = dialogBuilder.create();
        create.show();
    }

    /**
     * Handles a popup choice for the row at position. It first stores that row in selectedItem,
     * which the request methods read. It then routes eSign by signature type and status, share to
     * the email dialog, and download to a server fetch or a local file depending on kycType. It
     * always returns false.
     */
    private boolean onMenuItemSelected(int position, String kycType, String txnStatus, MenuItem item) {
        selectedItem = adapter.getItem(position);
        if (item.getItemId() == R.id.menu_esign) {
            // The network check here uses the application context; the nested checks below use the
            // activity.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                // Signature type "1" goes to the XML status check, with mode 1 when kycType is "1"
                // and 0 otherwise.
                if (selectedItem.getSignatureType().equalsIgnoreCase("1")) {
                    authenticateAndSign(kycType.equalsIgnoreCase("1") ? 1 : 0);
                } else {
                    // Other signature types branch on txnStatus: "2" goes to the JSON status
                    // check, "1" to a download, and anything else to a failure toast.
                    if (txnStatus.equalsIgnoreCase("2")) {
                        checkSignStatusAndSign(selectedItem.getResponseCode(), selectedItem.getDocumentId(), kycType.equalsIgnoreCase("1") ? 1 : 0);
                    } else if (txnStatus.equalsIgnoreCase("1")) {
                        if (NetworkUtils.isNetworkAvailable(SignedByMe.this)) {
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.component_progress_dialog);
                            progressDialog.setCancelable(false);
                            downloadSignedDocument(selectedItem.getDocumentId(), selectedItem.getResponseCode());
                        } else {
                            EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
                        }
                    } else {
                        EsignUtils.showDarkToast(SignedByMe.this, "Transaction is Failed");
                    }
                }
            } else {
                EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
            }
        } else if (item.getItemId() == R.id.menu_share_doc) {
            showShareDialog();
        } else if (item.getItemId() == R.id.menu_download_doc) {
            // A kycType other than "1" downloads from the server; "1" opens a local file named
            // after the document id.
            if (!kycType.equalsIgnoreCase("1")) {
                if (NetworkUtils.isNetworkAvailable(SignedByMe.this)) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    downloadSignedDocument(selectedItem.getDocumentId(), selectedItem.getResponseCode());
                } else {
                    EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            } else {
                openSignedPdf(selectedItem.getDocumentId());
            }
        }
        return false;
    }

    /**
     * Static because it needs nothing from the activity; it only cancels the dialog it is given.
     */
    public static void onShareEmailCancelled(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private void onShareEmailConfirmed(DialogInterface dialog, int id) {
        // Checks run in order: empty input first, then the format check in
        // EsignUtils.isValidEmail. requireNonNull throws if the field returns no Editable.
        if (((Editable) Objects.requireNonNull(emailEditText.getText())).toString().trim().equalsIgnoreCase("")) {
            EsignUtils.showDarkToast(SignedByMe.this, "Please enter Email ID.");
        } else if (!EsignUtils.isValidEmail(emailEditText.getText().toString().trim())) {
            EsignUtils.showDarkToast(SignedByMe.this, "Please enter a valid Email ID.");
        } else {
            // Only valid input with a network connection shows the spinner and starts the share
            // request.
            if (NetworkUtils.isNetworkAvailable(SignedByMe.this)) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                shareDocumentByEmail();
            } else {
                EsignUtils.showDarkToast(SignedByMe.this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
    }

    /**
     * Bottom-aligned dialog offering view and share for a just-downloaded file. Opening it also
     * disables the Login component until onBackPressed or onDestroy re-enables it.
     */
    public final void showViewShareDialog(File doc) {
        try {
            android.view.View viewShareDialogView = getLayoutInflater().inflate(R.layout.component_view_and_share, null);
            // The sheet style is applied here; the window is then made full-width, wraps its
            // height and is pinned to the bottom.
            viewShareDialog = new Dialog(SignedByMe.this, R.style.dalveTixDialogSheet);
            viewShareDialog.setContentView(viewShareDialogView);
            // Back or an outside tap can close the sheet, which does not re-enable the Login
            // component; only onBackPressed or onDestroy do that.
            viewShareDialog.setCancelable(true);
            viewShareDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            viewShareDialog.getWindow().setGravity(Gravity.BOTTOM);
            viewShareDialog.show();

            AppCompatTextView viewDocumentTextView = viewShareDialogView.findViewById(R.id.tv_vas_view_document);
            AppCompatTextView shareDocumentTextView = viewShareDialogView.findViewById(R.id.tv_vas_share_document);

            // disable the Login activity component while the document dialog is shown
            getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(SignedByMe.this.getPackageName(),
                            SignedByMe.this.getPackageName() + ".prelogin.views.Login"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // Each action receives the file downloaded for this sheet and closes the sheet when it
            // finishes.
            viewDocumentTextView.setOnClickListener(view -> openFile(doc, view));
            shareDocumentTextView.setOnClickListener(view -> shareFile(doc, view));
        }catch (Exception ex){
            EsignUtils.showDarkToast(this, getResources().getString(R.string.msg_exception));
        }
    }
    //=======================================================================================================

    //================ Helper- Supporting Common Method ============================================
    public final void updateStatusViews(int status, boolean showRetry, String errorMessage) {
        // Status 1 shows only the shimmer and status 2 only the list. Any other value, 3 in every
        // call in this class, shows the error text, with the retry button following showRetry.
        if (status == 1) {
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessageView);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, recyclerView);
        } else if (status == 2) {
            // The shimmer animation is stopped before its layout is hidden.
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessageView);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, recyclerView);
        } else {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, recyclerView);
            EsignUtils.setViewsVisible(true, errorMessageView);
            // Retry is first made visible and then set from showRetry, so the later call decides
            // whether it shows.
            EsignUtils.setViewsVisible(true, retryButton);
            errorMessageView.setText(errorMessage);
            EsignUtils.setViewsVisible(showRetry, retryButton);
        }
    }

    //======================================== Event Methods ================================
    private void onItemOptionsClick(android.view.View view, int position) {
        // Reads the row's transaction status and its hash-based-signing value; the menu code
        // treats that value as kycType.
        showItemOptionsMenu(view, position, adapter.getItem(position).getTransactionStatus(), adapter.getItem(position).getHashBasedSigning());
    }
    //=================================================================================================
}
