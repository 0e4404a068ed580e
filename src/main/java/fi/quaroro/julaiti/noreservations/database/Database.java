package fi.quaroro.julaiti.noreservations.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.DataSourceConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fi.quaroro.julaiti.noreservations.gui.TableModelData;
import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Pair;
import fi.quaroro.julaiti.noreservations.tools.SearchType;
import fi.quaroro.julaiti.noreservations.tools.Triple;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

/**
 * Entry and exit point to/from database. ORMlite is used to access the SQLite database data as plain Objects.
 * <p>
 * This {@code Database} class handles the connection (ConnectionSource) to the embedded SQLite database and
 * runs cross table operations in transactions.
 * <p>
 * Making a new Database object does not guarantee that there is an actual connection to a database file. Use {@link #connect()} to establish a connection.
 * Close database connection with {@link #close()}.
 *
 */
public class Database
{
	private String file;
	private ConnectionSource conn;

	// DAO's
	private Dao<Event, Long> eventDao;
	private Dao<EventDate, Long> eventDateDao;
	private Dao<Reservation, Long> reservationDao;
	private Dao<ReservationType, Long> reservationTypeDao;
	private Dao<Price, Long> priceDao;
	private Dao<Lock, Long> lockDao;

	private static final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.Database");


	public Dao<Event, Long> getEventDao() { return eventDao; }
	public Dao<EventDate, Long> getEventDateDao() { return eventDateDao; }
	public Dao<Price, Long> getPriceDao() { return priceDao; }
	public Dao<Reservation, Long> getReservationDao() { return reservationDao; }
	public Dao<ReservationType, Long> getReservationTypeDao() { return reservationTypeDao; }
	public Dao<Lock, Long> getLockDao() { return lockDao; }


	/**
	 * Stores the database file name only; no connection is made here.
	 *
	 * @param file path and filename of the database file that this {@code Database} will be handling.
	 */
	public Database(String file)
	{
		this.file = file;
	}


	/**
	 * Returns name of the database file handled by this Database.
	 *
	 * @return the file which this database represents
	 */
	public String getFile() { return file; }


	/**
	 * Creates a connection to a database, creates missing database tables and the DAO objects.
	 *
	 * @throws SQLException If there is problem with an SQL statement
	 */
	public void init() throws SQLException
	{
		connect();

		// create database tables as necessary
		Class<?>[] classes = {Event.class, EventDate.class, ReservationType.class, Reservation.class, Price.class, Lock.class};
		// Tables are created in this order so that referenced tables exist before the tables that
		// point to them.
		for (Class<?> c: classes)
			TableUtils.createTableIfNotExists(conn, c);

		// create DAO objects that handle queries to tables
		eventDao = DaoManager.createDao(conn, Event.class);
		eventDateDao = DaoManager.createDao(conn, EventDate.class);
		reservationDao = DaoManager.createDao(conn, Reservation.class);
		reservationTypeDao = DaoManager.createDao(conn, ReservationType.class);
		priceDao = DaoManager.createDao(conn, Price.class);
		lockDao = DaoManager.createDao(conn, Lock.class);

		// Must run after lockDao is created, since it reads and writes through it.
		addLockedRowIfNotExists();
	}


	/**
	 * Creates a connection to a database.
	 *
	 * @throws SQLException If there is an error accessing the database.
	 */
	public void connect() throws SQLException
	{
		String dbUrl = "jdbc:sqlite:" + file;

		// enable foreign key constraints
		SQLiteConfig conf = new SQLiteConfig();
		// SQLite leaves foreign keys off per connection by default; both settings turn enforcement
		// on.
		conf.setPragma(SQLiteConfig.Pragma.FOREIGN_KEYS, "ON");
		conf.enforceForeignKeys(true);

		SQLiteDataSource dataSource = new SQLiteDataSource(conf);
		dataSource.setUrl(dbUrl);
		// connect to the database
		conn = new DataSourceConnectionSource(dataSource, dbUrl);
	}


	/**
	 * Closes an existing connection to a database file.
	 *
	 * @throws IOException if the connection could not be closed properly.
	 */
	public void close() throws IOException
	{
		// disconnect from the database
		conn.close();
	}


