/*
 * Drives AddressInformation for two KYC types, chosen by the __KYCTYPE__ preference: "1" shows the
 * PAN form, whose state spinner loads cities, and "6" shows the foreign form, whose country
 * spinner loads states. Each test saves through the screen and reads the stored address back from
 * the server's Enrolment data. It then fetches the user's details with ESignAuthentication and
 * reopens the screen with them as basicUserDetails, to check that the saved values come back.
 * Spinner choices go through select, which makes Robolectric announce each choice once, as a
 * device does.
 */
package com.dalvetix.esignpdf.postlogin.views;

import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;

import standin.server.Account;
import standin.server.modules.Enrolment;

/** The KYC address (AddressInformation): the Indian form with states and cities, the foreign one with countries and states. */
public class AddressInformationTest extends AppTest {

    @Test
    public void anIndianAddressIsSavedOnceTheStatesLoadOnRetry() {
        Account account = signIn("9180001021", "Kavya Menon");
        PrefsHelper.putString(context, "__KYCTYPE__", "1");
        // The active network is swapped for a disconnected one so the first load fails and the
        // screen offers Retry; the original is kept for restoring.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivityController<AddressInformation> controller = Robolectric.buildActivity(AddressInformation.class).setup();
        assertEquals(View.VISIBLE, controller.get().retryButton.getVisibility());
        // Connectivity comes back before Retry is tapped, so the retry loads the states.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        click(controller.get(), R.id.btn_adi_retry);

        AddressInformation screen = controller.get();
        await("the states", () -> screen.contentScrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.panKycLayout.getVisibility());

        screen.panAddressField.setText("7 Residency Road");
        screen.panCountryField.setText("India");
        select(screen.panStateSpinner, "Karnataka");
        // Choosing a state starts the city load; the list counts as ready once it holds more than
        // one entry.
        await("the cities", () -> screen.cityItems.length > 1);
        select(screen.panCitySpinner, "Bengaluru");
        // Five digits are refused on save, and the six-digit 560025 is accepted next.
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
        // The account also records the ids the server holds for the chosen state and city.
        assertEquals("29|2901", account.stateId + "|" + account.cityId);

        // The next load: the user's details as the server reports them (ESignAuthentication fetches them) fill the form.
        ESignAuthentication details = Robolectric.buildActivity(ESignAuthentication.class).setup().get();
        await("the user's details", () -> details.userInfo != null);
        // The fetched details fill the reopened form; the city comes back as text in panCityField.
        AddressInformation again = Robolectric.buildActivity(AddressInformation.class,
                new Intent(context, AddressInformation.class).putExtra("basicUserDetails", details.userInfo)).setup().get();
        assertEquals("7 Residency Road", again.panAddressField.getText().toString());
        assertEquals("Bengaluru", again.panCityField.getText().toString());
        assertEquals("560025", again.panPostalCodeField.getText().toString());
    }

    @Test
    public void aForeignAddressFromOutsideIndiaIsSavedButNotInIndia() {
        Account account = signIn("9180001022", "Arjun Rao");
        // Both the account and the local preference carry KYC type "6".
        account.kycType = "6";
        PrefsHelper.putString(context, "__KYCTYPE__", "6");
        AddressInformation screen = Robolectric.buildActivity(AddressInformation.class).setup().get();
        await("the countries", () -> screen.contentScrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.foreignKycLayout.getVisibility());
        screen.foreignAddressField.setText("221B Baker Street");
        screen.foreignCityField.setText("London");
        screen.foreignPostalCodeField.setText("NW1 6XE");

        select(screen.foreignCountrySpinner, "India");
        await("India's states", () -> Arrays.asList(screen.stateItems).contains("Kerala"));
        select(screen.foreignStateSpinner, "Kerala");
        // Saving with India picked is refused with a toast, even though a state was chosen.
        click(screen, R.id.btn_address_info_save_n_continue);
        assertEquals("Country cannot be selected as INDIA for this category.", ShadowToast.getTextOfLatestToast());

        // The non-Indian option is picked before choosing another country, and the save then
        // stores category "2".
        click(screen, R.id.rb_adif_non_indian);
        select(screen.foreignCountrySpinner, "United Kingdom");
        await("the United Kingdom's states", () -> Arrays.asList(screen.stateItems).contains("England"));
        select(screen.foreignStateSpinner, "England");
        click(screen, R.id.btn_address_info_save_n_continue);
        awaitToast("Address details updated successfully.");
        Enrolment.Address saved = server.state().of(Enrolment.Data.class, Enrolment.Data::new).address(account.accountId);
        assertEquals("2|United Kingdom|England|London|NW1 6XE",
                String.join("|", saved.category, saved.country, saved.state, saved.city, saved.pincode));

        // The next load, with the user's details as the server reports them: saved again, it keeps its category.
        ESignAuthentication details = Robolectric.buildActivity(ESignAuthentication.class).setup().get();
        await("the user's details", () -> details.userInfo != null);
        AddressInformation again = Robolectric.buildActivity(AddressInformation.class,
                new Intent(context, AddressInformation.class).putExtra("basicUserDetails", details.userInfo)).setup().get();
        await("the countries", () -> again.contentScrollView.getVisibility() == View.VISIBLE);
        select(again.foreignCountrySpinner, "United Kingdom");
        await("the United Kingdom's states", () -> Arrays.asList(again.stateItems).contains("England"));
        select(again.foreignStateSpinner, "England");
        // Cleared so that awaitToast sees this save's toast, not the identical one left from the
        // first save.
        ShadowToast.reset();
        click(again, R.id.btn_address_info_save_n_continue);
        awaitToast("Address details updated successfully.");
        // The re-saved address keeps category "2".
        assertEquals("2", server.state().of(Enrolment.Data.class, Enrolment.Data::new).address(account.accountId).category);
    }

    /**
     * Picks the item as a user does: the spinner announces the selection once, when it lays out again
     * (Robolectric's spinner would announce it at once besides, unless told to select as Android does).
     */
    private static void select(Spinner spinner, String item) {
        // The property is set only around this call, so other spinner code keeps Robolectric's
        // default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            EsignUtils.selectSpinnerItem(spinner, item);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // Idling the main looper runs the layout pass, so the selection is announced and any load
        // it starts is scheduled before select returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
