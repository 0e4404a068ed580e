package fi.quaroro.julaiti.noreservations.gui;

/**
 * Used when there is too many reservations.
 */
public class TooManyReservationsException extends Exception {
	/**
	 * Thrown when the summed reservation amounts exceed the event maximum.
	 */
	public TooManyReservationsException(String message) {
		super(message);
	}
}
