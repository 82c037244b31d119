/*
 * Holds one app version record as eight public strings, readable and writable directly or through
 * getter and setter pairs, and GetVersionModel carries it as its Content. These fields have no
 * @SerializedName, so under Gson's default naming the JSON keys must match these field names
 * exactly, capitals included.
 */
package valvanex.fortogocompany.models.auth;

public class VersionModel {

    public String Id;
    public String Package;
    public String AppName;
    public String Version;
    public String OperatingSystem;
    public String ReleaseDate;
    public String Url;
    public String ClientType;


    /**
     * Takes the eight values in field order; all are strings, so swapping two arguments compiles
     * but stores each value in the wrong field.
     */
    public VersionModel(String Id, String Package, String AppName, String Version, String OperatingSystem, String ReleaseDate, String Url, String ClientType) {
        this.Id = Id;
        this.Package = Package;
        this.AppName = AppName;
        this.Version = Version;
        this.OperatingSystem = OperatingSystem;
        this.ReleaseDate = ReleaseDate;
        this.Url = Url;
        this.ClientType = ClientType;
    }


    /**
     * Version stays text; nothing here parses or compares it as a number.
     */
    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPackage() {
        return Package;
    }

    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getOperatingSystem() {
        return OperatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        OperatingSystem = operatingSystem;
    }

    public String getReleaseDate() {
        return ReleaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        ReleaseDate = releaseDate;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getClientType() {
        return ClientType;
    }

    public void setClientType(String clientType) {
        ClientType = clientType;
    }
}
