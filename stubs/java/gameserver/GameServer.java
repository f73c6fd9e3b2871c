// Stands in for the game's PHP server: answers the app's androidphp calls, pictures and news feeds on 127.0.0.1.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's server calls in-process: start loads a JSON seed file into memory, listens on
 * a local port and installs a URL handler factory so that requests to the listed hosts reach that
 * port, while other hosts go through the JDK's handlers. handle dispatches each request: a .php
 * path goes to answer with its fields parsed by query, a picture or feed path is served from files
 * beside the seed, anything else gets 404, and a thrown exception gets 500. answer and its helpers
 * read and change the shared data object in place, so a call sees what earlier calls changed.
 * Nothing is written back to the seed file.
 */
public class GameServer {
    /** Every host the app's URL strings name for its server. */
    static final List<String> HOSTS = Arrays.asList("www.cardgame-host.example", "www.cardgame-server.example",
            "www.cardgame.example", "www.cardgames.example", "www.cards.example", "www.game-server.example",
            "www.gameserver.example", "www.passwordservice.example", "www.reports.example");
    static final Pattern FILE = Pattern.compile("(addspic|thumbnail|pictures|loadnewsimage|feeds)/.*");
    static int port;
    static File dir;
    static JSONObject data;

    /** Starts the server and routes the app's hosts to it, once per JVM (a system property marks it). */
    public static synchronized void start() {
        if (System.getProperty("gameserver.started") != null) return;
        try {
            port = Integer.getInteger("gameserver.port", 8765);
            File file = new File(System.getProperty("gameserver.data", "stubs/gameserver/data.json")).getAbsoluteFile();
            dir = file.getParentFile();
            data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray games = data.getJSONArray("games");
            // A seed game starts now, or "startIn" seconds from now, unless it names its startTime.
            for (int i = 0; i < games.length(); i++)
                if (!games.getJSONObject(i).has("startTime")) games.getJSONObject(i).put("startTime", now() + games.getJSONObject(i).optLong("startIn"));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", GameServer::handle);
            server.start();
            // URLs made before the factory is set keep the JDK's own handlers; other hosts go through them.
            final URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");
            // The JDK lets this factory be set only once per JVM and throws an Error on a second
            // call; the property checked at the top of start keeps that second call from
            // happening.
            URL.setURLStreamHandlerFactory(p -> p.equals("http") ? new Route(http) : p.equals("https") ? new Route(https) : null);
            System.setProperty("gameserver.started", String.valueOf(port));
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static class Route extends URLStreamHandler {
        final URL jdk;

        Route(URL jdk) {
            this.jdk = jdk;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (HOSTS.contains(u.getHost())) return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
            return new URL(jdk, u.toExternalForm()).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return jdk.getDefaultPort();
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = FILE.matcher(path);
        int code = 200;
        // Pictures go out as octet-stream: the JDK's getContent() then hands back the InputStream the app casts to.
        String type = "application/octet-stream";
        byte[] body;
        try {
            if (path.matches(".*\\.php/?")) {
                type = "text/html; charset=UTF-8";
                // A POST call's fields come in its body; passwordChange.php reads its fields from a POST body alone.
                String fields = ex.getRequestMethod().equals("POST") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        : path.endsWith("passwordChange.php") ? null : ex.getRequestURI().getRawQuery();
                body = (answer(path.replaceAll(".*/(\\w+)\\.php/?", "$1"), query(fields)) + "\n")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (m.find() && new File(dir, m.group()).isFile()) {
                if (path.endsWith(".xml")) type = "text/xml";
                body = Files.readAllBytes(new File(dir, m.group()).toPath());
            } else {
                code = 404;
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int e = pair.indexOf('=');
            if (e > 0) q.put(URLDecoder.decode(pair.substring(0, e), "UTF-8"), URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
        }
        return q;
    }

    static String answer(String name, Map<String, String> q) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray games = data.getJSONArray("games");
        JSONObject p, g;
        String user = q.get("user");
        switch (name) {
            case "login":
                p = player(q.get("username"));
                if (p == null || !p.getString("password").equals(q.get("password")))
                    return out.put("query_result", "Wrong username or password").toString();
                int played = 0, won = 0;
                for (int i = 0; i < games.length(); i++) {
                    g = games.getJSONObject(i);
                    if (!isPlayer(g, q.get("username")) || g.optString("wonBy", "notSet").equals("notSet")) continue;
                    played++;
                    if (g.getString("wonBy").equals(q.get("username"))) won++;
                }
                return out.put("query_result", "valid").put("query_result_username", q.get("username"))
                        .put("query_result_email", p.getString("email")).put("query_result_numberofgames", String.valueOf(played))
                        .put("query_result_wins", String.valueOf(won)).toString();
            case "verification":
                p = player(user);
                if (p == null) return "No such user";
                if (!p.getString("verificationCode").equals(q.get("theCode"))) return "Wrong verification code";
                p.put("verified", "y");
                return "confirmed";
            case "passwordChange":
                p = player(q.get("username"));
                if (p == null) return out.put("query_result", "No such user").toString();
                if (!p.getString("password").equals(q.get("present")))
                    return out.put("query_result", "Your present password is wrong").toString();
                p.put("password", q.get("newP"));
                return out.put("query_result", "changed").toString();
            case "reportError":
                data.getJSONArray("errorReports").put(new JSONObject().put("username", q.get("username"))
                        .put("theError", q.get("theError")).put("systemDetails", q.get("systemDetails")).put("time", now()));
                return "received";
            case "refreshOnlineStatus":
                p = player(q.get("refUserName"));
                if (p == null) return "No such user";
                p.put("lastSeen", now());
                return "success";
            case "notifications": {
                JSONObject challenge = new JSONObject().put("challenge_status", "none");
                JSONObject accept = new JSONObject().put("challenge_status", "none");
                for (int i = 0; i < games.length(); i++) {
                    g = games.getJSONObject(i);
                    if (g.getString("status").equals("pending") && g.getString("challenged").equals(user) && !g.optBoolean("requestNotified")) {
                        challenge.put("challenge_status", "exists").put("challenger", g.getString("challenger"));
                        g.put("requestNotified", true);
                    }
                    if (g.getString("status").equals("inplay") && g.getString("challenger").equals(user)
                            && !g.getString("challenged").equals("notSet") && !g.optBoolean("acceptNotified")) {
                        accept.put("challenge_status", "exists").put("challenged", g.getString("challenged"));
                        g.put("acceptNotified", true);
                    }
                }
                String buzzer = "";
                JSONArray buzzes = data.getJSONArray("buzzes");
                for (int i = 0; i < buzzes.length(); i++)
                    if (buzzes.getJSONObject(i).getString("to").equals(user)) {
                        buzzer = buzzes.getJSONObject(i).getString("from");
                        buzzes.remove(i);
                        break;
                    }
                return out.put("challengeJson", challenge.toString()).put("acceptNotify", accept.toString())
                        .put("buzz", buzzer.isEmpty() ? "n" : "y").put("buzzer", buzzer).toString();
            }
            case "aminMessages": {
                JSONArray messages = data.getJSONArray("adminMessages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject msg = messages.getJSONObject(i);
                    if (msg.getString("to").equals(user) && !msg.optBoolean("delivered")) {
                        msg.put("delivered", true);
                        return out.put("id", msg.getString("id")).put("messageBody", URLEncoder.encode(msg.getString("body"), "UTF-8"))
                                .put("sender", msg.getString("sender")).put("winEvent", msg.getString("winEvent")).toString();
                    }
                }
                return out.put("id", "notSet").toString();
            }
            case "updateAdUnit": {
                JSONObject units = data.getJSONObject("adUnits");
                for (Iterator<String> it = units.keys(); it.hasNext(); ) {
                    String k = it.next();
                    out.put(k, units.getJSONObject(k).toString());
                }
                return out.toString();
            }
            case "gamesInPlay":
                return inPlay(user, null);
            case "tournamentInPlayGameList":
                return inPlay(user, q.get("CompetitionName"));
            case "competitionsInPlay": {
                JSONObject comps = data.getJSONObject("competitions");
                for (Iterator<String> it = comps.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (contains(comps.getJSONObject(k).getJSONArray("players"), user))
                        out.put(k, comps.getJSONObject(k).getString("name"));
                }
                return out.put("challenge_status", out.length() > 0 ? "exists" : "none").toString();
            }
            case "removeInactiveGames": {
                int n = 0;
                for (int i = 0; i < games.length(); i++) {
                    g = games.getJSONObject(i);
                    if (shown(g, q.get("username")) && (!g.optString("wonBy", "notSet").equals("notSet") || left(g) <= 0)) {
                        hide(g, q.get("username"));
                        n++;
                    }
                }
                return n > 0 ? "success" : "none";
            }
            case "endGame":
                g = game(q.get("gameid"));
                if (g == null || !isPlayer(g, user)) return "No such game";
                if (!g.optString("wonBy", "notSet").equals("notSet")) return "Game already over";
                g.put("wonBy", other(g, user)).put("status", "ended");
                return "success";
            case "updateGameInPlayVisiblity":
                g = game(q.get("gameid"));
                if (g == null || !isPlayer(g, user)) return "No such game";
                hide(g, user);
                return "success";
            case "pendingRequests":
                return requests(user, null, false);
            case "singlePendingRequest":
                return requests(user, q.get("opponent"), false);
            case "sentRequests":
                return requests(user, null, true);
            case "cancelGame":
                g = game(q.get("gameid"));
                if (g == null || !g.getString("status").equals("pending") || !g.getString("challenger").equals(q.get("loggedinas")))
                    return "No such request";
                g.put("status", "cancelled");
                return "cancelled";
            case "timeCoinUpdate":
                g = game(q.get("gameid"));
                if (g == null) games.put(g = new JSONObject().put("gameid", q.get("gameid")));
                g.put("challenger", q.get("challenger")).put("challenged", q.get("challenged")).put("status", "pending")
                        .put("stake", q.get("theCoins")).put("game_lenght", q.get("game_lenght")).put("win_message", q.get("wonMessage"))
                        .put("userTurn", q.get("challenger")).put("startTime", now());
                return "success";
            case "skipTimeCoinUpdate":
                g = game(q.get("gameid"));
                if (g == null) return "No such game";
                g.put("status", "pending").put("stake", g.optString("stake", "0")).put("game_lenght", g.optString("game_lenght", "1440"));
                return "success";
            case "newCompetitions": {
                JSONObject comps = data.getJSONObject("competitions");
                for (Iterator<String> it = comps.keys(); it.hasNext(); ) {
                    String k = it.next();
                    JSONObject c = comps.getJSONObject(k);
                    if (c.getLong("startTime") <= now()) continue;
                    JSONArray players = c.getJSONArray("players");
                    out.put(k, new JSONObject().put("CompetitionID", c.getString("name")).put("CoinRequirement", c.getString("coinRequirement"))
                            .put("OtherRequirements", c.getString("otherRequirements")).put("NumberOfGames", c.getString("numberOfGames"))
                            .put("avail", contains(players, user) ? "Joined" : players.length() + " joined").put("Price", c.getString("price"))
                            .toString());
                }
                return out.toString();
            }
            case "joinCompetition": {
                String who = q.get("playerName");
                p = player(who);
                JSONObject c = competition(q.get("competName"));
                if (p == null || c == null) return out.put("success", "failed").put("message", "No such player or competition").toString();
                if (!p.getString("verified").equals("y"))
                    return out.put("success", "redirect").put("message", "Verify your mail to join a competition").toString();
                if (contains(c.getJSONArray("players"), who))
                    return out.put("success", "failed").put("message", "You already joined " + c.getString("name")).toString();
                c.getJSONArray("players").put(who);
                for (int i = 0; i < games.length(); i++) {
                    g = games.getJSONObject(i);
                    if (g.optString("compete").equals(c.getString("name")) && g.getString("challenged").equals("notSet")) {
                        g.put("challenged", who);
                        return out.put("success", "success").put("message", "You joined " + c.getString("name")
                                + " and will play " + g.getString("challenger")).put("gameId", g.getString("gameid")).toString();
                    }
                }
                String id = "Compete" + now() + who;
                games.put(new JSONObject().put("gameid", id).put("challenger", who).put("challenged", "notSet")
                        .put("status", "inplay").put("stake", "0").put("game_lenght", c.getString("game_lenght")).put("win_message", "")
                        .put("compete", c.getString("name")).put("competition_game_number", "1").put("userTurn", who)
                        .put("startTime", c.getLong("startTime")));
                return out.put("success", "success").put("message", "You joined " + c.getString("name") + ", waiting for an opponent")
                        .put("gameId", id).toString();
            }
            case "news": {
                JSONObject news = data.getJSONObject("news");
                for (Iterator<String> it = news.keys(); it.hasNext(); ) {
                    String k = it.next();
                    JSONObject n = news.getJSONObject(k);
                    out.put(k, new JSONObject().put("headline", URLEncoder.encode(n.getString("headline"), "UTF-8"))
                            .put("newsBody", URLEncoder.encode(n.getString("newsBody"), "UTF-8")).put("source", n.getString("source"))
                            .put("site", n.getString("site")).put("initTime", n.getString("initTime")).put("expTime", n.getString("expTime"))
                            .put("imageData", n.getJSONObject("images").toString()).put("notifiable", n.getString("notifiable")).toString());
                }
                return out.toString();
            }
            case "getImageNames":
                return data.getJSONObject("adPictures").toString();
        }
        return "Unknown call " + name;
    }

    /** Games shown to user (all or one competition's) as "1".."n", each a JSON string, plus challenge_status. */
    static String inPlay(String user, String compete) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray games = data.getJSONArray("games");
        int n = 0;
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            if (!shown(g, user) || (compete != null && !compete.equals(g.optString("compete")))) continue;
            String opponent = other(g, user);
            JSONObject c = competition(g.optString("compete"));
            long left = left(g);
            long toStart = g.getLong("startTime") - now();
            out.put(String.valueOf(++n), new JSONObject().put("compete", g.optString("compete", "notSet")).put("gameid", g.getString("gameid"))
                    .put("challenger", g.getString("challenger")).put("opponent", opponent)
                    .put("userTurn", g.optString("userTurn", g.getString("challenger")))
                    .put("remaining_time", left > 0 ? String.valueOf(left) : "time_up").put("wonBy", g.optString("wonBy", "notSet"))
                    .put("img", img(opponent)).put("win_message", g.optString("win_message")).put("game_lenght", g.getString("game_lenght"))
                    .put("sex", sex(opponent))
                    .put("competition_game_number", g.optString("competition_game_number", "notSet"))
                    .put("timeBeforeStart", c != null && toStart > 0 ? String.valueOf(toStart) : "notSet")
                    .put("postponed", c != null ? c.getString("postponed") : "0").put("startTime", g.getString("startTime")).toString());
        }
        return out.put("challenge_status", n > 0 ? "exists" : "none").toString();
    }

    /** Pending requests sent by user, or received by user (from opponent only, when given). */
    static String requests(String user, String opponent, boolean sent) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i);
            if (!g.getString("status").equals("pending") || !g.getString(sent ? "challenger" : "challenged").equals(user)
                    || (opponent != null && !g.getString("challenger").equals(opponent))) continue;
            String other = other(g, user);
            out.put(g.getString("gameid"), new JSONObject().put(sent ? "challenged" : "challenger", other)
                    .put("JsonGameId", g.getString("gameid")).put("stake", g.getString("stake")).put("sex", sex(other))
                    .put("time_limit", g.getString("game_lenght")).put("img", img(other)).toString());
        }
        return out.put("challenge_status", out.length() > 0 ? "exists" : "none").toString();
    }

