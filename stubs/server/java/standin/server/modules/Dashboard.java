package standin.server.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

import standin.server.Account;
import standin.server.Meta;
import standin.server.Module;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.State;
import standin.server.Xml;

/**
 * Home for a logged-in user: the dashboard (the plan, credit and KYC state of the shared Account
 * fields), the app banners, the account list (the KYC accounts on the user's mobile number), logout
 * (revokes the access token), the profile of each of them (getKYCDataV5), the push-notification
 * switch, the KYC notifications and the DSC applications partners opened for the user. What is kept
 * per account beyond Account lives in {@link Data}.
 */
public class Dashboard implements Module {

    /** What this module keeps: per account the push switch, notifications and partner applications; the banners. */
    public static final class Data {
        private final Map<String, Boolean> pushEnabled = new ConcurrentHashMap<>();
        private final Map<String, List<Notification>> notifications = new ConcurrentHashMap<>();
        private final Map<String, List<PartnerApplication>> applications = new ConcurrentHashMap<>();
        private final List<Banner> banners = new CopyOnWriteArrayList<>();
        private int nextId = 1;

        /** Whether the account gets push notifications (on until the user switches it off). */
        public boolean pushEnabled(String accountId) {
            return pushEnabled.getOrDefault(accountId, true);
        }

        /** The account's notifications, in the order they came; other modules may add to it. */
        public List<Notification> notifications(String accountId) {
            return notifications.computeIfAbsent(accountId, id -> new CopyOnWriteArrayList<>());
        }

        /**
         * A notification for the account (what KYCNotifications lists): notificationType "1" is a
         * KYC notification, any other a DSC one; type is its stage; responseNotificationType "1"
         * pending, "2" discrepancy; url is where a tap leads.
         */
        public Notification notify(String accountId, String notificationType, String type, String responseNotificationType,
                                   String dscApplicationId, String partnerId, String operatorCode, String url) {
            Notification n = new Notification(String.valueOf(newId()), notificationType, type, responseNotificationType,
                    dscApplicationId, partnerId, operatorCode, url);
            notifications(accountId).add(n);
            return n;
        }

        /** The DSC applications partners opened for the account and not yet closed; other modules may remove from it. */
        public List<PartnerApplication> applications(String accountId) {
            return applications.computeIfAbsent(accountId, id -> new CopyOnWriteArrayList<>());
        }

        /**
         * A partner opening a DSC application for the user (the hook for tests and the DSC module):
         * listed by getPartnerInitiatedApplications and reported by the dashboard as the pending
         * application (partnerInitiatedApplicationRefID = its docId).
         */
        public PartnerApplication openPartnerApplication(String accountId, String partnerName, String productName, String url) {
            PartnerApplication application = new PartnerApplication("PA" + newId(), partnerName, productName,
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), url);
            applications(accountId).add(application);
            return application;
        }

        /** A banner the app shows on the dashboard. */
        public Banner addBanner(String imageUrl, String redirectUrl) {
            Banner banner = new Banner(String.valueOf(newId()), imageUrl, redirectUrl);
            banners.add(banner);
            return banner;
        }

