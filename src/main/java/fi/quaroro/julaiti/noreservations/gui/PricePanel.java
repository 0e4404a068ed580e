/*
 * Builds one editable price row: a type combo box, a non-negative amount spinner and a remove
 * button laid out left to right with fixed gaps. The constructor that takes a Price fills both
 * fields from it, and callers later read the edited row back through getType and getAmount. The
 * spinner model truncates each new value to two decimals, and the remove button takes the row out
 * of its nearest enclosing JPanel as long as another component remains there.
 */
package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * PricePanel is an element for a price. It contains the price type field and the
 * amount of the price.
 * 
 */
public class PricePanel extends JPanel {
    
    /**
     * Price this row was built from; stays null when the no-argument constructor is used.
     */
    private Price price;
    private JComboBox nameComboBox;
    private JSpinner priceSpinner;
    
    private static final int PANEL_HEIGHT = 24;
    private static final int NAME_COMBOBOX_WIDTH = 200;
    private static final int PRICE_SPINNER_WIDTH = 64;
    private static final int REMOVE_ICON_WIDTH = 58;
    private static final int REMOVE_ICON_HEIGHT = 30;
    
    private final ResourceBundle R = ResourceBundle.getBundle(
            "fi.quaroro.julaiti.noreservations.gui.PricePanel");

    public PricePanel() {
        initComponents();
    }

    public PricePanel(Price price) {
        this.price = price;
        initComponents();
        
        // The combo box is empty at this point, so the added type becomes its selected item.
        nameComboBox.addItem(price.getType());
        priceSpinner.setValue(Price.integerMoneyToDouble(price.getAmount()));
    }
    
    private void initComponents() {
                
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
        BoxLayout layout = new BoxLayout(this, BoxLayout.LINE_AXIS);
        setLayout(layout);
        
        nameComboBox = new JComboBox();
        
        Dimension comboBoxDimension = new Dimension(NAME_COMBOBOX_WIDTH, PANEL_HEIGHT);
        nameComboBox.setMinimumSize(comboBoxDimension);
        nameComboBox.setPreferredSize(comboBoxDimension);
        nameComboBox.setEditable(true);
        
        add(nameComboBox);
        
        // add space
        Dimension fillerDimension = new Dimension(10, 0);
        add(Box.createRigidArea(fillerDimension));
        
        priceSpinner = new JSpinner();
        // All bounds and the step are doubles, so the model always holds a Double, which getAmount
        // relies on when unboxing; the null maximum leaves the amount unbounded above.
        SpinnerModel spinnerModel = new SpinnerNumberModel(0.0, 0.0, null, 1.0);
        // truncate the value to two decimals
        spinnerModel.addChangeListener(e -> {
            // Setting the value again fires this listener once more, but the second pass yields
            // the same value, so SpinnerNumberModel fires no further event and the loop ends.
            Double d = (Double) spinnerModel.getValue();
            // Going through String.valueOf makes BigDecimal start from the shown decimal text
            // rather than the binary double, so 12.349 truncates to 12.34 and 0.29 stays 0.29.
            d = new BigDecimal(String.valueOf(d)).setScale(2, RoundingMode.DOWN).doubleValue();
            spinnerModel.setValue(d);
        });
        
        priceSpinner.setModel(spinnerModel);
        
        Dimension spinnerDimension = new Dimension(PRICE_SPINNER_WIDTH, PANEL_HEIGHT);
        priceSpinner.setMinimumSize(spinnerDimension);
        priceSpinner.setPreferredSize(spinnerDimension);
        
        add(priceSpinner);
        
        // add space
        add(Box.createRigidArea(fillerDimension));
        
        JButton removeButton = new JButton();
        ImageIcon removeIcon = Icons.getRemoveIcon();
        
        // With an icon, border and background are dropped so only the image shows at a fixed size;
        // without one, a localized text label is used instead.
        if (removeIcon != null) {
            removeButton.setIcon(removeIcon);
            removeButton.setBorder(BorderFactory.createEmptyBorder());
            removeButton.setBorderPainted(false);
            removeButton.setContentAreaFilled(false);
            removeButton.setPreferredSize(new Dimension(REMOVE_ICON_WIDTH, REMOVE_ICON_HEIGHT));
        }
        else {
            removeButton.setText(R.getString("PricePanel.removeButton.text"));
        }
        
        removeButton.addActionListener(e -> {
            removeRowButtonActionPerformed(e);
        });
        
        add(removeButton);
    }
    
    /**
     * Removes this row from its parent panel, unless it is the only row, and
     * updates the enclosing dialog.
     */
    private void removeRowButtonActionPerformed(ActionEvent ae) {
        // The parent is taken as the nearest JPanel ancestor, so rows are expected to sit directly
        // in a panel that holds only rows.
        Container container = SwingUtilities.getAncestorOfClass(JPanel.class, this);
        synchronized (container.getTreeLock()) {
            // count rows
            int prices = container.getComponentCount();
            // Keeps at least one row: with a single component left, the click does nothing.
            if (prices > 1) {
                container.remove(this);

                Utils.updateWindow(JDialog.class, container);
            } 
        }
    }
    
    public double getAmount() {
        // Unboxes the Double held by the spinner model.
        return (double) priceSpinner.getValue();
    }
    
    public String getType() {
        // Because the box is editable, this returns either a listed item or the text the user
        // typed.
        return (String) nameComboBox.getSelectedItem();
    }

}
