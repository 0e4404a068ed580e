/*
 * Exercises the database layer against real SQLite files. Every test starts from a fresh file
 * holding one event, one date and two prices, and adds reservations straight through the DAOs. The
 * tests cover unique event names and unique dates within an event, deletes that take dependent
 * rows along, adds and updates that write nothing when they fail, reservation counts and search,
 * the accounting text, the edit lock, and backup, restore and file checks. openDatabase and the
 * reserve helper set up the shared state, and each test then works on it alone.
 */
package fi.quaroro.julaiti.noreservations.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Pair;
import fi.quaroro.julaiti.noreservations.tools.SearchType;
import fi.quaroro.julaiti.noreservations.tools.Triple;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database layer on SQLite files, called as the windows call it.
 */
public class DatabaseTest {

    /**
     * Gives each test a new directory that JUnit deletes afterwards, so no test sees another
     * test's database file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Database db;
    private Event event;
    private EventDate date;
    private Price adult;
    private Price child;

    /**
     * Runs once before any test; the accounting test also sets the currency symbol through
     * AppPreferences.
     */
    @BeforeClass
    public static void initPreferences() {
        AppPreferences.init();
    }

    @Before
    public void openDatabase() throws Exception {
        // folder.newFile creates an empty file, and getDatabase is expected to create the tables
        // in it, as the first test checks.
        db = DatabaseFactory.getDatabase(folder.newFile("events.sqlite").getPath());
        event = db.addEvent(new Event("Concert", "Spring concert"));
        // The fixture is an evening at 19:00 with at most 10 reservations, not cancelled, with
        // prices Adult 2000 and Child 1000; later counts and sums are worked out from these
        // numbers.
        date = new EventDate(new DateTime(2030, 5, 1, 19, 0), 10, false, "", event);
        adult = new Price("Adult", 2000, date);
        child = new Price("Child", 1000, date);
        db.addEventDateAndPrices(date, Arrays.asList(adult, child));
    }

    /** Stores a reservation with the given amounts of adult and child tickets. */
    private Reservation reserve(String name, String phone, int paid, int adults, int children) throws SQLException {
        // Only PAID reservations get a paid time, one fixed moment a month before the fixture
        // evening, which the accounting ranges test against; the other states get null.
        Reservation r = new Reservation(name, phone, "", "", paid, paid == Reservation.Paid.PAID ? new DateTime(2030, 4, 1, 12, 0) : null, "", date);
        db.getReservationDao().create(r);
        // Both ticket rows are created even when an amount is 0, so each reservation made here has
        // exactly two ReservationType rows.
        db.getReservationTypeDao().create(new ReservationType(adults, r, adult));
        db.getReservationTypeDao().create(new ReservationType(children, r, child));
        return r;
    }

