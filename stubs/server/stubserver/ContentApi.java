/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Course content that is the same for every user, served from the data files.
 *   GET environment -> data/environment.json (dictionary_version, android_version,
 *   android_inreview, is_maintain, ads_priority). Needs no token.
 */
package stubserver;

import java.util.Map;

final class ContentApi {
    private ContentApi() {
    }

    static void register(BackendServer s) {
        s.route("GET", "environment", r -> {
            Map<String, Object> env = s.data().object("environment.json");
            boolean maintain = Boolean.TRUE.equals(env.get("is_maintain"));
            return Reply.ok(maintain ? "The system is under maintenance" : "OK", env);
        });
    }
}
