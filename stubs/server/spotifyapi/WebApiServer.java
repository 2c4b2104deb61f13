// Stand-in for the Spotify Web API, which can't be reached here: a small HTTP server on this machine
// answering the two paths the app calls, computed from its own data file (webapi.json: users, their
// playlists and tracks), and serving the cover and album images it names. The app reaches it when the
// system property spotify.api.url holds its url.
package spotifyapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class WebApiServer {

    private final HttpServer server;
    private final JSONObject users;
    /** Image name to colour, filled as playlists and tracks are listed. */
    private final Map<String, String> imageColors = new HashMap<>();
    public final String url;

    private WebApiServer(JSONObject users) throws IOException {
        this.users = users;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        url = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                send(exchange, 500, "application/json", error(500, e.getMessage()));
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts a server on a free port of this machine, with the data file from the class path. */
    public static WebApiServer start() throws IOException {
        try (InputStream in = WebApiServer.class.getResourceAsStream("/webapi.json")) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            WebApiServer api = new WebApiServer(new JSONObject(text));
            api.server.start();
            return api;
        } catch (JSONException e) {
            throw new IOException("webapi.json is not valid", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 3 && path[1].equals("images")) {
            String color = imageColors.get(path[2].replace(".png", ""));
            if (color == null) {
                send(exchange, 404, "application/json", error(404, "Image not found"));
            } else {
                send(exchange, 200, "image/png", png(color));
            }
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token is accepted here, whereas the Spotify Web API checks the
        // token and answers 401 for one that is invalid or expired.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
            send(exchange, 401, "application/json", error(401, "No token provided"));
            return;
        }
        // /v1/users/{user}/playlists[/{id}/tracks]
        boolean playlists = path.length == 5 && path[4].equals("playlists");
        boolean tracks = path.length == 7 && path[4].equals("playlists") && path[6].equals("tracks");
        if (!path[1].equals("v1") || !path[2].equals("users") || !(playlists || tracks)) {
            send(exchange, 404, "application/json", error(404, "Service not found"));
            return;
        }
        JSONArray userPlaylists = users.optJSONArray(path[3]);
        if (userPlaylists == null) {
            send(exchange, 404, "application/json", error(404, "No such user"));
            return;
        }
        JSONObject reply = playlists
                ? playlists(path[3], userPlaylists, limit(exchange.getRequestURI().getQuery()))
                : tracks(findPlaylist(userPlaylists, path[5]));
        if (reply == null) {
            send(exchange, 404, "application/json", error(404, "Not found"));
        } else {
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject playlists(String user, JSONArray userPlaylists, int limit) throws JSONException {
        JSONArray items = new JSONArray();
        // Any limit is accepted and no offset, next or previous paging is given, unlike the Web
        // API, which caps this limit at 50 and pages the rest.
        for (int i = 0; i < userPlaylists.length() && i < limit; i++) {
            JSONObject playlist = userPlaylists.getJSONObject(i);
            String id = playlist.getString("id");
            String href = url + "/v1/users/" + user + "/playlists/" + id;
            items.put(new JSONObject()
                    .put("id", id)
                    .put("name", playlist.getString("name"))
                    .put("href", href)
                    .put("images", images(id, playlist.getString("color")))
                    .put("tracks", new JSONObject().put("href", href + "/tracks")
                            .put("total", playlist.getJSONArray("tracks").length()))
                    .put("owner", new JSONObject().put("id", user)));
        }
        return new JSONObject().put("items", items).put("limit", limit).put("total", userPlaylists.length());
    }

    private JSONObject tracks(JSONObject playlist) throws JSONException {
        if (playlist == null) {
            return null;
        }
        JSONArray tracks = playlist.getJSONArray("tracks");
        JSONArray items = new JSONArray();
        // Every track comes back in one reply, whereas the Web API pages playlist tracks and also
        // gives each item fields such as added_at.
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            String id = track.getString("id");
            JSONArray artists = new JSONArray();
            JSONArray names = track.getJSONArray("artists");
            for (int a = 0; a < names.length(); a++) {
                artists.put(new JSONObject().put("name", names.getString(a)));
            }
            items.put(new JSONObject().put("track", new JSONObject()
                    .put("id", id)
                    .put("name", track.getString("name"))
                    .put("uri", "spotify:track:" + id)
                    .put("duration_ms", track.getLong("duration_ms"))
                    .put("album", new JSONObject().put("name", track.getString("album"))
                            .put("images", images(id, track.getString("color"))))
                    .put("artists", artists)));
        }
        return new JSONObject().put("items", items).put("total", tracks.length());
    }

    private static JSONObject findPlaylist(JSONArray userPlaylists, String id) throws JSONException {
        for (int i = 0; i < userPlaylists.length(); i++) {
            if (userPlaylists.getJSONObject(i).getString("id").equals(id)) {
                return userPlaylists.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray images(String name, String color) throws JSONException {
        imageColors.put(name, color);
        // Image URLs point back at this server, which serves each as a 64 by 64 PNG of one colour,
        // while the Web API links to images stored elsewhere in various sizes.
        return new JSONArray().put(new JSONObject().put("url", url + "/images/" + name + ".png")
                .put("width", 64).put("height", 64));
    }

    /** The limit query parameter, 20 when it is absent, as the Web API does. */
    private static int limit(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("limit=")) {
                    return Integer.parseInt(pair.substring("limit=".length()));
                }
            }
        }
        return 20;
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] error(int status, String message) {
        return ("{\"error\":{\"status\":" + status + ",\"message\":" + JSONObject.quote(message) + "}}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
