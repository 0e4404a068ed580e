package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel containing a component that can be shown or hidden by pressing a button.
 */
public class DockablePane extends JPanel {

	private JButton dockButton;
	private final Container container;
	private final ImageIcon hiddenArrow;
	private final ImageIcon shownArrow;
	private boolean contentShown = false;
	
	private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.DockablePane");
	private final String HIDE_TEXT = R.getString("DockablePane.dockButton.hide");
	private final String SHOW_TEXT = R.getString("DockablePane.dockButton.show");
	
	/**
	 * Creates a new DockablePane containing a Container.
	 * 
	 * @param container The Container in the pane.
	 */
	public DockablePane(Container container) {
		super(new BorderLayout());
		this.container = container;
		this.hiddenArrow = Icons.getHiddenArrowIcon();
		this.shownArrow = Icons.getShownArrowIcon();
		initComponents();
	}

	private void initComponents() {
		// The content starts hidden, matching contentShown false and the "show" text and arrow on
		// the button.
		this.container.setVisible(false);
		this.add(this.container, BorderLayout.CENTER);
		this.dockButton = new JButton(SHOW_TEXT, hiddenArrow);
		this.dockButton.setHorizontalAlignment(SwingConstants.LEADING);
		this.dockButton.setContentAreaFilled(false);
		this.dockButton.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 1));
		this.dockButton.setBorderPainted(false);
		this.dockButton.addActionListener((e) -> showPanel());
		this.add(this.dockButton, BorderLayout.PAGE_START);
	}
	
	/**
	 * Determine whether the panel is shown or hidden.
	 * 
	 * @param show {@code true} to show, {@code false} to hide.
	 */
	public void showOrHidePanel(boolean show) {
		// Sets the state directly instead of toggling it, so calling it twice with the same value
		// changes nothing.
		this.contentShown = show;
		setPanelVisibility();
	}
	
	private void showPanel() {
		contentShown = !contentShown;
		setPanelVisibility();
	}
	
	private void setPanelVisibility() {
		// Icon, text and content visibility are all derived from contentShown so they cannot drift
		// apart.
		this.dockButton.setIcon(contentShown ? shownArrow : hiddenArrow);
		this.dockButton.setText(contentShown ? HIDE_TEXT : SHOW_TEXT);
		this.container.setVisible(contentShown);
		// Relayout is needed because hiding the content changes the pane's preferred height.
		Utils.updateWindow(GUI.class, this);
	}
}
