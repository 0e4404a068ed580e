package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Dimension;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Window for editing a previously added event in the database.
 */
public class EditEventWindow extends AbstractEventWindow {

	private JButton removeButton;

	/**
	 * Must be the id of an existing event; the fields are filled and the event removed by this id.
	 */
	private Long eventId;
	private Event event;

	private boolean eventRemoved = false;
	private boolean eventUpdated = false;

	private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.EditEventWindow");
	
	/**
	 * Creates new EditEventWindow for the given Event.
	 *
	 * @param eventId The id of an event found in the database.
	 */
	public EditEventWindow(Long eventId) {
		super();
		this.eventId = eventId;
		initComponents();
	}

	private void initComponents() {
		this.setTitle(R.getString("EditEventWindow.title"));
		try {
			// Set fields to existing data.
			Database db = DatabaseFactory.getDatabase();
			// On a failed query the fields stay empty, so saving is turned off and the user told.
			Event e = db.getEventDao().queryForId(eventId);
			eventNameTextField.setText(e.getName());
			descriptionTextArea.setText(e.getDescription());
		} catch (SQLException | IOException e) {
			e.printStackTrace();
			jButton1.setEnabled(false);
			JOptionPane.showMessageDialog(this,
					e.getMessage(),
					R.getString("EditEventWindow.databaseErrorDialog.title"),
					JOptionPane.ERROR_MESSAGE);
		}
		jButton1.setText(R.getString("EditEventWindow.saveButton.text"));
		jButton1.setMnemonic(R.getString("EditEventWindow.saveButton.mnemonic").charAt(0));
		jButton1.addActionListener((evt) -> {
			try {
				Database db = DatabaseFactory.getDatabase();
				// The returned event is stored so callers get the updated values through getEvent.
				event = db.updateEvent(eventId, eventNameTextField.getText(), descriptionTextArea.getText());
				eventUpdated = true;
				Utils.closeWindow(this);
			} catch (SQLException | IOException error) {
				JOptionPane.showMessageDialog(this,
						error.getMessage(),
						R.getString("EditEventWindow.databaseErrorDialog.title"),
						JOptionPane.ERROR_MESSAGE);
			}
		});
		removeButton = new JButton(R.getString("EditEventWindow.removeButton.text"));
		removeButton.setMnemonic(R.getString("EditEventWindow.removeButton.mnemonic").charAt(0));
		removeButton.addActionListener((evt) -> {
			try {
				int removeOk = JOptionPane.showConfirmDialog(this,
						R.getString("EditEventWindow.removeDialog.text"),
						R.getString("EditEventWindow.removeDialog.title"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (removeOk == JOptionPane.OK_OPTION) {
					Database db = DatabaseFactory.getDatabase();
					// The event is fetched again just before deletion so the current row is the
					// one removed.
					Event e = db.getEventDao().queryForId(eventId);
					// Returns the number of rows affected (always 1 in our case).
					if (db.getEventDao().delete(e) == 1) {
						eventRemoved = true;
					}
					Utils.closeWindow(this);
				}
			} catch (SQLException | IOException error) {
				JOptionPane.showMessageDialog(this,
						error.getMessage(),
						R.getString("EditEventWindow.databaseErrorDialog.title"),
						JOptionPane.ERROR_MESSAGE);
				error.printStackTrace();
			}
		});
		// The tree lock keeps the component count and both inserts consistent while the panel's
		// children change.
		synchronized (buttonPanel.getTreeLock()) {
		    int n = buttonPanel.getComponentCount();
		    // With n components, the spacer goes before the last one and the remove button after
		    // the spacer, so the last original button stays at the end.
		    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)), n - 1);
		    buttonPanel.add(removeButton, n);
		}
	}

	/**
	 * @return {@code true} if the event was removed succesfully from the database,
	 *         {@code false} otherwise.
	 */
	public boolean eventRemoved() {
		return eventRemoved;
	}

	/**
	 * @return {@code true} if the event name and description were updated
	 *         succesfully to the database, {@code false} otherwise.
	 */
	public boolean eventUpdated() {
		return eventUpdated;
	}
	
	public Event getEvent() {
		return event;
	}
	
}
