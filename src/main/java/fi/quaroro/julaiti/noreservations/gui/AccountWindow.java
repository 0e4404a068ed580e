/*
 * Builds a modal dialog for producing an accounting report from the database. The user adds Events
 * from a combo box, narrows each one to chosen EventDates, and may set an optional from/to time
 * range. Each choice is recorded in the filters map and shown as a bordered panel of remove
 * buttons. The Account button passes the filters and range to Database.addAccountingData and shows
 * the text it produces, which can then be saved to a UTF-8 text file. Combo boxes fire an action
 * event when an item is added to an empty list, so a marker action command is used to ignore those
 * events.
 */
package fi.quaroro.julaiti.noreservations.gui;

import com.j256.ormlite.stmt.QueryBuilder;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.joda.time.DateTime;

public final class AccountWindow extends JDialog implements Lockable {

    /**
     * eventId -> [ eventDateId, eventDateId, .. ]
     */
    private final java.util.Map<Long, java.util.List<Long>> filters = new java.util.HashMap<>();
    /**
     * Localized strings for dialog titles and error messages, loaded once per window.
     */
    private final java.util.ResourceBundle R = java.util.ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.AccountWindow");

    /**
     * Action command set on a combo box just before an item is added to it while it is empty.
     * Adding the first item selects it and fires the listener, which sees this command, resets it
     * to empty and ignores the event. This keeps re-adding an item from being treated as a user
     * choice.
     */
    private static final String EMPTY_COMBOBOX_HACK = "addItemToEmptyComboBoxHack";
    /**
     * Left border widths, in pixels, for filter buttons. EventDate buttons use the wider indent so
     * that they appear nested under their Event's button.
     */
    private static final int INDENT_EVENT = 10;
    private static final int INDENT_EVENTDATE = 30;

    /**
     * Maps each Event name shown in the combo to its database id, because the combo holds only
     * strings. If two Events share a name, the one loaded last wins.
     */
    private final java.util.Map<String, Long> eventIdMap = new java.util.HashMap<>();
    private javax.swing.JButton accountButton;
    private javax.swing.JPanel accountTermsPanel;
    private javax.swing.JTextArea accountingDataTextArea;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton clearButton;
    private javax.swing.JComboBox<String> eventComboBox;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.Box.Filler filler3;
    private javax.swing.Box.Filler filler5;
    private javax.swing.JLabel fromDateTimeLabel;
    private com.github.lgooddatepicker.components.DateTimePicker fromDateTimePicker;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JScrollPane resultsScrollPane;
    private javax.swing.JButton saveToFileButton;
    private javax.swing.JLabel toDateTimeLabel;
    private com.github.lgooddatepicker.components.DateTimePicker toDateTimePicker;

    /**
     * Components are built first and the events are loaded before the combo's listener is
     * attached. As a result, the first Event selected automatically during loading does not create
     * a filter. The results area and the Save button stay hidden until a report has been produced.
     */
    public AccountWindow() {
        initComponents();

        accountingDataTextArea.setVisible(false);
        loadEventsForComboBox();
        eventComboBox.addActionListener((ActionEvent e) -> {
            eventComboBoxActionPerformed(e);
        });

        saveToFileButton.setVisible(false);

        javax.swing.ImageIcon logo = Icons.getLogoIcon();
        if (logo != null) {
            setIconImage(logo.getImage());
        }

        pack();
        setVisible(true);
    }

