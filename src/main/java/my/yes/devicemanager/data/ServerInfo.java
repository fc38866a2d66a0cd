/*
 * Plain holder for one server entry, with public fields set either one by one after the
 * no-argument constructor or all at once through the ten-argument one.
 */
package my.yes.devicemanager.data;

public class ServerInfo {
    public String url;
    public String lat;
    public String lon;
    public String name;
    public String country;
    public String cc;
    public String sponsor;
    public String id;
    public String url2;
    public double distance;
    public Long requestTime;

    public ServerInfo() {
        // empty
    }

    /**
     * requestTime is not among these arguments, and being a boxed Long it stays null until set
     * directly.
     */
    public ServerInfo(String url, String lat, String lon, String name, String country, String cc,
                      String sponsor, String id, String url2, double distance) {
        super();
        this.url = url;
        this.lat = lat;
        this.lon = lon;
        this.name = name;
        this.country = country;
        this.cc = cc;
        this.sponsor = sponsor;
        this.id = id;
        this.url2 = url2;
        this.distance = distance;
    }
}
