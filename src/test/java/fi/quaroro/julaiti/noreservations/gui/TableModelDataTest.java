/*
 * Checks the reservation table's model against a real SQLite file in a temporary folder. Each test
 * builds a date with a limit of four and two prices, fills rows through setValueAt as the table
 * would, and then saves. A fresh model loaded afterwards shows what was stored. The second test
 * shows that each kind of bad row stops the save and names the row and column at fault.
 */
package fi.quaroro.julaiti.noreservations.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.database.Reservation;
import fi.quaroro.julaiti.noreservations.tools.AppPreferences;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reservations of a date as the reservations table keeps and saves them.
 */
public class TableModelDataTest {

	/**
	 * Gives each test its own database file, which is removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Database db;
	private EventDate date;
	private List<Price> prices;

	@Before
	public void openDatabase() throws Exception {
		AppPreferences.init();
		db = DatabaseFactory.getDatabase(folder.newFile("events.sqlite").getPath());
		Event event = db.addEvent(new Event("Concert", ""));
		// The 4 is the most reservations the date takes: the first test fills exactly four seats,
		// and the last check of the second test is refused at five.
		date = new EventDate(new DateTime(2030, 5, 1, 19, 0), 4, false, "", event);
		db.addEventDateAndPrices(date, Arrays.asList(new Price("Adult", 2000, date), new Price("Child", 500, date)));
		// The prices are read back from the database, so the list holds the stored rows with their
		// ids rather than the objects passed in.
		prices = db.getPriceDao().queryForEq("event_date_id", date.getId());
		// The paid, paid-time and total column indexes are read from TableIndexes fields that are
		// not constants, so initIndexes gets the price count before any model is built.
		TableIndexes.initIndexes(prices.size());
	}

	/**
	 * Each call builds a new model from what is stored, so a second call shows only rows that were
	 * saved.
	 */
	private TableModelData load() throws Exception {
		TableModelData data = new TableModelData(date, prices);
		data.addRowsFromDatabase();
		return data;
	}

	/**
	 * One count goes into each of the two price columns, which follow each other from
	 * FIRST_PRICE_INDEX, and the paid state is set as its display string.
	 */
	private void fill(TableModelData data, int row, String name, int adults, int children, String paid) {
		data.setValueAt(name, row, TableIndexes.COLUMN_NAME_INDEX);
		data.setValueAt(adults, row, TableIndexes.FIRST_PRICE_INDEX);
		data.setValueAt(children, row, TableIndexes.FIRST_PRICE_INDEX + 1);
		data.setValueAt(paid, row, TableIndexes.columnPaidIndex);
	}

	@Test
	public void rowsAreSavedReloadedAndDeleted() throws Exception {
		TableModelData data = load();
		data.addEmptyRow();
		data.addEmptyRow();
		fill(data, 0, "Anna", 2, 1, Reservation.Paid.STRING_PAID);
		// A paid row needs a paid time before it can be saved, as the second test shows.
		data.setValueAt(LocalDateTime.of(2030, 4, 1, 12, 30), 0, TableIndexes.columnPaidTimeIndex);
		fill(data, 1, "Bert", 0, 1, Reservation.Paid.STRING_ON_THE_SPOT);
		// Seats are summed over rows: Anna has 2 + 1 and Bert 0 + 1, giving 4, of which Anna's 3
		// are paid; the second element is 4 in both arrays, the date's limit.
		assertArrayEquals(new int[] {4, 4}, data.getReservations());
		assertArrayEquals(new int[] {3, 4}, data.getPaidReservations());
		// Costs are in hundredths: Anna has 2 × 2000 + 500 = 4500 and Bert 500, so 5000 in all,
		// and 4500 paid because on the spot does not count as paid.
		assertEquals(5000, data.getTotalCost());
		assertEquals(4500, data.getTotalPaidCost());
		data.saveDataToDatabase();

		TableModelData reloaded = load();
		assertEquals(2, reloaded.getRowCount());
		assertEquals("Anna", reloaded.getValueAt(0, TableIndexes.COLUMN_NAME_INDEX));
		assertEquals(1, reloaded.getValueAt(0, TableIndexes.FIRST_PRICE_INDEX + 1));
		assertEquals(LocalDateTime.of(2030, 4, 1, 12, 30), reloaded.getValueAt(0, TableIndexes.columnPaidTimeIndex));
		// The total column shows units, not hundredths, so 4500 reads as 45.0.
		assertEquals(45.0, reloaded.getValueAt(0, TableIndexes.columnTotalCostIndex));
		assertEquals(4, db.getReservations(date));
		assertEquals(3, db.getPaidReservations(date));

		// Saving after removing a row deletes its stored reservation and leaves only Bert.
		reloaded.removeRow(0);
		reloaded.saveDataToDatabase();
		assertEquals(1, db.getReservationDao().countOf());
		assertEquals(1, db.getReservations(date));
		assertEquals("Bert", load().getValueAt(0, TableIndexes.COLUMN_NAME_INDEX));
	}

	@Test
	public void invalidRowsAreRefusedBeforeAnythingIsSaved() throws Exception {
		TableModelData data = load();
		data.addEmptyRow();
		// The empty row is refused at its name, in row 0.
		try {
			data.saveDataToDatabase();
			fail("a row without a name was saved");
		} catch (InvalidRowException e) {
			assertEquals(0, e.getRow());
			assertEquals(TableIndexes.COLUMN_NAME_INDEX, e.getColumn());
		}

		// Marked paid with no paid time, the row is refused at the paid-time column.
		fill(data, 0, "Anna", 1, 0, Reservation.Paid.STRING_PAID);
		try {
			data.saveDataToDatabase();
			fail("a paid row without a time was saved");
		} catch (InvalidRowException e) {
			assertEquals(TableIndexes.columnPaidTimeIndex, e.getColumn());
		}

		// Five seats exceed the limit of four, and no reservation is stored, so the limit is
		// checked before anything is written.
		fill(data, 0, "Anna", 4, 1, Reservation.Paid.STRING_NOT_PAID);
		try {
			data.saveDataToDatabase();
			fail("more than the maximum was saved");
		} catch (TooManyReservationsException e) {
			assertEquals(0, db.getReservationDao().countOf());
		}
	}
}