    static JSONObject player(String name) throws JSONException {
        return name == null ? null : data.getJSONObject("players").optJSONObject(name);
    }

    static String sex(String name) throws JSONException {
        return player(name) == null ? "..." : player(name).getString("sex");
    }

    static JSONObject game(String id) throws JSONException {
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++)
            if (games.getJSONObject(i).getString("gameid").equals(id)) return games.getJSONObject(i);
        return null;
    }

    /** A competition by its key or its name. */
    static JSONObject competition(String keyOrName) throws JSONException {
        JSONObject comps = data.getJSONObject("competitions");
        if (keyOrName == null) return null;
        if (comps.has(keyOrName)) return comps.getJSONObject(keyOrName);
        for (Iterator<String> it = comps.keys(); it.hasNext(); ) {
            JSONObject c = comps.getJSONObject(it.next());
            if (c.getString("name").equals(keyOrName)) return c;
        }
        return null;
    }

    static boolean isPlayer(JSONObject g, String user) throws JSONException {
        return g.getString("challenger").equals(user) || g.getString("challenged").equals(user);
    }

    static String other(JSONObject g, String user) throws JSONException {
        return g.getString(g.getString("challenger").equals(user) ? "challenged" : "challenger");
    }

    /** In the user's games-in-play list: accepted or over, and not hidden by the user. */
    static boolean shown(JSONObject g, String user) throws JSONException {
        String status = g.getString("status");
        return isPlayer(g, user) && (status.equals("inplay") || status.equals("ended"))
                && !contains(g.optJSONArray("hiddenFor"), user);
    }

    static void hide(JSONObject g, String user) throws JSONException {
        if (!g.has("hiddenFor")) g.put("hiddenFor", new JSONArray());
        g.getJSONArray("hiddenFor").put(user);
    }

    /** Seconds of play left: start time plus game length (minutes) minus now. */
    static long left(JSONObject g) throws JSONException {
        return g.getLong("startTime") + g.getLong("game_lenght") * 60 - now();
    }

    static boolean contains(JSONArray a, String s) throws JSONException {
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(s)) return true;
        return false;
    }

    static String img(String user) throws IOException {
        File f = new File(dir, "thumbnail/" + user + ".jpg");
        return f.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())) : "";
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
