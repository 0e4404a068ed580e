package fi.quaroro.julaiti.noreservations.tools;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.UIManager;

/**
 * Class for storing of the application-specific preferences.
 *
 */
public class AppPreferences {

    private static final String KEY_LOCALE = "locale";
    private static final String DEFAULT_LOCALE = "en-US";

    private static final String KEY_RECENT_FILES = "recentfiles";
    /*
     * The program remembers in total 5 recent files.
     */
    private static final int RECENT_FILES_LENGTH = 5;

    private static final String KEY_LAST_SAVE_RESERVATIONS_DIRECTORY = "last save reservations directory";

    private static final String KEY_LAST_SAVE_ACCOUNTING_DIRECTORY = "last save accounting directory";

    private static final String KEY_CURRENCY_SYMBOL = "currency symbol";

    private static final String KEY_LOOK_AND_FEEL = "look&feel";

    private static final String KEY_FONT = "font";

    private static final String KEY_LOCK_DATABASE = "lock database";

    private static final String KEY_LAST_BACKUP_DIRECTORY = "last backup directory";

    private static final String DEFAULT_DATABASE_FILE = "noreservations.sqlite";

    private static final String DEFAULT_FONT = "default font";

    // joined with "#"
    private static final String FONT_DELIMITER = "#";

    private static final String APP_STARTS = "app starts";

    /**
     * Holds no node until init() runs; every getter and setter before that throws a
     * NullPointerException.
     */
    private static Preferences prefs;

    // Prevent instantiation
    private AppPreferences() {
    }

    public static void init() {
        // The node is chosen from this class's package, so all keys here share one per-user node.
        prefs = Preferences.userNodeForPackage(AppPreferences.class);
    }

    public static Locale getLocale() {
        String localeLangTag = prefs.get(KEY_LOCALE, DEFAULT_LOCALE);
        return Locale.forLanguageTag(localeLangTag);
    }

    public static void setLocale(Locale locale) {
        prefs.put(KEY_LOCALE, locale.toLanguageTag());
    }

    public static String getLastSaveReservationsDirectory() {
        return prefs.get(KEY_LAST_SAVE_RESERVATIONS_DIRECTORY, null);
    }

    public static void setLastSaveReservationsDirectory(String directory) {
        prefs.put(KEY_LAST_SAVE_RESERVATIONS_DIRECTORY, directory);
    }

    public static String getLastSaveAccountingDirectory() {
        return prefs.get(KEY_LAST_SAVE_ACCOUNTING_DIRECTORY, null);
    }

    public static void setLastSaveAccountingDirectory(String directory) {
        prefs.put(KEY_LAST_SAVE_ACCOUNTING_DIRECTORY, directory);
    }

    public static String getLastBackupDirectory() {
        return prefs.get(KEY_LAST_BACKUP_DIRECTORY, null);
    }

    public static void setLastBackupDirectory(String directory) {
        prefs.put(KEY_LAST_BACKUP_DIRECTORY, directory);
    }

    /**
     * Loads recent files as a <code>List</code> of absolute paths from byte
     * array. If no recent files have been saved yet, or the saved list is
     * empty, it returns a list with a single entry, which is the absolute path
     * of the default database file.
     *
     * @return the absolute paths of the recent files
     */
    public static List<String> getRecentFiles() throws IOException, ClassNotFoundException {
        // A fresh mutable list is built each call, so a caller may add to or remove from the
        // default result.
        List<String> defaultDatabase = new ArrayList<>(Arrays.asList(new File(DEFAULT_DATABASE_FILE).getAbsolutePath()));

        // A null default tells "never saved" apart from a stored empty list, which is handled
        // after deserialization.
        byte[] ba = prefs.getByteArray(KEY_RECENT_FILES, null);

        if (ba == null) {
            return defaultDatabase;
        }

        try (ByteArrayInputStream bis = new ByteArrayInputStream(ba);
                ObjectInputStream ois = new ObjectInputStream(bis)) {
            // The stored bytes must be a serialized ArrayList of strings; any other stored type
            // fails at this cast.
            List<String> files = (ArrayList<String>) ois.readObject();
            if (files.isEmpty()) {
                return defaultDatabase;
            }
            return files;
        }

    }

