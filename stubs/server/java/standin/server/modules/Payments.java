package standin.server.modules;

import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;

import standin.server.Account;
import standin.server.Config;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.State;
import standin.server.StandInServer;
import standin.server.Xml;

/**
 * Buying a plan (PaymentInformation, PurchasePlanStatus, SubscriptionDetails' payment history): the
 * coupon check, the purchase a payment is opened for (amount with 18% GST and the PayU hashes under a
 * merchant key made at start and the salt payu.salt of the settings), its status, the recheck, the
 * history (five a page) and the invoice, a PDF made for a paid payment. The gateway stand-in takes no
 * payment, so a payment stays pending and grants nothing, unless the gateway posts a paid answer to
 * the payment's responseURL (/payuResponse) with the payment's amount and its response hash, which it
 * does only when a test's call has set the next payment paid.
 */
public class Payments implements Module {

    static final double GST_RATE = 18.0;

    /** One payment opened by initiatePurchasePlan. Status as the app reads it: "0" pending, "1" paid. */
    static final class Payment {
        final String serial, paymentId, accountId, amount, date;
        final Plans.Plan plan;
        final int discount;
        final String billingName, billingAddress, billingCity, billingState, billingPincode, gstin, email;
        volatile String status = "0";
        volatile String gatewayPaymentId = "";
        volatile String invoiceNo = "";
        volatile String validTill = "";

        Payment(String serial, String paymentId, String accountId, Plans.Plan plan, int discount, String amount,
                String billingName, String billingAddress, String billingCity, String billingState,
                String billingPincode, String gstin, String email) {
            this.serial = serial;
            this.paymentId = paymentId;
            this.accountId = accountId;
            this.plan = plan;
            this.discount = discount;
            this.amount = amount;
            this.billingName = billingName;
            this.billingAddress = billingAddress;
            this.billingCity = billingCity;
            this.billingState = billingState;
            this.billingPincode = billingPincode;
            this.gstin = gstin;
            this.email = email;
            this.date = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(Plans.DATE_TIME);
        }
    }

    /** The payments by payment ID, and the merchant's key and salt with the gateway. */
    public static final class Ledger {
        final String merchantKey, salt;
        final AtomicLong serials = new AtomicLong(5001);
        final Map<String, Payment> payments = new LinkedHashMap<>();
        State state;

        public Ledger(Config config) {
            // Unlike a PayU merchant key, which PayU issues for a merchant account and which stays
            // fixed, this key is drawn at random each time a Ledger is made, so it differs from
            // one start to the next.
            merchantKey = String.format("MK%06X", new SecureRandom().nextInt(1 << 24));
            salt = config.payuSalt();
        }

        /**
         * PayU's response hash of an answer with that status to the payment, made from the payment as
         * held here: sha512 of salt|status||||||udf5|udf4|udf3|udf2|udf1|email|firstname|productinfo|amount|txnid|key.
         */
        String answerHash(Payment p, String status) throws Exception {
            return sha512(salt, status, "", "", "", "", "", "", "", "", p.plan.id, state.account(p.accountId).kycId,
                    p.email, p.billingName, p.plan.description, p.amount, p.paymentId, merchantKey);
        }

        /**
         * The gateway's answer that the payment was paid, under its own payment ID: the payment is then
         * paid, its invoice numbered and its plan granted. False when there is no such pending payment.
         */
        synchronized boolean paid(String paymentId, String gatewayPaymentId) {
            Payment payment = payments.get(paymentId);
            if (payment == null || !"0".equals(payment.status)) {
                return false;
            }
            payment.gatewayPaymentId = gatewayPaymentId;
            payment.invoiceNo = "INV" + payment.date.substring(0, 4) + payment.serial;
            payment.validTill = state.of(Plans.PlansState.class, Plans.PlansState::new)
                    .grant(state.account(payment.accountId), payment.plan).validTill;
            payment.status = "1";
            StandInServer.log("payment " + paymentId + " paid (gateway " + gatewayPaymentId + "), invoice " + payment.invoiceNo);
            return true;
        }

        synchronized List<Payment> of(String accountId) {
            List<Payment> list = new ArrayList<>();
            for (Payment p : payments.values()) {
                if (p.accountId.equals(accountId)) {
                    list.add(0, p);
                }
            }
            return list;
        }

        /** The account's payment with that serial number (InvoiceSlno), or null. */
        synchronized Payment bySerial(String accountId, String serial) {
            return of(accountId).stream().filter(p -> p.serial.equals(serial)).findFirst().orElse(null);
        }
    }

