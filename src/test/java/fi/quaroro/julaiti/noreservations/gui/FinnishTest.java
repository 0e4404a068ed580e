package fi.quaroro.julaiti.noreservations.gui;

import static fi.quaroro.julaiti.noreservations.gui.Gui.answer;
import static fi.quaroro.julaiti.noreservations.gui.Gui.button;
import static fi.quaroro.julaiti.noreservations.gui.Gui.choose;
import static fi.quaroro.julaiti.noreservations.gui.Gui.eventually;
import static fi.quaroro.julaiti.noreservations.gui.Gui.find;
import static fi.quaroro.julaiti.noreservations.gui.Gui.later;
import static fi.quaroro.julaiti.noreservations.gui.Gui.menuItem;
import static fi.quaroro.julaiti.noreservations.gui.Gui.onEdt;
import static fi.quaroro.julaiti.noreservations.gui.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The windows in Finnish, as GUI.main sets them up for the language chosen in Settings, on a system
 * whose own locale is English.
 */
public class FinnishTest {

	/**
	 * A fresh folder per test, so each test starts from its own empty database file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GUI gui;

	/**
	 * Clearing the preferences makes this a new user, which keeps the start count under the three
	 * starts after which the trial dialog replaces the main window.
	 */
	@Before
	public void startInFinnish() throws Exception {
		// a new user who has chosen Finnish
		Preferences.userNodeForPackage(AppPreferences.class).clear();
		AppPreferences.init();
		// The locale must be set before GUI.main, which builds the windows in the chosen language.
		AppPreferences.setLocale(Locale.forLanguageTag("fi-FI"));
		// GUI.main returns before the window shows, so the window is waited for.
		GUI.main(new String[0]);
		gui = window(GUI.class);
	}

	@After
	public void backToEnglish() throws Exception {
		// Every window is disposed, including hidden ones, so none is left for the next test to
		// find.
		Gui.disposeAll();
		// Both the stored choice and the JVM default go back to English, since other tests find
		// controls by their English labels.
		AppPreferences.setLocale(Locale.US);
		Locale.setDefault(Locale.US);
	}

	@Test
	public void mainWindowAndHelpAreInFinnish() throws Exception {
		JMenuBar menus = onEdt(gui::getJMenuBar);
		assertEquals(Arrays.asList("Tiedosto", "Muokkaa", "Ohje"),
				Arrays.asList(menus.getMenu(0).getText(), menus.getMenu(1).getText(), menus.getMenu(2).getText()));

		HelpWindow help = onEdt(HelpWindow::new);
		// The page titles are the root's children in tree order.
		TreeNode root = onEdt(() -> (TreeNode) find(help.getContentPane(), JTree.class, t -> true).getModel().getRoot());
		List<String> pages = Collections.list(root.children()).stream().map(Object::toString).collect(Collectors.toList());
		assertEquals(Arrays.asList("Aloitus", "Tapahtumat ja päivät", "Varaukset", "Haku ja kirjanpito",
				"Varmuuskopio, lukitus ja asetukset"), pages);
		// Windows are closed on the event thread.
		Gui.run(() -> Utils.closeWindow(help));
	}

	@Test
	public void aRefusedLockIsInFinnish() throws Exception {
		File file = folder.newFile("events.sqlite");
		// another user of the shared file is editing
		assertTrue(DatabaseFactory.getDatabase(file.getPath()).lock());
		later(() -> menuItem(gui, "Avaa...").doClick());
		choose(file);
		// Waits until the label shows the path, which means the file has been opened, before
		// editing.
		eventually(() -> find(gui.getContentPane(), JLabel.class, l -> file.getPath().equals(l.getText())));
		later(() -> button(gui.getContentPane(), "Lisää tapahtuma").doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Joku muu muokkaa tietokantaa"));
	}
}
