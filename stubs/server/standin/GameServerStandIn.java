// Stand-in for the game server (/wcsocial/*.php), which can't be had here: a plain HTTP server on
// loopback that keeps users and games in memory and answers every endpoint the client calls with
// the statuses the client handles, computed from what it is sent. Pushes that the server would
// send through GCM are kept in `pushes`, as the extras of each message.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrerel.play.wordcloud.social.AesCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServerStandIn implements HttpHandler {
    static final String APP_SECRET = "YOUR_APP_SECRET_KEY";

    public static class User {
        public long id;
        public String email, nick, password, fbId, gcmId, sessionId, sessionKey;
        public int dp;
    }

    public static class Game {
        public long id;
        public long[] players = new long[2];
        public boolean random, invitation, accepted;
        public int config;
        public int[] seeds = new int[3];
        public int[][] scores = new int[2][3];
        public String[][] words = {{"", "", ""}, {"", "", ""}};
        public int[] played = new int[2];
        public long update;
    }

    public static class Push {
        public final long userId;
        public final Map<String, String> extras;

        Push(long userId, Map<String, String> extras) {
            this.userId = userId;
            this.extras = extras;
        }
    }

    /** The app version that sync_all reports; the client plays only version 3. */
    public int version = 3;
    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final Map<Long, Game> games = new LinkedHashMap<Long, Game>();
    public final List<Push> pushes = new ArrayList<Push>();
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** Starts on a free loopback port; returns the address to point the client at. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wcsocial/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            synchronized (this) {
                body = answer(path.substring(path.lastIndexOf('/') + 1), params).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    JSONObject answer(String endpoint, Map<String, String> p) throws Exception {
        if (endpoint.equals("register.php"))
            return register(p, false);
        if (endpoint.equals("social_auth.php"))
            return register(p, true);
        if (endpoint.equals("authenticate.php")) {
            User user = byEmail(p.get("email"));
            if (user == null || !user.password.equals(decryptPassword(p)))
                return status(9);
            user.gcmId = p.get("gcmID");
            return openSession(user, "YOUR_PRE_COMMON_KEY");
        }
        if (endpoint.equals("search_user.php")) {
            if (users.get(parseLong(p.get("mID"))) == null)
                return status(11);
            String query = p.get("email");
            for (User user : users.values())
                if (user.email.equalsIgnoreCase(query) || user.nick.equalsIgnoreCase(query))
                    return status(104).put("oID", user.id).put("oNick", user.nick).put("dpID", user.dp);
            return status(15);
        }
        User me = sessionUser(endpoint, p);
        if (me == null)
            return status(11);
        if (endpoint.equals("sync_all.php")) {
            if (p.containsKey("gcmID"))
                me.gcmId = p.get("gcmID");
            JSONArray queued = new JSONArray(), invites = new JSONArray(), running = new JSONArray(), finished = new JSONArray();
            for (Game game : games.values()) {
                int side = sideOf(game, me.id);
                if (side < 0)
                    continue;
                if (game.players[1] == 0 || (game.invitation && !game.accepted))
                    (side == 0 ? queued : invites).put(entry(game, side));
                else if (isFinished(game))
                    finished.put(full(game, side));
                else
                    running.put(full(game, side));
            }
            return status(107).put("v", version).put("queInfo", queued).put("invites", invites)
                    .put("gamesInfo", running).put("fgamesInfo", finished);
        }
        if (endpoint.equals("new_game.php")) {
            for (Game game : games.values()) {
                if (game.random && game.players[1] == 0 && game.players[0] != me.id) {
                    game.players[1] = me.id;
                    game.update = now();
                    push(game, 0, 102, entry(game, 0));
                    return entry(game, 1).put("status", 101);
                }
            }
            Game game = newGame(me.id, 0, p);
            game.random = true;
            return entry(game, 0).put("status", 100);
        }
        if (endpoint.equals("update_score.php")) {
            Game game = games.get(parseLong(p.get("gID")));
            int side = game == null ? -1 : sideOf(game, me.id);
            int round = Integer.parseInt(p.get("round"));
            if (side < 0 || round < 0 || round > 2 || round > game.played[side])
                return status(24);
            if (round == game.played[side]) {
                game.scores[side][round] = Integer.parseInt(p.get("score"));
                game.words[side][round] = p.get("words");
                game.played[side]++;
                game.update = now();
                push(game, 1 - side, 103, full(game, 1 - side));
            }
            return full(game, side).put("status", isFinished(game) ? 103 : 13);
        }
        if (endpoint.equals("new_friend_que.php") || endpoint.equals("rematch.php"))
            return invite(me, users.get(parseLong(p.get("oID"))), p);
        if (endpoint.equals("new_friend_que_social.php")) {
            User friend = null;
            for (User user : users.values())
                if (p.get("fbID") != null && p.get("fbID").equals(user.fbId))
                    friend = user;
            return invite(me, friend, p);
        }
        if (endpoint.equals("invitation.php")) {
            Game game = games.get(parseLong(p.get("gID")));
            if (game == null || !game.invitation || game.accepted || game.players[1] != me.id)
                return status(19);
            if ("1".equals(p.get("declined"))) {
                games.remove(game.id);
                return status(109);
            }
            game.accepted = true;
            game.update = now();
            push(game, 0, 108, entry(game, 0));
            return entry(game, 1).put("status", 102);
        }
        if (endpoint.equals("set_dp.php")) {
            me.dp = Integer.parseInt(p.get("dpID"));
            return status(110);
        }
        if (endpoint.equals("set_fb.php")) {
            for (User user : users.values())
                if (user != me && p.get("fbID").equals(user.fbId))
                    return status(22);
            me.fbId = p.get("fbID");
            return status(111);
        }
        return status(12);
    }

    private JSONObject register(Map<String, String> p, boolean social) throws Exception {
        String email = p.get("email"), nick = p.get("nick"), password = decryptPassword(p);
        User user = byEmail(email);
        if (social) {
            if (user != null)
                return user.password.equals(password) ? openSession(user, "YOUR_PRE_COMMON_KEY") : status(9);
            String free = nick;
            for (int n = 2; byNick(free) != null; n++)
                free = nick + n;
            user = newUser(email, free, password, p);
            user.fbId = password.substring(3);
            return openSession(user, "YOUR_PRE_COMMON_KEY");
        }
        if (nick == null || !nick.matches("[A-Za-z0-9 ]+"))
            return status(4);
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return status(5);
        if (user != null)
            return status(6);
        if (byNick(nick) != null)
            return status(23);
        return openSession(newUser(email, nick, password, p), "YOUR_SESSION_CIPHER_KEY");
    }

    private JSONObject invite(User me, User friend, Map<String, String> p) throws JSONException {
        if (friend == null || friend == me)
            return status(16);
        for (Game game : games.values())
            if (game.invitation && !game.accepted && sideOf(game, me.id) >= 0 && sideOf(game, friend.id) >= 0)
                return status(17).put("oNick", friend.nick);
        Game game = newGame(me.id, friend.id, p);
        game.invitation = true;
        push(game, 1, 105, entry(game, 1));
        return entry(game, 0).put("status", 105);
    }

    private User sessionUser(String endpoint, Map<String, String> p) {
        User user = users.get(parseLong(p.get("mID")));
        if (user == null || user.sessionId == null || !user.sessionId.equals(p.get("sessionID")))
            return null;
        String material = user.sessionKey + APP_SECRET + p.get("TT");
        if (endpoint.equals("set_dp.php"))
            material = p.get("dpID") + material;
        else if (!endpoint.equals("sync_all.php"))
            material += p.get("nick");
        String appId = p.get("appID");
        return AesCipher.sha256Base64(material).substring(0, 16).equals(appId) ? user : null;
    }

    private User newUser(String email, String nick, String password, Map<String, String> p) {
        User user = new User();
        user.id = nextId++;
        user.email = email;
        user.nick = nick;
        user.password = password;
        user.dp = p.containsKey("dpID") ? Integer.parseInt(p.get("dpID")) : 0;
        user.gcmId = p.get("gcmID");
        users.put(user.id, user);
        return user;
    }

    private Game newGame(long first, long second, Map<String, String> p) {
        Game game = new Game();
        game.id = nextId++;
        game.players[0] = first;
        game.players[1] = second;
        game.config = Integer.parseInt(p.get("config"));
        for (int i = 0; i < 3; i++)
            game.seeds[i] = Integer.parseInt(p.get("seed" + (i + 1)));
        game.update = now();
        games.put(game.id, game);
        return game;
    }

    /** A new session; its key goes out encrypted with the client's own cipher, as it decrypts it. */
    private JSONObject openSession(User user, String cipherKey) throws Exception {
        user.sessionId = hex(8);
        user.sessionKey = hex(16);
        String encrypted = new AesCipher(cipherKey, user.id + user.sessionId + "100").encrypt(user.sessionKey);
        return status(100).put("mID", user.id).put("sessionID", user.sessionId).put("sessionKey", encrypted)
                .put("nick", user.nick);
    }

    private String decryptPassword(Map<String, String> p) throws Exception {
        return new AesCipher(APP_SECRET, APP_SECRET + p.get("TT")).decrypt(p.get("password"));
    }

    /** A queue entry or invitation as the player on `side` sees it. */
    JSONObject entry(Game game, int side) throws JSONException {
        User other = users.get(game.players[1 - side]);
        JSONObject json = new JSONObject().put("gID", game.id).put("oID", other == null ? 0 : other.id)
                .put("oNick", other == null ? "" : other.nick).put("oDP", other == null ? 0 : other.dp)
                .put("config", game.config).put("turn", game.played[side] + 10 * game.played[1 - side])
                .put("update", game.update);
        for (int i = 0; i < 3; i++)
            json.put("seed" + (i + 1), game.seeds[i]);
        return json;
    }

    /** A whole game as the player on `side` sees it: p1 is that player. */
    JSONObject full(Game game, int side) throws JSONException {
        JSONObject json = entry(game, side);
        for (int r = 0; r < 3; r++) {
            json.put("wordsp1r" + (r + 1), game.words[side][r]).put("scorep1r" + (r + 1), game.scores[side][r]);
            json.put("wordsp2r" + (r + 1), game.words[1 - side][r]).put("scorep2r" + (r + 1), game.scores[1 - side][r]);
        }
        return json;
    }

    private void push(Game game, int side, int status, JSONObject json) throws JSONException {
        Map<String, String> extras = new HashMap<String, String>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            extras.put(key, json.get(key).toString());
        }
        extras.put("status", String.valueOf(status));
        pushes.add(new Push(game.players[side], extras));
    }

    private static boolean isFinished(Game game) {
        return game.played[0] == 3 && game.played[1] == 3;
    }

    private static int sideOf(Game game, long userId) {
        return game.players[0] == userId ? 0 : game.players[1] == userId ? 1 : -1;
    }

    private User byEmail(String email) {
        for (User user : users.values())
            if (user.email.equalsIgnoreCase(email))
                return user;
        return null;
    }

    private User byNick(String nick) {
        for (User user : users.values())
            if (user.nick.equalsIgnoreCase(nick))
                return user;
        return null;
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return -1;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String hex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder out = new StringBuilder();
        for (byte b : raw)
            out.append(String.format("%02x", b));
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