    @Override
    public void register(Routes routes, State state) {
        Plans.PlansState plans = state.of(Plans.PlansState.class, Plans.PlansState::new);
        Ledger ledger = state.of(Ledger.class, () -> new Ledger(state.config));
        ledger.state = state;
        routes.signed("v4_0/couponCodeVerification", request -> verifyCoupon(request, state, plans));
        routes.signed("v4_0/initiatePurchasePlan", request -> initiatePurchase(request, state, plans, ledger));
        routes.signed("v4_0/paymentStatus", request -> paymentStatus(request, state, ledger));
        routes.signed("v4_0/recheckPaymentStatus", request -> recheck(request, state, ledger));
        routes.signed("v4_0/paymentHistory", request -> history(request, state, ledger));
        routes.signed("v4_0/downloadInvoice", request -> invoice(request, state, ledger));
        routes.open("payuResponse", request -> gatewayAnswer(request, ledger));
    }

    private static Reply verifyCoupon(Request request, State state, Plans.PlansState plans) {
        JsonObject body = request.json();
        if (Plans.session(state, body) == null) {
            return Reply.json(Plans.revoked());
        }
        Plans.Plan plan = plans.plans.get(Meta.string(body, "subscriptionPlanID"));
        if (plan == null || plan.free()) {
            return Reply.json(Plans.fail("E_PLAN", "Coupon codes apply to paid plans only."));
        }
        Integer discount = plans.discount(String.valueOf(Meta.string(body, "couponCode")).trim().toUpperCase(Locale.ROOT), plan);
        if (discount == null) {
            return Reply.json(Plans.fail("E_COUPON", "The coupon code is not valid."));
        }
        JsonObject reply = Plans.ok();
        reply.addProperty("originalPrice", plan.finalPrice);
        reply.addProperty("discountAmount", String.valueOf(discount));
        reply.addProperty("finalPrice", String.valueOf(Integer.parseInt(plan.finalPrice) - discount));
        return Reply.json(reply);
    }

    /** Opens a pending payment for a paid plan and answers what the app hands to the gateway. */
    private static Reply initiatePurchase(Request request, State state, Plans.PlansState plans, Ledger ledger) throws Exception {
        JsonObject body = request.json();
        Account account = Plans.session(state, body);
        if (account == null) {
            return Reply.json(Plans.revoked());
        }
        Plans.Plan plan = plans.plans.get(Meta.string(body, "planID"));
        String coupon = String.valueOf(Meta.string(body, "couponCode")).trim().toUpperCase(Locale.ROOT);
        Integer discount = plan == null || coupon.isEmpty() ? Integer.valueOf(0) : plans.discount(coupon, plan);
        String stateId = String.valueOf(Meta.string(body, "billingState"));
        String city = plans.cities.getOrDefault(stateId, Map.of()).get(Meta.string(body, "billingCity"));
        String name = String.valueOf(Meta.string(body, "billingName")).trim();
        String email = String.valueOf(Meta.string(body, "emailID")).trim();
        String gstin = String.valueOf(Meta.string(body, "customerGSTIN")).trim();
        String refusal = plan == null || plan.free() ? "Please choose a plan to buy."
                : discount == null ? "The coupon code is not valid."
                : name.isEmpty() || String.valueOf(Meta.string(body, "billingAddress")).isBlank() ? "Please enter the billing name and address."
                : city == null ? "Please select the State and District/City of Billing."
                : !String.valueOf(Meta.string(body, "billingPincode")).matches("\\d{6}") ? "Please enter a valid Postal Code."
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Please enter a valid Billing Email ID."
                : !gstin.isEmpty() && !gstin.matches("\\d{2}[A-Z]{5}\\d{4}[A-Z][1-9A-Z]Z[0-9A-Z]") ? "Please enter a valid GSTIN." : null;
        if (refusal != null) {
            return Reply.json(Plans.fail("E_PURCHASE", refusal));
        }
        int base = Integer.parseInt(plan.finalPrice) - discount;
        String amount = String.format(Locale.US, "%.2f", base * (100 + GST_RATE) / 100);
        Payment payment;
        synchronized (ledger) {
            String serial = String.valueOf(ledger.serials.getAndIncrement());
            payment = new Payment(serial, "ESP" + serial + state.hex(3).toUpperCase(Locale.ROOT), account.accountId, plan, discount,
                    amount, name, Meta.string(body, "billingAddress"), city, plans.stateName(stateId),
                    Meta.string(body, "billingPincode"), gstin, email);
            ledger.payments.put(payment.paymentId, payment);
        }
        StandInServer.log("payment " + payment.paymentId + " of Rs. " + amount + " opened for " + account.accountId + " (" + plan.id + ")");

        // PayU's hashes: sha512 of the key, the command or the payment's fields, and the salt, joined by '|'.
        String credentials = ledger.merchantKey + ":" + email;
        JsonObject reply = Plans.ok();
        reply.addProperty("status", 1);
        reply.addProperty("isValidUser", 1);
        reply.addProperty("paymentID", payment.paymentId);
        reply.addProperty("amount", amount);
        reply.addProperty("emailID", email);
        reply.addProperty("SubscriberName", name);
        reply.addProperty("EnrollmentID", account.kycId);
        reply.addProperty("merchantKey", ledger.merchantKey);
        reply.addProperty("responseURL", "http://" + request.header("Host") + "/payuResponse");
        reply.addProperty("payment_hash", sha512(ledger.merchantKey, payment.paymentId, amount, plan.description, name, email,
                account.kycId, plan.id, "", "", "", "", "", "", "", "", ledger.salt));
        String[][] commands = {{"vas_for_mobile_sdk_hash", "vas_for_mobile_sdk", "default"},
                {"payment_related_details_for_mobile_sdk_hash", "payment_related_details_for_mobile_sdk", credentials},
                {"get_user_cards_hash", "get_user_cards", credentials}, {"save_user_card_hash", "save_user_card", credentials},
                {"edit_user_card_hash", "edit_user_card", credentials}, {"delete_user_card_hash", "delete_user_card", credentials},
                {"check_offer_status_hash", "check_offer_status", "default"}};
        for (String[] c : commands) {
            reply.addProperty(c[0], sha512(ledger.merchantKey, c[1], c[2], ledger.salt));
        }
        return Reply.json(reply);
    }

