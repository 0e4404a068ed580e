package com.connectina.swing;

import java.awt.Dialog;
import java.awt.Font;

import org.drjekyll.fontchooser.FontDialog;

/**
 * Stand-in for the font chooser dialog that SettingsWindow opens; no registry serves the original
 * package. The dialog itself is the one from org.drjekyll:fontchooser, which has the same
 * constructor, isCancelSelected() and getSelectedFont(). Its styles are the faces of a family, so
 * getSelectedFont() turns the chosen face into the family, style and size that the program keeps.
 */
public class FontChooserDialog extends FontDialog {

    public FontChooserDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    @Override
    public Font getSelectedFont() {
        Font face = super.getSelectedFont();
        // A face such as "DejaVu Sans Bold Oblique" or "Serif.bolditalic" has style plain; its
        // name tells the style.
        String name = face.getFontName().toLowerCase();
        int style = name.contains("bold") ? Font.BOLD : Font.PLAIN;
        if (name.contains("italic") || name.contains("oblique")) {
            style |= Font.ITALIC;
        }
        return new Font(face.getFamily(), style, face.getSize());
    }
}
