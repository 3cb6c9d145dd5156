/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Upgrade, payment and ads, from the files in data/payment/ (picture names there are served under
 * mediaUrl()). Orders go to Store.addOrder, paid VIP time to Store.addPremiumDays.
 *   GET  v1.2/payment/package           packages on sale, benefits, sale deadline (three days after the request), hotline
 *   POST payment/android/purchase       id (package key), token (Google Play token; bearer token)
 *   GET  payment/bank                   banks to transfer to
 *   GET  payment/bank/affiliate/code    package_id, affiliate_code -> total_price_text
 *   POST payment/subcriber/save         JSON package_id, fullname, address, telephone[, affiliate_code]
 *   POST payment/card/apply             code (bearer token)
 *   GET  basic/course/detail            course_id -> the course's price page; its offer ends three
 *                                       days after the request
 *   POST handover/multifactor           course_id or package_id, type_id -> continue_url
 *   GET  ads/get                        driver_id: direct (custom ad) or facebook (share post)
 *
 * No payment server or Google Play is reachable from here: every purchase code and Play token is
 * refused as an unreachable verifier would, unless test code has called acceptForTest on
 * PaymentApi.of(server) for that code or token.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PaymentApi {
    private static final Map<BackendServer, PaymentApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer s;
    private final Store store;
    /** Test-only: purchase codes and Play tokens a verifier would accept, to the VIP days they give. */
    private final Map<String, Long> accepted = new ConcurrentHashMap<>();

    private PaymentApi(BackendServer s) {
        this.s = s;
        this.store = s.store();
    }

    static void register(BackendServer s) {
        PaymentApi api = new PaymentApi(s);
        APIS.put(s, api);
        s.route("GET", "v1.2/payment/package", api::packages);
        s.route("POST", "payment/android/purchase", api::playPurchase);
        s.route("GET", "payment/bank", api::banks);
        s.route("GET", "payment/bank/affiliate/code", api::affiliateCode);
        s.route("POST", "payment/subcriber/save", api::cashOnDelivery);
        s.route("POST", "payment/card/apply", api::applyCode);
        s.route("GET", "basic/course/detail", api::courseDetail);
        s.route("POST", "handover/multifactor", api::handover);
        s.route("GET", "ads/get", api::ad);
    }

    /** The payment endpoints of that server, for tests. */
    public static PaymentApi of(BackendServer s) {
        return APIS.get(s);
    }

    /** Test-only: from now on, the purchase code or Play token is paid and gives that many VIP days once. */
    public void acceptForTest(String codeOrToken, long days) {
        accepted.put(codeOrToken, days);
    }

    // ---- packages and Google Play ----

    /** An offer's end, three days from now, in the phone's local time, as the app's count-down reads it. */
    private static String offerEnd() {
        return java.time.LocalDateTime.now().plusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private Reply packages(Request r) {
        Map<String, Object> data = s.data().object("payment/packages.json");
        data.put("sale_end_at", offerEnd());
        for (Object p : list(data.get("packages"))) {
            map(p).remove("days");
            map(p).remove("price_value");
        }
        return Reply.ok("OK", data);
    }

    private Reply playPurchase(Request r) {
        Store.Account a = s.requireUser(r);
        Map<String, Object> pkg = packageBy("namespace_id", r.required("id"));
        String token = r.required("token");
        Long days = accepted.remove(token);
        Map<String, Object> order = Json.obj("kind", "google_play", "user_id", a.id, "package_id", pkg.get("package_id"),
                "token", token, "paid", days != null);
        store.addOrder(order);
        if (days == null) {
            throw new ApiError(400, ApiError.INVALID, "The purchase could not be verified with Google Play. Please contact support.");
        }
        store.addPremiumDays(a, days);
        return Reply.ok("Thank you! Your VIP account is active.", Json.obj("order_id", order.get("order_id")));
    }

    // ---- bank transfer and cash on delivery ----

    private Reply banks(Request r) {
        List<Object> banks = list(s.data().object("payment/banks.json").get("banks"));
        for (Object b : banks) map(b).put("image", s.mediaUrl() + map(b).get("image"));
        return Reply.ok("OK", banks);
    }

    private Reply affiliateCode(Request r) {
        Map<String, Object> pkg = packageBy("package_id", r.required("package_id"));
        long price = discounted(pkg, r.required("affiliate_code"));
        return Reply.ok("The referral code has been applied.", Json.obj("total_price", price, "total_price_text", money(price)));
    }

    private Reply cashOnDelivery(Request r) {
        Map<String, Object> pkg = packageBy("package_id", r.required("package_id"));
        String code = r.text("affiliate_code");
        long price = code.isEmpty() ? ((Number) pkg.get("price_value")).longValue() : discounted(pkg, code);
        Store.Account a = store.byToken(r.bearerToken());
        store.addOrder(Json.obj("kind", "cod", "user_id", a == null ? null : a.id, "package_id", pkg.get("package_id"),
                "fullname", r.required("fullname"), "address", r.required("address"), "telephone", r.required("telephone"),
                "affiliate_code", code, "price", price));
        return Reply.ok("Your order has been received. We will call " + r.text("telephone") + " to deliver your code.", null);
    }

    private Reply applyCode(Request r) {
        Store.Account a = s.requireUser(r);
        String code = r.required("code");
        Long days = accepted.remove(code);
        if (days == null) {
            throw new ApiError(400, ApiError.INVALID, "The code " + code + " could not be checked: the payment server cannot be reached. Please try again later.");
        }
        store.addPremiumDays(a, days);
        store.addOrder(Json.obj("kind", "code", "user_id", a.id, "code", code, "paid", true));
        return Reply.ok("Your code has been applied.", null);
    }

    // ---- a course bought on the web ----

    private Reply courseDetail(Request r) {
        String id = r.required("course_id");
        Map<String, Object> course = map(map(s.data().object("payment/courses.json").get("courses")).get(id));
        if (course == null) throw new ApiError(400, ApiError.NOT_FOUND, "No course " + id + ".");
        course.put("sale_end_at", offerEnd());
        for (Object g : list(course.get("gift_courses"))) map(g).put("image_url", s.mediaUrl() + map(g).get("image_url"));
        return Reply.ok("OK", course);
    }

    private Reply handover(Request r) {
        Map<String, Object> courses = s.data().object("payment/courses.json");
        String courseId = r.text("course_id");
        String packageId = r.text("package_id");
        if (!courseId.isEmpty()) {
            if (map(courses.get("courses")).get(courseId) == null) throw new ApiError(400, ApiError.NOT_FOUND, "No course " + courseId + ".");
        } else {
            packageBy("package_id", r.required("package_id"));
        }
        String type = r.required("type_id");
        Store.Account a = store.byToken(r.bearerToken());
        Map<String, Object> order = store.addOrder(Json.obj("kind", "handover", "user_id", a == null ? null : a.id,
                "course_id", courseId, "package_id", packageId, "type_id", type));
        String url = courses.get("gateway_url") + "?order=" + order.get("order_id") + "&method=" + type;
        order.put("continue_url", url);
        return Reply.ok("OK", Json.obj("continue_url", url));
    }

    // ---- ads ----

    private Reply ad(Request r) {
        String driver = r.required("driver_id");
        Map<String, Object> ad = map(s.data().object("payment/ads.json").get(driver));
        if (ad == null) throw new ApiError(400, ApiError.NOT_FOUND, "No ad for driver " + driver + ".");
        for (String key : new String[]{"imageUrl", "cover"}) if (ad.containsKey(key)) ad.put(key, s.mediaUrl() + ad.get(key));
        return Reply.ok("OK", ad);
    }

    // ---- helpers ----

    private Map<String, Object> packageBy(String key, String value) {
        for (Object p : list(s.data().object("payment/packages.json").get("packages"))) {
            if (value.equals(String.valueOf(map(p).get(key)))) return map(p);
        }
        throw new ApiError(400, ApiError.NOT_FOUND, "No package " + value + ".");
    }

    private long discounted(Map<String, Object> pkg, String code) {
        Object percent = map(s.data().object("payment/banks.json").get("affiliate_codes")).get(code.toUpperCase(java.util.Locale.ROOT));
        if (!(percent instanceof Number)) throw new ApiError(400, ApiError.NOT_FOUND, "The referral code " + code + " is not valid.");
        long price = ((Number) pkg.get("price_value")).longValue();
        return price - price * ((Number) percent).longValue() / 100;
    }

    /** 269100 -> "269.100đ", as the packages write prices. */
    static String money(long amount) {
        return String.format(java.util.Locale.US, "%,d", amount).replace(',', '.') + "đ";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }
}