    /**
     * The gateway's answer, posted as a gateway posts it to the responseURL (form fields: txnid the
     * payment ID, mihpayid its own payment ID, amount, status, hash its response hash, and the fields
     * the hash covers): a "success" whose amount and hash are the pending payment's records it paid.
     */
    private static Reply gatewayAnswer(Request request, Ledger ledger) throws Exception {
        Map<String, String> answer = request.form();
        Payment payment;
        synchronized (ledger) {
            payment = ledger.payments.get(answer.get("txnid"));
        }
        if (!"success".equals(answer.get("status")) || payment == null || !payment.amount.equals(answer.get("amount"))
                || !MessageDigest.isEqual(ledger.answerHash(payment, "success").getBytes(StandardCharsets.UTF_8),
                        String.valueOf(answer.get("hash")).getBytes(StandardCharsets.UTF_8))
                || !ledger.paid(payment.paymentId, answer.get("mihpayid"))) {
            return Reply.error(400, "No such pending payment was paid.");
        }
        return new Reply(200, "text/plain; charset=utf-8", "The payment is recorded.".getBytes(StandardCharsets.UTF_8));
    }

    /** PurchasePlanStatus: the status of a payment by the payment ID initiatePurchasePlan gave. */
    private static Reply paymentStatus(Request request, State state, Ledger ledger) {
        JsonObject body = request.json();
        Account account = Plans.session(state, body);
        if (account == null) {
            return Reply.json(Plans.revoked());
        }
        Payment payment;
        synchronized (ledger) {
            payment = ledger.payments.get(Meta.string(body, "paymentTxnID"));
        }
        if (payment == null || !payment.accountId.equals(account.accountId)) {
            return Reply.json(Plans.fail("E_PAYMENT", "No such payment was found."));
        }
        JsonObject reply = Plans.ok();
        reply.addProperty("paymentStatus", payment.status);
        reply.addProperty("Invoice", payment.invoiceNo);
        return Reply.json(reply);
    }

