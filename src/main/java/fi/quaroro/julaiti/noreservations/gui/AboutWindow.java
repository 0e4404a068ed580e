/*
 * Builds and shows a modal About dialog whose title, texts and button label all come from the
 * AboutWindow resource bundle. The constructor first builds the components in initComponents, then
 * places the window, scrolls the licence text to its top, sets the logo icon and finally makes the
 * dialog visible. Because the dialog is modal, that last step blocks the caller until the dialog
 * is closed. The Close button hands the window to Utils.closeWindow.
 */
package fi.quaroro.julaiti.noreservations.gui;

import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This is the About window of the program
 *
 */
@SuppressWarnings("serial")
public final class AboutWindow extends JDialog {

    private JButton closeButton;
    private JPanel jPanel1;
    private JLabel otherLicencesLabel;
    private JScrollPane otherLicencesScrollPane;
    private JTextArea otherLicencesTextArea;
    private JTextArea topTextArea;

    /**
     * Creating an instance is enough to show the window; no separate show call is needed, and the
     * constructor returns only after the modal dialog is dismissed.
     */
    public AboutWindow() {
        initComponents();
        setLocationByPlatform(true);
        // Setting the text leaves the caret at its end, so the scroll pane would open scrolled to
        // the bottom; moving the caret to 0 shows the licence text from its start.
        otherLicencesTextArea.setCaretPosition(0);

        ImageIcon logo = Icons.getLogoIcon();

        // The logo may be missing, in which case the window keeps the platform's default icon
        // instead of failing.
        if (logo != null) {
            setIconImage(logo.getImage());
        }

        // This must stay the last step: with a modal dialog it blocks, so any setup placed after
        // it would run only after the window is closed.
        setVisible(true);
    }

    /**
     * Initializes the contents of this window
     *
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        topTextArea = new JTextArea();
        otherLicencesLabel = new JLabel();
        otherLicencesScrollPane = new JScrollPane();
        otherLicencesTextArea = new JTextArea();
        closeButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Each getString below throws MissingResourceException if its key is absent from the
        // bundle, so every key used here must exist in each locale's properties file.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AboutWindow"); // NOI18N
        setTitle(bundle.getString("AboutWindow.title")); // NOI18N
        setModal(true);
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        topTextArea.setEditable(false);
        topTextArea.setColumns(20);
        topTextArea.setRows(5);
        topTextArea.setText(bundle.getString("AboutWindow.topTextArea.text")); // NOI18N
        topTextArea.setOpaque(false);
        // The panel stacks its four components in rows 0 to 3. Only the licence scroll pane gets a
        // nonzero weight, so it alone grows when the dialog is resized.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 3;
        gridBagConstraints.ipady = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        jPanel1.add(topTextArea, gridBagConstraints);

        otherLicencesLabel.setLabelFor(otherLicencesScrollPane);
        otherLicencesLabel.setText(bundle.getString("AboutWindow.otherLicencesLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
        jPanel1.add(otherLicencesLabel, gridBagConstraints);

        otherLicencesTextArea.setEditable(false);
        otherLicencesTextArea.setColumns(50);
        otherLicencesTextArea.setLineWrap(true);
        otherLicencesTextArea.setRows(20);
        otherLicencesTextArea.setText(bundle.getString("AboutWindow.otherLicencesTextArea.text")); // NOI18N
        otherLicencesTextArea.setWrapStyleWord(true);
        otherLicencesTextArea.setMargin(new java.awt.Insets(3, 3, 3, 3));
        otherLicencesScrollPane.setViewportView(otherLicencesTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 10, 0);
        jPanel1.add(otherLicencesScrollPane, gridBagConstraints);

        // Only the first character of the mnemonic string is used; an empty value would throw
        // StringIndexOutOfBoundsException.
        closeButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/AboutWindow").getString("AboutWindow.closeButton.mnemonic").charAt(0));
        closeButton.setText(bundle.getString("AboutWindow.closeButton.text")); // NOI18N
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 3;
        jPanel1.add(closeButton, gridBagConstraints);

        getContentPane().add(jPanel1);

        // Sizes the dialog to its preferred layout, which is dominated by the 50-column, 20-row
        // licence text area.
        pack();
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        Utils.closeWindow(this);
    }
}
