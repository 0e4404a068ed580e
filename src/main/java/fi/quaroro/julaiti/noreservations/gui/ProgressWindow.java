/*
 * Shows a modal progress dialog with a progress bar, a note label and a cancel button stacked
 * vertically, separated by fixed-height gaps. The dialog only builds and exposes these parts:
 * callers fetch them through the getters to update progress, set the note and attach their own
 * cancel action. While the dialog is visible, input to the parent frame is blocked.
 */
package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.tools.Icons;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * ProgressWindow can be used to notify the user of program's actions. It is a
 * modal dialog, so it blocks input to its parent window while it is shown.
 */
public final class ProgressWindow extends JDialog {

    private JButton cancelButton;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.Box.Filler filler3;
    private JPanel jPanel1;
    private JLabel noteLabel;
    private JProgressBar progressBar;

    public ProgressWindow(Frame parent) {
        // The second argument makes the dialog modal.
        super(parent, true);
        initComponents();

        ImageIcon logo = Icons.getLogoIcon();
        // This runs after initComponents, which clears the icon image, so the logo set here is the
        // one that stays; without a logo, the dialog keeps no icon.
        if (logo != null) {
            setIconImage(logo.getImage());
        }
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JLabel getNoteLabel() {
        return noteLabel;
    }
    
    private void initComponents() {

        jPanel1 = new JPanel();
        // Minimum, preferred and maximum sizes are equal, so each filler is a fixed vertical gap
        // of 15, 10 or 15 pixels.
        filler1 = new javax.swing.Box.Filler(new Dimension(0, 15), new Dimension(0, 15),
                new Dimension(0, 15));
        progressBar = new JProgressBar();
        filler2 = new javax.swing.Box.Filler(new Dimension(0, 10), new Dimension(0, 10),
                new Dimension(0, 10));
        noteLabel = new JLabel();
        filler3 = new javax.swing.Box.Filler(new Dimension(0, 15), new Dimension(0, 15),
                new Dimension(0, 15));
        cancelButton = new JButton();

        // Closing the dialog disposes of it instead of only hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle(
                "fi/quaroro/julaiti/noreservations/gui/ProgressWindow");
        setTitle(bundle.getString("ProgressWindow.title"));
        setIconImage(null);
        setLocationByPlatform(true);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.PAGE_AXIS));
        getContentPane().add(jPanel1);
        getContentPane().add(filler1);

        progressBar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Makes the bar draw its progress text, a percentage by default.
        progressBar.setStringPainted(true);
        getContentPane().add(progressBar);
        getContentPane().add(filler2);

        // An X alignment of 0.5 centres the label, and the button below it, in the vertical
        // BoxLayout.
        noteLabel.setAlignmentX(0.5F);
        getContentPane().add(noteLabel);
        getContentPane().add(filler3);

        // Only the first character of the bundle value is used, so that value must not be empty.
        cancelButton.setMnemonic(ResourceBundle.getBundle(
                "fi/quaroro/julaiti/noreservations/gui/ProgressWindow").getString(
                        "ProgressWindow.cancelButton.mnemonic").charAt(0));
        cancelButton.setText(bundle.getString("ProgressWindow.cancelButton.text"));
        cancelButton.setAlignmentX(0.5F);
        getContentPane().add(cancelButton);
        // Packing comes last, so the dialog is sized after all its children are added.
        pack();
    }

}