	/**
	 * Checks if the connection source is open. This does not check if database has been deleted during
	 * the program running.
	 *
	 * @return true if the connection source of this {@code Database} object is open.
	 */
	public boolean isOpen()
	{
		// Checks only the ORMlite connection source for the Event table, not whether the file
		// still exists.
		return conn.isOpen("Event"); // this method does not check actual connection to database file!
	}


	/**
	 * Adds Event to database and checks if the event name already exists.
	 *
	 * @param e New event to add to the database
	 * @return the added event
	 * @throws SQLException If there is an error accessing the database.
	 */
	public Event addEvent(Event e) throws SQLException
	{
		return TransactionManager.callInTransaction(conn,
			() ->
			{
				// The name check and create run in one transaction, so a failing check leaves
				// nothing written.
				if (!eventDao.queryForEq("name", e.getName()).isEmpty())
					throw new SQLException(R.getString("Database.sameEventNameError"));

				eventDao.create(e);
				return e;
			});
	}


	/**
	 * Checks if parameter {@code name} exists in any other event with different id {@code id}.
	 * Updates event with new name and new description, and refreshes the new event object from database to contain latest changes.
	 *
	 * @param id Id of the Event to update, Long because ORMlite uses Long.
	 * @param name New name for the Event
	 * @param description New description for the Event
	 * @return updated event
	 * @throws SQLException If there is an error accessing the database.
	 */
	public Event updateEvent(Long id, String name, String description) throws SQLException
	{
		return TransactionManager.callInTransaction(conn,
			() ->
			{
				// The own id is excluded so that saving an event with its unchanged name does not
				// fail.
				long sameNames = eventDao.queryBuilder().where().ne("id", id).and().eq("name", name).countOf();
				if (sameNames != 0)
					throw new SQLException(R.getString("Database.sameEventNameError")); // name of the event already exists in database

				Event e = eventDao.queryForId(id);
				e.setName(name);
				e.setDescription(description);
				eventDao.update(e);
				eventDao.refresh(e);

				return e;
			});
	}


	/**
	 * Returns how many reservations have been made to event date {@code ed}. Returns 0 if nobody has reserved this date yet.
	 *
	 * @param ed eventDate for which reservations need to be counted
	 * @return total reservations made to EventDate given as parameter
	 * @throws SQLException If there is an error accessing the database.
	 */
	public int getReservations(EventDate ed) throws SQLException
	{
		int n = 0;
		List<Reservation> res = reservationDao.queryForEq("event_date_id", ed.getId());
		for (Reservation r: res)
		{
			List<ReservationType> types = reservationTypeDao.queryForEq("reservation_id", r.getId());
			for (ReservationType t: types)
				n += t.getAmount();
		}
		return n;
	}


	/**
	 * Returns how many reservations for the given EventDate has been made that have been paid for. Returns 0 if no Reservations made, at least no paid ones.
	 *
	 * @param ed EventDate for which reservations need to be counted
	 * @return paid reservations for given EventDate
	 * @throws SQLException If there is an error accessing the database.
	 */
	public int getPaidReservations(EventDate ed) throws SQLException
	{
		int n = 0;
		List<Reservation> res = reservationDao.queryForEq("event_date_id", ed.getId());
		for (Reservation r: res)
		{
			// Only reservations marked paid are counted.
			if (r.getPaid() != Reservation.Paid.PAID)
				continue;

			List<ReservationType> types = reservationTypeDao.queryForEq("reservation_id", r.getId());
			for (ReservationType t: types)
				n += t.getAmount();
		}
		return n;
	}


	/**
	 * Returns total sum of reservations made to all EventDates of the Event. This excludes {@code EventDate}s that have been cancelled.
	 *
	 * @param e Event in which all EventDates reservations should be totaled
	 * @return all reservations for the {@code Event}
	 * @throws SQLException If there is an error accessing the database.
	 */
	public int getTotalReservations(Event e) throws SQLException
	{
		int n = 0;
		List<EventDate> eds = eventDateDao.queryForEq("event_id", e.getId());
		for (EventDate ed: eds)
		{
			if (ed.getCancelled())
				continue;
			n += getReservations(ed);
		}
		return n;
	}


