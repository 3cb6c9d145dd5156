/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * The course hub: what the download hub, the skill hub, the lesson test, the TOEIC rooms, the
 * placement test's start and the course overview ask for. Content comes from
 * data/coursehub/course.json (media names there are served under server.mediaUrl()), a lesson's
 * sentences from data/listening/lessons.json; what a learner saves (lesson test answers, TOEIC
 * answers and time left) goes to Store and shows in the later fetches. Every call needs a token.
 *
 *   POST v1.1/specialized/question/vocabulary, learn-play/question/vocabulary  id, ids  -> one question
 *        per chosen word (LearnPlayApi answers the second for the videos' posts)
 *   GET  learn-play/vocabulary, v1.1/specialized/vocabulary  id  -> the lesson's new words, is_understand
 *        from saved answers (PracticeApi answers the second first, for its own lessons)
 *   POST specialized/question/vocabulary/save  {id, data:[{id, is_understand 0|1}]}
 *   POST v1.1/specialized/question/listen/result  {listen_id, data:[{id, is_understand}]}
 *   GET  specialized/post/test/check  id         -> {passed, message, percent} from saved answers
 *   GET  specialized/post/skills      id         -> skills with total_percent from saved answers (the
 *        simulator skill's from the conversation's saved scores, worked out by ListeningApi)
 *   GET  toeic/question               id         -> ToeicEntity at the top level (Gson):
 *        status 0|1|2, time_left, time_to_do (minutes), data: groups with the saved "last" choice
 *   POST toeic/question/answers  {id, time_left, status 1 (left) | 2 (submitted: the lesson is learned), datas:[{question_id, choice}]}
 *   GET  toeic/question/reset         id         -> forgets the sitting
 *   GET  specialized/course/detail    course_id  -> the course overview (HomeApi's for the other courses)
 *   GET  basic/post/initial                      -> {post_id} of the placement test's lesson
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class CourseHubApi {
    private static final String FILE = "coursehub/course.json";

    private final BackendServer s;
    private final ListeningApi listening;

    private CourseHubApi(BackendServer s) {
        this.s = s;
        this.listening = new ListeningApi(s);
    }

    static void register(BackendServer s) {
        CourseHubApi api = new CourseHubApi(s);
        s.route("POST", "v1.1/specialized/question/vocabulary", api::vocabularyQuestions);
        s.route("POST", "learn-play/question/vocabulary", api::vocabularyQuestions);
        s.route("GET", "learn-play/vocabulary", api::newWords);
        s.route("GET", "v1.1/specialized/vocabulary", api::newWords);
        s.route("GET", "specialized/post/test/check", api::testCheck);
        s.route("GET", "specialized/post/skills", api::skills);
        s.route("GET", "toeic/question", api::toeicQuestions);
        s.route("POST", "toeic/question/answers", api::toeicAnswers);
        s.route("GET", "toeic/question/reset", api::toeicReset);
        s.route("GET", "specialized/course/detail", api::courseDetail);
        s.route("GET", "basic/post/initial", r -> {
            s.requireUser(r);
            return Reply.ok("OK", Json.obj("post_id", s.data().object(FILE).get("placement_post_id")));
        });
    }

    // ---- content lookups ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String list, String key, String id) {
        for (Object o : (List<Object>) s.data().object(FILE).get(list)) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (String.valueOf(m.get(key)).equals(id)) return m;
        }
        throw new ApiError(404, ApiError.NOT_FOUND, "No " + list + " item " + id);
    }

    private Map<String, Object> lesson(Request r) {
        return find("lessons", "post_id", r.required("id"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) (List<?>) m.get(key);
    }

    /** The lesson's sentences, kept with its listening content under the same post id. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> previews(Map<String, Object> lesson) {
        Map<String, Object> listen = (Map<String, Object>) s.data().object("listening/lessons.json").get("listen");
        return items((Map<String, Object>) listen.get(String.valueOf(lesson.get("post_id"))), "previews");
    }

    private Map<String, Object> withMedia(Map<String, Object> m, String key) {
        Object name = m.get(key);
        if (name instanceof String && !((String) name).isEmpty()) m.put(key, s.mediaUrl() + name);
        return m;
    }

    /** Percent of the given items (kind "vocabulary" or "preview") saved as understood. */
    private int percent(Store.Account a, String kind, List<Map<String, Object>> list, String idKey) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> m : list) ids.add(m.get(idKey));
        return (int) s.store().share(a.understood, kind + ":", ids);
    }

    // ---- lessons ----

    private Reply vocabularyQuestions(Request r) {
        s.requireUser(r);
        Map<String, Object> lesson = lesson(r);
        List<String> ids = Arrays.asList(r.text("ids").split(","));
        List<Object> choices = new ArrayList<>();
        for (Map<String, Object> v : items(lesson, "vocabulary")) choices.add(v.get("word"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : items(lesson, "vocabulary")) {
            if (!ids.contains(String.valueOf(v.get("vocabulary_id")))) continue;
            out.add(Json.obj("title", "Chọn từ đúng", "type_id", "choose_correct_answers",
                    "description", v.get("meaning"), "vocabulary", withMedia(v, "sound_url"), "choices", choices));
        }
        return Reply.ok("OK", out);
    }

    private Reply newWords(Request r) {
        Store.Account a = s.requireUser(r);
        List<Object> out = new ArrayList<>();
        synchronized (s.store()) {
            for (Map<String, Object> v : items(lesson(r), "vocabulary")) {
                v.put("is_user", false);
                v.put("is_understand", Boolean.TRUE.equals(a.understood.get("vocabulary:" + v.get("vocabulary_id"))));
                out.add(withMedia(v, "sound_url"));
            }
        }
        return Reply.ok("OK", out);
    }

    private Reply testCheck(Request r) {
        Store.Account a = s.requireUser(r);
        Map<String, Object> lesson = lesson(r);
        int words = items(lesson, "vocabulary").size();
        List<Map<String, Object>> previews = previews(lesson);
        int sentences = previews.size();
        int percent;
        synchronized (s.store()) {
            percent = (percent(a, "vocabulary", items(lesson, "vocabulary"), "vocabulary_id") * words
                    + percent(a, "preview", previews, "preview_id") * sentences) / (words + sentences);
        }
        boolean passed = percent >= ((Number) lesson.get("pass_percent")).intValue();
        String message = passed ? "You passed the lesson test with " + percent + "%."
                : "You need " + lesson.get("pass_percent") + "% to pass; you got " + percent + "%.";
        return Reply.ok("OK", Json.obj("passed", passed, "message", message, "percent", percent));
    }

    private Reply skills(Request r) {
        Store.Account a = s.requireUser(r);
        Map<String, Object> lesson = lesson(r);
        List<Object> out = new ArrayList<>();
        synchronized (s.store()) {
            for (Map<String, Object> skill : items(lesson, "skills")) {
                String type = String.valueOf(skill.get("type_id"));
                long p = type.equals("vocabulary") ? percent(a, "vocabulary", items(lesson, "vocabulary"), "vocabulary_id")
                        : type.equals("listen") ? percent(a, "preview", previews(lesson), "preview_id")
                        : type.equals("simulator") ? listening.conversationPercent(a, lesson.get("post_id").toString()) : 0;
                out.add(Json.obj("type_id", type, "title", skill.get("title"), "total_percent", p,
                        "is_locked", false, "is_enable", true));
            }
        }
        return Reply.ok("OK", out);
    }

    // ---- TOEIC ----

    private Reply toeicQuestions(Request r) {
        Store.Account a = s.requireUser(r);
        Map<String, Object> room = find("toeic", "post_id", r.required("id"));
        double full = ((Number) room.get("time_to_do")).doubleValue();
        List<Object> groups = new ArrayList<>();
        int status;
        double left;
        synchronized (s.store()) {
            Store.ToeicSitting sitting = a.toeic.get(r.text("id"));
            status = sitting == null ? 0 : sitting.status;
            left = sitting == null ? full : sitting.timeLeft;
            for (Map<String, Object> g : items(room, "groups")) {
                for (Map<String, Object> q : items(g, "datas")) {
                    Integer choice = sitting == null ? null : sitting.choices.get(((Number) q.get("question_id")).intValue());
                    if (choice != null) q.put("last", Json.obj("choice_index", choice));
                }
                groups.add(withMedia(g, "audio_url"));
            }
        }
        return Reply.json(200, Json.obj("status_code", 1, "error_code", 0, "message", "OK",
                "status", status, "time_left", left, "time_to_do", full, "data", groups));
    }

    @SuppressWarnings("unchecked")
    private Reply toeicAnswers(Request r) {
        Store.Account a = s.requireUser(r);
        String id = r.required("id");
        find("toeic", "post_id", id);
        synchronized (s.store()) {
            Store.ToeicSitting sitting = a.toeic.computeIfAbsent(id, k -> new Store.ToeicSitting());
            sitting.status = r.text("status").equals("2") ? 2 : 1;
            sitting.timeLeft = Double.parseDouble(r.required("time_left"));
            for (Object o : r.jsonList("datas")) {
                Map<String, Object> d = (Map<String, Object>) o;
                sitting.choices.put(((Number) d.get("question_id")).intValue(), ((Number) d.get("choice")).intValue());
            }
        }
        if (r.text("status").equals("2")) HomeApi.recordLesson(s, a, id);
        return Reply.ok("Saved", null);
    }

    private Reply toeicReset(Request r) {
        Store.Account a = s.requireUser(r);
        synchronized (s.store()) {
            a.toeic.remove(r.required("id"));
        }
        return Reply.ok("Reset", null);
    }

    // ---- courses ----

    private Reply courseDetail(Request r) {
        s.requireUser(r);
        return Reply.ok("OK", find("courses", "course_id", r.required("course_id")));
    }
}