    @Test
    public void newFileGetsTablesAndOtherFilesAreRefused() throws Exception {
        // An empty new file gets tables with no events and exactly one lock row.
        Database fresh = DatabaseFactory.getDatabase(folder.newFile("new.sqlite").getPath());
        assertTrue(fresh.getEventDao().queryForAll().isEmpty());
        assertEquals(1, fresh.getLockDao().countOf());

        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "These are not the tables you are looking for.".getBytes());
        try {
            DatabaseFactory.getDatabase(text.getPath());
            fail("a text file opened as a database");
        } catch (SQLException e) {
            // The driver's cause carries the SQLITE_NOTADB code; the cause itself becomes the
            // assertion message if the check fails.
            assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("SQLITE_NOTADB"));
        }
    }

    @Test
    public void eventNamesAreUniqueOnAddAndUpdate() throws Exception {
        Event other = db.addEvent(new Event("Play", ""));
        try {
            // Adding a second Concert throws and leaves exactly one row with that name.
            db.addEvent(new Event("Concert", "again"));
            fail("duplicate name added");
        } catch (SQLException e) {
            assertEquals(1, db.getEventDao().queryForEq("name", "Concert").size());
        }
        try {
            // Renaming another event to a taken name throws and leaves its name unchanged.
            db.updateEvent(other.getId(), "Concert", "");
            fail("renamed to a name in use");
        } catch (SQLException e) {
            assertEquals("Play", db.getEventDao().queryForId(other.getId()).getName());
        }
        // Keeping an event's own name while changing its description passes, so the name check
        // leaves out the event being updated.
        Event renamed = db.updateEvent(event.getId(), "Concert", "Autumn concert");
        assertEquals("Autumn concert", renamed.getDescription());
    }

    @Test
    public void removingAnEventRemovesItsDatesPricesAndReservations() throws Exception {
        reserve("Anna", "040 1", Reservation.Paid.PAID, 1, 1);
        // Deleting through the DAO removes one row, and the counts below expect the date, both
        // prices, the reservation and its two ticket rows to go with it.
        assertEquals(1, db.getEventDao().delete(db.getEventDao().queryForId(event.getId())));
        assertEquals(0, db.getEventDateDao().countOf());
        assertEquals(0, db.getPriceDao().countOf());
        assertEquals(0, db.getReservationDao().countOf());
        assertEquals(0, db.getReservationTypeDao().countOf());
    }

    @Test
    public void aDateIsUniqueInItsEventAndPrefillsTheNext() throws Exception {
        EventDate same = new EventDate(new DateTime(2030, 5, 1, 19, 0), 5, false, "", event);
        try {
            // The clash is caught with nothing written: one date and two prices remain, so the new
            // price is not left behind either.
            db.addEventDateAndPrices(same, Collections.singletonList(new Price("Adult", 1, same)));
            fail("two dates at the same time");
        } catch (SQLException e) {
            assertEquals(1, db.getEventDateDao().countOf());
            assertEquals(2, db.getPriceDao().countOf());
        }
        EventDate later = new EventDate(new DateTime(2030, 5, 2, 19, 0), 5, false, "", event);
        // A date with an empty price list is accepted.
        db.addEventDateAndPrices(later, Collections.emptyList());

        Pair<Optional<EventDate>, List<Price>> previous = db.getPreviousEventDateAndPrices(event.getId());
        // Although the later date was added last, the expected result is the fixture date with its
        // prices in Adult, Child order; an event with no dates gives an empty Optional.
        assertEquals(date.getId(), previous.first.get().getId());
        assertEquals(Arrays.asList("Adult", "Child"), previous.second.stream().map(Price::getType).collect(Collectors.toList()));
        Event empty = db.addEvent(new Event("Empty", ""));
        assertFalse(db.getPreviousEventDateAndPrices(empty.getId()).first.isPresent());
    }

    @Test
    public void updatingADateChangesAddsAndRemovesPrices() throws Exception {
        reserve("Anna", "040 1", Reservation.Paid.NOT_PAID, 1, 2);
        EventDate edited = new EventDate(new DateTime(2030, 6, 1, 18, 0), 20, true, "moved", event);
        // Taking the stored id makes this an update of the fixture date rather than a new row.
        edited.setId(date.getId());
        // Adult keeps its row with a new amount, Senior is added, and Child, missing from the
        // list, is deleted. Only one of reserve's two ticket rows survives, which shows Adult was
        // updated in place rather than deleted and added again.
        db.updateEventDateAndDeleteUpdateAndAddPrices(edited,
                Arrays.asList(new Price("Adult", 2500, edited), new Price("Senior", 1500, edited)));

        EventDate stored = db.getEventDateDao().queryForId(date.getId());
        assertEquals(20, (int) stored.getMaxReservations());
        assertTrue(stored.getCancelled());
        Map<String, Integer> prices = db.getPriceDao().queryForEq("event_date_id", date.getId()).stream()
                .collect(Collectors.toMap(Price::getType, Price::getAmount));
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Adult", 2500);
        expected.put("Senior", 1500);
        assertEquals(expected, prices);
        // the removed price takes its ticket amounts along
        assertEquals(1, db.getReservationTypeDao().countOf());

        EventDate other = new EventDate(new DateTime(2030, 7, 1, 18, 0), 5, false, "", event);
        db.addEventDateAndPrices(other, Collections.emptyList());
        // Moving the second date onto the first date's new time must fail and leave the second
        // date where it was.
        other.setDate(stored.getDate());
        try {
            db.updateEventDateAndDeleteUpdateAndAddPrices(other, Collections.emptyList());
            fail("moved onto a date in use");
        } catch (SQLException e) {
            assertEquals(new DateTime(2030, 7, 1, 18, 0), db.getEventDateDao().queryForId(other.getId()).getDate());
        }
    }

    @Test
    public void deletingADateRemovesItsReservations() throws Exception {
        reserve("Anna", "040 1", Reservation.Paid.PAID, 1, 0);
        // delete returns the number of rows removed; the date's reservation and both prices go
        // with it.
        assertEquals(1, db.getEventDateDao().delete(date));
        assertEquals(0, db.getReservationDao().countOf());
        assertEquals(0, db.getPriceDao().countOf());
    }

    @Test
    public void countsLeaveOutUnpaidAndCancelledDates() throws Exception {
        // On the fixture date there are 2+1 paid tickets, 1+0 on the spot and 0+2 unpaid, so 6
        // tickets in all and 3 paid.
        reserve("Anna", "040 1", Reservation.Paid.PAID, 2, 1);
        reserve("Bert", "050 2", Reservation.Paid.ON_THE_SPOT, 1, 0);
        reserve("Cecil", "050 3", Reservation.Paid.NOT_PAID, 0, 2);
        // A cancelled date with 7 places and one paid reservation of 4 tickets.
        EventDate cancelled = new EventDate(new DateTime(2030, 5, 3, 19, 0), 7, true, "", event);
        Price cancelledPrice = new Price("Adult", 100, cancelled);
        db.addEventDateAndPrices(cancelled, Collections.singletonList(cancelledPrice));
        Reservation r = new Reservation("Dan", "1", "", "", Reservation.Paid.PAID, new DateTime(), "", cancelled);
        db.getReservationDao().create(r);
        db.getReservationTypeDao().create(new ReservationType(4, r, cancelledPrice));

        // Per date, every payment state counts toward the total of 6 but only PAID counts as paid,
        // giving 3; the cancelled date still reports its own 4.
        assertEquals(6, db.getReservations(date));
        assertEquals(3, db.getPaidReservations(date));
        assertEquals(4, db.getReservations(cancelled));
        // Event totals leave out the cancelled date: 6 and 3 tickets, and 10 places rather than 10
        // + 7.
        assertEquals(6, db.getTotalReservations(event));
        assertEquals(3, db.getTotalPaidReservations(event));
        assertEquals(10, db.sumOfAllMaxReservations(event));
    }

    @Test
    public void reservationsAreFoundByNameOrPhone() throws Exception {
        reserve("Anna Berg", "040 123", Reservation.Paid.PAID, 1, 0);
        reserve("Bert Anders", "050 999", Reservation.Paid.PAID, 1, 0);

        // The lower-case query finds the stored capitalised name, so the name match ignores case;
        // each hit carries its date as first.
        List<Triple<EventDate, Reservation, SearchType>> byName = db.findReservation("anna", SearchType.NAME);
        assertEquals(1, byName.size());
        assertEquals("Anna Berg", byName.get(0).second.getName());
        assertEquals(date.getId(), byName.get(0).first.getId());

        List<Triple<EventDate, Reservation, SearchType>> byPhone = db.findReservation("999", SearchType.PHONE);
        assertEquals("Bert Anders", byPhone.get(0).second.getName());
        // A phone search does not look at names.
        assertTrue(db.findReservation("Berg", SearchType.PHONE).isEmpty());
    }

    @Test
    public void accountingSumsPaidTicketsWithinFiltersAndRange() throws Exception {
        // The sums below are checked with this symbol.
        AppPreferences.setCurrencySymbol("EUR");
        reserve("Anna", "1", Reservation.Paid.PAID, 2, 1);
        reserve("Bert", "2", Reservation.Paid.ON_THE_SPOT, 5, 5);
        Event play = db.addEvent(new Event("Play", ""));
        EventDate playDate = new EventDate(new DateTime(2030, 8, 1, 12, 0), 5, false, "", play);
        Price playPrice = new Price("Seat", 300, playDate);
        db.addEventDateAndPrices(playDate, Collections.singletonList(playPrice));
        Reservation r = new Reservation("Cecil", "3", "", "", Reservation.Paid.PAID, new DateTime(2030, 4, 1, 12, 0), "", playDate);
        db.getReservationDao().create(r);
        db.getReservationTypeDao().create(new ReservationType(3, r, playPrice));

        StringBuilder all = new StringBuilder();
        // Empty filters and null bounds take every event, and only PAID tickets count. Adult 2 and
        // Child 1 give 2 × 2000 + 1000 = 5000, shown as 50 EUR, while the 5 + 5 paid on the spot
        // are left out; Play's 3 seats × 300 = 900 show as 9 EUR.
        db.addAccountingData(new HashMap<>(), null, null, all);
        assertTrue(all.toString(), all.toString().contains("Adult 2"));
        assertTrue(all.toString(), all.toString().contains("Child 1"));
        assertTrue(all.toString(), all.toString().contains("50 EUR"));
        assertTrue(all.toString(), all.toString().contains("Seat 3"));
        assertTrue(all.toString(), all.toString().contains("9 EUR"));

        Map<Long, List<Long>> filters = new HashMap<>();
        // A filter maps an event id to a list of its date ids, and only the filtered event is
        // reported.
        filters.put(play.getId(), Collections.singletonList(playDate.getId()));
        StringBuilder filtered = new StringBuilder();
        db.addAccountingData(filters, null, null, filtered);
        assertTrue(filtered.toString().startsWith("Play"));
        assertFalse(filtered.toString().contains("Concert"));

        StringBuilder outside = new StringBuilder();
        // The bounds apply to the paid time, not the event dates. A start one day after the paid
        // time counts nothing, though each type is still listed with 0, while a range from a month
        // before to that same day takes the 2 paid adult tickets.
        db.addAccountingData(new HashMap<>(), new DateTime(2030, 4, 2, 0, 0), null, outside);
        assertTrue(outside.toString(), outside.toString().contains("Adult 0"));
        assertTrue(outside.toString(), outside.toString().contains("Seat 0"));
        StringBuilder inside = new StringBuilder();
        db.addAccountingData(new HashMap<>(), new DateTime(2030, 3, 1, 0, 0), new DateTime(2030, 4, 2, 0, 0), inside);
        assertTrue(inside.toString(), inside.toString().contains("Adult 2"));
    }

    @Test
    public void lockIsTakenOnceAndReleasedOnce() throws Exception {
        // lock returns true only when it takes a free lock, so a second call gets false.
        assertTrue(db.lock());
        assertFalse(db.lock());
        db.unlock();
        try {
            // Unlocking an unlocked database throws, and the lock can still be taken afterwards.
            db.unlock();
            fail("unlocked an unlocked database");
        } catch (DatabaseNotLockedException e) {
            assertTrue(db.lock());
        }
    }

    @Test
    public void backupIsCheckedAndRestoreClearsTheLock() throws Exception {
        reserve("Anna", "1", Reservation.Paid.PAID, 1, 0);
        // The database stays locked while the file is checked, copied and restored.
        db.lock();
        Database.quickCheck(db.getFile());
        File target = new File(folder.getRoot(), "events.bak");
        Database.backup(db.getFile(), target.getPath());
        // restore runs on the copy; opening the copy afterwards finds the reservation and a free
        // lock.
        Database.restore(target.getPath());

        Database copy = DatabaseFactory.getDatabase(target.getPath());
        assertEquals(1, copy.getReservationDao().countOf());
        assertTrue(copy.lock());

        File broken = folder.newFile("broken.sqlite");
        // A file of 4096 zero bytes must be refused.
        Files.write(broken.toPath(), new byte[4096]);
        try {
            Database.quickCheck(broken.getPath());
            fail("an empty page passed the check");
        } catch (SQLException expected) {
            // the check, or the driver before it, refuses the file
        }
    }
}