	/**
	 * Returns total sum of paid reservations made to all {@code EventDate}s of the Event. This excludes {@code EventDate}s that have been cancelled.
	 *
	 * @param e Event in which all {@code EventDates} reservations should be totaled
	 * @return all paid reservations for Event
	 * @throws SQLException If there is an error accessing the database.
	 */
	public int getTotalPaidReservations(Event e) throws SQLException
	{
		int n = 0;
		List<EventDate> eds = eventDateDao.queryForEq("event_id", e.getId());
		for (EventDate ed: eds)
		{
			if (ed.getCancelled())
				continue;
			n += getPaidReservations(ed);
		}
		return n;
	}


	/**
	 * Returns total sum of all maxReservations from the not cancelled {@code EventDate}s for the {@code Event} given as an argument.
	 *
	 * @param e Event in which all {@code EventDates} maxReservations should be totaled
	 * @return sum of maxReservations
	 * @throws SQLException If there is an error accessing the database.
	 */
	public int sumOfAllMaxReservations(Event e) throws SQLException
	{
		QueryBuilder<EventDate, Long> qb = eventDateDao.queryBuilder();
		qb.where().eq("event_id", e.getId()).and().ne("cancelled", true);
		// Only max_reservations is selected, so the returned EventDates have other fields unset;
		// with no matching rows the sum is 0.
		return qb.selectColumns("max_reservations").query().stream().mapToInt(EventDate::getMaxReservations).reduce(0, (a, b) -> a + b);
	}


	/**
	 * @param ed    New EventDate that will be added to database
	 * @param prices Collection of prices that will be added to database table Price
	 * @throws SQLException     If there is an error accessing the database.
	 */
	public void addEventDateAndPrices(EventDate ed, List<Price> prices) throws SQLException
	{
		TransactionManager.callInTransaction(conn,
			() ->
			{
				// if there already is ED with the same date in the event, fail
				long sameDates = eventDateDao.queryBuilder().where().eq("event_id", ed.getEvent().getId()).and().eq("date", ed.getDate()).countOf();
				if (sameDates != 0)
				{
					throw new SQLException(R.getString("Database.sameEventDateDateTimeError"));
				}
				else
				{
					// create EventDate and prices to database
					eventDateDao.create(ed);

					for (Price p : prices)
						priceDao.create(p);

				}
				return null;
			});
	}


	/**
	 * Updates EventDate given as an argument. Checks if there is another EventDate with the same DateTime for the same Event.
	 * <p>
	 * Deletes prices in database whose types are not in the given list, updates changed Prices and adds new ones.
	 *
	 * @param ed EventDate to update in database
	 * @param prices List of current Prices in GUI prices table
	 * @throws SQLException             If there is an error accessing the database.
	 */
	public void updateEventDateAndDeleteUpdateAndAddPrices(EventDate ed, List<Price> prices) throws SQLException
	{
		TransactionManager.callInTransaction(conn,
				() ->
				{
					// do not save to Prices if the date already exists for the event
					long sameDates = eventDateDao.queryBuilder().where().ne("id", ed.getId()).and().eq("date", ed.getDate()).and().eq("event_id", ed.getEvent().getId()).countOf();
					if (sameDates != 0)
					{
						throw new SQLException(R.getString("Database.sameEventDateDateTimeError"));
					}
					else
					{
						// The EventDate is updated before prices are touched; any exception rolls
						// the whole transaction back, including this update.
						eventDateDao.update(ed);
						eventDateDao.refresh(ed);

						// delete all rows in the table Price of this event date whose type is not found in gui prices table
						List<String> guiTypes = prices.stream().map(Price::getType).collect(Collectors.toList());
						DeleteBuilder<Price, Long> deleteQB = priceDao.deleteBuilder();
						// An empty gui type list makes notIn match every type, deleting all prices
						// of this EventDate.
						deleteQB.where().eq("event_date_id", ed.getId()).and().notIn("type", guiTypes);
						deleteQB.delete();

						// query for a price with the same type but different amount (to be updated)
						QueryBuilder<Price, Long> updateQb = priceDao.queryBuilder();
						SelectArg type = new SelectArg();
						SelectArg amount = new SelectArg();
						// Only a row whose amount differs is returned, so unchanged prices are
						// never rewritten.
						updateQb.where().eq("event_date_id", ed.getId()).and().eq("type", type).and().not().eq("amount", amount);
						PreparedQuery<Price> preparedUpdate = updateQb.prepare();

						// query for a price with the same type (if none, the price is added)
						QueryBuilder<Price, Long> addQb = priceDao.queryBuilder();
						SelectArg notType = new SelectArg();
						addQb.where().eq("event_date_id", ed.getId()).and().eq("type", notType);
						PreparedQuery<Price> preparedAdd = addQb.prepare();

						for (Price p : prices) // "add or replace type"
						{
							// Price types are expected to be unique per EventDate, so this query
							// finds either one row or none.
							notType.setValue(p.getType()); // each price type must be unique --> 1 or 0
							if (priceDao.queryForFirst(preparedAdd) == null) // no price with this type --> create and add to database new Price
							{
								priceDao.create(p);
							}
							else // price with matching type found --> update price
							{
								type.setValue(p.getType());
								amount.setValue(p.getAmount()); // update price only if it is different than old one

								Price dbPrice = priceDao.queryForFirst(preparedUpdate);
								if (dbPrice != null)
								{
									dbPrice.setAmount(p.getAmount());
									priceDao.update(dbPrice); // update selected price in the database
									priceDao.refresh(dbPrice);
								}
							}
						}
					}
					return null;
				});
	}


