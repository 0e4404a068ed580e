package fi.quaroro.julaiti.noreservations.gui;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * Main window of the program. It shows the opened database file, a search box and one
 * MainEventPanel per event, and it holds the menus for opening, backing up and managing the
 * database.
 */
public class GUI extends JFrame implements Lockable {

    // translation variable
    private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.GUI");

    private JMenuItem aboutMenuItem;
    private JMenuItem accountMenuItem;
    private JButton addEventButton;
    private JMenuItem backupMenuItem;
    private JMenuItem closeProgramMenuItem;
    private JLabel currentDatabaseFile;
    private JPanel eventListPanel;
    private Box.Filler filler1;
    private Box.Filler filler2;
    private JMenuItem forceOpenDatabase;
    private JMenuItem helpMenuItem;
    private JMenu jMenu1;
    private JMenu jMenu3;
    private JMenu jMenu4;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JMenuBar menuBar;
    private JMenuItem openMenuItem;
    private JMenu recentFilesMenu;
    private JMenuItem refreshMenuItem;
    private SearchComboBox searchComboBox;
    private JLabel searchLabel;
    private JMenuItem settingsMenuItem;
    private JPanel subTopPanel;
    private JPanel topPanel;    

    
    public GUI() {
        initComponents();
        // The search box needs the event list panel. Both are created in initComponents, so this
        // must come after it.
        searchComboBox.setEventListPanel(eventListPanel);
    }

    
    private void initComponents() {

        topPanel = new JPanel();
        currentDatabaseFile = new JLabel();
        subTopPanel = new JPanel();
        addEventButton = new JButton();
        // The arguments are minimum 30, preferred 0 and maximum 32767 wide. The gap between the
        // add button and the search label is at least 30 pixels and absorbs extra width.
        filler1 = new Box.Filler(new Dimension(30, 0), new Dimension(0, 0), new Dimension(32767, 0));
        searchLabel = new JLabel();
        // This is a fixed 10-pixel gap, since minimum, preferred and maximum are equal.
        filler2 = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, 0));
        searchComboBox = new SearchComboBox();
        jScrollPane1 = new JScrollPane();
        eventListPanel = new JPanel();
        menuBar = new JMenuBar();
        jMenu1 = new JMenu();
        openMenuItem = new JMenuItem();
        recentFilesMenu = new JMenu();
        jSeparator3 = new JPopupMenu.Separator();
        backupMenuItem = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        closeProgramMenuItem = new JMenuItem();
        jMenu4 = new JMenu();
        accountMenuItem = new JMenuItem();
        refreshMenuItem = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        forceOpenDatabase = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        settingsMenuItem = new JMenuItem();
        jMenu3 = new JMenu();
        helpMenuItem = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        aboutMenuItem = new JMenuItem();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
ResourceBundle bundle = ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI"); // NOI18N
setTitle(bundle.getString("GUI.title")); // NOI18N
        // This keeps the window from shrinking below 400×200.
        setMinimumSize(new Dimension(400, 200));
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        topPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 10, 3));
        topPanel.setAlignmentX(LEFT_ALIGNMENT);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));

        currentDatabaseFile.setHorizontalTextPosition(SwingConstants.LEADING);
        topPanel.add(currentDatabaseFile);

        subTopPanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 0, 1));
        subTopPanel.setAlignmentX(LEFT_ALIGNMENT);
        subTopPanel.setLayout(new BoxLayout(subTopPanel, BoxLayout.LINE_AXIS));

// A mnemonic uses only the first character of the localized string, so an empty value throws.
addEventButton.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.addEventButton.mnemonic").charAt(0));
addEventButton.setText(bundle.getString("GUI.addEventButton.text")); // NOI18N
addEventButton.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        addEventButtonActionPerformed(evt);
    }
});
subTopPanel.add(addEventButton);
subTopPanel.add(filler1);

searchLabel.setDisplayedMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.searchLabel.mnemonic").charAt(0));
searchLabel.setHorizontalAlignment(SwingConstants.TRAILING);
searchLabel.setLabelFor(searchComboBox);
searchLabel.setText(bundle.getString("GUI.searchLabel.text")); // NOI18N
searchLabel.setToolTipText(bundle.getString("GUI.searchLabel.toolTipText")); // NOI18N
subTopPanel.add(searchLabel);
subTopPanel.add(filler2);

