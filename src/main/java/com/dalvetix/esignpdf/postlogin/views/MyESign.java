/*
 * Shows the user's eSign transactions for a date range and a status tab, fetched as XML requests
 * and paged into a RecyclerView with a loading footer row. onResume, the status tabs, the retry
 * button and a valid date edit all lead into fetchTransactions, which clears the list and loads
 * page 0. After that, the scroll listener calls loadNextPage for later pages, and isLoading,
 * lastPage, currentPage and totalPages coordinate the paging between the two methods.
 * fetchGeneration changes on each fresh fetch, so a page reply from an earlier fetch is dropped.
 * Tapping a row opens a popup whose sign item checks that transaction's status on the server and
 * may then open ESignGateway. A rejected access token or either of two error codes sends the user
 * to OnboardUsingMobileNo with the task cleared.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.EndlessScrollListener;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.adapters.EsignTransactionsAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.response.SignStatusModel;
import com.dalvetix.esignpdf.webapi.models.response.esigntransaction.ESignTransactionItem;
import com.dalvetix.esignpdf.webapi.models.response.esigntransaction.ESignTransactionResponse;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyESign extends AppCompatActivity {

    /**
     * onSignMenuItemSelected shows this dialog as not cancelable, and every path through
     * signTransaction dismisses it again, including its failure and exception branches.
     */
    public ProgressDialog progressDialog;

    /**
     * fromCalendar starts one month before the moment onCreate runs, and toCalendar and
     * maxCalendar start at that moment. The pickers open at fromCalendar and toCalendar and use
     * maxCalendar as their upper bound.
     */
    public Calendar fromCalendar, toCalendar, maxCalendar;
    /**
     * displayDateFormat (dd-MM-yyyy) is what the date views show and what the text watchers parse
     * back. apiDateFormat (yyyy-MM-dd) is the form stored in fromDate and toDate and sent in the
     * list requests.
     */
    public SimpleDateFormat displayDateFormat, apiDateFormat;

    /**
     * The text in these two views is the source the watchers parse. A picker only changes the
     * range by setting this text.
     */
    public AppCompatTextView fromDateView;
    public AppCompatTextView toDateView;
    /**
     * The error view and the retry button together form the error state that the fetch, offline
     * and validation paths show or hide.
     */
    public AppCompatTextView errorMessageView;
    public AppCompatTextView pendingStatusView;
    public AppCompatTextView signedStatusView;
    public AppCompatTextView failedStatusView;
    public AppCompatTextView allStatusView;

    /**
     * The selected tab's layout gets the orange background and its label turns white. The other
     * three layouts get the white background and black labels.
     */
    public LinearLayoutCompat allStatusLayout;
    public LinearLayoutCompat pendingStatusLayout;
    public LinearLayoutCompat failedStatusLayout;
    public LinearLayoutCompat signedStatusLayout;
    public MaterialButton retryButton;

    /**
     * The adapter holds the transaction rows and, while more pages remain, a progress footer that
     * the paging code adds and removes.
     */
    public EsignTransactionsAdapter transactionAdapter;

    public RecyclerView transactionsList;
    public ContentLoadingProgressBar progressBar;

    /**
     * statusFilter is the value sent in each list request. Each tab sets its own value: pending
     * "2", signed "1", failed "0", all "3". It starts at "2" to match the pending tab that
     * onCreate highlights. fromDate and toDate hold the last valid range in API format.
     */
    public String statusFilter = "2", fromDate, toDate;
    /**
     * This is the zero-based index of the last page shown. fetchTransactions resets it to 0, and
     * loadNextPage asks for the page after it and increments it once that page has arrived.
     */
    public int currentPage;
    /**
     * isLoading is true from onLoadMore until the page reply, a failure or the offline check
     * clears it. lastPage is recomputed from currentPage and totalPages each time page 0 or a
     * later page arrives.
     */
    public boolean isLoading = false, lastPage = false;
    /**
     * This is the zero-based index of the last page, derived from the total count in the page-0
     * reply. For example, a count of "25" gives ceil(2.5) - 1 = 2.
     */
    public int totalPages;
    /**
     * fetchTransactions increments this counter, and loadNextPage captures it when it sends a
     * request. A reply whose captured value no longer matches belongs to an older list and is
     * ignored.
     */
    private int fetchGeneration;

    /**
     * The action bar's own title is blanked, and the custom title view inside the toolbar shows
     * the text instead. Both steps are skipped if no action bar was set.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_my_esign);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatTextView) findViewById(R.id.tv_toolbar_title)).setText("Pending eSign");
        }

    }

    /**
     * Setup wires the views, the list, the default range and the listeners. The date watchers are
     * attached only after the initial date text is set, so that text does not start a fetch; the
     * first load comes from onResume. Any exception during setup only shows a toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_esign);
        setupToolbar();
        try {
            progressDialog =new ProgressDialog(this,R.style.dalveTixProgressDialogStyle);
            apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            fromDateView = findViewById(R.id.tv_et_from_date);
            toDateView = findViewById(R.id.tv_et_to_date);
            pendingStatusView = findViewById(R.id.tv_txn_status_pending);
            signedStatusView = findViewById(R.id.tv_txn_status_signed);
            failedStatusView = findViewById(R.id.tv_txn_status_failed);
            allStatusView = findViewById(R.id.tv_txn_status_all);
            allStatusLayout = findViewById(R.id.ll_txn_status_all);
            pendingStatusLayout = findViewById(R.id.ll_txn_status_pending);
            failedStatusLayout = findViewById(R.id.ll_txn_status_failed);
            signedStatusLayout = findViewById(R.id.ll_txn_status_signed);
            progressBar = findViewById(R.id.pb_esign_transactions);
            errorMessageView = findViewById(R.id.tv_et_error_msg);
            retryButton = findViewById(R.id.btn_et_retry);
            transactionsList = findViewById(R.id.rv_esign_transactions);
            // The list's size does not depend on its adapter contents, so the RecyclerView can
            // skip a re-layout when items change.
            transactionsList.setHasFixedSize(true);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            transactionsList.addItemDecoration(new DividerItemDecoration(transactionsList.getContext(), layoutManager.getOrientation()));
            transactionsList.setLayoutManager(layoutManager);
            transactionsList.setItemAnimator(new DefaultItemAnimator());
            // A row tap passes the row's view and adapter position on to onTransactionClicked.
            transactionAdapter = new EsignTransactionsAdapter(this, (view, position) -> {
                onTransactionClicked(view, position);
            });
            transactionsList.setAdapter(transactionAdapter);
            fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(new Date());
            // Calendar.add moves back one month and clamps the day when the earlier month is
            // shorter. A day such as the 31st becomes that month's last day.
            fromCalendar.add(Calendar.MONTH, -1);
            toCalendar = Calendar.getInstance();
            maxCalendar = Calendar.getInstance();
            displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            final String fromDateFormatted = displayDateFormat.format(fromCalendar.getTime());
            final String toDateFormatted = displayDateFormat.format(new Date().getTime());
            fromDateView.setText(fromDateFormatted);
            toDateView.setText(toDateFormatted);
            // The API-format range matches the displayed range from the start, so the first fetch
            // in onResume sends the default month.
            fromDate = apiDateFormat.format(fromCalendar.getTime());
            toDate = apiDateFormat.format(new Date().getTime());
            // This highlights the pending tab because statusFilter starts at the pending value.
            pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
            pendingStatusView.setTextColor(getResources().getColor(android.R.color.white));
            retryButton.setOnClickListener(v -> onRetryClicked(v));
            // EndlessScrollListener consults isLoading() and isLastPage(), which read this
            // activity's fields. onLoadMore is the hook that starts the next page.
            transactionsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    // isLoading is set before the delay, so scroll events during the 150 ms wait
                    // do not start a second load.
                    isLoading = true;
                    new Handler().postDelayed(this::loadMore, 150);
                }

                @Override
                public boolean isLastPage() {
                    return lastPage;
                }

                @Override
                public boolean isLoading() {
                    return isLoading;
                }

                // This runs on the main thread after the delay. Offline, it clears isLoading and
                // removes the footer so that a later scroll can try again.
                private void loadMore() {
                    if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
                        loadNextPage();
                    } else {
                        isLoading = false;
                        transactionAdapter.removeProgressItem();
                        EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_server_error));
                    }
                }
            });
            // The from-date field opens a picker instead of taking typed text. A picked date
            // reaches the watcher below through setText.
            fromDateView.setOnClickListener(v -> showFromDatePicker(v));
            fromDateView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Both views are parsed on every change, because each range check needs both
                    // ends. If either text does not parse, the watcher returns without touching
                    // the range or the screen.
                    Date fromDate1 = null;
                    Date toDate1 = null;
                    try {
                        fromDate1 = displayDateFormat.parse(fromDateView.getText().toString());
                        toDate1 = displayDateFormat.parse(toDateView.getText().toString());
                    } catch (Exception e) {
                        return;
                    }

                    // The request dates are updated only when the range is valid, so a later
                    // filter tap or retry keeps the last valid range.
                    if (fromDate1.compareTo(toDate1) <= 0) {
                        fromDate = apiDateFormat.format(fromDate1);
                        toDate = apiDateFormat.format(toDate1);
                    }

                    // An inverted range, such as from later than to, shows the validation message
                    // in the error view and hides the list and the retry button. fromDate and
                    // toDate keep the last valid range.
                    if (fromDate1.compareTo(toDate1) > 0) {
                        progressBar.setVisibility(View.GONE);
                        errorMessageView.setVisibility(View.VISIBLE);
                        transactionsList.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.title_date_validation_msg));
                        errorMessageView.setText(getResources().getString(R.string.title_date_validation_msg));
                    } else {
                        // A valid range reloads page 0 with the new dates. Offline, only the
                        // no-internet message and retry are shown, and the list keeps its old
                        // rows.
                        if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
                            fetchTransactions();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            errorMessageView.setVisibility(View.VISIBLE);
                            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // This watcher does the same as the from-date watcher, so editing either end validates
            // the whole range.
            toDateView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Date fromDate1 = null;
                    Date toDate1 = null;
                    try {
                        fromDate1 = displayDateFormat.parse(fromDateView.getText().toString());
                        toDate1 = displayDateFormat.parse(toDateView.getText().toString());
                    } catch (Exception e) {
                        return;
                    }

                    // As in the from-date watcher, the request dates are stored only when the
                    // range is valid.
                    if (fromDate1.compareTo(toDate1) <= 0) {
                        fromDate = apiDateFormat.format(fromDate1);
                        toDate = apiDateFormat.format(toDate1);
                    }

                    if (fromDate1.compareTo(toDate1) > 0) {
                        progressBar.setVisibility(View.GONE);
                        errorMessageView.setVisibility(View.VISIBLE);
                        transactionsList.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.title_date_validation_msg));
                        errorMessageView.setText(getResources().getString(R.string.title_date_validation_msg));
                    } else {
                        if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
                            fetchTransactions();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            errorMessageView.setVisibility(View.VISIBLE);
                            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Each tab sets its own filter value, restyles all four tabs and refetches.
            toDateView.setOnClickListener(v -> showToDatePicker(v));
            pendingStatusLayout.setOnClickListener(v -> selectPendingFilter(v));
            signedStatusLayout.setOnClickListener(v -> selectSignedFilter(v));
            failedStatusLayout.setOnClickListener(v -> selectFailedFilter(v));
            allStatusLayout.setOnClickListener(v -> selectAllFilter(v));
        } catch (Exception e) {
            EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always closes this screen by calling finish directly, without calling super.
     */
    @Override
    public void onBackPressed() {
        MyESign.this.finish();
    }

    /**
     * Each return to this screen reloads page 0 with the current filter and range, including a
     * return from ESignGateway. Offline, it shows the no-internet state instead.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onResume() {
        super.onResume();
        if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
            fetchTransactions();
        } else {
            progressBar.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retry reloads page 0 with the current filter and the last valid range.
     */
    private void onRetryClicked(final View view) {
        if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
            fetchTransactions();
        } else {
            progressBar.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set() changes only year, month and day and keeps the calendar's time of day. Setting the
     * view text fires the from-date watcher, which validates the range and fetches.
     */
    private void onFromDateSet(DatePicker datePicker, int year, int month, int day) {
        fromCalendar.set(year, month, day);
        fromDateView.setText(displayDateFormat.format(fromCalendar.getTime()));
    }

    /**
     * The picker opens at the date held in fromCalendar, so it reopens at the last picked
     * from-date.
     */
    private void showFromDatePicker(final View view) {
        final int year = fromCalendar.get(Calendar.YEAR),
                month = fromCalendar.get(Calendar.MONTH),
                day = fromCalendar.get(Calendar.DATE);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePickerDialog1, year1, month1, day1) -> {
            onFromDateSet(datePickerDialog1, year1, month1, day1);
        }, year, month, day);

        // Before the dialog is shown, the code clicks one of the picker's touchable children. It
        // uses index 1 below API level M and index 0 from M on, and exactly one of the two
        // branches runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            datePickerDialog.getDatePicker().getTouchables().get(1).performClick();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
        }

        // maxCalendar was taken in onCreate, so no date after the time the activity was created
        // can be picked.
        datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * This mirrors onFromDateSet for the end of the range. The text change fires the to-date
     * watcher.
     */
    private void onToDateSet(DatePicker datePicker, int year, int month, int day) {
        toCalendar.set(year, month, day);
        toDateView.setText(displayDateFormat.format(toCalendar.getTime()));
    }

    /**
     * The picker opens at toCalendar's date and has the same touchable click and the same upper
     * bound as the from picker.
     */
    private void showToDatePicker(final View view) {
        final int
                year = toCalendar.get(Calendar.YEAR),
                month = toCalendar.get(Calendar.MONTH),
                day = toCalendar.get(Calendar.DATE);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, year1, month1, day1) -> {
            onToDateSet(datePicker, year1, month1, day1);
        }, year, month, day);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            datePickerDialog.getDatePicker().getTouchables().get(1).performClick();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
        }
        datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Each tab handler sets statusFilter, restyles all four tabs so that only the chosen one is
     * highlighted, and then reloads page 0.
     */
    private void selectPendingFilter(View view) {
        statusFilter = "2";
        allStatusView.setTextColor(getResources().getColor(android.R.color.black));
        failedStatusView.setTextColor(getResources().getColor(android.R.color.black));
        signedStatusView.setTextColor(getResources().getColor(android.R.color.black));
        pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
        pendingStatusView.setTextColor(getResources().getColor(android.R.color.white));
        failedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        signedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
            fetchTransactions();
        } else {
            progressBar.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the signed tab, with filter value "1".
     */
    private void selectSignedFilter(View view) {
        statusFilter = "1";
        pendingStatusView.setTextColor(getResources().getColor(android.R.color.black));
        failedStatusView.setTextColor(getResources().getColor(android.R.color.black));
        allStatusView.setTextColor(getResources().getColor(android.R.color.black));
        signedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
        signedStatusView.setTextColor(getResources().getColor(android.R.color.white));
        pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        failedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
            fetchTransactions();
        } else {
            progressBar.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the failed tab, with filter value "0".
     */
    private void selectFailedFilter(View view) {
        statusFilter = "0";
        allStatusView.setTextColor(getResources().getColor(android.R.color.black));
        pendingStatusView.setTextColor(getResources().getColor(android.R.color.black));
        signedStatusView.setTextColor(getResources().getColor(android.R.color.black));
        failedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
        failedStatusView.setTextColor(getResources().getColor(android.R.color.white));
        pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        signedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
            fetchTransactions();
        } else {
            progressBar.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the all tab, with filter value "3".
     */
    private void selectAllFilter(View view) {
        statusFilter = "3";
        signedStatusView.setTextColor(getResources().getColor(android.R.color.black));
        pendingStatusView.setTextColor(getResources().getColor(android.R.color.black));
        failedStatusView.setTextColor(getResources().getColor(android.R.color.black));
        allStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_orange_select));
        allStatusView.setTextColor(getResources().getColor(android.R.color.white));
        pendingStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        signedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        failedStatusLayout.setBackground(getResources().getDrawable(R.drawable.item_bg_white_background_unselect));
        if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
            fetchTransactions();
        } else {
            progressBar.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the sign item is handled. The blocking dialog goes up before the request so the user
     * cannot act while the status check runs. Returning false leaves the click marked as not
     * consumed.
     */
    private boolean onSignMenuItemSelected(int position, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_esign) {
            if (NetworkUtils.isNetworkAvailable(MyESign.this)) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                signTransaction(position);
            } else {
                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_connect_to_internet));
            }
        }
        return false;
    }

    /**
     * The menu's options depend on the tapped row's transaction status.
     */
    private void onTransactionClicked(View view, int position) {
        showTransactionMenu(view, position, transactionAdapter.getItem(position).getTransactionStatus());
    }

    /**
     * This sends a sign-status check for the row at parentPosition and routes on the reply. Sign
     * status "0" shows a failure toast, "2" opens ESignGateway with the row's details, and any
     * other value shows the server's error message.
     */
    public final void signTransaction(int parentPosition) {
        try {
            // The row is captured before the asynchronous call, so the intent extras come from
            // this item even if the list is reloaded in the meantime.
            ESignTransactionItem m = transactionAdapter.getItem(parentPosition);
            String xmlData = XmlRequestBuilder.buildCheckSignStatusRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__CURRENTKYCID__", "")),
                    EsignUtils.timestampIso(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__ACCESSTOKEN__", "")),
                    m.getId(),
                    m.getEsignResponseCode(),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__ACCOUNTID__", "")));
            ApiClient.createAuthenticatedXmlService(xmlData, PrefsHelper.getString(MyESign.this, "__APIURL__", ""))
                    .create(ESignApi.class).checkSignStatus(RequestBody.create(xmlData, MediaType.parse("application/xml")))
                    .enqueue(new Callback<SignStatusModel>() {
                        @Override
                        public void onResponse(@NonNull Call<SignStatusModel> call, @NonNull Response<SignStatusModel> response) {
                            try {
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    // An access-token flag other than "1" ends the session: the
                                    // server's message is shown, the high-security flag is
                                    // cleared, and onboarding opens with the task cleared.
                                    if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            switch (response.body().getSignStatus()) {
                                                case "0":
                                                    EsignUtils.showDarkToast(MyESign.this, "Transaction is Failed");
                                                    break;
                                                case "2":
                                                    // The gateway gets the row's ASP, transaction and
                                                    // response details, along with fixed values for the
                                                    // caller, the screen and the signing type.
                                                    Intent esignIntent = new Intent(MyESign.this, ESignGateway.class);
                                                    esignIntent.putExtra("fromScreen", "AuthenticateAndSign");
                                                    esignIntent.putExtra("aspId", m.getAspId());
                                                    esignIntent.putExtra("aspName", m.getAspName());
                                                    esignIntent.putExtra("txnId", m.getId());
                                                    esignIntent.putExtra("responseURL", m.getResponseURL());
                                                    esignIntent.putExtra("responseCode", m.getEsignResponseCode());
                                                    esignIntent.putExtra("noOfDocURL", m.getNoOfDocURL());
                                                    esignIntent.putExtra("initiatedFrom", "Subscriber");
                                                    esignIntent.putExtra("screenName", "SubscriberTransactions");
                                                    esignIntent.putExtra("signingType", "1");
                                                    esignIntent.putExtra("pidType", "");
                                                    startActivity(esignIntent);
                                                    break;
                                                default:
                                                    EsignUtils.showDarkToast(MyESign.this, response.body().getErrorMessage());
                                                    break;

                                            }
                                        } else {
                                            // These two error codes show the device-revoked
                                            // message and take the same route back to onboarding.
                                            // Any other error shows a generic server error.
                                            if ((response.body().getErrorCode().equalsIgnoreCase("EMS-430")) || (response.body().getErrorCode().equalsIgnoreCase("EMS-230"))) {
                                                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.title_device_revoked));
                                                PrefsHelper.putString(MyESign.this, "__ISHIGHSECURITYENABLED__", "false");
                                                Intent intent = new Intent(MyESign.this, OnboardUsingMobileNo.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_server_error));
                                            }
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(MyESign.this, response.body().getErrorMessage());
                                        PrefsHelper.putString(MyESign.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(MyESign.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // A missing body shows only a toast, because the dialog was
                                    // already dismissed at the top of onResponse.
                                    EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<SignStatusModel> call, @NonNull Throwable t) {
                            try {
                                progressDialog.dismiss();
                                // NoConnectivityException gets the connect-to-internet message.
                                // Any other failure is reported as a server error.
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_connect_to_internet));
                                } else {
                                    EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception while building or sending the request still dismisses the dialog that
            // onSignMenuItemSelected opened.
            progressDialog.dismiss();
            EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * This clears the list and requests page 0 for the current filter and range. The page-0 reply
     * sets totalPages, the rows, the error state and lastPage, and later pages come from
     * loadNextPage.
     */
    public final void fetchTransactions() {
        try {
            transactionAdapter.clear();
            progressBar.setVisibility(View.VISIBLE);
            errorMessageView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            // currentPage is reset before the request is built, so the page number sent below is
            // "0".
            currentPage = 0;
            // Bumping the generation makes any loadNextPage reply still in flight drop its items
            // instead of appending them to the new list.
            fetchGeneration++;
            // The request carries the decrypted KYC id, access token and account id, the filter,
            // the range, the page number and a newly generated transaction id.
            final String xmlData = XmlRequestBuilder.buildGetESignTransactionListRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__CURRENTKYCID__", "")),
                    statusFilter,
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__ACCESSTOKEN__", "")),
                    fromDate, toDate, "2", String.valueOf(currentPage),
                    EsignUtils.generateTransactionId(), "1",
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__ACCOUNTID__", "")));

            ApiClient.createAuthenticatedXmlService(xmlData, PrefsHelper.getString(MyESign.this, "__APIURL__", ""))
                    .create(ESignApi.class).getESignTransactions(RequestBody.create(xmlData, MediaType.parse("application/xml")))
                    .enqueue(new Callback<ESignTransactionResponse>() {
                        @SuppressLint("UseRequireInsteadOfGet")
                        @Override
                        public void onResponse(@NonNull Call<ESignTransactionResponse> call, @NonNull Response<ESignTransactionResponse> response) {
                            try {
                                if (response.body() != null) {
                                    if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            // A count of "25" gives 25 / 10 = 2.5, ceil 3, minus 1
                                            // = 2. A count of "10" gives 0, and "0" gives -1; in
                                            // both cases page 0 is also the last page. A count
                                            // that does not parse throws, and the catch below
                                            // shows the exception state.
                                            totalPages = (int) Math.ceil(Float.parseFloat(response.body().getTotalTransactionCount()) / 10) - 1;
                                            final List<ESignTransactionItem> list = response.body().geteSignTransaction().getESignTransactionItem();
                                            if (list != null) {
                                                // The adapter is cleared here as well as at the
                                                // start of fetchTransactions, so the list holds
                                                // only page 0 when two loads overlap.
                                                transactionAdapter.clear();
                                                transactionAdapter.addItems(list);
                                                // The adapter is attached again after the items are
                                                // added to it.
                                                transactionsList.setAdapter(transactionAdapter);

                                                // The static count is taken before any footer row is
                                                // appended below.
                                                eMudhraeSign.transactionCount = transactionAdapter.getItemCount();

                                                errorMessageView.setVisibility(View.GONE);
                                                retryButton.setVisibility(View.GONE);
                                                transactionsList.setVisibility(View.VISIBLE);
                                            } else {
                                                // A null list with a count of "0" shows the
                                                // no-transactions message without retry. Any other
                                                // count is treated as a server error and shows
                                                // retry.
                                                transactionsList.setVisibility(View.GONE);
                                                errorMessageView.setVisibility(View.VISIBLE);
                                                if (response.body().getTotalTransactionCount().equalsIgnoreCase("0")) {
                                                    errorMessageView.setText(getResources().getString(R.string.title_no_transactions));
                                                    retryButton.setVisibility(View.GONE);
                                                } else {
                                                    errorMessageView.setText(getResources().getString(R.string.msg_server_error));
                                                    retryButton.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            // With a count of "25", totalPages is 2 and
                                            // currentPage is 0, so a footer is added and the
                                            // scroll listener may load more. This check also runs
                                            // when the list was null.
                                            if (currentPage < totalPages) {
                                                lastPage = false;
                                                transactionAdapter.addProgressItem();
                                            } else {
                                                lastPage = true;
                                            }

                                            progressBar.setVisibility(View.GONE);
                                        } else {
                                            // These two error codes show the device-revoked
                                            // message, clear the high-security flag and restart at
                                            // onboarding. Any other error shows the server-error
                                            // state with retry.
                                            if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || (response.body().getErrorCode().equalsIgnoreCase("EMS-230"))) {
                                                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.title_device_revoked));
                                                PrefsHelper.putString(MyESign.this, "__ISHIGHSECURITYENABLED__", "false");
                                                Intent intent = new Intent(MyESign.this, OnboardUsingMobileNo.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                progressBar.setVisibility(View.GONE);
                                                errorMessageView.setVisibility(View.VISIBLE);
                                                errorMessageView.setText(getResources().getString(R.string.msg_server_error));
                                                retryButton.setVisibility(View.VISIBLE);
                                                transactionsList.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        // A rejected token shows the server's message and ends the
                                        // session the same way as the revoked-device codes.
                                        EsignUtils.showDarkToast(MyESign.this, response.body().getErrorMessage());
                                        PrefsHelper.putString(MyESign.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(MyESign.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // A reply without a body shows the server-error state with
                                    // retry.
                                    progressBar.setVisibility(View.GONE);
                                    errorMessageView.setVisibility(View.VISIBLE);
                                    errorMessageView.setText(getResources().getString(R.string.msg_server_error));
                                    retryButton.setVisibility(View.VISIBLE);
                                    transactionsList.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                progressBar.setVisibility(View.GONE);
                                errorMessageView.setVisibility(View.VISIBLE);
                                errorMessageView.setText(getResources().getString(R.string.msg_exception));
                                retryButton.setVisibility(View.VISIBLE);
                                transactionsList.setVisibility(View.GONE);
                            }
                        }

                        // A failed request hides the list and shows retry. The message is
                        // no-internet for NoConnectivityException and server error for anything
                        // else.
                        @Override
                        public void onFailure(@NonNull Call<ESignTransactionResponse> call, @NonNull Throwable t) {
                            try {
                                progressBar.setVisibility(View.GONE);
                                errorMessageView.setVisibility(View.VISIBLE);
                                transactionsList.setVisibility(View.GONE);
                                if (t instanceof NoConnectivityException) {
                                    errorMessageView.setText(getResources().getString(R.string.msg_no_internet));
                                    retryButton.setVisibility(View.VISIBLE);
                                } else {
                                    errorMessageView.setText(getResources().getString(R.string.msg_server_error));
                                    retryButton.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                errorMessageView.setVisibility(View.VISIBLE);
                                errorMessageView.setText(getResources().getString(R.string.msg_exception));
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText(getResources().getString(R.string.msg_exception));
            retryButton.setVisibility(View.VISIBLE);
            transactionsList.setVisibility(View.GONE);
        }
    }

    /**
     * This requests the page after currentPage with the same filter and range, appends its rows,
     * and then decides whether another footer is needed.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    public final void loadNextPage() {
        try {
            // The generation is captured now so that the reply can tell whether fetchTransactions
            // restarted the list while the request was in flight.
            final int requestGeneration = fetchGeneration;
            final String xmlData = XmlRequestBuilder.buildGetESignTransactionListRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__CURRENTKYCID__", "")),
                    statusFilter,
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__ACCESSTOKEN__", "")),
                    fromDate, toDate, "2", String.valueOf(currentPage + 1), EsignUtils.generateTransactionId(), "1",
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(MyESign.this, "__ACCOUNTID__", "")));
            ApiClient.createAuthenticatedXmlService(xmlData, PrefsHelper.getString(MyESign.this, "__APIURL__", ""))
                    .create(ESignApi.class).getESignTransactions(RequestBody.create(xmlData, MediaType.parse("application/xml")))
                    .enqueue(new Callback<ESignTransactionResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<ESignTransactionResponse> call, @NonNull Response<ESignTransactionResponse> response) {
                            try {
                                // isLoading is cleared before the generation check, so a stale
                                // reply still lets the scroll listener start later loads.
                                isLoading = false;
                                if (requestGeneration != fetchGeneration) {
                                    return;
                                }
                                if (response.body() != null) {
                                    if (response.body().getIsValidAccessToken().equalsIgnoreCase("1")) {
                                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                                            final List<ESignTransactionItem> items = response.body().geteSignTransaction().getESignTransactionItem();
                                            // The footer is removed before the new rows are added,
                                            // so the rows follow the earlier ones without a
                                            // progress row between them.
                                            transactionAdapter.removeProgressItem();
                                            transactionAdapter.addItems(items);
                                            eMudhraeSign.transactionCount = transactionAdapter.getItemCount();
                                            // currentPage advances only after a successful page.
                                            // If the request fails, a later load asks for the same
                                            // page again.
                                            currentPage++;
                                            // A new footer is added until currentPage reaches
                                            // totalPages, which is the index of the last page.
                                            if (currentPage < totalPages) {
                                                lastPage = false;
                                                transactionAdapter.addProgressItem();
                                            } else {
                                                lastPage = true;
                                            }
                                        } else {
                                            if (response.body().getErrorCode().equalsIgnoreCase("EMS-430") || (response.body().getErrorCode().equalsIgnoreCase("EMS-230"))) {
                                                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.title_device_revoked));
                                                PrefsHelper.putString(MyESign.this, "__ISHIGHSECURITYENABLED__", "false");
                                                Intent intent = new Intent(MyESign.this, OnboardUsingMobileNo.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                // A non-token error removes the footer and shows the
                                                // server's message. currentPage and lastPage stay as
                                                // they were.
                                                transactionAdapter.removeProgressItem();
                                                EsignUtils.showDarkToast(MyESign.this, response.body().getErrorMessage());
                                            }
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(MyESign.this, response.body().getErrorMessage());
                                        PrefsHelper.putString(MyESign.this, "__ISHIGHSECURITYENABLED__", "false");
                                        Intent intent = new Intent(MyESign.this, OnboardUsingMobileNo.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // A missing body drops the footer and shows a server-error
                                    // toast, leaving the rows already loaded.
                                    transactionAdapter.removeProgressItem();
                                    EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                transactionAdapter.removeProgressItem();
                                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_exception));
                            }
                        }

                        // A failure clears isLoading and removes the footer, then shows a toast
                        // that depends on whether the cause was lost connectivity.
                        @Override
                        public void onFailure(@NonNull Call<ESignTransactionResponse> call, @NonNull Throwable t) {
                            try {
                                isLoading = false;
                                transactionAdapter.removeProgressItem();
                                if (t instanceof NoConnectivityException) {
                                    EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_no_internet));
                                } else {
                                    EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                transactionAdapter.removeProgressItem();
                                EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    });
        } catch (Exception e) {
            // If building or sending the request throws, isLoading is cleared and the footer
            // removed, so scrolling can try again.
            isLoading = false;
            transactionAdapter.removeProgressItem();
            EsignUtils.showDarkToast(MyESign.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * The popup is anchored to the row's options icon. Download and share are always hidden, and
     * the sign item is visible only when the row's status is "2". status must not be null, because
     * equalsIgnoreCase is called on it.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    public final void showTransactionMenu(View view, int position, String status) {
        final PopupMenu dropDownMenu = new PopupMenu(MyESign.this, view.findViewById(R.id.iv_eth_item_options));
        dropDownMenu.inflate(R.menu.menu_signed_by_me);
        dropDownMenu.getMenu().findItem(R.id.menu_download_doc).setVisible(false);
        dropDownMenu.getMenu().findItem(R.id.menu_share_doc).setVisible(false);
        if (status.equalsIgnoreCase("1")) {
            dropDownMenu.getMenu().findItem(R.id.menu_esign).setVisible(false);
        } else if (status.equalsIgnoreCase("2")) {
            dropDownMenu.getMenu().findItem(R.id.menu_esign).setVisible(true);
        } else {
            dropDownMenu.getMenu().findItem(R.id.menu_esign).setVisible(false);
        }
        dropDownMenu.setOnMenuItemClickListener(menuItem -> onSignMenuItemSelected(position, menuItem));
        dropDownMenu.show();
    }
}
