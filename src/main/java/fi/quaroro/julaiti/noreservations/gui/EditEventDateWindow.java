package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Window for editing an existing event date in the database.
 */
public class EditEventDateWindow extends AbstractEventDateWindow {

	private EventDate eventDate;

	/**
	 * Both flags stay false if the window is closed without saving or deleting, so callers leave
	 * their panels unchanged.
	 */
	private boolean eventDateUpdated = false;
	private boolean eventDateRemoved = false;

	private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.EditEventDateWindow");

	/**
	 *
	 * @param event     Event to which the date is created. The Event must exist in
	 *                  the database.
	 * @param eventDate The event date to edit.
	 */
	public EditEventDateWindow(Event event, EventDate eventDate) {
		super(event);
		this.eventDate = eventDate;
		initComponents();
		// Packed after the price panels are added so the window is sized to hold them.
		pack();
	}

	private void initComponents() {
		this.setTitle(R.getString("EditEventDateWindow.title"));
		addSaveButton.setText(R.getString("EditEventDateWindow.saveButton.text"));
		addSaveButton.setMnemonic(R.getString("EditEventDateWindow.saveButton.mnemonic").charAt(0));
		addSaveButton.addActionListener((e) -> saveEventDate(e));
		Dimension filler = new Dimension(10, 0);
		buttonPanel.add(Box.createRigidArea(filler));
		JButton deleteEventDateButton = new JButton(R.getString("EditEventDateWindow.deleteEventDateButton.text"));
		deleteEventDateButton.setMnemonic(R.getString("EditEventDateWindow.deleteEventDateButton.mnemonic").charAt(0));
		deleteEventDateButton.addActionListener((e) -> deleteEventDate(e));
		buttonPanel.add(deleteEventDateButton);
		// Set the existing data to the component.
		datePicker.setDate(eventDate.getLocalDate());
		timePicker.setTime(eventDate.getLocalTime());
		reservationsSpinner.setValue(eventDate.getMaxReservations());
		miscTextArea.setText(eventDate.getMisc());
		cancelledCheckBox.setSelected(eventDate.getCancelled());
		// Add the existing prices to the pricePanel.
		try {
			Database db = DatabaseFactory.getDatabase();
			// Loads only the prices belonging to this event date, keyed by the event_date_id
			// column.
			List<Price> prices = db.getPriceDao().queryForEq("event_date_id", eventDate.getId());
			for (Price p : prices) {
				// A database failure leaves the window open with no prices instead of closing it.
				pricePanel.add(new PricePanel(p));
			}
		} catch (SQLException | IOException e) {
			JOptionPane.showMessageDialog(this,
					e.getMessage(),
					R.getString("EditEventDateWindow.databaseErrorDialog.title"),
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private void saveEventDate(ActionEvent ae) {
		try {
			// createEventDate throws IllegalArgumentException for invalid date or time input,
			// which is shown in its own dialog.
			EventDate ed = createEventDate();
			// Reusing the existing id makes the save an update of this row instead of a new date.
			ed.setId(eventDate.getId());
			// The event date and its prices are written in a single call, so prices removed in the
			// panel are deleted as well.
			DatabaseFactory.getDatabase().updateEventDateAndDeleteUpdateAndAddPrices(ed, getPrices(ed));
			eventDateUpdated = true;
			// The field is replaced only after the update succeeds, so getEventDate returns the
			// saved values.
			eventDate = ed;
			Utils.closeWindow(this);
		} catch (IllegalArgumentException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					R.getString("EditEventDateWindow.dateTimeErrorDialog.title"),
					JOptionPane.ERROR_MESSAGE);
		} catch (SQLException | IOException e) {
			JOptionPane.showMessageDialog(this,
					e.getMessage(),
					R.getString("EditEventDateWindow.databaseErrorDialog.title"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void deleteEventDate(ActionEvent ae) {
		int removeOk = JOptionPane.showConfirmDialog(this,
				R.getString("EditEventDateWindow.deleteDialog.text"),
				R.getString("EditEventDateWindow.deleteDialog.title"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (removeOk == JOptionPane.OK_OPTION) {
			try {
				Database db = DatabaseFactory.getDatabase();
				// Returns the number of rows affected (always 1 in our case)
				// if the deletion was successful.
				if (db.getEventDateDao().delete(eventDate) == 1) {
					// Only a delete count of exactly 1 counts as a removal; the window closes
					// either way.
					eventDateRemoved = true;
				}
				Utils.closeWindow(this);
			} catch (SQLException | IOException e) {
				JOptionPane.showMessageDialog(this,
						e.getMessage(),
						R.getString("EditEventDateWindow.databaseErrorDialog.title"),
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return {@code true} if an update to event date was made succesfully to the
	 *         database, {@code false} otherwise.
	 */
	public boolean eventDateUpdated() {
		return eventDateUpdated;
	}

	/**
	 * @return {@code true} if the event date was removed succesfully from the
	 *         database, {@code false} otherwise.
	 */
	public boolean eventDateRemoved() {
		return eventDateRemoved;
	}

	public EventDate getEventDate() {
		return eventDate;
	}

}