	/**
	 * Create or update Reservation and ReservationType by adding them to database. Both objects are included in a Row because GUI table can be used to update both objects.
	 *
	 * @param rows Rows to get Reservation and ReservationType from
	 * @throws SQLException If there is an error accessing the database.
	 */
	public void createOrUpdateReservationsAndReservationsTypes(List<TableModelData.Row> rows) throws SQLException, IOException
	{
		TransactionManager.callInTransaction(conn,
				() ->
				{
					Dao<Reservation, Long> resDao = getReservationDao();
					Dao<ReservationType, Long> resTypeDao = getReservationTypeDao();
					for (TableModelData.Row row : rows)
					{
						// create/update Reservation
						Reservation r = row.getReservation();
						resDao.createOrUpdate(r);

						// create/update ReservationType list
						List<ReservationType> types = row.getReservationTypes(); // order in ReservationTypes list (price) and Prices' order are equivalent
						for (ReservationType t : types)
						{
							// refresh the reservation from database before saving each of its ReservationTypes
							getReservationDao().refresh(r);

							resTypeDao.createOrUpdate(t);
						}
					}
					return null;
				});
	}


	/**
	 * List of rows that includes Reservation and its ReservationTypes objects. Rows are used to populate GUI table.
	 * Each row has one ReservationType per Price; missing ones are created with amount 0.
	 *
	 * @param eventDate {@code EventDate} in which to search
	 * @param prices {@code Prices} of EventDate
	 *
	 * @return Rows made of {@code reservation}, {@code ReservationType}s and {@code Price}s
	 *
	 * @throws SQLException If there is an error accessing the database.
	 */
	public List<TableModelData.Row> getReservationsAndReservationTypesAsRows(EventDate eventDate, List<Price> prices) throws SQLException, IOException
	{
		return TransactionManager.callInTransaction(conn,
			() ->
			{
				List<Reservation> reservations = getReservationDao().queryForEq("event_date_id", eventDate.getId());
				Dao<ReservationType, Long> rtDao = getReservationTypeDao();
				QueryBuilder<ReservationType, Long> rtQb = rtDao.queryBuilder();
				SelectArg resArg = new SelectArg();
				SelectArg priceArg = new SelectArg();
				PreparedQuery<ReservationType> rtPq = rtQb.where().eq("reservation_id", resArg).and().eq("price_id", priceArg).prepare();

				List<TableModelData.Row> rows = new ArrayList<>();
				for (Reservation r: reservations)
				{
					// Types are added in the same order as prices, so index i of types belongs to
					// prices.get(i).
					List<ReservationType> types = new ArrayList<>(prices.size());
					for (Price p: prices)
					{
						resArg.setValue(r.getId());
						priceArg.setValue(p.getId());
						ReservationType rt = rtDao.queryForFirst(rtPq);
						// Placeholder types with amount 0 are not saved here; they only keep the
						// row aligned with the prices list.
						if (rt == null) // making sure each price has a ReservationType
							rt = new ReservationType(0, r, p);

						types.add(rt);
					}

					TableModelData.Row row = new TableModelData.Row(r, prices, types);

					rows.add(row);
				}

				return rows;
		});
	}


