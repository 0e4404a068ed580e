package com.connectina.swing;

import java.awt.Dialog;

import org.drjekyll.fontchooser.FontDialog;

/**
 * Stand-in for the font chooser dialog that SettingsWindow opens; no registry serves the original
 * package. The dialog itself is the one from org.drjekyll:fontchooser, which has the same
 * constructor, isCancelSelected() and getSelectedFont().
 */
public class FontChooserDialog extends FontDialog {

    public FontChooserDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }
}
