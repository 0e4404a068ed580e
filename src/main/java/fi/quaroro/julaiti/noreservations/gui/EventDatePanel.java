/*
 * Shows one event date as a bordered row: an edit button, a reservations button, the bold date and
 * time, reserved and paid counts against the maximum, and a cancelled marker. Both buttons do
 * nothing when Lockable.lock() returns false. After an edit the panel refreshes its labels and
 * asks its MainEventPanel ancestor to re-sort the rows, or removes itself from its parent panel if
 * the date was deleted. After a saved reservation table it refreshes its counts. In each of these
 * cases the event-level totals on the MainEventPanel are refreshed too.
 */
package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.joda.time.DateTime;

/**
 * Panel containing the buttons and labels relating to an individual {@link EventDate}.
 */
public class EventDatePanel extends JPanel {

	/**
	 * Replaced by the edited copy after a successful edit, so later label updates and reservation
	 * windows use the saved values.
	 */
	private EventDate eventDate;

	private JLabel dateTimeLabel;
	private JLabel reservationsLabel;
	private JLabel paidLabel;
	private JLabel cancelledLabel;
	private JButton reservationsButton;

	private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.EventDatePanel");

	/**
	 * A 12-point label font becomes 14.4-point bold.
	 */
	private static final float EVENTDATE_DATETIME_FONT_SIZE_MULTIPLIER = 1.2f;

	/**
	 * A database failure while reading the counts propagates out of the constructor, so the caller
	 * gets no panel.
	 */
	public EventDatePanel(EventDate eventDate) throws SQLException, IOException {
		this.eventDate = eventDate;
		initComponents();
		Font f = dateTimeLabel.getFont();
		f = f.deriveFont(Font.BOLD, f.getSize() * EVENTDATE_DATETIME_FONT_SIZE_MULTIPLIER);
		dateTimeLabel.setFont(f);
	}

	/**
	 * @return the {@link EventDate} associated with this panel.
	 */
	public EventDate getEventDate() {
		return eventDate;
	}

	/**
	 * @return the reservations button.
	 */
	public JButton getReservationsButton() {
		return reservationsButton;
	}

	private void initComponents() throws SQLException, IOException {
		Border outBorder = BorderFactory.createLineBorder(Color.black, 1, true);
		Border inBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		this.setBorder(BorderFactory.createCompoundBorder(outBorder, inBorder));
		BoxLayout layout = new BoxLayout(this, BoxLayout.LINE_AXIS);
		this.setLayout(layout);
		// Fixed 30-pixel indent before the first button.
		this.add(Box.createRigidArea(new Dimension(30, 0)));
		JButton editEventDateButton = new JButton(R.getString("EventDatePanel.editEventDateButton.text"));
		editEventDateButton.addActionListener((e) -> editEventDate(e));
		this.add(editEventDateButton);
		Dimension filler = new Dimension(10, 0);
		this.add(Box.createRigidArea(filler));
		reservationsButton = new JButton(R.getString("EventDatePanel.reservationsButton.text"));
		reservationsButton.addActionListener((e) -> editReservations(e));
		this.add(reservationsButton);
		this.add(Box.createRigidArea(filler));
		dateTimeLabel = new JLabel();
		setDateTimeLabel(eventDate.getDate());
		this.add(dateTimeLabel);
		this.add(Box.createRigidArea(filler));
		// The glue pushes the counts and the cancelled marker to the right-hand edge.
		this.add(Box.createHorizontalGlue());
		try {
			Database db = DatabaseFactory.getDatabase();
			reservationsLabel = new JLabel();
			setReservationsLabel(db.getReservations(eventDate));
			this.add(reservationsLabel);
			this.add(Box.createRigidArea(filler));
			paidLabel = new JLabel();
			setPaidLabel(db.getPaidReservations(eventDate));
			this.add(paidLabel);
			this.add(Box.createRigidArea(filler));
		} catch (SQLException | IOException e) {
			e.printStackTrace();
			// Rethrown after printing so the constructor fails instead of leaving
			// reservationsLabel or paidLabel null for setLabelsCancelled.
			throw e;
		}
		cancelledLabel = new JLabel(R.getString("EventDatePanel.cancelledLabel"));
		ImageIcon icon = Icons.getCancelIcon();
		// Without an icon the marker is shown as text only.
		if (icon != null) {
			cancelledLabel.setIcon(icon);
		}
		// Must run after all four labels exist, because it sets the enabled state on each of them.
		setLabelsCancelled(eventDate.getCancelled());
		this.add(cancelledLabel);
		this.add(Box.createRigidArea(filler));
	}

