/*
 * Stand-in for the publisher's push registration server, which cannot be had here: an HTTP
 * server on this machine's loopback that keeps the registrations it receives and prints each.
 * It answers {"status": "OK"} to a registration that carries a token, and an error otherwise.
 * Start: mvn -q compile exec:java -Dexec.mainClass=registration.RegistrationServer -Dexec.args=PORT
 * and point the app's notificationsRegistrationUrl setting at http://127.0.0.1:PORT/register.
 */
package registration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistrationServer {

    /** Every registration received, in order. */
    public final List<JsonObject> registrations = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public RegistrationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::register);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean ok;
        try {
            JsonObject registration = JsonParser.parseString(body).getAsJsonObject();
            registrations.add(registration);
            System.out.println("registration: " + registration);
            JsonElement token = registration.get("token");
            ok = token != null && !token.getAsString().isEmpty();
        } catch (JsonParseException | IllegalStateException e) {
            System.out.println("registration refused: " + body);
            ok = false;
        }
        byte[] answer = ("{\"status\": \"" + (ok ? "OK" : "ERROR") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(ok ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        RegistrationServer server = new RegistrationServer(Integer.parseInt(args[0]));
        System.out.println("Registration server listening on http://127.0.0.1:" + server.getPort() + "/register");
    }
}
