package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.modules.Enrolment;

/** The KYC address (AddressInformation): the Indian form with states and cities, the foreign one with countries and states. */
public class AddressInformationTest extends AppTest {

    @Test
    public void anIndianAddressIsSavedOnceTheStatesLoadOnRetry() {
        Account account = signIn("9180001021", "Kavya Menon");
        PrefsHelper.putString(context, "__KYCTYPE__", "1");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivityController<AddressInformation> controller = Robolectric.buildActivity(AddressInformation.class).setup();
        assertEquals(View.VISIBLE, controller.get().retryButton.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        click(controller.get(), R.id.btn_adi_retry);

        AddressInformation screen = controller.get();
        await("the states", () -> screen.contentScrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.panKycLayout.getVisibility());

        screen.panAddressField.setText("7 Residency Road");
        screen.panCountryField.setText("India");
        select(screen.panStateSpinner, "Karnataka");
        await("the cities", () -> screen.cityItems.length > 1);
        select(screen.panCitySpinner, "Bengaluru");
        screen.panPostalCodeField.setText("56002");
        click(screen, R.id.btn_address_info_save_n_continue);
        assertEquals("Please enter a valid Postal Code. Postal Code should be of 6 digits.", ShadowToast.getTextOfLatestToast());
        screen.panPostalCodeField.setText("560025");
        click(screen, R.id.btn_address_info_save_n_continue);

        awaitToast("Address details updated successfully.");
        assertTrue(screen.isFinishing());
        Enrolment.Address saved = server.state().of(Enrolment.Data.class, Enrolment.Data::new).address(account.accountId);
        assertEquals("7 Residency Road|Bengaluru|Karnataka|560025|India",
                String.join("|", saved.address, saved.city, saved.state, saved.pincode, saved.country));

        // The next load: the user's details as the server reports them (ESignAuthentication fetches them) fill the form.
        ESignAuthentication details = Robolectric.buildActivity(ESignAuthentication.class).setup().get();
        await("the user's details", () -> details.userInfo != null);
        AddressInformation again = Robolectric.buildActivity(AddressInformation.class,
                new Intent(context, AddressInformation.class).putExtra("basicUserDetails", details.userInfo)).setup().get();
        assertEquals("7 Residency Road", again.panAddressField.getText().toString());
        assertEquals("Bengaluru", again.panCityField.getText().toString());
        assertEquals("560025", again.panPostalCodeField.getText().toString());
    }

    @Test
    public void aForeignAddressIsSavedUnderItsCategory() {
        Account account = signIn("9180001022", "Arjun Rao");
        account.kycType = "6";
        PrefsHelper.putString(context, "__KYCTYPE__", "6");
        AddressInformation screen = Robolectric.buildActivity(AddressInformation.class).setup().get();
        await("the countries", () -> screen.contentScrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.foreignKycLayout.getVisibility());

        select(screen.foreignCountrySpinner, "India");
        await("the states", () -> screen.stateItems.length > 1);
        select(screen.foreignStateSpinner, "Kerala");
        screen.foreignAddressField.setText("4 Marine Drive");
        screen.foreignCityField.setText("Kochi");
        screen.foreignPostalCodeField.setText("682031");
        click(screen, R.id.btn_address_info_save_n_continue);
        assertEquals("Country cannot be selected as INDIA for this category.", ShadowToast.getTextOfLatestToast());
        assertNull(server.state().of(Enrolment.Data.class, Enrolment.Data::new).address(account.accountId));

        click(screen, R.id.rb_adif_non_indian);
        click(screen, R.id.btn_address_info_save_n_continue);
        awaitToast("Address details updated successfully.");
        Enrolment.Address saved = server.state().of(Enrolment.Data.class, Enrolment.Data::new).address(account.accountId);
        assertEquals("2|India|Kerala|Kochi", String.join("|", saved.category, saved.country, saved.state, saved.city));
    }

    private static void select(Spinner spinner, String item) {
        EsignUtils.selectSpinnerItem(spinner, item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
