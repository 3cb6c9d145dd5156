/*
 * Stand-in for the app's backend, written for tests and local runs; not the real server.
 *
 * Accounts, sign-in and the profile. Every sign-in answers data {"access_token": "<new token>"}
 * (read by ParseJsonUtils.parseLogIn / parseRegister); the app sends that token back as
 * "Authorization: Bearer <token>". Calls that need a user answer HTTP 401 with status_code 0 and
 * error_code 401 for a missing, unknown or logged-out token.
 *
 *   POST auth/register          fullname, email, telephone, password, token_application
 *   POST auth/login             credential (email or phone) or phone_number, password
 *   POST auth/anonymous         device_id            (same device id -> same guest account)
 *   POST auth/facebook          access_token         (same token -> same account)
 *   POST auth/google            access_token         (an ID token's "sub", else the token itself)
 *   POST auth/accountkit/phone-number  access_token, fullname, email, password, token_application
 *   POST auth/forgot-password   email
 *   POST auth/recover-password  access_token         -> data {"new_password"}
 *   POST auth/logout            (token)              revokes the token
 *   POST change/password        old_password, new_password (token)
 *   GET  profile                (token)              -> data: the profile read by parseProfile
 *   POST profile/save           name|fullname, email, telephone (any of them; token)
 *   POST profile/avatar2        image (file part; token)
 *   POST device/register        player_id (token)
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

final class AccountApi {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final int MIN_PASSWORD = 6;

    private final BackendServer s;
    private final Store store;

    private AccountApi(BackendServer s) {
        this.s = s;
        this.store = s.store();
    }

    static void register(BackendServer s) {
        AccountApi api = new AccountApi(s);
        s.route("POST", "auth/register", api::registerByEmail);
        s.route("POST", "auth/login", api::login);
        s.route("POST", "auth/anonymous", api::anonymous);
        s.route("POST", "auth/facebook", r -> api.social(r, "facebook", "Facebook user"));
        s.route("POST", "auth/google", r -> api.social(r, "google", "Google user"));
        s.route("POST", "auth/accountkit/phone-number", api::accountKit);
        s.route("POST", "auth/forgot-password", api::forgotPassword);
        s.route("POST", "auth/recover-password", api::recoverPassword);
        s.route("POST", "auth/logout", api::logout);
        s.route("POST", "change/password", api::changePassword);
        s.route("GET", "profile", api::profile);
        s.route("POST", "profile/save", api::saveProfile);
        s.route("POST", "profile/avatar2", api::saveAvatar);
        s.route("POST", "device/register", api::registerDevice);
    }

    // ---- sign-in ----

    private Reply registerByEmail(Request r) {
        String fullname = r.required("fullname");
        String email = checkEmail(r.required("email"));
        String password = checkPassword(r.text("password"), "password");
        synchronized (store) {
            if (store.byEmail(email) != null) {
                throw new ApiError(400, ApiError.EXISTS, "The email " + email + " is already registered.");
            }
            Store.Account a = newAccount();
            a.fullname = fullname;
            a.telephone = r.text("telephone");
            store.setEmail(a, email);
            store.setPassword(a, password);
            return tokenReply("Registration successful", a);
        }
    }

    private Reply login(Request r) {
        String credential = r.text("credential");
        if (credential.isEmpty()) credential = r.text("phone_number");
        if (credential.isEmpty()) throw ApiError.badRequest("The credential field is required.");
        String password = r.required("password");
        synchronized (store) {
            Store.Account a = store.byEmail(credential);
            if (a == null) a = store.byTelephone(credential);
            if (a == null || !a.hasPassword()) {
                throw new ApiError(400, ApiError.NOT_FOUND, "No account is registered with " + credential + ".");
            }
            if (!store.checkPassword(a, password)) {
                throw new ApiError(400, ApiError.WRONG_CREDENTIALS, "The password is incorrect.");
            }
            return tokenReply("Login successful", a);
        }
    }

    private Reply anonymous(Request r) {
        String deviceId = r.required("device_id");
        synchronized (store) {
            String key = "device:" + deviceId;
            Store.Account a = store.byIdentity(key);
            boolean created = a == null;
            if (created) {
                a = newAccount();
                a.guest = true;
                a.fullname = "Guest " + a.id;
                store.link(key, a);
            }
            return tokenReply(created ? "Guest account created" : "Welcome back", a);
        }
    }

    /** Facebook and Google: the SDK's token stands for one account. */
    private Reply social(Request r, String provider, String defaultName) {
        String token = r.required("access_token");
        Map<String, Object> claims = jwtClaims(token);
        String subject = claims != null && claims.get("sub") != null ? String.valueOf(claims.get("sub")) : token;
        synchronized (store) {
            String key = provider + ":" + subject;
            Store.Account a = store.byIdentity(key);
            if (a == null) {
                a = newAccount();
                Object name = claims == null ? null : claims.get("name");
                a.fullname = name != null ? String.valueOf(name) : defaultName + " " + a.id;
                Object email = claims == null ? null : claims.get("email");
                if (email != null && EMAIL.matcher(String.valueOf(email)).matches()
                        && store.byEmail(String.valueOf(email)) == null) {
                    store.setEmail(a, String.valueOf(email));
                }
                store.link(key, a);
            }
            return tokenReply("Login successful", a);
        }
    }

    /** Phone sign-up: the Account Kit token stands for one verified phone number. */
    private Reply accountKit(Request r) {
        String token = r.required("access_token");
        synchronized (store) {
            String key = "accountkit:" + token;
            Store.Account a = store.byIdentity(key);
            if (a != null) return tokenReply("Login successful", a);
            String email = r.text("email");
            if (!email.isEmpty()) {
                checkEmail(email);
                if (store.byEmail(email) != null) {
                    throw new ApiError(400, ApiError.EXISTS, "The email " + email + " is already registered.");
                }
            }
            String fullname = r.required("fullname");
            String password = checkPassword(r.text("password"), "password");
            a = newAccount();
            a.fullname = fullname;
            if (token.matches("\\+?[0-9 ]{6,}")) a.telephone = token;
            if (!email.isEmpty()) store.setEmail(a, email);
            store.setPassword(a, password);
            store.link(key, a);
            return tokenReply("Registration successful", a);
        }
    }

    private Reply forgotPassword(Request r) {
        String email = r.required("email");
        synchronized (store) {
            Store.Account a = store.byEmail(email);
            if (a == null) throw new ApiError(400, ApiError.NOT_FOUND, "No account is registered with " + email + ".");
            a.passwordResetRequests++;
            return Reply.ok("Instructions to reset your password have been sent to " + a.email + ".", null);
        }
    }

    /** Sets a new random password on the account behind the phone token and returns it. */
    private Reply recoverPassword(Request r) {
        String token = r.required("access_token");
        synchronized (store) {
            Store.Account a = store.byIdentity("accountkit:" + token);
            if (a == null) a = store.byTelephone(token);
            if (a == null) throw new ApiError(400, ApiError.NOT_FOUND, "No account is registered with this phone number.");
            String fresh = store.randomText(4);
            store.setPassword(a, fresh);
            return Reply.ok("Your password has been reset.", Json.obj("new_password", fresh));
        }
    }

    private Reply logout(Request r) {
        s.requireUser(r);
        store.revoke(r.bearerToken());
        return Reply.ok("Logged out", null);
    }

    private Reply changePassword(Request r) {
        Store.Account a = s.requireUser(r);
        String old = r.required("old_password");
        String fresh = checkPassword(r.text("new_password"), "new_password");
        synchronized (store) {
            if (!a.hasPassword()) throw ApiError.badRequest("This account signs in without a password.");
            if (!store.checkPassword(a, old)) {
                throw new ApiError(400, ApiError.WRONG_CREDENTIALS, "The current password is incorrect.");
            }
            store.setPassword(a, fresh);
            return Reply.ok("Your password has been changed.", null);
        }
    }

    // ---- profile ----

    private Reply profile(Request r) {
        Store.Account a = s.requireUser(r);
        synchronized (store) {
            return Reply.ok("OK", profileJson(a));
        }
    }

    private Reply saveProfile(Request r) {
        Store.Account a = s.requireUser(r);
        String nameKey = r.has("name") ? "name" : r.has("fullname") ? "fullname" : null;
        if (nameKey == null && !r.has("email") && !r.has("telephone")) {
            throw ApiError.badRequest("Nothing to save: send name, email or telephone.");
        }
        String name = nameKey == null ? null : r.required(nameKey);
        synchronized (store) {
            if (r.has("email")) {
                String email = r.text("email");
                if (email.isEmpty()) {
                    // An account that signs in by email keeps one.
                    if (a.hasPassword()) throw ApiError.badRequest("The email field is required.");
                } else {
                    checkEmail(email);
                    Store.Account owner = store.byEmail(email);
                    if (owner != null && owner != a) {
                        throw new ApiError(400, ApiError.EXISTS, "The email " + email + " is already used by another account.");
                    }
                }
                store.setEmail(a, email);
            }
            if (name != null) a.fullname = name;
            if (r.has("telephone")) a.telephone = r.text("telephone");
            return Reply.ok("Your profile has been saved.", profileJson(a));
        }
    }

    private Reply saveAvatar(Request r) {
        Store.Account a = s.requireUser(r);
        Request.Upload image = r.file("image");
        if (image == null || image.bytes.length == 0) throw ApiError.badRequest("The image field is required.");
        synchronized (store) {
            a.avatar = image.bytes;
            a.avatarType = image.contentType;
            a.avatarVersion++;
            return Reply.ok("Your avatar has been saved.", Json.obj("avatar_url", avatarUrl(a)));
        }
    }

    private Reply registerDevice(Request r) {
        Store.Account a = s.requireUser(r);
        String playerId = r.required("player_id");
        store.registerDevice(a, playerId);
        return Reply.ok("Device registered", Json.obj("player_id", playerId));
    }

    /** The profile object as ParseJsonUtils.parseProfile reads it. Call with the store lock held. */
    Map<String, Object> profileJson(Store.Account a) {
        Map<String, Object> countries = s.data().object("countries.json");
        Map<String, Object> country = findCountry(countries, a.countryId);
        if (country == null) country = findCountry(countries, String.valueOf(countries.get("default_country_id")));
        if (country == null) throw new IllegalStateException("countries.json has no default country");
        String localizedId = a.localizedId;
        if (localizedId.isEmpty() && country.get("localized") instanceof Map) {
            localizedId = String.valueOf(((Map<?, ?>) country.get("localized")).get("localized_id"));
        }
        long now = Store.now();
        boolean premium = a.premiumUntil > now;
        Map<String, Object> p = Json.obj(
                "user_id", String.valueOf(a.id),
                "fullname", a.fullname,
                "email", a.email,
                "telephone", a.telephone,
                "avatar_url", avatarUrl(a),
                "expired_at", a.premiumUntil > 0 ? date(a.premiumUntil) : "",
                "is_guest", a.guest,
                "call_token", a.callToken,
                "is_old_user", a.signIns > 1,
                "coin", String.valueOf(a.coin),
                "is_premium", premium);
        Map<String, Object> last = StatisticApi.lastLearning(s, a);
        if (last != null) p.put("last_learning", last);
        p.put("country", Json.obj(
                "country_id", String.valueOf(country.get("country_id")),
                "code", String.valueOf(country.get("code")),
                "language_code", String.valueOf(country.get("language_code")),
                "title", String.valueOf(country.get("title"))));
        p.put("localized", Json.obj("localized_id", localizedId));
        return p;
    }

    private static Map<String, Object> findCountry(Map<String, Object> countries, String id) {
        if (id == null || id.isEmpty()) return null;
        Object list = countries.get("countries");
        if (!(list instanceof List)) return null;
        for (Object o : (List<?>) list) {
            @SuppressWarnings("unchecked")
            Map<String, Object> c = (Map<String, Object>) o;
            if (id.equals(String.valueOf(c.get("country_id")))) return c;
        }
        return null;
    }

    private String avatarUrl(Store.Account a) {
        return s.baseUrl() + "/uploads/avatars/" + a.id + ".jpg?v=" + a.avatarVersion;
    }

    // ---- helpers ----

    private Store.Account newAccount() {
        Object target = s.data().object("statistic.json").get("default_daily_target");
        return store.create(target instanceof Number ? ((Number) target).intValue() : 1);
    }

    private Reply tokenReply(String message, Store.Account a) {
        return Reply.ok(message, Json.obj("access_token", store.issueToken(a)));
    }

    private static String checkEmail(String email) {
        if (!EMAIL.matcher(email).matches()) throw ApiError.badRequest("The email " + email + " is not a valid email address.");
        return email;
    }

    private static String checkPassword(String password, String field) {
        if (password.length() < MIN_PASSWORD) {
            throw ApiError.badRequest("The " + field + " must be at least " + MIN_PASSWORD + " characters.");
        }
        return password;
    }

    /** dd/MM/yyyy, the app's Constants.DATE_FORMAT. */
    private static String date(long epochSecond) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(epochSecond * 1000L));
    }

    /** The payload of a JWT (such as a Google ID token), or null when the token is not one. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> jwtClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            Object v = Json.parse(payload);
            return v instanceof Map ? (Map<String, Object>) v : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