        private synchronized int newId() {
            return nextId++;
        }
    }

    public static final class Notification {
        public final String id, notificationType, type, responseNotificationType, dscApplicationId, partnerId, operatorCode, url;

        Notification(String id, String notificationType, String type, String responseNotificationType,
                     String dscApplicationId, String partnerId, String operatorCode, String url) {
            this.id = id;
            this.notificationType = notificationType;
            this.type = type;
            this.responseNotificationType = responseNotificationType;
            this.dscApplicationId = dscApplicationId;
            this.partnerId = partnerId;
            this.operatorCode = operatorCode;
            this.url = url;
        }
    }

    public static final class PartnerApplication {
        public final String docId, partnerName, productName, requestDate, url;

        PartnerApplication(String docId, String partnerName, String productName, String requestDate, String url) {
            this.docId = docId;
            this.partnerName = partnerName;
            this.productName = productName;
            this.requestDate = requestDate;
            this.url = url;
        }
    }

    public static final class Banner {
        public final String id, imageUrl, redirectUrl;

        Banner(String id, String imageUrl, String redirectUrl) {
            this.id = id;
            this.imageUrl = imageUrl;
            this.redirectUrl = redirectUrl;
        }
    }

    private static final String SESSION_EXPIRED = "Your session has expired. Please log in again.";

    @Override
    public void register(Routes routes, State state) {
        Data data = state.of(Data.class, Data::new);
        routes.signed("v7_0/dashboardV7", request -> dashboard(request, state, data));
        routes.signed("v4_0/getAppBanners", request -> banners(request, state, data));
        routes.signed("v4_0/getAccountList", request -> accountList(request, state));
        routes.signed("v4_0/logout", request -> logout(request, state));
        routes.signed("v5_0/getKYCDataV5", request -> kycData(request, state));
        routes.signed("v5_0/updatePushNotification", request -> updatePushNotification(request, state, data));
        routes.signed("v7_0/getNotificationListV7", request -> notificationList(request, state, data));
        routes.signed("v7_0/getPartnerInitiatedApplications", request -> partnerApplications(request, state, data));
    }

    // VersionedRequest<AccountTokenRequest> -> ApiResponse<DashboardResponse>
    private static Reply dashboard(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject asked = body.has("request") ? body.getAsJsonObject("request") : null;
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(body, "ver"));
        reply.addProperty("ts", Meta.string(body, "ts"));
        reply.addProperty("txn", Meta.string(body, "txn"));
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"));
        if (account == null) {
            reply.addProperty("isValidUser", 0);
            reply.addProperty("status", 0);
            reply.addProperty("message", SESSION_EXPIRED);
            return Reply.json(reply);
        }
        reply.addProperty("isValidUser", 1);
        account = state.kycAccount(account, Meta.string(asked, "kycID"));
        if (account == null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "No such KYC account.");
            return Reply.json(reply);
        }
        // The trial's signatures are the trial count; otherwise they are the free eSign credits.
        List<PartnerApplication> pending = data.applications(account.accountId);
        JsonObject kyc = new JsonObject();
        kyc.addProperty("kycType", account.kycType);
        kyc.addProperty("accountType", account.kycType);
        kyc.addProperty("accountName", account.name);
        kyc.addProperty("username", account.name);
        kyc.addProperty("isKYCExpired", Meta.flag(account.kycExpired));
        kyc.addProperty("dalveTixKYCValidTill", account.kycValidTill);
        kyc.addProperty("iseSignPlanValid", Meta.flag(account.eSignPlanValid));
        kyc.addProperty("eSignPlanValidTill", account.eSignPlanValidTill);
        kyc.addProperty("isTrialPlanMapped", Meta.flag(account.trialPlan));
        kyc.addProperty("trailPlanCount", String.valueOf(account.trialPlan ? account.signaturesLeft : 0));
        kyc.addProperty("trailPlanExpireDate", account.trialPlan ? account.eSignPlanValidTill : "");
        kyc.addProperty("pendingFreeSigningCount", account.trialPlan ? 0 : account.signaturesLeft);
        // The plans (subscription type 6), a trial among them, cover Aadhaar signing too, which takes the same signatures.
        kyc.addProperty("isAadhaarPlanValid", Meta.flag(account.eSignPlanValid));
        kyc.addProperty("aadhaarPlanValidTill", account.eSignPlanValidTill);
        kyc.addProperty("pendingFreeAadhaarSigningCount", account.signaturesLeft);
        // An Aadhaar linked by SetupAadhaar (Enrolment): the app signs with its token and shows its last digits.
        kyc.addProperty("isAadhaarLinked", Meta.flag(!account.uidToken.isEmpty()));
        kyc.addProperty("uidToken", account.uidToken);
        kyc.addProperty("aadhaarLast4Digit", account.uidToken.isEmpty() ? "" : account.aadhaarNumber.substring(8));
        kyc.addProperty("isEmailUpdated", Meta.flag(!account.email.isEmpty()));
        kyc.addProperty("isCAApproved", Meta.flag(account.caApproved));
        kyc.addProperty("isPushNotificationEnabled", Meta.flag(data.pushEnabled(account.accountId)));
        kyc.addProperty("getPendingApplicationsForMobileNumber", Meta.flag(!pending.isEmpty()));
        kyc.addProperty("partnerInitiatedApplicationRefID", pending.isEmpty() ? "" : pending.get(pending.size() - 1).docId);
        JsonObject response = new JsonObject();
        response.add("KYCdetails", kyc);
        reply.addProperty("status", 1);
        reply.addProperty("message", "");
        reply.add("response", response);
        return Reply.json(reply);
    }

    // GetAppBannersRequest (client meta) -> BannerListResponse
    private static Reply banners(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject meta = body.has("meta") ? body.getAsJsonObject("meta") : null;
        JsonObject replyMeta = new JsonObject();
        replyMeta.addProperty("ver", Meta.string(meta, "ver"));
        replyMeta.addProperty("ts", Meta.string(meta, "ts"));
        replyMeta.addProperty("txn", Meta.string(meta, "txn"));
        JsonObject reply = new JsonObject();
        reply.add("meta", replyMeta);
        if (!state.validClient(Meta.string(meta, "clientCode"), Meta.string(meta, "clientToken"),
                Meta.string(meta, "ts"), Meta.string(meta, "txn"))) {
            replyMeta.addProperty("status", "0");
            return Reply.json(reply);
        }
        JsonArray list = new JsonArray();
        for (Banner banner : data.banners) {
            JsonObject item = new JsonObject();
            item.addProperty("banner_id", banner.id);
            item.addProperty("banner_url", banner.imageUrl);
            item.addProperty("is_banner_redirectable", Meta.flag(!banner.redirectUrl.isEmpty()));
            item.addProperty("banner_redirect_type", "1");
            item.addProperty("banner_redirect_url", banner.redirectUrl);
            list.add(item);
        }
        replyMeta.addProperty("status", "1");
        replyMeta.addProperty("use_in_app_banners", Meta.flag(!data.banners.isEmpty()));
        reply.add("banners", list);
        return Reply.json(reply);
    }

    /** The top-level ver, txn, ts, isValidUser, status and message of the v4/v5 JSON replies, echoing the request meta. */
    private static JsonObject answer(JsonObject meta, boolean validUser, boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ver", Meta.string(meta, "ver"));
        reply.addProperty("txn", Meta.string(meta, "txn"));
        reply.addProperty("ts", Meta.string(meta, "ts"));
        reply.addProperty("isValidUser", Meta.flag(validUser));
        reply.addProperty("status", Meta.flag(ok));
        reply.addProperty("message", message);
        return reply;
    }

    // GetUserAccountsRequest -> SwitchUserAccountsResponse
    private static Reply accountList(Request request, State state) {
        JsonObject body = request.json();
        JsonObject meta = body.has("meta") ? body.getAsJsonObject("meta") : null;
        JsonObject asked = body.has("request") ? body.getAsJsonObject("request") : null;
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"));
        if (account == null) {
            return Reply.json(answer(meta, false, false, SESSION_EXPIRED));
        }
        JsonArray list = new JsonArray();
        for (Account kyc : state.kycAccounts(account)) {
            JsonObject item = new JsonObject();
            item.addProperty("kycID", kyc.kycId);
            item.addProperty("name", kyc.name);
            item.addProperty("username", kyc.mobile);
            item.addProperty("accountType", kyc.kycType);
            item.addProperty("orgName", "");
            list.add(item);
        }
        JsonObject reply = answer(meta, true, true, "");
        reply.add("response", list);
        return Reply.json(reply);
    }

    // LogoutRequest -> v4 meta; the session ends: the token is revoked.
    private static Reply logout(Request request, State state) {
        JsonObject body = request.json();
        JsonObject asked = body.has("request") ? body.getAsJsonObject("request") : null;
        String token = Meta.string(asked, "accessToken");
        Account account = state.session(token, Meta.string(asked, "userAccountID"));
        JsonObject reply = new JsonObject();
        if (account == null) {
            reply.add("meta", Meta.fail(body, "E_SESSION", SESSION_EXPIRED));
        } else {
            state.revokeAccessToken(token);
            reply.add("meta", Meta.ok(body));
        }
        return Reply.json(reply);
    }

    // PushNotificationRequest -> v5 MetaResponse; the switch is kept per account.
    private static Reply updatePushNotification(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject meta = body.has("meta") ? body.getAsJsonObject("meta") : null;
        JsonObject asked = body.has("request") ? body.getAsJsonObject("request") : null;
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"));
        JsonObject reply = new JsonObject();
        String status = Meta.string(asked, "pushNotificationStatus");
        if (account == null) {
            reply.add("meta", answer(meta, false, false, SESSION_EXPIRED));
        } else if (!"1".equals(status) && !"0".equals(status)) {
            reply.add("meta", answer(meta, true, false, "The notification setting must be 1 or 0."));
        } else {
            data.pushEnabled.put(account.accountId, "1".equals(status));
            reply.add("meta", answer(meta, true, true, ""));
        }
        return Reply.json(reply);
    }

    // getKYCDataReq (XML) -> UserDetailsResponse (XML): the profile of one of the user's KYC accounts.
    private static Reply kycData(Request request, State state) throws Exception {
        Element asked = request.xml().getDocumentElement();
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"));
        if (account == null) {
            return Reply.xml("<getKYCDataResp" + Xml.attr("status", "0") + Xml.attr("isValidAccessToken", "0")
                    + Xml.attr("errorCode", "EMS-430") + Xml.attr("errorMessage", SESSION_EXPIRED) + "/>");
        }
        Account kyc = state.kycAccount(account, asked.getAttribute("kycID"));
        if (kyc == null) {
            return Reply.xml("<getKYCDataResp" + Xml.attr("status", "0") + Xml.attr("isValidAccessToken", "1")
                    + Xml.attr("errorCode", "E_KYC") + Xml.attr("errorMessage", "No such KYC account.") + "/>");
        }
        // AdditionalInfo's gender and date of birth (dd-MM-yyyy there, yyyy-MM-dd here); the KYC address as
        // getEnrolmentAddress gives it (Plans).
        Onboarding.Profile more = state.of(Onboarding.OnboardingState.class, Onboarding.OnboardingState::new).profiles.get(kyc.accountId);
        Plans.PlansState lists = state.of(Plans.PlansState.class, Plans.PlansState::new);
        return Reply.xml("<getKYCDataResp" + Xml.attr("status", "1") + Xml.attr("isValidAccessToken", "1")
                + Xml.attr("errorCode", "") + Xml.attr("errorMessage", "") + Xml.attr("KYCType", kyc.kycType)
                + Xml.attr("ts", asked.getAttribute("ts")) + ">"
                + Xml.element("Name", kyc.name) + Xml.element("EmailID", kyc.email)
                + Xml.element("isdCode", kyc.isdCode) + Xml.element("MobileNo", kyc.mobile)
                + Xml.element("loginId", kyc.mobile) + Xml.element("Photo", kyc.photo)
                + Xml.element("Gender", more == null ? "" : more.gender)
                + Xml.element("DateofBirth", more == null ? "" : LocalDate.parse(more.dateOfBirth, DateTimeFormatter.ofPattern("dd-MM-uuuu")).toString())
                + Xml.element("PANNumber", pan(state, kyc, more))
                + Xml.element("Address", kyc.address) + Xml.element("City", lists.cityName(kyc.stateId, kyc.cityId))
                + Xml.element("State", lists.stateName(kyc.stateId)) + Xml.element("country", kyc.address.isEmpty() ? "" : "INDIA")
                + Xml.element("Pincode", kyc.pincode)
                + Xml.element("isTOTPEnabled", Meta.flag(kyc.totpSecret != null))
                + (kyc.totpSecret != null ? Xml.element("TOTPSecretKey", kyc.totpSecret) : "")
                + "</getKYCDataResp>");
    }

    /** The account's PAN: the one an approved UpdatePAN request set, else the enrolment's, else AdditionalInfo's, else "". */
    private static String pan(State state, Account account, Onboarding.Profile more) {
        String approved = state.of(Settings.SettingsState.class, Settings.SettingsState::new).pan.get(account.accountId);
        String enrolled = state.of(Enrolment.Data.class, Enrolment.Data::new).verification(account.accountId).pan;
        return approved != null ? approved : !enrolled.isEmpty() ? enrolled : more != null ? more.pan : "";
    }

    // getNotificationListReq (XML) -> GetNotificationListResp (XML)
    private static Reply notificationList(Request request, State state, Data data) throws Exception {
        Element asked = request.xml().getDocumentElement();
        Account account = state.session(asked.getAttribute("accessToken"), asked.getAttribute("userAccountID"));
        String txn = Xml.attr("txn", asked.getAttribute("txn"));
        if (account == null) {
            return Reply.xml("<getNotificationListResp" + Xml.attr("status", "0") + Xml.attr("isValidAccessToken", "0")
                    + Xml.attr("errorCode", "EMS-430") + Xml.attr("errorMessage", SESSION_EXPIRED) + txn + "/>");
        }
        account = state.kycAccount(account, asked.getAttribute("kycID"));
        if (account == null) {
            return Reply.xml("<getNotificationListResp" + Xml.attr("status", "0") + Xml.attr("isValidAccessToken", "1")
                    + Xml.attr("errorCode", "E_KYC") + Xml.attr("errorMessage", "No such KYC account.") + txn + "/>");
        }
        StringBuilder items = new StringBuilder();
        for (Notification n : data.notifications(account.accountId)) {
            items.append("<NotificationDetails").append(Xml.attr("id", n.id)).append(Xml.attr("notificationType", n.notificationType))
                    .append(Xml.attr("type", n.type)).append(Xml.attr("responseNotificationType", n.responseNotificationType))
                    .append(Xml.attr("dscApplicationID", n.dscApplicationId)).append(Xml.attr("partnerID", n.partnerId))
                    .append(Xml.attr("operatorCode", n.operatorCode)).append(Xml.attr("videorecordingURL", n.url)).append("/>");
        }
        return Reply.xml("<getNotificationListResp" + Xml.attr("status", "1") + Xml.attr("isValidAccessToken", "1")
                + Xml.attr("errorCode", "") + Xml.attr("errorMessage", "") + txn + ">"
                + "<getNotificationList>" + items + "</getNotificationList></getNotificationListResp>");
    }

    // VersionedRequest<AccountTokenRequest> -> DscRequestsResponse (status = session, resultCode = outcome)
    private static Reply partnerApplications(Request request, State state, Data data) {
        JsonObject body = request.json();
        JsonObject asked = body.has("request") ? body.getAsJsonObject("request") : null;
        Account account = state.session(Meta.string(asked, "accessToken"), Meta.string(asked, "userAccountID"));
        JsonObject reply = new JsonObject();
        if (account == null) {
            reply.addProperty("status", "0");
            reply.addProperty("resultCode", "0");
            reply.addProperty("errorMessage", SESSION_EXPIRED);
            return Reply.json(reply);
        }
        reply.addProperty("status", "1");
        account = state.kycAccount(account, Meta.string(asked, "kycID"));
        if (account == null) {
            reply.addProperty("resultCode", "0");
            reply.addProperty("errorMessage", "No such KYC account.");
            return Reply.json(reply);
        }
        JsonArray list = new JsonArray();
        for (PartnerApplication application : data.applications(account.accountId)) {
            JsonObject item = new JsonObject();
            item.addProperty("docID", application.docId);
            item.addProperty("productName", application.productName);
            item.addProperty("partnerName", application.partnerName);
            item.addProperty("requestDate", application.requestDate);
            item.addProperty("docURL", application.url);
            list.add(item);
        }
        reply.addProperty("resultCode", "1");
        reply.addProperty("errorMessage", "");
        reply.add("requests", list);
        return Reply.json(reply);
    }
}
