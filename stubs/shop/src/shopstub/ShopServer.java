/*
 * ShopServer: a stand-in for the shop's web API (POST /api/<route>) and for the geocoder
 * (GET /maps/api/geocode/json), for running and testing the app on this machine.
 * Data is loaded from a seed file and held in memory only; uploaded images go to a fresh
 * temp directory and are served, like the seed images, under GET /images/<name>.
 *
 * Run: java -cp gson-2.8.9.jar:<classes> shopstub.ShopServer [port=8080] [seed=stubs/shop/seed.json]
 */
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String BAD_AUTH = "Invalid email or password.", NO_PRODUCT = "Product not found.";
    static final String[] USER_FIELDS = {"username", "email", "first_name", "last_name", "dob", "zip",
            "phone", "country", "state", "city", "address"};
    static final String[] REGISTER_FIELDS = {"username", "email", "first_name", "last_name", "password", "dob", "zip"};
    /** The PRODUCT keys that are plain fields, in answer order (price and rent_rate are then fixed up). */
    static final String[] PRODUCT_KEYS = {"id", "category", "title", "description", "product_sell_type", "price",
            "rent_rate", "deposit", "shipping_fee", "weight", "short_description", "delivery_time", "start_date",
            "end_date", "no_of_items", "item_sold", "dropoff", "dropoff_street", "dropoff_city", "dropoff_zip",
            "homefeatured", "trendinglist"};
    static final String[] ADD_TEXT = {"title", "product_sell_type", "short_description", "delivery_time",
            "start_date", "end_date", "rent_type", "dropoff", "dropoff_street", "dropoff_city", "dropoff_zip"};
    static final String[] ADD_NUMBERS = {"category", "no_of_items", "mrp", "rent_rate", "deposit", "shipping_fee", "weight"};
    static final List<String> AUTH_ROUTES = Arrays.asList("loginvalidate", "userdeviceregistration", "logout",
            "fetchuser", "updateuser", "changepass", "myproduct", "deleteproduct", "addproduct");

    static class Category { int id; String name = ""; }

    static class User {
        int id;
        String username = "", email = "", first_name = "", last_name = "", dob = "", zip = "", phone = "",
                country = "", state = "", city = "", address = "", password = "", device_type = "", device_id = "";
    }

    static class Product {
        int id, category, no_of_items, item_sold, owner; // owner = user id
        int count = 1; // seed only: how many copies of this template
        String title = "", description = "", product_sell_type = "", short_description = "", delivery_time = "",
                start_date = "", end_date = "", rent_type = "", dropoff = "", dropoff_street = "", dropoff_city = "",
                dropoff_zip = "", homefeatured = "No", trendinglist = "No";
        double price, rent_rate, deposit, shipping_fee, weight; // price = the mrp of a Sell product
        List<String> images = new ArrayList<>();   // file names; the first is the thumbnail
        List<Integer> reviews = new ArrayList<>(); // review points
    }

    static class Seed { List<Category> categories; List<User> users; List<Product> products; }

    static class Part { String name, filename, contentType; byte[] data; }

    final List<Category> categories;
    final List<User> users;
    final List<Product> products = new ArrayList<>();
    final Path seedImages, uploads;
    String baseUrl;
    int uploadCount, nextProductId;

    ShopServer(Path seedFile) throws IOException {
        Seed seed;
        try (Reader r = Files.newBufferedReader(seedFile, UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        }
        categories = seed.categories;
        users = seed.users;
        for (Product t : seed.products) {
            for (int i = 1; i <= Math.max(1, t.count); i++) {
                Product p = GSON.fromJson(GSON.toJson(t), Product.class);
                p.id = products.size() + 1;
                if (t.count > 1) p.title = t.title + " " + i;
                products.add(p);
            }
        }
        nextProductId = products.size() + 1;
        seedImages = seedFile.toAbsolutePath().getParent().resolve("images");
        uploads = Files.createTempDirectory("shopstub-uploads");
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its base URL. */
    public static String start(int port, String seedPath) {
        try {
            ShopServer shop = new ShopServer(Paths.get(seedPath));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", shop::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            return shop.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/shop/seed.json"));
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/images/") && get) {
                image(ex, path.substring(8));
            } else if (path.equals("/maps/api/geocode/json") && get) {
                Map<String, String> q = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), q);
                // Only the address parameter is read and any key is ignored, whereas the Google
                // Geocoding API answers REQUEST_DENIED without a valid key.
                sendJson(ex, 200, geocode(q.getOrDefault("address", "").trim()));
            } else {
                sendJson(ex, 404, fail("Not found."));
            }
        } catch (Exception e) {
            sendJson(ex, 500, fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    void api(HttpExchange ex, String route) throws IOException {
        Map<String, String> f = new HashMap<>();
        List<Part> files = new ArrayList<>();
        parseForm(ex.getRequestURI().getRawQuery(), f);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, f, files);
        } else {
            parseForm(new String(body, UTF_8), f);
        }
        // image URLs use the host the client asked for (same as baseUrl for requests to 127.0.0.1)
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null && !host.isEmpty() ? "http://" + host : baseUrl;
        Object answer;
        synchronized (this) {
            answer = route(route, f, files, base);
        }
        sendJson(ex, answer == null ? 404 : 200, answer == null ? fail("Unknown route.") : answer);
    }

    void image(HttpExchange ex, String name) throws IOException {
        Path file = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..")) {
            if (Files.isRegularFile(uploads.resolve(name))) file = uploads.resolve(name);
            else if (Files.isRegularFile(seedImages.resolve(name))) file = seedImages.resolve(name);
        }
        if (file == null) send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
        else send(ex, 200, name.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
    }

    static void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    // ---- routes ----

    /** Answers one API call; null for an unknown route. */
    Object route(String r, Map<String, String> f, List<Part> files, String base) throws IOException {
        switch (r) {
            case "register": return register(f);
            case "forgotpass": {
                User u = userByEmail(f.get("reset_email"));
                return u == null ? fail("No account with that email.") : ok("msg", "A reset link has been sent to " + u.email + ".");
            }
            case "fetchproduct": {
                Product p = product(toInt(f.get("id"), -1));
                return p == null ? fail(NO_PRODUCT) : ok("data", productJson(p, base));
            }
            case "featuredlisting": return feed(p -> "Yes".equals(p.homefeatured), f, base);
            case "trendinglisting": return feed(p -> "Yes".equals(p.trendinglist), f, base);
            case "homelisting": return feed(p -> true, f, base);
            case "categorylisting": return page(categories, f);
            case "searchlisting": {
                String cat = f.getOrDefault("category_id", "").trim(), filter = f.getOrDefault("filter", "").trim();
                String q = f.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                int c = cat.isEmpty() || cat.equals("0") ? 0 : toInt(cat, -1);
                return feed(p -> (c == 0 || p.category == c)
                        && (filter.isEmpty() || filter.equalsIgnoreCase(p.product_sell_type))
                        && (q.isEmpty() || p.title.toLowerCase(Locale.ROOT).contains(q)
                            || p.description.toLowerCase(Locale.ROOT).contains(q)), f, base);
            }
            default: break;
        }
        if (!AUTH_ROUTES.contains(r)) return null;
        User u = userByEmail(f.get("loginemail"));
        if (u == null || !u.password.equals(f.getOrDefault("password", ""))) return fail(BAD_AUTH);
        switch (r) {
            case "loginvalidate":
            case "fetchuser":
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", u.id);
                for (String k : USER_FIELDS) data.put(k, field(u, k, null));
                return ok("data", data);
            case "userdeviceregistration":
                u.device_type = f.getOrDefault("device_type", "");
                u.device_id = f.getOrDefault("device_id", "");
                return ok();
            case "logout": return ok();
            case "updateuser": {
                if (f.containsKey("email")) {
                    User other = userByEmail(f.get("email"));
                    if (f.get("email").trim().isEmpty()) return fail("Please fill in all fields.");
                    if (other != null && other != u) return fail("Email already registered.");
                }
                for (String k : USER_FIELDS) if (f.containsKey(k)) field(u, k, f.get(k).trim());
                return ok();
            }
            case "changepass": {
                String np = f.getOrDefault("newpass", "");
                if (!np.equals(f.getOrDefault("cnfpass", ""))) return fail("Passwords do not match.");
                if (np.length() < 6) return fail("Password must be at least 6 characters.");
                u.password = np;
                return ok();
            }
            case "myproduct":
                return ok("data", page(newest(p -> p.owner == u.id), f).stream()
                        .map(p -> productJson(p, base)).collect(Collectors.toList()));
            case "deleteproduct": {
                Product p = product(toInt(f.get("id"), -1));
                if (p == null || p.owner != u.id) return fail(NO_PRODUCT);
                products.remove(p);
                return ok();
            }
            default: return addProduct(u, f, files);
        }
    }

    Object register(Map<String, String> f) {
        for (String k : REGISTER_FIELDS) if (f.getOrDefault(k, "").trim().isEmpty()) return fail("Please fill in all fields.");
        if (userByEmail(f.get("email")) != null) return fail("Email already registered.");
        User u = new User();
        u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        for (String k : REGISTER_FIELDS) field(u, k, k.equals("password") ? f.get(k) : f.get(k).trim());
        users.add(u);
        return ok("msg", "Registered successfully.");
    }

    Object addProduct(User u, Map<String, String> f, List<Part> files) throws IOException {
        Product old = null;
        if (!f.getOrDefault("id", "").trim().isEmpty()) {
            old = product(toInt(f.get("id"), -1));
            if (old == null || old.owner != u.id) return fail(NO_PRODUCT);
        }
        if (f.getOrDefault("title", "").trim().isEmpty()) return fail("Please enter a title.");
        if (f.getOrDefault("category", "").trim().isEmpty()) return fail("Please choose a category.");
        Part thumb = files.stream().filter(x -> x.name.equals("thumbnail") && x.data.length > 0).findFirst().orElse(null);
        if (thumb == null) return fail("Please add a thumbnail image.");

        // a new product starts with item_sold 0, not featured or trending, and no reviews;
        // an update works on a copy so that a refused update changes nothing
        Product p = old == null ? new Product() : GSON.fromJson(GSON.toJson(old), Product.class);
        for (String k : ADD_TEXT) if (f.containsKey(k)) field(p, k, f.get(k).trim());
        for (String k : ADD_NUMBERS) {
            if (!f.containsKey(k)) continue;
            double v = toDouble(f.get(k), Double.NaN);
            if (Double.isNaN(v)) return fail("Invalid number for " + k + ".");
            field(p, k.equals("mrp") ? "price" : k, v);
        }
        // the app URI-encodes the description; a literal "+" in it stays a plus
        if (f.containsKey("description")) p.description = urlDecode(f.get("description").replace("+", "%2B"));
        if (categories.stream().noneMatch(c -> c.id == p.category)) return fail("Unknown category.");
        if (!p.product_sell_type.equals("Rent") && !p.product_sell_type.equals("Sell")) return fail("Please choose Rent or Sell.");

        p.images = new ArrayList<>(Collections.singletonList(save(thumb)));
        for (Part x : files) if (x.name.equals("subimage[]") && x.data.length > 0) p.images.add(save(x));
        if (old == null) {
            p.id = nextProductId++;
            p.owner = u.id;
            products.add(p);
        } else {
            products.set(products.indexOf(old), p);
        }
        return ok("product_id", p.id);
    }

    String save(Part part) throws IOException {
        String fn = part.filename.toLowerCase(Locale.ROOT);
        boolean png = fn.endsWith(".png") || (!fn.matches(".*\\.jpe?g") && "image/png".equalsIgnoreCase(part.contentType));
        String name = "upload" + (++uploadCount) + (png ? ".png" : ".jpg");
        Files.write(uploads.resolve(name), part.data);
        return name;
    }

    /** Location from the address text's hash: lat in [25,49], lng in [-124,-67]; bounds a box around it. */
    static Map<String, Object> geocode(String address) {
        List<Object> results = new ArrayList<>();
        // An empty address yields ZERO_RESULTS here, while the Geocoding API answers
        // INVALID_REQUEST when no address is given.
        if (!address.isEmpty()) {
            // Coordinates are derived from hashes of the text rather than looked up, so any
            // non-empty address gets exactly one OK result, where the real service answers
            // ZERO_RESULTS for places it cannot find.
            double lat = 25 + Math.floorMod(address.hashCode(), 24_000_001) / 1e6;
            double lng = -124 + Math.floorMod(new StringBuilder(address).reverse().toString().hashCode() * 31 + 7, 57_000_001) / 1e6;
            // Only formatted_address, location and bounds are filled; real Geocoding results also
            // carry address_components, place_id, types, location_type and a viewport.
            Map<String, Object> bounds = new LinkedHashMap<>(), geometry = new LinkedHashMap<>(), result = new LinkedHashMap<>();
            bounds.put("northeast", latLng(lat + 0.01, lng + 0.015));
            bounds.put("southwest", latLng(lat - 0.01, lng - 0.015));
            geometry.put("location", latLng(lat, lng));
            geometry.put("bounds", bounds);
            result.put("formatted_address", address);
            result.put("geometry", geometry);
            results.add(result);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        out.put("results", results);
        return out;
    }

    static Map<String, Object> latLng(double lat, double lng) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lat", Math.round(lat * 1e6) / 1e6);
        m.put("lng", Math.round(lng * 1e6) / 1e6);
        return m;
    }

    // ---- data helpers ----

    User userByEmail(String email) {
        String e = email == null ? "" : email.trim();
        return e.isEmpty() ? null : users.stream().filter(u -> u.email.equalsIgnoreCase(e)).findFirst().orElse(null);
    }

    Product product(int id) {
        return products.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    /** The products kept by the filter, newest (highest id) first. */
    List<Product> newest(Predicate<Product> keep) {
        return products.stream().filter(keep).sorted(Comparator.comparingInt((Product p) -> p.id).reversed())
                .collect(Collectors.toList());
    }

    List<Map<String, Object>> feed(Predicate<Product> keep, Map<String, String> f, String base) {
        return page(newest(keep), f).stream().map(p -> productJson(p, base)).collect(Collectors.toList());
    }

    /** Skips page*rows items and takes rows (defaults: page 0, rows 20). */
    static <T> List<T> page(List<T> all, Map<String, String> f) {
        long page = Math.max(0, toInt(f.get("page"), 0)), rows = Math.max(0, toInt(f.get("rows"), 20));
        int from = (int) Math.min(all.size(), page * rows), to = (int) Math.min(all.size(), from + rows);
        return new ArrayList<>(all.subList(from, to));
    }

    Map<String, Object> productJson(Product p, String base) {
        boolean sell = "Sell".equals(p.product_sell_type);
        User owner = users.stream().filter(u -> u.id == p.owner).findFirst().orElse(new User());
        List<String> urls = p.images.stream().map(n -> base + "/images/" + n).collect(Collectors.toList());
        List<Map<String, Integer>> reviews = new ArrayList<>();
        for (int points : p.reviews) reviews.add(Collections.singletonMap("review_points", points));
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : PRODUCT_KEYS) m.put(k, field(p, k, null));
        m.put("price", sell ? p.price : 0.0);
        m.put("rent_rate", sell ? 0.0 : p.rent_rate);
        m.put("username", owner.username);
        m.put("email", owner.email);
        m.put("thumbnail", urls.isEmpty() ? "" : urls.get(0));
        m.put("aryProductImage", urls);
        m.put("aryReview", reviews);
        return m;
    }

    /** Reads a field by name (null strings read as ""); with a value, first writes it (numbers fit to int fields). */
    static Object field(Object o, String name, Object value) {
        try {
            Field fl = o.getClass().getDeclaredField(name);
            if (value != null) fl.set(o, fl.getType() == int.class ? (Object) ((Number) value).intValue() : value);
            Object v = fl.get(o);
            return v == null ? "" : v;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", 1);
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> m = ok("msg", msg);
        m.put("success", 0);
        return m;
    }

    /** "12", "12.0" and "12.5" are numbers; missing or empty gives 0, anything else gives def. */
    static double toDouble(String s, double def) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int toInt(String s, int def) {
        return s == null || s.trim().isEmpty() ? def : (int) toDouble(s, def);
    }

    // ---- request parsing ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parses name=value&... (URL-encoded, UTF-8) into f; later values win. */
    static void parseForm(String s, Map<String, String> f) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) f.put(urlDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
        }
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s; // not valid URL encoding: keep as sent
        }
    }

    /** Splits a multipart/form-data body: text parts go to f, parts with a filename to files. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> f, List<Part> files) {
        Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (!m.find()) return;
        byte[] delim = ("\r\n--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(ISO_8859_1);
        byte[] crlf = "\r\n".getBytes(ISO_8859_1), headEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0); // the first one has no CRLF before it
        while (pos >= 0) {
            pos += delim.length - 2;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            int lineEnd = indexOf(body, crlf, pos);
            int headersEnd = lineEnd < 0 ? -1 : indexOf(body, headEnd, lineEnd);
            int next = headersEnd < 0 ? -1 : indexOf(body, delim, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, lineEnd + 2, headersEnd - lineEnd - 2, UTF_8);
            Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)").matcher(headers);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name.find() && filename.find()) {
                Part p = new Part();
                p.name = name.group(1);
                p.filename = filename.group(1);
                p.contentType = type.find() ? type.group(1) : "";
                p.data = data;
                files.add(p);
            } else if (name.find(0)) {
                f.put(name.group(1), new String(data, UTF_8));
            }
            pos = next + 2;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
