/*
 * A modal settings dialog that shows the stored application preferences in three tabs (database,
 * localization and appearance) and writes them back through AppPreferences when the user saves.
 * The constructor builds the widgets, loads the language list from a classpath resource, fills
 * every control from the current preferences, and then shows the dialog, blocking until it closes.
 * On save, the currency symbol and database lock are always written, while the language,
 * look-and-feel and font setters each report whether they changed something. Any such change
 * triggers a restart prompt, and a yes relaunches the running jar and exits this JVM. The
 * selectedFont field carries the chooser's result from the font button to the save handler.
 */
package fi.quaroro.julaiti.noreservations.gui;

import com.connectina.swing.FontChooserDialog;

import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Every control is created in initComponents, so the constructor must call it before anything
 * touches a widget field.
 */
public final class SettingsWindow extends JDialog {

    /**
     * Holds the messages used at runtime: the restart dialog, the font chooser title and the
     * restart error. It is the same bundle that initComponents loads by path.
     */
    private final ResourceBundle R = ResourceBundle.getBundle(SettingsWindow.class.getName());
    /**
     * Sorted locales whose positions match the items of languageComboBox one to one. setLanguage
     * relies on this by turning the combo's selected index straight into an index of this list.
     */
    private final List<Locale> languages;
    /**
     * Classpath resource read by initLanguages, one language tag per line.
     */
    private static final String LANGUAGES = "/fi/quaroro/julaiti/noreservations/languages.txt";
    /**
     * Stays null until the user confirms the font chooser. setFont treats null as "no new font
     * picked" and leaves the stored font alone.
     */
    private Font selectedFont;
    /**
     * Creates new settings window
     */
    public SettingsWindow(Frame parent) {
        // Modal dialog, so the setVisible(true) at the end of the constructor blocks until the
        // window is closed.
        super(parent, true);
        initComponents();
        // Pins the minimum size to the preferred width of the three-column field, so GridBagLayout
        // cannot squeeze it narrower when space is short.
        currencySymbolTextField.setMinimumSize(currencySymbolTextField.getPreferredSize());
        // Must run before fillSettings, because fillLanguageComboBox iterates this list to build
        // the combo items.
        languages = initLanguages();
        fillSettings();
        pack();
        setVisible(true);
    }

    /**
     * Reads every tag line, then dedupes and orders the resulting locales through a TreeSet whose
     * comparator keys on display language plus tag. With English as the default locale, "fi" and
     * "en" become "Finnishfi" and "Englishen", so English sorts first. A repeated tag gives an
     * equal key and is dropped. An IOException yields an empty list, which leaves the combo empty.
     */
    private List<Locale> initLanguages() {
        try (InputStream is = getClass().getResourceAsStream(LANGUAGES)) {
            try (Scanner scanner = new Scanner(is)) {
                // Display names follow the JVM default locale, so the order depends on the
                // language the program is currently running in.
                Set<Locale> locs = new TreeSet<>((o1, o2) -> {
                    String l1 = o1.getDisplayLanguage() + o1.toLanguageTag();
                    String l2 = o2.getDisplayLanguage() + o2.toLanguageTag();
                    return l1.compareTo(l2);
                });
                while (scanner.hasNextLine()) {
                    locs.add(Locale.forLanguageTag(scanner.nextLine()));
                }
                // Streaming the TreeSet keeps its sorted order in the list, which then fixes the
                // combo item order.
                return locs.stream().collect(Collectors.toList());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // With no languages, the combo has no selection, its index is -1, and setLanguage
            // changes nothing.
            return new ArrayList<>();
        }
    }

    /**
     * Copies each stored preference into its control. Fonts are the exception: only the default
     * checkbox is set, because the chooser starts with no selection.
     */
    private void fillSettings() {
        lockDatabaseCheckBox.setSelected(AppPreferences.getLockDatabase());
        currencySymbolTextField.setText(AppPreferences.getCurrencySymbol());
        fillLookAndFeelComboBox();
        fillLanguageComboBox();
        // A null stored font means the default font is in use, so the box starts checked exactly
        // when no custom font is saved.
        useDefaultFont.setSelected(AppPreferences.getFont() == null);
    }

    private void fillLookAndFeelComboBox() {
        // Items are the installed look-and-feel names, which is also the form setLookAndFeel
        // stores and compares.
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            lookAndFeelComboBox.addItem(info.getName());
        }
        // A non-editable JComboBox ignores a name that is not in its list, so the first added
        // look-and-feel stays selected. Saving would then store that one as a change.
        lookAndFeelComboBox.setSelectedItem(AppPreferences.getLookAndFeel());
    }

