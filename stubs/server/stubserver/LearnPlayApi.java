/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Learn & Play videos, the online dictionary and the user's word list, from
 * data/learnplay/videos.json and data/learnplay/dictionary.json (media names resolve under
 * mediaUrl()). "post" is a video's post_id, or an episode's for a movie.
 *
 *   GET  learn-play/category        type_id                      -> [{category_id, title}]
 *   GET  learn-play                 type_id, category_id, special, page (10 a page) -> videos
 *   GET  learn-play/{type}/detail   id (video id)                 -> media_url or episode/episodes
 *   GET  learn-play/subtitle        id (post)                     -> subtitle lines
 *   GET  learn-play/question/listen id (post)                     -> listening questions
 *   GET  learn-play/vocabulary      id (post; token optional)     -> my words of the post, then suggested
 *   POST learn-play/question/vocabulary id (post), ids (of those words) -> the questions of their entries
 *   POST learn-play/vocabulary/add  id, dictionary_id, kind_of, meaning (token)
 *   POST specialized/vocabulary/add id, dictionary_id, kind_of, meaning (token)
 *   POST learn-play/saved           id (post), type_id, video_id, status (token)
 *   GET  learn-play/saved/list      page (token)                  -> saved videos, latest first
 *   GET  dictionary/detail          word or id                    -> the entry, 404 when unknown
 *   GET  dictionary/example         word                          -> subtitle lines using the word
 *   POST dictionary/sync            {"datas":[{dictionary_id, kind_of, meaning, type_id}]} (token)
 *   GET  user-voca                  is_understand, start_date, end_date (dd/MM/yyyy), order (a-z|z-a), page (token)
 *   POST user-voca/delete           ids "4,9" (token)
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Registers the Learn & Play, dictionary and word-list routes on the BackendServer passed to
 * register. Each handler answers by scanning the video and dictionary data files that server
 * loads, together with the account's words and saved videos kept in its Store, and lists are paged
 * ten items at a time.
 */
@SuppressWarnings("unchecked")
final class LearnPlayApi {
    private static final int PAGE = 10;
    private final BackendServer s;
    private final Store store;

    private LearnPlayApi(BackendServer s) {
        this.s = s;
        this.store = s.store();
    }

    static void register(BackendServer s) {
        LearnPlayApi api = new LearnPlayApi(s);
        s.route("GET", "learn-play/category", api::categories);
        s.route("GET", "learn-play", api::list);
        s.route("GET", "learn-play/{type}/detail", api::detail);
        s.route("GET", "learn-play/subtitle", r -> Reply.ok("OK", api.post(r).get("subtitles")));
        s.route("GET", "learn-play/question/listen", r -> Reply.ok("OK", api.video(r).get("questions")));
        s.route("GET", "learn-play/vocabulary", r -> Reply.ok("OK", api.postWords(r)));
        s.route("POST", "learn-play/question/vocabulary", api::wordQuestions);
        s.route("POST", "learn-play/vocabulary/add", r -> api.addWord(r, "learn-play"));
        s.route("POST", "specialized/vocabulary/add", r -> api.addWord(r, "specialized"));
        s.route("POST", "learn-play/saved", api::saveVideo);
        s.route("GET", "learn-play/saved/list", api::savedList);
        s.route("GET", "dictionary/detail", api::dictionaryDetail);
        s.route("GET", "dictionary/example", api::examples);
        s.route("POST", "dictionary/sync", api::sync);
        s.route("GET", "user-voca", api::myWords);
        s.route("POST", "user-voca/delete", api::deleteWords);
    }

    // ---- content ----

    private Map<String, Object> content() {
        return s.data().object("learnplay/videos.json");
    }

    private List<Map<String, Object>> videos() {
        return (List<Map<String, Object>>) (List<?>) content().get("videos");
    }

    private List<Object> categoriesOf(String type) {
        Object list = ((Map<String, Object>) content().get("categories")).get(type);
        return list instanceof List ? (List<Object>) list : new ArrayList<>();
    }

    private Reply categories(Request r) {
        return Reply.ok("OK", categoriesOf(r.required("type_id")));
    }

