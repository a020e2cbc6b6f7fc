package a.a.a.e;

/**
 * Ad settings, set by the app: l is the banner ad unit id, d drops a request within a minute of a
 * close, w shows the banner on setVisibility(true) and loads again after a dismiss.
 */
public class AdConfig {
    private static final AdConfig sInstance = new AdConfig();
    public String l;
    public boolean d;
    public boolean w;

    public static AdConfig a() {
        return sInstance;
    }
}