	/**
	 * Deletes the Reservations with the given ids.
	 *
	 * @param deletedRowIds ids of the Reservations to delete
	 * @throws SQLException If there is an error accessing the database.
	 */
	public void deleteDeletedRows(List<Long> deletedRowIds) throws SQLException, IOException
	{
		TransactionManager.callInTransaction(conn,
			() ->
			{
				getReservationDao().deleteIds(deletedRowIds);
				return null;
			});
	}


	/**
	 * Returns the EventDate with the lowest id of the Event and its Prices, or an empty {@code Optional} and an empty List for Prices if the {@code Event} given as a parameter has no {@code EventDate}s.
	 *
	 * @param id Long id of an Event
	 * @return the {@code EventDate} with the lowest id (if one exists) and its {@code Prices}
	 *
	 * @throws SQLException If there is an error accessing the database.
	 */
	public Pair<Optional<EventDate>, List<Price>> getPreviousEventDateAndPrices(Long id) throws SQLException, IOException
	{
		return TransactionManager.callInTransaction(conn,
			() ->
			{
				EventDate eventDate = getEventDateDao().queryBuilder().orderBy("id", true).where().eq("event_id", id).queryForFirst();
				Optional<EventDate> ed = Optional.ofNullable(eventDate);
				List<Price> prices = new ArrayList<>();
				if (ed.isPresent())
				{
					prices = getPriceDao().queryForEq("event_date_id", ed.get().getId());
				}
				return new Pair<>(ed, prices);
			});
	}


