// Stands in for the app's backend (not reachable here): its account endpoints, from sign-up and sign-in to credits and the refused payments.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Accounts: sign-up, sign-in, the user's profile, companies and memberships, notifications,
 * credits, analytics events, and the payment endpoints (which never grant anything).
 */
final class Accounts {
    /**
     * Owners get all twelve permissions. Invited members get the six in MEMBER_PERMISSIONS, which
     * leave out members_manage, the permission that inviting, changing permissions and removing
     * others ask for here.
     */
    private static final String[] ALL_PERMISSIONS = {"assets_view", "assets_manage", "logo_add", "icon_add", "library_view",
            "designs_create", "designs_share", "designs_download", "members_manage", "campaigns_manage", "print", "pdf"};
    private static final String[] MEMBER_PERMISSIONS = {"assets_view", "library_view", "designs_create", "designs_share", "designs_download", "pdf"};

    /**
     * Holds every record these handlers read and change: users, companies, memberships,
     * notifications, tickets and events, plus the designs, folders, assets and posts that
     * deleteUser prunes.
     */
    private final State s;

    Accounts(State s) {
        this.s = s;
    }

    /**
     * Routes one request by method and path and returns null when no route here matches. Routes
     * given a null method check r.method themselves, and each "*" segment lands in r.p in order.
     * Routes down to the licences check need no session, so the payment prefix is caught ahead of
     * the signed-in routes, and payment() asks for a user only where it serves something.
     */
    Res handle(Req r) {
        if (r.at("POST", "business/users")) return register(r);
        if (r.at("POST", "business/users/login")) return login(r);
        if (r.at("POST", "resetpassword")) return resetPassword(r);
        if (r.at(null, "resetpassword/*")) return newPassword(r, r.p.get(0));
        if (r.at("GET", "login/sso")) return ssoWorkspace(r);
        if (r.at(null, "sso/*")) return ssoPage(r, r.p.get(0));
        if (r.at("GET", "id/redirect"))
            return Res.bytes(200, "<html><body>Signed in.</body></html>".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        if (r.at("GET", "status") || r.at("HEAD", "status")) return Res.ok(Json.obj("status", "ok", "hash", "stub-server", "version", "1"));
        if (r.at("GET", "validate/*")) return validate(r.p.get(0));
        if (r.at("POST", "business/event")) return event(r);
        if (r.at("POST", "support/tickets")) return ticket(r);
        if (r.at("POST", "support/tickets/*/notes")) return ticketNote(r, r.p.get(0));
        if (r.at("POST", "support/fallback")) return supportFallback(r);
        if (r.path.startsWith("payment/") || r.path.startsWith("affiliation/fundingsource/subscriptiondiscounttokens"))
            return payment(r);
        // Only non-GET licence calls are refused with 402; a GET matches nothing below and gets
        // null.
        if (r.path.startsWith("business/marketplace/licences") && !r.method.equals("GET"))
            throw new Fail(402, Json.obj("success", false, "errors", Json.list("Licences are not sold by this server")));

        // Everything below needs a signed-in user
        if (r.path.equals("business/users/me")) return me(r, State.requireUser(r));
        if (r.at("POST", "managepdf/sendvalidationemail")) return sendValidation(State.requireUser(r), r);
        if (r.path.equals("brand/companies")) return companies(r, State.requireUser(r));
        // A company id equal to State.PERSONAL names the user's own space, which company() and
        // membership() answer without any stored record.
        if (r.at(null, "brand/companies/*")) return company(r, State.requireUser(r), State.companyId(r.p.get(0)));
        if (r.at(null, "brand/companies/*/memberships")) return memberships(r, State.requireUser(r), State.companyId(r.p.get(0)));
        if (r.at(null, "brand/companies/*/memberships/*")) return membership(r, State.requireUser(r), State.companyId(r.p.get(0)), r.p.get(1));
        if (r.at("GET", "app/notification")) return notifications(State.requireUser(r));
        if (r.at("POST", "inkive/notifedviewed")) return markViewed(State.requireUser(r));
        if (r.at("GET", "inkive/checknotifications")) return countUnviewed(State.requireUser(r));
        if (r.at("GET", "affiliation/funding")) return funding(State.requireUser(r));
        if (r.at("GET", "affiliation/expense")) return expenses(State.requireUser(r));
        if (r.at("GET", "affiliation/fundingsource/onboardingactions")) return onboardingActions(State.requireUser(r));
        return null;
    }

    // Sign-up and sign-in

    /** Google and Facebook accounts are refused: no provider here can check their tokens. */
    private static void refuseSocial(Req r) {
        // auth_type wins when it is non-empty, else provider is read. A missing or "email" value
        // passes, while, say, auth_type "google" gives 401 "The google sign-in cannot be verified
        // here".
        String provider = first(r.str("auth_type"), r.str("provider"));
        if (provider != null && !provider.equals("email")) throw new Fail(401, "The " + provider + " sign-in cannot be verified here");
    }

    private static String first(String a, String b) {
        // Empty strings count as missing: first("", "x") is "x" and first("", null) is null.
        return a != null && !a.isEmpty() ? a : (b != null && !b.isEmpty() ? b : null);
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private Res register(Req r) {
        String email = r.str("email");
        String password = r.str("password");
        // Social sign-up is refused before the email and password are checked, so such a request
        // gets 401 even without them.
        refuseSocial(r);
        if (email == null || !email.contains("@")) throw new Fail(400, "A valid email is required");
        if (password == null || password.isEmpty()) throw new Fail(400, "A password is required");
        Map<String, Object> existing = s.userByEmail(email);
        // An existing address is refused with 409 whether or not that account is deactivated; only
        // the message differs.
        if (existing != null)
            throw new Fail(409, Boolean.TRUE.equals(existing.get("_deactivated")) ? "This account is deactivated" : "Such email already exists");

        long id = s.id();
        String first = r.str("first_name");
        String last = r.str("last_name");
        String nickname = (first == null ? email.substring(0, email.indexOf('@')) : first + (last == null ? "" : " " + last)).trim();
        Map<String, Object> u = Json.obj(
                "id", id,
                "user_id", String.valueOf(id),
                "email", email.trim(),
                "nickname", nickname,
                "first_name", first == null ? "" : first,
                "last_name", last == null ? "" : last,
                "profile_picture", "",
                "email_token", s.randomHex(16),
                "locale", orElse(r.str("language"), "en_us"),
                "country", orElse(r.str("country"), ""),
                "validated", false,
                "roles", Json.list("ROLE_USER"),
                "details", new ArrayList<>(),
                "flavours", Json.list(),
                "created_at", State.now());
        // Keys beginning with an underscore hold the server's own data: the password exactly as
        // the request sent it, the session token and hash that loginResponse hands out, the credit
        // balance and the list of templates spent on.
        u.put("_password", password);
        u.put("_token", s.randomHex(16));
        u.put("_hash", s.randomHex(16));
        u.put("_funds", 0L);
        u.put("_expenses", new ArrayList<>());
        s.users.put(id, u);
        // The welcome mail carries the email_token link that validate() accepts.
        s.mail(email, "Welcome", "Confirm your email: " + r.base() + "validate/" + u.get("email_token"));
        acceptInvites(u);
        // A new account is signed in at once: the 200 answer carries the same session fields a
        // login gives.
        return loginResponse(200, u);
    }

    /** Invitations sent to this email before the account existed now name the user. */
    private void acceptInvites(Map<String, Object> u) {
        // Only invites with user_id 0 are matched, ignoring case; addMember writes 0 when the
        // invited email had no account. Their status stays pending until the user accepts through
        // membership().
        for (Map<String, Object> m : s.memberships.values())
            if (State.num(m.get("user_id")) == 0 && u.get("email").toString().equalsIgnoreCase(String.valueOf(m.get("email"))))
                m.put("user_id", u.get("id"));
    }

    @SuppressWarnings("unchecked")
    private Res login(Req r) {
        refuseSocial(r);
        Map<String, Object> u = s.userByEmail(r.str("email"));
        // An unknown email gives 404 and a wrong password 401. The password is checked before
        // deactivation, so a deactivated account with a wrong password still gets 401, not 423.
        if (u == null) throw new Fail(404, "No such user");
        String password = r.str("password");
        if (password == null || !password.equals(u.get("_password"))) throw new Fail(401, "Wrong email or password");
        if (Boolean.TRUE.equals(u.get("_deactivated"))) {
            // A deactivated account signs in only with reactivate_account=true in the query. That
            // clears the flag and answers 202 instead of the plain 200.
            if (!"true".equals(r.q("reactivate_account"))) throw new Fail(423, "This account is deactivated");
            u.remove("_deactivated");
            return loginResponse(202, u);
        }
        return loginResponse(200, u);
    }

    private Res loginResponse(int status, Map<String, Object> u) {
        // The session is added to a copy in three forms: a credentials object, top-level
        // user_token and user_hash, and cookies of the same names.
        Map<String, Object> body = Json.copy(u);
        body.put("credentials", Json.obj("token", u.get("_token"), "hash", u.get("_hash")));
        body.put("user_token", u.get("_token"));
        body.put("user_hash", u.get("_hash"));
        return Res.json(status, body)
                .header("Set-Cookie", "user_token=" + u.get("_token") + "; Path=/")
                .header("Set-Cookie", "user_hash=" + u.get("_hash") + "; Path=/");
    }

    private Res resetPassword(Req r) {
        // Either emailAddress or email names the account. Each call replaces any earlier reset
        // token, so only the latest mailed link works.
        String email = first(r.str("emailAddress"), r.str("email"));
        Map<String, Object> u = s.userByEmail(email);
        if (u == null) throw new Fail(404, "No such user");
        String token = s.randomHex(16);
        u.put("_reset_token", token);
        s.mail(email, "Reset your password", "Reset your password: " + r.base() + "resetpassword/" + token);
        return Res.ok(Json.obj("type", "success", "message", "An email with a reset link was sent"));
    }

    /** The page the reset mail links to: GET shows a form, POST sets the new password. */
    private Res newPassword(Req r, String token) {
        Map<String, Object> user = null;
        // Every user is scanned. The token is removed once a password is set, so a used link then
        // gives 404.
        for (Map<String, Object> u : s.users.values()) if (token.equals(u.get("_reset_token"))) user = u;
        if (user == null) throw new Fail(404, "Unknown or used link");
        if (r.method.equals("GET"))
            return Res.bytes(200, ("<html><body><form method=\"post\">New password: <input type=\"password\" name=\"password\"/>"
                    + "<input type=\"submit\"/></form></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        if (!r.method.equals("POST")) throw new Fail(405, "Method not allowed");
        String password = r.str("password");
        if (password == null || password.length() < 8) throw new Fail(400, "At least 8 characters");
        // The form's password must have at least 8 characters and is stored as its SHA-256, the
        // form that ssoPage compares against.
        user.put("_password", State.sha256(password));
        user.remove("_reset_token");
        return Res.ok(Json.obj("status", "success"));
    }

    private Res validate(String token) {
        // The email_token is kept after use, so opening the link again still confirms and shows
        // the same page.
        for (Map<String, Object> u : s.users.values())
            if (token.equals(u.get("email_token"))) {
                u.put("validated", true);
                return Res.bytes(200, "<html><body>Your email is confirmed.</body></html>".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        throw new Fail(404, "Unknown link");
    }

    private Res sendValidation(Map<String, Object> u, Req r) {
        // Resends the same email_token link as the welcome mail; no handler here makes a new
        // token.
        s.mail((String) u.get("email"), "Confirm your email", "Confirm your email: " + r.base() + "validate/" + u.get("email_token"));
        return Res.ok(Json.obj("STATUS", "SUCCESS"));
    }

    // Single sign-on: a company is a workspace whose members sign in on its page here

    /** The company a workspace address names: "acme", "acme.<site>" or "https://acme.<site>/" for domain "acme". */
    private Map<String, Object> ssoCompany(String workspace) {
        String name = workspace.replaceFirst("^[a-zA-Z]+://", "");
        if (name.contains(".")) name = name.substring(0, name.indexOf('.'));
        for (Map<String, Object> c : s.companies.values())
            if (name.equalsIgnoreCase(String.valueOf(c.get("domain")))) return c;
        return null;
    }

    private Res ssoWorkspace(Req r) {
        String domain = r.q("domain");
        if (domain == null || domain.isEmpty()) throw new Fail(400, "A workspace domain is required");
        Map<String, Object> c = ssoCompany(domain);
        if (c == null) throw new Fail(404, "No single sign-on is set up for this workspace");
        // The answer points the client to ssoPage under the matched company's stored domain,
        // whatever spelling of the workspace was sent.
        return Res.ok(Json.obj("url", r.base() + "sso/" + c.get("domain")));
    }

    /**
     * The workspace's log-in page: GET shows a form, POST signs a member in and sends the browser to
     * the website's id/redirect with the session in cookies (user_token, user_hash, company_domain).
     */
    private Res ssoPage(Req r, String domain) {
        Map<String, Object> c = ssoCompany(domain);
        if (c == null) throw new Fail(404, "No such workspace");
        if (r.method.equals("GET"))
            return Res.bytes(200, ("<html><body><form method=\"post\">Email: <input name=\"email\"/> Password: <input type=\"password\" name=\"password\"/>"
                    + "<input type=\"submit\"/></form></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        if (!r.method.equals("POST")) throw new Fail(405, "Method not allowed");
        Map<String, Object> u = s.userByEmail(r.str("email"));
        String password = r.str("password");
        // An unknown email and a wrong password give the same 401. The form password is compared
        // as its SHA-256 against the stored one.
        if (u == null || password == null || !State.sha256(password).equals(u.get("_password"))) throw new Fail(401, "Wrong email or password");
        // A valid account is not enough: it also needs a membership in this company, else 403.
        if (s.membership(State.num(c.get("id")), u) == null) throw new Fail(403, "Not a member of this workspace");
        // The website is the API host without its "api." label
        String website = r.base().replaceFirst("//api\\.", "//");
        return Res.bytes(302, new byte[0], "text/html; charset=utf-8")
                .header("Location", website + "id/redirect")
                .header("Set-Cookie", "user_token=" + u.get("_token") + "; Path=/")
                .header("Set-Cookie", "user_hash=" + u.get("_hash") + "; Path=/")
                .header("Set-Cookie", "company_domain=" + c.get("domain") + "; Path=/");
    }

    // The user

    @SuppressWarnings("unchecked")
    private Res me(Req r, Map<String, Object> u) {
        switch (r.method) {
            case "GET":
                return Res.ok(u);
            case "PATCH":
            case "PUT": {
                Map<String, Object> b = r.body();
                // An email held by another user gives 409. One that differs from the current email
                // only in case is not written, and a real change marks the account unvalidated.
                if (b.containsKey("email")) {
                    String email = String.valueOf(b.get("email")).trim();
                    Map<String, Object> other = s.userByEmail(email);
                    if (other != null && other != u) throw new Fail(409, "Such email already exists");
                    if (!email.equalsIgnoreCase((String) u.get("email"))) {
                        u.put("email", email);
                        u.put("validated", false);
                    }
                }
                if (b.containsKey("password")) {
                    // New and old passwords come Base64-encoded; the stored one is the SHA-256 the
                    // sign-in sends
                    Object old = b.get("old_password");
                    // When a password is stored, old_password must decode and hash to it, else
                    // 401; with no stored password the old one is not asked for.
                    if (u.get("_password") != null && (old == null || !State.sha256(decode(old.toString())).equals(u.get("_password"))))
                        throw new Fail(401, "Incorrect password");
                    u.put("_password", State.sha256(decode(b.get("password").toString())));
                }
                // Each listed field is written as a string when present and non-null, and other
                // body keys are ignored. details is replaced only when it is a list.
                for (String key : new String[]{"nickname", "profile_picture", "first_name", "last_name", "locale", "country"})
                    if (b.get(key) != null) u.put(key, b.get(key).toString());
                if (b.get("details") instanceof List) u.put("details", Json.copy((List<Object>) b.get("details")));
                return Res.ok(u);
            }
            case "DELETE":
                // DELETE with hard=true removes the account at once. Otherwise the account is only
                // flagged, and login() then answers 423 until reactivate_account=true is sent.
                if ("true".equals(r.q("hard"))) deleteUser(u);
                else u.put("_deactivated", true);
                return Res.ok(Json.obj("status", "success"));
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    private static String decode(String encoded) {
        // Input that is not valid Base64, such as text containing "!", comes back unchanged, so a
        // plain password is hashed as is.
        try {
            return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }

    /** Removes the user with their personal designs, folders, assets, posts and memberships. */
    private void deleteUser(Map<String, Object> u) {
        long id = State.uid(u);
        s.users.remove(id);
        // Only records whose _owner is the user and whose _company is State.PERSONAL go. What the
        // user made inside companies, and the companies they own, stay.
        for (Map<Long, Map<String, Object>> records : List.of(s.designs, s.folders, s.assets, s.posts))
            records.values().removeIf(x -> State.num(x.get("_owner")) == id && State.num(x.get("_company")) == State.PERSONAL);
        s.memberships.values().removeIf(m -> State.num(m.get("user_id")) == id);
        s.notifications.values().removeIf(n -> State.num(n.get("_user")) == id);
    }

    // Companies and memberships

    private Map<String, Object> personalCompany(Map<String, Object> u) {
        // Built from the user on each call and never stored, so its name follows the current
        // nickname.
        return Json.obj("id", State.PERSONAL, "name", u.get("nickname"), "domain", "", "logo", null, "owner_id", u.get("id"),
                "features", Json.obj("white_label", Json.list(), "brand_assets", Json.list()));
    }

    private Res companies(Req r, Map<String, Object> u) {
        if (r.method.equals("POST")) {
            String name = r.str("name");
            if (name == null || name.trim().isEmpty()) throw new Fail(400, "A name is required");
            long id = s.id();
            String domain = r.str("domain");
            // Without a domain, one is derived from the name: lowercased, with each run of other
            // characters turned into one hyphen, so "My Shop!" gives "my-shop-".
            Map<String, Object> c = Json.obj("id", id, "name", name.trim(),
                    "domain", domain == null ? name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") : domain,
                    "logo", r.str("logo"), "owner_id", u.get("id"), "created_by", Json.obj("id", u.get("id"), "nickname", u.get("nickname")),
                    "features", Json.obj("white_label", Json.list(), "brand_assets", Json.list()),
                    "created_at", State.now());
            s.companies.put(id, c);
            // The creator joins as an accepted owner holding every permission.
            addMember(id, u, "owner", ALL_PERMISSIONS, "accepted", (String) u.get("email"));
            return Res.json(201, c);
        }
        if (!r.method.equals("GET")) throw new Fail(405, "Method not allowed");
        // owner=true narrows the list to companies whose owner_id is the caller; without it, every
        // company the caller has a membership in is listed.
        boolean owner = "true".equals(r.q("owner"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : s.companies.values()) {
            long id = State.num(c.get("id"));
            if (s.membership(id, u) != null && (!owner || State.num(c.get("owner_id")) == State.uid(u))) list.add(c);
        }
        return Res.ok(list);
    }

    private Map<String, Object> addMember(long companyId, Map<String, Object> u, String role, String[] permissions, String status, String email) {
        // Ids come from the same s.id() counter as users, companies and tickets. A null user is
        // stored as user_id 0, the mark that acceptInvites looks for.
        long id = s.id();
        Map<String, Object> perms = new LinkedHashMap<>();
        for (String p : permissions) perms.put(p, true);
        Map<String, Object> m = Json.obj("id", id, "workspace_id", companyId, "user_id", u == null ? 0L : u.get("id"),
                "email", email, "role", role, "status", status, "permissions", perms, "paper_measure_unit", "mm",
                "invite_link", "", "created_at", State.now());
        s.memberships.put(id, m);
        return m;
    }

    private Res company(Req r, Map<String, Object> u, long companyId) {
        // The personal space answers GET only, with the map that personalCompany builds.
        if (companyId == State.PERSONAL) {
            if (!r.method.equals("GET")) throw new Fail(405, "The personal space cannot be changed");
            return Res.ok(personalCompany(u));
        }
        s.requireCompany(companyId, u);
        Map<String, Object> c = s.companies.get(companyId);
        switch (r.method) {
            case "GET":
                return Res.ok(c);
            case "PATCH":
            case "PUT":
                // Only the owner may edit, and only the keys name, domain and logo that appear in
                // the body are written.
                if (State.num(c.get("owner_id")) != State.uid(u)) throw new Fail(403, "Only the owner changes the company");
                for (String key : new String[]{"name", "domain", "logo"})
                    if (r.body().containsKey(key)) c.put(key, r.str(key));
                return Res.ok(c);
            case "DELETE":
                if (State.num(c.get("owner_id")) != State.uid(u)) throw new Fail(403, "Only the owner deletes the company");
                // Deleting a company drops it and all its memberships; this method leaves designs
                // and other records tagged with it in place.
                s.companies.remove(companyId);
                s.memberships.values().removeIf(m -> State.num(m.get("workspace_id")) == companyId);
                return Res.ok(Json.obj("status", "success"));
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    private Map<String, Object> memberView(Map<String, Object> m) {
        Map<String, Object> v = Json.copy(m);
        // The app reads the status as a number: 1 invited (pending), 2 accepted
        v.put("status", "accepted".equals(m.get("status")) ? 2L : 1L);
        // When user_id names a stored user, the view takes that user's nickname, picture and
        // current email and includes the user map. An invite still at user_id 0 keeps the email it
        // was sent to.
        Map<String, Object> member = s.users.get(State.num(m.get("user_id")));
        if (member != null) {
            v.put("nickname", member.get("nickname"));
            v.put("profile_picture", member.get("profile_picture"));
            v.put("email", member.get("email"));
            v.put("user", member);
            v.put("contact_settings", Json.obj("token", member.get("email_token")));
        }
        return v;
    }

    private Res memberships(Req r, Map<String, Object> u, long companyId) {
        s.requireCompany(companyId, u);
        if (r.method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            // limit defaults to no bound; limit=2 returns the first two of the company's
            // memberships in the map's order.
            int limit = r.qInt("limit", Integer.MAX_VALUE);
            for (Map<String, Object> m : s.memberships.values())
                if (State.num(m.get("workspace_id")) == companyId && list.size() < limit) list.add(memberView(m));
            return Res.ok(list);
        }
        if (!r.method.equals("POST")) throw new Fail(405, "Method not allowed");
        s.requirePermission(companyId, u, "members_manage");
        // The email comes from the body's email field, or failing that from a details entry of
        // type "email".
        String email = r.str("email") != null ? r.str("email") : detail(r, "email");
        if (email == null || !email.contains("@")) throw new Fail(400, "A valid email is required");
        // An email already invited to or joined in this company, in any letter case, gives 409.
        for (Map<String, Object> m : s.memberships.values())
            if (State.num(m.get("workspace_id")) == companyId && email.equalsIgnoreCase(String.valueOf(m.get("email"))))
                throw new Fail(409, "Already a member");
        Map<String, Object> invited = s.userByEmail(email);
        // An invitee who already has an account is linked now; otherwise user_id is 0 until
        // register's acceptInvites binds it. Either way the status starts as pending.
        Map<String, Object> m = addMember(companyId, invited, "member", MEMBER_PERMISSIONS, "pending", email);
        // The link needs the membership id, so it is set after addMember has stored the record.
        m.put("invite_link", r.base() + "team_up?company=" + companyId + "&invite=" + m.get("id"));
        s.mail(email, "You are invited to " + s.companies.get(companyId).get("name"), "Join: " + m.get("invite_link"));
        return Res.json(201, memberView(m));
    }

    /** The content of the body's "details" entry of [type] (the team screen sends the invitee's email so). */
    @SuppressWarnings("unchecked")
    private static String detail(Req r, String type) {
        Object details = r.body().get("details");
        if (details instanceof List)
            for (Object d : (List<Object>) details)
                if (d instanceof Map && type.equals(((Map<String, Object>) d).get("type")))
                    return String.valueOf(((Map<String, Object>) d).get("content"));
        return null;
    }

    private Map<String, Object> ownMembership(long companyId, Map<String, Object> u) {
        // Matches by user id or by the invited email ignoring case, so an invite still at user_id
        // 0 is found for its addressee. The first match in iteration order is returned.
        for (Map<String, Object> m : s.memberships.values())
            if (State.num(m.get("workspace_id")) == companyId && (State.num(m.get("user_id")) == State.uid(u)
                    || u.get("email").toString().equalsIgnoreCase(String.valueOf(m.get("email")))))
                return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    private Res membership(Req r, Map<String, Object> u, long companyId, String which) {
        Map<String, Object> m;
        if (which.equals("me")) {
            // "me" in the personal space is a membership built here: an owner with every
            // permission, whose id is the user's id. Only paper_measure_unit persists, and it is
            // stored on the user map.
            if (companyId == State.PERSONAL) {
                Map<String, Object> perms = new LinkedHashMap<>();
                for (String p : ALL_PERMISSIONS) perms.put(p, true);
                Map<String, Object> own = Json.obj("id", u.get("id"), "workspace_id", State.PERSONAL, "user_id", u.get("id"),
                        "status", "accepted", "role", "owner", "permissions", perms, "paper_measure_unit", u.getOrDefault("paper_measure_unit", "mm"));
                if (r.method.equals("PUT") && r.str("paper_measure_unit") != null) u.put("paper_measure_unit", r.str("paper_measure_unit"));
                return Res.ok(memberView(own));
            }
            // "me" in a company only needs the company to exist and ownMembership to find the
            // caller; requireCompany is not called on this path.
            if (!s.companies.containsKey(companyId)) throw new Fail(404, "No such company");
            m = ownMembership(companyId, u);
            if (m == null) throw new Fail(404, "Not a member");
        } else {
            s.requireCompany(companyId, u);
            // Otherwise which is a membership id, and that membership must belong to this company
            // or the answer is 404.
            m = s.memberships.get(State.num(which));
            if (m == null || State.num(m.get("workspace_id")) != companyId) throw new Fail(404, "No such membership");
        }
        // self holds for "me" or when the membership's user_id is the caller. It decides which
        // changes need members_manage.
        boolean self = State.num(m.get("user_id")) == State.uid(u) || which.equals("me");
        switch (r.method) {
            case "GET":
                if (!"accepted".equals(m.get("status")) && !self) s.requireCompany(companyId, u);
                return Res.ok(memberView(m));
            case "PUT":
            case "PATCH": {
                Map<String, Object> b = r.body();
                // Accepting is the caller's own step: status "accepted" from self sets the status
                // and binds the membership to the caller's id, while the same value from anyone
                // else is ignored.
                if (self && "accepted".equals(b.get("status"))) {
                    m.put("status", "accepted");
                    m.put("user_id", u.get("id"));
                }
                // A paper unit from someone who is neither self nor holding members_manage is
                // dropped silently. A permissions map, by contrast, always goes through
                // requirePermission first.
                if (b.get("paper_measure_unit") != null && (self || s.hasPermission(companyId, u, "members_manage")))
                    m.put("paper_measure_unit", b.get("paper_measure_unit").toString());
                if (b.get("permissions") instanceof Map) {
                    s.requirePermission(companyId, u, "members_manage");
                    m.put("permissions", Json.copy((Map<String, Object>) b.get("permissions")));
                }
                return Res.ok(memberView(m));
            }
            case "DELETE":
                // Members may leave on their own, but removing someone else needs members_manage.
                // A membership with role owner cannot be removed through this call, whoever asks.
                if (!self) s.requirePermission(companyId, u, "members_manage");
                if ("owner".equals(m.get("role"))) throw new Fail(409, "The owner cannot leave the company");
                s.memberships.remove(State.num(m.get("id")));
                return Res.ok(Json.obj("status", "success"));
            default:
                throw new Fail(405, "Method not allowed");
        }
    }

    // Notifications

    private Res notifications(Map<String, Object> u) {
        List<Object> unviewed = new ArrayList<>();
        List<Object> viewed = new ArrayList<>();
        for (Map<String, Object> n : s.notifications.values())
            if (State.num(n.get("_user")) == State.uid(u)) (Boolean.TRUE.equals(n.get("viewed_by_user")) ? viewed : unviewed).add(n);
        return Res.ok(Json.obj("followers_activity", Json.list(), "notifications", unviewed, "already_viewed", viewed));
    }

    private Res markViewed(Map<String, Object> u) {
        for (Map<String, Object> n : s.notifications.values())
            if (State.num(n.get("_user")) == State.uid(u)) n.put("viewed_by_user", true);
        return Res.ok(Json.obj("status", "success"));
    }

    private Res countUnviewed(Map<String, Object> u) {
        long count = 0;
        for (Map<String, Object> n : s.notifications.values())
            if (State.num(n.get("_user")) == State.uid(u) && !Boolean.TRUE.equals(n.get("viewed_by_user"))) count++;
        return Res.ok(Json.obj("notifications", count, "type", "count"));
    }

    // Credits: a balance that only spending on premium templates changes

    private Res funding(Map<String, Object> u) {
        // A new account starts at 0, and no handler in this class adds to _funds.
        return Res.ok(Json.obj("id", u.get("id"), "available_funds", State.num(u.get("_funds"))));
    }

    /** The account's onboarding actions not done yet, each worth a credit once: a language, some and all setup answers, a validated email. */
    @SuppressWarnings("unchecked")
    private Res onboardingActions(Map<String, Object> u) {
        List<Object> types = new ArrayList<>();
        for (Object d : (List<Object>) u.get("details")) types.add(((Map<String, Object>) d).get("type"));
        // Example: details holding only language_code lists some_user_details and
        // all_user_details, plus email_validation if the email is unconfirmed. Adding
        // dorderio_general_use and company_size leaves only email_validation, if even that.
        boolean some = types.contains("dorderio_general_use");
        List<Object> list = new ArrayList<>();
        if (!types.contains("language_code")) list.add(action("welcome", 1));
        if (!some) list.add(action("some_user_details", 2));
        // && binds tighter than ||, so all_user_details stays listed while dorderio_general_use is
        // missing, or while neither dorderio_specific_use nor company_size is present.
        if (!some || !types.contains("dorderio_specific_use") && !types.contains("company_size")) list.add(action("all_user_details", 3));
        if (!Boolean.TRUE.equals(u.get("validated"))) list.add(action("email_validation", 2));
        return Res.ok(list);
    }

    private static Map<String, Object> action(String key, int credit) {
        // uses and uses_left are always 1, since an action is listed only while it is still
        // undone.
        return Json.obj("key", key, "funding_amount", credit, "uses", 1, "uses_left", 1);
    }

    @SuppressWarnings("unchecked")
    private Res expenses(Map<String, Object> u) {
        List<Object> list = new ArrayList<>();
        for (Object templateId : (List<Object>) u.get("_expenses")) list.add(Json.obj("id", templateId));
        // With no spending, the answer is 204 with no body rather than an empty list.
        return list.isEmpty() ? Res.json(204, null) : Res.ok(list);
    }

    // Analytics

    @SuppressWarnings("unchecked")
    private Res event(Req r) {
        // The body may be {"events": ...} or the events themselves. A list stores one record per
        // element, a single object stores one record, and anything else, including a wrapper
        // without events, gives 400.
        Object events = r.json instanceof Map ? ((Map<String, Object>) r.json).get("events") : r.json;
        int count = 0;
        if (events instanceof List) {
            for (Object e : (List<Object>) events) {
                // Events are taken without a session, in which case user_id is null.
                Map<String, Object> record = Json.obj("event", e, "user_id", r.user == null ? null : r.user.get("id"), "received_at", State.now());
                s.events.add(record);
                count++;
            }
        } else if (events instanceof Map) {
            s.events.add(Json.obj("event", events, "user_id", r.user == null ? null : r.user.get("id"), "received_at", State.now()));
            count = 1;
        } else {
            throw new Fail(400, "No events");
        }
        // Example: {"events":[{...},{...}]} answers 202 with count 2.
        return Res.json(202, Json.obj("status", "accepted", "count", (long) count));
    }

    // Support: the tickets the feedback form opens, their notes, and the mail fallback

    private Res ticket(Req r) {
        String email = r.str("email");
        String comment = r.str("comment");
        // email and a non-blank comment are required. subject and type may be null, and a
        // signed-out sender gets user_id null.
        if (email == null || !email.contains("@")) throw new Fail(400, "A valid email is required");
        if (comment == null || comment.trim().isEmpty()) throw new Fail(400, "A comment is required");
        long id = s.id();
        // ticket_id is the numeric id as a string; ticketNote parses it back with State.num to
        // find the ticket.
        Map<String, Object> t = Json.obj("id", id, "ticket_id", String.valueOf(id), "email", email, "subject", r.str("subject"),
                "comment", comment, "type", r.str("type"), "user_id", r.user == null ? null : r.user.get("id"),
                "notes", new ArrayList<>(), "created_at", State.now());
        s.tickets.put(id, t);
        return Res.json(201, Json.obj("ticket_id", t.get("ticket_id"), "status", "open"));
    }

    @SuppressWarnings("unchecked")
    private Res ticketNote(Req r, String ticketId) {
        Map<String, Object> t = s.tickets.get(State.num(ticketId));
        if (t == null) throw new Fail(404, "No such ticket");
        String note = r.str("note");
        if (note == null || note.isEmpty()) throw new Fail(400, "A note is required");
        ((List<Object>) t.get("notes")).add(Json.obj("note", note, "data", r.body().get("data"), "created_at", State.now()));
        return Res.json(201, Json.obj("ticket_id", t.get("ticket_id"), "status", "open"));
    }

    /** Without a ticket the feedback is mailed to the support address the app names. */
    private Res supportFallback(Req r) {
        String to = r.str("to");
        // Only the recipient is checked; subject and comment may be missing.
        if (to == null || !to.contains("@")) throw new Fail(400, "A valid address is required");
        s.mail(to, r.str("subject"), r.str("comment"));
        return Res.json(202, Json.obj("status", "accepted"));
    }

    // Payments: nothing is sold here

    private Res payment(Req r) {
        // A signed-in user sees no saved cards, whatever customer id the path holds.
        if (r.at("GET", "payment/gateway/stripe/*/customer/info")) {
            State.requireUser(r);
            return Res.ok(Json.obj("cards", Json.list(), "default_source", null));
        }
        if (r.at("DELETE", "payment/profiles/me")) {
            // Nothing is ever sold here, so the user has no profile left to cancel: all are cancelled
            State.requireUser(r);
            return Res.json(204, null);
        }
        // Discount tokens are never found, and any other method on that prefix falls through to
        // the 402 below.
        if (r.method.equals("GET") && r.path.startsWith("affiliation/fundingsource/subscriptiondiscounttokens"))
            throw new Fail(404, "No such discount");
        // Purchases and receipts are never validated, so no role, expiry or credit is granted
        throw new Fail(402, Json.obj("success", false, "errors", Json.list("Payments are not processed by this server")));
    }
}
