package standin.server.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
 * Plans (Subscriptions and its two tabs, CommonSubscriptions, the voucher dialog, SubscriptionDetails'
 * current plans) and what the billing form reads besides (PaymentInformation; AddressInformation reads
 * the same lists): the plans, vouchers and coupons of stubs/server/data/plans.json, the states and
 * cities of stubs/server/data/states-cities.csv, and the account's KYC address. A granted plan (the
 * trial once per account, a voucher, or a paid payment, see Payments) sets the Account's plan fields
 * and adds the plan's signatures.
 */
public class Plans implements Module {

    /** Dates as the app reads a plan's validity (CommonSubscriptions parses "yyyy-MM-dd hh:mm:ss"). */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One plan of the data file; finalPrice is in whole rupees before GST. */
    static final class Plan {
        final String id, description, price, discount, finalPrice, transactionCount, subscriptionType, recommended;
        final int validityDays;

        Plan(JsonObject o) {
            id = Meta.string(o, "PlanID");
            description = Meta.string(o, "description");
            price = Meta.string(o, "price");
            discount = Meta.string(o, "discount");
            finalPrice = Meta.string(o, "finalPrice");
            transactionCount = Meta.string(o, "transactioncount");
            subscriptionType = Meta.string(o, "subscriptionType");
            recommended = Meta.string(o, "isRecommended");
            validityDays = o.get("validityDays").getAsInt();
        }

        /** The free plan is the trial plan. */
        boolean free() {
            return Integer.parseInt(finalPrice) == 0;
        }

        String validity() {
            return validityDays + " Days";
        }
    }

    /** A plan granted to an account, as subscriptionplan lists it. */
    static final class Granted {
        final Plan plan;
        final String validFrom, validTill;

        Granted(Plan plan, String validFrom, String validTill) {
            this.plan = plan;
            this.validFrom = validFrom;
            this.validTill = validTill;
        }
    }

    /** The catalogue of the data files, the vouchers redeemed, and the plans granted per account. */
    static final class PlansState {
        final Map<String, Plan> plans = new LinkedHashMap<>();
        final Map<String, String> vouchers = new LinkedHashMap<>();
        final Map<String, Integer> coupons = new LinkedHashMap<>();
        /** Per country ID: state ID to name; per state ID: city ID to name. */
        final Map<String, Map<String, String>> states = new LinkedHashMap<>();
        final Map<String, Map<String, String>> cities = new LinkedHashMap<>();
        final Set<String> redeemed = ConcurrentHashMap.newKeySet();
        final Map<String, List<Granted>> granted = new ConcurrentHashMap<>();

        PlansState() {
            Path data = Paths.get(System.getProperty("standin.settings", "stubs/standin.properties")).resolveSibling("server/data");
            try (Reader reader = Files.newBufferedReader(data.resolve("plans.json"), StandardCharsets.UTF_8)) {
                JsonObject file = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement plan : file.getAsJsonArray("plans")) {
                    plans.put(Meta.string(plan.getAsJsonObject(), "PlanID"), new Plan(plan.getAsJsonObject()));
                }
                for (JsonElement voucher : file.getAsJsonArray("vouchers")) {
                    vouchers.put(Meta.string(voucher.getAsJsonObject(), "code"), Meta.string(voucher.getAsJsonObject(), "PlanID"));
                }
                for (JsonElement coupon : file.getAsJsonArray("coupons")) {
                    coupons.put(Meta.string(coupon.getAsJsonObject(), "code"), coupon.getAsJsonObject().get("percent").getAsInt());
                }
                for (String line : Files.readAllLines(data.resolve("states-cities.csv"), StandardCharsets.UTF_8)) {
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split(",");
                    states.computeIfAbsent(f[0].trim(), k -> new LinkedHashMap<>()).put(f[1].trim(), f[2].trim());
                    cities.computeIfAbsent(f[1].trim(), k -> new LinkedHashMap<>()).put(f[3].trim(), f[4].trim());
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException("cannot read the plan data in " + data, e);
            }
        }

        /** The plan a coupon leaves: its price less percent, rounded to whole rupees; null for a code not issued. */
        Integer discount(String couponCode, Plan plan) {
            Integer percent = coupons.get(couponCode);
            return percent == null ? null : (int) Math.round(Integer.parseInt(plan.finalPrice) * percent / 100.0);
        }

        /** The state name of a state ID of any country, or null. */
        String stateName(String stateId) {
            for (Map<String, String> ofCountry : states.values()) {
                if (ofCountry.containsKey(stateId)) {
                    return ofCountry.get(stateId);
                }
            }
            return null;
        }

        /** The city name of a city ID in a state, or null. */
        String cityName(String stateId, String cityId) {
            return cities.getOrDefault(stateId, Map.of()).get(cityId);
        }