	/**
	 * Appends accounting data (paid reservations per price and total sum per EventDate) to the given StringBuilder.
	 *
	 * @param filters Event ids mapped to the EventDate ids to include; empty map includes all Events
	 * @param from
	 * @param to
	 * @param sb
	 *
	 * @throws SQLException if there is an error accessing the database.
	 * @throws IOException
	 */
	public void addAccountingData(Map<Long, List<Long>> filters, DateTime from, DateTime to, StringBuilder sb) throws SQLException, IOException
	{
		TransactionManager.callInTransaction(conn,
			() ->
			{
				// get events that need accounting
				Set<Long> eventIds = filters.keySet();
				List<Event> events;
				if (eventIds.isEmpty())
					events = getEventDao().queryForAll(); // there is no filter
				else
					events = getEventDao().queryBuilder().where().in("id", eventIds).query();

				// prepare query for EventDates of Event found in filter
				SelectArg eventIdArgAll = new SelectArg();
				PreparedQuery<EventDate> edPqAll = getEventDateDao().queryBuilder().where().eq("event_id", eventIdArgAll).and().eq("cancelled", false).prepare();

				// prepare query for getting prices related to EventDate
				SelectArg edIdForPriceArg = new SelectArg();
				PreparedQuery<Price> pricePq = getPriceDao().queryBuilder().where().eq("event_date_id", edIdForPriceArg).prepare();

				// prepare query for getting all paid Reservations related to current EventDate
				SelectArg edIdForResArg = new SelectArg();
				QueryBuilder<Reservation, Long> reservationQb = getReservationDao().queryBuilder();
				Where<Reservation, Long> whereRes = reservationQb.where().eq("event_date_id", edIdForResArg).and().eq("paid", Reservation.Paid.PAID);
				if (from != null)
					whereRes.and().ge("paidDate", from);
				if (to != null)
					whereRes.and().le("paidDate", to);
				reservationQb.prepare();

				// prepare query for getting all ReservationTypes for current EventDate for Price id {@code priceIdArg}
				SelectArg priceIdArg = new SelectArg();

				QueryBuilder<ReservationType, Long> rTypeQb = getReservationTypeDao().queryBuilder();
				rTypeQb.where().eq("price_id", priceIdArg).prepare();
				// The join applies the paid, event date and paidDate conditions of reservationQb,
				// so only paid reservations of the current EventDate in the date range are summed
				// per price.
				PreparedQuery<ReservationType> rTypeJoinedRes = rTypeQb.join(reservationQb).prepare();

				String currency = AppPreferences.getCurrencySymbol();
				String nl = System.lineSeparator();
				String eventDateSeparator = nl + nl + "--------------------------" + nl + nl;

				// write data to string

				for (Event event: events)
				{
					List<Long> eventDateIds = filters.get(event.getId());
					List<EventDate> eventDates;
					if (eventDateIds == null || eventDateIds.isEmpty())
					{
						eventIdArgAll.setValue(event.getId());
						eventDates = getEventDateDao().query(edPqAll); // find all {@code EventDate}s of {@code Event} if there are no {@code EventDate}s found in the filter
					}
					else
					{
						String ids = String.join(",", eventDateIds.stream().map(x -> x.toString()).collect(Collectors.toList()));
						// The filter ids are joined straight into raw SQL; they are Long values,
						// so a list of 3 and 7 yields "id in (3,7)".
						eventDates = getEventDateDao().queryBuilder().where().eq("event_id", event.getId()).and().raw("id in (" + ids + ")").and().eq("cancelled", false).query();
					}

					for (EventDate eventDate: eventDates)
					{
						int totalCost = 0;
						LocalDateTime ldt = eventDate.getDate().toLocalDateTime();
						final DateTimeFormatter format = DateTimeFormat.mediumDateTime();
						sb.append(event.getName()).append(" ").append(ldt.toString(format)).append(nl).append(nl);

						// Both SelectArgs must be set before the prepared queries run; they are
						// reused for every EventDate and Price in the loops.
						edIdForResArg.setValue(eventDate.getId());
						edIdForPriceArg.setValue(eventDate.getId());

						// Get all prices from database that belong to this EventDate
						List<Price> prices = getPriceDao().query(pricePq);
						for (Price price: prices)
						{
							priceIdArg.setValue(price.getId());
							int types = getReservationTypeDao().query(rTypeJoinedRes).stream().mapToInt(ReservationType::getAmount).reduce(0, (a, b) -> a + b);
							// Money is kept as integers; for example 3 tickets at an amount of
							// 1250 add 3750 to totalCost before conversion with
							// integerMoneyToDouble.
							totalCost += types * price.getAmount();

							// append to StringBuilder
							sb.append(price.getType()).append(" ").append(types).append(nl);
						}

						double total = Price.integerMoneyToDouble(totalCost);
						NumberFormat numberFormat = new DecimalFormat("#.##");

						sb.append(nl).append(R.getString("Database.accountingDialog.total")).append(numberFormat.format(total)).append(" ").append(currency).append(eventDateSeparator);
					}
				}

				// remove last separator
				int lastEdSeparator = sb.lastIndexOf(eventDateSeparator);
				if (lastEdSeparator != -1) // separator found
				{
					sb.delete(lastEdSeparator, sb.length());
				}

				return null;
			});
	}


	/**
	 * Locks the database and returns {@code true} if it was not locked before. To unlock, call {@link #unlock()}.
	 *
	 * @return boolean true if the database was not locked before
	 * @throws SQLException If there is an error accessing the database.
	 */
	public boolean lock() throws SQLException
	{
		return TransactionManager.callInTransaction(conn,
			() ->
			{
				Dao<Lock, Long> dao = getLockDao();

				// Relies on the single Lock row created by init; calling this before init leaves
				// the DAO unset.
				Lock lock = dao.queryBuilder().queryForFirst();
				// Read and update happen in one transaction, so the lock state is checked and
				// changed together.
				if (lock.getLocked())
					return false;
				else
					lock.setLocked(true);
				dao.update(lock);

				return true;
			});
	}


	/**
	 * Opens the lock in database. Fails with {@link DatabaseNotLockedException} if the database is not locked.
	 *
	 * @throws SQLException
	 * @throws DatabaseNotLockedException
	 */
	public void unlock() throws SQLException, DatabaseNotLockedException
	{
		try
		{
		TransactionManager.callInTransaction(conn,
				() ->
				{
					Dao<Lock, Long> dao = getLockDao();

					// Same single Lock row as lock(); unlocking an unlocked database throws
					// instead of doing nothing.
					Lock lock = dao.queryBuilder().queryForFirst();
					if (!lock.getLocked())
						throw new DatabaseNotLockedException();
					else
						lock.setLocked(false);
					dao.update(lock);

					return null;
				});
		}
		catch (SQLException e) // the transaction wraps the exception thrown inside it
		{
			if (e.getCause() instanceof DatabaseNotLockedException)
				throw (DatabaseNotLockedException) e.getCause();
			throw e;
		}
	}


