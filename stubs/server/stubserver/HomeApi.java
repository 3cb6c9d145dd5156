/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * The home page, the course lists and lessons behind it, and the learner's language, from
 * data/home/courses.json and data/home/languages.json (with data/countries.json). A course carries
 * the caller's learned lessons (Store's), a skill the share of its items whose saved answer was
 * understood (words, grammar and reading answers of that post id, sentences; a conversation's
 * saved stars), a lesson the mean of its skills; lessons marked vip are locked for a learner who is
 * not premium; a call without a valid token is answered as for such a learner. Image names in the
 * data are served from mediaUrl().
 *
 *   GET  home                      data [{id, title, datas:[{course_id|specialized_id, title, image_url}]}]
 *   GET  basic/course              type_id (0 basic, 1 specialized), page -> data [that section's courses]
 *                                  (all on page 1)
 *   GET  v1.2/basic/post, v1.2/specialized/post, v1.2/skill-advanced/post, v1.2/e-school/high/post
 *                                  course_id, page -> top-level current_page, data [lessons of that page]
 *                                  (an empty page ends the app's paging)
 *   GET  e-school/secondary/course, e-school/high/course  page -> data [that section's courses]
 *   GET  specialized, toeic        data [the SKILL_ADVANCE / TOEIC section's specializations]
 *   GET  specialized/course, toeic/course  specialized_id -> data [that specialization's courses]
 *   GET  toeic/post                as the lesson lists above (ToeicExamSpecialized reads the same fields)
 *   GET  specialized/course/detail course_id -> an overview made from the course (after CourseHubApi's)
 *   GET  specialized/post/skills   id (post id) -> data [skills of the lesson]
 *   GET  localized/countries       data [countries]
 *   GET  localized/support         country_id -> data [languages, each with localized.localized_id]
 *   POST user/localized/change     localized_id (token) -> stores it, and its country, on the account
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeApi {
    private final BackendServer s;
    private final ListeningApi listening;

    private HomeApi(BackendServer s) {
        this.s = s;
        this.listening = new ListeningApi(s);
    }

    static void register(BackendServer s) {
        HomeApi api = new HomeApi(s);
        s.route("GET", "home", api::home);
        // type_id 1 is the specialized list (SchoolSubjectActivity asks so), 0 the basic one.
        s.route("GET", "basic/course", r -> Reply.ok("OK", api.courseList(r, "1".equals(r.text("type_id")) ? "SPECIALIZED" : "BASIC")));
        s.route("GET", "e-school/secondary/course", r -> Reply.ok("OK", api.courseList(r, "ENGLISH_SECONDARY_SCHOOL")));
        s.route("GET", "e-school/high/course", r -> Reply.ok("OK", api.courseList(r, "ENGLISH_HIGH_SCHOOL")));
        s.route("GET", "specialized", r -> Reply.ok("OK", api.specializations("SKILL_ADVANCE")));
        s.route("GET", "specialized/course", r -> Reply.ok("OK", api.courseList(r, "SKILL_ADVANCE")));
        s.route("GET", "toeic", r -> Reply.ok("OK", api.specializations("TOEIC")));
        s.route("GET", "toeic/course", r -> Reply.ok("OK", api.courseList(r, "TOEIC")));
        s.route("GET", "specialized/course/detail", api::overview);
        for (String path : new String[]{"v1.2/basic/post", "v1.2/specialized/post", "v1.2/skill-advanced/post",
                "v1.2/e-school/high/post", "toeic/post"}) {
            s.route("GET", path, api::lessons);
        }
        s.route("GET", "specialized/post/skills", api::skills);
        s.route("GET", "localized/countries", r -> Reply.ok("OK", s.data().object("countries.json").get("countries")));
        s.route("GET", "localized/support", api::languages);
        s.route("POST", "user/localized/change", api::changeLanguage);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object v) {
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    private Map<String, Object> content() {
        return s.data().object("home/courses.json");
    }

    private String image(Map<String, Object> item) {
        return s.mediaUrl() + item.get("image");
    }

    private Reply home(Request r) {
        List<Object> sections = new ArrayList<>();
        for (Map<String, Object> section : list(content().get("sections"))) {
            List<Object> datas = new ArrayList<>();
            if (section.containsKey("specializations")) datas.addAll(specializations(String.valueOf(section.get("id"))));
            else for (Map<String, Object> c : list(section.get("courses"))) {
                Map<String, Object> d = Json.obj("course_id", c.get("course_id"), "title", c.get("title"),
                        "image_url", image(c));
                if (c.get("specialized_id") != null) d.put("specialized_id", c.get("specialized_id"));
                datas.add(d);
            }
            sections.add(Json.obj("id", section.get("id"), "title", section.get("title"), "datas", datas));
        }
        return Reply.ok("OK", sections);
    }

    /** A section's specializations as parseAdvance and ToeicModel read them (TOEIC ones with their type_id). */
    private List<Object> specializations(String sectionId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> section : list(content().get("sections"))) {
            if (!sectionId.equals(section.get("id"))) continue;
            for (Map<String, Object> sp : list(section.get("specializations"))) {
                Map<String, Object> d = Json.obj("specialized_id", sp.get("specialized_id"), "title", sp.get("title"),
                        "description", sp.get("description"), "image_url", image(sp));
                if (sp.get("type_id") != null) d.put("type_id", sp.get("type_id"));
                out.add(d);
            }
        }
        return out;
    }

    /**
     * The courses of one section as parseBasicSubject (and ToeicExamRoom) reads them, with the
     * caller's progress; a specialized_id parameter keeps that specialization's courses.
     */
    private List<Object> courseList(Request r, String sectionId) {
        Store.Account a = s.store().byToken(r.bearerToken());
        List<Object> out = new ArrayList<>();
        if (!r.text("page").isEmpty() && !r.text("page").equals("1")) return out;
        for (Map<String, Object> section : list(content().get("sections"))) {
            if (!sectionId.equals(section.get("id"))) continue;
            for (Map<String, Object> c : list(section.get("courses"))) {
                if (!r.text("specialized_id").isEmpty() && !r.text("specialized_id").equals(String.valueOf(c.get("specialized_id")))) continue;
                List<Map<String, Object>> lessons = list(c.get("lessons"));
                int done = 0;
                for (Map<String, Object> l : lessons) if (learned(a, c, l)) done++;
                out.add(Json.obj("course_id", c.get("course_id"), "title", c.get("title"),
                        "url", "", "image_url", image(c), "description", c.get("description"),
                        "lesson_count", String.valueOf(lessons.size()), "vocabulary_count", String.valueOf(lessons.size() * 5),
                        "sentences_count", String.valueOf(lessons.size() * 3),
                        "total_percent", lessons.isEmpty() ? 0 : done * 100 / lessons.size()));
            }
        }
        return out;
    }

    private Map<String, Object> course(String courseId) {
        for (Map<String, Object> section : list(content().get("sections"))) {
            for (Map<String, Object> c : list(section.get("courses"))) {
                if (String.valueOf(c.get("course_id")).equals(courseId)) return c;
            }
        }
        throw new ApiError(404, ApiError.NOT_FOUND, "No course " + courseId);
    }

    /** For the lesson saves: marks the lesson learned in every home course that holds it. */
    static void recordLesson(BackendServer s, Store.Account a, Object postId) {
        for (Map<String, Object> section : list(s.data().object("home/courses.json").get("sections"))) {
            for (Map<String, Object> c : list(section.get("courses"))) {
                for (Map<String, Object> l : list(c.get("lessons"))) {
                    if (String.valueOf(l.get("post_id")).equals(String.valueOf(postId))) {
                        s.store().recordLesson(a, ((Number) c.get("course_id")).longValue(), String.valueOf(postId));
                    }
                }
            }
        }
    }

    private boolean learned(Store.Account a, Map<String, Object> course, Map<String, Object> lesson) {
        if (a == null) return false;
        synchronized (s.store()) {
            for (Map<String, Object> e : a.learned) {
                if (String.valueOf(e.get("course_id")).equals(String.valueOf(course.get("course_id")))
                        && String.valueOf(e.get("lesson_id")).equals(String.valueOf(lesson.get("post_id")))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean locked(Store.Account a, Map<String, Object> lesson) {
        boolean premium;
        synchronized (s.store()) {
            premium = a != null && a.premiumUntil > Store.now();
        }
        return Boolean.TRUE.equals(lesson.get("vip")) && !premium;
    }

    private List<Object> skillsOf(Store.Account a, Map<String, Object> lesson) {
        boolean locked = locked(a, lesson);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> k : list(lesson.get("skills"))) {
            out.add(Json.obj("type_id", k.get("type_id"), "title", k.get("title"),
                    "total_percent", percent(a, String.valueOf(lesson.get("post_id")), String.valueOf(k.get("type_id"))),
                    "is_locked", locked, "is_enable", !locked));
        }
        return out;
    }

    /** A skill's percent from the caller's saved answers; 0 for a skill that saves none (speaking, TOEIC, whole video). */
    private long percent(Store.Account a, String postId, String type) {
        if (a == null) return 0;
        switch (type) {
            case "simulator": return listening.conversationPercent(a, postId);
            case "vocabulary": return s.store().share(a.answers, "vocabulary:" + postId + ":", wordIds(postId));
            case "grammar": return s.store().share(a.answers, "grammar:" + postId + ":", ids("practice/grammar.json", "lessons", postId, "questions", "question_id"));
            case "read": return s.store().share(a.answers, "reading:" + postId + ":", ids("practice/reading.json", "lessons", postId, "questions", "question_id"));
            case "listen": return s.store().share(a.understood, "preview:", ids("listening/lessons.json", "listen", postId, "previews", "preview_id"));
            default: return 0;
        }
    }

    /** The idKey of each item (listKey) of the lesson postId, kept under section in a data file. */
    private List<Object> ids(String file, String section, String postId, String listKey, String idKey) {
        Object lesson = ((Map<?, ?>) s.data().object(file).get(section)).get(postId);
        List<Object> out = new ArrayList<>();
        if (lesson != null) for (Map<String, Object> item : list(((Map<?, ?>) lesson).get(listKey))) out.add(item.get(idKey));
        return out;
    }

    /** The lesson's word ids: practice/vocabulary.json's, else the course hub's words of that lesson. */
    @SuppressWarnings("unchecked")
    private List<Object> wordIds(String postId) {
        Object ids = ((Map<?, ?>) s.data().object("practice/vocabulary.json").get("lessons")).get(postId);
        if (ids != null) return (List<Object>) ids;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : list(s.data().object("coursehub/course.json").get("lessons"))) {
            if (postId.equals(String.valueOf(l.get("post_id")))) {
                for (Map<String, Object> v : list(l.get("vocabulary"))) out.add(v.get("vocabulary_id"));
            }
        }
        return out;
    }

    private Reply lessons(Request r) {
        Store.Account a = s.store().byToken(r.bearerToken());
        Map<String, Object> course = course(r.required("course_id"));
        int page;
        try {
            page = r.text("page").isEmpty() ? 1 : Integer.parseInt(r.text("page"));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The page must be a number.");
        }
        int size = ((Number) content().get("page_size")).intValue();
        List<Map<String, Object>> all = list(course.get("lessons"));
        List<Object> data = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
            Map<String, Object> l = all.get(i);
            List<Object> skills = skillsOf(a, l);
            long sum = 0;
            for (Object k : skills) sum += (Long) ((Map<?, ?>) k).get("total_percent");
            Map<String, Object> lesson = Json.obj("post_id", l.get("post_id"), "relative_title", l.get("relative_title"),
                    "title", l.get("title"), "image_url", image(l), "description", l.get("description"),
                    "is_locked", locked(a, l), "is_enable", true,
                    "total_percent", skills.isEmpty() ? 0 : sum / skills.size(), "is_test", Boolean.TRUE.equals(l.get("is_test")),
                    "skills", skills);
            // A lesson with steps opens its steps screen (screen_name) instead of its skills.
            if (l.containsKey("steps")) {
                lesson.put("steps", l.get("steps"));
                lesson.put("screen_name", l.get("screen_name"));
            }
            data.add(lesson);
        }
        return Reply.json(200, Json.obj("status_code", 1, "error_code", 0, "message", "OK",
                "current_page", page, "data", data));
    }

    private Reply skills(Request r) {
        Store.Account a = s.store().byToken(r.bearerToken());
        String id = r.required("id");
        for (Map<String, Object> section : list(content().get("sections"))) {
            for (Map<String, Object> c : list(section.get("courses"))) {
                for (Map<String, Object> l : list(c.get("lessons"))) {
                    if (id.equals(String.valueOf(l.get("post_id")))) return Reply.ok("OK", skillsOf(a, l));
                }
            }
        }
        throw new ApiError(404, ApiError.NOT_FOUND, "No lesson " + id);
    }

    /** A course's overview made from its description and lesson titles (CourseHubApi answers first where its data has one). */
    private Reply overview(Request r) {
        s.requireUser(r);
        Map<String, Object> c = course(r.required("course_id"));
        List<Object> targets = new ArrayList<>();
        for (Map<String, Object> l : list(c.get("lessons"))) targets.add(l.get("title"));
        return Reply.ok("OK", Json.obj("course_id", c.get("course_id"), "title", c.get("title"), "url", "",
                "image_url", image(c), "description", c.get("description"), "content", c.get("description"),
                "targets", targets, "discuss_count", 0, "student_count", 0, "rating_average", 0, "ratings", new ArrayList<>()));
    }

    private List<Map<String, Object>> supported(String countryId) {
        Object bycountry = s.data().object("home/languages.json").get("support");
        return list(((Map<?, ?>) bycountry).get(countryId));
    }

    private Reply languages(Request r) {
        String countryId = r.required("country_id");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : supported(countryId)) {
            out.add(Json.obj("country_id", countryId, "code", l.get("code"), "language_code", l.get("language_code"),
                    "name", l.get("name"), "localized", Json.obj("localized_id", l.get("localized_id"))));
        }
        return Reply.ok("OK", out);
    }

    private Reply changeLanguage(Request r) {
        Store.Account a = s.requireUser(r);
        String localizedId = r.required("localized_id");
        // The account's own country is kept when it offers the language; else the first that does.
        List<String> countries = new ArrayList<>();
        synchronized (s.store()) {
            if (!a.countryId.isEmpty()) countries.add(a.countryId);
        }
        for (Object k : ((Map<?, ?>) s.data().object("home/languages.json").get("support")).keySet()) {
            countries.add(String.valueOf(k));
        }
        for (String countryId : countries) {
            for (Map<String, Object> l : supported(countryId)) {
                if (localizedId.equals(String.valueOf(l.get("localized_id")))) {
                    synchronized (s.store()) {
                        a.countryId = countryId;
                        a.localizedId = localizedId;
                    }
                    return Reply.ok("Language changed", null);
                }
            }
        }
        throw ApiError.badRequest("The localized_id " + localizedId + " is not supported.");
    }
}