    private void fillLanguageComboBox() {
        for (Locale l : languages) {
            languageComboBox.addItem(localeToItem(l));
        }
        // Matching works by display string, so the stored locale must yield the same text as a
        // listed locale. Otherwise the first language stays selected and saving switches to it.
        String item = localeToItem(AppPreferences.getLocale());
        languageComboBox.setSelectedItem(item);
    }

    private static String localeToItem(Locale l) {
        // For example, Locale "fi" under an English default gives "Finnish (fi)".
        return l.getDisplayLanguage() + " (" + l.toLanguageTag() + ")";
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        settingsTabbedPane = new javax.swing.JTabbedPane();
        databaseTab = new javax.swing.JPanel();
        lockDatabaseCheckBox = new javax.swing.JCheckBox();
        localizationTab = new javax.swing.JPanel();
        languageLabel = new javax.swing.JLabel();
        languageComboBox = new javax.swing.JComboBox<>();
        currencySymbolLabel = new javax.swing.JLabel();
        currencySymbolTextField = new javax.swing.JTextField();
        appearanceTab = new javax.swing.JPanel();
        lookAndFeelLabel = new javax.swing.JLabel();
        lookAndFeelComboBox = new javax.swing.JComboBox<>();
        fontButton = new javax.swing.JButton();
        useDefaultFont = new javax.swing.JCheckBox();
        // Fixed 10-pixel vertical gap between the tabs and the button row.
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 10), new java.awt.Dimension(0, 10), new java.awt.Dimension(0, 10));
        buttonPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        // Fixed 10-pixel horizontal gap between the Save and Cancel buttons.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(10, 0), new java.awt.Dimension(10, 0), new java.awt.Dimension(10, 0));
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Same bundle as field R, loaded here by resource path for labels and titles.
        ResourceBundle bundle = ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow"); // NOI18N
        setTitle(bundle.getString("SettingsWindow.title")); // NOI18N
        setLocationByPlatform(true);
        // Keeps the dialog from shrinking below 350 by 190 pixels.
        setMinimumSize(new java.awt.Dimension(350, 190));
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.PAGE_AXIS));

        // Tabs scroll in a single row instead of wrapping when the dialog is too narrow to show
        // all titles.
        settingsTabbedPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);

        databaseTab.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        databaseTab.setLayout(new java.awt.GridBagLayout());

        // Each mnemonic is the first character of its bundle string, so an empty string there
        // would make charAt(0) throw while building the form.
        lockDatabaseCheckBox.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow").getString("SettingsWindow.lockDatabaseCheckBox.mnemonic").charAt(0));
        lockDatabaseCheckBox.setText(bundle.getString("SettingsWindow.lockDatabaseCheckBox.text")); // NOI18N
        lockDatabaseCheckBox.setToolTipText(bundle.getString("SettingsWindow.lockDatabaseCheckBox.toolTipText")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        // As the only row with vertical weight, it soaks up spare height and keeps the checkbox
        // pinned to the top left.
        gridBagConstraints.weighty = 1.0;
        databaseTab.add(lockDatabaseCheckBox, gridBagConstraints);

        settingsTabbedPane.addTab(bundle.getString("SettingsWindow.databaseTab.TabConstraints.tabTitle"), databaseTab); // NOI18N

        localizationTab.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        localizationTab.setLayout(new java.awt.GridBagLayout());

        languageLabel.setDisplayedMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow").getString("SettingsWindow.languageLabel.mnemonic").charAt(0));
        languageLabel.setLabelFor(languageComboBox);
        languageLabel.setText(bundle.getString("SettingsWindow.languageLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        // The three-pixel bottom inset separates each label from the control it names. The same
        // pattern repeats below.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        localizationTab.add(languageLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        localizationTab.add(languageComboBox, gridBagConstraints);

        currencySymbolLabel.setDisplayedMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow").getString("SettingsWindow.currencySymbolLabel.mnemonic").charAt(0));
        currencySymbolLabel.setLabelFor(currencySymbolTextField);
        currencySymbolLabel.setText(bundle.getString("SettingsWindow.currencySymbolLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 3, 0);
        localizationTab.add(currencySymbolLabel, gridBagConstraints);

        currencySymbolTextField.setColumns(3);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        // The last row of the localization tab takes the spare height, so its content stays at the
        // top.
        gridBagConstraints.weighty = 1.0;
        localizationTab.add(currencySymbolTextField, gridBagConstraints);

        settingsTabbedPane.addTab(bundle.getString("SettingsWindow.localizationTab.TabConstraints.tabTitle"), localizationTab); // NOI18N

        appearanceTab.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        appearanceTab.setLayout(new java.awt.GridBagLayout());

        lookAndFeelLabel.setDisplayedMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow").getString("SettingsWindow.lookAndFeelLabel.mnemonic").charAt(0));
        lookAndFeelLabel.setLabelFor(lookAndFeelComboBox);
        lookAndFeelLabel.setText(bundle.getString("SettingsWindow.lookAndFeelLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        appearanceTab.add(lookAndFeelLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
        appearanceTab.add(lookAndFeelComboBox, gridBagConstraints);

        fontButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow").getString("SettingsWindow.fontButton.mnemonic").charAt(0));
        fontButton.setText(bundle.getString("SettingsWindow.fontButton.text")); // NOI18N
        fontButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fontButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        appearanceTab.add(fontButton, gridBagConstraints);

        useDefaultFont.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow").getString("SettingsWindow.useDefaultFont.mnemonic").charAt(0));
        useDefaultFont.setText(bundle.getString("SettingsWindow.useDefaultFont.text")); // NOI18N
        useDefaultFont.setToolTipText(bundle.getString("SettingsWindow.useDefaultFont.toolTipText")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        // The last row takes the spare height, with a 10-pixel gap above separating it from the
        // font button.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        appearanceTab.add(useDefaultFont, gridBagConstraints);

        settingsTabbedPane.addTab(bundle.getString("SettingsWindow.appearanceTab.TabConstraints.tabTitle"), appearanceTab); // NOI18N

        jPanel1.add(settingsTabbedPane);
        jPanel1.add(filler2);

        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, javax.swing.BoxLayout.LINE_AXIS));

        saveButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow").getString("SettingsWindow.saveButton.mnemonic").charAt(0));
        saveButton.setText(bundle.getString("SettingsWindow.saveButton.text")); // NOI18N
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(saveButton);
        buttonPanel.add(filler1);

        cancelButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/SettingsWindow").getString("SettingsWindow.cancelButton.mnemonic").charAt(0));
        cancelButton.setText(bundle.getString("SettingsWindow.cancelButton.text")); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        jPanel1.add(buttonPanel);

        getContentPane().add(jPanel1);

        // Sizes the dialog to its content. The constructor packs again after the combos are
        // filled, because their widths depend on the items.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Closes without writing any preference, so a font picked in the chooser is simply
        // dropped.
        Utils.closeWindow(this);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Writes everything back and closes the dialog. A restart is offered only when language,
     * look-and-feel or font actually changed.
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        boolean restartNeeded = false;
        AppPreferences.setCurrencySymbol(currencySymbolTextField.getText());
        AppPreferences.setLockDatabase(lockDatabaseCheckBox.isSelected());
        // The three setters sit in separate if statements so each one always runs. Joining them
        // with || would skip the later setters once an earlier one returned true.
        if (setLanguage()) {
            restartNeeded = true;
        }
        if (setLookAndFeel()) {
            restartNeeded = true;
        }
        if (setFont()) {
            restartNeeded = true;
        }
        // If the user declines, the changes stay saved. Language and font are already applied to
        // this JVM, and the look-and-feel is only stored.
        if (restartNeeded && showRestartDialog()) {
            // On success this call exits the JVM and never returns. If the jar check fails or an
            // error is shown, control falls through and the window closes.
            restartProgram();
        }
        Utils.closeWindow(this);
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Four cases are handled here. Default checked with a stored font resets it and returns true.
     * Default checked with none stored returns false. Default unchecked with no chooser pick
     * returns false and keeps the stored font. Default unchecked with a pick different from the
     * stored one saves it, applies it to the GUI, and returns true.
     */
    private boolean setFont() {
        Font currentFont = AppPreferences.getFont();
        if (useDefaultFont.isSelected()) {
            if (currentFont != null) {
                AppPreferences.setFontToDefault();
                return true;
            }
        } else {
            // A null currentFont counts as different, so the first custom font is always saved.
            if (selectedFont != null && (currentFont == null || !currentFont.equals(selectedFont))) {
                AppPreferences.setFont(selectedFont);
                Utils.setGUIFont(selectedFont);
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the combo index back to its locale through the parallel languages list. It returns true
     * only when that locale differs from the stored one.
     */
    private boolean setLanguage() {
        int localeIndex = languageComboBox.getSelectedIndex();
        if (localeIndex != -1) {
            Locale locale = languages.get(localeIndex);
            if (!AppPreferences.getLocale().equals(locale)) {
                AppPreferences.setLocale(locale);
                // Also changes the JVM default locale, so bundles loaded later in this session
                // already use the new language.
                Locale.setDefault(locale);
                return true;
            }
        }
        return false;
    }

    private boolean showRestartDialog() {
        int restart = JOptionPane.showConfirmDialog(this, R.getString("SettingsWindow.restartDialog.text"),
                R.getString("SettingsWindow.restartDialog.title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // Closing the prompt returns CLOSED_OPTION, which counts as no.
        return restart == JOptionPane.YES_OPTION;
    }

    /**
     * Opens a modal font chooser, blocking until the user finishes. A confirmed choice is only
     * remembered here and is written later by setFont on save.
     */
    private void fontButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fontButtonActionPerformed
        FontChooserDialog fc = new FontChooserDialog(this, R.getString("SettingsWindow.fontChooserDialog.title"), true);
        fc.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        fc.setLocationByPlatform(true);
        fc.setVisible(true);
        if (!fc.isCancelSelected()) {
            selectedFont = fc.getSelectedFont();
            // Unchecking the default box means setFont will act on the chosen font instead of
            // resetting to the default.
            useDefaultFont.setSelected(false);
        }
    }//GEN-LAST:event_fontButtonActionPerformed

    /**
     * Stores the selected look-and-feel name and reports a change when it differs from the stored
     * name. Nothing is applied to the running UI.
     */
    private boolean setLookAndFeel() {
        String laf = (String) lookAndFeelComboBox.getSelectedItem();
        if (!laf.equals(AppPreferences.getLookAndFeel())) {
            AppPreferences.setLookAndFeel(laf);
            return true;
        }
        return false;
    }

    /**
     * Starts a new JVM as "java -jar <this jar>" and exits the current one. The command carries
     * only the jar path, so JVM options and program arguments from the current run are not passed
     * along.
     */
    private void restartProgram() {
        try {
            // Builds the path to the java launcher inside the running JVM's home directory.
            String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            File currentJar = new File(SettingsWindow.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // When the classes come from a directory rather than a jar, it returns without
            // restarting, and the save handler just closes the window.
            if (!currentJar.getName().endsWith(".jar")) {
                return;
            }
            List<String> command = new ArrayList<>();
            command.add(javaBin);
            command.add("-jar");
            command.add(currentJar.getPath());
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
            // Exits only after start() returns, so a failed launch is caught below and the program
            // keeps running.
            System.exit(0);
        } catch (URISyntaxException | IOException e) {
            // Shows the localized error text followed by the exception message. The caller then
            // closes the settings window as usual.
            JOptionPane.showMessageDialog(this, R.getString("SettingsWindow.restartError.text")
                    + e.getMessage(),
                    R.getString("SettingsWindow.restartError.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel appearanceTab;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel currencySymbolLabel;
    /**
     * Saved as typed, including an empty string.
     */
    private javax.swing.JTextField currencySymbolTextField;
    private javax.swing.JPanel databaseTab;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.JButton fontButton;
    private javax.swing.JPanel jPanel1;
    /**
     * Holds "Display name (tag)" strings built by localeToItem, in the same order as languages.
     */
    private javax.swing.JComboBox<String> languageComboBox;
    private javax.swing.JLabel languageLabel;
    private javax.swing.JPanel localizationTab;
    private javax.swing.JCheckBox lockDatabaseCheckBox;
    private javax.swing.JLabel lookAndFeelLabel;
    /**
     * Holds look-and-feel names, not class names.
     */
    private javax.swing.JComboBox<String> lookAndFeelComboBox;
    private javax.swing.JButton saveButton;
    private javax.swing.JTabbedPane settingsTabbedPane;
    /**
     * When checked at save, any stored custom font is removed.
     */
    private javax.swing.JCheckBox useDefaultFont;
    // End of variables declaration//GEN-END:variables
}
