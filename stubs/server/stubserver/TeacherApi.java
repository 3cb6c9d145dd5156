/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Teachers, calls and coins, read from data/teachers/teachers.json (avatars are media files):
 *   GET  teacher                  page (1-based) -> a page of teachers, as ParseJsonUtils.parseTeacher reads them
 *   GET  teacher/detail           id -> one teacher with skills and reviews (parseTeacherDetails)
 *   POST user/teacher/favorite    teacher_id, state_id (1 add, 0 remove; token)
 *   POST call/make                id -> refused while the teacher is offline; remembers the teacher (token)
 *   POST call/review/review       call_id, rate (1-5), message -> a review of the teacher last called (token)
 *   POST handover/multifactor     package_id, type_id COIN -> data.continue_url, the payment page (token)
 *   GET  handover/pay/{order}     the payment page the browser opens: no payment can be made here, so it shows the
 *                                 order not paid and adds nothing, unless test code has called acceptForTest on
 *                                 TeacherApi.of(server) for that order; then it pays the order once, adding its coins
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the teacher, review and coin-order routes from the JSON file and the server's shared
 * Store. register must run once for each BackendServer before of returns that server's instance,
 * because APIS is filled only there and holds servers weakly. Handlers that read or change Store
 * collections lock on the store object. In detail, reviews saved through review come after the
 * file's own reviews for that teacher.
 */
public final class TeacherApi {
    private static final Map<BackendServer, TeacherApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer s;
    private final Store store;
    /** Test-only: coin orders a payment gateway would report paid. */
    private final Set<String> accepted = ConcurrentHashMap.newKeySet();

    private TeacherApi(BackendServer s) {
        this.s = s;
        this.store = s.store();
    }

    static void register(BackendServer s) {
        TeacherApi api = new TeacherApi(s);
        APIS.put(s, api);
        s.route("GET", "teacher", api::list);
        s.route("GET", "teacher/detail", api::detail);
        s.route("POST", "user/teacher/favorite", api::favorite);
        s.route("POST", "call/make", api::makeCall);
        s.route("POST", "call/review/review", api::review);
        s.route("POST", "handover/multifactor", api::order);
        s.route("GET", "handover/pay/{order}", api::pay);
    }

    /** The teacher endpoints of that server, for tests. */
    public static TeacherApi of(BackendServer s) {
        return APIS.get(s);
    }

    /** Test-only: from now on, the coin order (the last segment of its continue_url) is paid. */
    public void acceptForTest(String order) {
        accepted.add(order);
    }

    private Map<String, Object> content() {
        return s.data().object("teachers/teachers.json");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> teachers() {
        return (List<Map<String, Object>>) (List<?>) content().get("teachers");
    }

    private Map<String, Object> teacher(String id) {
        for (Map<String, Object> t : teachers()) {
            if (String.valueOf(t.get("user_id")).equals(id)) return t;
        }
        throw new ApiError(404, ApiError.NOT_FOUND, "No teacher " + id + ".");
    }

    /** The fields a list row and the detail share, with this user's favourite flag. */
    private Map<String, Object> summary(Map<String, Object> t, Store.Account a) {
        boolean favorite = a != null && store.favoriteTeachers(a).contains(String.valueOf(t.get("user_id")));
        return Json.obj(
                "user_id", t.get("user_id"),
                "fullname", t.get("fullname"),
                "kind_text", t.get("kind_text"),
                "avatar_url", s.mediaUrl() + t.get("avatar"),
                "rating_avg", t.get("rating_avg"),
                "status_id", t.get("status_id"),
                "cost", t.get("cost"),
                "hash_id", t.get("hash_id"),
                "is_favorite", favorite,
                "skills", t.get("skills"));
    }

    private Reply list(Request r) {
        Store.Account a = store.byToken(r.bearerToken());
        int size = ((Number) content().get("page_size")).intValue();
        int page = r.text("page").isEmpty() ? 1 : Integer.parseInt(r.text("page"));
        List<Map<String, Object>> all = teachers();
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            rows.add(summary(all.get(i), a));
        }
        return Reply.ok("OK", rows);
    }

