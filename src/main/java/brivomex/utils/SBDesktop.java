package brivomex.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens addresses in the desktop's browser.
 */
public class SBDesktop {

    /**
     * Through java.awt.Desktop where it can browse, otherwise with xdg-open.
     */
    public static void browse(URI uri) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(uri);
        } else {
            new ProcessBuilder("xdg-open", uri.toString()).inheritIO().start();
        }
    }
}
