// Stands in for Facebook's Graph host (graph.facebook.com, reached through the TLS front): the profile request
// ("me") of a signed-in Facebook user. No Facebook account is held here: a token names one user id and nothing more.
package stubs.server;

import java.util.HashMap;
import java.util.Map;

/** Graph's "me" for the access token it is sent; the profile fields (names, email) are unknown here and left out. */
final class Graph {
    private final State s;
    private final Map<String, String> users = new HashMap<>();

    Graph(State s) {
        this.s = s;
    }

    Res handle(Req r) {
        String host = r.header("host");
        if (host == null || !host.startsWith("graph.facebook.com")) return null;
        if (!r.at("GET", "*/me")) return null;
        String token = r.q("access_token");
        if (token == null || token.isEmpty())
            throw new Fail(400, Json.obj("error", Json.obj("message", "An active access token must be used to query information about the current user.",
                    "type", "OAuthException", "code", 2500L)));
        // Unlike Facebook, any non-empty token is accepted and given an id.
        return Res.ok(Json.obj("id", users.computeIfAbsent(token, t -> String.valueOf(s.id()))));
    }
}
