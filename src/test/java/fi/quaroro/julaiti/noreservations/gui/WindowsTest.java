/*
 * Drives the program's real windows through the Gui helper, against a SQLite file made fresh for
 * each test with database locking switched on. A click that opens a modal dialog or window is
 * started with later. The test then waits for that window, or answers it with answer or choose.
 * Clicks that return at once go through run. Most tests end by checking through unlocked that the
 * window which edited the data gave back the database lock. Windows are disposed after each test,
 * and several tests that change preferences put back the values the others expect in a finally
 * block.
 */
package fi.quaroro.julaiti.noreservations.gui;

import static fi.quaroro.julaiti.noreservations.gui.Gui.answer;
import static fi.quaroro.julaiti.noreservations.gui.Gui.button;
import static fi.quaroro.julaiti.noreservations.gui.Gui.choose;
import static fi.quaroro.julaiti.noreservations.gui.Gui.eventually;
import static fi.quaroro.julaiti.noreservations.gui.Gui.find;
import static fi.quaroro.julaiti.noreservations.gui.Gui.findAll;
import static fi.quaroro.julaiti.noreservations.gui.Gui.later;
import static fi.quaroro.julaiti.noreservations.gui.Gui.menuItem;
import static fi.quaroro.julaiti.noreservations.gui.Gui.onEdt;
import static fi.quaroro.julaiti.noreservations.gui.Gui.run;
import static fi.quaroro.julaiti.noreservations.gui.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.connectina.swing.FontChooserDialog;
import com.github.lgooddatepicker.components.DateTimePicker;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.database.Reservation;
import fi.quaroro.julaiti.noreservations.database.ReservationType;
import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.TreeNode;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the program, done through its windows as a person does them.
 */
public class WindowsTest {

	/**
	 * Holds the database file and the new, backup and export files that some tests write.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Database db;
	/**
	 * Set only by addConcert.
	 */
	private EventDate date;

	@Before
	public void openDatabase() throws Exception {
		// Locking is switched on, so each edit takes the lock and unlocked can show that it was
		// given back.
		AppPreferences.init();
		AppPreferences.setLockDatabase(true);
		db = DatabaseFactory.getDatabase(folder.newFile("events.sqlite").getPath());
	}

	@After
	public void closeWindows() throws Exception {
		// Windows left open by a test, even a failed one, are disposed, so window() in the next
		// test finds only that test's windows.
		Gui.disposeAll();
	}

	/** An event with one date of at most ten reservations and one price. */
	private void addConcert() throws Exception {
		Event event = db.addEvent(new Event("Concert", "Spring concert"));
		// 10 is the most reservations the date takes, and the adult price of 2000 hundredths shows
		// as 20 units.
		date = new EventDate(new DateTime(2030, 5, 1, 19, 0), 10, false, "", event);
		Price adult = new Price("Adult", 2000, date);
		db.addEventDateAndPrices(date, Collections.singletonList(adult));
	}

	private GUI mainWindow() throws Exception {
		// The window is built and shown on the event thread, and Refresh then fills it from the
		// database the test stored into.
		GUI gui = onEdt(() -> {
			GUI g = new GUI();
			g.setVisible(true);
			return g;
		});
		run(() -> menuItem(gui, "Refresh").doClick());
		return gui;
	}

	private static int count(GUI gui, Class<? extends java.awt.Component> type) throws Exception {
		return onEdt(() -> findAll(gui.getContentPane(), type).size());
	}

	/**
	 * Taking the lock succeeds only when nothing holds it, and it is handed straight back so the
	 * check leaves things as it found them; false means a window still holds the lock.
	 */
	private boolean unlocked() throws Exception {
		boolean free = db.lock();
		if (free) {
			db.unlock();
		}
		return free;
	}

