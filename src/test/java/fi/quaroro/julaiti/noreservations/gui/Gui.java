package fi.quaroro.julaiti.noreservations.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper that works the windows on the event thread as a person would, and waits for the
 * modal windows that the program opens.
 */
final class Gui {

	private Gui() {
	}

	/** Runs on the event thread and returns the result. */
	static <T> T onEdt(Callable<T> callable) throws Exception {
		// Must not be called on the event thread: the task would wait behind the caller and time
		// out after 20 seconds.
		FutureTask<T> task = new FutureTask<>(callable);
		SwingUtilities.invokeLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	static void run(Runnable runnable) throws Exception {
		onEdt(() -> {
			runnable.run();
			return null;
		});
	}

	/** Starts something that opens a modal window and so does not return until it is closed. */
	static void later(Runnable runnable) {
		// Returns at once, so the test thread stays free to answer the modal window.
		SwingUtilities.invokeLater(runnable);
	}

	/** Waits until the callable gives something other than null or false. */
	static <T> T eventually(Callable<T> callable) throws Exception {
		// Each try is itself a call onEdt with its own 20-second limit, so a hung event thread
		// fails sooner than this deadline.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			T t = onEdt(callable);
			// A Boolean result counts only when true, so conditions can be written as plain tests.
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain");
			}
			Thread.sleep(50);
		}
	}

	static <T extends Window> T window(Class<T> type) throws Exception {
		return eventually(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing windows count, because disposed windows from earlier steps stay in
				// Window.getWindows.
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			return null;
		});
	}

	private static <T extends Component> T inDialog(Class<T> type) throws Exception {
		return eventually(() -> {
			for (Window w : Window.getWindows()) {
				// File choosers and option panes are shown inside a JDialog.
				if (w instanceof JDialog && w.isShowing()) {
					T t = find((JDialog) w, type, x -> true);
					if (t != null) {
						return t;
					}
				}
			}
			return null;
		});
	}

	/** Answers the message or question being shown and returns its text. */
	static String answer(int option) throws Exception {
		JOptionPane pane = inDialog(JOptionPane.class);
		// Read before answering, because setting the value closes the dialog.
		String message = String.valueOf(pane.getMessage());
		run(() -> pane.setValue(option));
		return message;
	}

	/** Chooses the file in the file dialog being shown. */
	static void choose(File file) throws Exception {
		// Chooses only in the first showing dialog that holds a chooser.
		JFileChooser chooser = inDialog(JFileChooser.class);
		run(() -> chooser.setSelectedFile(file));
		// approving may open a message of its own
		later(chooser::approveSelection);
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		List<T> all = findAll(root, type);
		// Null when nothing matches; otherwise the first match, depth first in component order.
		return all.stream().filter(test).findFirst().orElse(null);
	}

	static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// A JMenu keeps its items in its popup, not among its own components.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type));
			}
		}
		return found;
	}

	static JButton button(Container root, String text) {
		return find(root, JButton.class, b -> text.equals(b.getText()));
	}

	static JMenuItem menuItem(JFrame frame, String text) {
		// JMenu is itself a JMenuItem, so menus are skipped to reach only the items that act.
		return find(frame.getJMenuBar(), JMenuItem.class, m -> !(m instanceof JMenu) && text.equals(m.getText()));
	}

	static void disposeAll() throws Exception {
		run(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}
