package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.database.Reservation;
import fi.quaroro.julaiti.noreservations.database.ReservationType;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;

/**
 * Class for storing all the data in the table.
 */
public class TableModelData {
	/**
	 * Class to store all reservation data for each row.
	 */
	public static class Row {
		/**
		 * prices and reservationTypes are parallel lists: entry i of one pairs with entry i of the
		 * other. reservationTypes must be at least as long as prices.
		 */
		private List<Price> prices;
		private List<ReservationType> reservationTypes;
		private Reservation reservation;
		private double totalCost = 0;
		private JButton removeButton;

		public Row(Reservation reservation, List<Price> prices, List<ReservationType> reservationTypes) {
			this.reservation = reservation;
			this.prices = prices;
			this.reservationTypes = reservationTypes;
			this.removeButton = new JButton();

			// The total is computed once here and converted from integer money. Later amount
			// changes do not update it unless the total cost column is set.
			this.totalCost = Price.integerMoneyToDouble(getTotalCost());
		}

		/**
		 * Leaves every field null, so getValueAt and getTotalCost fail until the fields are
		 * filled.
		 */
		public Row() {}

		/**
		 * @return The object at column.
		 */
		public Object getValueAt(int column) {
			if (column == TableIndexes.COLUMN_NAME_INDEX)
				return reservation.getName();
			else if (column == TableIndexes.COLUMN_PHONE_INDEX)
				return reservation.getPhone();
			else if (column == TableIndexes.COLUMN_EMAIL_INDEX)
				return reservation.getEmail();
			else if (column == TableIndexes.COLUMN_ADDRESS_INDEX)
				return reservation.getAddress();
			else if (TableIndexes.isPriceIndex(column)) {
				// Price columns map to an index into reservationTypes, not into the column range.
				int i = TableIndexes.getReservationTypeIndexFromColumnIndex(column);
				return reservationTypes.get(i).getAmount();
			} else if (column == TableIndexes.columnTotalCostIndex)
				return totalCost;
			else if (column == TableIndexes.columnPaidIndex)
				return reservation.getPaidAsString();
			else if (column == TableIndexes.columnPaidTimeIndex) {
				// A missing paid date is returned as null, so the cell shows empty.
				org.joda.time.DateTime dt = reservation.getPaidDate();
				if(dt == null)
					return null;
				return Utils.jodaDTtojavaLDT(dt);
			}
			else if (column == TableIndexes.columnMiscIndex)
				return reservation.getMisc();
			else if (column == TableIndexes.columnButtonIndex)
				return removeButton;
			else
				throw new IllegalArgumentException(R.getString("TableModelData.illegalColumn") + column);
		}

		/**
		 * Set object to column
		 */
		public void setValueAt(Object value, int column) {
			// value must have the type the column expects, or the cast throws ClassCastException.
			if (column == TableIndexes.COLUMN_NAME_INDEX)
				reservation.setName((String) value);
			else if (column == TableIndexes.COLUMN_PHONE_INDEX)
				reservation.setPhone((String) value);
			else if (column == TableIndexes.COLUMN_EMAIL_INDEX)
				reservation.setEmail((String) value);
			else if (column == TableIndexes.COLUMN_ADDRESS_INDEX)
				reservation.setAddress((String) value);
			else if (TableIndexes.isPriceIndex(column)) {
				int i = TableIndexes.getReservationTypeIndexFromColumnIndex(column);
				reservationTypes.get(i).setAmount((Integer) value);
			} else if (column == TableIndexes.columnTotalCostIndex)
				totalCost = (double) value;
			else if (column == TableIndexes.columnPaidIndex)
				reservation.setPaid((String) value);
			else if (column == TableIndexes.columnPaidTimeIndex) {
				if(value == null)
					reservation.setPaidDate(null);
				else {
					LocalDateTime ldt = (LocalDateTime) value;
					org.joda.time.DateTime dt = EventDate.localDateAndTimeToDateTime(ldt.toLocalDate(), ldt.toLocalTime());
					reservation.setPaidDate(dt);
				}
			}
			else if (column == TableIndexes.columnMiscIndex)
				reservation.setMisc((String) value);
			else if (column == TableIndexes.columnButtonIndex)
				removeButton = (JButton) value;
			else
				throw new IllegalArgumentException(R.getString("TableModelData.illegalColumn") + column);
		}

