/*
 * Stand-in for the app's data server (not the real service). It answers, on a loopback port, the
 * requests that reach it through the JVM's HTTP proxy settings, routed by host and path:
 *   api.example      /soccerv2/*.do (the app's data, computed by Api from Model) and /soccerv2/img/*.png
 *   backend.example  /soccerv2/adv.do (the ad configuration), /soccerv2/img/*.png, /soccerv2/promo.html
 *   api.twitter.com  /1.1/statuses/user_timeline.json and /1.1/lists/statuses.json (the tweets)
 * Anything else gets 404. Start: java stubserver.DataServer [port] (or -Dstub.port; default 18080).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class DataServer {

    private static HttpServer running;
    private static Model model;

    private DataServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18080);
        create(port).start();
        System.out.println("Data server stand-in listening on 127.0.0.1:" + port);
    }

    /** Starts the server in this JVM on daemon threads, unless something already listens on the port. */
    public static synchronized void ensureStarted(int port) {
        if (running != null)
            return;
        HttpServer server;
        try {
            server = create(port);
        } catch (BindException e) {
            return; // taken: taken to be this server, already running
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start, "stub-data-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running = server;
    }

    private static HttpServer create(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", DataServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-data-server");
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    /** The data set, made again when the day changes so that its dates stay relative to today. */
    private static synchronized Model model() {
        if (model == null || !model.today.equals(LocalDate.now()))
            model = new Model(LocalDateTime.now());
        return model;
    }

    private record Reply(int status, String type, byte[] body, String etag) {
        static Reply json(Json json) {
            return new Reply(200, "application/json; charset=utf-8", json.text.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply tagged(Json json) {
            return new Reply(200, json(json).type(), json(json).body(), "\"" + Integer.toHexString(json.text.hashCode()) + "\"");
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            Reply reply;
            try {
                reply = route(host, uri.getPath() == null ? "" : uri.getPath(), query(uri.getRawQuery()));
            } catch (RuntimeException e) {
                reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            }
            if (reply.etag() != null) {
                exchange.getResponseHeaders().set("ETag", reply.etag());
                if (reply.etag().equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    exchange.sendResponseHeaders(304, -1);
                    return;
                }
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // kept as sent
            }
            q.put(key, value);
        }
        return q;
    }

    private static Reply route(String host, String path, Map<String, String> q) {
        switch (host) {
            case "api.example":
                if (path.startsWith("/soccerv2/img/") && path.endsWith(".png"))
                    return png(64, 64, new Color(0x9E, 0xB8, 0xD0));
                if (path.startsWith("/soccerv2/") && path.endsWith(".do"))
                    return data(path.substring("/soccerv2/".length(), path.length() - 3), q);
                return Reply.notFound();
            case "backend.example":
                return backend(path);
            case "api.twitter.com":
                return twitter(path, q);
            default:
                return Reply.notFound();
        }
    }

    private static Reply data(String name, Map<String, String> q) {
        Api api = new Api(model(), LocalDateTime.now());
        switch (name) {
            case "leagues": return Reply.tagged(api.leagues());
            case "live": return Reply.json(api.live(q.get("dt")));
            case "results": return Reply.json(api.results(q.getOrDefault("sid", "")));
            case "head2headnew": return Reply.json(api.headToHead(q.getOrDefault("t1id", ""), q.getOrDefault("t2id", "")));
            case "standings": return Reply.json(api.standings(q.getOrDefault("sid", "")));
            case "topscorers": return Reply.json(api.leaderboard(q.getOrDefault("sid", ""), "goals"));
            case "assists": return Reply.json(api.leaderboard(q.getOrDefault("sid", ""), "assists"));
            case "cards": return Reply.json(api.leaderboard(q.getOrDefault("sid", ""), "cards"));
            case "search": return Reply.json(api.search(q.getOrDefault("t", "P"), q.get("q")));
            case "team_results": return Reply.json(api.teamResults(q.getOrDefault("tid", ""), q.get("tp")));
            default: break;
        }
        Model.Match m = api.match(q.getOrDefault("mid", ""));
        Model.Player p = api.player(q.getOrDefault("pid", ""));
        Model.Team t = api.team(q.getOrDefault("tid", ""));
        Json answer = switch (name) {
            case "match" -> m == null ? null : api.matchDetail(m);
            case "tvstations" -> m == null ? null : api.tvStations(m);
            case "lineups_new" -> m == null ? null : api.lineups(m);
            case "comments" -> m == null ? null : api.comments(m);
            case "stats" -> m == null ? null : api.stats(m);
            case "player" -> p == null ? null : api.playerInfo(p);
            case "player_stats" -> p == null ? null : api.playerStats(p);
            case "player_season_events_new" -> p == null ? null : api.playerMatches(p, q.getOrDefault("pag", "0"));
            case "team" -> t == null ? null : api.teamInfo(t);
            case "team_players" -> t == null ? null : api.teamPlayers(t);
            case "team_stats" -> t == null ? null : api.teamStats(t);
            case "team_transfers" -> t == null ? null : api.teamTransfers(t);
            default -> null;
        };
        return answer == null ? Reply.notFound() : Reply.json(answer);
    }

    /** One advertisement slot of the configuration. */
    private record Ad(String type, int priority, boolean enabled, String imageUrl, String linkUrl) { }

    private static final String BACKEND = "http://backend.example/soccerv2/";
    private static final List<Ad> ADS = List.of(
            new Ad("CUSTOM", 1, true, BACKEND + "img/banner.png", BACKEND + "promo.html"),
            new Ad("ADMOB", 2, true, "", ""));

    private static Reply backend(String path) {
        switch (path) {
            case "/soccerv2/adv.do":
                return Reply.tagged(Json.obj("splash", Json.obj("enabled", true, "imageUrl", BACKEND + "img/splash.png"),
                        "items", Json.map(ADS, a -> Json.obj("type", a.type(), "priority", a.priority(), "enabled", a.enabled(),
                                "imageUrl", a.imageUrl(), "linkUrl", a.linkUrl()))));
            case "/soccerv2/img/banner.png":
                return png(320, 50, new Color(0x1E, 0x88, 0xE5));
            case "/soccerv2/img/splash.png":
                return png(480, 800, new Color(0x2E, 0x7D, 0x32));
            case "/soccerv2/promo.html":
                return new Reply(200, "text/html; charset=utf-8",
                        "<html><body><h1>Promo</h1><p>The banner's page.</p></body></html>".getBytes(StandardCharsets.UTF_8), null);
            default:
                return path.startsWith("/soccerv2/img/") && path.endsWith(".png") ? png(64, 64, new Color(0xFB, 0x8C, 0x00)) : Reply.notFound();
        }
    }

    /**
     * This stub answers without checking any OAuth credentials, while Twitter's v1.1 endpoints
     * reject unauthenticated calls with 401, and it reads no parameter but the account, count and
     * max_id, so since_id and the rest have no effect.
     */
    private static Reply twitter(String path, Map<String, String> q) {
        boolean list = path.equals("/1.1/lists/statuses.json");
        if (!list && !path.equals("/1.1/statuses/user_timeline.json"))
            return Reply.notFound();
        // A list is looked up by its slug alone, with list_id, owner_screen_name and owner_id
        // ignored; Twitter identifies a list by list_id, or by slug only together with an owner.
        String account = q.getOrDefault(list ? "slug" : "screen_name", "");
        int count = 20;
        long maxId = Long.MAX_VALUE;
        try {
            // count has no upper bound here, whereas Twitter's user_timeline returns at most 200
            // tweets per call whatever count asks for.
            if (q.containsKey("count"))
                count = Integer.parseInt(q.get("count"));
            if (q.containsKey("max_id"))
                maxId = Long.parseLong(q.get("max_id"));
        } catch (NumberFormatException ignored) {
            // the defaults stay
        }
        List<Json> out = new java.util.ArrayList<>();
        for (Api.Tweet t : new Api(model(), LocalDateTime.now()).tweets(account, list))
            if (t.id() <= maxId && out.size() < count)
                out.add(Api.tweetJson(t));
        return Reply.json(Json.arr(out));
    }

    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    /** A plain image of one colour. */
    private static synchronized Reply png(int width, int height, Color colour) {
        byte[] bytes = IMAGES.computeIfAbsent(width + "x" + height + "/" + colour.getRGB(), k -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
        return new Reply(200, "image/png", bytes, null);
    }
}
