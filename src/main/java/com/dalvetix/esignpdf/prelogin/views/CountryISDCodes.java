/*
 * Shows a list of countries with their ISD codes fetched from the server, lets the user filter it
 * from a toolbar SearchView, and hands the picked entry back to the caller. onCreate wires the
 * RecyclerView and adapter, then checks connectivity and either calls fetchCountryCodes or shows
 * an error with a retry button, which repeats the same check. The request runs asynchronously and
 * its callbacks fill the adapter or switch to the error layout. setViewState switches between
 * loading shimmer, list and error layouts. Typing in the search box goes through onQueryTextChange
 * to the adapter's filter, and a tapped row finishes the activity with the country and ISD code as
 * the result.
 */
package com.dalvetix.esignpdf.prelogin.views;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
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
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.CountryCodeAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.EsignApiService;
import com.dalvetix.esignpdf.webapi.models.requests.MetaWrapperRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.dalvetix.esignpdf.webapi.models.response.v4.getcountryisdcode.CountryIsdCode;
import com.dalvetix.esignpdf.webapi.models.response.v4.getcountryisdcode.CountryListResponse;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CountryISDCodes extends AppCompatActivity implements CountryCodeAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    private RecyclerView recyclerView;
    /**
     * Stays null until onCreateOptionsMenu builds the menu.
     */
    private SearchView searchView = null;
    private CountryCodeAdapter adapter;
    private ShimmerFrameLayout shimmerLayout;
    private AppCompatTextView errorMessage;
    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list_with_isd_codes);
        try {
            Toolbar viewGroup = findViewById(R.id.toolbar_country_isd_codes);
            setSupportActionBar(viewGroup);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText(getResources().getString(R.string.title_select_isd_code));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            errorMessage = findViewById(R.id.tv_cic_error_msg);
            retryButton = findViewById(R.id.btn_cic_retry);
            shimmerLayout = findViewById(R.id.shimmer_country_isd_codes);
            recyclerView = findViewById(R.id.rv_country_isd_codes);
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            // The divider uses the layout manager's orientation, so a line is drawn between
            // vertical rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter starts empty and is filled only by a successful fetch; the activity
            // itself receives row clicks.
            adapter = new CountryCodeAdapter(this, this);
            recyclerView.setAdapter(adapter);
            // Connectivity is checked before any request; when offline, the error layout is shown
            // with retry visible instead of a request that would only fail.
            if (NetworkUtils.isNetworkAvailable(CountryISDCodes.this)) {
                setViewState(1, false, "");
                fetchCountryCodes();
            } else {
                setViewState(3, true, getResources().getString(R.string.msg_no_internet));
            }
            // The retry button goes through onRetryClicked, which repeats the same connectivity
            // check and fetch.
            retryButton.setOnClickListener(this::onRetryClicked);
        } catch (Exception e){
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_country_isd_codes, menu);
        MenuItem item = menu.findItem(R.id.action_file_search);
        item.setVisible(true);

        // Get the SearchView and style its text field
        searchView = (SearchView) item.getActionView();

        // Styles the query text field inside the SearchView so it reads against the dark primary
        // background.
        EditText mSearchEditText = searchView.findViewById(R.id.search_src_text);
        mSearchEditText.setHintTextColor(getResources().getColor(R.color.textColorHint));
        mSearchEditText.setTextColor(getResources().getColor(android.R.color.white));
        mSearchEditText.setTextSize(16f);
        searchView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setQueryHint("Country Name or ISD Code");

        // Must run after searchView is assigned above, because setupSearchView configures it and
        // attaches the query listener.
        setupSearchView(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submitting does nothing extra, because filtering already happens on every text change;
        // returning false leaves the submit to the SearchView.
        return false;
    }

    /**
     * This filters the country list based on the token entered into search box
     *
     * @param query - token to be searched for
     * @return is always returned as false from this method
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // The adapter receives lowercase text, for example "Ind" becomes "ind"; an empty query is
        // passed on unchanged.
        if (adapter != null) {
            if (!query.equals("")) {
                String searchKey = query.toLowerCase();
                adapter.filter(searchKey);
            } else {
                adapter.filter(query);
            }
        }
        return false;
    }

    /**
     * Method to fetch list of all the countries and their corresponding isd codes
     */
    private void fetchCountryCodes() {
        try {
            // A fresh timestamp and request id are created for each call and hashed together with
            // the client secret. The signature is the SHA-256 hex of clientSecret + timestamp +
            // requestId concatenated in that order.
            String timestamp = EsignUtils.timestampIso();
            String requestId = EsignUtils.generateRequestId();
            ClientMeta clientMeta = new ClientMeta(
                    EsignUtils.version4Text,
                    timestamp,
                    requestId,
                    eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + timestamp + requestId)
            );
            MetaWrapperRequest request = new MetaWrapperRequest(clientMeta);
            // The base URL comes from the "__APIURL__" preference with an empty default, and the
            // request JSON is handed to the client builder.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(request), PrefsHelper.getString(CountryISDCodes.this, "__APIURL__", ""));
            // A null Retrofit instance throws here and is caught below, which shows the exception
            // message in the error layout.
            Objects.requireNonNull(retrofit);
            EsignApiService accountApi = retrofit.create(EsignApiService.class);
            Call<CountryListResponse> call = accountApi.getCountryIsdCodes(request);

            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // update views directly.
            call.enqueue(new Callback<CountryListResponse>() {
                @Override
                @SuppressLint("NotifyDataSetChanged")
                public void onResponse(@NonNull Call<CountryListResponse> call, @NonNull Response<CountryListResponse> response) {
                    try {
                        CountryListResponse mainWrapper = response.body();
                        if (mainWrapper != null) {
                            // Status "1" means success. Rows are added and the list is shown by
                            // hand rather than through setViewState(2); the error text and retry
                            // were already hidden by state 1.
                            if (mainWrapper.getMeta().getStatus().equalsIgnoreCase("1")) {
                                adapter.addItems(mainWrapper.getCountryList());
                                adapter.notifyDataSetChanged();
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // An empty server message falls back to the generic server error
                                // with retry hidden; a non-empty message is shown with retry
                                // available.
                                if (mainWrapper.getMeta().getErrorMessage().equalsIgnoreCase("")) {
                                    setViewState(3, false, getResources().getString(R.string.msg_server_error));
                                } else {
                                    setViewState(3, true, mainWrapper.getMeta().getErrorMessage());
                                }
                            }
                        } else {
                            // Retrofit gives a null body for unsuccessful HTTP responses, so those
                            // end up here as a server error.
                            setViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        setViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CountryListResponse> call, @NonNull Throwable throwable) {
                    try {
                        // NoConnectivityException separates a lost connection from other failures
                        // so the user gets the connect-to-internet message.
                        if (throwable instanceof NoConnectivityException) {
                            setViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            setViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        setViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception e) {
            setViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * This method will initialize the Search View
     *
     * @param searchMenuItem search menu item of toolbar
     */
    private void setupSearchView(MenuItem searchMenuItem) {
        // shouldExpandSearch returns false, so the search item collapses into an icon and shows
        // only if there is room in the toolbar.
        if (shouldExpandSearch()) {
            searchView.setIconifiedByDefault(false);
        } else {
            searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // The activity's own searchable info is the default; the loop replaces it with any
            // global searchable whose suggest authority starts with "isdcodes". When several
            // match, the last one wins.
            List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

            // Prefer a global searchable whose suggest authority starts with "isdcodes"
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            for (SearchableInfo inf : searchables) {
                if (inf.getSuggestAuthority() != null && inf.getSuggestAuthority().startsWith("isdcodes")) {
                    info = inf;
                }
            }
            searchView.setSearchableInfo(info);
        }
        searchView.setOnQueryTextListener(this);
    }

    /**
     * This decided whether to set the search view to be expanded by default or not
     *
     * @return whether to expand by default or not
     */
    public boolean shouldExpandSearch() {
        // Public and non-final, so a subclass can override it to keep the search box expanded.
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The row is looked up by adapter position, and its country code and ISD code are returned
        // under "countryCode" and "isdCode". The result code is 2, not RESULT_OK, so the caller
        // must check for 2.
        CountryIsdCode isdCode = adapter.getItem(position);
        Intent result = new Intent();
        result.putExtra("countryCode", isdCode.getCountryCode());
        result.putExtra("isdCode", isdCode.getIsdCode());
        setResult(2, result);
        finish();
    }

    /**
     * State 1 shows the loading shimmer, 2 shows the list, and any other value shows the error
     * text. In the error branch the retry button is first shown and then set by isRetryVisible, so
     * the flag decides; for example, setViewState(3, false, msg) shows msg with retry hidden.
     */
    private void setViewState(int state, boolean isRetryVisible, String message) {
        if (state == 1) {
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessage);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, recyclerView);
        } else if (state == 2) {
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorMessage);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, recyclerView);
        } else {
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, recyclerView);
            EsignUtils.setViewsVisible(true, errorMessage);
            EsignUtils.setViewsVisible(true, retryButton);
            errorMessage.setText(message);
            EsignUtils.setViewsVisible(isRetryVisible, retryButton);
        }
    }

    /**
     * Repeats onCreate's startup step: with a connection it shows the shimmer and fetches again,
     * otherwise it shows the no-internet error with retry.
     */
    private void onRetryClicked(View v) {
        if (NetworkUtils.isNetworkAvailable(CountryISDCodes.this)) {
            setViewState(1, false, "");
            fetchCountryCodes();
        } else {
            setViewState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

}
