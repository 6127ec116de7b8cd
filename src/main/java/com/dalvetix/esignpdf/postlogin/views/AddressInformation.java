/*
 * Collects and saves a user's postal address in one of two forms, chosen by the stored KYC type.
 * Type "6" gets the foreign form with country and state lists, and every other type gets the PAN
 * form with Indian state and city lists. onCreate binds the views, registers the spinner, radio
 * and save listeners, then calls the matching setup method, which prefills fields from the passed
 * UserInfo and starts the first list download. Each list loader fills a name-to-id map and the
 * array behind its spinner; choosing an entry sets the shared selection fields and may chain the
 * next download, from country to states or from state to cities. Save validates the visible form
 * and calls submitAddress, while showViewState swaps among progress bar, content and error panel
 * as requests start and end.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.eMudhraeSign;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;
import com.dalvetix.esignpdf.helper.networkutils.NoConnectivityException;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.prelogin.views.OnboardUsingMobileNo;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.dalvetix.esignpdf.webapi.XmlRequestBuilder;
import com.dalvetix.esignpdf.webapi.interfaces.ESignApi;
import com.dalvetix.esignpdf.webapi.interfaces.EsignApiService;
import com.dalvetix.esignpdf.webapi.models.requests.MetaWrapperRequest;
import com.dalvetix.esignpdf.webapi.models.requests.v4.common.ClientMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v5.TransactionMeta;
import com.dalvetix.esignpdf.webapi.models.requests.v5.addressinfo.AddressInfoDetails;
import com.dalvetix.esignpdf.webapi.models.requests.v5.addressinfo.AddressInfoRequest;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist.CityListItem;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.citylist.CityListModel;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist.StateListItem;
import com.dalvetix.esignpdf.webapi.models.response.enrolment.statelist.StateListModel;
import com.dalvetix.esignpdf.webapi.models.response.v4.getcountryisdcode.CountryIsdCode;
import com.dalvetix.esignpdf.webapi.models.response.v4.getcountryisdcode.CountryListResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.MetaResponse;
import com.dalvetix.esignpdf.webapi.models.response.v5.basicuserdetails.UserInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddressInformation extends AppCompatActivity {

    /**
     * Modal dialog shown by the save listener before submitAddress runs; every exit path of
     * submitAddress dismisses it. loadStates also dismisses it, but only when __ISOUTSIDEINDIA__
     * is "0".
     */
    public ProgressDialog progressDialog;
    /**
     * Full-screen loading indicator toggled by showViewState, separate from the modal save dialog.
     */
    public ProgressBar progressBar;
    public androidx.core.widget.NestedScrollView contentScrollView;
    /**
     * Each *Container holds a spinner. In the locked expiry-renewal mode it is hidden, and the
     * matching TextInputLayout and label show the stored value as read-only text instead.
     */
    public LinearLayoutCompat errorLayout, panKycLayout, panStateContainer, panCityContainer, foreignKycLayout, foreignCountryContainer, foreignStateContainer;
    public AppCompatTextView errorText, panStateLabel, panCityLabel, foreignCountryLabel, foreignStateLabel;
    public Button retryButton, saveButton;
    public TextInputEditText panAddressField, panCountryField, panStateField, panCityField, panPostalCodeField;
    public TextInputLayout panStateLayout, panCityLayout, foreignCountryLayout, foreignStateLayout;
    public TextInputEditText foreignAddressField, foreignCountryField, foreignStateField, foreignCityField, foreignPostalCodeField;
    public AppCompatSpinner panStateSpinner, panCitySpinner, foreignCountrySpinner, foreignStateSpinner;
    /**
     * Name-to-id maps filled by the loaders and read by the spinner listeners to turn a chosen
     * name into the id sent onward. A HashMap keeps one id per name, so a duplicate name in a
     * response keeps the last id seen and appears only once in the spinner.
     */
    public final Map<String, String> countryCodeMap = new HashMap<>();
    public final Map<String, String> stateCodeMap = new HashMap<>();
    public final Map<String, String> cityCodeMap = new HashMap<>();
    /**
     * selectedStateCode and selectedState are written by both the PAN and the foreign state
     * spinner listeners. Only one form is shown for a given KYC type, so the two listeners do not
     * compete. category is "1", "2" or empty, and only the foreign form sends it.
     */
    public String selectedStateCode = "", category = "";
    /**
     * Each selection is empty while nothing or a placeholder is chosen. The save checks test these
     * names for emptiness, never the codes.
     */
    public String selectedState = "", selectedCityCode = "", selectedCountryCode = "", selectedCountry = "", selectedCity = "";
    /**
     * Arrays behind the spinners. The listeners index them by spinner position, so each one must
     * be the exact array handed to that spinner's adapter. Index 0 always holds the placeholder,
     * and its text must match the strings the listeners compare case-insensitively, or the
     * placeholder would be taken as a real choice.
     */
    public String[] countryItems = {"Please select a Country"}, stateItems = {"Please select a State"}, cityItems = {"Please select a City"};
    /**
     * Prefill source read from the launching intent. It stays null when the intent has no extras,
     * and both setup methods then skip prefilling.
     */
    public UserInfo userInfo;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press that starts while a text field has focus is examined; moves and releases
        // pass straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof TextInputEditText) {
                Rect combinedRects = new Rect();
                v.getGlobalVisibleRect(combinedRects);
                // Raw screen coordinates are tested against the field's visible global rectangle,
                // so a tap on another part of the same field keeps the keyboard open.
                if (!combinedRects.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    if (imm != null)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Focus is cleared after hiding the keyboard, and the event is still
                    // dispatched below, so the tap also reaches the view it landed on.
                    v.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_information);
        try {
            // The UserInfo parcel travels under "basicUserDetails"; without extras the form starts
            // with the layout's own text.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                userInfo = bundle.getParcelable("basicUserDetails");
            }

            // Making the toolbar the action bar is what routes its up arrow to
            // onOptionsItemSelected as android.R.id.home.
            Toolbar toolbar = findViewById(R.id.toolbar_address_information);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The built-in title is blanked and the text is put on the layout's own title view
                // instead.
                getSupportActionBar().setTitle("");
                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText(getResources().getString(R.string.title_address_information));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Created once here and reused by every save attempt on this screen.
            progressDialog = new ProgressDialog(AddressInformation.this, R.style.dalveTixProgressDialogStyle);
            progressBar = findViewById(R.id.pb_address_information);
            errorLayout = findViewById(R.id.ll_adi_error_msg);
            errorText = findViewById(R.id.tv_adi_error_msg);
            retryButton = findViewById(R.id.btn_adi_retry);
            // Retry recreates the activity. That reruns onCreate and restarts the whole load
            // sequence with fresh maps, arrays and selections.
            retryButton.setOnClickListener(v -> recreate());
            contentScrollView = findViewById(R.id.nsv_address_information);
            panKycLayout = findViewById(R.id.ll_adi_pan_kyc);
            panAddressField = findViewById(R.id.tie_adi_pan_address);
            panCountryField = findViewById(R.id.tie_adi_pan_country);
            panPostalCodeField = findViewById(R.id.tie_adi_pan_pincode);
            panStateContainer = findViewById(R.id.ll_adi_pan_state);
            panStateSpinner = findViewById(R.id.spinner_adi_pan_state);
            panStateLayout = findViewById(R.id.til_adi_pan_state);
            panStateField = findViewById(R.id.tie_adi_pan_state);
            panStateLabel = findViewById(R.id.tv_adi_pan_state);
            panCityContainer = findViewById(R.id.ll_adi_pan_city);
            panCitySpinner = findViewById(R.id.spinner_adi_pan_city);
            panCityLayout = findViewById(R.id.til_adi_pan_city);
            panCityField = findViewById(R.id.tie_adi_pan_city);
            panCityLabel = findViewById(R.id.tv_adi_pan_city);
            // Both form layouts are bound here; the chosen setup method later hides one and shows
            // the other.
            foreignKycLayout = findViewById(R.id.ll_adi_foreign_kyc);
            RadioGroup radioGroup = findViewById(R.id.rg_adi_foreign_category);
            foreignCountryContainer = findViewById(R.id.ll_adi_foreign_country);
            foreignCountrySpinner = findViewById(R.id.spinner_adi_foreign_country);
            foreignCountryLayout = findViewById(R.id.til_adi_foreign_country);
            foreignCountryField = findViewById(R.id.tie_adi_foreign_country);
            foreignCountryLabel = findViewById(R.id.tv_adi_foreign_country);
            foreignStateContainer = findViewById(R.id.ll_adi_foreign_state);
            foreignStateSpinner = findViewById(R.id.spinner_adi_foreign_state);
            foreignStateLayout = findViewById(R.id.til_adi_foreign_state);
            foreignStateField = findViewById(R.id.tie_adi_foreign_state);
            foreignStateLabel = findViewById(R.id.tv_adi_foreign_state);
            foreignAddressField = findViewById(R.id.tie_adi_foreign_address);
            foreignCityField = findViewById(R.id.tie_adi_foreign_city);
            foreignPostalCodeField = findViewById(R.id.tie_adi_foreign_pincode);
            saveButton = findViewById(R.id.btn_address_info_save_n_continue);

            // PAN state choice. A real state stores its code and name, then fetches its cities;
            // loadCities reads selectedStateCode, so the code must be set before the call.
            // Example: stateItems ["Please select a State", "A", "B"] with stateCodeMap {A=5,
            // B=7}; picking position 2 sets "7" and "B" and requests the cities for 7.
            panStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!stateItems[position].equalsIgnoreCase("Please select a State") && !stateItems[position].equalsIgnoreCase("Not available")) {
                        selectedStateCode = stateCodeMap.get(stateItems[position]);
                        selectedState = stateItems[position];
                        loadCities();
                    } else {
                        // A placeholder or "Not available" clears the state, so a save then stops
                        // at the state check; the city list already loaded is left untouched.
                        selectedStateCode = "";
                        selectedState = "";
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // A city choice only records its name and code; no further request follows.
            panCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!cityItems[position].equalsIgnoreCase("Please select a City") && !cityItems[position].equalsIgnoreCase("Not available")) {
                        selectedCityCode = cityCodeMap.get(cityItems[position]);
                        selectedCity = cityItems[position];
                    } else {
                        selectedCityCode = "";
                        selectedCity = "";
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The outside-India button maps to "1" and any other checked id maps to "2". The
            // listener is registered before setupForeignForm runs, so the programmatic setChecked
            // there also updates category.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_adif_outside_india) {
                    category = "1";
                } else {
                    category = "2";
                }
            });

            // Choosing a country stores its id and fetches that country's states, which clears
            // stateCodeMap and later replaces stateItems. A state picked earlier is not cleared
            // here.
            foreignCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!countryItems[position].equalsIgnoreCase("Please select a Country") && !countryItems[position].equalsIgnoreCase("Not available")) {
                        selectedCountryCode = countryCodeMap.get(countryItems[position]);
                        selectedCountry = countryItems[position];
                        loadStates(selectedCountryCode);
                    } else {
                        selectedCountryCode = "";
                        selectedCountry = "";
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The foreign state choice loads nothing further, because the city is typed into
            // foreignCityField instead of picked.
            foreignStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!stateItems[position].equalsIgnoreCase("Please select a State") && !stateItems[position].equalsIgnoreCase("Not available")) {
                        selectedStateCode = stateCodeMap.get(stateItems[position]);
                        selectedState = stateItems[position];
                    } else {
                        selectedStateCode = "";
                        selectedState = "";
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Checks run in a fixed order and stop at the first failure with a toast naming it.
            // The network check comes last, so nothing is sent until every field passes.
            saveButton.setOnClickListener((v) -> {
                // KYC type "6" uses the foreign form, everything else the PAN form
                if (!PrefsHelper.getString(AddressInformation.this, "__KYCTYPE__", "").equalsIgnoreCase("6")) {
                    if (!panAddressField.getText().toString().trim().equalsIgnoreCase("")) {
                        if (!panCountryField.getText().toString().trim().equalsIgnoreCase("")) {
                            // State and city come from the spinner selections, so text prefilled
                            // into panStateField or panCityField does not satisfy these checks.
                            if (!selectedState.equalsIgnoreCase("")) {
                                if (!selectedCity.equalsIgnoreCase("")) {
                                    if (!panPostalCodeField.getText().toString().trim().equalsIgnoreCase("")) {
                                        // The trimmed postal code must be exactly six characters
                                        // long. "56001" stops with the valid-code toast, while
                                        // "560001" passes on.
                                        if (panPostalCodeField.getText().toString().trim().length() >= 6 && panPostalCodeField.getText().toString().trim().length() <= 6) {
                                            if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                                                // The dialog is made non-cancelable so it stays up
                                                // until a submitAddress callback dismisses it; the
                                                // custom layout replaces its content once it is
                                                // shown.
                                                progressDialog.show();
                                                progressDialog.setContentView(R.layout.component_progress_dialog);
                                                progressDialog.setCancelable(false);
                                                submitAddress();
                                            } else {
                                                EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                                            }
                                        } else {
                                            EsignUtils.showToast(AddressInformation.this, "Please enter a valid Postal Code. Postal Code should be of 6 digits.");
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(AddressInformation.this, "Please enter the Postal Code.");
                                    }
                                } else {
                                    EsignUtils.showDarkToast(AddressInformation.this, "Please enter the City.");
                                }
                            } else {
                                EsignUtils.showDarkToast(AddressInformation.this, "Please enter the State.");
                            }
                        } else {
                            EsignUtils.showDarkToast(AddressInformation.this, "Please enter the Country.");
                        }
                    } else {
                        EsignUtils.showDarkToast(AddressInformation.this, "Please enter the Address.");
                    }
                } else {
                    // setupForeignForm presets category to "1", so this check passes once the
                    // foreign form has been set up.
                    if (!category.equalsIgnoreCase("")) {
                        if (!selectedCountry.equalsIgnoreCase("")) {
                            // The comparison ignores case, so category "1" is refused with "India"
                            // as well as "INDIA"; category "2" with INDIA goes through.
                            if (!(category.equalsIgnoreCase("1") && selectedCountry.equalsIgnoreCase("INDIA"))) {
                                if (!selectedState.equalsIgnoreCase("")) {
                                    // Country and state must come from the lists, but address,
                                    // city and postal code are typed. The foreign postal code has
                                    // no length rule, only a non-empty one.
                                    if (!foreignAddressField.getText().toString().trim().equalsIgnoreCase("")) {
                                        if (!foreignCityField.getText().toString().trim().equalsIgnoreCase("")) {
                                            if (!foreignPostalCodeField.getText().toString().trim().equalsIgnoreCase("")) {
                                                if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                                                    progressDialog.show();
                                                    progressDialog.setContentView(R.layout.component_progress_dialog);
                                                    progressDialog.setCancelable(false);
                                                    submitAddress();
                                                } else {
                                                    EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                                                }
                                            } else {
                                                EsignUtils.showDarkToast(AddressInformation.this, "Please enter Postal Code / Zip Code.");
                                            }
                                        } else {
                                            EsignUtils.showDarkToast(AddressInformation.this, "Please enter District / City.");
                                        }
                                    } else {
                                        EsignUtils.showDarkToast(AddressInformation.this, "Please enter the Address.");
                                    }
                                } else {
                                    EsignUtils.showDarkToast(AddressInformation.this, "Please select the State / Province.");
                                }
                            } else {
                                EsignUtils.showToast(AddressInformation.this, "Country cannot be selected as INDIA for this category.");
                            }
                        } else {
                            EsignUtils.showDarkToast(AddressInformation.this, "Please select the Country.");
                        }
                    } else {
                        EsignUtils.showDarkToast(AddressInformation.this, "Please enter the Category.");
                    }
                }
            });

            // KYC type "6" shows the foreign address form
            if (PrefsHelper.getString(AddressInformation.this, "__KYCTYPE__", "").equalsIgnoreCase("6"))
                setupForeignForm();
            else
                setupPanForm();
        } catch (Exception ex) {
            // An exception anywhere in setup only shows a toast; the views stay as far as setup
            // got, and no view state is set.
            EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    public final void setupForeignForm() {
        // Default category until a button is checked, by a stored category below or by the user.
        // The save check needs it to be non-empty.
        category = "1";
        // Only non-null, non-empty stored values overwrite a field; an empty stored value leaves
        // the field as the layout defines it.
        if (userInfo != null) {
            if (userInfo.getAddress() != null && !userInfo.getAddress().equalsIgnoreCase(""))
                foreignAddressField.setText(userInfo.getAddress());
            if (userInfo.getCountry() != null && !userInfo.getCountry().equalsIgnoreCase(""))
                foreignCountryField.setText(userInfo.getCountry());
            if (userInfo.getState() != null && !userInfo.getState().equalsIgnoreCase(""))
                foreignStateField.setText(userInfo.getState());
            if (userInfo.getCity() != null && !userInfo.getCity().equalsIgnoreCase(""))
                foreignCityField.setText(userInfo.getCity());
            if (userInfo.getPincode() != null && !userInfo.getPincode().equalsIgnoreCase(""))
                foreignPostalCodeField.setText(userInfo.getPincode());
            // A stored category of "1" or "2" checks and disables its own button and hides the
            // other, so the user cannot change it. Any other value leaves both buttons free and
            // category at "1".
            if (userInfo.getCategory() != null && !userInfo.getCategory().equalsIgnoreCase("")) {
                if (userInfo.getCategory().equalsIgnoreCase("1")) {
                    ((RadioButton) findViewById(R.id.rb_adif_outside_india)).setChecked(true);
                    findViewById(R.id.rb_adif_outside_india).setEnabled(false);
                    findViewById(R.id.rb_adif_non_indian).setVisibility(View.GONE);
                } else if (userInfo.getCategory().equalsIgnoreCase("2")) {
                    ((RadioButton) findViewById(R.id.rb_adif_non_indian)).setChecked(true);
                    findViewById(R.id.rb_adif_non_indian).setEnabled(false);
                    findViewById(R.id.rb_adif_outside_india).setVisibility(View.GONE);
                }
            }
        }

        // In an expiry renewal whose address was already saved (the flag set by a successful
        // submitAddress), the form turns read-only. Spinners give way to the prefilled text
        // fields, and Save is hidden so no new submission can start.
        if (eMudhraeSign.isExpiryRenewal && PrefsHelper.getString(AddressInformation.this, "__ADDRESSCOMPLETEDEXPIRY__", "").equalsIgnoreCase("1")) {
            foreignAddressField.setEnabled(false);
            foreignCountryContainer.setVisibility(View.GONE);
            foreignStateContainer.setVisibility(View.GONE);
            foreignCountryLayout.setVisibility(View.VISIBLE);
            foreignCountryLabel.setVisibility(View.VISIBLE);
            foreignStateLayout.setVisibility(View.VISIBLE);
            foreignStateLabel.setVisibility(View.VISIBLE);
            foreignCountryField.setEnabled(false);
            foreignStateField.setEnabled(false);
            foreignCityField.setEnabled(false);
            foreignPostalCodeField.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }

        // The layouts are switched before loading, so the right form is the one showViewState
        // reveals when content appears.
        panKycLayout.setVisibility(View.GONE);
        foreignKycLayout.setVisibility(View.VISIBLE);

        // Countries load only with a network. Without one the error panel appears with retry,
        // which recreates the activity.
        if (NetworkUtils.isNetworkAvailable(this)) {
            showViewState(1, false, "");
            loadCountries();
        } else {
            showViewState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * PAN counterpart of setupForeignForm: the same prefill and lock rules apply, but the country
     * is a plain text field and the first load is the state list.
     */
    public final void setupPanForm() {
        if (userInfo != null) {
            if (userInfo.getAddress() != null && !userInfo.getAddress().equalsIgnoreCase(""))
                panAddressField.setText(userInfo.getAddress());
            if (userInfo.getCountry() != null && !userInfo.getCountry().equalsIgnoreCase(""))
                panCountryField.setText(userInfo.getCountry());
            if (userInfo.getPincode() != null && !userInfo.getPincode().equalsIgnoreCase(""))
                panPostalCodeField.setText(userInfo.getPincode());
            if (userInfo.getState() != null && !userInfo.getState().equalsIgnoreCase(""))
                panStateField.setText(userInfo.getState());
            if (userInfo.getCity() != null && !userInfo.getCity().equalsIgnoreCase(""))
                panCityField.setText(userInfo.getCity());
        }

        if (eMudhraeSign.isExpiryRenewal && PrefsHelper.getString(AddressInformation.this, "__ADDRESSCOMPLETEDEXPIRY__", "").equalsIgnoreCase("1")) {
            panAddressField.setEnabled(false);
            // The PAN country has no spinner, so in the locked mode its text field is simply
            // disabled.
            panCountryField.setEnabled(false);
            panStateContainer.setVisibility(View.GONE);
            panCityContainer.setVisibility(View.GONE);
            panStateLayout.setVisibility(View.VISIBLE);
            panStateLabel.setVisibility(View.VISIBLE);
            panCityLayout.setVisibility(View.VISIBLE);
            panCityLabel.setVisibility(View.VISIBLE);
            panStateField.setEnabled(false);
            panCityField.setEnabled(false);
            panPostalCodeField.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }

        foreignKycLayout.setVisibility(View.GONE);
        panKycLayout.setVisibility(View.VISIBLE);

        if (NetworkUtils.isNetworkAvailable(this)) {
            showViewState(1, false, "");
            // loadStates gets an empty country id here. Its response fills the PAN spinners
            // because the KYC type is not "6".
            loadStates("");
        } else {
            showViewState(3, true, getResources().getString(R.string.msg_no_internet));
        }
    }

    /**
     * Fetches the country list with a signed JSON meta request and fills the foreign country
     * spinner. On success it also gives the foreign state spinner the current stateItems and
     * reveals the content.
     */
    public final void loadCountries() {
        try {
            String currentTimeStamp = EsignUtils.timestampIso();
            // The transaction id here comes from generateRequestId, while the XML list requests
            // and submitAddress use a compact timestamp.
            String transactionId = EsignUtils.generateRequestId();

            // The checksum hashes clientSecret, timestamp and transaction id concatenated in that
            // order. The same timestamp and id must be passed to ClientMeta beside it.
            ClientMeta clientMeta = new ClientMeta(EsignUtils.version4Text, currentTimeStamp, transactionId, eMudhraeSign.clientId,
                    EsignUtils.sha256Hex(eMudhraeSign.clientSecret + currentTimeStamp + transactionId));
            MetaWrapperRequest metaWrapperRequest = new MetaWrapperRequest(clientMeta);

            String jsonRequest = EsignUtils.toJson(metaWrapperRequest);
            // The serialized JSON text and the stored API URL both go to the client builder before
            // the call is created.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(jsonRequest, PrefsHelper.getString(AddressInformation.this, "__APIURL__", ""));
            EsignApiService getCountryISDCodeInterface = retrofit.create(EsignApiService.class);
            Call<CountryListResponse> getCountryISDCodeModelCall = getCountryISDCodeInterface.getCountryIsdCodes(metaWrapperRequest);
            getCountryISDCodeModelCall.enqueue(new Callback<CountryListResponse>() {
                @Override
                public void onFailure(@NonNull Call<CountryListResponse> call, @NonNull Throwable t) {
                    // Every failure replaces the screen with the error panel and offers retry.
                    // NoConnectivityException gets the connect message and anything else the
                    // server-error message.
                    try {
                        if (t instanceof NoConnectivityException) {
                            showViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        showViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<CountryListResponse> call, @NonNull Response<CountryListResponse> response) {
                    try {
                        if (response.body() != null) {
                            // A status of "1" in meta means success; only then is the list read.
                            if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                for (CountryIsdCode response_countryListItem : response.body().getCountryList()) {
                                    countryCodeMap.put(response_countryListItem.getCountryName(), response_countryListItem.getCountryId());
                                }
                                // TreeMap sorts names in case-sensitive String order, and the
                                // placeholder is then inserted at index 0. Example: {Chile=12,
                                // Angola=3} gives ["Please select a Country", "Angola", "Chile"],
                                // and picking position 1 yields id "3".
                                Set<String> s = new TreeMap<>(countryCodeMap).keySet();
                                List<String> countryNames = new ArrayList<>(s);
                                countryNames.add(0, "Please select a Country");
                                countryItems = countryNames.toArray(new String[0]);
                                // countryItems is assigned before the adapter, so the listener
                                // indexes the same array the spinner shows.
                                ArrayAdapter<String> countriesAdapter = new ArrayAdapter<>(AddressInformation.this, android.R.layout.simple_spinner_item, countryItems);
                                countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                foreignCountrySpinner.setAdapter(countriesAdapter);

                                // stateItems holds just the placeholder until a country is chosen
                                // and loadStates replaces it, so the state spinner shows that
                                // placeholder at first.
                                ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(AddressInformation.this, android.R.layout.simple_spinner_item, stateItems);
                                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                foreignStateSpinner.setAdapter(stateAdapter);

                                showViewState(2, false, "");
                            } else {
                                // An empty server message falls back to the generic text without
                                // retry; a non-empty one is shown with retry.
                                if (response.body().getMeta().getErrorMessage().equalsIgnoreCase(""))
                                    showViewState(3, false, getResources().getString(R.string.msg_server_error));
                                else
                                    showViewState(3, true, response.body().getMeta().getErrorMessage());
                            }
                        } else {
                            showViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        showViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            showViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Fetches states for countryId with an XML request and fills stateCodeMap and stateItems. The
     * map is cleared first so states of an earlier country cannot match by name, while stateItems
     * keeps its old contents until a successful response replaces it.
     */
    public final void loadStates(String countryId) {
        try {
            stateCodeMap.clear();
            String currentTimeStamp = EsignUtils.timestampIso();
            String transactionId = EsignUtils.timestampCompact();
            // The stored KYC id, access token and account id are each passed through
            // decryptWithKeystore, with the package name as its first argument, before going into
            // the XML.
            String getStateListRequest = XmlRequestBuilder.buildGetStateListRequest(currentTimeStamp, transactionId, countryId, EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__ACCOUNTID__", "")));
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(getStateListRequest, PrefsHelper.getString(AddressInformation.this, "__APIURL__", ""));
            ESignApi getStateListInterface = retrofit.create(ESignApi.class);
            // The same XML string passed to the builder is sent as the body, with an
            // application/xml media type.
            Call<StateListModel> stateListModelCall = getStateListInterface.getStateList(RequestBody.create(getStateListRequest, MediaType.parse("application/xml")));
            stateListModelCall.enqueue(new Callback<StateListModel>() {
                @Override
                public void onFailure(@NonNull Call<StateListModel> call, @NonNull Throwable t) {
                    try {
                        // The modal dialog is dismissed only when __ISOUTSIDEINDIA__ is "0"; with
                        // any other value it is left as it is. The same check repeats on every
                        // exit path below.
                        if (PrefsHelper.getString(AddressInformation.this, "__ISOUTSIDEINDIA__", "").equalsIgnoreCase("0")) {
                            progressDialog.dismiss();
                        }
                        if (t instanceof NoConnectivityException) {
                            showViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        if (PrefsHelper.getString(AddressInformation.this, "__ISOUTSIDEINDIA__", "").equalsIgnoreCase("0")) {
                            progressDialog.dismiss();
                        }
                        showViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<StateListModel> call, @NonNull Response<StateListModel> response) {
                    try {
                        if (PrefsHelper.getString(AddressInformation.this, "__ISOUTSIDEINDIA__", "").equalsIgnoreCase("0")) {
                            progressDialog.dismiss();
                        }
                        if (response.body() != null) {
                            // Here status and message sit on the body itself, not inside a meta
                            // object as in the JSON responses.
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                for (StateListItem response_stateListItem : response.body().getStateList().getStateListItem()) {
                                    stateCodeMap.put(response_stateListItem.getStateName(), response_stateListItem.getId());
                                }
                                Set<String> s = new TreeMap<>(stateCodeMap).keySet();
                                List<String> stateNames = new ArrayList<>(s);
                                stateNames.add(0, "Please select a State");
                                stateItems = stateNames.toArray(new String[0]);

                                // Every KYC type but "6" fills the PAN spinners and reveals the
                                // content. Type "6" fills the foreign state spinner and leaves
                                // the view state as loadCountries set it.
                                if (!PrefsHelper.getString(AddressInformation.this, "__KYCTYPE__", "").equalsIgnoreCase("6")) {
                                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(AddressInformation.this, android.R.layout.simple_spinner_item, stateItems);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    panStateSpinner.setAdapter(stateAdapter);

                                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(AddressInformation.this, android.R.layout.simple_spinner_item, cityItems);
                                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    panCitySpinner.setAdapter(cityAdapter);
                                    showViewState(2, false, "");
                                } else {
                                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(AddressInformation.this, android.R.layout.simple_spinner_item, stateItems);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    foreignStateSpinner.setAdapter(stateAdapter);
                                }
                            } else {
                                // A non-success status shows the server message without retry.
                                showViewState(3, false, response.body().getErrorMessage());
                            }
                        } else {
                            showViewState(3, true, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        if (PrefsHelper.getString(AddressInformation.this, "__ISOUTSIDEINDIA__", "").equalsIgnoreCase("0")) {
                            progressDialog.dismiss();
                        }
                        showViewState(3, true, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            if (PrefsHelper.getString(AddressInformation.this, "__ISOUTSIDEINDIA__", "").equalsIgnoreCase("0")) {
                progressDialog.dismiss();
            }
            showViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Fetches cities for selectedStateCode, which the PAN state listener sets just before calling,
     * and fills the PAN city spinner.
     */
    public final void loadCities() {
        try {
            // Cleared first so cities of a previous state are not matched by name; cityItems is
            // replaced only on success.
            cityCodeMap.clear();
            String currentTimeStamp = EsignUtils.timestampIso();
            String transactionId = EsignUtils.timestampCompact();
            String getCityListRequest = XmlRequestBuilder.buildGetCityListRequest(currentTimeStamp, transactionId, selectedStateCode, EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__CURRENTKYCID__", "")),
                    EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__ACCESSTOKEN__", "")), EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__ACCOUNTID__", "")));
            Retrofit retrofit = ApiClient.createAuthenticatedXmlService(getCityListRequest, PrefsHelper.getString(AddressInformation.this, "__APIURL__", ""));
            ESignApi getCityListInterface = retrofit.create(ESignApi.class);
            Call<CityListModel> cityListModelCall = getCityListInterface.getCityList(RequestBody.create(getCityListRequest, MediaType.parse("application/xml")));
            cityListModelCall.enqueue(new Callback<CityListModel>() {
                @Override
                public void onFailure(@NonNull Call<CityListModel> call, @NonNull Throwable t) {
                    try {
                        if (t instanceof NoConnectivityException) {
                            // Every error path in this method passes retryAction false, so the
                            // error panel shows no retry button.
                            showViewState(3, false, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            showViewState(3, false, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        showViewState(3, false, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<CityListModel> call, @NonNull Response<CityListModel> response) {
                    try {
                        if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("1")) {
                                for (CityListItem response_cityListItem : response.body().getCityList().getCityListItem()) {
                                    cityCodeMap.put(response_cityListItem.getCityName(), response_cityListItem.getId());
                                }
                                // Same sorting and placeholder rule as the country and state
                                // lists, so position 0 of cityItems is always "Please select a
                                // City".
                                Set<String> s = new TreeMap<>(cityCodeMap).keySet();
                                List<String> cityNames = new ArrayList<>(s);
                                cityNames.add(0, "Please select a City");
                                cityItems = cityNames.toArray(new String[0]);
                                ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(AddressInformation.this, android.R.layout.simple_spinner_item, cityItems);
                                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                panCitySpinner.setAdapter(cityAdapter);

                                showViewState(2, false, "");
                            } else {
                                showViewState(3, false, response.body().getErrorMessage());
                            }
                        } else {
                            showViewState(3, false, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        showViewState(3, false, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            showViewState(3, false, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Builds and posts the address save request from whichever form matches the KYC type, then
     * handles the outcome. The caller shows the progress dialog first, and every exit here
     * dismisses it.
     */
    public final void submitAddress() {
        try {
            String currentTimeStamp = EsignUtils.timestampIso();
            String transactionId = EsignUtils.timestampCompact();
            // Unlike loadCountries, this meta carries no client id or checksum, only the
            // timestamp, id and version5Text.
            TransactionMeta transactionMeta = new TransactionMeta(currentTimeStamp, transactionId, EsignUtils.version5Text);
            AddressInfoDetails addressInfoDetails;

            // Every KYC type but "6" reads the PAN form with an empty category. Type "6" reads the
            // foreign form: city and postal code as typed, country and state as chosen from the
            // lists.
            if (!PrefsHelper.getString(AddressInformation.this, "__KYCTYPE__", "").equalsIgnoreCase("6")) {
                String accessToken = EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__ACCESSTOKEN__", ""));
                String currentKycId = EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__CURRENTKYCID__", ""));
                String accountId = EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__ACCOUNTID__", ""));
                // The stored KYC type string goes into the country_ISD_code slot. The local
                // category shadows the field and stays empty for this form.
                String country_ISD_code = PrefsHelper.getString(AddressInformation.this, "__KYCTYPE__", "");
                String category = "";
                String address = panAddressField.getText().toString().trim();
                String city = selectedCity;
                String state = selectedState;
                String pincode = panPostalCodeField.getText().toString().trim();
                String country = panCountryField.getText().toString().trim();
                // hasBeenUpdated is sent as "1" for true and "0" for false.
                String forHasBeenUpdated = eMudhraeSign.hasBeenUpdated ? "1" : "0";

                addressInfoDetails = new AddressInfoDetails(accessToken, currentKycId, accountId, country_ISD_code, category,
                        address, city, state, pincode, country, forHasBeenUpdated);
            } else {
                String accessToken = EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__ACCESSTOKEN__", ""));
                String currentKycId = EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__CURRENTKYCID__", ""));
                String accountId = EsignUtils.decryptWithKeystore(this.getPackageName(), PrefsHelper.getString(AddressInformation.this, "__ACCOUNTID__", ""));
                String country_ISD_code = PrefsHelper.getString(AddressInformation.this, "__KYCTYPE__", "");
                // The this. prefix is required, because inside its own declaration the bare name
                // would refer to the new local variable.
                String category = this.category;
                String address = foreignAddressField.getText().toString().trim();
                String city = foreignCityField.getText().toString().trim();
                String state = selectedState;
                String pincode = foreignPostalCodeField.getText().toString().trim();
                // The country is the name chosen in the spinner, not foreignCountryField, which
                // only shows the stored value in locked mode.
                String country = selectedCountry;
                String forHasBeenUpdated = eMudhraeSign.hasBeenUpdated ? "1" : "0";

                addressInfoDetails = new AddressInfoDetails(accessToken, currentKycId, accountId, country_ISD_code, category,
                        address, city, state, pincode, country, forHasBeenUpdated);
            }
            AddressInfoRequest addressInfoRequest = new AddressInfoRequest(transactionMeta, addressInfoDetails);

            String jsonRequest = EsignUtils.toJson(addressInfoRequest);
            // Same builder as loadCountries: the JSON text and API URL go in, and Retrofit then
            // serializes addressInfoRequest as the body.
            Retrofit retrofit = ApiClient.createAuthenticatedGsonService(jsonRequest, PrefsHelper.getString(AddressInformation.this, "__APIURL__", ""));
            ESignApi addressInformationInterface = retrofit.create(ESignApi.class);
            Call<MetaResponse> addressInfoResponseCall = addressInformationInterface.saveAddressInformation(addressInfoRequest);
            addressInfoResponseCall.enqueue(new Callback<MetaResponse>() {
                @Override
                public void onFailure(@NonNull Call<MetaResponse> call, @NonNull Throwable t) {
                    try {
                        // Dismissing first on every path keeps a failure from leaving the
                        // non-cancelable dialog on screen.
                        progressDialog.dismiss();
                        if (t instanceof NoConnectivityException) {
                            EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_connect_to_internet));
                        } else {
                            EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }

                @Override
                public void onResponse(@NonNull Call<MetaResponse> call, @NonNull Response<MetaResponse> response) {
                    try {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            // isValidUser is checked before status, so an invalid user ends the
                            // session whatever the status says.
                            if (response.body().getMeta().getIsValidUser().equalsIgnoreCase("1")) {
                                if (response.body().getMeta().getStatus().equalsIgnoreCase("1")) {
                                    // This flag makes the next setup during an expiry renewal open
                                    // the form read-only; finish then closes this screen.
                                    PrefsHelper.putString(AddressInformation.this, "__ADDRESSCOMPLETEDEXPIRY__", "1");
                                    EsignUtils.showDarkToast(AddressInformation.this, "Address details updated successfully.");
                                    finish();
                                } else {
                                    // On a non-success status the message from meta is shown, and
                                    // the screen stays open for another attempt.
                                    EsignUtils.showDarkToast(AddressInformation.this, response.body().getMeta().getMessage());
                                }
                            } else {
                                // session no longer valid: reset and go back to onboarding
                                EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.title_device_revoked));
                                // A stored flag is reset to "false" before the onboarding screen
                                // starts.
                                PrefsHelper.putString(AddressInformation.this, "__ISHIGHSECURITYENABLED__", "false");
                                Intent intent = new Intent(AddressInformation.this, OnboardUsingMobileNo.class);
                                // NEW_TASK combined with CLEAR_TASK clears the existing task, so
                                // back from onboarding cannot return to this screen or any screen
                                // before it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_exception));
                    }
                }
            });
        } catch (Exception ex) {
            progressDialog.dismiss();
            EsignUtils.showDarkToast(AddressInformation.this, getResources().getString(R.string.msg_exception));
        }
    }

    // viewState: 1 = loading, 2 = content, anything else = error message
    public final void showViewState(int viewState, boolean retryAction, String message) {
        // In the error case the message fills errorText. The retry button is first made visible,
        // then retryAction alone decides it. Example: (3, false, "x") shows "x" with no retry
        // button, while (1, true, "x") ignores both extra arguments.
        if (viewState == 1) {
            EsignUtils.setViewsVisible(true, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(false, contentScrollView);
        } else if (viewState == 2) {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, errorLayout);
            EsignUtils.setGroupsVisible(true, contentScrollView);
        } else {
            EsignUtils.setViewsVisible(false, progressBar);
            EsignUtils.setGroupsVisible(false, contentScrollView);
            EsignUtils.setGroupsVisible(true, errorLayout);
            EsignUtils.setViewsVisible(true, errorText);
            EsignUtils.setViewsVisible(true, retryButton);
            errorText.setText(message);
            if (retryAction)
                EsignUtils.setViewsVisible(true, retryButton);
            else
                EsignUtils.setViewsVisible(false, retryButton);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press; any
        // other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
