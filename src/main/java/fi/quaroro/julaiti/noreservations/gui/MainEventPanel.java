package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.EventDate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Comparator;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * This panel contains the Event panel and the list of EventDate panels.
 *
 */
@SuppressWarnings("serial")
public class MainEventPanel extends JPanel {
    
    /**
     * The EventPanel, which is displayed in the top part of this panel's
     * BorderLayout.
     */
    private EventPanel eventPanel;
    
    /**
     * The DockablePane that contains the list of EventDate panels. Located
     * in the center of this panel's BorderLayout.
     */
    private DockablePane dockablePane;
    
    /**
     * A list of child EventDate panels. This is inserted into {@code dockablePane}.
     */
    private JPanel eventDateListPanel;

    /**
     * Constructor.
     */
    public MainEventPanel() {
        initComponents();
    }

    /**
     * Adds the given EventPanel to this.
     * @param ep EventPanel to add.
     */
    public void addEventPanel(EventPanel ep) {
        this.eventPanel = ep;
        // PAGE_START places the EventPanel above the dockable EventDate list in CENTER.
        this.add(ep, BorderLayout.PAGE_START);
    }

    /**
     * Adds the given EventDatePanel to this.
     * @param edp EventDatePanel to add.
     */
    public void addEventDatePanel(EventDatePanel edp) {
        this.eventDateListPanel.add(edp);
    } 
    
    /**
     * Adds the given EventDatePanel into any point inside the EventDate list
     * panel. The position is determined using the given comparator for comparing
     * the EventDate objects.
     * @param edp EventDatePanel to add.
     * @param comparator A comparator of EventDate objects.
     */
    public void addEventDatePanel(EventDatePanel edp, Comparator<EventDate> comparator) {
        // The tree lock keeps the component list from changing between reading it and inserting.
        synchronized (this.eventDateListPanel.getTreeLock()) {
            EventDate edToAdd = edp.getEventDate();
            Component[] components = this.eventDateListPanel.getComponents();
            int i;
            for (i = 0; i < components.length; i++) {
                EventDatePanel e = (EventDatePanel) components[i];
                EventDate edInList = e.getEventDate();

                // Using <= places the new panel before the first equal EventDate; for dates 1, 3,
                // 3, adding 3 gives index 1.
                if (comparator.compare(edToAdd, edInList) <= 0) {
                    this.eventDateListPanel.add(edp, i);
                    return;
                }
            }
            // When no existing panel sorts after the new one, i equals the component count and the
            // panel goes at the end.
            this.eventDateListPanel.add(edp, i);
        }
    }

    /**
     * Moves the given EventDatePanel to its sorted position in the EventDate
     * list panel, using the given comparator for comparing the EventDate
     * objects.
     * @param edp EventDatePanel whose EventDate has been updated.
     * @param comparator A comparator of EventDate objects.
     */
    public void sortEventDatePanels(EventDatePanel edp, Comparator<EventDate> comparator) {
        // take out the updated EventDatePanel
        this.eventDateListPanel.remove(edp);
        // The panel is removed first so it is not compared against itself when its new index is
        // computed.
        EventDate updatedEd = edp.getEventDate();

        synchronized (this.eventDateListPanel.getTreeLock()) {
            int i;
            Component[] components = this.eventDateListPanel.getComponents();
            boolean added = false;

            for (i = 0; i < components.length; i++) {
                EventDatePanel e = (EventDatePanel) components[i];
                EventDate ed = e.getEventDate();

                if (comparator.compare(updatedEd, ed) <= 0) {
                    this.eventDateListPanel.add(edp, i);
                    added = true;
                    break;
                }
            }
            if (! added) {
                // After the loop i equals components.length, so the panel is appended last.
                this.eventDateListPanel.add(edp, i);
            } 
        }

        // Moving a child does not trigger layout by itself, so the list is revalidated and
        // repainted.
        this.eventDateListPanel.revalidate();
        this.eventDateListPanel.repaint();
    }

    /**
     * Sends an update request to {@code eventPanel} to update the label that
     * shows the total number of reservations and the total number of paid
     * reservations to this Event.
     */
    public void updateEventPanelReservationsAndPaid() {
        this.eventPanel.updateTotalReservationsLabel();
        this.eventPanel.updateTotalPaidReservationsLabel();
    }
    
    /**
     * Shows or hides the panel that contains the list of EventDates.
     * @param show If true, shows the panel, otherwise hides it.
     */
    public void showOrHideEventDateListPanel(boolean show) {
        this.dockablePane.showOrHidePanel(show);
    } 

    /**
     * Builds and initializes the GUI components.
     */
    private void initComponents() {
        this.setLayout(new BorderLayout(5, 0));

        this.setBorder(new LineBorder(Color.black, 1, true));

        // the list of EventDate panels
        this.eventDateListPanel = new JPanel();
        BoxLayout layout = new BoxLayout(this.eventDateListPanel, BoxLayout.PAGE_AXIS);
        this.eventDateListPanel.setLayout(layout);

        this.dockablePane = new DockablePane(this.eventDateListPanel);
        this.add(dockablePane, BorderLayout.CENTER);
    }
}
