/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Learning time and progress.
 *   POST statistic/save           JSON {"datas":[{"date":<epoch s>,"total_minute":<n>}, ...]}
 *                                 (or form fields date + total_minute); adds the minutes to the
 *                                 user's UTC day of each date.
 *   POST setting/save             JSON target_number (the daily goal), remind_level (the reminder plan)
 *   GET  v1.2/profile/statistic   data {charts, target, learning_process, achievements} as
 *                                 ParseJsonUtils.parseUserInfo reads it, built from the user's
 *                                 stored minutes, learned lessons and words, with the home
 *                                 page's courses (data/home/courses.json, a group per section)
 *                                 and targets and levels (data/statistic.json).
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class StatisticApi {
    private StatisticApi() {
    }

    static void register(BackendServer s) {
        s.route("POST", "statistic/save", r -> save(s, r));
        s.route("GET", "v1.2/profile/statistic", r -> report(s, r));
        s.route("POST", "setting/save", r -> saveSetting(s, r));
    }

    private static Reply saveSetting(BackendServer s, Request r) {
        Store.Account a = s.requireUser(r);
        long target = number(r.required("target_number"), "target_number");
        synchronized (s.store()) {
            a.dailyTarget = (int) target;
            a.remindLevel = r.text("remind_level");
        }
        return Reply.ok("Your goal has been saved", null);
    }

    private static Reply save(BackendServer s, Request r) {
        Store.Account a = s.requireUser(r);
        List<Object> entries = new ArrayList<>(r.jsonList("datas"));
        if (entries.isEmpty() && r.has("date")) {
            entries.add(Json.obj("date", r.param("date"), "total_minute", r.param("total_minute")));
        }
        if (entries.isEmpty()) throw ApiError.badRequest("The datas field is required.");
        // Everything is checked before anything is added, so a bad entry saves nothing.
        List<long[]> checked = new ArrayList<>();
        for (Object o : entries) {
            if (!(o instanceof Map)) throw ApiError.badRequest("Each datas entry must be an object.");
            Map<?, ?> e = (Map<?, ?>) o;
            long date = number(e.get("date"), "date");
            long minutes = number(e.get("total_minute"), "total_minute");
            if (date > 100_000_000_000L) date /= 1000L; // sent in milliseconds
            if (date <= 0) throw ApiError.badRequest("The date must be a positive unix time.");
            if (minutes < 0) throw ApiError.badRequest("The total_minute must not be negative.");
            checked.add(new long[]{date, minutes});
        }
        synchronized (s.store()) {
            for (long[] c : checked) s.store().addMinutes(a, c[0], c[1]);
        }
        return Reply.ok("Saved " + checked.size() + (checked.size() == 1 ? " entry" : " entries"), null);
    }

    private static long number(Object v, String field) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Math.round(Double.parseDouble(((String) v).trim()));
            } catch (NumberFormatException ignored) {
                // refused below
            }
        }
        throw ApiError.badRequest("The " + field + " field must be a number.");
    }

    @SuppressWarnings("unchecked")
    private static Reply report(BackendServer s, Request r) {
        Store.Account a = s.requireUser(r);
        Map<String, Object> conf = s.data().object("statistic.json");
        List<Object> groups = (List<Object>) s.data().object("home/courses.json").get("sections");
        long now = Store.now();
        long today = Math.floorDiv(now, 86400L);
        synchronized (s.store()) {
            // charts: every stored day, plus zero days to fill the last chart_days days.
            TreeMap<Long, long[]> days = new TreeMap<>(a.minutesByDay);
            int chartDays = ((Number) conf.getOrDefault("chart_days", 7L)).intValue();
            for (long d = today - chartDays + 1; d <= today; d++) days.putIfAbsent(d, new long[]{0L, d * 86400L});
            List<Object> charts = new ArrayList<>();
            for (long[] e : days.values()) charts.add(Json.obj("date", e[1], "total", e[0]));

            // target: the daily target times the period (ending "ago" days before today), against the distinct lessons learned in it (one lesson may stand in several courses).
            List<Object> targets = new ArrayList<>();
            for (Object o : (List<Object>) conf.get("targets")) {
                Map<String, Object> t = (Map<String, Object>) o;
                int periodDays = ((Number) t.get("days")).intValue();
                long until = (today - ((Number) t.getOrDefault("ago", 0L)).longValue() + 1) * 86400L;
                long since = until - periodDays * 86400L;
                Set<String> lessons = new HashSet<>();
                for (Map<String, Object> l : a.learned) {
                    long at = ((Number) l.get("at")).longValue();
                    if (at >= since && at < until) lessons.add(String.valueOf(l.get("lesson_id")));
                }
                int words = 0;
                for (long at : a.words.values()) if (at >= since && at < until) words++;
                targets.add(Json.obj(
                        "target_type", t.get("target_type"),
                        "target_name", t.get("target_name"),
                        "target_number", Math.max(1, a.dailyTarget) * periodDays,
                        "voca_number", words,
                        "learned_number", lessons.size()));
            }

            // learning_process: per course group, the courses the user has started.
            List<Object> process = new ArrayList<>();
            int totalLessons = 0;
            int learnedLessons = 0;
            for (Object g : groups) {
                Map<String, Object> group = (Map<String, Object>) g;
                List<Object> courses = new ArrayList<>();
                for (Object c : (List<Object>) group.get("courses")) {
                    Map<String, Object> course = (Map<String, Object>) c;
                    List<Object> lessonList = (List<Object>) course.get("lessons");
                    int learned = learnedIn(a, course);
                    totalLessons += lessonList.size();
                    learnedLessons += learned;
                    if (learned == 0) continue;
                    courses.add(Json.obj(
                            "course_id", course.get("course_id"),
                            "title", course.get("title"),
                            "learned_count", learned,
                            "total_lesson", lessonList.size()));
                }
                process.add(Json.obj(
                        "course_type", courseType(String.valueOf(group.get("id"))),
                        "title", group.get("title"),
                        "courses", courses));
            }

            // achievements: the level reached by total minutes.
            long minutes = s.store().totalMinutes(a);
            Map<String, Object> level = null;
            for (Object o : (List<Object>) conf.get("levels")) {
                Map<String, Object> l = (Map<String, Object>) o;
                if (((Number) l.get("min_minutes")).longValue() <= minutes) level = l;
            }
            if (level == null) throw new IllegalStateException("statistic.json has no level for 0 minutes");
            Map<String, Object> achievements = Json.obj(
                    "level_image", level.get("level_image"),
                    "level_name", level.get("level_name"),
                    "voca_number", a.words.size(),
                    "learned_count", learnedLessons,
                    "total_lesson", totalLessons);

            return Reply.ok("OK", Json.obj(
                    "charts", charts,
                    "target", targets,
                    "learning_process", process,
                    "achievements", achievements));
        }
    }

    /** The CourseType of a home section: the school ones are ENGLISH_SCHOOL, TOEIC's are advanced skills. */
    private static String courseType(String section) {
        return section.startsWith("ENGLISH_") ? "ENGLISH_SCHOOL" : section.equals("TOEIC") ? "SKILL_ADVANCE" : section;
    }

    /** Distinct lessons of the course that the user has learned. */
    @SuppressWarnings("unchecked")
    private static int learnedIn(Store.Account a, Map<String, Object> course) {
        String courseId = String.valueOf(course.get("course_id"));
        Set<String> ids = new HashSet<>();
        for (Object o : (List<Object>) course.get("lessons")) {
            ids.add(String.valueOf(((Map<String, Object>) o).get("post_id")));
        }
        Set<String> done = new HashSet<>();
        for (Map<String, Object> l : a.learned) {
            String lesson = String.valueOf(l.get("lesson_id"));
            if (courseId.equals(String.valueOf(l.get("course_id"))) && ids.contains(lesson)) done.add(lesson);
        }
        return done.size();
    }

    /**
     * The profile's optional last_learning {course_id, course_title, specialized_type}: the course
     * of the most recently learned lesson, or null. Call with the store lock held.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> lastLearning(BackendServer s, Store.Account a) {
        if (a.learned.isEmpty()) return null;
        Map<String, Object> last = a.learned.get(a.learned.size() - 1);
        String courseId = String.valueOf(last.get("course_id"));
        for (Object g : (List<Object>) s.data().object("home/courses.json").get("sections")) {
            Map<String, Object> group = (Map<String, Object>) g;
            for (Object c : (List<Object>) group.get("courses")) {
                Map<String, Object> course = (Map<String, Object>) c;
                if (courseId.equals(String.valueOf(course.get("course_id")))) {
                    // The LessonType is the section's id; a TOEIC course's is its specialization's type_id.
                    Object type = group.get("id");
                    for (Object sp : (List<Object>) group.getOrDefault("specializations", new ArrayList<>())) {
                        Map<String, Object> m = (Map<String, Object>) sp;
                        if (m.get("type_id") != null && String.valueOf(m.get("specialized_id")).equals(String.valueOf(course.get("specialized_id")))) {
                            type = m.get("type_id");
                        }
                    }
                    return Json.obj(
                            "course_id", course.get("course_id"),
                            "course_title", course.get("title"),
                            "specialized_type", type);
                }
            }
        }
        return null;
    }
}
