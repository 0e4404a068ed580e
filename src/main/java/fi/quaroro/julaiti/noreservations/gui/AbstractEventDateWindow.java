/*
 * Collects the fields of one event date in a modal dialog and turns them into objects that are not
 * yet stored. createEventDate builds the EventDate from the date, time, spinner, check box and
 * notes. getPrices builds one Price per row of pricePanel, each pointing at the EventDate passed
 * in, so createEventDate has to run first and its result goes to getPrices. Rows reach pricePanel
 * through the add-price button, and the window listener set up in initComponents calls unlock when
 * the window closes.
 */
package fi.quaroro.julaiti.noreservations.gui;

import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.TimePicker;

import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import org.joda.time.DateTime;

/**
 * Base of the windows that add and edit a date of an event: date, time, maximum reservations,
 * cancelled, notes and the list of prices. The subclass sets up addSaveButton. The caller locks
 * the database before opening the window; closing the window releases the lock.
 */
public abstract class AbstractEventDateWindow extends JDialog implements Lockable {

	/**
	 * Every EventDate that createEventDate builds is attached to this Event.
	 */
	protected Event event;
	protected DatePicker datePicker;
	protected TimePicker timePicker;
	/**
	 * Holds the maximum number of reservations as an Integer of 0 or more; createEventDate casts
	 * its value to Integer.
	 */
	protected JSpinner reservationsSpinner;
	protected JCheckBox cancelledCheckBox;
	protected JTextArea miscTextArea;
	/**
	 * Holds only PricePanel rows, top to bottom; getPrices casts every child to PricePanel, so
	 * nothing else may be added here.
	 */
	protected JPanel pricePanel;
	protected JPanel buttonPanel;
	/**
	 * Put first in buttonPanel with no text and no action here; the subclass supplies both.
	 */
	protected JButton addSaveButton;
	private JButton addPriceButton;
	private JButton cancelButton;
	private JLabel dateLabel;
	private JLabel timeLabel;
	private JLabel reservationsLabel;
	private JLabel miscLabel;
	private JLabel pricesLabel;
	private JScrollPane miscScrollPane;
	private JPanel jPanel1;

	/**
	 * Used only for the date and time error in createEventDate; initComponents reads the component
	 * texts through its own getBundle call.
	 */
	private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.AbstractEventDateWindow");

	/**
	 * Creates the modal window; setVisible(true) blocks until it is closed.
	 *
	 * @param event The Event to which the date belongs. The Event must exist in the database.
	 */
	public AbstractEventDateWindow(Event event) {
		this.event = event;
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setLocationByPlatform(true);
		initComponents();
	}

