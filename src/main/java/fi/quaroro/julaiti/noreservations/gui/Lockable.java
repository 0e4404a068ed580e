package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.DatabaseNotLockedException;
import fi.quaroro.julaiti.noreservations.tools.AppPreferences;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public interface Lockable {

    /**
     * Locks the database.
     *
     * @return True if database was locked, false otherwise (see the return value of
     * {@link fi.quaroro.julaiti.noreservations.database.Database#lock()}).
     */
    static boolean lock() {
        // With locking turned off in the preferences, every caller proceeds as if the lock were
        // held.
        if (! AppPreferences.getLockDatabase()) {
            return true;
        }

        boolean locked = false;

        try {
            Database db = DatabaseFactory.getDatabase();
            // A false result means another holder already has the lock; the user is told and the
            // caller gives up.
            locked = db.lock();

            // notify the user if database is already locked
            if (! locked) {
                // The bundle is read here, not when the interface is initialized, so that it
                // follows the locale that GUI.main sets.
                ResourceBundle rb = ResourceBundle
                        .getBundle("fi.quaroro.julaiti.noreservations.gui.Lockable"); // NOI18N
                JOptionPane.showMessageDialog(null,
                        rb.getString("Lockable.dialog.text"), //NOI18N
                        rb.getString("Lockable.dialog.title"), //NOI18N
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }

        // A database error also returns false, but without showing the dialog.
        return locked;
    }

    /**
     * Unlocks the database.
     */
    default void unlock() {
        // Mirrors lock(): with locking turned off there is nothing to release.
        if (! AppPreferences.getLockDatabase()) {
            return;
        }

        try {
            Database db = DatabaseFactory.getDatabase();
            db.unlock();

        } catch (SQLException | IOException e) {
            e.printStackTrace();
        } catch (DatabaseNotLockedException e) {
            e.printStackTrace();
        }
    }
}