        /** Grants the plan from now: the plan is valid, till the later of both ends, with its signatures added. */
        synchronized Granted grant(Account account, Plan plan) {
            LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
            Granted entry = new Granted(plan, now.format(DATE_TIME), now.plusDays(plan.validityDays).format(DATE_TIME));
            granted.computeIfAbsent(account.accountId, k -> new ArrayList<>()).add(entry);
            account.trialPlan = plan.free() && !account.eSignPlanValid;
            if (!account.eSignPlanValid || account.eSignPlanValidTill.compareTo(entry.validTill) < 0) {
                account.eSignPlanValidTill = entry.validTill;
            }
            account.eSignPlanValid = true;
            account.signaturesLeft += Integer.parseInt(plan.transactionCount);
            return entry;
        }
    }

    @Override
    public void register(Routes routes, State state) {
        PlansState own = state.of(PlansState.class, PlansState::new);
        routes.signed("v4_0/getPlanList", request -> planList(request, state, own));
        routes.signed("v4_0/activateTrialPlan", request -> activateTrial(request, state, own));
        routes.signed("v4_0/activateVoucherCodeV4", request -> activateVoucher(request, state, own));
        routes.signed("v4_0/subscriptionplan", request -> currentPlans(request, state, own));
        routes.signed("v4_0/getStateList", request -> stateList(request, state, own));
        routes.signed("v4_0/getCityList", request -> cityList(request, state, own));
        routes.signed("v4_0/getEnrolmentAddress", request -> enrolmentAddress(request, state, own));
    }

    private static Reply planList(Request request, State state, PlansState own) {
        JsonObject body = request.json();
        if (session(state, body) == null) {
            return Reply.json(revoked());
        }
        String type = Meta.string(body, "subscriptionType");
        JsonArray list = new JsonArray();
        for (Plan plan : own.plans.values()) {
            if (!plan.subscriptionType.equals(type)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("slno", list.size() + 1);
            item.addProperty("PlanID", plan.id);
            item.addProperty("description", plan.description);
            item.addProperty("duration", plan.validity());
            item.addProperty("transactioncount", plan.transactionCount);
            item.addProperty("price", plan.price);
            item.addProperty("discount", plan.discount);
            item.addProperty("finalPrice", plan.finalPrice);
            item.addProperty("IsFreePlan", plan.free() ? "1" : "0");
            item.addProperty("IsPremium", "0");
            item.addProperty("IsUnlimited", "0");
            item.addProperty("isRecommended", plan.recommended);
            list.add(item);
        }
        JsonObject reply = ok();
        reply.addProperty("count", list.size());
        reply.add("PlanDetails", list);
        return Reply.json(reply);
    }

    /** The trial is the free plan, once per account. The app shows isTrialPlan as the reason of a refusal. */
    private static Reply activateTrial(Request request, State state, PlansState own) {
        JsonObject body = request.json();
        Account account = session(state, body);
        if (account == null) {
            return Reply.json(revoked());
        }
        Plan trial = own.plans.values().stream().filter(Plan::free).findFirst().orElseThrow();
        JsonObject reply;
        synchronized (own) {
            if (account.trialTaken) {
                reply = fail("E_TRIAL_TAKEN", "The trial plan has already been availed on this account.");
                reply.addProperty("isTrialPlan", Meta.string(reply, "errorMessage"));
                return Reply.json(reply);
            }
            account.trialTaken = true;
            Granted granted = own.grant(account, trial);
            reply = ok();
            reply.addProperty("isTrialPlan", "1");
            reply.addProperty("trialEndDate", granted.validTill);
            reply.addProperty("trialPendingCount", trial.transactionCount);
        }
        return Reply.json(reply);
    }

    /** A voucher code of the data file (the app drops its dashes) grants its plan, once. */
    private static Reply activateVoucher(Request request, State state, PlansState own) {
        JsonObject body = request.json();
        Account account = session(state, body);
        if (account == null) {
            return Reply.json(revoked());
        }
        String code = String.valueOf(Meta.string(body, "voucherCode")).trim().toUpperCase();
        Plan plan = own.plans.get(own.vouchers.get(code));
        if (plan == null) {
            return Reply.json(fail("E_VOUCHER", "The voucher code is not valid."));
        }
        if (!own.redeemed.add(code)) {
            return Reply.json(fail("E_VOUCHER_USED", "The voucher code has already been redeemed."));
        }
        Granted granted = own.grant(account, plan);
        JsonObject reply = ok();
        reply.addProperty("voucherCode", code);
        reply.addProperty("planDescription", plan.description);
        reply.addProperty("validTill", granted.validTill);
        return Reply.json(reply);
    }

    private static Reply currentPlans(Request request, State state, PlansState own) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = session(state, req);
        StringBuilder xml = new StringBuilder("<SubsciptionplanResp").append(Xml.attr("ver", req.getAttribute("ver")))
                .append(xmlMeta(req, account));
        xml.append("><subscriptionHistory>");
        if (account != null) {
            for (Granted g : own.granted.getOrDefault(account.accountId, List.of())) {
                xml.append("<subscriptionHistoryDetails").append(Xml.attr("description", g.plan.description))
                        .append(Xml.attr("subscriptionType", g.plan.subscriptionType)).append(Xml.attr("validFrom", g.validFrom))
                        .append(Xml.attr("validTill", g.validTill)).append("/>");
            }
        }
        return Reply.xml(xml.append("</subscriptionHistory></SubsciptionplanResp>").toString());
    }