	private void editEventDate(ActionEvent ae) {
		/*
		 * If custom lock is locked, stop further processing.
		 */
		if (!Lockable.lock()) {
			return;
		}
		try {
			Database db = DatabaseFactory.getDatabase();
			Event event = db.getEventDao().queryForId(eventDate.getEvent().getId());
			EditEventDateWindow eedw = new EditEventDateWindow(event, eventDate);
			eedw.setVisible(true);
			// Looked up while the panel is still attached, because the removal branch detaches it
			// before the MainEventPanel is used at the end.
			MainEventPanel mep = (MainEventPanel) SwingUtilities.getAncestorOfClass(MainEventPanel.class, this);
			if (eedw.eventDateUpdated()) {
				// Update labels, potentially resort panels.
				eventDate = eedw.getEventDate();
				setDateTimeLabel(eventDate.getDate());
				setReservationsLabel(db.getReservations(eventDate));
				setPaidLabel(db.getPaidReservations(eventDate));
				setLabelsCancelled(eventDate.getCancelled());
				// The date or time may have changed, so this row may have to move to keep the rows
				// in date-time order.
				mep.sortEventDatePanels(this, EventDate.getDateTimeComparator());
				// Repaint everything.
				Utils.updateWindow(JFrame.class, this);
			}
			else if (eedw.eventDateRemoved()) {
				// Remove the panel.
				JPanel parent = (JPanel) SwingUtilities.getAncestorOfClass(JPanel.class, this);
				parent.remove(this);
				parent.revalidate();
				parent.repaint();
			}
			else {
				// Closed without saving or deleting: nothing changed, so no refresh.
				return;
			}
			// Reached after an update or a removal, since either can change the event's totals.
			mep.updateEventPanelReservationsAndPaid();
		} catch (SQLException | IOException e) {
			e.printStackTrace();
		}
	}
	
	private void editReservations(ActionEvent ae) {
		/*
		 * If custom lock is locked, stop further processing.
		 */
		if (!Lockable.lock()) {
			return;
		}
		ReservationWindow rw = new ReservationWindow(eventDate);
		// Labels and totals are refreshed only when the reservation table was saved.
		if (rw.tableSaved()) {
			MainEventPanel mep = (MainEventPanel) SwingUtilities.getAncestorOfClass(MainEventPanel.class, this);
			mep.updateEventPanelReservationsAndPaid();
			try {
				Database db = DatabaseFactory.getDatabase();
				setReservationsLabel(db.getReservations(eventDate));
				setPaidLabel(db.getPaidReservations(eventDate));
			} catch (SQLException | IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void setDateTimeLabel(DateTime dateTime) {
		dateTimeLabel.setText(Utils.dtToLocalizedString(dateTime));
	}

	private void setReservationsLabel(int reservations) {
		// Shows the bundle prefix, then reserved over maximum, for example 3 reservations of a
		// maximum of 20 gives the prefix plus "3 / 20".
		reservationsLabel.setText(R.getString("EventDatePanel.reservationsLabel") + reservations + " / " + eventDate.getMaxReservations());
	}
	
	private void setPaidLabel(int paid) {
		paidLabel.setText(R.getString("EventDatePanel.paidLabel") + paid + " / " + eventDate.getMaxReservations());
	}
	
	private void setLabelsCancelled(boolean cancelled) {
		cancelledLabel.setVisible(cancelled);
		// A cancelled date keeps its values but shows them greyed out, with the cancelled marker
		// made visible.
		dateTimeLabel.setEnabled(!cancelled);
		reservationsLabel.setEnabled(!cancelled);
		paidLabel.setEnabled(!cancelled);
	}

}
