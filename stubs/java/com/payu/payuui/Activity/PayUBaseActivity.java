/*
 * Stand-in for com.payu.payuui.Activity.PayUBaseActivity, the payment screen of PayU's sample UI module
 * (never published). This machine has no payment gateway, so the screen takes no payment: it answers
 * at once with a failed payment in the extra "payu_response", the JSON the app reads. Only a test may
 * have the next payment answered as paid, through answerNextPaymentPaid(); nothing in the app calls it.
 * A paid answer is first posted to the payment's success URL (surl), as a gateway posts it to the
 * merchant's server, which records the payment there.
 */
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.payu.india.Model.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
        if (!paid) {
            answer(false, response);
            return;
        }
        // Off the main thread, as network calls on Android must be; the answer follows the post.
        new Thread(() -> {
            post(params.getSurl(), response);
            runOnUiThread(() -> answer(true, response));
        }).start();
    }

    private void answer(boolean paid, JSONObject response) {
        setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("payu_response", response.toString()));
        finish();
    }

    /** The answer as form fields, as a gateway posts them: txnid, its own payment ID as mihpayid, amount, status. */
    private static void post(String url, JSONObject response) {
        try {
            String form = "txnid=" + URLEncoder.encode(response.getString("txnid"), "UTF-8")
                    + "&mihpayid=" + URLEncoder.encode(response.getString("id"), "UTF-8")
                    + "&amount=" + URLEncoder.encode(response.getString("amount"), "UTF-8")
                    + "&status=" + URLEncoder.encode(response.getString("status"), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            Log.i("PayUBaseActivity", "posted the answer to " + url + ": HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException | JSONException e) {
            Log.w("PayUBaseActivity", "could not post the answer to " + url, e);
        }
    }
}
