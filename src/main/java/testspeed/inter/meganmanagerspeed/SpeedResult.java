/*
 * Holds the figures of one finished speed test. All of them are set once in the constructor and
 * are only read afterwards through getters. Three getters turn marker values into display text for
 * ResultAdapter.
 */
package testspeed.inter.meganmanagerspeed;

public class SpeedResult
{
    private  String dataText;
    private double downloadSpeed;
    private double uploadSpeed;
    private long pingMs;
    private int id;
    private int latency;
    private int rank;
    private int networkType;
    private int downloadConnections;
    private int downloadTime;
    private int uploadConnections;
    private int uploadTime;

    private String ip;
    private String sponsor;
    private String location;
    private double latitude;
    private double longitude;



    /**
     * The parameter order differs from the field order: for each direction the time comes before
     * the connection count, and sponsor comes before ip. Callers must match this order, because
     * several neighbouring parameters share a type and a swap would still compile.
     */
    public SpeedResult(int id, int rank, double downloadSpeed, double uploadSpeed, long pingMs,
                       int downloadTime, int downloadConnections,
                       int uploadTime, int uploadConnections, int latency, String dataText,
                       int networkType, String sponsor, String ip, String location,
                       double latitude, double longitude)
    {
        super();
        this.id = id;
        this.rank = rank;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.pingMs = pingMs;
        this.downloadTime = downloadTime;
        this.downloadConnections = downloadConnections;
        this.uploadTime = uploadTime;
        this.uploadConnections = uploadConnections;
        this.latency = latency;
        this.dataText = dataText;
        this.networkType = networkType;
        this.sponsor = sponsor;
        this.ip = ip;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getDownloadSpeed() { return downloadSpeed;}
    public double getUploadSpeed() { return uploadSpeed;}
    public String getDataText() {return dataText;}
    public int getId() {return id;}
    public int getRank() {return rank;}

    public String getIp() {return  ip;}
    public int getNetworkType() {return this.networkType;}
    public int getDownloadTime() {return  this.downloadTime;}
    public int getDownloadConnections() {return  this.downloadConnections;}
    public int getUploadTime() {return  this.uploadTime;}
    public int getUploadConnections() {return  this.uploadConnections;}
    public int getLatency() {return  this.latency;}
    public long getPingMs() {return this.pingMs;}
    public String getSponsor() {return this.sponsor;}
    public String getLocation() {return this.location;}
    public double getLatitude() {return this.latitude;}
    public double getLongitude() {return this.longitude;}
    public String getPingText()
    {
        // 3001, the value LatencyTester records for a failed or timed-out sample, shows as ">
        // 3000". Any other value prints as a plain number.
        return (this.pingMs == 3001)?"> 3000":Long.valueOf(this.pingMs).toString();
    }
    public String getLatitudeText()
    {
         // 91 lies past the valid latitude range of ±90, so it marks an unknown latitude and shows
         // as "-".
         return (this.latitude != 91)?Double.valueOf(this.latitude).toString():"-";
    }
    public String getLongitudeText()
    {
        // 181 lies past the valid longitude range of ±180, so it marks an unknown longitude and
        // also shows as "-".
        return (this.longitude != 181)?Double.valueOf(this.longitude).toString():"-";
    }

}
