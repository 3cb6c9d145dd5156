/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Sentences, listening, speaking, conversation and the placement test's result, from
 * data/listening/lessons.json (keyed by the lesson's post id; media names become mediaUrl()
 * addresses). What a learner saves is kept per account in Store (understood, conversationScores),
 * and marks the lesson (of listen_id, or id) learned.
 *   GET  specialized/listen/preview           id, is_understand (optional "1"/"0"; token) -> previews
 *   POST v1.2/specialized/question/listen     JSON {id, ids: "701,702,"} -> {listen_id, questions}
 *   POST v1.1/specialized/question/listen/result  JSON {listen_id, data:[{id, is_understand}]} (token)
 *   GET  specialized/listen                   id -> {media_url, listen_id, subtitles}
 *   GET  specialized/speaking                 id -> {speaking_id, theory_url, vocabularys}
 *   GET  v1.2/conversation-simulator          id -> {factor, playable_url, simulators} with saved scores
 *   POST conversation-simulator/score         JSON {id, datas:[{simulator_id, score}]} (token)
 *   GET  specialized/post/skills              id of a conversation lesson -> its simulator skill, total_percent
 *                                             = saved stars of its lines * 20 / number of lines (CourseHubApi
 *                                             answers first for its lessons, with this same percent)
 *   GET  basic/course/suggest                 score (0..100) -> {course_passed, course_suggest}
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ListeningApi {
    private static final String FILE = "listening/lessons.json";

    private final BackendServer s;
    private final Store store;

    ListeningApi(BackendServer s) {
        this.s = s;
        this.store = s.store();
    }

    static void register(BackendServer s) {
        ListeningApi api = new ListeningApi(s);
        s.route("GET", "specialized/listen/preview", api::previews);
        s.route("POST", "v1.2/specialized/question/listen", api::questions);
        s.route("POST", "v1.1/specialized/question/listen/result", api::saveResult);
        s.route("GET", "specialized/listen", api::subtitles);
        s.route("GET", "specialized/speaking", api::speaking);
        s.route("GET", "v1.2/conversation-simulator", api::conversation);
        s.route("POST", "conversation-simulator/score", api::saveScores);
        s.route("GET", "specialized/post/skills", api::conversationSkill);
        s.route("GET", "basic/course/suggest", api::suggest);
    }

    private Reply previews(Request r) {
        Store.Account a = s.requireUser(r);
        Map<String, Object> lesson = item("listen", r.required("id"));
        String filter = r.text("is_understand");
        List<Object> out = new ArrayList<>();
        synchronized (store) {
            for (Object o : list(lesson, "previews")) {
                Map<String, Object> p = media(o, "audio", "image_url");
                boolean understood = Boolean.TRUE.equals(a.sentenceUnderstood.get(num(p.get("preview_id"))));
                if (!filter.isEmpty() && understood != (filter.equals("1") || filter.equals("true"))) continue;
                p.put("is_understand", understood);
                out.add(p);
            }
        }
        return Reply.ok("OK", out);
    }

    private Reply questions(Request r) {
        Map<String, Object> lesson = item("listen", r.required("id"));
        Set<Long> wanted = new HashSet<>();
        for (String id : r.text("ids").split(",")) {
            if (!id.trim().isEmpty()) wanted.add(Long.parseLong(id.trim()));
        }
        List<Object> out = new ArrayList<>();
        for (Object o : list(lesson, "questions")) {
            Map<String, Object> q = media(o, "audio_url", "image");
            if (wanted.isEmpty() || wanted.contains(num(q.get("preview_id")))) out.add(q);
        }
        return Reply.ok("OK", Json.obj("listen_id", lesson.get("listen_id"), "questions", out));
    }

    private Reply saveResult(Request r) {
        Store.Account a = s.requireUser(r);
        List<Object> data = r.jsonList("data");
        if (data.isEmpty()) throw ApiError.badRequest("The data field is required.");
        synchronized (store) {
            for (Object o : data) {
                Map<?, ?> e = (Map<?, ?>) o;
                a.sentenceUnderstood.put(num(e.get("id")), Boolean.TRUE.equals(e.get("is_understand")));
                a.understood.put("preview:" + e.get("id"), Boolean.TRUE.equals(e.get("is_understand")));
            }
        }
        Map<?, ?> lessons = (Map<?, ?>) s.data().object(FILE).get("listen");
        for (Map.Entry<?, ?> l : lessons.entrySet()) {
            if (r.text("listen_id").equals(String.valueOf(((Map<?, ?>) l.getValue()).get("listen_id")))) {
                HomeApi.recordLesson(s, a, l.getKey());
            }
        }
        return Reply.ok("Your answers have been saved.", null);
    }

    private Reply subtitles(Request r) {
        Map<String, Object> lesson = item("listen", r.required("id"));
        return Reply.ok("OK", Json.obj("media_url", s.mediaUrl() + lesson.get("media"),
                "listen_id", String.valueOf(lesson.get("listen_id")), "subtitles", lesson.get("subtitles")));
    }

    private Reply speaking(Request r) {
        Map<String, Object> sp = media(item("speaking", r.required("id")), "theory_url");
        List<Object> words = new ArrayList<>();
        for (Object o : list(sp, "vocabularys")) words.add(media(o, "sound_url"));
        sp.put("vocabularys", words);
        return Reply.ok("OK", sp);
    }

    private Reply conversation(Request r) {
        Store.Account a = s.store().byToken(r.bearerToken());
        Map<String, Object> c = media(item("conversation", r.required("id")), "playable_url", "first_image_url");
        List<Object> lines = new ArrayList<>();
        synchronized (store) {
            for (Object o : list(c, "simulators")) {
                Map<String, Object> line = media(o, "playable_url");
                Long score = a == null ? null : a.conversationScores.get(num(line.get("simulator_id")));
                line.put("score", score == null ? "null" : String.valueOf(score));
                lines.add(line);
            }
        }
        c.put("simulators", lines);
        return Reply.ok("OK", c);
    }

    private Reply saveScores(Request r) {
        Store.Account a = s.requireUser(r);
        item("conversation", r.required("id"));
        List<Object> datas = r.jsonList("datas");
        if (datas.isEmpty()) throw ApiError.badRequest("The datas field is required.");
        synchronized (store) {
            for (Object o : datas) {
                Map<?, ?> e = (Map<?, ?>) o;
                a.conversationScores.put(num(e.get("simulator_id")), num(e.get("score")));
            }
        }
        HomeApi.recordLesson(s, a, r.required("id"));
        return Reply.ok("Your scores have been saved.", null);
    }

    private Reply conversationSkill(Request r) {
        long percent = conversationPercent(s.requireUser(r), r.required("id"));
        return Reply.ok("OK", List.of(Json.obj("type_id", "simulator", "title", "Conversation",
                "total_percent", percent, "is_locked", false, "is_enable", true)));
    }

    /** Saved stars of the conversation's lines * 20 / number of lines; CourseHubApi's lessons use it too. */
    long conversationPercent(Store.Account a, String postId) {
        List<?> lines = list(item("conversation", postId), "simulators");
        long stars = 0;
        synchronized (store) {
            for (Object o : lines) {
                Long score = a.conversationScores.get(num(((Map<?, ?>) o).get("simulator_id")));
                if (score != null) stars += score;
            }
        }
        return lines.isEmpty() ? 0 : stars * 20 / lines.size();
    }

    private Reply suggest(Request r) {
        long score;
        try {
            score = Long.parseLong(r.required("score"));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The score must be a number.");
        }
        Map<?, ?> placement = (Map<?, ?>) s.data().object(FILE).get("placement");
        for (Object o : (List<?>) placement.get("levels")) {
            Map<?, ?> level = (Map<?, ?>) o;
            if (score <= num(level.get("max_score"))) {
                return Reply.ok("OK", Json.obj(
                        "course_passed", Json.obj("title", level.get("passed")),
                        "course_suggest", Json.obj("course_id", level.get("suggest_id"), "title", level.get("suggest"))));
            }
        }
        throw ApiError.badRequest("The score must be between 0 and 100.");
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> item(String section, String id) {
        Object v = ((Map<String, Object>) s.data().object(FILE).get(section)).get(id);
        if (v == null) throw new ApiError(404, ApiError.NOT_FOUND, "No " + section + " lesson " + id);
        return (Map<String, Object>) v;
    }

    private static List<?> list(Map<String, Object> m, String key) {
        return (List<?>) m.get(key);
    }

    /** A copy of the object with the named file-name fields turned into media addresses. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> media(Object o, String... keys) {
        Map<String, Object> m = (Map<String, Object>) Json.copy(o);
        for (String k : keys) {
            Object v = m.get(k);
            if (v instanceof String && !((String) v).isEmpty()) m.put(k, s.mediaUrl() + v);
        }
        return m;
    }

    private static long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return Long.parseLong(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Not a number: " + v);
        }
    }
}
