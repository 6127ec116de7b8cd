/*
 * Shows a searchable list of document types fetched from the server and returns the one the user
 * taps to the calling activity. onCreate wires the toolbar, list and retry button, then either
 * shows the offline error or starts fetchDocumentTypes. That method's asynchronous callbacks fill
 * the shared adapter and switch the screen through showState between loading, list and error. The
 * options menu adds a SearchView whose text changes filter that same adapter. A tap sends the
 * chosen name and id back with RESULT_OK, while a response marking the user invalid sends the user
 * to onboarding instead.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.Activity;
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
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.adapters.DocumentTypeAdapter;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.models.requests.v2.KycDocumentRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v2.VersionedRequest;
import com.dalvetix.esignpdf.webapi.models.response.v2.ApiResponse;
import com.dalvetix.esignpdf.webapi.models.response.v2.documenttype.DocumentType;
import com.dalvetix.esignpdf.webapi.models.response.v2.documenttype.DocumentTypeList;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DocumentTypeSelection extends AppCompatActivity implements DocumentTypeAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    /**
     * Assigned only when the options menu is built, so it stays null until onCreateOptionsMenu
     * runs.
     */
    public SearchView searchView = null;
    /**
     * Filter value sent with the document type request, read from the launching intent's extras.
     */
    public String documentType = "";
    public AppCompatTextView errorText;
    public Button retryButton;
    /**
     * Shared by the list, the fetch callback that fills it and the search listener that filters
     * it.
     */
    public DocumentTypeAdapter adapter;
    public ShimmerFrameLayout shimmerLayout;
    public RecyclerView recyclerView;

    /**
     * All setup sits in one try block, so any exception only shows a toast and leaves the views
     * configured up to that point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_type_selection);
        try {

            Bundle _extras = getIntent().getExtras();
            if (_extras != null) {
                // getString returns null when the key is absent, so extras without documentType
                // send null rather than the empty default.
                documentType = _extras.getString("documentType");
            }

            Toolbar toolbar = findViewById(R.id.toolbar_document_type);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");

                final AppCompatTextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
                tv_toolbar_title.setText("Document Type");

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            errorText = findViewById(R.id.tv_dt_error_msg);
            retryButton = findViewById(R.id.btn_dt_retry);

            shimmerLayout = findViewById(R.id.shimmer_document_type);
            recyclerView = findViewById(R.id.rv_document_type);
            // Tells the RecyclerView that content changes don't alter its own size, so it can skip
            // a relayout on each update.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), mLayoutManager.getOrientation()));
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new DocumentTypeAdapter(this, this);
            recyclerView.setAdapter(adapter);

            // An offline start goes straight to the error state with a retry button instead of
            // showing the loading shimmer.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showState(3, true, getResources().getString(R.string.msg_no_internet));
            } else {
                showState(1, false, "");
                fetchDocumentTypes(documentType);
            }

            // Retry repeats the start-up check, so it can land on the offline error again as often
            // as needed.
            retryButton.setOnClickListener(v -> {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showState(3, true, getResources().getString(R.string.msg_no_internet));
                } else {
                    showState(1, false, "");
                    fetchDocumentTypes(documentType);
                }
            });

        } catch (Exception e) {
            EsignUtils.showToast(this, getResources().getString(R.string.msg_exception));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_country_isd_codes, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_file_search);
        searchItem.setVisible(true);

        searchView = (SearchView) searchItem.getActionView();
        // The SearchView's inner text field is looked up by its id so its hint colour, text colour
        // and size can be set directly.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.textColorHint));
        searchEditText.setTextColor(getResources().getColor(android.R.color.white));
        searchEditText.setTextSize(16f);
        searchView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setQueryHint("Search by Document Type Name");

        setupSearchView(searchItem);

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

    /**
     * The chosen entry goes back under docTypeName and docTypeID for the caller's activity result,
     * and finish closes this screen.
     */
    @Override
    public void onItemClick(View v, int position) {

        // position indexes the adapter's current list, which may be a filtered view of the fetched
        // items.
        DocumentType _item = adapter.getItem(position);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("docTypeName", _item.getName());
        returnIntent.putExtra("docTypeID", _item.getId());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Function to fetch list of document types
     */
    public final void fetchDocumentTypes(String documentType) {
        // Any exception while building or sending the request, including the null check on the
        // Retrofit instance, lands in the outer catch and shows the generic error state.
        try {

            // Token, KYC id and account id are stored encrypted and decrypted here with the
            // keystore helper, while the KYC type is read as stored; each missing pref falls back
            // to the empty string.
            final KycDocumentRequest kycDocumentRequest = new KycDocumentRequest(
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCESSTOKEN__", "")),
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__CURRENTKYCID__", "")),
                    PrefsHelper.getString(this, "__KYCTYPE__", ""),
                    documentType,
                    EsignUtils.decryptWithKeystore(getPackageName(), PrefsHelper.getString(this, "__ACCOUNTID__", ""))
            );

            // Wraps the payload with the version text and two timestamps taken at send time.
            final VersionedRequest<KycDocumentRequest> requestToSend = new VersionedRequest<>(EsignUtils.version4Text, EsignUtils.timestampIso(), EsignUtils.timestampCompact(), kycDocumentRequest);

            // The serialized request and the stored API base URL go to ApiClient to build an
            // authenticated client for this call.
            final Retrofit retrofit = ApiClient.createAuthenticatedGsonService(EsignUtils.toJson(requestToSend), PrefsHelper.getString(this, "__APIURL__", ""));
            Objects.requireNonNull(retrofit);
            final ESignApi mInterface = retrofit.create(ESignApi.class);
            final Call<ApiResponse<DocumentTypeList>> mCall = mInterface.getDocumentTypes(requestToSend);

            // enqueue runs the call in the background; on Android, Retrofit delivers both
            // callbacks on the main thread, so they update views directly.
            mCall.enqueue(new Callback<ApiResponse<DocumentTypeList>>() {

                @Override
                public void onFailure(@NonNull Call<ApiResponse<DocumentTypeList>> call, @NonNull Throwable t) {

                    try {

                        // A NoConnectivityException gets the connect-to-internet message and any
                        // other failure the server error message, both with retry shown.
                        if (t instanceof NoConnectivityException) {
                            showState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showState(3, true, getResources().getString(R.string.msg_server_error));
                        }

                    } catch (Exception e) {
                        showState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<ApiResponse<DocumentTypeList>> call, @NonNull Response<ApiResponse<DocumentTypeList>> response) {

                    try {

                        if (response.body() != null) {
                            // isValidUser must equal 1 to stay on this screen; any other value
                            // sends the user back to onboarding.
                            if (response.body().getIsValidUser() == 1) {
                                if (response.body().getStatus() == 1) {
                                    adapter.addItems(response.body().getResponse().getDocumentList());
                                    adapter.notifyDataSetChanged();
                                    shimmerLayout.stopShimmer();
                                    shimmerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    showState(2, false, "");
                                } else {
                                    // A failed status with an empty message shows the generic
                                    // server error without a retry button, while a non-empty
                                    // message is shown with retry. A null message throws here and
                                    // ends in the catch below.
                                    if (response.body().getMessage().equalsIgnoreCase("")) {
                                        showState(3, false, getResources().getString(R.string.msg_server_error));
                                    } else {
                                        showState(3, true, response.body().getMessage());
                                    }
                                }
                            } else {
                                EsignUtils.showDarkToast(DocumentTypeSelection.this, getResources().getString(R.string.title_device_revoked));
                                // Resets the high security flag to false before the user is sent
                                // to onboarding.
                                PrefsHelper.putString(DocumentTypeSelection.this, "__ISHIGHSECURITYENABLED__", "false");
                                final Intent toOnboard = new Intent(DocumentTypeSelection.this, OnboardUsingMobileNo.class);
                                // NEW_TASK with CLEAR_TASK drops every activity in the current
                                // task, so back can't return to this or earlier screens.
                                toOnboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(toOnboard);
                                finish();
                            }
                        } else {
                            showState(3, true, getResources().getString(R.string.msg_server_error));
                        }

                    } catch (Exception e) {
                        showState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });

        } catch (Exception e) {
            showState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Setup SearchView
     *
     * @param searchMenuItem {@link MenuItem}
     */
    public final void setupSearchView(MenuItem searchMenuItem) {
        // isSearchIconified returns false, so the else branch runs and the item shows as an action
        // when there is room, collapsing into its action view.
        if (isSearchIconified()) {
            searchView.setIconifiedByDefault(false);
        } else {
            searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // Starts from this activity's own searchable config, then takes the last global
            // searchable whose suggestion authority begins with isdcodes, if any; info can stay
            // null when neither exists.
            List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();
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
     * Checks whether the search query field is iconified
     */
    public boolean isSearchIconified() {
        return false;
    }

    /**
     * Filters the document type list as the search query changes
     *
     * @param newText {@link String}
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Nothing happens before the adapter exists; non-empty text is lowercased before
        // filtering, and empty text is passed unchanged so the adapter gets the cleared query.
        // Returning false keeps the SearchView's default handling.
        if (adapter != null) {
            if (!newText.equals("")) {
                newText = newText.toLowerCase();
                adapter.filter(newText);
            } else {
                adapter.filter(newText);
            }
        }
        return false;
    }

    /**
     * Filtering already follows each keystroke, so submit adds nothing; false lets the SearchView
     * handle it itself.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Function to handle view state
     */
    public final void showState(int viewState, boolean retryVisibility, String errorMsg) {
        // viewState 1 is loading, with the shimmer running and everything else hidden; 2 shows the
        // list; any other value is the error state. There the retry button is first made visible,
        // then retryVisibility sets its final state, so showState(3, false, msg) shows msg with no
        // retry button.
        if (viewState == 1) {
            EsignUtils.setGroupsVisible(true, shimmerLayout);
            shimmerLayout.startShimmer();
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(false, recyclerView);
        } else if (viewState == 2) {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setViewsVisible(false, errorText);
            EsignUtils.setViewsVisible(false, retryButton);
            EsignUtils.setGroupsVisible(true, recyclerView);
        } else {
            shimmerLayout.stopShimmer();
            EsignUtils.setGroupsVisible(false, shimmerLayout);
            EsignUtils.setGroupsVisible(false, recyclerView);
            EsignUtils.setViewsVisible(true, errorText);
            EsignUtils.setViewsVisible(true, retryButton);
            errorText.setText(errorMsg);
            EsignUtils.setViewsVisible(retryVisibility, retryButton);
        }
    }
}
