// Stand-in for the maker's servers (the API that 001_client calls and the HTTPS sources of the
// display app), which cannot be had here. One JDK HTTP server, plain HTTP and, with a keystore,
// HTTPS, serving a data folder:
//   java no.syvelor.stub.StandInServer <dataDir> <httpPort> [<httpsPort> <keystore.p12> <storepass>]
// - The API, under any prefix (e.g. http://localhost:8080/api/): POST auth checks the user name
//   and password against <dataDir>/users.txt ("name:password:userId" a line) and returns a token;
//   every other API request needs "Authorization: Bearer <token>" or gets 401. The resources the
//   requesters call live in memory: POST, PUT, PATCH and DELETE change them, GET reads them, a
//   missing item is 404, a create answers with the new id (or with the stored object where the
//   requester decodes one), and a "*" segment reads across all items. What only the server holds
//   comes from files: version.json, services.json, vessels.json (live vessels), vessel_info.csv
//   (';'-separated with a header) and history.csv (time in ms;mmsi;sog;lon;lat;cog).
// - Any other GET path is a file from <dataDir>, with an ETag and 304 for a matching
//   If-None-Match. In a file, {{time:+N}} becomes the time N minutes from now as
//   yyyy-MM-dd'T'HH:mm and {{rfc822:+N}} the same in RFC 822 form, so trips and news stay current.
package no.syvelor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler
{
    private static final List<String> API_ROOTS = List.of("auth", "users", "vessels");
    private static final String[] INFO_COLUMNS = {"id", "mmsi", "imo", "name", "callsign", "pos_device", "draught", "destination",
        "dim_a", "dim_b", "dim_c", "dim_d", "ship_type", "eta", "received"};
    private static final Pattern TOKEN = Pattern.compile("\\{\\{(time|rfc822):([+-]\\d+)\\}\\}");

    private final Path data;
    private final Map<String, Integer> tokens = new HashMap<>();
    /** Collection key to item id to item. */
    private final Map<String, LinkedHashMap<String, JsonElement>> store = new HashMap<>();
    private final Map<String, byte[]> attachmentContent = new HashMap<>();
    private LinkedHashMap<String, JsonObject> vesselInfo;
    private int nextId = 1;

    public StandInServer(Path data)
    {
        this.data = data;
    }

    public static void main(String[] args) throws Exception
    {
        StandInServer handler = new StandInServer(Paths.get(args[0]));
        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        http.createContext("/", handler);
        http.start();
        System.out.println("HTTP on port " + args[1]);
        if (args.length >= 5)
        {
            HttpsServer https = https(new InetSocketAddress(Integer.parseInt(args[2])), args[3], args[4]);
            https.createContext("/", handler);
            https.start();
            System.out.println("HTTPS on port " + args[2]);
        }
    }

    /**
     * An HTTPS server, not yet started, on the address with the key of a PKCS12 keystore.
     */
    public static HttpsServer https(InetSocketAddress address, String keystore, String password) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(keystore), password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(address, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException
    {
        try
        {
            List<String> segments = new ArrayList<>();
            for (String s : ex.getRequestURI().getPath().split("/"))
            {
                if (!s.isEmpty())
                {
                    segments.add(s);
                }
            }
            int root = 0;
            while (root < segments.size() && !API_ROOTS.contains(segments.get(root)))
            {
                root++;
            }
            if (root == segments.size())
            {
                file(ex, String.join("/", segments));
            } else
            {
                api(ex, segments.subList(root, segments.size()));
            }
        } catch (RuntimeException e)
        {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.close();
    }

    private void file(HttpExchange ex, String path) throws IOException
    {
        Path f = data.resolve(path).normalize();
        if (!ex.getRequestMethod().equals("GET") || !f.startsWith(data.normalize()) || !Files.isRegularFile(f))
        {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] body = fill(Files.readAllBytes(f));
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        ex.getResponseHeaders().add("ETag", etag);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match")))
        {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        String type = Files.probeContentType(f);
        send(ex, 200, type == null ? "application/octet-stream" : type, body);
    }

    /**
     * Replaces the time tokens; ISO-8859-1 keeps every byte of a binary file as it is.
     */
    private static byte[] fill(byte[] body)
    {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher m = TOKEN.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find())
        {
            Date at = new Date(System.currentTimeMillis() + Long.parseLong(m.group(2)) * 60000);
            SimpleDateFormat format = m.group(1).equals("time") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
                    : new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            m.appendReplacement(sb, format.format(at));
        }
        m.appendTail(sb);
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private void api(HttpExchange ex, List<String> s) throws IOException
    {
        String method = ex.getRequestMethod();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonElement body = text.isBlank() || s.contains("attachments") ? null : JsonParser.parseString(text);
        if (s.get(0).equals("auth"))
        {
            auth(ex, method, body);
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.containsKey(auth.replaceFirst("^Bearer ", "")))
        {
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        if (s.get(0).equals("vessels"))
        {
            vessels(ex, method, s.subList(1, s.size()), body);
            return;
        }
        String user = "users/" + s.get(1);
        List<String> r = s.subList(2, s.size());
        String kind = r.isEmpty() ? "" : r.get(0);
        switch (kind)
        {
            case "version":
            case "services":
                file(ex, kind + ".json");
                break;
            case "sat_vessel_lists":
                single(ex, method, user + "/sat_vessel_lists", body, new JsonArray());
                break;
            case "area_mappings":
                areaMappings(ex, method, user, r, body);
                break;
            case "events":
                eventActions(ex, method, user, r.get(1), body);
                break;
            case "notifications":
                collection(ex, method, user + "/" + String.join("/", r.subList(0, 3)), r.subList(3, r.size()), body, false);
                break;
            case "vessel_lists":
                collection(ex, method, user + "/vessel_lists", r.subList(1, r.size()), body, true);
                break;
            case "portplans":
                portPlans(ex, method, user, r.subList(1, r.size()), body, raw);
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void auth(HttpExchange ex, String method, JsonElement body) throws IOException
    {
        if (method.equals("DELETE"))
        {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            send(ex, auth != null && tokens.remove(auth.replaceFirst("^Bearer ", "")) != null ? 200 : 401, "text/plain", new byte[0]);
            return;
        }
        String name = body.getAsJsonObject().get("username").getAsString();
        String password = body.getAsJsonObject().get("password").getAsString();
        for (String line : Files.readAllLines(data.resolve("users.txt")))
        {
            String[] u = line.split(":");
            if (u.length == 3 && u[0].equals(name) && u[1].equals(password))
            {
                String token = UUID.randomUUID().toString();
                tokens.put(token, Integer.parseInt(u[2].trim()));
                JsonObject t = new JsonObject();
                t.addProperty("user_id", Integer.parseInt(u[2].trim()));
                t.addProperty("token", token);
                json(ex, 200, t);
                return;
            }
        }
        send(ex, 401, "text/plain", new byte[0]);
    }

    private LinkedHashMap<String, JsonElement> items(String key)
    {
        return store.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /**
     * A collection of objects keyed by their "id": GET reads the list or one item, POST on the
     * collection creates, PUT, POST and PATCH on an item change it, DELETE removes it.
     */
    private void collection(HttpExchange ex, String method, String key, List<String> id, JsonElement body, boolean createAnswersObject) throws IOException
    {
        LinkedHashMap<String, JsonElement> items = items(key);
        if (id.isEmpty())
        {
            if (method.equals("GET"))
            {
                json(ex, 200, array(items.values()));
            } else
            {
                JsonObject created = body.getAsJsonObject();
                int newId = nextId++;
                created.addProperty("id", newId);
                items.put(String.valueOf(newId), created);
                json(ex, 200, createAnswersObject ? created : new JsonPrimitive(newId));
            }
            return;
        }
        JsonElement item = items.get(id.get(0));
        if (item == null)
        {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (method.equals("GET"))
        {
            json(ex, 200, item);
        } else if (method.equals("DELETE"))
        {
            items.remove(id.get(0));
            send(ex, 200, "text/plain", new byte[0]);
        } else
        {
            JsonObject changed = method.equals("PATCH") ? item.getAsJsonObject() : new JsonObject();
            body.getAsJsonObject().entrySet().forEach(e -> changed.add(e.getKey(), e.getValue()));
            changed.add("id", item.getAsJsonObject().get("id"));
            items.put(id.get(0), changed);
            send(ex, 200, "text/plain", new byte[0]);
        }
    }

    /**
     * One stored value: PUT replaces it and answers with it.
     */
    private void single(HttpExchange ex, String method, String key, JsonElement body, JsonElement empty) throws IOException
    {
        if (!method.equals("GET"))
        {
            items(key).put("", body);
        }
        json(ex, 200, items(key).getOrDefault("", empty));
    }

    private void areaMappings(HttpExchange ex, String method, String user, List<String> r, JsonElement body) throws IOException
    {
        if (r.size() > 1)
        {
            single(ex, method, user + "/area_mappings/" + r.get(1), body, new JsonArray());
            return;
        }
        JsonArray all = new JsonArray();
        store.forEach((k, v) -> {
            if (k.startsWith(user + "/area_mappings/"))
            {
                v.values().forEach(l -> all.addAll(l.getAsJsonArray()));
            }
        });
        json(ex, 200, all);
    }

    /**
     * The actions of one event, or with "*" those of all events in one object.
     */
    private void eventActions(HttpExchange ex, String method, String user, String event, JsonElement body) throws IOException
    {
        LinkedHashMap<String, JsonElement> events = items(user + "/events");
        if (method.equals("POST"))
        {
            events.put(event, body);
            send(ex, 200, "text/plain", new byte[0]);
        } else if (event.equals("*"))
        {
            JsonObject all = new JsonObject();
            for (String kind : new String[]{"sms_actions", "mail_actions", "push_actions", "self_trigged_actions"})
            {
                JsonArray list = new JsonArray();
                events.values().forEach(e -> list.addAll(e.getAsJsonObject().getAsJsonArray(kind)));
                all.add(kind, list);
            }
            json(ex, 200, all);
        } else if (events.containsKey(event))
        {
            json(ex, 200, events.get(event));
        } else
        {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void portPlans(HttpExchange ex, String method, String user, List<String> r, JsonElement body, byte[] raw) throws IOException
    {
        String key = user + "/portplans";
        LinkedHashMap<String, JsonElement> plans = items(key);
        if (r.isEmpty() && method.equals("PUT"))
        {
            // Bulk upsert: a plan with the origin or id of a stored one replaces it.
            for (JsonElement e : body.getAsJsonArray())
            {
                JsonObject plan = e.getAsJsonObject();
                String id = plans.entrySet().stream()
                        .filter(p -> !plan.get("origin").isJsonNull() && plan.get("origin").equals(p.getValue().getAsJsonObject().get("origin")))
                        .map(Map.Entry::getKey).findFirst()
                        .orElse(plans.containsKey(plan.get("id").getAsString()) ? plan.get("id").getAsString() : String.valueOf(nextId++));
                plan.addProperty("id", Integer.parseInt(id));
                plans.put(id, plan);
            }
            send(ex, 200, "text/plain", new byte[0]);
        } else if (r.isEmpty() && method.equals("DELETE"))
        {
            body.getAsJsonArray().forEach(origin -> plans.values().removeIf(p -> origin.equals(p.getAsJsonObject().get("origin"))));
            send(ex, 200, "text/plain", new byte[0]);
        } else if (r.size() < 2)
        {
            collection(ex, method, key, r, body, false);
        } else if (r.get(1).equals("attachments"))
        {
            attachments(ex, method, user, r.get(0), r.subList(2, r.size()), raw);
        } else
        {
            LinkedHashMap<String, JsonElement> resources = items(user + "/resources");
            if (method.equals("POST"))
            {
                resources.put(r.get(0), body);
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            JsonArray all = new JsonArray();
            for (String plan : r.get(0).equals("*") ? resources.keySet() : List.of(r.get(0)))
            {
                JsonObject o = new JsonObject();
                o.addProperty("port_plan_id", Integer.parseInt(plan));
                o.add("resources", resources.getOrDefault(plan, new JsonObject()));
                all.add(o);
            }
            json(ex, 200, r.get(0).equals("*") ? all : all.get(0));
        }
    }

    private void attachments(HttpExchange ex, String method, String user, String plan, List<String> id, byte[] raw) throws IOException
    {
        LinkedHashMap<String, JsonElement> metas = items(user + "/attachments");
        if (id.isEmpty() && method.equals("POST"))
        {
            String disposition = ex.getRequestHeaders().getFirst("Content-Disposition");
            String name = disposition.replaceFirst(".*filename=\"(.*)\".*", "$1");
            int newId = nextId++;
            JsonObject meta = new JsonObject();
            meta.addProperty("id", newId);
            meta.addProperty("port_plan_id", Integer.parseInt(plan));
            meta.addProperty("file_name", URLDecoder.decode(name, StandardCharsets.UTF_8));
            meta.addProperty("size", raw.length);
            metas.put(String.valueOf(newId), meta);
            attachmentContent.put(String.valueOf(newId), raw);
            json(ex, 200, new JsonPrimitive(newId));
        } else if (id.isEmpty())
        {
            List<JsonElement> found = new ArrayList<>(metas.values());
            found.removeIf(m -> !plan.equals("*") && !plan.equals(m.getAsJsonObject().get("port_plan_id").getAsString()));
            json(ex, 200, array(found));
        } else if (!metas.containsKey(id.get(0)))
        {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (method.equals("DELETE"))
        {
            metas.remove(id.get(0));
            attachmentContent.remove(id.get(0));
            send(ex, 200, "text/plain", new byte[0]);
        } else
        {
            send(ex, 200, "application/octet-stream", attachmentContent.get(id.get(0)));
        }
    }

    private void vessels(HttpExchange ex, String method, List<String> r, JsonElement body) throws IOException
    {
        switch (r.isEmpty() ? "" : r.get(0))
        {
            case "snapshot":
                file(ex, "vessels.json");
                break;
            case "info":
                vesselInfo(ex, method, r, body);
                break;
            case "history":
                history(ex, r.size() > 1 ? r.get(1) : null);
                break;
            case "virtual":
                if (method.equals("POST"))
                {
                    items("virtual").put(body.getAsJsonObject().get("id").getAsString(), body);
                    json(ex, 200, body);
                } else if (method.equals("DELETE") && items("virtual").remove(r.get(1)) == null)
                {
                    send(ex, 404, "text/plain", new byte[0]);
                } else
                {
                    json(ex, 200, method.equals("GET") ? array(items("virtual").values()) : new JsonObject());
                }
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static String jsonKey(String column)
    {
        return column.startsWith("dim_") ? new String[]{"bow", "stern", "port", "starboard"}[column.charAt(4) - 'a'] + "_distance" : column;
    }

    /**
     * vessel_info.csv is read once into JSON objects keyed by mmsi; the CSV is written from them.
     */
    private void vesselInfo(HttpExchange ex, String method, List<String> r, JsonElement body) throws IOException
    {
        if (vesselInfo == null)
        {
            vesselInfo = new LinkedHashMap<>();
            List<String> lines = Files.readAllLines(data.resolve("vessel_info.csv"));
            for (String line : lines.subList(1, lines.size()))
            {
                String[] v = line.split(";", -1);
                JsonObject o = new JsonObject();
                for (int i = 0; i < INFO_COLUMNS.length; i++)
                {
                    String c = INFO_COLUMNS[i];
                    o.add(jsonKey(c), v[i].isEmpty() ? null : c.equals("eta") || c.equals("received")
                            ? new JsonPrimitive(Instant.ofEpochMilli(Long.parseLong(v[i])).toString())
                            : c.equals("id") || c.equals("name") || c.equals("callsign") || c.equals("destination")
                            ? new JsonPrimitive(v[i]) : new JsonPrimitive(new BigDecimal(v[i])));
                }
                vesselInfo.put(o.get("mmsi").getAsString(), o);
            }
        }
        if (method.equals("POST"))
        {
            vesselInfo.put(body.getAsJsonObject().get("mmsi").getAsString(), body.getAsJsonObject());
            send(ex, 200, "text/plain", new byte[0]);
        } else if (r.size() > 1)
        {
            JsonObject o = vesselInfo.get(r.get(1));
            if (o == null)
            {
                send(ex, 404, "text/plain", new byte[0]);
            } else
            {
                json(ex, 200, o);
            }
        } else
        {
            StringBuilder csv = new StringBuilder(String.join(";", INFO_COLUMNS)).append('\n');
            for (JsonObject o : vesselInfo.values())
            {
                List<String> row = new ArrayList<>();
                for (String c : INFO_COLUMNS)
                {
                    JsonElement v = o.get(jsonKey(c));
                    row.add(v == null || v.isJsonNull() ? "" : c.equals("eta") || c.equals("received")
                            ? String.valueOf(OffsetDateTime.parse(v.getAsString()).toInstant().toEpochMilli())
                            : v.getAsString().replace(";", "\\;"));
                }
                csv.append(String.join(";", row)).append('\n');
            }
            send(ex, 200, "text/csv", csv.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Rows of history.csv between from and to, inside the bbox "llx,lly,urx,ury" or of one mmsi.
     */
    private void history(HttpExchange ex, String mmsi) throws IOException
    {
        Map<String, String> q = new HashMap<>();
        for (String p : ex.getRequestURI().getQuery().split("&"))
        {
            String[] kv = p.split("=", 2);
            q.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        long from = OffsetDateTime.parse(q.get("from")).toInstant().toEpochMilli();
        long to = OffsetDateTime.parse(q.get("to")).toInstant().toEpochMilli();
        double[] box = q.containsKey("bbox") ? Arrays.stream(q.get("bbox").split(",")).mapToDouble(Double::parseDouble).toArray() : null;
        StringBuilder rows = new StringBuilder();
        for (String line : Files.readAllLines(data.resolve("history.csv")))
        {
            String[] v = line.split(";");
            long time = Long.parseLong(v[0]);
            double lon = Double.parseDouble(v[3]);
            double lat = Double.parseDouble(v[4]);
            if (time >= from && time <= to && (mmsi == null || mmsi.equals(v[1]))
                    && (box == null || (lon >= box[0] && lat >= box[1] && lon <= box[2] && lat <= box[3])))
            {
                rows.append(line).append('\n');
            }
        }
        send(ex, 200, "text/csv", rows.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray array(Iterable<JsonElement> items)
    {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException
    {
        send(ex, code, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
