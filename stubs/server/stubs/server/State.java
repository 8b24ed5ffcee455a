package stubs.server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Everything the backend stand-in knows, in memory: users, companies and memberships, designs,
 * folders, brand kit assets, scheduled posts, notifications, credits, stored files, analytics
 * events and sent mail. Records are JSON maps; keys starting with "_" are never sent.
 */
final class State {
    /** Company id 1 stands for "no company": the personal space of each user. */
    static final long PERSONAL = 1L;

    private long nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> companies = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> memberships = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> designs = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> folders = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> assets = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> posts = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> notifications = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> formats = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> campaigns = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> templates = new LinkedHashMap<>();
    /** Postal addresses of the users (business/address) and print orders by their text id. */
    final Map<Long, Map<String, Object>> addresses = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> printOrders = new LinkedHashMap<>();
    /** Stored files by path (without leading slash). */
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final List<Map<String, Object>> events = new ArrayList<>();
    /** Content automation requests (brand/companies/<id>/content-automations/...), oldest first. */
    final List<Map<String, Object>> automations = new ArrayList<>();
    final List<Map<String, Object>> outbox = new ArrayList<>();
    /** Support tickets from the feedback form (support/tickets), each with its "notes". */
    final Map<Long, Map<String, Object>> tickets = new LinkedHashMap<>();
    /** The server config JSON (config/app_default.json). */
    final Map<String, Object> config;
    /** Secret that signs upload policies; the access key id is config "s3_key". */
    final String uploadSecret;

    static final class StoredFile {
        final byte[] data;
        final String type;
        final long owner;

        StoredFile(byte[] data, String type, long owner) {
            this.data = data;
            this.type = type;
            this.owner = owner;
        }
    }

    State() {
        uploadSecret = randomHex(20);
        config = Catalog.appConfig("STUB" + randomHex(8).toUpperCase(Locale.US));
        Catalog.seed(this);
    }

    synchronized long id() {
        return ++nextId;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String sha256(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) s.append(String.format("%02x", x & 0xff));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC, the server's date format. */
    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Parses the server format or ISO 8601 with zone; null when it is neither. */
    static Long parseDate(String text) {
        if (text == null) return null;
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                f.setLenient(false);
                return f.parse(text).getTime();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    // Users

    Map<String, Object> userByCredentials(String token, String hash) {
        if (token == null || hash == null) return null;
        for (Map<String, Object> u : users.values())
            if (token.equals(u.get("_token")) && hash.equals(u.get("_hash")) && !Boolean.TRUE.equals(u.get("_deactivated")))
                return u;
        return null;
    }

    Map<String, Object> userByEmail(String email) {
        if (email == null) return null;
        for (Map<String, Object> u : users.values())
            if (email.trim().equalsIgnoreCase((String) u.get("email"))) return u;
        return null;
    }

    /** The signed-in user: 401 without credentials, 403 when they name nobody (a stale session). */
    static Map<String, Object> requireUser(Req r) {
        if (r.user != null) return r.user;
        if (!r.hasCredentials()) throw new Fail(401, "Sign in required");
        throw new Fail(403, "Invalid or expired credentials");
    }

    static long uid(Map<String, Object> user) {
        return ((Number) user.get("id")).longValue();
    }

    // Companies

    /** The accepted membership of [user] in [companyId], or null. */
    Map<String, Object> membership(long companyId, Map<String, Object> user) {
        for (Map<String, Object> m : memberships.values())
            if (num(m.get("workspace_id")) == companyId && num(m.get("user_id")) == uid(user) && "accepted".equals(m.get("status")))
                return m;
        return null;
    }

    /** The company id in a path: a number, or "dorderio" and empty for the personal space. */
    static long companyId(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return PERSONAL;
        }
    }

    /** Checks that [user] may use [companyId]; 404 when it is not one of theirs. */
    void requireCompany(long companyId, Map<String, Object> user) {
        if (companyId == PERSONAL) return;
        if (!companies.containsKey(companyId) || membership(companyId, user) == null)
            throw new Fail(404, "No such company");
    }

    boolean hasPermission(long companyId, Map<String, Object> user, String permission) {
        if (companyId == PERSONAL) return true;
        Map<String, Object> m = membership(companyId, user);
        if (m == null) return false;
        Object perms = m.get("permissions");
        return perms instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) perms).get(permission));
    }

    void requirePermission(long companyId, Map<String, Object> user, String permission) {
        requireCompany(companyId, user);
        if (!hasPermission(companyId, user, permission)) throw new Fail(403, "Missing permission " + permission);
    }

    /** Whether a record of a company space belongs to what [user] sees there. */
    boolean sees(Map<String, Object> record, Map<String, Object> user) {
        long company = num(record.get("_company"));
        if (company == PERSONAL) return num(record.get("_owner")) == uid(user);
        return membership(company, user) != null;
    }

    void notify(long userId, String action, String objectType, Map<String, Object> payload, Map<String, Object> from) {
        notify(userId, action, objectType, payload, from, null);
    }

    /** A feed item about the design [inkiveId] (its encoded id; null for none). */
    void notify(long userId, String action, String objectType, Map<String, Object> payload, Map<String, Object> from, Object inkiveId) {
        long id = id();
        Map<String, Object> n = Json.obj(
                "id", id,
                "action", action,
                "action_performed", action,
                "object_type", objectType,
                "inkive_id", inkiveId,
                "payload", Json.write(payload),
                "viewed_by_user", false,
                "key", objectType + "_" + id,
                "subject", from == null ? 0L : from.get("id"),
                "master_id", from == null ? null : String.valueOf(from.get("id")),
                "master_name", from == null ? "" : from.get("nickname"),
                "username", users.containsKey(userId) ? users.get(userId).get("nickname") : "",
                "profile_picture", from == null ? "" : from.get("profile_picture"),
                "created_at", now());
        n.put("_user", userId);
        notifications.put(id, n);
    }

    void mail(String to, String subject, String text) {
        outbox.add(Json.obj("to", to, "subject", subject, "text", text, "sent_at", date(System.currentTimeMillis())));
    }

    static long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        return 0;
    }

    static double dbl(Object v, double def) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String) {
            try {
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static boolean bool(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        if (v instanceof String) return v.equals("1") || v.equals("true") || v.equals("y");
        return false;
    }
}
