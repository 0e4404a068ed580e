package fi.quaroro.julaiti.noreservations.gui;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/**
 * A JFileChooser that asks for a confirmation if there is an existing file
 * with the same name.
 *
 * @see javax.swing.JFileChooser
 *
 */
@SuppressWarnings("serial")
public class OverwriteFileChooser extends JFileChooser {

    /**
     * ResourceBundle for the language specific strings.
     */
    private final ResourceBundle R = ResourceBundle
            .getBundle("fi.quaroro.julaiti.noreservations.gui.OverwriteFileChooser"); //NOI18N

    /**
     * Constructs a OverwriteFileChooser pointing to the user's default directory.
     */
    public OverwriteFileChooser() {
        super();
    }

    /**
     * Constructs a OverwriteFileChooser using the given current directory path.
     * @param currentDirectoryPath a string giving the path to a file or directory
     */
    public OverwriteFileChooser(final String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    /**
     * Constructs a OverwriteFileChooser using the given File as the path.
     * @param currentDirectory a File object specifying the path to a file or
     * directory
     */
    public OverwriteFileChooser(final File currentDirectory) {
        super(currentDirectory);
    }

    /**
     * Constructs a OverwriteFileChooser using the given FileSystemView.
     * @param fsv a FileSystemView
     */
    public OverwriteFileChooser(final FileSystemView fsv) {
        super(fsv);
    }

    /**
     * Constructs a OverwriteFileChooser using the given File as the path.
     * @param currentDirectory a File object specifying the path to a file or
     * directory
     * @param fsv a FileSystemView
     */
    public OverwriteFileChooser(final File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    /**
     * Constructs a OverwriteFileChooser using the given path.
     * @param currentDirectoryPath a string giving the path to a file or directory
     * @param fsv a FileSystemView
     */
    public OverwriteFileChooser(final String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    /**
     * Asks for a confirmation if the given file exists, and then calls
     * super.approveSelection().
     */
    @Override
    public void approveSelection() {
        // Only an existing file needs a confirmation; a new name is approved directly.
        if (this.getSelectedFile().exists()) {
            int overwrite = JOptionPane.showConfirmDialog(this,
                    R.getString("OverwriteFileChooser.dialog.text"), //NOI18N
                    R.getString("OverwriteFileChooser.dialog.title"), //NOI18N
                    JOptionPane.YES_NO_OPTION);
            // A "No" answer or a closed dialog leaves the chooser open so the user can choose
            // another name.
            if (overwrite == JOptionPane.YES_OPTION) {
                super.approveSelection();
            }
        }
        else {
            super.approveSelection();
        }
    }
}
