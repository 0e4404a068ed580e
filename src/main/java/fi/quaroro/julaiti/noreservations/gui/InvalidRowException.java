package fi.quaroro.julaiti.noreservations.gui;

/**
 * Used when a row of the reservations table cannot be saved.
 */
public class InvalidRowException extends Exception {
	/**
	 * Stored as given; nothing checks that the cell exists in the table.
	 */
	private final int row;
	private final int column;

	/**
	 * @param row The row of the offending cell.
	 * @param column The column of the offending cell.
	 * @param message The reason shown to the user.
	 */
	public InvalidRowException(int row, int column, String message) {
		// The message is shown to the user as it is.
		super(message);
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
