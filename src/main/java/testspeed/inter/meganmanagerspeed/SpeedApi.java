/*
 * Talks to the speed-test API whose base URL is the api_url string resource. getServers reads the
 * servers endpoint into ServerEndpoint objects, and submitResult posts a form to the results
 * endpoint. Both read the reply through read, which drains the whole response as UTF-8 and then
 * disconnects. Network and parse failures are thrown to the caller, not handled here.
 */
package testspeed.inter.meganmanagerspeed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The speed-test API at the api_url setting: the server list and the submission of results.
 */
public class SpeedApi {

    public static boolean isNumeric(String text) {
        // Only one or more ASCII digits match; an empty string, or a signed value such as "-1",
        // does not.
        return text.matches("\\d+");
    }

    /** The servers listed by the API, as a JSON array of {id, name, url, port}. */
    public static ArrayList<ServerEndpoint> getServers(Context context) throws IOException, JSONException {
        // The resource is used as a plain prefix, so it must end with a slash for "servers" to
        // become a path segment.
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.api_url) + "servers").openConnection();
        JSONArray list = new JSONArray(read(connection));
        ArrayList<ServerEndpoint> servers = new ArrayList<ServerEndpoint>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject server = list.getJSONObject(i);
            // A missing or mistyped key throws JSONException for the whole list, so no partial
            // list is returned.
            servers.add(new ServerEndpoint(server.getInt("id"), server.getString("name"),
                    server.getString("url"), server.getInt("port")));
        }
        return servers;
    }

    /** Sends a result and returns the id that the API gives it. */
    public static int submitResult(Context context, int download, int upload, long ping, int networkType, int serverId) throws IOException {
        // Every value is a number, so the form needs no URL encoding.
        String form = "download=" + download + "&upload=" + upload + "&ping=" + ping
                + "&network_type=" + networkType + "&server=" + serverId;
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.api_url) + "results").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // The response body must be a bare integer once trimmed; anything else throws
        // NumberFormatException.
        return Integer.parseInt(read(connection).trim());
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The whole body is buffered before decoding, so a multi-byte character split across two
        // reads still decodes correctly.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return body.toString("UTF-8");
    }
}
