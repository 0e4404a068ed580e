package fi.quaroro.julaiti.noreservations.gui;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Controls the demo time limits.
 */
public class Demo {

	private static final boolean IS_DEMO = true;
	private static final int APP_STARTS = 3;
	/**
	 * Expiry instant in epoch milliseconds, compared against System.currentTimeMillis.
	 */
	private static final long EXPIRES = 1500293062000L;
	private static final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.Demo");

	/**
	 * Check if the expiration time has passed.
	 *
	 * @return {@code true} if the expiration time has passed and this is a demo,
	 *         {@code false} otherwise.
	 */
	public static boolean isExpired() {
		if (IS_DEMO) {
			long now = System.currentTimeMillis();
			return now > EXPIRES;
		}
		return false;
	}

	/**
	 * Check if maximum app starts have occurred.
	 *
	 * @return {@code true} if maximum app starts has occurred and this is a demo,
	 *         {@code false} otherwise.
	 */
	public static boolean maxAppStarts(int appStarts) {
		if (IS_DEMO) {
			// Strictly greater, so with APP_STARTS 3 the first three starts are allowed and the
			// fourth counts as over the limit.
			return appStarts > APP_STARTS;
		}
		return false;
	}

	/**
	 * Show a readily formatted dialog message in case the demo has expired.
	 */
	public static void showExpiredDialog() {
		JOptionPane.showMessageDialog(null, R.getString("Demo.message"),
				R.getString("Demo.title"),
				JOptionPane.INFORMATION_MESSAGE);
	}
	
}