	/**
	 * A price row holds one type combo box and one amount spinner. The amount is in units, so 5.5
	 * is stored as 550. Callers run this on the event thread.
	 */
	private static void setPrice(PricePanel row, String type, double amount) {
		find(row, JComboBox.class, c -> true).setSelectedItem(type);
		find(row, JSpinner.class, s -> true).setValue(amount);
	}

	private static void enter(JTextField field) {
		// The Enter press is dispatched to the field directly, so the field needs no focus;
		// callers do this on the event thread.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
	}

	@Test
	public void theFourthStartShowsTheTrialDialogInstead() throws Exception {
		// a new user
		Preferences.userNodeForPackage(AppPreferences.class).clear();
		// The first three starts each open the main window with its three menus, and each window
		// is disposed before the next start.
		for (int start = 1; start <= 3; start++) {
			GUI.main(new String[0]);
			assertEquals(3, window(GUI.class).getJMenuBar().getMenuCount());
			Gui.disposeAll();
		}
		// The fourth start shows only a message mentioning three times, and no main window is
		// showing after that message is answered.
		GUI.main(new String[0]);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("three times"));
		assertFalse(onEdt(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof GUI && w.isShowing())));
		// Clearing the preferences also dropped the locking setting made in openDatabase, so it is
		// switched on again.
		AppPreferences.setLockDatabase(true);
	}

	@Test
	public void openingCreatesShowsRefreshesAndReopensDatabases() throws Exception {
		addConcert();
		File existing = new File(db.getFile());
		File created = new File(folder.getRoot(), "new.sqlite");
		// Built without mainWindow's Refresh, because opening a file is what fills it in this
		// test.
		GUI gui = onEdt(() -> {
			GUI g = new GUI();
			g.setVisible(true);
			return g;
		});

		// Open... waits in a file dialog, so it is started with later and choose answers it.
		later(() -> menuItem(gui, "Open...").doClick());
		choose(created);
		// A file that does not exist yet becomes a new database: its path shows in a label, and it
		// has one lock row and no events.
		eventually(() -> find(gui.getContentPane(), JLabel.class, l -> created.getPath().equals(l.getText())));
		assertEquals(1, DatabaseFactory.getDatabase().getLockDao().countOf());
		assertEquals(0, count(gui, EventPanel.class));

		later(() -> menuItem(gui, "Open...").doClick());
		choose(existing);
		eventually(() -> findAll(gui.getContentPane(), EventDatePanel.class).size() == 1);
		assertEquals(1, count(gui, EventPanel.class));

		// Each opened file is listed in the menu by its path. Clicking one reopens it, and the
		// recent list puts the latest file first.
		run(() -> menuItem(gui, created.getPath()).doClick());
		assertEquals(0, count(gui, EventPanel.class));
		assertEquals(created.getPath(), AppPreferences.getRecentFiles().get(0));
		assertEquals(existing.getPath(), AppPreferences.getRecentFiles().get(1));

		// The event goes into the database now open, the created one, and shows only after
		// Refresh.
		DatabaseFactory.getDatabase().addEvent(new Event("Play", ""));
		run(() -> menuItem(gui, "Refresh").doClick());
		assertEquals(1, count(gui, EventPanel.class));

		// A recent file that is gone from disk brings a message instead of being opened.
		assertTrue(existing.delete());
		later(() -> menuItem(gui, existing.getPath()).doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).contains("does not exist"));
	}

	@Test
	public void eventsAreAddedEditedAndRemovedThroughTheirWindows() throws Exception {
		// Play already exists, so the first name tried below is refused.
		db.addEvent(new Event("Play", ""));
		GUI gui = mainWindow();

		later(() -> button(gui.getContentPane(), "Add event").doClick());
		AddEventWindow add = window(AddEventWindow.class);
		run(() -> add.eventNameTextField.setText("Play"));
		// With a name already in use, jButton1 brings a message and leaves the window open, so the
		// fields can be set again.
		later(add.jButton1::doClick);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("already exists"));
		run(() -> {
			add.eventNameTextField.setText("Concert");
			add.descriptionTextArea.setText("Spring concert");
		});
		later(add.jButton1::doClick);
		// The new event shows as a second panel, and its description is stored.
		eventually(() -> findAll(gui.getContentPane(), EventPanel.class).size() == 2);
		assertEquals("Spring concert", db.getEventDao().queryForEq("name", "Concert").get(0).getDescription());
		assertTrue(unlocked());

		// The Concert panel is found by its label, and later checks look inside this same panel
		// object.
		EventPanel concert = onEdt(() -> find(gui.getContentPane(), EventPanel.class,
				p -> find(p, JLabel.class, l -> "Concert".equals(l.getText())) != null));
		later(() -> button(concert, "Edit").doClick());
		EditEventWindow edit = window(EditEventWindow.class);
		assertEquals("Spring concert", onEdt(edit.descriptionTextArea::getText));
		run(() -> edit.eventNameTextField.setText("Play"));
		later(edit.jButton1::doClick);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("already exists"));
		run(() -> edit.eventNameTextField.setText("Gala"));
		later(edit.jButton1::doClick);
		// The rename changes the label inside the same panel.
		eventually(() -> find(concert, JLabel.class, l -> "Gala".equals(l.getText())));
		assertTrue(edit.eventUpdated());
		assertTrue(unlocked());

		later(() -> button(concert, "Edit").doClick());
		EditEventWindow remove = window(EditEventWindow.class);
		// Remove asks for confirmation first; OK removes the event from the list and from the
		// database.
		later(() -> button(remove.getContentPane(), "Remove").doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Remove this event"));
		eventually(() -> findAll(gui.getContentPane(), EventPanel.class).size() == 1);
		assertTrue(db.getEventDao().queryForEq("name", "Gala").isEmpty());
		assertTrue(unlocked());

		later(() -> button(gui.getContentPane(), "Add event").doClick());
		AddEventWindow cancelled = window(AddEventWindow.class);
		// Cancel closes the window at once, so run can wait for it. The window then has no event
		// and the lock is free.
		run(() -> button(cancelled.getContentPane(), "Cancel").doClick());
		assertNull(cancelled.getEvent());
		assertTrue(unlocked());
	}

	@Test
	public void datesAreAddedEditedAndDeletedThroughTheirWindows() throws Exception {
		db.addEvent(new Event("Concert", ""));
		GUI gui = mainWindow();
		EventPanel eventPanel = onEdt(() -> find(gui.getContentPane(), EventPanel.class, p -> true));

		// Saving with no date or time is refused with a message.
		later(() -> button(eventPanel, "Add date").doClick());
		AddEventDateWindow add = window(AddEventDateWindow.class);
		later(add.addSaveButton::doClick);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("date and the time"));
		run(() -> {
			add.datePicker.setDate(LocalDate.of(2030, 5, 2));
			add.timePicker.setTime(LocalTime.of(19, 0));
			add.reservationsSpinner.setValue(40);
			add.miscTextArea.setText("Hall A");
			// The add-icon button adds the price row that is reached as rows.get(1).
			find(add.getContentPane(), JButton.class, b -> b.getIcon() == Icons.getAddIcon()).doClick();
			List<PricePanel> rows = findAll(add.pricePanel, PricePanel.class);
			setPrice(rows.get(0), "Adult", 20.0);
			setPrice(rows.get(1), "Child", 5.5);
		});
		later(add.addSaveButton::doClick);
		eventually(() -> findAll(gui.getContentPane(), EventDatePanel.class).size() == 1);
		EventDate may2 = add.getEventDate();
		assertEquals("Hall A", db.getEventDateDao().queryForId(may2.getId()).getMisc());
		// Amounts are entered in units and stored in hundredths, so 5.5 becomes 550.
		assertEquals(550, (int) db.getPriceDao().queryBuilder().where().eq("type", "Child").queryForFirst().getAmount());
		assertTrue(unlocked());

		// the arrow button of the event hides and shows the dates
		DockablePane dock = onEdt(() -> find(gui.getContentPane(), DockablePane.class, p -> true));
		// The button's text follows the state: Hide dates while the dates show, and Show dates
		// after a click.
		JButton arrow = onEdt(() -> button(dock, "Hide dates"));
		run(arrow::doClick);
		assertFalse(onEdt(() -> find(dock, EventDatePanel.class, p -> true).isShowing()));
		assertEquals("Show dates", arrow.getText());
		run(arrow::doClick);
		assertTrue(onEdt(() -> find(dock, EventDatePanel.class, p -> true).isShowing()));

		later(() -> button(eventPanel, "Add date").doClick());
		AddEventDateWindow second = window(AddEventDateWindow.class);
		// A second add window opens with the 40 reservations and both price rows of the date added
		// just before.
		assertEquals(40, (int) onEdt(second.reservationsSpinner::getValue));
		assertEquals(2, (int) onEdt(() -> findAll(second.pricePanel, PricePanel.class).size()));
		run(() -> {
			second.datePicker.setDate(LocalDate.of(2030, 5, 2));
			second.timePicker.setTime(LocalTime.of(19, 0));
		});
		// The event already has May 2 at 19:00, so the same date and time is refused.
		later(second.addSaveButton::doClick);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("already has a date"));
		run(() -> second.datePicker.setDate(LocalDate.of(2030, 5, 1)));
		later(second.addSaveButton::doClick);
		eventually(() -> findAll(gui.getContentPane(), EventDatePanel.class).size() == 2);
		EventDate may1 = second.getEventDate();
		// Date panels are in date order, so May 1, added last, comes before May 2.
		assertEquals(may1.getId(), onEdt(() -> findAll(gui.getContentPane(), EventDatePanel.class).get(0).getEventDate().getId()));

		EventDatePanel may2Panel = onEdt(() -> find(gui.getContentPane(), EventDatePanel.class,
				p -> p.getEventDate().getId().equals(may2.getId())));
		later(() -> button(may2Panel, "Edit").doClick());
		EditEventDateWindow edit = window(EditEventDateWindow.class);
		// rows is read before the Child row is removed, so rows.get(0) is still the Adult row. The
		// list is read again after the add to reach the new Senior row.
		run(() -> {
			edit.datePicker.setDate(LocalDate.of(2030, 4, 30));
			List<PricePanel> rows = findAll(edit.pricePanel, PricePanel.class);
			find(rows.get(1), JButton.class, b -> b.getIcon() == Icons.getRemoveIcon()).doClick();
			setPrice(rows.get(0), "Adult", 25.0);
			find(edit.getContentPane(), JButton.class, b -> b.getIcon() == Icons.getAddIcon()).doClick();
			setPrice(findAll(edit.pricePanel, PricePanel.class).get(1), "Senior", 10.0);
		});
		later(edit.addSaveButton::doClick);
		// Moved to 30 April, this date now sorts before May 1, and its panel becomes the first
		// one.
		eventually(() -> findAll(gui.getContentPane(), EventDatePanel.class).get(0).getEventDate().getId().equals(may2.getId()));
		assertTrue(edit.eventDateUpdated());
		Map<String, Integer> prices = db.getPriceDao().queryForEq("event_date_id", may2.getId()).stream()
				.collect(Collectors.toMap(Price::getType, Price::getAmount));
		assertEquals(2500, (int) prices.get("Adult"));
		assertEquals(1000, (int) prices.get("Senior"));
		// Child was removed, so only Adult and Senior remain, stored as 2500 and 1000 from 25.0
		// and 10.0.
		assertEquals(2, prices.size());
		assertTrue(unlocked());

		EventDatePanel may1Panel = onEdt(() -> find(gui.getContentPane(), EventDatePanel.class,
				p -> p.getEventDate().getId().equals(may1.getId())));
		later(() -> button(may1Panel, "Edit").doClick());
		EditEventDateWindow delete = window(EditEventDateWindow.class);
		// Delete asks first; OK leaves one date panel and one stored date.
		later(() -> button(delete.getContentPane(), "Delete").doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Delete this date"));
		eventually(() -> findAll(gui.getContentPane(), EventDatePanel.class).size() == 1);
		assertEquals(1, db.getEventDateDao().countOf());
		assertTrue(unlocked());
	}

	@Test
	public void reservationsAreSavedSearchedAndExported() throws Exception {
		addConcert();
		GUI gui = mainWindow();
		EventDatePanel datePanel = onEdt(() -> find(gui.getContentPane(), EventDatePanel.class, p -> true));
		later(() -> datePanel.getReservationsButton().doClick());
		ReservationWindow rw = window(ReservationWindow.class);
		ReservationsTable table = onEdt(() -> find(rw.getContentPane(), ReservationsTable.class, t -> true));
		run(() -> {
			button(rw.getContentPane(), "Add row").doClick();
			table.setValueAt("Anna Berg", 0, TableIndexes.COLUMN_NAME_INDEX);
			table.setValueAt("040 123", 0, TableIndexes.COLUMN_PHONE_INDEX);
			// 11 adults exceed the date's limit of 10, so Save shows a message and keeps the
			// window open.
			table.setValueAt(11, 0, TableIndexes.FIRST_PRICE_INDEX);
		});
		later(() -> button(rw.getContentPane(), "Save").doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).contains("more reservations than the maximum"));
		run(() -> {
			table.setValueAt(2, 0, TableIndexes.FIRST_PRICE_INDEX);
			table.setValueAt(Reservation.Paid.STRING_PAID, 0, TableIndexes.columnPaidIndex);
		});
		// Marking the row paid fills in its paid time, which a paid row needs before it can be
		// saved.
		assertNotNull(onEdt(() -> table.getValueAt(0, TableIndexes.columnPaidTimeIndex)));
		// Two adults at 2000 hundredths give 40 units, and that text appears in two labels of the
		// window.
		String total = "40 " + AppPreferences.getCurrencySymbol();
		assertEquals(2L, (long) onEdt(() -> findAll(rw.getContentPane(), JLabel.class).stream().filter(l -> total.equals(l.getText())).count()));
		later(() -> button(rw.getContentPane(), "Save").doClick());
		// A successful save closes the window, and the date panel then reads 2 paid of 10.
		eventually(() -> !rw.isShowing());
		assertTrue(rw.tableSaved());
		assertEquals(2, db.getPaidReservations(date));
		eventually(() -> find(datePanel, JLabel.class, l -> "Paid: 2 / 10".equals(l.getText())));
		assertTrue(unlocked());

		SearchComboBox search = onEdt(() -> find(gui.getContentPane(), SearchComboBox.class, s -> true));
		JTextField editor = (JTextField) search.getEditor().getEditorComponent();
		run(() -> {
			// Enter runs the search: 123 matches the phone number, so the first result is shown by
			// that number.
			editor.setText("123");
			enter(editor);
		});
		assertEquals("040 123", onEdt(() -> search.getItemAt(0).toString()));
		eventually(search::isPopupVisible);
		run(search::hidePopup);
		run(() -> {
			// Lower-case anna still finds Anna Berg, so the name match ignores case.
			editor.setText("anna");
			enter(editor);
		});
		assertEquals("Anna Berg", onEdt(() -> search.getItemAt(0).toString()));
		eventually(search::isPopupVisible);
		// Enter while the result list is open opens that reservation's window, which does not
		// return until closed.
		later(() -> enter(editor));
		ReservationWindow found = window(ReservationWindow.class);

		File html = new File(folder.getRoot(), "concert.html");
		later(() -> button(found.getContentPane(), "Save to file").doClick());
		choose(html);
		// The file may exist before it is fully written, so the wait is for the closing html tag.
		String text = eventually(() -> {
			String s = html.exists() ? new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8) : "";
			return s.contains("</html>") ? s : null;
		});
		// The export has the event name as a heading, the date in its localized form, the row's
		// name and phone cells, and the total in a summary cell.
		assertTrue(text, text.contains("<h1>Concert</h1>"));
		assertTrue(text, text.contains(Utils.dtToLocalizedString(date.getDate())));
		assertTrue(text, text.contains("<td>Anna Berg</td><td>040 123</td>"));
		assertTrue(text, text.contains("<td class=\"summary-row\">" + total + "</td>"));
		run(() -> button(found.getContentPane(), "Cancel").doClick());
		assertTrue(unlocked());
	}

	@Test
	public void reservationsThatCannotBeReadAreReportedAndReleaseTheLock() throws Exception {
		addConcert();
		GUI gui = mainWindow();
		EventDatePanel datePanel = onEdt(() -> find(gui.getContentPane(), EventDatePanel.class, p -> true));
		// the prices of the date can no longer be read
		try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + db.getFile())) {
			other.createStatement().execute("ALTER TABLE Price RENAME TO Gone");
		}
		// Opening the reservations now fails. The message names the Price table, no reservation
		// window stays open, and the lock is free again.
		later(() -> datePanel.getReservationsButton().doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Price"));
		assertFalse(onEdt(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof ReservationWindow && w.isShowing())));
		assertTrue(unlocked());
	}

	@Test
	public void accountingReportsChecksTheRangeAndSaves() throws Exception {
		addConcert();
		// One paid reservation of three seats at the only price, Adult, written straight through
		// the DAOs.
		Reservation r = new Reservation("Anna", "1", "", "", Reservation.Paid.PAID, new DateTime(2030, 4, 1, 12, 0), "", date);
		db.getReservationDao().create(r);
		db.getReservationTypeDao().create(new ReservationType(3, r, db.getPriceDao().queryForAll().get(0)));
		GUI gui = mainWindow();

		later(() -> menuItem(gui, "Accounting...").doClick());
		AccountWindow account = window(AccountWindow.class);
		List<DateTimePicker> pickers = onEdt(() -> findAll(account.getContentPane(), DateTimePicker.class));
		run(() -> {
			// Start and end are the same moment, which is refused, because the end must be later
			// than the start.
			pickers.get(0).setDateTimePermissive(LocalDateTime.of(2030, 1, 2, 0, 0));
			pickers.get(1).setDateTimePermissive(LocalDateTime.of(2030, 1, 2, 0, 0));
		});
		later(() -> button(account.getContentPane(), "Account").doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).contains("later than its start"));
		// Clear empties the pickers, and with the range cleared the report still includes the
		// reservation stored above.
		run(() -> button(account.getContentPane(), "Clear").doClick());
		assertNull(onEdt(pickers.get(0)::getDateTimePermissive));

		run(() -> button(account.getContentPane(), "Account").doClick());
		JTextArea report = onEdt(() -> find(account.getContentPane(), JTextArea.class, t -> t.isShowing()));
		// 3 adults at 2000 hundredths are reported as Adult 3 and 60 units.
		assertTrue(report.getText(), report.getText().contains("Adult 3"));
		assertTrue(report.getText(), report.getText().contains("60 " + AppPreferences.getCurrencySymbol()));

		File txt = new File(folder.getRoot(), "accounting.txt");
		later(() -> button(account.getContentPane(), "Save to file").doClick());
		choose(txt);
		// The saved file holds exactly the report's text.
		eventually(() -> txt.exists() && new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).equals(report.getText()));
		run(() -> button(account.getContentPane(), "Close").doClick());
		assertTrue(unlocked());
	}

	@Test
	public void backupWritesACheckedCopyAndRefusesAnExistingFile() throws Exception {
		addConcert();
		GUI gui = mainWindow();
		File taken = folder.newFile("taken.bak");
		File target = new File(folder.getRoot(), "events.bak");

		later(() -> menuItem(gui, "Backup...").doClick());
		// taken.bak already exists, so the backup is refused and a file dialog is shown again for
		// the second choice.
		choose(taken);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("already exists"));
		choose(target);
		// The backup is finished once the file exists and the lock is free again.
		eventually(() -> target.exists() && unlocked());
		// The copy passes quickCheck and opens with the concert in it.
		Database.quickCheck(target.getPath());
		assertEquals("Concert", DatabaseFactory.getDatabase(target.getPath()).getEventDao().queryForAll().get(0).getName());
	}

	@Test
	public void aSecondEditIsRefusedUntilTheLockIsReleased() throws Exception {
		db.addEvent(new Event("Concert", ""));
		GUI gui = mainWindow();
		// another user of the shared file is editing
		assertTrue(db.lock());
		// While the lock is held, Add event is refused with a message and no add window opens.
		later(() -> button(gui.getContentPane(), "Add event").doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Someone else is editing"));
		assertFalse(onEdt(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof AddEventWindow && w.isShowing())));

		// Force open asks first, and YES releases the lock the test took.
		later(() -> menuItem(gui, "Force open").doClick());
		assertTrue(answer(JOptionPane.YES_OPTION).contains("Release the lock"));
		eventually(this::unlocked);
	}

	@Test
	public void settingsAreStoredAndARestartIsOffered() throws Exception {
		GUI gui = mainWindow();
		try {
			later(() -> menuItem(gui, "Settings...").doClick());
			SettingsWindow settings = window(SettingsWindow.class);

			later(() -> button(settings.getContentPane(), "Font...").doClick());
			FontChooserDialog fonts = window(FontChooserDialog.class);
			// The font dialog only has to open and close.
			run(() -> Utils.closeWindow(fonts));

			run(() -> {
				// Locking is switched off and the currency set to $. Of the two languages, the
				// item naming fi-FI is chosen, whatever its index.
				find(settings.getContentPane(), JCheckBox.class, c -> c.getText().startsWith("Lock")).setSelected(false);
				find(settings.getContentPane(), JTextField.class, f -> true).setText("$");
				JComboBox<?> languages = find(settings.getContentPane(), JComboBox.class, c -> c.getItemCount() == 2);
				languages.setSelectedIndex(languages.getItemAt(0).toString().contains("fi-FI") ? 0 : 1);
			});
			later(() -> button(settings.getContentPane(), "Save").doClick());
			// The language change offers a restart. NO declines it, and the settings are stored
			// anyway.
			assertTrue(answer(JOptionPane.NO_OPTION).contains("restart"));
			eventually(() -> !settings.isShowing());
			assertFalse(AppPreferences.getLockDatabase());
			assertEquals("$", AppPreferences.getCurrencySymbol());
			assertEquals(Locale.forLanguageTag("fi-FI"), AppPreferences.getLocale());
		} finally {
			// Puts back the values the other tests read: the US locale, also as the default,
			// locking on, and the euro sign.
			AppPreferences.setLocale(Locale.US);
			Locale.setDefault(Locale.US);
			AppPreferences.setLockDatabase(true);
			AppPreferences.setCurrencySymbol("\u20AC");
		}
	}

	@Test
	public void aNewUserChangingOnlyTheCurrencyIsOfferedNoRestart() throws Exception {
		// Cleared preferences make this a new user, the case where changing only the currency must
		// not ask for a restart.
		Preferences.userNodeForPackage(AppPreferences.class).clear();
		GUI gui = mainWindow();
		try {
			later(() -> menuItem(gui, "Settings...").doClick());
			SettingsWindow settings = window(SettingsWindow.class);
			run(() -> find(settings.getContentPane(), JTextField.class, f -> true).setText("$"));
			later(() -> button(settings.getContentPane(), "Save").doClick());
			// a restart question would keep the settings window open
			eventually(() -> !settings.isShowing());
			assertEquals("$", AppPreferences.getCurrencySymbol());
		} finally {
			AppPreferences.setCurrencySymbol("\u20AC");
		}
	}

	@Test
	public void helpListsThePagesInOrderAndMovesBetweenThem() throws Exception {
		GUI gui = mainWindow();
		// Help is opened with run, since its window does not hold up the click.
		run(() -> menuItem(gui, "Help").doClick());
		HelpWindow help = window(HelpWindow.class);
		TreeNode root = onEdt(() -> (TreeNode) find(help.getContentPane(), JTree.class, t -> true).getModel().getRoot());
		// The top-level pages of the tree, in the order they appear.
		List<String> pages = Collections.list(root.children()).stream().map(Object::toString).collect(Collectors.toList());
		assertEquals(Arrays.asList("Getting started", "Events and dates", "Reservations", "Search and accounting",
				"Backup, lock and settings"), pages);

		JEditorPane page = onEdt(() -> find(help.getContentPane(), JEditorPane.class, p -> true));
		// With nothing selected, the first Next selects the root, the second the first page, and
		// the third Events and dates.
		for (int i = 0; i < 3; i++) {
			run(() -> button(help.getContentPane(), "Next").doClick());
		}
		eventually(() -> page.getText().contains("Events and dates"));
		run(() -> button(help.getContentPane(), "Previous").doClick());
		eventually(() -> page.getText().contains("Getting started"));
		run(() -> button(help.getContentPane(), "Close").doClick());
		// Once the window is closed, HelpWindow has no open window to return.
		assertNull(HelpWindow.getOpen());
	}

	@Test
	public void helpForALocaleWithNoPagesShowsAnEmptyTreeAndMovesNowhere() throws Exception {
		GUI gui = mainWindow();
		// No help pages exist for sv-SE, so the tree has only its root.
		AppPreferences.setLocale(Locale.forLanguageTag("sv-SE"));
		try {
			run(() -> menuItem(gui, "Help").doClick());
			HelpWindow help = window(HelpWindow.class);
			JTree tree = onEdt(() -> find(help.getContentPane(), JTree.class, t -> true));
			assertEquals(0, (int) onEdt(() -> ((TreeNode) tree.getModel().getRoot()).getChildCount()));
			// with nothing selected, both buttons select the root
			run(() -> button(help.getContentPane(), "Next").doClick());
			run(() -> button(help.getContentPane(), "Previous").doClick());
			// Exactly the root is selected after both buttons.
			assertEquals(1, (int) onEdt(tree::getSelectionCount));
			run(() -> button(help.getContentPane(), "Close").doClick());
		} finally {
			AppPreferences.setLocale(Locale.US);
		}
	}

	@Test
	public void aboutShowsTheLicencesOfTheLibraries() throws Exception {
		GUI gui = mainWindow();
		later(() -> menuItem(gui, "About").doClick());
		AboutWindow about = window(AboutWindow.class);
		// One text area holds licence texts that name both libraries.
		assertTrue(onEdt(() -> findAll(about.getContentPane(), JTextArea.class).stream()
				.anyMatch(t -> t.getText().contains("ORMLite") && t.getText().contains("LGoodDatePicker"))));
		run(() -> button(about.getContentPane(), "Close").doClick());
		assertFalse(about.isShowing());
	}

	@Test
	public void quitClosesTheMainWindow() throws Exception {
		GUI gui = mainWindow();
		// By default, closing the main window exits the program.
		assertEquals(WindowConstants.EXIT_ON_CLOSE, gui.getDefaultCloseOperation());
		// disposing instead of exiting keeps the test run alive
		run(() -> gui.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE));
		run(() -> menuItem(gui, "Quit").doClick());
		// With dispose set, Quit leaves the window no longer displayable.
		assertFalse(gui.isDisplayable());
	}
}
