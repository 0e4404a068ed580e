package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ResourceBundle;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.joda.time.DateTime;

/**
 * Window for creating, editing, saving, and exporting event reservations.
 */
public final class ReservationWindow extends JDialog implements Lockable {
	private ReservationsTable reservationsTable;
	private boolean tableSaved = false;
	private static String htmlTemplate;
	private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.ReservationWindow");

	/**
	 * Creates new form ReservationWindow
	 * 
	 * @param eventDate The EventDate that has the reservations being modified
	 */
	public ReservationWindow(EventDate eventDate) {
		// Set the modality to block all the other windows
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setLocationByPlatform(true);

		initComponents();

		// Create and add the editable reservations list that consists of reservation rows
		try {
			reservationsTable = new ReservationsTable(eventDate);
		} catch (IOException | SQLException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), R.getString("ReservationWindow.databaseErrorDialog.title"), JOptionPane.ERROR_MESSAGE);
			// The window is never shown, so no closing event releases the lock that its opener took.
			unlock();
			dispose();
			return;
		}
		JScrollPane scrollPane = new JScrollPane(reservationsTable);
		// The table goes in row 1, column 0 with both weights set to 1.0, so it takes all extra
		// space, while the add-row button sits beside it in column 1.
		mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Let the reservations list compute the table summaries and set the summarizing labels (located at the bottom left corner)
		reservationsTable.setSummarizingLabels();

		// Set the header labels (located at the upper top corner)
		setHeaderLabels(eventDate);

		pack();

		// Get dimensions of the system screen minus the taskbars (this returns maximum allowed dimension for full-screen windows)
		Rectangle rect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

		// Set this as the bounds for this window
		setBounds(rect);

		// Set the icon
		ImageIcon logo = Icons.getLogoIcon();
		// The logo may be null, in which case the platform's default icon is kept.
		if (logo != null) {
			setIconImage(logo.getImage());
		}

		// Finally, display the window
		setVisible(true);
		// The dialog is application-modal, so setVisible(true) blocks until the window is closed;
		// callers read tableSaved() once the constructor returns.
	}

	/**
	 * Returns a value if the reservation rows were able to be saved to the database.
	 * 
	 * @return true, if the reservations were successfully saved to the database; otherwise, returns false
	 */
	public boolean tableSaved() {
		return tableSaved;
	}

	/**
	 * Sets the values of the summarizing labels (located at the bottom left corner).
	 * 
	 * @param reservations The amount of reservations: [0] reservation count [1] total reservation count
	 * @param paidReservations The amount of paid reservations: [0] paid count [1] total reservation count
	 * @param total The total reservation cost in cents
	 * @param totalPaid The total amount paid for the reservations in cents
	 */
	public void setSummaryLabels(int[] reservations, int[] paidReservations, int total, int totalPaid) {
		// Each array must have at least two elements; index 0 is the count and index 1 the total,
		// displayed as "count / total".
		reservationsLabel.setText(reservations[0] + " / " + reservations[1]);
		paidReservationsLabel.setText(paidReservations[0] + " / " + paidReservations[1]);

		// Get the currency symbol configured in the preferences
		String currency = AppPreferences.getCurrencySymbol();

		// Format the total cost with at most two decimals
		NumberFormat format = new DecimalFormat("#.##");
		Double totalCostDouble = Price.integerMoneyToDouble(total);
		totalCostLabel.setText(format.format(totalCostDouble) + ' ' + currency);

		// Format the total paid cost with at most two decimals
		Double totalPaidDouble = Price.integerMoneyToDouble(totalPaid);
		totalPaidCostLabel.setText(format.format(totalPaidDouble) + ' ' + currency);
	}

	/**
	 * Sets the text for the header labels (located at the upper top corner).
	 * 
	 * @param eventDate The EventDate object the reservations belong to
	 */
	private void setHeaderLabels(EventDate eventDate) {
		try {
			// Get the parent event for the event date
			Event event = DatabaseFactory.getDatabase().getEventDao().queryForId(eventDate.getEvent().getId());
			// If the event is not found, the event label keeps its text from the resource bundle;
			// database errors are only printed, and the date labels are still filled in.
			if (event != null) {
				// Display the event name in the label
				eventLabel.setText(event.getName());
				// Display the event description in the label's tooltip
				eventLabel.setToolTipText(Utils.toHtmlString(event.getDescription()));
			}
		} catch (IOException | SQLException e) {
			e.printStackTrace();
		}

		// Display the event date in the label
		DateTime dt = eventDate.getDate();
		eventDateLabel.setText(Utils.dtToLocalizedString(dt));
		// Display the event date miscellaneous information in the label's tooltip
		eventDateLabel.setToolTipText(Utils.toHtmlString(eventDate.getMisc()));
	}

	/**
	 * Initializes the GUI components.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		mainPanel = new JPanel();
		headerPanel = new JPanel();
		eventLabel = new JLabel();
		eventDateLabel = new JLabel();
		addRowButton = new JButton();
		summaryPanel = new JPanel();
		jLabel1 = new JLabel();
		reservationsLabel = new JLabel();
		jLabel3 = new JLabel();
		paidReservationsLabel = new JLabel();
		jLabel5 = new JLabel();
		totalCostLabel = new JLabel();
		jLabel7 = new JLabel();
		totalPaidCostLabel = new JLabel();
		buttonPanel = new JPanel();
		// The two stretchable fillers on either side of the save and cancel buttons center that
		// pair, which pushes the save-to-file button to the right edge.
		filler4 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
		saveButton = new JButton();
		filler1 = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, 0));
		cancelButton = new JButton();
		filler3 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
		saveToFileButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/ReservationWindow"); // NOI18N
		setTitle(bundle.getString("ReservationWindow.title")); // NOI18N
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

		mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		mainPanel.setLayout(new GridBagLayout());

		headerPanel.setBorder(BorderFactory.createEmptyBorder(1, 3, 10, 1));
		headerPanel.setLayout(new GridLayout(2, 1, 0, 2));

		headerPanel.add(eventLabel);

		headerPanel.add(eventDateLabel);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		mainPanel.add(headerPanel, gridBagConstraints);

		addRowButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/ReservationWindow") // NOI18N
				.getString("ReservationWindow.addRowButton.mnemonic").charAt(0));
		addRowButton.setText(bundle.getString("ReservationWindow.addRowButton.text")); // NOI18N
		addRowButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addRowButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		mainPanel.add(addRowButton, gridBagConstraints);

		summaryPanel.setBorder(BorderFactory.createEmptyBorder(5, 1, 10, 1));
		summaryPanel.setLayout(new GridLayout(4, 2, 20, 2));

		jLabel1.setText(bundle.getString("ReservationWindow.jLabel1.text")); // NOI18N
		summaryPanel.add(jLabel1);

		reservationsLabel.setText(bundle.getString("ReservationWindow.reservationsLabel.text")); // NOI18N
		summaryPanel.add(reservationsLabel);

		jLabel3.setText(bundle.getString("ReservationWindow.jLabel3.text")); // NOI18N
		summaryPanel.add(jLabel3);

		paidReservationsLabel.setText(bundle.getString("ReservationWindow.paidReservationsLabel.text")); // NOI18N
		summaryPanel.add(paidReservationsLabel);

		jLabel5.setText(bundle.getString("ReservationWindow.jLabel5.text")); // NOI18N
		summaryPanel.add(jLabel5);

		totalCostLabel.setText(bundle.getString("ReservationWindow.totalCostLabel.text")); // NOI18N
		summaryPanel.add(totalCostLabel);

		jLabel7.setText(bundle.getString("ReservationWindow.jLabel7.text")); // NOI18N
		summaryPanel.add(jLabel7);

		totalPaidCostLabel.setText(bundle.getString("ReservationWindow.totalPaidCostLabel.text")); // NOI18N
		summaryPanel.add(totalPaidCostLabel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		mainPanel.add(summaryPanel, gridBagConstraints);

		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
		buttonPanel.add(filler4);

		saveButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/ReservationWindow") // NOI18N
				.getString("ReservationWindow.saveButton.mnemonic").charAt(0));
		saveButton.setText(bundle.getString("ReservationWindow.saveButton.text")); // NOI18N
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(saveButton);
		buttonPanel.add(filler1);

		cancelButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/ReservationWindow") // NOI18N
				.getString("ReservationWindow.cancelButton.mnemonic").charAt(0));
		cancelButton.setText(bundle.getString("ReservationWindow.cancelButton.text")); // NOI18N
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(cancelButton);
		buttonPanel.add(filler3);

		saveToFileButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/ReservationWindow") // NOI18N
				.getString("ReservationWindow.saveToFileButton.mnemonic").charAt(0));
		saveToFileButton.setText(bundle.getString("ReservationWindow.saveToFileButton.text")); // NOI18N
		saveToFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveToFileButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(saveToFileButton);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		mainPanel.add(buttonPanel, gridBagConstraints);

		getContentPane().add(mainPanel);

		pack();
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		Utils.closeWindow(this);
	}

	private void addRowButtonActionPerformed(ActionEvent evt) {
		reservationsTable.addRow();
	}

	private void saveButtonActionPerformed(ActionEvent evt) {
		try {
			reservationsTable.saveDataToDatabase();
			// The flag is set only after saveDataToDatabase returns without throwing, so any
			// failure leaves tableSaved false and the window open.
			tableSaved = true;
			Utils.closeWindow(this);
		} catch (SQLException | IOException e) {
			// Something went wrong with the database; display an error message with the reason
			JOptionPane.showMessageDialog(this, e.getMessage(), R.getString("ReservationWindow.databaseErrorDialog.title"), JOptionPane.ERROR_MESSAGE);
		} catch (InvalidRowException e) {
			// One of the rows cannot be saved to the database; display an error message with the reason
			// and focus on the offending cell
			JOptionPane.showMessageDialog(this, e.getMessage(), R.getString("ReservationWindow.reservationErrorDialog.title"), JOptionPane.ERROR_MESSAGE);
			// The offending cell is opened for editing so the user can correct the value right
			// away; the window stays open.
			reservationsTable.editCellAt(e.getRow(), e.getColumn());
		} catch (TooManyReservationsException e) {
			// Tried to add more reservations than there were open spots left; display an error message with the reason
			JOptionPane.showMessageDialog(this, e.getMessage(), R.getString("ReservationWindow.reservationErrorDialog.title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void saveToFileButtonActionPerformed(ActionEvent evt) {
		// Get the event name from the headers
		String eventName = eventLabel.getText();
		// Get the event date from the headers
		String eventDate = eventDateLabel.getText();

		// Default to the last used folder
		String lastUsedDirectory = AppPreferences.getLastSaveReservationsDirectory();
		// Set up the file save dialog
		JFileChooser fc = new OverwriteFileChooser(lastUsedDirectory);
		fc.setDialogTitle(R.getString("ReservationWindow.saveToFileDialog.title"));
		FileNameExtensionFilter filter = new FileNameExtensionFilter(R.getString("ReservationWindow.saveToFileDialog.htmlFilter"), "html");
		fc.addChoosableFileFilter(filter);
		fc.setFileFilter(filter);
		// Create a default filename based on the event name and date; colons are replaced with dots
		String filename = eventName.replace(":", ".") + " " + eventDate.replace(":", ".") + ".html";
		fc.setSelectedFile(new File(filename));
		// Show the dialog and save the file if the user selected save
		int result = fc.showSaveDialog(this);
		if (result != JFileChooser.APPROVE_OPTION) {
			// User cancelled the save
			return;
		}

		// Update the last used directory
		lastUsedDirectory = fc.getCurrentDirectory().getAbsolutePath();
		AppPreferences.setLastSaveReservationsDirectory(lastUsedDirectory);

		// Get the selected file
		File file = fc.getSelectedFile();

		// Create the HTML table
		String table = createHtmlTable();

		// Get template
		String html;
		try {
			// May throw a runtime exception
			html = loadHtmlTemplate();
		} catch (RuntimeException e) {
			JOptionPane.showMessageDialog(this, R.getString("ReservationWindow.resourceErrorDialog.text") + e.getMessage(), R.getString("ReservationWindow.resourceErrorDialog.title"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Placeholders are replaced in this order, so a literal "${table}" inside an escaped event
		// name or date would also be replaced by the table in the next step.
		html = html.replace("${eventName}", escapeHtml(eventName));
		html = html.replace("${eventDate}", escapeHtml(eventDate));
		// The table is inserted unescaped because createHtmlTable already escapes each cell's
		// text; the event name and date are escaped here because they come straight from label
		// text.
		html = html.replace("${table}", table);

		// Write the HTML to the file
		try (FileOutputStream fos = new FileOutputStream(file); BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, Charset.forName("UTF-8")))) {
			bw.write(html);
		} catch (IOException e) {
			// NOTE: This includes FileNotFoundException
			JOptionPane.showMessageDialog(this, e.getMessage(), R.getString("ReservationWindow.ioErrorDialog.title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		// Closing the window in any way, including the cancel and save buttons if they close it
		// through this listener, must unlock the application again.
		unlock(); // Unlocks the application
	}

	/**
	 * Loads the HTML template.
	 * 
	 * @return HTML template code as a String
	 */
	private String loadHtmlTemplate() {
		// The template is read once per application run; every later export reuses the cached
		// copy, so changes to the resource are not seen until restart.
		if (htmlTemplate != null) {
			return htmlTemplate;
		}
		// Get the resource stream
		InputStream tableHtmlStream = getClass().getResourceAsStream("/fi/quaroro/julaiti/noreservations/table.html");
		// Read the reservations HTML table template
		Scanner scanner = new Scanner(tableHtmlStream, Charset.forName("UTF-8").toString());
		// Allocate 1000 letters as the initial size
		StringBuilder sb = new StringBuilder(1000);
		while (scanner.hasNextLine()) {
			sb.append(scanner.nextLine());
		}
		// Closing the scanner closes the resource stream as well
		scanner.close();
		htmlTemplate = sb.toString();

		return htmlTemplate;
	}

	/**
	 * Escapes the characters that have a special meaning in HTML.
	 * 
	 * @param text the text to escape
	 * @return the escaped text
	 */
	private static String escapeHtml(String text) {
		// The ampersand must be replaced first; otherwise the ampersands inserted by the later
		// replacements would be escaped a second time, turning "<" into "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Creates an HTML table from the reservation rows.
	 * 
	 * @return HTML table as a String
	 */
	private String createHtmlTable() {
		// Get the row amount
		int rows = reservationsTable.getRowCount();
		// Exclude the last column from the output
		int cols = reservationsTable.getColumnCount() - 1;

		StringBuilder table = new StringBuilder(1000);
		// Add the table column headers
		addHtmlTableHeader(table, rows, cols);
		// Add the rows
		addHtmlTableRows(table, rows, cols);
		// Add the table summary row
		addSummaryRow(table, rows, cols);

		return table.toString();
	}

	/**
	 * Appends the column headers as HTML.
	 * 
	 * @param table the builder to append to
	 * @param rows the amount of rows to display; may be zero
	 * @param cols the amount of columns to display
	 */
	private void addHtmlTableHeader(StringBuilder table, int rows, int cols) {
		table.append("<tr>");
		// Get column headers
		for (int col = 0; col < cols; col++) {
			// Get the column name from the column metadata
			String name = reservationsTable.getColumnName(col);
			// Escape the name and display it in a TH element
			table.append("<th>").append(escapeHtml(name)).append("</th>");
		}
		table.append("</tr>");
	}

	/**
	 * Appends the reservation rows as HTML.
	 * 
	 * @param table the builder to append to
	 * @param rows the amount of rows to display; may be zero
	 * @param cols the amount of columns to display
	 */
	private void addHtmlTableRows(StringBuilder table, int rows, int cols) {
		for (int row = 0; row < rows; row++) {
			table.append("<tr>");
			// Get the values for every column
			for (int col = 0; col < cols; col++) {
				table.append("<td>");

				// Get the value (returns null if no value)
				Object value = reservationsTable.getValueAt(row, col);
				// Empty cells still produce an empty td element, which keeps the columns aligned.
				if (value != null) {
					// Values in the paid time column are cast to LocalDateTime and values in the
					// total cost column to Double, so those columns must hold exactly these types
					// or a ClassCastException is thrown.
					if (col == TableIndexes.columnPaidTimeIndex) {
						// Display date and time in localized format
						LocalDateTime ldt = (LocalDateTime) value;
						String ldtStr = ldt.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
						table.append(ldtStr);
					} else if (col == TableIndexes.columnTotalCostIndex) {
						// Format to show at most two decimals
						Double d = (Double) value;
						// The pattern "#.##" prints at most two decimals and drops trailing zeros,
						// so 12.50 is shown as "12.5" and 3.0 as "3".
						NumberFormat format = new DecimalFormat("#.##");
						table.append(format.format(d));
					} else {
						table.append(escapeHtml(value.toString()));
					}
				}

				table.append("</td>");
			}
			table.append("</tr>");
		}
	}

	/**
	 * Appends the reservation summary row as HTML.
	 * 
	 * @param table the builder to append to
	 * @param rows the amount of rows to display; may be zero
	 * @param cols the amount of columns to display
	 */
	private void addSummaryRow(StringBuilder table, int rows, int cols) {
		table.append("<tr>");
		// Add the content for every column
		for (int col = 0; col < cols; col++) {
			// Every column gets a cell so that the summary row lines up with the header; only the
			// total cost column has content.
			table.append("<td class=\"summary-row\">");

			// Only add content for the total cost column
			if (col == TableIndexes.columnTotalCostIndex) {
				// The summary row copies the already formatted label text, so it includes the
				// currency symbol, unlike the per-row cost cells.
				String totalCost = totalCostLabel.getText();
				table.append(totalCost);
			}

			table.append("</td>");
		}
		table.append("</tr>");
	}
	// Variables declaration - do not modify
	private JButton addRowButton;
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JLabel eventDateLabel;
	private JLabel eventLabel;
	private Box.Filler filler1;
	private Box.Filler filler3;
	private Box.Filler filler4;
	private JPanel headerPanel;
	private JLabel jLabel1;
	private JLabel jLabel3;
	private JLabel jLabel5;
	private JLabel jLabel7;
	private JPanel mainPanel;
	private JLabel paidReservationsLabel;
	private JLabel reservationsLabel;
	private JButton saveButton;
	private JButton saveToFileButton;
	private JPanel summaryPanel;
	private JLabel totalCostLabel;
	private JLabel totalPaidCostLabel;
	// End of variables declaration
}
