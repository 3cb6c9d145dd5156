/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Lessons of the vocabulary, grammar and reading skills, from data/practice/*.json, and the
 * answers saved from their practices (kept per user in Store.Account.answers, so the next fetch
 * of a lesson's words or questions shows what was understood). Media names become mediaUrl() URLs.
 *
 *   GET  v1.1/specialized/vocabulary            id, is_understand? -> the lesson's words
 *   POST v1.1/specialized/question/vocabulary   id, ids (comma-joined word ids) -> questions
 *   POST v1.1/my-voca/question                  ids                              -> questions
 *   POST specialized/question/vocabulary/save   {"id", "data":[{"id", "is_understand":1|0}]} (token)
 *   POST learn-play/question/vocabulary/result  same body (token)
 *   POST my-voca/question/result                same body, no id (token)
 *   GET  v1.1/specialized/grammar               id -> {grammars, questions}
 *   POST specialized/grammar/question/result    {"id", "data":[{"question_id", "is_understand"}]} (token)
 *   GET  specialized/reading                    id -> {vocabulary_count, sentences, questions}
 *   GET  specialized/reading/question           id, is_understand? -> questions
 *   POST specialized/reading/question/result    {"id", "data":[{"question_id", "is_understand"}]} (token)
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PracticeApi {
    private final BackendServer s;

    private PracticeApi(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        PracticeApi api = new PracticeApi(s);
        s.route("GET", "v1.1/specialized/vocabulary", api::words);
        s.route("POST", "v1.1/specialized/question/vocabulary", api::wordQuestions);
        s.route("POST", "v1.1/my-voca/question", api::wordQuestions);
        s.route("POST", "specialized/question/vocabulary/save", r -> api.save(r, "vocabulary", "id"));
        s.route("POST", "learn-play/question/vocabulary/result", r -> api.save(r, "learn-play", "id"));
        s.route("POST", "my-voca/question/result", r -> api.save(r, "my-voca", "id"));
        s.route("GET", "v1.1/specialized/grammar", api::grammar);
        s.route("POST", "specialized/grammar/question/result", r -> api.save(r, "grammar", "question_id"));
        s.route("GET", "specialized/reading", api::reading);
        s.route("GET", "specialized/reading/question", api::readingQuestions);
        s.route("POST", "specialized/reading/question/result", r -> api.save(r, "reading", "question_id"));
    }

    // ---- vocabulary ----

    private Reply words(Request r) {
        String postId = r.required("id");
        String filter = r.text("is_understand");
        Store.Account a = s.store().byToken(r.bearerToken());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : lessonWords(postId)) {
            String id = String.valueOf(w.get("vocabulary_id"));
            boolean understood = s.store().understood(a, "vocabulary", postId, id);
            if (!filter.isEmpty() && understood != (filter.equals("true") || filter.equals("1"))) continue;
            out.add(Json.obj("vocabulary_id", w.get("vocabulary_id"), "word", w.get("word"), "kind_of", w.get("kind_of"),
                    "meaning", w.get("meaning"), "pronunciation", w.get("pronunciation"),
                    "sound_url", s.mediaUrl() + w.get("sound"), "is_user", false, "is_understand", understood,
                    "image_url", "", "sample_english", w.get("sample_english"), "sample_vietnam", w.get("sample_vietnam")));
        }
        return Reply.ok("OK", out);
    }

    /** The questions about the asked words (ids), in the order asked. */
    @SuppressWarnings("unchecked")
    private Reply wordQuestions(Request r) {
        List<Object> out = new ArrayList<>();
        for (String id : r.required("ids").split(",")) {
            Map<String, Object> w = word(id.trim());
            if (w == null) throw ApiError.badRequest("No word " + id);
            Map<String, Object> vocabulary = Json.obj("vocabulary_id", w.get("vocabulary_id"), "word", w.get("word"),
                    "kind_of", w.get("kind_of"), "meaning", w.get("meaning"), "original_meaning", w.get("original_meaning"),
                    "pronunciation", w.get("pronunciation"), "sound_url", s.mediaUrl() + w.get("sound"), "image_url", "");
            for (Object q : (List<Object>) w.get("questions")) {
                Map<String, Object> question = (Map<String, Object>) Json.copy(q);
                question.put("vocabulary", vocabulary);
                out.add(question);
            }
        }
        return Reply.ok("OK", out);
    }

    // ---- grammar and reading ----

    @SuppressWarnings("unchecked")
    private Reply grammar(Request r) {
        Map<String, Object> lesson = lesson("grammar.json", r.required("id"));
        for (Object g : (List<Object>) lesson.get("grammars")) {
            for (Object e : (List<Object>) ((Map<String, Object>) g).get("extras")) {
                for (Object x : (List<Object>) ((Map<String, Object>) e).get("examples")) {
                    Map<String, Object> example = (Map<String, Object>) x;
                    example.put("audio_url", s.mediaUrl() + example.get("audio_url"));
                }
            }
        }
        return Reply.ok("OK", lesson);
    }

    private Reply reading(Request r) {
        String postId = r.required("id");
        Map<String, Object> lesson = lesson("reading.json", postId);
        lesson.put("vocabulary_count", lessonWords(postId).size());
        lesson.put("questions", readQuestions(r, postId, ""));
        return Reply.ok("OK", lesson);
    }

    private Reply readingQuestions(Request r) {
        String postId = r.required("id");
        return Reply.ok("OK", readQuestions(r, postId, r.text("is_understand")));
    }

    @SuppressWarnings("unchecked")
    private List<Object> readQuestions(Request r, String postId, String filter) {
        Store.Account a = s.store().byToken(r.bearerToken());
        List<Object> out = new ArrayList<>();
        for (Object o : (List<Object>) lesson("reading.json", postId).get("questions")) {
            Map<String, Object> q = (Map<String, Object>) o;
            boolean understood = s.store().understood(a, "reading", postId, String.valueOf(q.get("question_id")));
            if (!filter.isEmpty() && understood != (filter.equals("true") || filter.equals("1"))) continue;
            q.put("is_understand", understood);
            out.add(q);
        }
        return out;
    }

    // ---- saved answers ----

    /** Stores each item's answer under the lesson's post id ("" for the user's own words); the lesson is learned. */
    private Reply save(Request r, String kind, String itemKey) {
        Store.Account a = s.requireUser(r);
        String postId = r.text("id");
        List<Object> data = r.jsonList("data");
        if (data.isEmpty()) throw ApiError.badRequest("The data field is required.");
        int saved = 0;
        for (Object o : data) {
            if (!(o instanceof Map)) throw ApiError.badRequest("Each data entry must be an object.");
            Map<?, ?> e = (Map<?, ?>) o;
            Object id = e.get(itemKey);
            if (id == null) throw ApiError.badRequest("The " + itemKey + " field is required.");
            Object v = e.get("is_understand");
            boolean understood = Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).intValue() == 1);
            s.store().saveAnswer(a, kind, postId, String.valueOf(id), understood);
            saved++;
        }
        if (!kind.equals("learn-play")) HomeApi.recordLesson(s, a, postId);
        return Reply.ok("Saved " + saved + " answers", null);
    }

    // ---- content files ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> lesson(String file, String postId) {
        Object lesson = ((Map<String, Object>) s.data().object("practice/" + file).get("lessons")).get(postId);
        if (lesson == null) throw new ApiError(404, ApiError.NOT_FOUND, "No lesson " + postId);
        return (Map<String, Object>) lesson;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> lessonWords(String postId) {
        Object ids = ((Map<String, Object>) s.data().object("practice/vocabulary.json").get("lessons")).get(postId);
        if (ids == null) throw new ApiError(404, ApiError.NOT_FOUND, "No lesson " + postId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : (List<Object>) ids) out.add(word(String.valueOf(id)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> word(String id) {
        for (Object o : (List<Object>) s.data().object("practice/vocabulary.json").get("words")) {
            if (id.equals(String.valueOf(((Map<String, Object>) o).get("vocabulary_id")))) return (Map<String, Object>) o;
        }
        return null;
    }
}