		/**
		 * @return How much this row will cost.
		 */
		public int getTotalCost() {
			// Example: prices 1000 and 500 with amounts 2 and 1 give 2500, still in integer money
			// units.
			int total = 0;
			for (int i = 0; i < prices.size(); i++)
				total += (prices.get(i).getAmount() * reservationTypes.get(i).getAmount());

			return total;
		}

		public Reservation getReservation() {
			return reservation;
		}

		public List<ReservationType> getReservationTypes() {
			return reservationTypes;
		}
	}

	private EventDate eventDate;

	private List<Row> rows = new ArrayList<>();
	/**
	 * Holds the ids of rows loaded from the database, so a save can find which of them were
	 * removed from the view.
	 */
	private List<Long> reservationIdsFromDatabase = new ArrayList<>();
	private List<Price> prices;

	private static final ResourceBundle R = ResourceBundle
			.getBundle("fi.quaroro.julaiti.noreservations.gui.TableModelData");

	public TableModelData(EventDate eventDate, List<Price> prices) {
		this.eventDate = eventDate;
		this.prices = prices;
	}

	/**
	 * Get object from the table model
	 * 
	 * @param row The row in the table
	 * @param column From the column.
	 * @return The object at row x column
	 */
	public Object getValueAt(int row, int column) {
		return rows.get(row).getValueAt(column);
	}

	/**
	 * Set object to the table model
	 * 
	 * @param row The row in the table
	 * @param column From the column.
	 */
	public void setValueAt(Object value, int row, int column) {
		rows.get(row).setValueAt(value, column);
	}

	/**
	 * @return How many rows there is.
	 */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * @param i Row in the table.
	 * @return how much this row will cost
	 */
	public int getTotalCost(int i) {
		return rows.get(i).getTotalCost();
	}

	/**
	 * Add also one empty row into table
	 */
	public void addEmptyRow() {
		// The name starts empty, and validateRows rejects empty names, so the user must fill it in
		// before saving.
		Reservation res = new Reservation("", "", "", "", Reservation.Paid.NOT_PAID, null, "", eventDate);

		// create list for ReservationTypes
		List<ReservationType> types = new ArrayList<>(prices.size());
		for (Price p : prices) {
			types.add(new ReservationType(0, res, p));
		}

		Row row = new Row(res, prices, types);

		rows.add(row);
	}

	/**
	 * Get rows from database and add them to this table model.
	 * 
	 * @return number of rows added
	 * @throws SQLException If there is data retrieval error from database.
	 * @throws IOException If there is an error with the database driver.
	 */
	public int addRowsFromDatabase() throws SQLException, IOException {
		Database db = DatabaseFactory.getDatabase();
		List<Row> rowsFromDb = db.getReservationsAndReservationTypesAsRows(eventDate, prices);

		// Only rows loaded from the database are tracked. Rows from addEmptyRow never enter the id
		// list.
		rowsFromDb.stream().forEach((r) -> {
			rows.add(r);
			reservationIdsFromDatabase.add(r.getReservation().getId());
		});

		return rowsFromDb.size();
	}

	public void removeRow(int i) {
		// The id list is left alone. A removed database row is detected at save time because its
		// id no longer matches a row.
		rows.remove(i);
	}

