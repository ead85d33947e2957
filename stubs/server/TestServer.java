/*
 * Stand-in for the maker's speed-test and API servers, which cannot be reached here. Run it with
 * `java stubs/server/TestServer.java` (as root, for port 80). On loopback it serves:
 * - HTTP on port 80: the API (GET /api/servers lists this server, POST /api/results logs a
 *   result and answers its new id), any other GET answers a download body after PROBE_DELAY_MS,
 *   any other POST (an upload) is read whole and answered with one line holding its size;
 * - the socket protocol on port 5001: a line "Z" is answered by "A" after PROBE_DELAY_MS, any
 *   other line (an upload packet) by one line holding its size.
 * A loopback round trip takes under the millisecond that the app measures latency in; the delay
 * stands for the distance to a real server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TestServer {
    public static final int HTTP_PORT = 80;
    public static final int SOCKET_PORT = 5001;
    static final int PROBE_DELAY_MS = 2;
    private static final byte[] DOWNLOAD = new byte[1 << 20];
    private static final AtomicInteger resultIds = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Test server: HTTP on port " + HTTP_PORT + ", socket protocol on port " + SOCKET_PORT);
    }

    public static void start() throws IOException {
        new Random().nextBytes(DOWNLOAD);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 50);
        http.createContext("/api/servers", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The server names itself by the host name that the client used to reach it.
                String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
                respond(exchange, ("[{\"id\":1,\"name\":\"Local test server\",\"url\":\"http://" + host
                        + "/speedtest/\",\"port\":" + SOCKET_PORT + "}]").getBytes("UTF-8"));
            }
        });
        http.createContext("/api/results", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = new String(readAll(exchange.getRequestBody()), "UTF-8");
                int id = resultIds.incrementAndGet();
                System.out.println("result " + id + ": " + form);
                respond(exchange, String.valueOf(id).getBytes("UTF-8"));
            }
        });
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (exchange.getRequestMethod().equals("POST")) {
                        respond(exchange, ("OK " + readAll(exchange.getRequestBody()).length + "\n").getBytes("UTF-8"));
                    } else {
                        Thread.sleep(PROBE_DELAY_MS);
                        respond(exchange, DOWNLOAD);
                    }
                } catch (IOException | InterruptedException e) {
                    exchange.close(); // the client hung up early, as a latency probe does
                }
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        final ServerSocket sockets = new ServerSocket(SOCKET_PORT, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = sockets.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.equals("Z")) {
                    Thread.sleep(PROBE_DELAY_MS);
                    out.write("A\n");
                } else {
                    out.write("OK " + (line.length() + 1) + "\n");
                }
                out.flush();
            }
            socket.close();
        } catch (IOException | InterruptedException e) {
            // the client closed the connection
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
