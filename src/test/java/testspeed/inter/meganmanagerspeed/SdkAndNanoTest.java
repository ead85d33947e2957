/*
 * Checks two libraries the app bundles: the shared OkHttp client that OkHttpProvider hands out,
 * and a nano protobuf message. The first test starts a loopback HTTP server and posts through the
 * provider's client. It checks on the server side that an Authorization header and a
 * gzip-compressed body arrived. It then checks that the client's logging level follows
 * ApiConfiguration.workingEnvironment once the client is rebuilt. The second test round-trips an
 * a_2.a_3 message through MessageNano, including bytes it does not know.
 */
package testspeed.inter.meganmanagerspeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnezo.cuebiqsdk.api.ApiConfiguration;
import com.elnezo.cuebiqsdk.api.Environment;
import com.elnezo.cuebiqsdk.model.manager.OkHttpProvider;
import com.google.ads.a.a.a_2;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

@RunWith(RobolectricTestRunner.class)
public class SdkAndNanoTest {

    /**
     * Returns the level of the first HttpLoggingInterceptor among the client's interceptors, or
     * null when there is none, so a client without logging fails the level assertions instead of
     * throwing.
     */
    private static HttpLoggingInterceptor.Level loggingLevel(OkHttpClient client) {
        for (Interceptor interceptor : client.interceptors()) {
            if (interceptor instanceof HttpLoggingInterceptor) return ((HttpLoggingInterceptor) interceptor).getLevel();
        }
        return null;
    }

    @Test
    public void sdkClientSendsTheKeyAndAGzipBody() throws Exception {
        // Slot 0 holds the Authorization header and slot 1 the unzipped body; an array lets the
        // anonymous handler, running on the server's thread, hand results to the test thread.
        final String[] received = new String[2];
        // Port 0 lets the system pick a free port, which is read back through getAddress; binding
        // to loopback keeps the server off the network.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 1);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received[0] = exchange.getRequestHeaders().getFirst("Authorization");
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // GZIPInputStream throws on a body that is not gzip, so the handler fails unless
                // the client compressed the body.
                GZIPInputStream in = new GZIPInputStream(exchange.getRequestBody());
                for (int b; (b = in.read()) != -1; ) body.write(b);
                received[1] = body.toString("UTF-8");
                // Status 204 with length -1 sends no response body.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            OkHttpClient client = OkHttpProvider.get(); // built by NetTestApp.onCreate
            Request request = new Request.Builder().url("http://localhost:" + server.getAddress().getPort() + "/events")
                    .post(RequestBody.create(MediaType.get("text/plain"), "hello sdk")).build();
            // execute is synchronous, so by the time it returns 204 the handler has already filled
            // received.
            assertEquals(204, client.newCall(request).execute().code());
            assertEquals("YOUR_ELNEZO_APP_KEY", received[0]);
            assertEquals("hello sdk", received[1]);
            // In the default PRODUCTION environment the client logs nothing.
            assertEquals(HttpLoggingInterceptor.Level.NONE, loggingLevel(client));

            // DEVELOPMENT only takes effect once initOkHttpClient rebuilds the client, which then
            // logs whole bodies; the finally block restores PRODUCTION so later tests see the
            // default.
            ApiConfiguration.workingEnvironment = Environment.DEVELOPMENT;
            OkHttpProvider.initOkHttpClient("key");
            assertEquals(HttpLoggingInterceptor.Level.BODY, loggingLevel(OkHttpProvider.get()));
        } finally {
            ApiConfiguration.workingEnvironment = Environment.PRODUCTION;
            server.stop(0);
        }
    }

    @Test
    public void nanoMessageWritesItsSizeAndReadsBackSkippingUnknownFields() throws Exception {
        a_2.a_3 message = new a_2.a_3();
        message.a = "first";
        message.b = 300L;
        message.h = "eighth";
        message.i = -1L;
        byte[] bytes = MessageNano.toByteArray(message);
        assertEquals(message.getSerializedSize(), bytes.length);
        // A freshly built message with nothing set writes zero bytes.
        assertEquals(MessageNano.toByteArray(new a_2.a_3()).length, 0);

        // field 15, varint 5: unknown to a_3
        byte[] withUnknown = Arrays.copyOf(bytes, bytes.length + 2);
        // A tag byte is the field number shifted left three bits, with wire type 0 (varint) in the
        // low bits: 15 << 3 = 120, which still fits in one byte below 128.
        withUnknown[bytes.length] = 15 << 3;
        withUnknown[bytes.length + 1] = 5;
        // Reading must skip the field it does not know, and the final assertion shows the field is
        // kept and written back, so the output matches the input byte for byte.
        a_2.a_3 read = MessageNano.mergeFrom(new a_2.a_3(), withUnknown);
        assertEquals("first", read.a);
        // b is a boxed Long, so it is compared with Long.valueOf.
        assertEquals(Long.valueOf(300), read.b);
        assertEquals("eighth", read.h);
        assertEquals(Long.valueOf(-1), read.i);
        // Fields that were never set must stay null after reading.
        assertNull(read.c);
        assertNull(read.j);
        assertArrayEquals(withUnknown, MessageNano.toByteArray(read));
    }
}
