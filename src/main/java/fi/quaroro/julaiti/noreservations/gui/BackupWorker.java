/*
 * Runs a database check, a backup copy and a restore from that copy on a background thread while a
 * ProgressWindow shows what is happening. doInBackground sets progress to 10, 50, 75 and finally
 * 100 and publishes a localized note before each step. process writes each note into the window's
 * label, and the property listener added in the constructor moves progress values into the bar.
 * done shows a dialog on interruption or failure, and the window is disposed on error or
 * cancellation.
 */
package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Worker for checking the database and making a backup on background thread.
 */
public class BackupWorker extends SwingWorker<Void, String> {

	private final String source;
	private final String target;
	private final ProgressWindow progress;

	private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.BackupWorker");

	/**
	 * Creates a BackupWorker.
	 *
	 * @param source   The file path to back up.
	 * @param target   The file path to copy the backup to.
	 * @param progress The progress window.
	 */
	public BackupWorker(String source, String target, ProgressWindow progress) {
		this.source = source;
		this.target = target;
		this.progress = progress;
		// Registered in the constructor so that it catches every progress change, including the
		// first setProgress(10); SwingWorker delivers these events on the event-dispatch thread.
		this.addPropertyChangeListener(e -> propertyChange(e));
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		setProgress(10);
		publish(R.getString("BackupWorker.progress.checkingDatabase"));
		// If any Database call throws, the remaining steps are skipped and the exception reaches
		// done() wrapped in an ExecutionException.
		Database.quickCheck(source);
		setProgress(50);
		publish(R.getString("BackupWorker.progress.backup1"));
		Database.backup(source, target);
		setProgress(75);
		publish(R.getString("BackupWorker.progress.backup2"));
		Database.restore(target);
		publish(R.getString("BackupWorker.progress.done"));
		setProgress(100);
		return null;
	}
	
	@Override
	protected void done() {
		try {
			get();
		} catch (InterruptedException | ExecutionException e) {
			String state;
			if (e instanceof InterruptedException) {
				state = R.getString("BackupWorker.error.interrupt");
			}
			else {
				state = R.getString("BackupWorker.error.fail");
			}
			// The cause's message is preferred when it has one; for example, an ExecutionException
			// wrapping an SQLException whose message is "disk full" shows "disk full", and a null
			// message becomes an empty string.
			String message = e.getMessage() == null ? "" : e.getMessage();
			Throwable cause = e.getCause();
			if (cause != null) {
				message = cause.getMessage() == null ? message : cause.getMessage();
			}
			JOptionPane.showMessageDialog(null,
					R.getString("BackupWorker.error.backup") + state + ".\n\n" + message,
					R.getString("BackupWorker.errorDialog.title"),
					JOptionPane.ERROR_MESSAGE);
			progress.dispose();
		} catch (CancellationException e) {
			progress.dispose();
		}
	}

	@Override
    protected void process(List<String> notes) {
    	notes.forEach((n) -> {
			progress.getNoteLabel().setText(n);
			Utils.updateWindow(progress);
    	});
	}
	
	private void propertyChange(PropertyChangeEvent evt) {
		if ("progress".equals(evt.getPropertyName())) {
			int value = (int) evt.getNewValue();
			progress.getProgressBar().setValue(value);
			Utils.updateWindow(progress);
			// Disposes the window if a progress event arrives once the worker already reports
			// itself as done.
			if (this.isDone()) {
				progress.dispose();
			}
		}
    }
	
}