    /**
     * Writes the file into start of the list of recent files. The given file is
     * converted into absolute path. The list is serialized and saved as a byte
     * array.
     *
     * @param file the file to add
     */
    public static void addFileToRecentFiles(String file) throws IOException, ClassNotFoundException, IllegalArgumentException {
        String fileAbsPath = new File(file).getAbsolutePath();

        // Removing an existing copy first moves a reopened file to the front instead of listing it
        // twice.
        List<String> files = getRecentFiles().stream().filter(f -> !f.equals(fileAbsPath)).collect(Collectors.toList());
        int len = files.size();
        // After the filter the list holds at most five entries, so dropping one at five leaves
        // room for the new path and keeps the cap.
        if (len == RECENT_FILES_LENGTH) {
            files.remove(len - 1);
        }
        // When the list came back as the default, the default database path stays in it behind the
        // newly added file.
        files.add(0, fileAbsPath);

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
                oos.writeObject(files);
                // The bytes are read while the object stream is still open; after writeObject the
                // serialized list is already in the buffer.
                prefs.putByteArray(KEY_RECENT_FILES, baos.toByteArray());
            }
        }
    }

    public static String getCurrencySymbol() {
        // The literal is the euro sign, used until a symbol has been stored.
        return prefs.get(KEY_CURRENCY_SYMBOL, "\u20AC"); // Euro is the default
    }

    public static void setCurrencySymbol(String symbol) {
        prefs.put(KEY_CURRENCY_SYMBOL, symbol);
    }

    public static Boolean getLockDatabase() {
        // Locking is on by default until it has been turned off.
        return prefs.getBoolean(KEY_LOCK_DATABASE, true);
    }

    public static void setLockDatabase(boolean lock) {
        prefs.putBoolean(KEY_LOCK_DATABASE, lock);
    }

    public static String getLookAndFeel() {
        // Falls back to the display name of the platform's native look and feel when none is
        // stored, since the settings window and GUI match look and feels by display name.
        String system = UIManager.getSystemLookAndFeelClassName();
        String systemName = Arrays.stream(UIManager.getInstalledLookAndFeels())
                .filter(info -> info.getClassName().equals(system))
                .map(UIManager.LookAndFeelInfo::getName).findFirst().orElse(system);
        return prefs.get(KEY_LOOK_AND_FEEL, systemName);
    }

    public static void setLookAndFeel(String lookAndFeel) {
        prefs.put(KEY_LOOK_AND_FEEL, lookAndFeel);
    }

    /**
     * The font is stored as a <code>String</code>, which has family, style and
     * size separated by '#'. Family is <code>String</code>, style and size are
     * <code>int</code>.
     *
     * @return the font having family, style and size from <code>String</code>
     * <code>fontString</code>, or <code>null</code> for the default font
     */
    public static Font getFont() {

        String fontString = prefs.get(KEY_FONT, DEFAULT_FONT);
        // A stored marker, not a font string, means the default font; null tells callers to leave
        // the fonts unchanged.
        if (fontString.equals(DEFAULT_FONT)) {
            return null;
        }

        // A limit of 3 keeps any '#' after the second delimiter inside the size part; a family
        // name with '#' breaks parsing.
        String[] parts = fontString.split(FONT_DELIMITER, 3);
        // For example "Dialog#1#14" gives family Dialog, style 1 and size 14.
        return new Font(parts[0], Integer.parseInt(parts[1], 10), Integer.parseInt(parts[2], 10));
    }

    /**
     * The font <code>font</code> is stored as a <code>String</code>, which has
     * family, style and size separated by '#'. Family is <code>String</code>,
     * style and size are <code>int</code>.
     *
     * @param font the font
     */
    public static void setFont(Font font) {
        String[] parts = {font.getFamily(), Integer.toString(font.getStyle()), Integer.toString(font.getSize())};
        prefs.put(KEY_FONT, String.join(FONT_DELIMITER, parts));
    }

    public static void setFontToDefault() {
        prefs.put(KEY_FONT, DEFAULT_FONT);
    }

    /**
     * Increments amount of times the app has been started. The amount of starts
     * is also returned.
     *
     * @return the incremented amount of starts
     */
    public static int incrementAppStarts() {
        // The count is stored as text, so a first start reads "0" and returns 1.
        int starts = Integer.parseInt(prefs.get(APP_STARTS, "0"));
        prefs.put(APP_STARTS, Integer.toString(++starts));
        return starts;
    }
}
