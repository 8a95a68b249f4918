package ru.mitabex.mytreenotes.cloudserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the cloud-sync server of shared notes (the real one is not available). It speaks
 * what cloud/CloudSync and ui/myCloudImport/MyCloudImportActivity send and expect (protocol ver 2,
 * {@code POST <base>/pj2.php}, JSON, see shared/notes/files.md 2b), built on the JDK's HTTP server.
 * It keeps the shared notes (in memory, and in a JSON file when one is given) and answers every
 * note by its id and codeword.
 *
 * Per note of a request, by the status the client sends:
 * <ul>
 * <li>1 (check): a kept note is answered with status 1 and its full copy; unknown ids are left out.</li>
 * <li>2 (upload): the codeword field is Base64(Base64(codeword[+"_>__>_"+previous codeword])).
 *     A new id is kept and answered with 2. For a kept note the codeword (or the previous one, when
 *     it is being changed) must match, else 12 (refused, the client sends it again); a kept copy
 *     newer than the upload is answered with 1 and that copy; a kept read-only copy whose content
 *     the upload changes is answered with 13 (read-only access); otherwise the upload replaces it
 *     and is answered with 2. An accepted upload is stamped with the server's time (seconds) and
 *     answered with that {@code datemod}, which the client takes as the note's date.</li>
 * <li>3 (unshare): with the matching codeword the kept note is deleted; the answer is 3.</li>
 * </ul>
 * A request with {@code requestStatus 51} looks notes up by codeword ({@code comment} =
 * Base64(Base64(codeword))): every kept note with that codeword is answered with status 1.
 * Answers carry {@code codeword = md5hex(kept codeword)} and {@code datemod} in seconds.
 * In maintenance the server answers {@code ver 0}; a request of another protocol version is
 * answered with the server's version (the client then asks for an app update).
 *
 * Start: see README ("Cloud sync server"): {@code java ... ru.mitabex.mytreenotes.cloudserver.CloudServer
 * [port] [data.json]}; then point the app's setting {@code pref_key_cloud_server_url} at
 * {@code http://127.0.0.1:<port>/}.
 */
public class CloudServer {

    public static final int PROTOCOL_VERSION = 2;
    private static final String CODEWORD_SEPARATOR = "_>__>_";
    private static final int REQUEST_BY_CODEWORD = 51;

    /** One note as it travels in JSON (the client's NoteRecord). */
    public static class Note {
        String id = "";
        String codeword = "";
        String title = "";
        String value = "";
        int check;
        String dateevent = "";
        long datemod;
        int status;
        int readonly;
    }

    /** The request and answer body (the client's SyncPayload). */
    public static class Payload {
        int ver = PROTOCOL_VERSION;
        long requestDate;
        int requestStatus;
        String comment = "";
        List<Note> notes = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Note> kept = new LinkedHashMap<>();
    private final File dataFile;
    private final HttpServer server;
    private boolean maintenance = false;
    private int version = PROTOCOL_VERSION;

    /**
     * @param port     0 picks a free port
     * @param dataFile where the notes are kept between runs, or null to keep them in memory only
     */
    public CloudServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        if (dataFile != null && dataFile.isFile()) {
            List<Note> list = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<List<Note>>() {}.getType());
            if (list != null) for (Note n : list) kept.put(n.id, n);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pj2.php", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's setting takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** In maintenance every request is answered with ver 0. */
    public synchronized void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** The protocol version this server speaks; requests of another version get it back. */
    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /** Number of notes kept. */
    public synchronized int size() {
        return kept.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                answer = "";
            } else {
                Payload request = gson.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), Payload.class);
                if (request == null) throw new JsonSyntaxException("empty body");
                answer = gson.toJson(answer(request));
            }
        } catch (JsonSyntaxException e) {
            code = 400;
            answer = "";
        } catch (RuntimeException e) {
            code = 500;
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    synchronized Payload answer(Payload request) throws IOException {
        Payload reply = new Payload();
        if (request.notes == null) request.notes = new ArrayList<>();
        if (maintenance || request.ver != version) {
            reply.ver = maintenance ? 0 : version;
            reply.notes = request.notes;
            return reply;
        }
        boolean changed = false;
        if (request.requestStatus == REQUEST_BY_CODEWORD) {
            String codeword = decode(request.comment);
            if (!codeword.isEmpty()) {
                for (Note n : kept.values()) {
                    if (n.codeword.equals(codeword)) reply.notes.add(copyOf(n, 1));
                }
            }
            return reply;
        }
        for (Note in : request.notes) {
            if (in == null || in.id == null) continue;
            Note have = kept.get(in.id);
            switch (in.status) {
                case 1:
                    if (have != null) reply.notes.add(copyOf(have, 1));
                    break;
                case 2: {
                    String[] words = decode(in.codeword).split(CODEWORD_SEPARATOR, 2);
                    String codeword = words[0];
                    if (have != null) {
                        boolean allowed = have.codeword.equals(codeword)
                                || (words.length > 1 && have.codeword.equals(words[1]));
                        if (!allowed) {
                            reply.notes.add(answerOf(in.id, 12));
                            break;
                        }
                        if (have.datemod > in.datemod) {
                            reply.notes.add(copyOf(have, 1));
                            break;
                        }
                        if (have.readonly == 1 && !sameContent(have, in)) {
                            reply.notes.add(answerOf(in.id, 13));
                            break;
                        }
                    }
                    Note keep = new Note();
                    keep.id = in.id;
                    keep.codeword = codeword;
                    keep.title = orEmpty(in.title);
                    keep.value = orEmpty(in.value);
                    keep.check = in.check;
                    keep.dateevent = orEmpty(in.dateevent);
                    keep.datemod = System.currentTimeMillis() / 1000L;
                    keep.readonly = in.readonly;
                    kept.put(keep.id, keep);
                    changed = true;
                    reply.notes.add(copyOf(keep, 2));
                    break;
                }
                case 3:
                    if (have != null && have.codeword.equals(decode(in.codeword))) {
                        kept.remove(in.id);
                        changed = true;
                    }
                    reply.notes.add(answerOf(in.id, 3));
                    break;
                default:
                    break;
            }
        }
        if (changed) save();
        return reply;
    }

    private static boolean sameContent(Note a, Note b) {
        return a.title.equals(orEmpty(b.title)) && a.value.equals(orEmpty(b.value))
                && a.check == b.check && a.dateevent.equals(orEmpty(b.dateevent));
    }

    private static Note copyOf(Note n, int status) {
        Note c = new Note();
        c.id = n.id;
        c.codeword = md5hex(n.codeword);
        c.title = n.title;
        c.value = n.value;
        c.check = n.check;
        c.dateevent = n.dateevent;
        c.datemod = n.datemod;
        c.readonly = n.readonly;
        c.status = status;
        return c;
    }

    private static Note answerOf(String id, int status) {
        Note c = new Note();
        c.id = id;
        c.status = status;
        return c;
    }

    private void save() throws IOException {
        if (dataFile == null) return;
        Files.write(dataFile.toPath(), gson.toJson(new ArrayList<>(kept.values())).getBytes(StandardCharsets.UTF_8));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The client sends codewords Base64-encoded twice (with line breaks). */
    private static String decode(String s) {
        if (s == null) return "";
        try {
            Base64.Decoder d = Base64.getMimeDecoder();
            return new String(d.decode(new String(d.decode(s), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String md5hex(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** {@code CloudServer [port (8080)] [data.json]}: runs until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = args.length > 1 ? new File(args[1]) : null;
        CloudServer s = new CloudServer(port, data);
        s.start();
        System.out.println("Cloud sync stand-in listening on " + s.getBaseUrl() + "pj2.php"
                + (data != null ? ", notes kept in " + data : ""));
    }
}
