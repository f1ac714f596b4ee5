package app.webpage;

/**
 * App-wide switch: whether a web page may act (off while a blank page is being closed).
 */
public class WebPageStatus {

    private static volatile boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
