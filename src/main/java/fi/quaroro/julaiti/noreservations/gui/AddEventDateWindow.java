/*
 * Builds the dialog for adding a new EventDate, with its Prices, to a given Event. It reuses the
 * form of AbstractEventDateWindow and sets the titles and the Save button from its own bundle. The
 * form is prefilled from the Event's previous EventDate. On save, the EventDate and Prices are
 * written to the database and the dialog closes. Callers read the stored EventDate through
 * getEventDate.
 */
package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.database.Database;
import fi.quaroro.julaiti.noreservations.database.DatabaseFactory;
import fi.quaroro.julaiti.noreservations.database.Event;
import fi.quaroro.julaiti.noreservations.database.EventDate;
import fi.quaroro.julaiti.noreservations.database.Price;
import fi.quaroro.julaiti.noreservations.tools.Pair;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

public final class AddEventDateWindow extends AbstractEventDateWindow {

    /**
     * Set only after the database write succeeds. It stays null if the dialog is closed without a
     * successful save.
     */
    private EventDate eventDate;
    private final java.util.ResourceBundle R = java.util.ResourceBundle.getBundle("fi.quaroro.julaiti.noreservations.gui.AddEventDateWindow");

    public AddEventDateWindow(Event event) {
        super(event);
        initComponents();

        pack();
    }

    private void initComponents() {
        setTitle(R.getString("AddEventDateWindow.title"));
        addSaveButton.setText(R.getString("AddEventDateWindow.saveButton.text"));
        addSaveButton.setMnemonic(R.getString("AddEventDateWindow.saveButton.mnemonic").charAt(0));
        addSaveButton.addActionListener((ActionEvent e) -> {
            addEventDate(e);
        });

        prefillEventDateAndPricesFromPrevious();
    }

    /**
     * Prefill reservations, cancelled, miscellaneous and prices per ticket
     * values from the data of the previous EventDate of the current Event
     * in the Database.
     */
    private void prefillEventDateAndPricesFromPrevious() {
        try {
            Database db = DatabaseFactory.getDatabase();
            Pair<java.util.Optional<EventDate>, java.util.List<Price>> previous
                    = db.getPreviousEventDateAndPrices(event.getId());
            java.util.Optional<EventDate> ed = previous.first;
            java.util.List<Price> prices = previous.second;
            ed.ifPresent((e) -> {
                reservationsSpinner.setValue(e.getMaxReservations());
                cancelledCheckBox.setSelected(e.getCancelled());
                miscTextArea.setText(e.getMisc());
            });
            if (prices.isEmpty()) {
                pricePanel.add(new PricePanel());
            } else {
                for (Price p : prices) {
                    pricePanel.add(new PricePanel(p));
                }
            }
        } catch (SQLException | java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any IllegalArgumentException, whether from building the EventDate or its Prices from the
     * form or from the database call, is shown as a date/time error and the dialog stays open.
     * Database and IO failures are shown as a database error.
     */
    private void addEventDate(ActionEvent evt) {//GEN-FIRST:event_addEventDateButtonActionPerformed
        try {
            EventDate ed = createEventDate();
            Database db = DatabaseFactory.getDatabase();
            db.addEventDateAndPrices(ed, getPrices(ed));
            eventDate = ed;
            Utils.closeWindow(this);
        } catch (IllegalArgumentException e) {
            javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(),
                    R.getString("AddEventDateWindow.dateTimeErrorDialog.title"),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        } catch (SQLException | java.io.IOException e) {
            javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(),
                    R.getString("AddEventDateWindow.databaseErrorDialog.title"),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_addEventDateButtonActionPerformed

    public EventDate getEventDate() {
        return eventDate;
    }
}
