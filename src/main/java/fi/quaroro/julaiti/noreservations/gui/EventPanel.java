package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A JPanel that represents the main information about an Event such as Event
 * name.
 */
@SuppressWarnings("serial")
public class EventPanel extends JPanel {

    /**
     * The Event represented by this JPanel.
     */
    private Event event;

    /**
     * The label where the Event's name will be displayed.
     */
    private JLabel eventNameLabel;

    /**
     * The label where total number of reservations will be displayed.
     */
    private JLabel totalReservationsLabel;

    /**
     * The label where total number of paid reservations will be displayed.
     */
    private JLabel totalPaidLabel;
    
    /**
     * The maximum length of Event's name that will be shown in the
     * eventNameLabel.
     */
    private static final int EVENT_NAME_MAX_LENGTH = 50;

    /**
     * ResourceBundle for the language specific strings.
     */
    private final ResourceBundle R = ResourceBundle
            .getBundle("fi.quaroro.julaiti.noreservations.gui.EventPanel"); //NOI18N

    /**
     * Multiplier for the Event name label's font size relative to the regular
     * font size.
     */
    private static final float EVENT_NAME_FONT_SIZE_MULTIPLIER = 1.2f;

    /**
     * Constructor.
     * @param event The Event to be represented by the JPanel.
     */
    public EventPanel(Event event) {
        this.event = event;
        initComponents();

        // increase the Event name's font size
        Font f = this.eventNameLabel.getFont();
        // deriveFont(int, float) changes style and size together; with a 12 pt font the label
        // becomes bold 14.4 pt.
        f = f.deriveFont(Font.BOLD, f.getSize() * EVENT_NAME_FONT_SIZE_MULTIPLIER);
        this.eventNameLabel.setFont(f);
    }

    /**
     * Displays the Event name in eventNameLabel. If the Event name is more than
     * EVENT_NAME_MAX_LENGTH characters long, the name is abridged to fit the
     * label and toolTipText is set to full name.
     * @param text The Event name.
     */
    private void setEventName(String text) {
        // The tooltip always carries the full name, even when the label text is shortened.
        this.eventNameLabel.setToolTipText(text);
        if (text.length() > EVENT_NAME_MAX_LENGTH) {
            // Keeps the first 47 characters and appends "...", so the shown text is exactly
            // EVENT_NAME_MAX_LENGTH (50) characters long; a 60-character name becomes 47
            // characters plus "...".
            text = text.substring(0, EVENT_NAME_MAX_LENGTH - 3) + "...";
        }
        this.eventNameLabel.setText(text);
    }

