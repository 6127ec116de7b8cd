/*
 * Stand-in for com.payu.payuui.Activity.PayUBaseActivity, the payment screen of PayU's sample UI module
 * (never published). This machine has no payment gateway, so the screen takes no payment: it answers
 * at once with a failed payment in the extra "payu_response", the JSON the app reads. Only a test may
 * have the next payment answered as paid, through answerNextPaymentPaid(); nothing in the app calls it.
 */
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payu.india.Model.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PayUBaseActivity extends Activity {

    private static boolean nextPaymentPaid;

    /** For tests only: the next payment this screen takes is answered as paid. */
    public static synchronized void answerNextPaymentPaid() {
        nextPaymentPaid = true;
    }

    private static synchronized boolean takeNextPaymentPaid() {
        boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        return paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentParams params = (PaymentParams) getIntent().getSerializableExtra("payment_params");
        boolean paid = takeNextPaymentPaid();
        JSONObject response = new JSONObject();
        try {
            response.put("id", UUID.randomUUID().toString());
            response.put("txnid", params.getTxnId());
            response.put("amount", params.getAmount());
            response.put("status", paid ? "success" : "failure");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("payu_response", response.toString()));
        finish();
    }
}