    @SuppressWarnings("unchecked")
    private Reply detail(Request r) {
        Store.Account a = store.byToken(r.bearerToken());
        Map<String, Object> t = teacher(r.required("id"));
        Map<String, Object> d = summary(t, a);
        d.put("description", t.get("description"));
        List<Object> reviews = new ArrayList<>();
        for (Map<String, Object> rv : (List<Map<String, Object>>) (List<?>) t.get("reviews")) {
            Map<String, Object> copy = Json.obj("user_id", rv.get("user_id"), "fullname", rv.get("fullname"),
                    "avatar", s.baseUrl() + "/uploads/avatars/" + rv.get("user_id") + ".jpg",
                    "rating_avg", rv.get("rating_avg"), "review", rv.get("review"), "created", rv.get("created"));
            reviews.add(copy);
        }
        synchronized (store) {
            for (Map<String, Object> rv : store.reviews) {
                if (!t.get("user_id").equals(rv.get("teacher"))) continue;
                reviews.add(Json.obj("user_id", rv.get("user_id"), "fullname", rv.get("fullname"),
                        "avatar", s.baseUrl() + "/uploads/avatars/" + rv.get("user_id") + ".jpg",
                        "rating_avg", rv.get("rate"), "review", rv.get("message"), "created", rv.get("created")));
            }
        }
        d.put("reviews", reviews);
        return Reply.ok("OK", d);
    }

    private Reply favorite(Request r) {
        Store.Account a = s.requireUser(r);
        String id = String.valueOf(teacher(r.required("teacher_id")).get("user_id"));
        String state = r.required("state_id");
        synchronized (store) {
            Set<String> favorites = store.favoriteTeachers(a);
            if (state.equals("1")) favorites.add(id);
            else if (state.equals("0")) favorites.remove(id);
            else throw ApiError.badRequest("The state_id must be 0 or 1.");
        }
        return Reply.ok(state.equals("1") ? "Added to your favourite teachers" : "Removed from your favourite teachers", null);
    }

    private Reply makeCall(Request r) {
        Store.Account a = s.requireUser(r);
        Map<String, Object> t = teacher(r.required("id"));
        if (!"Online".equals(t.get("status_id"))) {
            throw new ApiError(400, ApiError.INVALID, t.get("fullname") + " is offline now.");
        }
        store.setCalledTeacher(a, String.valueOf(t.get("user_id")));
        return Reply.ok(t.get("fullname") + " is online", Json.obj("hash_id", t.get("hash_id")));
    }

    private Reply review(Request r) {
        Store.Account a = s.requireUser(r);
        String callId = r.required("call_id");
        int rate;
        try {
            rate = Integer.parseInt(r.required("rate"));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The rate must be a number.");
        }
        if (rate < 1 || rate > 5) throw ApiError.badRequest("The rate must be from 1 to 5.");
        synchronized (store) {
            String teacher = store.calledTeacher(a);
            if (teacher == null) throw ApiError.badRequest("You have not called a teacher.");
            for (Map<String, Object> rv : store.reviews) {
                if (callId.equals(rv.get("call_id"))) throw new ApiError(400, ApiError.EXISTS, "This call is already rated.");
            }
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            store.reviews.add(Json.obj("call_id", callId, "teacher", teacher, "user_id", a.id, "fullname", a.fullname,
                    "rate", rate, "message", r.text("message"), "created", f.format(new Date())));
        }
        return Reply.ok("Thank you for your review", null);
    }

    @SuppressWarnings("unchecked")
    private Reply order(Request r) {
        Store.Account a = s.requireUser(r);
        if (!"COIN".equals(r.text("type_id"))) throw ApiError.badRequest("Only type_id COIN is sold here.");
        String packageId = r.required("package_id");
        Map<String, Object> pack = null;
        for (Map<String, Object> p : (List<Map<String, Object>>) (List<?>) content().get("coin_packages")) {
            if (String.valueOf(p.get("package_id")).equals(packageId)) pack = p;
        }
        if (pack == null) throw new ApiError(404, ApiError.NOT_FOUND, "No coin package " + packageId + ".");
        synchronized (store) {
            String orderId = store.randomText(8);
            store.coinOrders.put(orderId, Json.obj("account", a.id, "package_id", packageId,
                    "coins", ((Number) pack.get("coins")).longValue(), "paid", false));
            return Reply.ok("OK", Json.obj("continue_url", s.apiUrl() + "handover/pay/" + orderId));
        }
    }

    private Reply pay(Request r) {
        String text;
        synchronized (store) {
            Map<String, Object> order = store.coinOrders.get(r.pathParam("order"));
            if (order == null) throw new ApiError(404, ApiError.NOT_FOUND, "No such order.");
            if (!Boolean.TRUE.equals(order.get("paid")) && accepted.remove(r.pathParam("order"))) {
                order.put("paid", true);
                store.account((Long) order.get("account")).coin += (Long) order.get("coins");
            }
            text = Boolean.TRUE.equals(order.get("paid")) ? "<html><body><p>Paid: " + order.get("coins") + " coins.</p></body></html>"
                    : "<html><body><p>Not paid: no payment was made for this order.</p></body></html>";
        }
        return Reply.bytes("text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