searchComboBox.setToolTipText(bundle.getString("GUI.searchComboBox.toolTipText")); // NOI18N
subTopPanel.add(searchComboBox);

topPanel.add(subTopPanel);

getContentPane().add(topPanel);

jScrollPane1.setAlignmentX(LEFT_ALIGNMENT);

eventListPanel.setLayout(new BoxLayout(eventListPanel, BoxLayout.PAGE_AXIS));
jScrollPane1.setViewportView(eventListPanel);

getContentPane().add(jScrollPane1);

menuBar.setAlignmentX(LEFT_ALIGNMENT);
menuBar.setAutoscrolls(true);

jMenu1.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.jMenu1.mnemonic").charAt(0));
jMenu1.setText(bundle.getString("GUI.jMenu1.text")); // NOI18N

// Accelerators use Ctrl plus a letter and work without opening the menu.
openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
openMenuItem.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.openMenuItem.mnemonic").charAt(0));
openMenuItem.setText(bundle.getString("GUI.openMenuItem.text")); // NOI18N
openMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        openMenuItemActionPerformed(evt);
    }
});
jMenu1.add(openMenuItem);

recentFilesMenu.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.recentFilesMenu.mnemonic").charAt(0));
recentFilesMenu.setText(bundle.getString("GUI.recentFilesMenu.text")); // NOI18N
jMenu1.add(recentFilesMenu);
jMenu1.add(jSeparator3);

backupMenuItem.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.backupMenuItem.mnemonic").charAt(0));
backupMenuItem.setText(bundle.getString("GUI.backupMenuItem.text")); // NOI18N
backupMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        backupMenuItemActionPerformed(evt);
    }
});
jMenu1.add(backupMenuItem);
jMenu1.add(jSeparator1);

closeProgramMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
closeProgramMenuItem.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.closeProgramMenuItem.mnemonic").charAt(0));
closeProgramMenuItem.setText(bundle.getString("GUI.closeProgramMenuItem.text")); // NOI18N
closeProgramMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        closeProgramMenuItemActionPerformed(evt);
    }
});
jMenu1.add(closeProgramMenuItem);

menuBar.add(jMenu1);

jMenu4.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.jMenu4.mnemonic").charAt(0));
jMenu4.setText(bundle.getString("GUI.jMenu4.text")); // NOI18N

accountMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
accountMenuItem.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.accountMenuItem.mnemonic").charAt(0));
accountMenuItem.setText(bundle.getString("GUI.accountMenuItem.text")); // NOI18N
accountMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        accountMenuItemActionPerformed(evt);
    }
});
jMenu4.add(accountMenuItem);

refreshMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
refreshMenuItem.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.refreshMenuItem.mnemonic").charAt(0));
refreshMenuItem.setText(bundle.getString("GUI.refreshMenuItem.text")); // NOI18N
refreshMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        refreshMenuItemActionPerformed(evt);
    }
});
jMenu4.add(refreshMenuItem);
jMenu4.add(jSeparator2);

forceOpenDatabase.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.forceOpenDatabase.mnemonic").charAt(0));
forceOpenDatabase.setText(bundle.getString("GUI.forceOpenDatabase.text")); // NOI18N
forceOpenDatabase.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        forceOpenDatabaseActionPerformed(evt);
    }
});
jMenu4.add(forceOpenDatabase);
jMenu4.add(jSeparator4);

settingsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
settingsMenuItem.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.settingsMenuItem.mnemonic").charAt(0));
settingsMenuItem.setText(bundle.getString("GUI.settingsMenuItem.text")); // NOI18N
settingsMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        settingsMenuItemActionPerformed(evt);
    }
});
jMenu4.add(settingsMenuItem);

menuBar.add(jMenu4);

jMenu3.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.jMenu3.mnemonic").charAt(0));
jMenu3.setText(bundle.getString("GUI.jMenu3.text")); // NOI18N

helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
helpMenuItem.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.helpMenuItem.mnemonic").charAt(0));
helpMenuItem.setText(bundle.getString("GUI.helpMenuItem.text")); // NOI18N
helpMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        helpMenuItemActionPerformed(evt);
    }
});
jMenu3.add(helpMenuItem);
jMenu3.add(jSeparator5);