    /** The history's recheck of a payment by its serial number: paid, or still pending with the gateway. */
    private static Reply recheck(Request request, State state, Ledger ledger) {
        JsonObject body = request.json();
        Account account = Plans.session(state, body);
        if (account == null) {
            return Reply.json(Plans.revoked());
        }
        Payment payment = ledger.bySerial(account.accountId, String.valueOf(Meta.string(body, "paymentTxnID")));
        if (payment == null) {
            return Reply.json(Plans.fail("E_PAYMENT", "No such payment was found."));
        }
        JsonObject reply = "1".equals(payment.status) ? Plans.ok()
                : Plans.fail("E_PENDING", "The payment has not been received yet. It is still pending with the payment gateway.");
        reply.addProperty("RecheckStatus", "1".equals(payment.status) ? "success" : "pending");
        reply.addProperty("PaymentStatus", payment.status);
        reply.addProperty("Invoice", payment.invoiceNo);
        return Reply.json(reply);
    }

    /** The account's payments, newest first, five a page (paginationcount counts from 1). */
    private static Reply history(Request request, State state, Ledger ledger) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = Plans.session(state, req);
        List<Payment> all = account == null ? List.of() : ledger.of(account.accountId);
        int page = Math.max(1, Integer.parseInt("0" + req.getAttribute("paginationcount").replaceAll("\\D", "")));
        StringBuilder xml = new StringBuilder("<paymentHistoryResp").append(Xml.attr("ver", req.getAttribute("ver")))
                .append(Plans.xmlMeta(req, account)).append(Xml.attr("totalCount", String.valueOf(all.size())))
                .append("><paymentHistory>");
        for (Payment p : all.subList(Math.min(all.size(), (page - 1) * 5), Math.min(all.size(), page * 5))) {
            xml.append("<PaymentDetails").append(Xml.attr("id", p.serial)).append(Xml.attr("InvoiceSlno", p.serial))
                    .append(Xml.attr("InvoiceNo", p.invoiceNo)).append(Xml.attr("PaymentID", p.paymentId))
                    .append(Xml.attr("PaymentTxnID", p.gatewayPaymentId)).append(Xml.attr("Description", p.plan.description))
                    .append(Xml.attr("subscriptionType", p.plan.subscriptionType)).append(Xml.attr("Price", "Rs. " + p.amount))
                    .append(Xml.attr("PaymentDate", p.date)).append(Xml.attr("PaymentStatus", p.status))
                    .append(Xml.attr("Validity", p.plan.validity())).append("/>");
        }
        return Reply.xml(xml.append("</paymentHistory></paymentHistoryResp>").toString());
    }

    /** The invoice of a paid payment, named by its number, gateway payment ID and serial, as a Base64 PDF. */
    private static Reply invoice(Request request, State state, Ledger ledger) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = Plans.session(state, req);
        Payment p = account == null ? null : ledger.bySerial(account.accountId, req.getAttribute("InvoiceSlno"));
        String refusal = account == null ? null : p == null || !"1".equals(p.status) || !p.invoiceNo.equals(req.getAttribute("InvoiceNumber"))
                || !p.gatewayPaymentId.equals(req.getAttribute("PaymentTxnID")) ? "No invoice is available for this payment." : null;
        StringBuilder xml = new StringBuilder("<DownloadInvoiceRes").append(Plans.xmlMeta(req, account, refusal));
        if (account != null && refusal == null) {
            xml.append(Xml.attr("InvoicePDF", Base64.getEncoder().encodeToString(invoicePdf(p))));
        }
        return Reply.xml(xml.append("/>").toString());
    }

    static byte[] invoicePdf(Payment p) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Tax Invoice", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16, Font.BOLD)));
        int base = Integer.parseInt(p.plan.finalPrice) - p.discount;
        String[] lines = {"Invoice No: " + p.invoiceNo, "Invoice Date: " + p.date, "Payment ID: " + p.paymentId,
                "Gateway Payment ID: " + p.gatewayPaymentId, "", "Billed to: " + p.billingName, p.billingAddress,
                p.billingCity + ", " + p.billingState + " " + p.billingPincode, "Email: " + p.email,
                "GSTIN: " + (p.gstin.isEmpty() ? "-" : p.gstin), "",
                "Plan: " + p.plan.description + " (" + p.plan.validity() + ", " + p.plan.transactionCount + " signatures, valid till " + p.validTill + ")",
                "Plan price: Rs. " + p.plan.finalPrice + ".00", "Coupon discount: Rs. " + p.discount + ".00",
                String.format(Locale.US, "GST (%.0f%%): Rs. %.2f", GST_RATE, base * GST_RATE / 100), "Total paid: Rs. " + p.amount};
        for (String line : lines) {
            document.add(new Paragraph(line));
        }
        document.close();
        return out.toByteArray();
    }

    static String sha512(String... fields) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(String.join("|", fields).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
