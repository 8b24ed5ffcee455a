// Stands in for the app's backend (not reachable here): its community feed and following endpoints.
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Community: the public designs of everyone (explore), the designs of the people the user follows
 * (following), someone's profile with their public designs, and following or unfollowing someone.
 * Pages are asked for by "nextpage", the number of designs the app already shows (0 on refresh); a
 * reply with "morepages" 0 ends the list.
 */
final class Community {
    private static final int PAGE = 20;

    private final State s;

    Community(State s) {
        this.s = s;
    }

    Res handle(Req r) {
        if (r.at(null, "explore/loadmore/modified")) return Res.ok(page(r, "lstscbook", null));
        if (r.at(null, "following/loadmore")) return following(r, State.requireUser(r));
        if (r.at(null, "profile/loadmore")) return profile(r, State.requireUser(r));
        if (r.at("POST", "friends/add")) return follow(r, State.requireUser(r));
        if (r.at("POST", "friends/remove")) return unfollow(r, State.requireUser(r));
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> followed(Map<String, Object> u) {
        return (List<Object>) u.computeIfAbsent("_following", k -> new ArrayList<>());
    }

    /** Public designs, newest change first; only those of [owners] when given. */
    private Map<String, Object> page(Req r, String key, List<Object> owners) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> d : s.designs.values())
            if (State.bool(d.get("is_public")) && (owners == null || owners.contains(State.num(d.get("_owner"))))) list.add(d);
        list.sort(Comparator.comparingLong((Map<String, Object> d) -> State.num(d.get("updated_at"))).reversed()
                .thenComparing(Comparator.comparingLong((Map<String, Object> d) -> State.num(d.get("id"))).reversed()));
        int first = Math.max(0, (int) State.num(r.str("nextpage")));
        List<Object> out = new ArrayList<>();
        for (int k = first; k < list.size() && out.size() < PAGE; k++) out.add(list.get(k));
        return Json.obj("morepages", out.isEmpty() ? 0L : 1L, "content", Json.obj(key, out));
    }

    private Res following(Req r, Map<String, Object> u) {
        Map<String, Object> page = page(r, "scrapbook_ids", followed(u));
        @SuppressWarnings("unchecked")
        Map<String, Object> content = (Map<String, Object>) page.get("content");
        page.put("content", Json.obj("notify_objects", Json.obj("scrapbook_ids", content.get("scrapbook_ids"), "notification", Json.obj())));
        return Res.ok(page);
    }

    /**
     * The profile of the user "id" as the profile screen reads it, whether the asking user follows
     * them ("follow" "1", else "2"), both follow counts, and a page of their public designs.
     */
    private Res profile(Req r, Map<String, Object> u) {
        Map<String, Object> other = s.users.get(State.num(r.str("id")));
        if (other == null) throw new Fail(404, "No such user");
        long followers = 0;
        for (Map<String, Object> v : s.users.values())
            if (followed(v).contains(State.uid(other))) followers++;
        Map<String, Object> page = page(r, "lstscbook", Json.list(State.uid(other)));
        page.put("profile", Json.obj("username", other.get("nickname"), "about", "", "country_id", other.get("country"),
                "profile_picture", other.get("profile_picture")));
        page.put("follow", followed(u).contains(State.uid(other)) ? "1" : "2");
        page.put("followers", followers);
        page.put("following", (long) followed(other).size());
        return Res.ok(page);
    }

    /** Follows the user "id" at once (nobody here asks for approval, so "status" is true). */
    private Res follow(Req r, Map<String, Object> u) {
        Map<String, Object> other = s.users.get(State.num(r.str("id")));
        if (other == null) throw new Fail(404, "No such user");
        if (other == u) return Res.ok(Json.obj("success", false, "unable", true, "message", "You cannot follow yourself"));
        if (!followed(u).contains(State.uid(other))) {
            followed(u).add(State.uid(other));
            s.notify(State.uid(other), "follow", "user", Json.obj("user_id", u.get("id")), u);
        }
        return Res.ok(Json.obj("success", true, "status", true));
    }

    private Res unfollow(Req r, Map<String, Object> u) {
        long id = State.num(r.str("id"));
        if (!s.users.containsKey(id)) throw new Fail(404, "No such user");
        followed(u).remove(id);
        return Res.ok(Json.obj("success", true));
    }
}