aboutMenuItem.setMnemonic(ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/GUI").getString("GUI.aboutMenuItem.mnemonic").charAt(0));
aboutMenuItem.setText(bundle.getString("GUI.aboutMenuItem.text")); // NOI18N
aboutMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
        aboutMenuItemActionPerformed(evt);
    }
});
jMenu3.add(aboutMenuItem);

menuBar.add(jMenu3);

setJMenuBar(menuBar);

        pack();
    }

    // Item actions for main menu:
    
    // File menu:

    private void addEventButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addEventButtonActionPerformed
        // If the lock cannot be taken, the action quietly does nothing.
        if (!Lockable.lock()) {
            return;
        }
        // launch the add event window
        AddEventWindow newEW = new AddEventWindow();
        // The add-event window is expected to block here, so getEvent() is read after the user has
        // closed it. A null result means no event was created.
        newEW.setVisible(true);
        // see if we have a new event in the database
        Event event = newEW.getEvent();
        if (event != null) {
            // create the main panel
            MainEventPanel mainEventPanel = new MainEventPanel();
            // create the new event panel and add it to the main panel
            EventPanel eventPanel = new EventPanel(event);
            // A new event has no dates yet, so only the EventPanel is added.
            mainEventPanel.addEventPanel(eventPanel);
            // add the main panel to the list
            eventListPanel.add(mainEventPanel);
            Utils.updateWindow(this);
        }
    }//GEN-LAST:event_addEventButtonActionPerformed

    private void aboutMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        new AboutWindow();
    }//GEN-LAST:event_aboutMenuItemActionPerformed

    private void closeProgramMenuItemActionPerformed(ActionEvent evt) {
        Utils.closeWindow(this);
    }

    private void accountMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_accountMenuItemActionPerformed
        // The account window opens only when the lock is obtained.
        if (!Lockable.lock()) {
            return;
        }
        new AccountWindow();
    }//GEN-LAST:event_accountMenuItemActionPerformed

    private void openMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openMenuItemActionPerformed
        // get most recent directory (if any available)
        String mostRecentDirectory = null;
        try {
            List<String> recentFiles = AppPreferences.getRecentFiles();
            if (!recentFiles.isEmpty()) {
                // The first entry of the recent-files list is treated as the most recent. Its
                // directory is used as the chooser's starting point.
                String file = recentFiles.get(0);
                mostRecentDirectory = new File(file).getParent();
            }
        } catch (ClassNotFoundException | IOException e) {
        }
        // launch file chooser
        JFileChooser fc = new JFileChooser(mostRecentDirectory);
        int result = fc.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            // chosen file
            File databaseFile = fc.getSelectedFile();
            // try to load the given database file
            loadNewDatabase(null, databaseFile.getAbsolutePath());
        }
    }//GEN-LAST:event_openMenuItemActionPerformed

    
    private void forceOpenDatabaseActionPerformed(ActionEvent evt) {
        int choice = JOptionPane.showConfirmDialog(this,
			R.getString("GUI.forceUnlockDialog.text"),
			R.getString("GUI.forceUnlockDialog.title"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.WARNING_MESSAGE);
        if (choice == JOptionPane.YES_OPTION) {
            // This releases the lock without checking who holds it. It runs only after the user
            // confirms the warning.
            unlock();
        }
    }
    
    // Edit menu:
    
    private void refreshMenuItemActionPerformed(ActionEvent evt) {
        // Without clearing first, the reload would append a second copy of every event panel.
        eventListPanel.removeAll();
        // reload everything
        loadAndShowEventsAndEventDates();
    }
    
    private void settingsMenuItemActionPerformed(ActionEvent evt) {
        new SettingsWindow(this);
    }

    private void backupMenuItemActionPerformed(ActionEvent evt) {
        // file chooser that refuses to overwrite existing files
        JFileChooser fc = new JFileChooser() {
            @Override
            public void approveSelection() {
                    // check if file exists on the disk
                    if (getSelectedFile().exists()) {
                            // superclass approveSelection() is not called here, so the save dialog
                            // stays open and the user can pick another name. An existing file is
                            // never overwritten.
                            JOptionPane.showMessageDialog(
									this,
									R.getString("GUI.backupDialog.fileExistDialog.text"),
									R.getString("GUI.backupDialog.fileExistDialog.title"),
									JOptionPane.ERROR_MESSAGE);
                    }
                    else {
                            super.approveSelection();
                    }
            }
        };
        fc.setDialogTitle(R.getString("GUI.backupDialog.title"));
        // suggest a name for the backup file
        String source = currentDatabaseFile.getText();
        // Only the file name is kept, and ".bak" is appended. For example, "/home/u/events.db"
        // becomes the suggestion "events.db.bak".
        String targetSuggestion = new File(source).getName() + ".bak";
        fc.setSelectedFile(new File(targetSuggestion));
        // open up user's preferred directory, if any
        String lastDir = AppPreferences.getLastBackupDirectory();
        File lastDirFile = (lastDir == null) ? null : new File(lastDir);
        // With a null directory, JFileChooser falls back to its default directory.
        fc.setCurrentDirectory(lastDirFile);
        // show the save dialog and store the result
        int approve = fc.showSaveDialog(this);
        // handle only successful choice
        if (approve == JFileChooser.APPROVE_OPTION && Lockable.lock()) {
            // store filename, absolute filenames are better
            File target = fc.getSelectedFile().getAbsoluteFile();
            // The parent directory is remembered so the next backup dialog opens in the same
            // place.
            AppPreferences.setLastBackupDirectory(target.getParent());
            // launch a progress window
            ProgressWindow pw = new ProgressWindow(this);
            // launch the worker
            BackupWorker worker = new BackupWorker(source, target.getPath(), pw);
            // cancel button
            pw.getCancelButton().addActionListener((e) -> { worker.cancel(true); });
            // launch it
            worker.execute();
            // complete the progress window
            pw.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // The dialog is application modal, so this call blocks until the progress window
            // closes. The worker must already be running by then. unlock() below runs only after
            // the backup has finished or been cancelled.
            pw.setVisible(true); // blocks while the progress window is shown
            // remove the lock set for this action
            unlock();
        }
    }


    // Help menu: 
    
    private void helpMenuItemActionPerformed(ActionEvent evt) {
        // Only one help window is kept. An already open window is brought forward instead of being
        // duplicated.
        HelpWindow hw = HelpWindow.getOpen();
        if (hw != null) {
            hw.toFront();
        }
        else {
            new HelpWindow();
        }
    }
    
    /**
     * Updates the recent file menu of the main frame. Should be called at least when database is opened.
     */
    private void updateRecentFileMenu() {
        try {
            List<String> files = AppPreferences.getRecentFiles();
            // The menu is rebuilt from scratch each time, so entries never duplicate.
            recentFilesMenu.removeAll();
            files.stream().forEach((file) -> {
                JMenuItem menuItem = new JMenuItem(file);
                menuItem.addActionListener((ActionEvent e1) -> {
                    // user chose the database file from menu. check if it exists
                    if (!new File(file).exists()) {
                        JOptionPane.showMessageDialog(this,
                                R.getString("GUI.recentFilesErrorDialog.text"),
                                R.getString("GUI.recentFilesErrorDialog.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    // try to load it
                    else {
                        loadNewDatabase(e1, file);
                    }
                });
                recentFilesMenu.add(menuItem);
            });
            // The window is refreshed after the menu has changed.
            Utils.updateWindow(this);
        } catch (ClassNotFoundException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads icon etc. inits and shows the gui.
     */
    private void showGUI() {
        // set the logo of the app to be the frame's icon
        ImageIcon logo = Icons.getLogoIcon();
        if (logo != null) {
            setIconImage(logo.getImage());
        }
        // set center
        setLocationRelativeTo(null);
        // finally, show gui to the user
        setVisible(true);
    }
    
    /**
     * Called whenever a new database is loaded.
     */
    private void loadNewDatabase(ActionEvent ae, String file) {
        // Panels are cleared first, so events from the previously open database never stay
        // visible, even when loading fails.
        eventListPanel.removeAll();
        try {
            // try to open the database
            DatabaseFactory.getDatabase(file);
            // add the file to preferences
            try {
                // The file is added to the recent list only after getDatabase succeeded, so files
                // that fail to open are not recorded.
                AppPreferences.addFileToRecentFiles(file);
            } catch (IllegalArgumentException | ClassNotFoundException e) {
                // should never happen
                e.printStackTrace();
            }
            // enable all relevant components
            setDatabaseOpenComponentsVisible(true);
            // load events and their event dates
            loadAndShowEventsAndEventDates();
        } catch (SQLException | IOException e) {
            // something went wrong. probably not a database file
            String message = R.getString("GUI.loadNewDatabaseErrorDialog.text1");
            // suppose this is a consequence from user trying out a random file on his system
            if (e instanceof SQLException) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    // suppose the error message is different if the given file is not a database file
                    String msg = cause.getMessage();
                    // SQLite reports a file that is not a database through the cause's message.
                    // This check picks the friendlier explanation over the raw message.
                    if (msg != null && msg.contains("SQLITE_NOTADB")) {
                        message += R.getString("GUI.loadNewDatabaseErrorDialog.text2");
                    // otherwise pass out the cause's message
                    } else if (msg != null) {
                        message += "\n\n" + msg;
                    }
                }
            }
            // pass out the error message for IOExceptions
            else {
                String msg = e.getMessage();
                // A null message adds nothing, so the dialog shows only the generic text.
                message += msg != null ? "\n\n" + msg : "";
            }
            JOptionPane.showMessageDialog(this,
                    message,
                    R.getString("GUI.loadNewDatabaseErrorDialog.title"),
                    JOptionPane.ERROR_MESSAGE);
            // remove current database path
            currentDatabaseFile.setText("");
            // disable components that could cause problems
            setDatabaseOpenComponentsVisible(false);
            Utils.updateWindow(this);
        }
    }

    /**
     * Loads all events and their event dates. Sorts all event dates in ascending order by their 'date'.
     *
     * WARNING! Should be called only when a database has been opened.
     */
    private void loadAndShowEventsAndEventDates() {
        try {
            // current database
            Database db = DatabaseFactory.getDatabase();
            /*
             * We want to sort event dates when loading them. Setup
             * a query that selects event dates based on an event id.
             */
            QueryBuilder<EventDate, Long> qb = db.getEventDateDao().queryBuilder()
                    .orderBy("date", true);
            SelectArg eventId = new SelectArg();
            PreparedQuery<EventDate> preparedQb = qb.where().eq(
                    "event_id", eventId).prepare();

            // we start loading what we think is necessary
            List<Event> events = db.getEventDao().queryForAll();
            for (Event e : events) {
                MainEventPanel mep = new MainEventPanel();
                mep.addEventPanel(new EventPanel(e));
                // The query is prepared once. Only the bound SelectArg value changes per event, so
                // each query returns that event's dates ordered by "date", ascending.
                eventId.setValue(e.getId());
                // get all eventDates with eventId
                List<EventDate> eventDates = db.getEventDateDao().query(preparedQb);
                // add them to the current panel
                for (EventDate ed : eventDates) {
                    mep.addEventDatePanel(new EventDatePanel(ed));
                }
                eventListPanel.add(mep);
            }
            // display current database's path in the gui
            currentDatabaseFile.setText(db.getFile());
            // update menu items
            updateRecentFileMenu();
            // redraw to make things official
            Utils.updateWindow(this);
        } catch (IOException | SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    R.getString("GUI.databaseErrorDialog.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Sets components that need an opened database to be enabled or disabled.
     * @param show whether the components are enabled
     */
    private void setDatabaseOpenComponentsVisible(boolean show) {
        // The whole add/search row is hidden, not just disabled, while no database is open.
        subTopPanel.setVisible(show);
        refreshMenuItem.setEnabled(show);
        accountMenuItem.setEnabled(show);
        backupMenuItem.setEnabled(show);
        forceOpenDatabase.setEnabled(show);
    }
    
    /**
     * Localize Swing components with the Finnish equivalent.
     */
    private static void localizeComponentsToFinnish() {
        // buttons
        UIManager.put("OptionPane.cancelButtonText", "Peruuta");
        UIManager.put("OptionPane.noButtonText", "Ei");
        UIManager.put("OptionPane.yesButtonText", "Kyllä");

        // file chooser
        UIManager.put("FileChooser.fileNameLabelText", "Tiedostonimi");
        UIManager.put("FileChooser.homeFolderToolTipText", "Koti");
        UIManager.put("FileChooser.newFolderToolTipText", "Uusi kansio");
        UIManager.put("FileChooser.listViewButtonToolTipText", "Lista");
        UIManager.put("FileChooser.detailsViewButtonToolTipText", "Yksityiskohtainen");
        UIManager.put("FileChooser.saveButtonText", "Tallenna");
        UIManager.put("FileChooser.saveButtonToolTipText", "Tallenna valittu tiedosto");
        UIManager.put("FileChooser.saveInLabelText", "Kansio");
        UIManager.put("FileChooser.openButtonText", "Avaa");
        UIManager.put("FileChooser.openButtonToolTipText", "Avaa");
        UIManager.put("FileChooser.cancelButtonText", "Peruuta");
        UIManager.put("FileChooser.cancelButtonToolTipText", "Peruuta");
        UIManager.put("FileChooser.acceptAllFileFilterText", "Kaikki tiedostot");
        UIManager.put("FileChooser.upFolderToolTipText", "Ylempi kansio");
        UIManager.put("FileChooser.filesOfTypeLabelText", "Tiedostotyypit");
        UIManager.put("FileChooser.lookInLabelText", "Kansio");
        UIManager.put("FileChooser.openDialogTitleText", "Avaa tietokanta");
        UIManager.put("FileChooser.newFolderActionLabelText", "Uusi kansio");
        UIManager.put("FileChooser.refreshActionLabelText", "Päivitä");
        UIManager.put("FileChooser.viewMenuLabelText", "Näytä");
        UIManager.put("FileChooser.listViewActionLabelText", "Lista");
        UIManager.put("FileChooser.detailsViewActionLabelText", "Yksityiskohtainen");
        UIManager.put("FileChooser.fileNameHeaderText", "Nimi");
        UIManager.put("FileChooser.fileSizeHeaderText", "Koko");
        UIManager.put("FileChooser.fileDateHeaderText", "Muutettu");
    }
    
    /**
     * Sets look and feel from app preferences.
     */
    private static void setLookAndFeel() {
        try {
            String laf = AppPreferences.getLookAndFeel();
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                // Look and feels are matched by display name. If no installed one matches, the
                // default stays in effect.
                if (laf.equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }            
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | IllegalAccessException
                | InstantiationException e) {
            // the name comes from the installed look and feels, so this should not fail
            e.printStackTrace();
        }
    }
    
    // main:
    
    /**
     * Program's starting point. Constructs GUI with current AppPreferences settings, if there are any.
     * @param args Ignored.
     */
    public static void main(String args[]) {
        // init settings and preferences, if any
        AppPreferences.init();
        // try to select the look and feel
        setLookAndFeel();
        // try to change font
        Font font = AppPreferences.getFont();
        if (font != null) Utils.setGUIFont(font);
        // set default locale
        Locale locale = AppPreferences.getLocale();
        // The default locale is set before any GUI is constructed, so the ResourceBundles loaded
        // in the constructor and in initComponents resolve to this locale.
        Locale.setDefault(locale);
        // if locale is Finnish, run some tricks
        if (locale.getLanguage().equals("fi")) localizeComponentsToFinnish();
        // get app starts
        int appStarts = AppPreferences.incrementAppStarts();
        // launch actual program
        EventQueue.invokeLater(() -> {
            // When the start limit is reached, the expiry dialog is shown and the main window is
            // never built.
            if (Demo.maxAppStarts(appStarts)){
                Demo.showExpiredDialog();
                return;
            }
            // construct the gui
            GUI gui = new GUI();
            // show the gui
            gui.showGUI();
            // fill the recent files menu
            gui.updateRecentFileMenu();
            // No database is open at startup, so database-dependent controls start hidden.
            gui.setDatabaseOpenComponentsVisible(false);
            // Packing again is needed because hiding subTopPanel changed the preferred size after
            // showGUI.
            gui.pack();
        });
    }

}
