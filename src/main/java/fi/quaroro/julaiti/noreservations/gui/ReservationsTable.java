/*
 * Shows and edits the reservations of one event date as a sortable Swing table backed by a
 * TableModelData that is loaded from the database. Building the table builds a
 * ReservationsTableModel, which reads the date's prices to add one Integer column per price
 * between four text columns and five trailing columns, then installs renderers and editors for the
 * date-time, delete-button, integer, paid-status and misc columns. Each edit goes through the
 * model's setValueAt into the data object and fires an update event that the model itself handles:
 * it stamps or clears the payment time, recomputes the row total and refreshes the summary labels
 * of the enclosing ReservationWindow. Row deletion goes through the button editor, and saving is
 * passed down to the data object.
 */
package fi.quaroro.julaiti.noreservations.gui;

import com.github.lgooddatepicker.tableeditors.DateTimeTableEditor;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.database.Reservation;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class ReservationsTable extends JTable {
	/**
	 * Read by the inner model while it loads prices and rows, so it is assigned before
	 * initComponents runs.
	 */
	private EventDate eventDate;

	public ReservationsTable(EventDate eventDate) throws IOException, SQLException {
		this.eventDate = eventDate;

		initComponents();
	}

	private void initComponents() throws IOException, SQLException {
		setFillsViewportHeight(true);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(false);
		// With reordering off, view and model column indexes stay equal, which getToolTipText and
		// the per-column editors below rely on.
		getTableHeader().setReorderingAllowed(false);
		// Sorting makes view row indexes differ from model row indexes, so any code that passes an
		// editor's row to the model must convert it, as ButtonEditor does.
		setAutoCreateRowSorter(true);

		// Building the model queries the database and also sets up TableIndexes, so it must come
		// before the getColumn calls below that use those indexes.
		ReservationsTableModel model = new ReservationsTableModel();
		setModel(model);
		setDefaultEditor(LocalDateTime.class, new DateTimeTableEditor());
		setDefaultRenderer(LocalDateTime.class, new DateTimeRenderer());
		setDefaultRenderer(JButton.class, new ButtonRenderer());
        setDefaultEditor(JButton.class, new ButtonEditor());
        // Integer is the class of the price columns only, so this editor limits the per-price
        // counts to zero or more.
        setDefaultEditor(Integer.class, new IntegerEditor(0, Integer.MAX_VALUE));
        
        JComboBox<String> comboBox = new JComboBox<>();
        // These three strings are the only values the Paid cell can take here; isCellEditable and
        // tableChanged compare the cell against STRING_PAID.
        comboBox.addItem(Reservation.Paid.STRING_NOT_PAID);
        comboBox.addItem(Reservation.Paid.STRING_ON_THE_SPOT);
        comboBox.addItem(Reservation.Paid.STRING_PAID);
        getColumnModel().getColumn(TableIndexes.columnPaidIndex).setCellEditor(new DefaultCellEditor(comboBox));
        
        getColumnModel().getColumn(TableIndexes.columnMiscIndex).setCellEditor(new TextAreaPopupEditor(this));

        setColumnWidths();
        setRowHeights();
	}

	/**
	 * Pulls the current totals from the model's data and pushes them to the window; the table must
	 * sit inside a ReservationWindow, since the ancestor lookup result is used without a null
	 * check.
	 */
	public void setSummarizingLabels() {
		ReservationsTableModel model = ((ReservationsTableModel)getModel());
		int[] reservations = model.data.getReservations();
		int[] paidReservations = model.data.getPaidReservations();
		int totalCost = model.data.getTotalCost();
		int totalPaidCost = model.data.getTotalPaidCost();

		ReservationWindow rw = (ReservationWindow)SwingUtilities.getAncestorOfClass(ReservationWindow.class, this);
		rw.setSummaryLabels(reservations, paidReservations, totalCost, totalPaidCost);
	}

	public void addRow() {
		ReservationsTableModel model = ((ReservationsTableModel)getModel());
		model.addRow();
	}

	public void saveDataToDatabase() throws SQLException, IOException, InvalidRowException, TooManyReservationsException {
		ReservationsTableModel model = (ReservationsTableModel)getModel();
		model.saveDataToDatabase();
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		String tip = null;
		Point p = event.getPoint();

		int row = rowAtPoint(p);
		if(row == -1) {
			return null;
		}
		int column = columnAtPoint(p);
		if(column == -1) {
			return null;
		}

		// The model index is then used directly as a view column in getValueAt, which works
		// because column reordering is disabled.
		int realColumn = convertColumnIndexToModel(column);

		if(realColumn == TableIndexes.columnMiscIndex) {
			String misc = (String)getValueAt(row, TableIndexes.columnMiscIndex);
			if(misc == null || misc.length() == 0) {
				return null;
			}
			// Only the misc column gets a tooltip; empty or null misc text and every other column
			// return null, so no tooltip shows.
			tip = Utils.toHtmlString(misc);
		}
		return tip;
	}

	/**
	 * Widths are chosen by matching header text, so price, email and address columns fall through
	 * to the default of 20; the delete column is as wide as its icon.
	 */
	private void setColumnWidths() {
		ReservationsTableModel model = (ReservationsTableModel)getModel();
		int width, columns = model.getColumnCount();
		for(int i = 0; i < columns; ++i) {
			width = 0;
			String name = model.getColumnName(i);
			if(name.equals(model.HEADER_NAME)) {
				width = 100;
			} else if(name.equals(model.HEADER_PHONE)) {
				width = 50;
			} else if(name.equals(model.HEADER_TOTAL)) {
				width = 20;
			} else if(name.equals(model.HEADER_PAID)) {
				width = 20;
			} else if(name.equals(model.HEADER_TIME_PAID)) {
				width = 75;
			} else if(name.equals(model.HEADER_MISC)) {
				width = 50;
			} else if(name.equals(model.HEADER_DELETE)) {
				width = Icons.getRemoveIcon().getIconWidth();
			} else {
				width = 20;
			}
			getColumnModel().getColumn(i).setPreferredWidth(width);
		}
	}

	private void setRowHeights() {
		int height = Icons.getRemoveIcon().getIconHeight();
		// The extra pixels keep the remove icon from being clipped; for example, a 16-pixel icon
		// with a 1-pixel margin gives rows of 19.
		setRowHeight(height + getRowMargin() + 2);
	}

	/**
	 * One shared button is returned for every row, whatever the cell value, so every delete cell
	 * shows the same remove icon.
	 */
	private class ButtonRenderer extends JButton implements TableCellRenderer {
		public ButtonRenderer() {
			setOpaque(true);
			setIcon(Icons.getRemoveIcon());
			setBorderPainted(false);
	        setContentAreaFilled(false);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			return this;
		}
	}

	/**
	 * Removes the row whose delete button is clicked; the row is remembered when editing starts
	 * and used when the button fires.
	 */
	private class ButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private JButton button;
        private static final String COMMAND = "press";
        private int row = -1;

        public ButtonEditor() {
            button = new JButton(Icons.getRemoveIcon());
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setActionCommand(COMMAND);
            button.addActionListener(this);
        }

        @Override
        public Object getCellEditorValue() {
            return button;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // This is a view row index, which may differ from the model row while the table is
            // sorted.
            this.row = row;
            return button;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals(COMMAND)) {
            	ReservationsTableModel model = ((ReservationsTableModel)getModel());
            	// The editor row is a view index; the model needs its own index when the table is sorted
            	model.removeRow(convertRowIndexToModel(row));
                // Ends the editing session after the row is gone, so the table drops the editor
                // that belonged to the removed row.
                fireEditingStopped();
            }
        }
    }

	/**
	 * Turns typed text into an Integer within min and max; anything unparseable or out of range
	 * becomes 0.
	 */
	private final class IntegerEditor extends DefaultCellEditor {
		private final JTextField textField;
		private final int min, max;

		public IntegerEditor(int min, int max) {
			super(new JTextField());
			this.min = min;
			this.max = max;
			this.textField = (JTextField) getComponent();
		}

		@Override
		public Object getCellEditorValue() {
			String value = textField.getText();
			if(value == null) {
				return 0;
			}

			Integer retValue;

			try {
				retValue = Integer.parseInt(value);
				// For example, with min 0, "-5" becomes 0, "12" stays 12, and "2147483648" fails
				// to parse and also becomes 0.
				if(retValue > max || retValue < min) {
					retValue = 0;
				}
			} catch(NumberFormatException e) {
				retValue = 0;
			}
			return retValue;
		}
	}


	/**
	 * Edits a number with a spinner whose lower bound is 0, whose step is 1 and which has no upper
	 * bound.
	 */
	@SuppressWarnings("unused")
	private class SpinnerEditor extends AbstractCellEditor implements TableCellEditor {
		private JSpinner spinner = new JSpinner();
		private JSpinner.DefaultEditor editor;

		public SpinnerEditor() {
			SpinnerNumberModel model = new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1));
			spinner.setModel(model);
			editor = (JSpinner.DefaultEditor)spinner.getEditor();
		}

		@Override
		public Object getCellEditorValue() {
			return spinner.getValue();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// Focus is requested after the current event finishes, so the spinner's text field
			// gets keyboard input once it is shown.
			SwingUtilities.invokeLater(() -> editor.getTextField().requestFocusInWindow());
			spinner.setValue(value);
			return spinner;
		}
	}


	/**
	 * Draws a number as a spinner; a null value keeps whatever the shared spinner showed last, and
	 * a value that is not an Integer shows 0.
	 */
	@SuppressWarnings("unused")
	private class SpinnerRenderer extends JSpinner implements TableCellRenderer {
		public SpinnerRenderer() {
			setOpaque(true);
			SpinnerNumberModel model = new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1));
			setModel(model);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if(value == null) {
				return this;
			}
			if(value instanceof Integer) {
				final Integer i = (Integer)value;
				System.out.println(i);
				setValue(i);
			} else {
				setValue(0);
			}
			return this;
		}
	}


	/**
	 * Shows LocalDateTime values in the locale's short date-time style and passes any other value
	 * to the default renderer unchanged.
	 */
	private class DateTimeRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if(value != null && value instanceof LocalDateTime) {
				LocalDateTime ldt = (LocalDateTime)value;
				value = ldt.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT));
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}


	/**
	 * Edits the misc text by opening a popup text window when the cell's button is pressed,
	 * instead of editing inline.
	 */
	private class TextAreaPopupEditor extends AbstractCellEditor 	implements TableCellEditor, ActionListener {
		private JButton button = new JButton();
		private TextAreaPopupWindow dialog;
		private String text;
		private static final String COMMAND = "press";


		public TextAreaPopupEditor(Component component) {
			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			button.setActionCommand(COMMAND);
            button.addActionListener(this);

			// The popup is owned by whichever JDialog encloses the given component at the moment
			// this editor is built.
			JDialog window = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, component);
			dialog = new TextAreaPopupWindow(window);
		}

		@Override
		public Object getCellEditorValue() {
			return text;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			text = (String)value;
			return button;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The text is read back as soon as setVisible returns and becomes the cell value once
			// editing stops.
			dialog.setText((String)getCellEditorValue());
			dialog.setVisible(true);
			text = dialog.getText();
			// Without a qualifier this sets the tooltip of the enclosing table, not of the editor
			// button.
			setToolTipText(Utils.toHtmlString(text));
			fireEditingStopped();
		}
	}


	/**
	 * Column layout is four text columns, then one Integer column per price of the event date,
	 * then total, paid, time paid, misc and delete.
	 */
	private class ReservationsTableModel extends AbstractTableModel implements TableModelListener {
		/**
		 * Declared first because field initializers run in textual order, so the header strings
		 * are read before the column lists below are built from them.
		 */
		private final ResourceBundle R = ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.ReservationsTableModel");
		public final String HEADER_NAME = R.getString("ReservationsTableModel.header.name");
		public final String HEADER_PHONE = R.getString("ReservationsTableModel.header.phone");
		public final String HEADER_EMAIL = R.getString("ReservationsTableModel.header.email");
		public final String HEADER_ADDRESS = R.getString("ReservationsTableModel.header.address");
		public final String HEADER_TOTAL = R.getString("ReservationsTableModel.header.total");
		public final String HEADER_PAID = R.getString("ReservationsTableModel.header.paid");
		public final String HEADER_TIME_PAID = R.getString("ReservationsTableModel.header.timePaid");
		public final String HEADER_MISC = R.getString("ReservationsTableModel.header.misc");
		public final String HEADER_DELETE = R.getString("ReservationsTableModel.header.delete");


		/**
		 * Kept mutable because the price column names are appended between these and the trailing
		 * names at load time.
		 */
		private List<String> columnNames = new ArrayList<>(Arrays.asList(
				HEADER_NAME,
				HEADER_PHONE,
				HEADER_EMAIL,
				HEADER_ADDRESS));
		private final List<String> lastColumnNames = new ArrayList<>(Arrays.asList(
				HEADER_TOTAL,
				HEADER_PAID,
				HEADER_TIME_PAID,
				HEADER_MISC,
				HEADER_DELETE));
		private List<Class<?>> columnClasses = new ArrayList<>(Arrays.asList(
				String.class,
				String.class,
				String.class,
				String.class));
		/**
		 * The total is shown as a Double built from integer money, and the JButton class picks
		 * ButtonRenderer and ButtonEditor for the delete column.
		 */
		private final List<Class<?>> lastColumnClasses = new ArrayList<>(Arrays.asList(
				Double.class,	// Total
				String.class,	// Paid
				LocalDateTime.class,	// time paid
				String.class,	// Misc
				JButton.class));	//delete button
		private TableModelData data;
		private List<Price> prices;

		/**
		 * A database failure is printed and passed on, so the table is not built without its data.
		 */
		public ReservationsTableModel() throws IOException, SQLException {
			try {
				// Registering itself means every fire call in this model reaches tableChanged,
				// which keeps totals, payment times and summaries in step.
				addTableModelListener(this);

				addColumnNamesAndData();
			} catch(IOException | SQLException e) {
				e.printStackTrace();
				throw e;
			}
		}


		/**
		 * For example, with two prices the columns are four text, two Integer price, then five
		 * trailing, eleven in all, and the total sits at index 6.
		 */
		private void addColumnNamesAndData() throws SQLException, IOException {
			Database db = DatabaseFactory.getDatabase();
			prices = db.getPriceDao().queryForEq("event_date_id", eventDate.getId());
			for(Price p : prices) {
				columnNames.add(p.getType());
				columnClasses.add(Integer.class);
			}

			columnNames.addAll(lastColumnNames);
			columnClasses.addAll(lastColumnClasses);


			// TableIndexes is given the number of price columns before any of its indexes are read
			// by the table or by this model.
			TableIndexes.initIndexes(prices.size());

			data = new TableModelData(eventDate, prices);
			// Rows are loaded before the model is set on the table, so no insertion event is
			// needed here.
			data.addRowsFromDatabase();
		}


		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return columnClasses.get(columnIndex);
		}

		@Override
		public int getColumnCount() {
			return columnClasses.size();
		}

		@Override
		public String getColumnName(int column) {
			return columnNames.get(column);
		}

		@Override
		public int getRowCount() {
			return data.getRowCount();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// The total column is always read-only, and time paid can be edited only when the
			// row's Paid cell holds STRING_PAID.
			if(columnIndex == TableIndexes.columnTotalCostIndex) {
				return false;
			} else if(columnIndex == TableIndexes.columnPaidTimeIndex) {
				String value = (String)getValueAt(rowIndex, TableIndexes.columnPaidIndex);
				if(value.equals(Reservation.Paid.STRING_PAID)) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows past the end read as null instead of reaching the data object.
			if(rowIndex >= getRowCount()) {
				return null;
			}
			return data.getValueAt(rowIndex, columnIndex);
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Writes past the end are dropped, and each write fires an update that tableChanged
			// handles.
			if(rowIndex >= getRowCount()) { return; }
			data.setValueAt(aValue, rowIndex, columnIndex);
			fireTableCellUpdated(rowIndex, columnIndex);
		}

		public void addRow() {
			data.addEmptyRow();
			// The new row is the last one; for example, going from three rows to four fires an
			// insert for index 3 alone.
			int rows = getRowCount() - 1;
			fireTableRowsInserted(rows, rows);
		}

		/**
		 * Fires one insertion covering rows 0 to n-1 and fires nothing when no rows were added.
		 */
		private void addRowsFromDatabase() throws SQLException, IOException {
			int nRows = data.addRowsFromDatabase();
			if(nRows > 0) {
				fireTableRowsInserted(0, nRows-1);
			}
		}

		/**
		 * Expects a model row index; callers working from the view must convert first.
		 */
		public void removeRow(int i) {
			data.removeRow(i);
			fireTableRowsDeleted(i, i);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			// Only updates are handled; inserts and deletes leave the totals and summary labels as
			// they are.
			if(e.getType() == TableModelEvent.UPDATE) {
				final int column = e.getColumn();
				final int row = e.getFirstRow();
				final ReservationWindow rw = (ReservationWindow)SwingUtilities.getAncestorOfClass(ReservationWindow.class, ReservationsTable.this);
				// These summary figures are read from the data once, before the cell writes below.
				int[] reservations = data.getReservations();
				int[] paidReservations = data.getPaidReservations();
				int totalCost = data.getTotalCost();
				int totalPaidCost = data.getTotalPaidCost();

				//If the column is 'Paid', somebody edited the cell
				if(column == TableIndexes.columnPaidIndex) {
					// Choosing paid stamps the current time into time paid, and any other choice
					// clears it; that write fires a second update for the time-paid column.
					String paid = (String)getValueAt(row, column);
					if(paid.equals(Reservation.Paid.STRING_PAID)) {
						LocalDateTime now = LocalDateTime.now();
						setValueAt(now, row, TableIndexes.columnPaidTimeIndex);
					} else {
						setValueAt(null, row, TableIndexes.columnPaidTimeIndex);
					}
					rw.setSummaryLabels(reservations, paidReservations, totalCost, totalPaidCost);
				}// If the column is a price category's column, somebody edited the cell

				else if(TableIndexes.isPriceIndex(column)) {
					// The row's total is recomputed from its price counts and written into the
					// read-only total column through setValueAt, which fires a further update.
					int total = data.getTotalCost(row);
					Double d = Price.integerMoneyToDouble(total);
					setValueAt(d, row, TableIndexes.columnTotalCostIndex);
					rw.setSummaryLabels(reservations, paidReservations, totalCost, totalPaidCost);
				}
			}
		}

		/**
		 * Validation and count failures raised by the data object are passed up to the table's
		 * caller as they are.
		 */
		public void saveDataToDatabase() throws SQLException, IOException, InvalidRowException, TooManyReservationsException {
			data.saveDataToDatabase();
		}

	}

}