    /** India's states for an empty countryCode, else those of the country with that ID in the data file. */
    private static Reply stateList(Request request, State state, PlansState own) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = session(state, req);
        String country = req.getAttribute("countryCode").isEmpty() ? "1" : req.getAttribute("countryCode");
        Map<String, String> states = own.states.getOrDefault(country, Map.of());
        String refusal = account != null && states.isEmpty() ? "No states are listed for this country." : null;
        StringBuilder xml = new StringBuilder("<GetStateListResp").append(xmlMeta(req, account, refusal))
                .append(Xml.attr("TotalNoOfStates", String.valueOf(states.size()))).append("><StateList>");
        for (Map.Entry<String, String> s : account == null ? Map.<String, String>of().entrySet() : states.entrySet()) {
            xml.append("<States").append(Xml.attr("id", s.getKey())).append(Xml.attr("StateName", s.getValue())).append("/>");
        }
        return Reply.xml(xml.append("</StateList></GetStateListResp>").toString());
    }

    private static Reply cityList(Request request, State state, PlansState own) throws Exception {
        Element req = request.xml().getDocumentElement();
        Account account = session(state, req);
        Map<String, String> cities = own.cities.getOrDefault(req.getAttribute("StateID"), Map.of());
        String refusal = account != null && cities.isEmpty() ? "Please select a valid State." : null;
        StringBuilder xml = new StringBuilder("<GetCityListResp").append(xmlMeta(req, account, refusal))
                .append(Xml.attr("TotalNoOfCities", String.valueOf(cities.size()))).append("><CityList>");
        for (Map.Entry<String, String> c : account == null ? Map.<String, String>of().entrySet() : cities.entrySet()) {
            xml.append("<City").append(Xml.attr("id", c.getKey())).append(Xml.attr("CityName", c.getValue())).append("/>");
        }
        return Reply.xml(xml.append("</CityList></GetCityListResp>").toString());
    }

    /** The account's KYC address, with its state and city named as in the lists, for the billing form. */
    private static Reply enrolmentAddress(Request request, State state, PlansState own) {
        JsonObject body = request.json();
        Account account = session(state, body);
        if (account == null) {
            return Reply.json(revoked());
        }
        String stateName = own.stateName(account.stateId);
        String cityName = own.cityName(account.stateId, account.cityId);
        if (account.address.isEmpty() || stateName == null || cityName == null) {
            return Reply.json(fail("E_ADDRESS", "No address is on record for this account."));
        }
        JsonObject reply = ok();
        reply.addProperty("subscriberName", account.name);
        reply.addProperty("address", account.address);
        reply.addProperty("stateID", Integer.parseInt(account.stateId));
        reply.addProperty("state", stateName);
        reply.addProperty("cityID", Integer.parseInt(account.cityId));
        reply.addProperty("district", cityName);
        reply.addProperty("pincode", account.pincode);
        reply.addProperty("country", "INDIA");
        reply.addProperty("customerGSTIN", "");
        reply.addProperty("emailID", account.email);
        return Reply.json(reply);
    }

    // ---- shared with Payments: the session of a request, and the reply shapes of the v4 calls ----

    /** The account whose access token and account ID the JSON request carries, or null. */
    static Account session(State state, JsonObject body) {
        return state.session(Meta.string(body, "accessToken"), Meta.string(body, "userAccountID"));
    }

    /** The same for an XML request's root attributes. */
    static Account session(State state, Element req) {
        return state.session(req.getAttribute("accessToken"), req.getAttribute("userAccountID"));
    }

    /** A JSON reply of success (the flat v4 shape: status, isValidUser, errorCode, errorMessage, ts). */
    static JsonObject ok() {
        return flat("1", "1", "", "");
    }

    static JsonObject fail(String errorCode, String errorMessage) {
        return flat("1", "0", errorCode, errorMessage);
    }

    static JsonObject revoked() {
        return flat("0", "0", "EMS-430", "Your session has expired. Please log in again.");
    }

    private static JsonObject flat(String validUser, String status, String errorCode, String errorMessage) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isValidUser", validUser);
        reply.addProperty("status", status);
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("errorMessage", errorMessage);
        reply.addProperty("ts", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
        return reply;
    }

    /** The root attributes of an XML reply: ts, txn echoed, then the session and status. */
    static String xmlMeta(Element req, Account account) {
        return xmlMeta(req, account, null);
    }

    /** As above, with status "0" and the refusal as errorMessage when it is not null. */
    static String xmlMeta(Element req, Account account, String refusal) {
        String status = account != null && refusal == null ? "1" : "0";
        String message = account == null ? "Your session has expired. Please log in again." : refusal == null ? "" : refusal;
        return Xml.attr("ts", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString())
                + Xml.attr("txn", req.getAttribute("txn")) + Xml.attr("isValidAccessToken", account == null ? "0" : "1")
                + Xml.attr("status", status) + Xml.attr("errorCode", account == null ? "EMS-430" : refusal == null ? "" : "E_REQUEST")
                + Xml.attr("errorMessage", message);
    }

}