	/**
	 * Builds an eight-row grid. Rows 0 to 5 have a label in column 0 and a field in column 1,
	 * except row 3, which has only the check box in column 1. Row 6 holds the price list across
	 * both columns and row 7 the buttons.
	 */
	private void initComponents() {
		jPanel1 = new JPanel();
		dateLabel = new JLabel();
		datePicker = new DatePicker();
		timeLabel = new JLabel();
		timePicker = new TimePicker();
		reservationsLabel = new JLabel();
		reservationsSpinner = new JSpinner();
		cancelledCheckBox = new JCheckBox();
		miscLabel = new JLabel();
		miscScrollPane = new JScrollPane();
		miscTextArea = new JTextArea();
		pricesLabel = new JLabel();
		addPriceButton = new JButton();
		pricePanel = new JPanel();
		buttonPanel = new JPanel();
		addSaveButton = new JButton();
		cancelButton = new JButton();

		// With dispose on close and the listener below, closing from the frame both frees the
		// dialog and runs formWindowClosing.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		ResourceBundle bundle = ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AbstractEventDateWindow"); // NOI18N
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

		jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jPanel1.setLayout(new GridBagLayout());

		dateLabel.setText(bundle.getString("AbstractEventDateWindow.dateLabel.text")); // NOI18N
		jPanel1.add(dateLabel, labelConstraints(0));
		jPanel1.add(datePicker, fieldConstraints(0));

		timeLabel.setText(bundle.getString("AbstractEventDateWindow.timeLabel.text")); // NOI18N
		jPanel1.add(timeLabel, labelConstraints(1));
		jPanel1.add(timePicker, fieldConstraints(1));

		// The mnemonic is the first character of the bundle entry, so that entry must not be empty
		// or charAt throws during construction.
		reservationsLabel.setDisplayedMnemonic(bundle.getString("AbstractEventDateWindow.reservationsLabel.mnemonic").charAt(0));
		reservationsLabel.setLabelFor(reservationsSpinner);
		reservationsLabel.setText(bundle.getString("AbstractEventDateWindow.reservationsLabel.text")); // NOI18N
		jPanel1.add(reservationsLabel, labelConstraints(2));
		// Whole numbers from 0 up, with no maximum.
		reservationsSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
		((JSpinner.DefaultEditor) reservationsSpinner.getEditor()).getTextField().setColumns(5);
		// The text field is five columns wide, and the spinner keeps that width because
		// fieldConstraints sets no fill.
		jPanel1.add(reservationsSpinner, fieldConstraints(2));

		cancelledCheckBox.setMnemonic(bundle.getString("AbstractEventDateWindow.cancelledCheckBox.mnemonic").charAt(0));
		cancelledCheckBox.setText(bundle.getString("AbstractEventDateWindow.cancelledCheckBox.text")); // NOI18N
		jPanel1.add(cancelledCheckBox, fieldConstraints(3));

		miscLabel.setDisplayedMnemonic(bundle.getString("AbstractEventDateWindow.miscLabel.mnemonic").charAt(0));
		miscLabel.setLabelFor(miscTextArea);
		miscLabel.setText(bundle.getString("AbstractEventDateWindow.miscLabel.text")); // NOI18N
		// The notes label moves to NORTHWEST so it lines up with the top of the four-row text area
		// rather than its middle.
		GridBagConstraints gridBagConstraints = labelConstraints(4);
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		jPanel1.add(miscLabel, gridBagConstraints);
		miscTextArea.setColumns(25);
		miscTextArea.setRows(4);
		miscTextArea.setLineWrap(true);
		miscTextArea.setWrapStyleWord(true);
		miscScrollPane.setViewportView(miscTextArea);
		// Only the notes area fills both ways and has weighty 1, so any extra height from resizing
		// goes to it.
		gridBagConstraints = fieldConstraints(4);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		jPanel1.add(miscScrollPane, gridBagConstraints);

		pricesLabel.setText(bundle.getString("AbstractEventDateWindow.pricesLabel.text")); // NOI18N
		jPanel1.add(pricesLabel, labelConstraints(5));
		addPriceButton.setIcon(Icons.getAddIcon());
		addPriceButton.setToolTipText(bundle.getString("AbstractEventDateWindow.addPriceButton.toolTipText")); // NOI18N
		addPriceButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addPriceButtonActionPerformed(evt);
			}
		});
		jPanel1.add(addPriceButton, fieldConstraints(5));

		// PricePanel rows, one under another; a row's remove button takes this panel as the list.
		pricePanel.setLayout(new BoxLayout(pricePanel, BoxLayout.PAGE_AXIS));
		// fieldConstraints puts the component in column 1; the price list is moved back to column
		// 0 and spans both columns, anchored west under the labels.
		gridBagConstraints = fieldConstraints(6);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		jPanel1.add(pricePanel, gridBagConstraints);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		buttonPanel.add(addSaveButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		cancelButton.setMnemonic(bundle.getString("AbstractEventDateWindow.cancelButton.mnemonic").charAt(0));
		cancelButton.setText(bundle.getString("AbstractEventDateWindow.cancelButton.text")); // NOI18N
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(cancelButton);
		// No anchor or weight is set, so the button row is centered under the grid, 10 pixels
		// below the price list.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		jPanel1.add(buttonPanel, gridBagConstraints);

		getContentPane().add(jPanel1);

		// Sizes the window to its components as they are now, with the price list still empty.
		pack();
	}

	/**
	 * Column 0, left-aligned, 5 pixels below and 10 to the right; with no weight the label column
	 * keeps its preferred width.
	 */
	private static GridBagConstraints labelConstraints(int row) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = row;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 10);
		return gridBagConstraints;
	}

	/**
	 * Column 1, left-aligned, 5 pixels below; weightx 1 gives this column all extra width, while
	 * the lack of fill keeps each field at its preferred size.
	 */
	private static GridBagConstraints fieldConstraints(int row) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = row;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		return gridBagConstraints;
	}

	/**
	 * Creates a new EventDate of {@code event} from the fields of the window.
	 *
	 * @return the EventDate, not yet stored
	 * @throws IllegalArgumentException if the date or the time is empty
	 */
	protected EventDate createEventDate() {
		// A picker with no value yields null, which the check below turns into an error.
		LocalDate date = datePicker.getDate();
		LocalTime time = timePicker.getTime();
		if (date == null || time == null) {
			throw new IllegalArgumentException(R.getString("AbstractEventDateWindow.dateTimeError"));
		}
		// Joins the two java.time values into the Joda DateTime that EventDate takes.
		DateTime dateTime = EventDate.localDateAndTimeToDateTime(date, time);
		// The spinner model was built from Integer values, so the cast holds. For example, a
		// picked day at 19:00 with spinner 10, the box unchecked and empty notes gives the same
		// EventDate the tests build as their fixture.
		return new EventDate(dateTime, (Integer) reservationsSpinner.getValue(), cancelledCheckBox.isSelected(),
				miscTextArea.getText(), event);
	}

	/**
	 * @param ed The EventDate to which the prices belong.
	 * @return a Price for each row of the price list
	 */
	protected List<Price> getPrices(EventDate ed) {
		// Returns new Price objects, not yet stored, in the top-to-bottom order of the rows; with
		// no rows the list is empty.
		List<Price> prices = new ArrayList<>();
		for (Component c : pricePanel.getComponents()) {
			PricePanel pp = (PricePanel) c;
			// Each Price takes the row's type, the row's amount converted by doubleMoneyToInteger
			// into the integer form Price takes, and ed as its date.
			prices.add(new Price(pp.getType(), Price.doubleMoneyToInteger(pp.getAmount()), ed));
		}
		return prices;
	}

	private void addPriceButtonActionPerformed(ActionEvent evt) {
		// The new, empty row goes below the existing ones, so getPrices returns it last.
		pricePanel.add(new PricePanel());
		Utils.updateWindow(this);
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		Utils.closeWindow(this);
	}

	private void formWindowClosing(WindowEvent evt) {
		// Every way of closing the window passes here, so the lock taken by the caller is released.
		unlock();
	}
}
