package fi.quaroro.julaiti.noreservations.gui;

import static fi.quaroro.julaiti.noreservations.gui.Gui.find;
import static fi.quaroro.julaiti.noreservations.gui.Gui.onEdt;
import static org.junit.Assert.assertEquals;

import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Test;

/**
 * The windows in Finnish, as GUI.main sets them up for the language chosen in Settings.
 */
public class FinnishTest {

	@After
	public void backToEnglish() throws Exception {
		Gui.disposeAll();
		AppPreferences.setLocale(Locale.US);
		Locale.setDefault(Locale.US);
	}

	@Test
	public void mainWindowAndHelpAreInFinnish() throws Exception {
		AppPreferences.init();
		Locale finnish = Locale.forLanguageTag("fi-FI");
		AppPreferences.setLocale(finnish);
		Locale.setDefault(finnish);

		JMenuBar menus = onEdt(() -> new GUI().getJMenuBar());
		assertEquals(Arrays.asList("Tiedosto", "Muokkaa", "Ohje"),
				Arrays.asList(menus.getMenu(0).getText(), menus.getMenu(1).getText(), menus.getMenu(2).getText()));

		HelpWindow help = onEdt(HelpWindow::new);
		TreeNode root = onEdt(() -> (TreeNode) find(help.getContentPane(), JTree.class, t -> true).getModel().getRoot());
		List<String> pages = Collections.list(root.children()).stream().map(Object::toString).collect(Collectors.toList());
		assertEquals(Arrays.asList("Aloitus", "Tapahtumat ja päivät", "Varaukset", "Haku ja kirjanpito",
				"Varmuuskopio, lukitus ja asetukset"), pages);
		Gui.run(() -> Utils.closeWindow(help));
	}
}