	/**
	 * Saves data to database.
	 * 
	 * @throws SQLException If there is data retrieval error from database.
	 * @throws IOException If there is an error with the database driver.
	 * @throws InvalidRowException If a row is invalid before sending data to database.
	 * @throws TooManyReservationsException When there is too many reservations
	 */
	public void saveDataToDatabase() throws SQLException, IOException, InvalidRowException,
			TooManyReservationsException {
		// Validation runs first, so nothing is deleted when a row is invalid.
		validateRows();
		
		// remove all reservations ids that came from database 
		// because those are currently present in view
		rows.stream().forEach((r) -> {
			// This removes by value, the Long overload, not by position. Ids that are not in the
			// list are ignored. The list is changed in place and not refilled here.
			reservationIdsFromDatabase.remove(r.getReservation().getId());
		});

		// now reservationIdsFromDatabase has only such reservations that has been deleted
		// from view
		Database db = DatabaseFactory.getDatabase();

		// Deletes run before create or update, using only ids absent from the current rows.
		db.deleteDeletedRows(reservationIdsFromDatabase);
		db.createOrUpdateReservationsAndReservationsTypes(rows);
	}

	/**
	 * Checks if data is valid and can be sent to database.
	 */
	private void validateRows() throws InvalidRowException, TooManyReservationsException {
		int[] reservations = getReservations();
		// Index 0 is the booked total and index 1 the maximum. Equal counts are allowed.
		if (reservations[0] > reservations[1])
			throw new TooManyReservationsException(R.getString("TableModelData.tooManyReservationsError"));

		for (int i = 0; i < rows.size(); i++) {
			Reservation res = rows.get(i).getReservation();

			if (res.getName().isEmpty()) {
				// The message shows 1-based row and column numbers.
				throw new InvalidRowException(i, TableIndexes.COLUMN_NAME_INDEX, R.getString("TableModelData.invalidRowError.name") + (i + 1)
						+ R.getString("TableModelData.invalidRowError.column") + (TableIndexes.COLUMN_NAME_INDEX + 1));
			}

			// A paid reservation requires a paid date.
			if (res.getPaid() == Reservation.Paid.PAID) {
				if (res.getPaidDate() == null) {
					throw new InvalidRowException(
							i,
							TableIndexes.columnPaidTimeIndex,
							R.getString("TableModelData.invalidRowError.timePaid")
							+ R.getString("TableModelData.invalidRowError.row") + (i + 1)
							+ R.getString("TableModelData.invalidRowError.column")
							+ (TableIndexes.columnPaidTimeIndex + 1));
				}
			}
		}
	}

	/**
	 * Recomputed from the current amounts, unlike the total cached in each Row.
	 */
	public int getTotalCost() {
		int total = 0;

		for (Row r : rows) {
			for (int i = 0; i < prices.size(); i++) {
				total += (prices.get(i).getAmount() * r.getReservationTypes().get(i).getAmount());
			}
		}

		return total;
	}

	public int getTotalPaidCost() {
		int total = 0;

		for (Row r : rows) {
			List<ReservationType> types = r.getReservationTypes();
			for (int i = 0; i < prices.size(); i++) {
				// Only paid rows count.
				if (r.getReservation().getPaid() == Reservation.Paid.PAID) {
					total += (prices.get(i).getAmount() * types.get(i).getAmount());
				}
			}
		}

		return total;
	}

	public int[] getReservations() {
		// Returns {booked, max}. Example: rows with amounts 2+1 and 3 against a maximum of 5 give
		// {6, 5}.
		int[] reservations = { 0, eventDate.getMaxReservations() };

		for (Row r : rows) {
			reservations[0] += r.getReservationTypes().stream().mapToInt(ReservationType::getAmount)
					.reduce(0, (a, b) -> a + b);
		}

		return reservations;
	}

	public int[] getPaidReservations() {
		int[] reservations = { 0, eventDate.getMaxReservations() };

		for (Row r : rows) {
			if (r.getReservation().getPaid() == Reservation.Paid.PAID) {
				reservations[0] += r.getReservationTypes().stream().mapToInt(ReservationType::getAmount)
						.reduce(0, (a, b) -> a + b);
			}
		}

		return reservations;
	}
}
