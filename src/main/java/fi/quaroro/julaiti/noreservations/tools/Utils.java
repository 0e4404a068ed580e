package fi.quaroro.julaiti.noreservations.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Utility class having static methods useful in different contexts.
 *
 */
public class Utils {

    /**
     * Sends <code>WindowEvent</code> to the given <code>Window w</code>, which
     * should be closed.
     *
     * @param w the window to close
     */
    public static void closeWindow(Window w) {
        // Dispatching a closing event, rather than calling dispose(), lets the window's own close
        // handling run.
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Updates the ancestor <code>Window</code> of class <code>window</code> or
     * if there is no such ancestor, it calls <code>revalidate()</code> and
     * <code>repaint()</code> to the given <code>Component</code>. The method
     * has also the side-effect of enlarging the <code>Window</code> to its
     * preferred size (for instance if the height or the width of the
     * <code>Window</code> has been adjusted to optimum by e.g. pressing some
     * <code>JButton</code>).
     *
     * @param window the class of the <code>Window</code> that needs to be
     * revalidated
     * @param component the <code>Component</code> that will be repainted
     */
    public static void updateWindow(Class<?> window, Component component) {

        // The cast holds only when the given class is a Window type.
        Window w = (Window) SwingUtilities.getAncestorOfClass(window, component);
        if (w != null) {
            updateWindow(w);
        } else {
            component.revalidate();
            component.repaint();
        }
    }

    /**
     * Updates the specified <code>Window</code> and enlarges it to its
     * preferred size where it is smaller (for instance in case the height or
     * the width of the <code>Window</code> has been adjusted to optimum by
     * e.g. pressing some <code>JButton</code>).
     *
     * @param w the <code>Window</code> that needs to be revalidated
     */
    public static void updateWindow(Window w) {

        int width, height;

        // Revalidation comes first so the preferred size read below reflects the updated layout.
        w.revalidate();
        w.repaint();

        Dimension current = w.getSize();
        width = current.width;
        height = current.height;
        Dimension preferred = w.getPreferredSize();
        // Each dimension only grows, so a window the user has made larger is never shrunk.
        if (preferred.width > current.width) {
            width = preferred.width;
        }
        if (preferred.height > current.height) {
            height = preferred.height;
        }
        // Calling setSize only on a change avoids an extra resize event when nothing grew.
        if (width != current.width || height != current.height) {
            w.setSize(width, height);
        }
    }

    /**
     * Adjusts <code>component</code> to (full) screen size.
     *
     * @param component the component to resize
     */
    public static void setComponentToFullscreenSize(Component component) {
        // Covers the whole screen, taskbars included, and keeps the component's current location.
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        component.setSize(size);
    }

    /**
     * Converts a Joda time object into Java Time Object. Copies date times
     * with minutes accuracy.
     * @param dt the Joda date time
     * @return the corresponding local date time
     */
    public static LocalDateTime jodaDTtojavaLDT(DateTime dt) {
        // Seconds, milliseconds and the time zone are dropped; the wall-clock fields are copied as
        // they stand in the DateTime's zone.
        return LocalDateTime.of(
                dt.getYear(),
                dt.getMonthOfYear(),
                dt.getDayOfMonth(),
                dt.getHourOfDay(),
                dt.getMinuteOfHour()
        );
    }

    public static String toHtmlString(String text) {
        // The pre tags keep line breaks and spacing in Swing components that render HTML text. The
        // text is not escaped.
        return "<html><pre>" + text + "</pre></html>";
    }

    /**
     * Converts the given datetime <code>dt</code> into a localized format using
     * the medium date style and the short time style.
     * @param dt the date time
     * @return the localized string
     */
    public static String dtToLocalizedString(DateTime dt) {
        // "M" selects the medium date style and "S" the short time style.
        String style = "MS";
        // A null locale gives the JVM's default locale for the pattern.
        String pattern = DateTimeFormat.patternForStyle(style, null);
        return dt.toString(pattern);
    }
    
    public static void setGUIFont(Font font) {

        Set<Map.Entry<Object, Object>> entries = UIManager.getDefaults().entrySet();

        for (Map.Entry<Object, Object> entry : entries) {
            Object key = entry.getKey();
            // The value is read through UIManager, so look and feel defaults are included, not
            // only the raw table entry.
            Object value = UIManager.get(key);
            if (value != null && value instanceof FontUIResource) {
                // A FontUIResource is created rather than a plain Font so a later look and feel
                // change can still replace these defaults.
                FontUIResource f = new FontUIResource(font.getFamily(), font.getStyle(), font.getSize());
                UIManager.put(key, f);
            }

        }
    }
}
