package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Reservation;
import fi.quaroro.julaiti.noreservations.tools.SearchType;
import fi.quaroro.julaiti.noreservations.tools.Triple;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * The search field
 */
@SuppressWarnings("serial")
public final class SearchComboBox extends JComboBox<Object> {
	/**
	 * The panel searched for the EventDatePanel whose reservations button opens a result.
	 */
	private JPanel eventListPanel;

	/**
	 * List of reservations that are the search results
	 */
	List<Triple<EventDate, Reservation, SearchType>> searchPaths = new ArrayList<>();

	/* Regex pattern for matching a name */
	private static final Pattern NAME_PATTERN = Pattern.compile("^[- \\p{Graph}]+$", Pattern.UNICODE_CHARACTER_CLASS);
	/* Regex pattern for matching a phone number */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^[ \\d+]+$");


	protected void setEventListPanel(JPanel eventListPanel) {
		this.eventListPanel = eventListPanel;
	}


	public SearchComboBox() {
		//Set a fixed maximum size based on a prototype value
		int width = 30;
		char[] chars = new char[width];
		Arrays.fill(chars, 'a');
		// A 30-character prototype fixes the preferred width, which is then used as the maximum so
		// layouts cannot stretch the box.
		this.setPrototypeDisplayValue(new String(chars));
		this.setMaximumSize(this.getPreferredSize());



		this.setEditable(true);
		addPopupMouseListener();

		//Search and initiate an item's selection when enter key is pressed
		getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				if(key == KeyEvent.VK_ENTER) {
					// Enter opens the selected result while the list is showing; otherwise it runs
					// a new search.
					if(isPopupVisible()) {
						goToReservation();
					} else {
						searchForReservation();
					}
				} else if(key != KeyEvent.VK_UP &&
						key != KeyEvent.VK_DOWN) {
					// Typing anything except the arrow keys hides stale results. The hide is
					// deferred until after the key is handled.
					if(isPopupVisible()) {
						SwingUtilities.invokeLater(() -> hidePopup());
					}
				}
			}
		});
	}


	/**
	 * Adds a mouse listener to the popup's list that opens the selected reservation when the mouse is released.
	 */
	@SuppressWarnings("restriction")
	private void addPopupMouseListener() {
		try {
			// BasicComboBoxUI keeps its popup in a private field, so reflection is used to reach
			// the popup's list. This only works with look and feels based on BasicComboBoxUI. The
			// popup holds a scroll pane, the scroll pane a viewport, and the viewport the list.
			final Field popupInBasicComboBoxUI = BasicComboBoxUI.class.getDeclaredField("popup");
			popupInBasicComboBoxUI.setAccessible(true);

			final BasicComboPopup popup = (BasicComboPopup)popupInBasicComboBoxUI.get(this.getUI());
			JScrollPane scrollPane;
			synchronized(popup.getTreeLock()) {
				scrollPane = (JScrollPane) popup.getComponents()[0];
			}

			JViewport viewPort;
			synchronized(scrollPane.getTreeLock()) {
				viewPort = (JViewport) scrollPane.getComponents()[0];
			}

			synchronized(viewPort.getTreeLock()) {
				viewPort.getComponents()[0].addMouseListener(new MouseAdapter() {
					@Override
					public void mouseReleased(MouseEvent e) {
						goToReservation();
					}
				});
			}

		} catch(NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Tries to open a view for the selected reservation
	 */
	private void goToReservation() {
		int i = getSelectedIndex();
		if(i == -1) { return; }

		// Relies on searchPaths and the items staying in step; they are only replaced together in
		// searchForReservation.
		Triple<EventDate,Reservation,SearchType> searchPath = searchPaths.get(i);
		JButton button = findReservationsButton(searchPath.first);
		if(button != null) {
			button.doClick();
		}
	}


	/**
	 * Start a new search
	 */
	private void searchForReservation() {
		String text = ((JTextField) getEditor().getEditorComponent()).getText();
		// Blank input is trimmed to nothing, which is invalid.
		SearchType searchType = guessSearchType(text.trim());

		removeAllItems();

		// Items are cleared first, so an invalid query also empties the old results.
		if(searchType == SearchType.INVALID) {
			return;
		}

		try {
			searchPaths = DatabaseFactory.getDatabase().findReservation(text, searchType);
			// Only NAME and PHONE searches add items. Any other type would leave searchPaths
			// longer than the item list.
			searchPaths.stream().forEachOrdered(sp -> {
				if(searchType == SearchType.NAME) {
					addItem(new Item(sp.second, sp.second.getName()));
				} else if(searchType == SearchType.PHONE) {
					addItem(new Item(sp.second, sp.second.getPhone()));
				}
			});
			if(!searchPaths.isEmpty()) {
				setSelectedIndex(0);
				SwingUtilities.invokeLater(() -> showPopup());
			}
		} catch(IOException | SQLException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.GUI").getString("GUI.databaseErrorDialog.title"),
					JOptionPane.ERROR_MESSAGE);
		}
	}


	/** A class for individual items in the combo box */
	@SuppressWarnings("squid:S2160")
	private class Item {
		private final Reservation reservation;
		private final String string;


		public Item(Reservation reservation, String string) {
			this.reservation = reservation;
			this.string = string;
		}


		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(obj == null) {
				return false;
			}
			if(! (obj instanceof Item)) {
				return false;
			}
			Item i = (Item)obj;
			return (reservation.getId().equals(i.reservation.getId()));
		}


		@Override
		public String toString() {
			return string;
		}
	}


	/**
	 * Performs simple validation and returns a guess of what kind of search the user wants to perform. Note that this doesn't guarantee a correct result,
	 * especially in the case of a name: there are people with phones and names and all the combinations you can think of.
	 *
	 * @param text The string to guess the search type of.
	 * @return A SearchType object. If the search term is invalid (the only time we can say with certainty it is) SearchType.INVALID is returned.
	 */
	private static SearchType guessSearchType(String text) {
		// Phone is tested first because a digit string also matches the name pattern.
		if(PHONE_PATTERN.matcher(text).matches()) {
			return SearchType.PHONE;
		} else if(NAME_PATTERN.matcher(text).matches()) {
			return SearchType.NAME;
		} else {
			return SearchType.INVALID;
		}
	}


	private JButton findReservationsButton(EventDate ed) {
		return find(ed, eventListPanel);
	}


	/**
	 * Depth-first search through nested containers; the first EventDatePanel with the same id
	 * wins. Returns null if there is none.
	 */
	private JButton find(EventDate ed, Container container) {
		synchronized(container.getTreeLock()) {
			for(Component c : container.getComponents()) {
				if(c instanceof EventDatePanel) {
					EventDatePanel edp = (EventDatePanel)c;
					if(ed.getId().equals(edp.getEventDate().getId())) {
						return edp.getReservationsButton();
					}
				} else if(c instanceof Container) {
					JButton button = find(ed, (Container)c);
					if(button != null) {
						return button;
					}
				}
			}
		}
		return null;
	}
}
