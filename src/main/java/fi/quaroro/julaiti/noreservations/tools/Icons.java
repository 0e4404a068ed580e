/*
 * Maps short names to image resources on the classpath and builds each ImageIcon lazily, on its
 * first request, caching it in that name's map entry. Resource URLs are looked up once, when the
 * class loads; the public getters each pass one fixed name to iconByName.
 */
package fi.quaroro.julaiti.noreservations.tools;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Class holding the Icons for the user interface.
 *
 */
public class Icons {

    // Holder wrapper class:
    private static class Pair<K, V> {

        public final K url;
        /**
         * Stays null until the first iconByName call for this entry, then holds the cached icon.
         */
        public V icon;

        public Pair(K url) {
            this.url = url;
        }
    }

    private static final Map<String, Pair<URL, ImageIcon>> ICONS = new HashMap<String, Pair<URL, ImageIcon>>() {
        {
            put("add", new Pair<>(Icons.class.getResource("/fi/quaroro/julaiti/noreservations/add_24.png")));
            put("remove", new Pair<>(Icons.class.getResource("/fi/quaroro/julaiti/noreservations/remove_24.png")));
            put("cancel", new Pair<>(Icons.class.getResource("/fi/quaroro/julaiti/noreservations/cancel_24.png")));
            put("logo", new Pair<>(Icons.class.getResource("/fi/quaroro/julaiti/noreservations/calendar_134x128.png")));
            put("hidden_arrow", new Pair<>(Icons.class.getResource("/fi/quaroro/julaiti/noreservations/hidden_arrow_10x10.png")));
            put("shown_arrow", new Pair<>(Icons.class.getResource("/fi/quaroro/julaiti/noreservations/shown_arrow_10x10.png")));
        }
    };

    // private, so that no instances are provided
    private Icons() {
    }

    private static ImageIcon iconByName(String icon) {
        // Only names put into ICONS may be passed here, since an unknown name gives no pair; every
        // getter below uses one of them.
        Pair<URL, ImageIcon> pair = ICONS.get(icon);
        if (pair.icon == null) {
            // A null URL means getResource found no such image, so null is returned and nothing is
            // cached.
            if (pair.url == null) {
                return null;
            }
            pair.icon = new ImageIcon(pair.url);
        }
        return pair.icon;
    }

    public static ImageIcon getRemoveIcon() {
        return iconByName("remove");
    }

    public static ImageIcon getAddIcon() {
        return iconByName("add");
    }

    public static ImageIcon getCancelIcon() {
        return iconByName("cancel");
    }

    public static ImageIcon getLogoIcon() {
        return iconByName("logo");
    }

    public static ImageIcon getHiddenArrowIcon() {
        return iconByName("hidden_arrow");
    }

    public static ImageIcon getShownArrowIcon() {
        return iconByName("shown_arrow");
    }

}
