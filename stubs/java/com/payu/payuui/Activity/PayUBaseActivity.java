/*
 * Stand-in for com.payu.payuui.Activity.PayUBaseActivity, the payment screen of PayU's sample UI module
 * (never published). This machine has no payment gateway, so the screen takes no payment: it answers
 * at once with a failed payment in the extra "payu_response", the JSON the app reads. Only a test may
 * have the next payment answered as paid, through answerNextPaymentPaid(); nothing in the app calls it.
 * A paid answer is first posted to the payment's success URL (surl), as a gateway posts it to the
 * merchant's server, which records the payment there: with the fields of the payment and PayU's
 * response hash, made with the merchant's salt, payu.salt of the stand-ins' settings
 * (stubs/standin.properties, or the file the system property standin.settings names).
 */
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.payu.india.Model.PaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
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
            post(params, response);
            runOnUiThread(() -> answer(true, response));
        }).start();
    }

    private void answer(boolean paid, JSONObject response) {
        setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("payu_response", response.toString()));
        finish();
    }

    /**
     * The answer as form fields, as a gateway posts them: txnid, its own payment ID as mihpayid, amount,
     * status, the payment's fields the response hash covers, and hash: sha512 of
     * salt|status||||||udf5|udf4|udf3|udf2|udf1|email|firstname|productinfo|amount|txnid|key.
     */
    private static void post(PaymentParams params, JSONObject response) {
        String url = params.getSurl();
        try {
            String status = response.getString("status");
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("txnid", params.getTxnId());
            fields.put("mihpayid", response.getString("id"));
            fields.put("amount", params.getAmount());
            fields.put("status", status);
            fields.put("key", params.getKey());
            fields.put("productinfo", params.getProductInfo());
            fields.put("firstname", params.getFirstName());
            fields.put("email", params.getEmail());
            fields.put("udf1", params.getUdf1());
            fields.put("udf2", params.getUdf2());
            fields.put("udf3", params.getUdf3());
            fields.put("udf4", params.getUdf4());
            fields.put("udf5", params.getUdf5());
            fields.replaceAll((name, value) -> value == null ? "" : value);
            fields.put("hash", sha512(salt(), status, "", "", "", "", "", fields.get("udf5"), fields.get("udf4"),
                    fields.get("udf3"), fields.get("udf2"), fields.get("udf1"), fields.get("email"), fields.get("firstname"),
                    fields.get("productinfo"), fields.get("amount"), fields.get("txnid"), fields.get("key")));
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            Log.i("PayUBaseActivity", "posted the answer to " + url + ": HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException | JSONException | GeneralSecurityException e) {
            Log.w("PayUBaseActivity", "could not post the answer to " + url, e);
        }
    }

    /** The merchant's salt: payu.salt of the stand-ins' settings, as the server stand-in reads it. */
    private static String salt() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("standin.settings", "stubs/standin.properties"))) {
            settings.load(in);
        }
        String salt = settings.getProperty("payu.salt");
        if (salt == null) {
            throw new IOException("payu.salt is missing from the stand-in settings");
        }
        return salt.trim();
    }

    /** PayU's hash: sha512 of the fields joined by '|', in lowercase hex. */
    private static String sha512(String... fields) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(String.join("|", fields).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
