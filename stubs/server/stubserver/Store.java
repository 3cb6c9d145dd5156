/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Everything the stand-in remembers, in memory: accounts, the identities that lead to them
 * (email, guest device id, Facebook/Google/Account Kit tokens), bearer tokens, devices, learning
 * minutes per day, learned lessons and saved words. One lock guards it all: every method here is
 * synchronized, and a handler that reads or changes an Account over several steps does so inside
 * synchronized (store) { ... }.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Store {
    /** One user. Read and change only while holding the store's lock. */
    public static final class Account {
        public final long id;
        public final long createdAt;
        public String fullname = "";
        public String email = "";
        public String telephone = "";
        public boolean guest;
        String passwordSalt;
        String passwordHash;
        public String countryId = "";
        public String localizedId = "";
        public long coin;
        /** Premium until this epoch second; 0 = never premium. */
        public long premiumUntil;
        public String callToken = "";
        public int signIns;
        public int passwordResetRequests;
        public byte[] avatar;
        public String avatarType;
        /** Goes up with each upload, so the avatar URL changes and image caches reload it. */
        public int avatarVersion;
        public int dailyTarget;
        /** The reminder plan saved with the goal (setting/save): high, medium, low or never. */
        public String remindLevel = "";
        public final Set<String> devices = new LinkedHashSet<>();
        /** UTC day number (epoch second / 86400) to {minutes, latest epoch second sent for that day}. */
        public final TreeMap<Long, long[]> minutesByDay = new TreeMap<>();
        /** Learned lessons in the order learned: course_id, lesson_id, at (epoch second). */
        public final List<Map<String, Object>> learned = new ArrayList<>();
        /** Saved words to the epoch second they were saved. */
        public final Map<String, Long> words = new LinkedHashMap<>();

        // ---- course hub (CourseHubApi): lesson test answers and TOEIC sittings ----
        /** Lesson test answers: "vocabulary:<id>" or "preview:<id>" to whether it was understood. */
        public final Map<String, Boolean> understood = new LinkedHashMap<>();
        /** TOEIC sittings by the room's post id. */
        public final Map<String, ToeicSitting> toeic = new LinkedHashMap<>();
        // ---- end of course hub ----
        // ---- practice answers (PracticeApi) ----
        /** "<kind>:<post id>:<item id>" (kind vocabulary, learn-play, my-voca, grammar, reading) to understood. */
        public final Map<String, Boolean> answers = new LinkedHashMap<>();
        // ---- listening, speaking and conversation (ListeningApi) ----
        /** Sentence preview id to whether the learner understands it, as last saved. */
        public final Map<Long, Boolean> sentenceUnderstood = new LinkedHashMap<>();
        /** Conversation line (simulator id) to its latest saved star score. */
        public final Map<Long, Long> conversationScores = new LinkedHashMap<>();
        // ---- end of listening block ----

        Account(long id, long createdAt) {
            this.id = id;
            this.createdAt = createdAt;
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }
    }

    // ---- course hub (CourseHubApi) ----
    /** One learner's TOEIC room: 0 new, 1 doing, 2 done; minutes left; question id to 1-based choice. */
    public static final class ToeicSitting {
        public int status;
        public double timeLeft;
        public final Map<Integer, Integer> choices = new LinkedHashMap<>();
    }
    // ---- end of course hub ----

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    /** "email:<lower-case email>", "device:<id>", "facebook:<id>", "google:<id>", "accountkit:<token>". */
    private final Map<String, Account> identities = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private long nextId = 1;

    public synchronized Account create(int dailyTarget) {
        Account a = new Account(nextId++, now());
        a.dailyTarget = dailyTarget;
        a.callToken = "call-" + randomText(12);
        accounts.put(a.id, a);
        return a;
    }

    public synchronized Account account(long id) {
        return accounts.get(id);
    }

    public synchronized Account byIdentity(String key) {
        return identities.get(key);
    }

    public synchronized void link(String key, Account a) {
        identities.put(key, a);
    }

    public synchronized void unlink(String key) {
        identities.remove(key);
    }

    public static String emailKey(String email) {
        return "email:" + email.trim().toLowerCase(Locale.ROOT);
    }

    public synchronized Account byEmail(String email) {
        return identities.get(emailKey(email));
    }

    public synchronized Account byTelephone(String telephone) {
        String wanted = digits(telephone);
        if (wanted.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (!a.telephone.isEmpty() && digits(a.telephone).equals(wanted)) return a;
        }
        return null;
    }

    /** Changes the email and its identity; the caller has checked that no one else uses it. */
    public synchronized void setEmail(Account a, String email) {
        if (!a.email.isEmpty() && byEmail(a.email) == a) unlink(emailKey(a.email));
        a.email = email;
        if (!email.isEmpty()) link(emailKey(email), a);
    }

    /** A new bearer token for the account; earlier ones stay valid until logged out. */
    public synchronized String issueToken(Account a) {
        String token = randomText(32);
        tokens.put(token, a);
        a.signIns++;
        return token;
    }

    public synchronized Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        return tokens.get(token);
    }

    public synchronized boolean revoke(String token) {
        return tokens.remove(token) != null;
    }

    public synchronized int tokenCount(Account a) {
        int n = 0;
        for (Account x : tokens.values()) if (x == a) n++;
        return n;
    }

    public synchronized void setPassword(Account a, String password) {
        a.passwordSalt = randomText(8);
        a.passwordHash = hash(a.passwordSalt, password);
    }

    public synchronized boolean checkPassword(Account a, String password) {
        return a.passwordHash != null && a.passwordHash.equals(hash(a.passwordSalt, password));
    }

    /** A push device belongs to the last account that registered it. */
    public synchronized void registerDevice(Account a, String playerId) {
        for (Account other : accounts.values()) other.devices.remove(playerId);
        a.devices.add(playerId);
    }

    /** Adds minutes to the UTC day of the given epoch second; returns that day's new total. */
    public synchronized long addMinutes(Account a, long epochSecond, long minutes) {
        long day = Math.floorDiv(epochSecond, 86400L);
        long[] entry = a.minutesByDay.computeIfAbsent(day, d -> new long[]{0L, epochSecond});
        entry[0] += minutes;
        entry[1] = Math.max(entry[1], epochSecond);
        return entry[0];
    }

    public synchronized long totalMinutes(Account a) {
        long sum = 0;
        for (long[] e : a.minutesByDay.values()) sum += e[0];
        return sum;
    }

    /** For the lesson endpoints: marks a lesson learned now (again, if it was already). */
    public synchronized void recordLesson(Account a, long courseId, String lessonId) {
        for (Iterator<Map<String, Object>> it = a.learned.iterator(); it.hasNext(); ) {
            Map<String, Object> e = it.next();
            if (e.get("course_id").equals(courseId) && e.get("lesson_id").equals(lessonId)) it.remove();
        }
        a.learned.add(Json.obj("course_id", courseId, "lesson_id", lessonId, "at", now()));
    }

    /** For the vocabulary endpoints: saves a word; returns false when it was saved already. */
    public synchronized boolean addWord(Account a, String word) {
        return a.words.putIfAbsent(word, now()) == null;
    }

    // ---- payment (PaymentApi): orders and paid VIP time ----

    private final List<Map<String, Object>> orders = new ArrayList<>();

    /** Records an order (bank hand-over, cash on delivery, purchase); gives it order_id and at. */
    public synchronized Map<String, Object> addOrder(Map<String, Object> order) {
        order.put("order_id", (long) orders.size() + 1);
        order.put("at", now());
        orders.add(order);
        return order;
    }

    /** Every order recorded so far, oldest first. */
    public synchronized List<Map<String, Object>> orders() {
        return new ArrayList<>(orders);
    }

    /** Makes the account premium for that many more days, from now or from its current end. */
    public synchronized void addPremiumDays(Account a, long days) {
        a.premiumUntil = Math.max(a.premiumUntil, now()) + days * 86400L;
    }

    // ---- end of payment ----
    // ---- Learn & Play and my vocabulary (LearnPlayApi) ----
    // Kept apart from Account, keyed by account id.

    /** A video the user has opened: status 0 while watching, 1 once watched to the end. */
    public static final class SavedVideo {
        public final long savedId;
        public final String typeId;
        public final int videoId;
        public String postId;
        public int status;
        public long at;

        SavedVideo(long savedId, String typeId, int videoId) {
            this.savedId = savedId;
            this.typeId = typeId;
            this.videoId = videoId;
        }
    }

    /** A word in the user's list, with the meaning picked and where it was added from. */
    public static final class MyWord {
        public final long id;
        public final int dictionaryId;
        public String kindOf;
        public String meaning;
        /** "learn-play", "specialized" or "sync". */
        public String source;
        /** The post or lesson it was added in; "" for dictionary/sync. */
        public String postId;
        /** dictionary/sync's type_id (1 = a favourite picked in the dictionary). */
        public int typeId;
        public boolean understood;
        public long at;

        MyWord(long id, int dictionaryId) {
            this.id = id;
            this.dictionaryId = dictionaryId;
        }
    }

    private final Map<Long, List<SavedVideo>> savedVideos = new HashMap<>();
    private final Map<Long, List<MyWord>> myWords = new HashMap<>();
    private long nextSavedId = 1;
    private long nextWordId = 1;

    /** Saves the video's state; a video once finished stays finished. */
    public synchronized SavedVideo saveVideo(Account a, String typeId, int videoId, String postId, int status) {
        List<SavedVideo> list = savedVideos.computeIfAbsent(a.id, k -> new ArrayList<>());
        SavedVideo v = null;
        for (SavedVideo x : list) if (x.videoId == videoId && x.typeId.equals(typeId)) v = x;
        if (v == null) {
            v = new SavedVideo(nextSavedId++, typeId, videoId);
            list.add(v);
        }
        v.postId = postId;
        v.status = Math.max(v.status, status);
        v.at = now();
        return v;
    }

    /** The user's saved videos, the latest saved first. */
    public synchronized List<SavedVideo> savedVideos(Account a) {
        List<SavedVideo> list = new ArrayList<>(savedVideos.getOrDefault(a.id, new ArrayList<>()));
        list.sort((x, y) -> x.at != y.at ? Long.compare(y.at, x.at) : Long.compare(y.savedId, x.savedId));
        return list;
    }

    /** Adds a word to the user's list, or updates the meaning of the one already there. */
    public synchronized MyWord addMyWord(Account a, int dictionaryId, String kindOf, String meaning, String source,
                                         String postId, int typeId) {
        List<MyWord> list = myWords.computeIfAbsent(a.id, k -> new ArrayList<>());
        MyWord w = null;
        for (MyWord x : list) if (x.dictionaryId == dictionaryId) w = x;
        if (w == null) {
            w = new MyWord(nextWordId++, dictionaryId);
            list.add(w);
        }
        w.kindOf = kindOf;
        w.meaning = meaning;
        w.source = source;
        w.postId = postId;
        w.typeId = typeId;
        w.at = now();
        return w;
    }

    public synchronized List<MyWord> myWords(Account a) {
        return new ArrayList<>(myWords.getOrDefault(a.id, new ArrayList<>()));
    }

    /** Removes the user's words with these ids; returns how many were removed. */
    public synchronized int deleteMyWords(Account a, Set<Long> ids) {
        List<MyWord> list = myWords.get(a.id);
        if (list == null) return 0;
        int before = list.size();
        list.removeIf(w -> ids.contains(w.id));
        return before - list.size();
    }

    // ---- practice answers (PracticeApi) ----

    /** Records one saved answer of a practice; a later save of the same item replaces it. */
    public synchronized void saveAnswer(Account a, String kind, String postId, String itemId, boolean understood) {
        a.answers.put(kind + ":" + postId + ":" + itemId, understood);
        a.understood.put(kind + ":" + itemId, understood);
    }

    /** Percent of the ids whose answer, saved under prefix + id in answers (an account's answers or understood), was understood. */
    public synchronized long share(Map<String, Boolean> answers, String prefix, List<?> ids) {
        int n = 0;
        for (Object id : ids) if (Boolean.TRUE.equals(answers.get(prefix + id))) n++;
        return ids.isEmpty() ? 0 : n * 100L / ids.size();
    }

    /** Whether the item's latest saved answer was understood; false when never saved. */
    public synchronized boolean understood(Account a, String kind, String postId, String itemId) {
        return a != null && Boolean.TRUE.equals(a.answers.get(kind + ":" + postId + ":" + itemId));
    }

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public synchronized String randomText(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- teachers, calls and coins (TeacherApi) ----

    /** A review posted for a call: call_id, teacher (user_id), user_id, fullname, rate, message, at. */
    public final List<Map<String, Object>> reviews = new ArrayList<>();
    /** Coin orders by order id: account, package_id, coins, paid. */
    public final Map<String, Map<String, Object>> coinOrders = new LinkedHashMap<>();
    private final Map<Long, Set<String>> favoriteTeachers = new HashMap<>();
    /** The teacher each account last asked to call through call/make. */
    private final Map<Long, String> calledTeacher = new HashMap<>();

    public synchronized Account byCallToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (token.equals(a.callToken)) return a;
        }
        return null;
    }

    public synchronized Set<String> favoriteTeachers(Account a) {
        return favoriteTeachers.computeIfAbsent(a.id, k -> new LinkedHashSet<>());
    }

    public synchronized void setCalledTeacher(Account a, String teacherId) {
        calledTeacher.put(a.id, teacherId);
    }

    public synchronized String calledTeacher(Account a) {
        return calledTeacher.get(a.id);
    }
}
