package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Base of the windows that add and edit an event: the name and description fields, and a button
 * row whose first button is set up by the subclass. The caller locks the database before opening
 * the window; closing the window releases the lock.
 */
public abstract class AbstractEventWindow extends JDialog implements Lockable {

	protected JTextField eventNameTextField;
	protected JTextArea descriptionTextArea;
	protected JButton jButton1;
	protected JPanel buttonPanel;
	private JButton cancelButton;
	private JLabel descriptionLabel;
	private JScrollPane descriptionScrollPane;
	private JPanel jPanel1;
	private JLabel nameLabel;

	/**
	 * Creates the modal window; setVisible(true) blocks until it is closed.
	 */
	public AbstractEventWindow() {
		// Blocks the other windows of the application, so no second edit can start while this one
		// holds the lock.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setLocationByPlatform(true);
		initComponents();
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		nameLabel = new JLabel();
		eventNameTextField = new JTextField();
		descriptionLabel = new JLabel();
		descriptionScrollPane = new JScrollPane();
		descriptionTextArea = new JTextArea();
		buttonPanel = new JPanel();
		jButton1 = new JButton();
		cancelButton = new JButton();

		// On the close button, windowClosing listeners run before the dispose, so the unlock below
		// comes first.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		ResourceBundle bundle = ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AbstractEventWindow"); // NOI18N
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

		jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jPanel1.setLayout(new GridBagLayout());

		// Each mnemonic string in the bundle must be non-empty, otherwise charAt(0) throws.
		nameLabel.setDisplayedMnemonic(bundle.getString("AbstractEventWindow.nameLabel.mnemonic").charAt(0));
		nameLabel.setLabelFor(eventNameTextField);
		nameLabel.setText(bundle.getString("AbstractEventWindow.nameLabel.text")); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		jPanel1.add(nameLabel, gridBagConstraints);

		// Thirty columns set the preferred width; the horizontal fill below lets the field grow
		// past it.
		eventNameTextField.setColumns(30);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		jPanel1.add(eventNameTextField, gridBagConstraints);

		descriptionLabel.setDisplayedMnemonic(bundle.getString("AbstractEventWindow.descriptionLabel.mnemonic").charAt(0));
		descriptionLabel.setLabelFor(descriptionTextArea);
		descriptionLabel.setText(bundle.getString("AbstractEventWindow.descriptionLabel.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		jPanel1.add(descriptionLabel, gridBagConstraints);

		descriptionTextArea.setColumns(30);
		descriptionTextArea.setRows(6);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		descriptionScrollPane.setViewportView(descriptionTextArea);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 3;
		// The description takes all extra space in both directions when the window is resized.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 10, 0);
		jPanel1.add(descriptionScrollPane, gridBagConstraints);

		// The gaps of the flow layout also separate the buttons that a subclass inserts.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
		buttonPanel.add(jButton1);

		cancelButton.setMnemonic(bundle.getString("AbstractEventWindow.cancelButton.mnemonic").charAt(0));
		cancelButton.setText(bundle.getString("AbstractEventWindow.cancelButton.text")); // NOI18N
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		// Cancel stays the last component: EditEventWindow inserts its Remove button before it.
		buttonPanel.add(cancelButton);

		// No fill, so the button row keeps its preferred width and stays centred.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 4;
		jPanel1.add(buttonPanel, gridBagConstraints);

		getContentPane().add(jPanel1);

		// Sizes the window before the subclass has set its button text; setVisible packs again.
		pack();
	}

	/**
	 * The subclass sets the text of jButton1 after this class is built, so the window is sized
	 * again before it is shown.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Only showing packs; hiding leaves the size as it is.
		if (visible) {
			pack();
		}
		super.setVisible(visible);
	}

	/**
	 * Goes through the same closing path as the close button, so the lock is released.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		Utils.closeWindow(this);
	}

	private void formWindowClosing(WindowEvent evt) {
		// Every way of closing the window passes here, so the lock taken by the caller is released.
		unlock();
	}
}