    /**
     * On creating an instance and on Clear button, load all Events from
     * database to the event comboBox.
     */
    private void loadEventsForComboBox() {
        try {
            Database db = DatabaseFactory.getDatabase();
            for (Event e : db.getEventDao()) {
                String name = e.getName();
                eventComboBox.addItem(name);
                eventIdMap.put(name, e.getId());
            }
        } catch (SQLException | java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ActionListener for event combobox.
     *
     * @param ae
     */
    private void eventComboBoxActionPerformed(ActionEvent ae) {
        /*
         * If the list of Events is empty, then when Events are loaded into
         * the combobox first one is selected and this actionListener is called.
         * Filter out this action by checking certain action command.
         */
        String actionCommand = ae.getActionCommand();
        // This event came from re-adding a name to an empty combo, not from the user. The marker
        // is cleared so that later selections are handled normally.
        if (actionCommand.equals(EMPTY_COMBOBOX_HACK)) {
            eventComboBox.setActionCommand("");
            return;
        }

        String name = (String) eventComboBox.getSelectedItem();
        // Looked up by display name, so this relies on eventIdMap and the combo holding the same
        // strings.
        Long eventId = eventIdMap.get(name);

        /*
         * Panel containing all the selected EventDates and the combo for next
         * EventDate.
         */
        filters.put(eventId, new java.util.ArrayList<>());
        FilterPanel panel = new FilterPanel();

        // Button for an applied filter containing the name of the filter
        // and acting as remove-button for removing the filter.
        JButton eventButton = new FilterButton(name, INDENT_EVENT);
        // Removing an Event drops its whole filter, including any chosen EventDates, and its
        // panel. The name goes back into the combo so that it can be chosen again.
        eventButton.addActionListener((ActionEvent ev) -> {
            /*
             * Remove the filter from data structure and removes the Panel
             * containing the filter and combo from the Panel containing all
             * Events.
             */
            filters.remove(eventId);
            accountTermsPanel.remove(panel);

            /*
             * If filter removal leaves the combo empty, when the removed filter
             * is reinserted react to it correspondingly.
             */
            if (eventComboBox.getItemCount() == 0) {
                eventComboBox.setActionCommand(EMPTY_COMBOBOX_HACK);
            }
            // Reinsert to combo.
            eventComboBox.addItem(name);
            Utils.updateWindow(AccountWindow.this);
        });
        panel.add(eventButton);
        /*
         * Removes the inserted event from the combo so that the same cannot be
         * selected anymore.
         */
        eventComboBox.removeItem(name);

        // Fetch all EventDates belonging to selected Event.
        JComboBox<String> eventDateComboBox = new JComboBox<>();
        eventDateComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Maps each formatted date string to its EventDate id. Two dates that format identically
        // in SHORT style, for example two times within the same minute, keep only the id loaded
        // last.
        java.util.Map<String, Long> eventDateIdMap = new java.util.HashMap<>();
        try {
            Database db = DatabaseFactory.getDatabase();
            QueryBuilder<EventDate, Long> edQb = db.getEventDateDao()
                    .queryBuilder();
            // Only EventDates of this Event that are not cancelled are listed, in ascending date
            // order.
            edQb.orderBy("date", true).where().eq("event_id", eventId).and()
                    .eq("cancelled", false);
            for (EventDate ed : edQb.query()) {
                java.time.LocalDateTime ldt = Utils.jodaDTtojavaLDT(
                        ed.getDate());
                // The Joda date is converted to a java.time value and formatted in the default
                // locale's SHORT style. This string is both the combo item and the button label.
                String ldtStr = ldt.format(DateTimeFormatter.ofLocalizedDateTime(
                        FormatStyle.SHORT));
                eventDateComboBox.addItem(ldtStr);
                eventDateIdMap.put(ldtStr, ed.getId());
            }
        } catch (SQLException | java.io.IOException e) {
            // On failure the EventDate combo stays empty or partly filled. The Event filter is
            // still added, with no dates.
            e.printStackTrace();
        }
        // Add actionlistener to comboBox for selecting EventDates.
        eventDateComboBox.addActionListener((ActionEvent e) -> {
            /*
             * If the list of EventDates is empty, then when EventDates are
             * loaded into the combobox first one is selected and this
             * actionListener is called. Filter out this action by checking
             * certain action command.
             */
            if (eventDateComboBox.getActionCommand().equals(EMPTY_COMBOBOX_HACK)) {
                eventDateComboBox.setActionCommand("");
                return;
            }
            String ldtStr = (String) eventDateComboBox.getSelectedItem();
            // The picked date is removed from the combo so it cannot be added twice. The combo
            // then selects another item, if one is left.
            eventDateComboBox.removeItem(ldtStr);

            Long eventDateId = eventDateIdMap.get(ldtStr);
            // The lookup never returns null, because the entry for eventId stays in filters until
            // the Event's own remove button deletes it, and that removes this panel as well.
            filters.get(eventId).add(eventDateId);

            // Build button for applied filter.
            JButton eventDateButton = new FilterButton(ldtStr, INDENT_EVENTDATE);
            eventDateButton.addActionListener((ActionEvent ev) -> {
                // The id is removed from the list as an object, not by index, because eventDateId
                // is a Long.
                filters.get(eventId).remove(eventDateId);
                panel.remove(eventDateButton);
                // The date is re-added to its combo. The marker is set first when the combo is
                // empty, for the same reason as for the Event combo.
                if (eventDateComboBox.getItemCount() == 0) {
                    eventDateComboBox.setActionCommand(EMPTY_COMBOBOX_HACK);
                }
                eventDateComboBox.addItem(ldtStr);
                Utils.updateWindow(AccountWindow.this);
            });
            // Add the applied filter to the panel containing all the filters.
            panel.add(eventDateButton);

            Utils.updateWindow(AccountWindow.this);
        });
        panel.add(eventDateComboBox);

        accountTermsPanel.add(panel);
        Utils.updateWindow(AccountWindow.this);
    }

    /**
     * Button for each applied filter - Event or EventDate.
     */
    private final class FilterButton extends JButton {

        /**
         * The indent is used as the left inset of an empty border. The remaining insets are 3
         * pixels, and content filling is turned off so the button draws only its text and remove
         * icon.
         */
        public FilterButton(String name, int indent) {
            super(name, Icons.getRemoveIcon());
            setBorder(BorderFactory.createEmptyBorder(3, indent, 3, 3));
            setContentAreaFilled(false);
            setAlignmentX(Component.LEFT_ALIGNMENT);
        }
    }

    /**
     * Panel containing applied filters (Events and selected EventDates) and a
     * combo for selecting additional EventDates from the Event.
     */
    private final class FilterPanel extends JPanel {

        /**
         * Children stack vertically. The border is 5/3 pixels of empty space outside a rounded
         * one-pixel black line, with the same spacing repeated inside it.
         */
        public FilterPanel() {
            javax.swing.BoxLayout layout = new javax.swing.BoxLayout(this,
                    javax.swing.BoxLayout.PAGE_AXIS);
            setLayout(layout);
            javax.swing.border.Border in = javax.swing.BorderFactory.createLineBorder(
                    Color.black, 1, true);
            javax.swing.border.Border out = javax.swing.BorderFactory.createEmptyBorder(
                    5, 3, 5, 3);
            javax.swing.border.Border outerCompound = javax.swing.BorderFactory.createCompoundBorder(
                    out, in);
            javax.swing.border.Border border = javax.swing.BorderFactory.createCompoundBorder(
                    outerCompound, out);
            setBorder(border);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The layout is a GridBagLayout in jPanel1. From row 0 to row 7 it holds: the Event combo,
        // the filter panels, a separator, the from/to labels, the from/to pickers, a separator,
        // the results area, and the button row.
        jPanel1 = new javax.swing.JPanel();
        eventComboBox = new javax.swing.JComboBox<>();
        accountTermsPanel = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        fromDateTimeLabel = new javax.swing.JLabel();
        toDateTimeLabel = new javax.swing.JLabel();
        fromDateTimePicker = new com.github.lgooddatepicker.components.DateTimePicker();
        toDateTimePicker = new com.github.lgooddatepicker.components.DateTimePicker();
        jSeparator2 = new javax.swing.JSeparator();
        resultsScrollPane = new javax.swing.JScrollPane();
        accountingDataTextArea = new javax.swing.JTextArea();
        buttonPanel = new javax.swing.JPanel();
        // Each outer filler can stretch to 32767 pixels wide. The Account, Clear and Cancel
        // buttons are separated by fixed 10-pixel gaps, and the Save button sits after the last
        // stretching filler.
        filler3 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        accountButton = new javax.swing.JButton();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(10, 0), new java.awt.Dimension(10, 0), new java.awt.Dimension(10, 0));
        clearButton = new javax.swing.JButton();
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(10, 0), new java.awt.Dimension(10, 0), new java.awt.Dimension(10, 0));
        cancelButton = new javax.swing.JButton();
        filler5 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        saveToFileButton = new javax.swing.JButton();

        // The dialog is modal, so the constructor's setVisible call blocks until the dialog is
        // closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AccountWindow"); // NOI18N
        setTitle(bundle.getString("AccountWindow.title")); // NOI18N
        setLocationByPlatform(true);
        setModal(true);
        // Closing the window through the frame runs formWindowClosing, which calls unlock.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        jPanel1.add(eventComboBox, gridBagConstraints);

        accountTermsPanel.setLayout(new javax.swing.BoxLayout(accountTermsPanel, javax.swing.BoxLayout.PAGE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        jPanel1.add(accountTermsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        jPanel1.add(jSeparator1, gridBagConstraints);

        fromDateTimeLabel.setText(bundle.getString("AccountWindow.fromDateTimeLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        jPanel1.add(fromDateTimeLabel, gridBagConstraints);

        toDateTimeLabel.setText(bundle.getString("AccountWindow.toDateTimeLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 3, 0);
        jPanel1.add(toDateTimeLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 10);
        jPanel1.add(fromDateTimePicker, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 3, 0);
        jPanel1.add(toDateTimePicker, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        jPanel1.add(jSeparator2, gridBagConstraints);

        accountingDataTextArea.setColumns(20);
        accountingDataTextArea.setLineWrap(true);
        accountingDataTextArea.setWrapStyleWord(true);
        accountingDataTextArea.setMargin(new java.awt.Insets(3, 3, 3, 3));
        resultsScrollPane.setViewportView(accountingDataTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        jPanel1.add(resultsScrollPane, gridBagConstraints);

        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, javax.swing.BoxLayout.LINE_AXIS));
        buttonPanel.add(filler3);

        // Each mnemonic is the first character of its localized bundle string. An empty string
        // there would throw when the dialog is built.
        accountButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AccountWindow").getString("AccountWindow.accountButton.mnemonic").charAt(0)
        );
        accountButton.setText(bundle.getString("AccountWindow.accountButton.text")); // NOI18N
        accountButton.setAlignmentX(0.5F);
        accountButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                accountButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(accountButton);
        buttonPanel.add(filler1);

        clearButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AccountWindow").getString("AccountWindow.clearButton.mnemonic").charAt(0)
        );
        clearButton.setText(bundle.getString("AccountWindow.clearButton.text")); // NOI18N
        clearButton.setAlignmentX(0.5F);
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(clearButton);
        buttonPanel.add(filler2);

        cancelButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AccountWindow").getString("AccountWindow.cancelButton.mnemonic").charAt(0)
        );
        cancelButton.setText(bundle.getString("AccountWindow.cancelButton.text")); // NOI18N
        cancelButton.setAlignmentX(0.5F);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);
        buttonPanel.add(filler5);

        saveToFileButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AccountWindow").getString("AccountWindow.saveToFileButton.mnemonic").charAt(0)
        );
        saveToFileButton.setText(bundle.getString("AccountWindow.saveToFileButton.text")); // NOI18N
        saveToFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveToFileButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(saveToFileButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanel1.add(buttonPanel, gridBagConstraints);

        getContentPane().add(jPanel1);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Validates the time range, converts it to Joda DateTimes and asks the database to append the
     * report for the current filters to a StringBuilder. The result is then shown and the Save
     * button is revealed. Database and IO errors go to a database-error dialog. Any
     * IllegalArgumentException, whether from the range check or from the conversions and query,
     * goes to a filter-error dialog.
     */
    private void accountButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_accountButtonActionPerformed
        try {
            // Fetch min and max DateTimes from date time pickers
            java.time.LocalDateTime from = fromDateTimePicker.getDateTimePermissive();
            java.time.LocalDateTime to = toDateTimePicker.getDateTimePermissive();

            // Check for validation.
            if (from != null && to != null && from.compareTo(to) >= 0) {
                throw new IllegalArgumentException(R.getString(
                        "AccountWindow.toEarlierThanFromError"));
            }

            // Convert java.time.LocalDateTimes to joda.time.DateTimes.
            DateTime fromDt = null;
            if (from != null) {
                fromDt = EventDate.localDateAndTimeToDateTime(from.toLocalDate(),
                        from.toLocalTime());
            }
            DateTime toDt = null;
            if (to != null) {
                toDt = EventDate.localDateAndTimeToDateTime(to.toLocalDate(),
                        to.toLocalTime());
            }

            // Capacity of 500 characters is an initial size for the report text, which
            // addAccountingData appends to.
            StringBuilder sb = new StringBuilder(500);
            Database db = DatabaseFactory.getDatabase();
            db.addAccountingData(filters, fromDt, toDt, sb);
            // Twenty rows gives the area its height before the layout is refreshed to make room
            // for it.
            accountingDataTextArea.setRows(20);
            accountingDataTextArea.setText(sb.toString());
            accountingDataTextArea.setVisible(true);
            saveToFileButton.setVisible(true);

            Utils.updateWindow(this);
        } catch (java.io.IOException | SQLException e) {
            e.printStackTrace();
            javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(),
                    R.getString("AccountWindow.databaseErrorDialog.title"),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        } catch (IllegalArgumentException e) {
            javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(),
                    R.getString("AccountWindow.filterError.title"),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_accountButtonActionPerformed

    /**
     * Returns the dialog to its initial state: no filters, a freshly reloaded Event list, no
     * report, a hidden Save button and empty pickers. The marker is set before emptying the combo.
     * If emptying fires an action event, that event consumes the marker, so the marker is set
     * again to absorb the event from the first Event re-added by loadEventsForComboBox.
     */
    private void clearButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        eventIdMap.clear();
        filters.clear();
        eventComboBox.setActionCommand(EMPTY_COMBOBOX_HACK);
        eventComboBox.removeAllItems();
        eventComboBox.setActionCommand(EMPTY_COMBOBOX_HACK);
        loadEventsForComboBox();
        // All filter panels are dropped in one call. This matches filters and eventIdMap, which
        // were cleared above.
        accountTermsPanel.removeAll();
        accountingDataTextArea.setText("");
        accountingDataTextArea.setVisible(false);
        saveToFileButton.setVisible(false);
        // The date and time parts are cleared separately so that both pickers return null until
        // the user fills them again.
        fromDateTimePicker.getDatePicker().setDate(null);
        fromDateTimePicker.getTimePicker().setTime(null);
        toDateTimePicker.getDatePicker().setDate(null);
        toDateTimePicker.getTimePicker().setTime(null);
        Utils.updateWindow(this);
    }//GEN-LAST:event_clearButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        Utils.closeWindow(this);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Saves the report text currently shown in the results area. The default folder is the one
     * remembered from the last save, and the new choice is stored as soon as the user confirms the
     * dialog. The file is written as UTF-8, and a write failure is reported in an error dialog.
     */
    private void saveToFileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveToFileButtonActionPerformed
        String lastUsedDirectory = AppPreferences.getLastSaveAccountingDirectory();

        /*
         * Create a filter for extension '.txt'
         */
        JFileChooser fc = new OverwriteFileChooser(lastUsedDirectory);
        fc.setDialogTitle(R.getString("AccountWindow.saveToFileDialog.title"));
        javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(
                R.getString("AccountWindow.saveToFileDialog.filter"), "txt");
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);

        /*
         * Suggest filename.
         */
        fc.setSelectedFile(new File(".txt"));

        int result = fc.showSaveDialog(this);
        // In any case other than save dialog 'OK' button return.
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // The folder is remembered before writing, so it is kept even if the write then fails.
        lastUsedDirectory = fc.getCurrentDirectory().getAbsolutePath();
        AppPreferences.setLastSaveAccountingDirectory(lastUsedDirectory);
        File file = fc.getSelectedFile();

        // Both streams are closed when the block ends, which also flushes the buffered text to the
        // file.
        try (FileOutputStream fos = new FileOutputStream(file);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos,
                                java.nio.charset.Charset.forName("UTF-8")))) {
            bw.write(accountingDataTextArea.getText());
        } catch (IOException e) {
            javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(),
                    R.getString("AccountWindow.saveToFileErrorDialog.title"),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_saveToFileButtonActionPerformed

  /**
   * Releases the lock that the Lockable contract ties to this window when it is closed from the
   * window frame.
   */
  private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
      unlock();
  }//GEN-LAST:event_formWindowClosing
}