    private Reply list(Request r) {
        String type = r.text("type_id");
        String category = r.text("category_id");
        boolean special = "true".equals(r.text("special"));
        int page = r.text("page").isEmpty() ? 1 : Integer.parseInt(r.text("page"));
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> v : videos()) {
            if (!type.isEmpty() && !type.equals(v.get("type"))) continue;
            if (!category.isEmpty() && !((List<Object>) v.get("categories")).contains((long) num(category))) continue;
            if (special && !Boolean.TRUE.equals(v.get("special"))) continue;
            found.add(summary(v));
        }
        return Reply.ok("OK", page(found, page));
    }

    /** A video as parseLearnPlay and parseDetailUserInfo read it. */
    private Map<String, Object> summary(Map<String, Object> v) {
        List<Object> cats = new ArrayList<>();
        for (Object c : categoriesOf((String) v.get("type"))) {
            if (((List<Object>) v.get("categories")).contains(((Map<String, Object>) c).get("category_id"))) cats.add(c);
        }
        String media = v.containsKey("media") ? (String) v.get("media")
                : (String) ((Map<String, Object>) ((List<Object>) v.get("episodes")).get(0)).get("media");
        return Json.obj("id", v.get("id"), "title", v.get("title"), "url", s.mediaUrl() + media,
                "image_url", s.mediaUrl() + v.get("image"), "level", v.get("level"),
                "view_count", v.get("view_count"), "subcribed_count", v.get("subcribed_count"), "categories", cats);
    }

    private Map<String, Object> videoById(String type, String id) {
        for (Map<String, Object> v : videos()) {
            if (String.valueOf(v.get("id")).equals(id) && (type == null || type.equals(v.get("type")))) return v;
        }
        throw new ApiError(400, ApiError.NOT_FOUND, "No " + (type == null ? "" : type + " ") + "video " + id);
    }

    private Reply detail(Request r) {
        Map<String, Object> v = videoById(r.pathParam("type"), r.required("id"));
        Map<String, Object> d = Json.obj("id", String.valueOf(v.get("id")), "post_id", v.get("post_id"),
                "title", v.get("title"), "title_vi", v.get("title_vi"));
        if (v.containsKey("episodes")) {
            List<Object> eps = new ArrayList<>();
            for (Object o : (List<Object>) v.get("episodes")) {
                Map<String, Object> e = (Map<String, Object>) o;
                eps.add(Json.obj("episode_id", e.get("episode_id"), "post_id", e.get("post_id"),
                        "episode_number", e.get("episode_number"), "title", e.get("title"),
                        "media_url", s.mediaUrl() + e.get("media")));
            }
            d.put("episode", eps.get(0));
            d.put("episodes", eps);
        } else {
            d.put("media_url", s.mediaUrl() + v.get("media"));
        }
        return Reply.ok("OK", d);
    }

    /** The video or movie episode whose post_id is the "id" parameter (subtitles, media). */
    private Map<String, Object> post(Request r) {
        String id = r.required("id");
        for (Map<String, Object> v : videos()) {
            if (id.equals(v.get("post_id")) && v.containsKey("subtitles")) return v;
            if (v.containsKey("episodes")) {
                for (Object e : (List<Object>) v.get("episodes")) {
                    if (id.equals(((Map<String, Object>) e).get("post_id"))) return (Map<String, Object>) e;
                }
            }
        }
        throw new ApiError(400, ApiError.NOT_FOUND, "No post " + id);
    }

    /** The video a post belongs to (questions and suggested words are per video). */
    private Map<String, Object> video(Request r) {
        Map<String, Object> p = post(r);
        if (p.containsKey("questions")) return p;
        for (Map<String, Object> v : videos()) {
            if (v.containsKey("episodes") && ((List<Object>) v.get("episodes")).contains(p)) return v;
        }
        throw new IllegalStateException("episode without a video");
    }

    // ---- words ----

    private Map<String, Object> entry(int dictionaryId) {
        for (Object o : (List<Object>) s.data().object("learnplay/dictionary.json").get("words")) {
            Map<String, Object> w = (Map<String, Object>) o;
            if (((Number) w.get("dictionary_id")).intValue() == dictionaryId) return w;
        }
        return null;
    }

    private Map<String, Object> entryByWord(String word) {
        for (Object o : (List<Object>) s.data().object("learnplay/dictionary.json").get("words")) {
            Map<String, Object> w = (Map<String, Object>) o;
            if (((String) w.get("word")).equalsIgnoreCase(word.trim())) return w;
        }
        return null;
    }

    /** A word as parseNewWord and parseMyVocal read it; kind and meaning may be the user's pick. */
    private Map<String, Object> wordJson(long id, Map<String, Object> e, String kindOf, String meaning,
                                         boolean isUser, boolean understood) {
        Map<String, Object> ex = (Map<String, Object>) ((List<Object>) ((Map<String, Object>)
                ((List<Object>) e.get("meanings")).get(0)).get("example")).get(0);
        return Json.obj("vocabulary_id", id, "dictionary_id", e.get("dictionary_id"), "word", e.get("word"),
                "kind_of", kindOf, "meaning", meaning, "pronunciation", e.get("pronunciation"),
                "sound_url", s.mediaUrl() + e.get("sound"), "is_user", isUser, "is_understand", understood,
                "image_url", s.mediaUrl() + "cover.png", "sample_english", ex.get("english_text"),
                "sample_vietnam", ex.get("vietnam_text"));
    }

    private List<Map<String, Object>> postWords(Request r) {
        Map<String, Object> v = video(r);
        String postId = r.required("id");
        Store.Account a = store.byToken(r.bearerToken());
        List<Map<String, Object>> out = new ArrayList<>();
        Set<Integer> mine = new HashSet<>();
        if (a != null) {
            for (Store.MyWord w : store.myWords(a)) {
                Map<String, Object> e = entry(w.dictionaryId);
                if (e == null || !postId.equals(w.postId)) continue;
                mine.add(w.dictionaryId);
                out.add(wordJson(w.id, e, w.kindOf, w.meaning, true, w.understood));
            }
        }
        for (Object id : (List<Object>) v.get("words")) {
            Map<String, Object> e = entry(((Number) id).intValue());
            if (e != null && !mine.contains(((Number) id).intValue())) {
                out.add(wordJson(((Number) id).longValue(), e, (String) e.get("kind_of"), (String) e.get("meaning"), false, false));
            }
        }
        return out;
    }

    /** The questions of the asked words among the post's (ids as learn-play/vocabulary gave them). */
    private Reply wordQuestions(Request r) {
        List<String> ids = Arrays.asList(r.required("ids").split(","));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : postWords(r)) {
            if (!ids.contains(String.valueOf(w.get("vocabulary_id")))) continue;
            Map<String, Object> e = entry(((Number) w.get("dictionary_id")).intValue());
            w.put("original_meaning", e.get("meaning"));
            for (Object q : (List<Object>) e.getOrDefault("questions", new ArrayList<>())) {
                ((Map<String, Object>) q).put("vocabulary", w);
                out.add(q);
            }
        }
        return Reply.ok("OK", out);
    }

    private Reply addWord(Request r, String source) {
        Store.Account a = s.requireUser(r);
        String postId = r.required("id");
        int dictionaryId = num(r.required("dictionary_id"));
        if (entry(dictionaryId) == null) throw new ApiError(400, ApiError.NOT_FOUND, "No word " + dictionaryId);
        store.addMyWord(a, dictionaryId, r.required("kind_of"), r.required("meaning"), source, postId, 1);
        return Reply.ok("The word has been added to your list.", null);
    }

    private Reply dictionaryDetail(Request r) {
        Map<String, Object> e = r.has("word") ? entryByWord(r.text("word")) : entry(num(r.required("id")));
        if (e == null) {
            throw new ApiError(400, ApiError.NOT_FOUND, "The dictionary has no word " + (r.has("word") ? r.text("word") : r.text("id")) + ".");
        }
        Map<String, Object> d = Json.obj("dictionary_id", e.get("dictionary_id"), "word", e.get("word"),
                "kind_of", e.get("kind_of"), "meaning", e.get("meaning"), "pronunciation", e.get("pronunciation"),
                "sound_url", s.mediaUrl() + e.get("sound"), "meanings", e.get("meanings"), "extras", e.get("extras"));
        return Reply.ok("OK", d);
    }

    private Reply examples(Request r) {
        Pattern p = Pattern.compile("\\b" + Pattern.quote(r.required("word")) + "\\b", Pattern.CASE_INSENSITIVE);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : videos()) {
            List<Map<String, Object>> posts = new ArrayList<>();
            if (v.containsKey("episodes")) posts.addAll((List<Map<String, Object>>) (List<?>) v.get("episodes"));
            else posts.add(v);
            for (Map<String, Object> post : posts) {
                for (Object o : (List<Object>) post.get("subtitles")) {
                    Map<String, Object> line = (Map<String, Object>) o;
                    if (!p.matcher((String) line.get("english_text")).find()) continue;
                    out.add(Json.obj("start_time", line.get("start_time"), "end_time", line.get("end_time"),
                            "english_text", line.get("english_text"), "vietnam_text", line.get("vietnam_text"),
                            "audio_url", s.mediaUrl() + post.get("media")));
                }
            }
        }
        return Reply.ok("OK", out);
    }

    private Reply sync(Request r) {
        Store.Account a = s.requireUser(r);
        List<Object> datas = r.jsonList("datas");
        if (datas.isEmpty()) throw ApiError.badRequest("The datas field is required.");
        for (Object o : datas) {
            Map<String, Object> d = (Map<String, Object>) o;
            int id = num(String.valueOf(d.get("dictionary_id")));
            if (entry(id) == null) continue; // not in the online dictionary: nothing to keep
            store.addMyWord(a, id, String.valueOf(d.get("kind_of")), String.valueOf(d.get("meaning")), "sync", "",
                    num(String.valueOf(d.get("type_id"))));
        }
        return Reply.ok("Your words have been synced.", null);
    }

    // ---- the user's list ----

    private Reply myWords(Request r) {
        Store.Account a = s.requireUser(r);
        String understand = r.text("is_understand");
        long from = day(r.text("start_date")), to = day(r.text("end_date"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.MyWord w : store.myWords(a)) {
            Map<String, Object> e = entry(w.dictionaryId);
            if (e == null) continue;
            if (!understand.isEmpty() && w.understood != understand.equals("1")) continue;
            if (from >= 0 && to >= 0 && (w.at < from || w.at >= to + 86400)) continue;
            out.add(wordJson(w.id, e, w.kindOf, w.meaning, true, w.understood));
        }
        String order = r.text("order");
        if (order.equals("a-z") || order.equals("z-a")) {
            out.sort((x, y) -> ((String) x.get("word")).compareToIgnoreCase((String) y.get("word")) * (order.equals("a-z") ? 1 : -1));
        }
        int page = r.text("page").isEmpty() ? 1 : num(r.text("page"));
        Map<String, Object> reply = Json.obj("status_code", 1, "error_code", 0, "message", "OK",
                "total", out.size(), "data", page(new ArrayList<>(out), page));
        return Reply.json(200, reply);
    }

    private Reply deleteWords(Request r) {
        Store.Account a = s.requireUser(r);
        Set<Long> ids = new HashSet<>();
        for (String id : r.required("ids").split(",")) ids.add(Long.parseLong(id.trim()));
        int n = store.deleteMyWords(a, ids);
        if (n == 0) throw new ApiError(400, ApiError.NOT_FOUND, "None of these words is in your list.");
        return Reply.ok(n + " words deleted", null);
    }

    // ---- saved videos ----

    private Reply saveVideo(Request r) {
        Store.Account a = s.requireUser(r);
        String type = r.required("type_id").toLowerCase(Locale.ROOT);
        Map<String, Object> v = videoById(type, r.required("video_id"));
        store.saveVideo(a, type, ((Number) v.get("id")).intValue(), r.required("id"), num(r.required("status")));
        return Reply.ok("Saved", null);
    }

    private Reply savedList(Request r) {
        Store.Account a = s.requireUser(r);
        List<Object> out = new ArrayList<>();
        for (Store.SavedVideo sv : store.savedVideos(a)) {
            Map<String, Object> item = summary(videoById(sv.typeId, String.valueOf(sv.videoId)));
            item.put("saved_id", sv.savedId);
            item.put("type_id", sv.typeId);
            item.put("status", sv.status);
            out.add(item);
        }
        int page = r.text("page").isEmpty() ? 1 : num(r.text("page"));
        return Reply.ok("OK", page(out, page));
    }

    // ---- helpers ----

    private static List<Object> page(List<Object> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Not a number: " + text);
        }
    }

    /** dd/MM/yyyy as the epoch second of that UTC day, or -1 when absent. */
    private static long day(String text) {
        if (text.isEmpty()) return -1;
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(text).getTime() / 1000L;
        } catch (ParseException e) {
            throw ApiError.badRequest("Not a date: " + text);
        }
    }
}
