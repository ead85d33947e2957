package testspeed.inter.meganmanagerspeed;

/**
 * A test server: its URL serves HTTP on port 80, and its port the socket protocol.
 */
public class ServerEndpoint {
    private int id;
    private String name;
    private String url;
    private int port;

    public ServerEndpoint() {
    }

    public ServerEndpoint(int id, String name, String url, int port) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.port = port;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getUrl() { return url; }
    public int getPort() { return port; }

    @Override
    public String toString() {
        return id + " " + name + " " + url + " port " + port;
    }
}