	/**
	 * Adds a new, empty, unlocked, row to table Lock if not exists.
	 *
	 * @throws SQLException
	 */
	private void addLockedRowIfNotExists() throws SQLException
	{
		TransactionManager.callInTransaction(conn,
			() ->
			{
				Dao<Lock, Long> dao = getLockDao();

				Lock lock = dao.queryBuilder().queryForFirst();
				if (lock == null)
				{
					lock = new Lock();
					dao.create(lock);
				}
				return null;
			});
	}


	/**
	 * Process search term and returns a list that contains information of: for which EventDate was this one found, found Reservation itself and where exactly in Reservation the term was found.
	 *
	 * @param term
	 * @param searchType
	 * @return a list of Triple objects that have the EventDate of the found Reservation, the Reservation itself, and the search type used
	 *
	 * @throws SQLException
	 * @throws IOException
	 */
	public List<Triple<EventDate, Reservation, SearchType>> findReservation(String term, SearchType searchType) throws SQLException, IOException
	{
		Where<Reservation, Long> where = getReservationDao().queryBuilder().where();
		SelectArg termArg = new SelectArg();
		// Any other search type adds no condition, so the prepared query returns every
		// reservation.
		if (searchType == SearchType.NAME)
			where.like("name", termArg);
		else if (searchType == SearchType.PHONE)
			where.like("phone", termArg);
		// The term is wrapped in wildcards so it matches anywhere in the field; an empty term
		// matches all rows.
		termArg.setValue("%" + term + "%");
		PreparedQuery<Reservation> searchPq = where.prepare();

		List<Triple<EventDate, Reservation, SearchType>> searchPaths = new ArrayList<>();
		for (Reservation r : reservationDao.query(searchPq))
		{
			Triple<EventDate, Reservation, SearchType> triple = new Triple<>(r.getEventDate(), r, searchType);
			searchPaths.add(triple);
		}

		return searchPaths;
	}


	/**
	 * Runs SQLite quick_check on the given database file. The database should be closed before this and reopened after this method.
	 *
	 * @param file
	 * @throws SQLException if the check does not return "ok"
	 */
	public static void quickCheck(String file) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file))
		{
			try (Statement stmt = conn.createStatement())
			{
				final int NUMBER_ERRORS = 10;
				// Asks for at most 10 problem rows; a healthy database returns the single row
				// "ok".
				ResultSet rs = stmt.executeQuery("pragma quick_check(" + NUMBER_ERRORS + ")");
				StringBuilder sb = new StringBuilder(1000);
				while (rs.next())
				{
					String col = rs.getString(1);
					if (col.equals("ok"))
						return;
					else
						sb.append(col).append(System.lineSeparator());
				}
				// Reached only when no row was "ok", and the message lists every reported problem.
				throw new SQLException(R.getString("Database.error.quickCheck") + sb.toString());
			}
		}
	}


	/**
	 * Not to be used during running program!
	 *
	 * @param source
	 * @param target
	 *
	 * @throws SQLException
	 */
	public static void backup(String source, String target) throws SQLException
	{
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + source))
		{
			try (Statement stmt = conn.createStatement())
			{
				stmt.executeUpdate("backup to " + target);
			}
		}
	}


	/**
	 * Not to be used during running program!
	 *
	 * @param file
	 * @throws SQLException
	 */
	public static void restore(String file) throws SQLException
	{
		// An in-memory connection is used as the restore target, then the file itself is opened to
		// clear the lock flag.
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:"))
		{
			try (Statement stmt = conn.createStatement())
			{
				stmt.executeUpdate("restore from " + file);
			}
		}

		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file))
		{
			try (Statement s = c.createStatement())
			{
				// A restored copy may have been taken while locked, so every Lock row is reset to
				// unlocked.
				s.executeUpdate("update Lock set locked = 0");
			}
		}
	}
}
