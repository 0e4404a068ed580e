/*
 * Adds a new event: the inherited button is labelled and given its mnemonic from this window's
 * resource bundle, and pressing it builds an Event from the name field and description area and
 * stores it. On success the window closes and getEvent hands back the stored event. On a database
 * or I/O failure an error dialog shows, the window stays open and getEvent keeps returning null.
 */
package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Window to add and save a new event to the database.
 */
public class AddEventWindow extends AbstractEventWindow {

	private Event event;

	private final ResourceBundle R = ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AddEventWindow");

	/**
	 * Creates new AddEventWindow.
	 */
	public AddEventWindow() {
		initComponents();
	}

	private void initComponents() {
		this.setTitle(R.getString("AddEventWindow.title"));
		jButton1.setText(R.getString("AddEventWindow.addButton.text"));
		jButton1.setMnemonic(R.getString("AddEventWindow.addButton.mnemonic").charAt(0));
		jButton1.addActionListener(evt -> {
			try {
				Database db = DatabaseFactory.getDatabase();
				Event e = new Event(eventNameTextField.getText(), descriptionTextArea.getText());
				// The field takes the object returned by addEvent, not the local one built from
				// the form, so callers get whatever the database layer gives back.
				event = db.addEvent(e);
				Utils.closeWindow(this);
			} catch (SQLException | IOException e) {
				JOptionPane.showMessageDialog(this,
						e.getMessage(),
						R.getString("AddEventWindow.databaseErrorDialog.title"),
						JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	public Event getEvent() {
		return event;
	}
	
}