    /**
     * Builds and initializes the GUI components.
     */
    private void initComponents() {
        this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        Border outBorder = BorderFactory.createLineBorder(Color.black, 1, true);
        Border inBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        this.setBorder(BorderFactory.createCompoundBorder(outBorder, inBorder));

        JButton editEventButton = new JButton(
                R.getString("EventPanel.editEventButton.text")); //NOI18N
        this.eventNameLabel = new JLabel();
        // eventNameLabel must be created before setEventName, which writes into it.
        this.setEventName(this.event.getName());

        editEventButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editEvent(evt);
            }
        });

        this.add(editEventButton);
        this.add(Box.createRigidArea(new Dimension(10, 0)));
        this.add(this.eventNameLabel);
        this.add(Box.createRigidArea(new Dimension(10, 0)));
        this.add(Box.createHorizontalGlue());
        
        this.totalReservationsLabel = new JLabel();
        // The label is created before it is filled because updateTotalReservationsLabel writes
        // into the field directly.
        this.updateTotalReservationsLabel();
        this.add(this.totalReservationsLabel);
        this.add(Box.createRigidArea(new Dimension(10, 0)));

        this.totalPaidLabel = new JLabel();
        this.updateTotalPaidReservationsLabel();
        this.add(this.totalPaidLabel);
        this.add(Box.createRigidArea(new Dimension(10, 0)));

        JButton addEventDateButton = new JButton(
                R.getString("EventDatePanel.addEventDateButton.text")); //NOI18N
        addEventDateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addEventDate(e);
            }
        });
        this.add(addEventDateButton);
    }

    /**
     * Edits this Event.
     * @param ae The ActionEvent.
     */
    private void editEvent(ActionEvent ae) {
        // When the lock cannot be taken, the edit window is never opened.
        if (! Lockable.lock()) {
            return;
        }
        
        EditEventWindow eew = new EditEventWindow(this.event.getId());
        eew.setVisible(true);

        if (eew.eventRemoved()) {
            // Removal climbs from this panel to its MainEventPanel, then to the nearest JPanel
            // above that, and removes the whole MainEventPanel so its EventDate list goes with it.
            Container mainEventPanel = SwingUtilities.getAncestorOfClass(MainEventPanel.class,
                    this);
            Container grandParent = SwingUtilities.getAncestorOfClass(JPanel.class,
                    mainEventPanel);
            grandParent.remove(mainEventPanel);
            grandParent.revalidate();
            grandParent.repaint();
        }
        else if (eew.eventUpdated()) {
            try {
                Database db = DatabaseFactory.getDatabase();
                // Reloads the Event from the database so the name shown matches what the edit
                // window saved; on failure the old name stays and the error is only printed.
                db.getEventDao().refresh(this.event);
                this.setEventName(this.event.getName());
                
            } catch (SQLException | IOException error) {
                error.printStackTrace();
            }
        }
    }
    
    /**
     * Adds a new EventDate to this Event.
     * @param ae The ActionEvent.
     */
    private void addEventDate(ActionEvent ae) {
        if (! Lockable.lock()) {
            return;
        }
        AddEventDateWindow w = new AddEventDateWindow(this.event);
        w.setVisible(true);

        // A null EventDate means the window closed without creating one, so nothing is added.
        EventDate eventDate = w.getEventDate();
        if (eventDate != null) {
            try {
                EventDatePanel edp = new EventDatePanel(eventDate);
                MainEventPanel mainEventPanel = (MainEventPanel)
                        SwingUtilities.getAncestorOfClass(MainEventPanel.class, this);
                // Inserting with the date-time comparator keeps the list ordered instead of
                // appending at the end.
                mainEventPanel.addEventDatePanel(edp, EventDate.getDateTimeComparator());
                mainEventPanel.showOrHideEventDateListPanel(true);
                // Both totals are recomputed because a new EventDate changes the sum of maximum
                // reservations.
                updateTotalReservationsLabel();
                updateTotalPaidReservationsLabel();
                Utils.updateWindow(JFrame.class, this);

            } catch (SQLException | IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this,
                        e.getMessage(),
                        R.getString("EventDatePanel.databaseErrorDialog.title"), //NOI18N
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Updates the label that shows the total number of reservations to that
     * event.
     */
    public void updateTotalReservationsLabel() {
        Integer n = null;
        Integer maxN = null;
        try {
            Database db = DatabaseFactory.getDatabase();
            n = db.getTotalReservations(event);
            maxN = db.sumOfAllMaxReservations(event);
            
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }
        // When either database query fails, that number is shown as "?" rather than leaving the
        // old text.
        this.totalReservationsLabel.setText(
            R.getString("EventDatePanel.totalReservationsLabel") + ((n == null) ? "?" : n) + " / " + 
                ((maxN == null) ? "?" : maxN)); //NOI18N
    }
    
    /**
     * Updates the label that shows the total number of paid reservations to that
     * event.
     */
    public void updateTotalPaidReservationsLabel() {
        Integer n = null;
        Integer maxN = null;
        try {
            Database db = DatabaseFactory.getDatabase();
            n = db.getTotalPaidReservations(event);
            maxN = db.sumOfAllMaxReservations(event);
            
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }
        // The denominator is the same sum of maximum reservations used by the total reservations
        // label.
        this.totalPaidLabel.setText(
            R.getString("EventDatePanel.totalPaidLabel") + ((n == null) ? "?" : n) + " / " + //NOI18N
                ((maxN == null) ? "?" : maxN));  //NOI18N
    }
}
