/*
 * Stand-in for the garage's web server, which is not part of this code and can't be had here. It
 * is not the real server: a small JSON-over-HTTP server on 127.0.0.1 that answers every call the
 * app makes. It keeps the data of seed.json in memory, computes each answer from it, and keeps
 * uploads and staff assignments until it stops.
 */
package garagestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class GarageServer {

    public static final int PORT = 18089;
    static final String SERVICE = "/GarageService.svc/";

    private final HttpServer server;
    private final Path imageDir;
    private final String base;
    private final JsonObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();

    public GarageServer(Path seed, int port) throws IOException {
        data = new Gson().fromJson(Files.readString(seed), JsonObject.class);
        imageDir = seed.toAbsolutePath().getParent().resolve("images");
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new GarageServer(Paths.get(args.length > 0 ? args[0] : "stubs/seed.json"), PORT).start();
        System.out.println("garage server stand-in on http://127.0.0.1:" + PORT + "/");
    }

    public GarageServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The in-memory data, as the answers are computed from it. */
    public synchronized JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith(SERVICE)) {
                String[] call = path.substring(SERVICE.length()).split("/");
                JsonObject request = body.length > 0 ? new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class) : null;
                send(exchange, 200, "application/json; charset=utf-8", service(call, request).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/UploadImage.ashx")) {
                send(exchange, 200, "application/json; charset=utf-8", upload(exchange, query, body).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/MobilePJDetail.aspx")) {
                send(exchange, 200, "text/html; charset=utf-8", detailPage(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                byte[] image = uploads.containsKey(name) ? uploads.get(name)
                        : Files.isRegularFile(imageDir.resolve(name)) && !name.contains("..") ? Files.readAllBytes(imageDir.resolve(name)) : null;
                send(exchange, image != null ? 200 : 404, name.endsWith(".jpg") ? "image/jpeg" : "image/png", image != null ? image : new byte[0]);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject service(String[] call, JsonObject request) {
        JsonObject answer = new JsonObject();
        switch (call[0]) {
            case "GetCarNickNameBycarmodelId": {
                JsonArray cars = new JsonArray();
                for (JsonObject n : where("nicknames", n -> n.get("ModelId").getAsString().equals(call[1]))) {
                    cars.add(object("Id", n.get("Id").getAsString(), "Name", text(n, "Name"),
                            "ImageUrl1", image(text(n, "Image1")), "ImageUrl2", image(text(n, "Image2"))));
                }
                answer.add("GetCarNickNameBycarmodelIdResult", cars);
                break;
            }
            case "GetCarPickUpByJobNoORJobTitleAndBranch": {
                String text = call[1].toUpperCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                for (JsonObject p : where("pickups", p -> p.get("BranchId").getAsString().equals(call[2])
                        && (text(p, "JobNo").toUpperCase(Locale.ROOT).contains(text) || text(p, "JobTitle").toUpperCase(Locale.ROOT).contains(text)))) {
                    found.add(pickUp(p));
                }
                answer.add("GetCarPickUpByJobNoORJobTitleAndBranchResult", found);
                break;
            }
            case "GetCarPickUp": {
                JsonArray found = new JsonArray();
                for (JsonObject p : where("pickups", p -> p.get("Id").getAsString().equals(call[1]))) {
                    found.add(pickUp(p));
                }
                answer.add("GetCarPickUpByIdResult", found);
                break;
            }
            case "GetPJStatusForImage":
                answer.add("GetPJStatusForImageResult", list("statuses"));
                break;
            case "POSTPJCarPickUpNCarImageByCarpickupIdAndStatusId": {
                JsonArray images = new JsonArray();
                for (JsonObject i : where("images", i -> i.get("PickupId").getAsString().equals(request.get("IdPJCarPickUp").getAsString())
                        && i.get("StatusId").getAsString().equals(request.get("StatusId").getAsString()))) {
                    String url = image(text(i, "File"));
                    images.add(object("Id", i.get("Id").getAsString(), "Detail", text(i, "Detail"), "ImageUrl", url, "ImageUrlThumbnail", url));
                }
                answer.add("PJCarPickUpNCarImage", images);
                break;
            }
            case "GetJobBoardByBranch":
                answer.add("GetJobBoardByBranchResult", board(call[1]));
                break;
            case "GetStaffList":
                answer.add("data", list("groups"));
                break;
            case "GetJobList": {
                JsonArray people = new JsonArray();
                for (JsonObject p : where("people", p -> p.get("groupId").equals(request.get("staffId")) && p.get("status").equals(request.get("status")))) {
                    people.add(object("id", p.get("id").getAsString(), "title", text(p, "title"), "imageUrl", image(text(p, "image"))));
                }
                answer.add("jobs", people);
                break;
            }
            case "AssignJob": {
                JsonObject job = first("pickups", "Id", request.get("jobId").getAsString());
                JsonObject person = first("people", "id", request.get("staffId").getAsString());
                answer.addProperty("success", job != null && person != null);
                if (job != null && person != null) {
                    job.addProperty("OwnerId", person.get("id").getAsInt());
                    answer.addProperty("imageUrl", image(text(person, "image")));
                }
                break;
            }
            case "GetMessagesByUser": {
                JsonArray items = new JsonArray();
                for (JsonObject m : where("messages", m -> m.get("UserId").getAsString().equals(call[1]))) {
                    JsonObject p = first("pickups", "Id", m.get("PickupId").getAsString());
                    JsonObject owner = ownerOf(p);
                    JsonObject group = groupOf(owner);
                    items.add(object("brand", text(p, "Brand"), "model", text(p, "Model"),
                            "sector", owner == null ? "-" : text(group, "name") + " - " + text(owner, "title"),
                            "projectId", p.get("Id").getAsString(), "thumbnailUrl", image(text(p, "Image")),
                            "staffImageUrl", owner == null ? "" : image(text(owner, "image")), "date", text(m, "Date")));
                }
                answer.add("items", items);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown call " + call[0]);
        }
        return answer;
    }

    /** The columns of a branch, each with the cards of its jobs as the board reads them. */
    private JsonArray board(String branchId) {
        JsonArray columns = new JsonArray();
        for (JsonElement c : list("columns")) {
            JsonObject column = c.getAsJsonObject();
            JsonArray jobs = new JsonArray();
            for (JsonObject p : where("pickups", p -> p.get("BranchId").getAsString().equals(branchId)
                    && p.get("ColumnId").equals(column.get("Id")))) {
                JsonObject owner = ownerOf(p);
                JsonObject group = groupOf(owner);
                String due = text(p, "DueDate");
                jobs.add(object("Id", p.get("Id").getAsString(), "JobTitle", text(p, "JobTitle"), "JobNumber", text(p, "JobNo"),
                        "OwnerId", p.get("OwnerId").getAsString(), "OwnerImageUrl", owner == null ? "" : image(text(owner, "image")),
                        "RepairTypeNPointId", group == null ? "0" : group.get("id").getAsString(),
                        "RepairTypeNPointName", group == null ? "-" : text(group, "name"),
                        "AppointmentDateStr", text(p, "AppointmentDate"), "DueDateStr", due,
                        "numDueDate", due.isEmpty() ? "" : String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(due))),
                        "UpdateByStr", text(p, "UpdateBy"), "InusrnceStr", text(p, "Insurance"), "Detail", text(p, "Detail"),
                        "Note", text(p, "Note"), "ImageURL", image(text(p, "Image")), "QCpassed", text(p, "QCpassed"),
                        "QCImage", p.has("QCImage") ? image(text(p, "QCImage")) : ""));
            }
            JsonObject answer = object("Id", column.get("Id").getAsString(), "Title", text(column, "Title"), "Count", String.valueOf(jobs.size()));
            answer.add("Jobs", jobs);
            columns.add(answer);
        }
        return columns;
    }

    /** Keeps the "myFile" part of a multipart upload as a new image of the pick-up and status. */
    private JsonObject upload(HttpExchange exchange, Map<String, String> query, byte[] body) {
        String pickupId = query.get("ProjectId");
        if (first("pickups", "Id", pickupId) == null) {
            throw new IllegalArgumentException("unknown pick-up " + pickupId);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"myFile\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (part < 0 || end < 0) {
            throw new IllegalArgumentException("no myFile part");
        }
        JsonArray images = list("images");
        int id = images.size() + 1;
        // a JPEG starts with the bytes FF D8; the rest, the signatures, are PNG
        String file = "upload-" + id + (text.startsWith("\u00ff\u00d8", start) ? ".jpg" : ".png");
        uploads.put(file, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        JsonObject image = new JsonObject();
        image.addProperty("Id", id);
        image.addProperty("PickupId", Integer.parseInt(pickupId));
        image.addProperty("StatusId", Integer.parseInt(query.get("StatusId")));
        image.addProperty("Detail", "uploaded by user " + query.get("uId"));
        image.addProperty("File", file);
        images.add(image);
        JsonObject answer = object("Id", String.valueOf(id), "ImageUrl", image(file));
        answer.addProperty("success", true);
        return answer;
    }

    private String detailPage(Map<String, String> query) {
        JsonObject p = first("pickups", "Id", query.get("ProjectId"));
        if (p == null) {
            return "<html><body><h1>Not found</h1></body></html>";
        }
        int images = where("images", i -> i.get("PickupId").equals(p.get("Id"))).size();
        return "<html><body><h1>" + text(p, "JobTitle") + "</h1><p>No." + text(p, "JobNo") + "</p><p>" + text(p, "Detail")
                + "</p><p>Due " + text(p, "DueDate") + ", " + images + " images</p><p>Tab " + query.get("TabActive")
                + ", user " + query.get("UserId") + "</p></body></html>";
    }

    private List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(name)) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject first(String name, String key, String value) {
        List<JsonObject> found = where(name, o -> o.get(key).getAsString().equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The person who owns a pick-up's job, or null while nobody does. */
    private JsonObject ownerOf(JsonObject pickup) {
        return first("people", "id", pickup.get("OwnerId").getAsString());
    }

    private JsonObject groupOf(JsonObject person) {
        return person == null ? null : first("groups", "id", person.get("groupId").getAsString());
    }

    private JsonObject pickUp(JsonObject p) {
        return object("Id", p.get("Id").getAsString(), "JobNo", text(p, "JobNo"), "JobTitle", text(p, "JobTitle"),
                "CarId", text(p, "CarId"), "ImageURL", image(text(p, "Image")));
    }

    private String image(String file) {
        return base + "images/" + file;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // no client keeps a connection that a stopped stand-in may leave open and unanswered
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
