package fi.quaroro.julaiti.noreservations.gui;

import com.google.common.io.Files;

import fi.quaroro.julaiti.noreservations.tools.AppPreferences;
import fi.quaroro.julaiti.noreservations.tools.Icons;
import fi.quaroro.julaiti.noreservations.tools.Utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;

/**
 * The program's help window. Resources are loaded when class is instantiated.
 * See {@link #enumerateResources(java.lang.String) } for more info.
 *
 */
public final class HelpWindow extends javax.swing.JFrame {

    /**
     * The currently open instance of this class.
     */
    private static HelpWindow open = null;

    /**
     * ResourceBundle for the language specific strings.
     */
    private final ResourceBundle R = ResourceBundle
            .getBundle("fi.quaroro.julaiti.noreservations.gui.HelpWindow"); //NOI18N

    /**
     * The currently selected node.
     */
    private DefaultMutableTreeNode selectedNode = null;

    /**
     * The leaf nodes of helpTree are instances of this class.
     */
    private class LeafNode {

        /**
         * The name of the help page to be displayed in helpTree.
         */
        private final String name;

        /**
         * The URL of the help page.
         */
        private final URL url;

        /**
         * Constructor.
         *
         * @param name The name of the help page to be displayed in helpTree.
         * @param url The URL of the help page.
         */
        public LeafNode(String name, URL url) {
            this.name = name;
            this.url = url;
        }

        /**
         * @return the {@code name}.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The root node of the tree.
     */
    private DefaultMutableTreeNode rootNode;

    /**
     * Returns null when no help window is open, or after the last one was closed through the
     * window frame.
     */
    public static HelpWindow getOpen() {
        return open;
    }

    private static void setOpenToNull() {
        open = null;
    }

    /**
     * Constructor. Loads all resources from the help directory. See
     * {@link #enumerateResources(java.lang.String) enumerateResources()} for
     * more info.
     */
    public HelpWindow() {
        initComponents();

        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Clears the single-instance reference so getOpen() no longer returns a closing
                // window.
                setOpenToNull();
                super.windowClosing(e);
            }
        });

        createTree();
        // Expanding the root makes the page leaves visible without a click.
        this.helpTree.expandPath(new TreePath(this.getRootNode()));
        // Single selection is required because valueChanged reads only the last selected path
        // component.
        this.helpTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.helpTree.addTreeSelectionListener(e -> valueChanged(e));

        ImageIcon logo = Icons.getLogoIcon();
        if (logo != null) {
            this.setIconImage(logo.getImage());
        }

        this.pack();
        this.setVisible(true);
        // Set only after the window is built and shown, so getOpen() never returns a half-built
        // window.
        open = this;
    }

    /**
     * Populates helpTree with its items.
     */
    private void createTree() {
        DefaultTreeModel model = (DefaultTreeModel) this.helpTree.getModel();
        this.rootNode = (DefaultMutableTreeNode) model.getRoot();
        // Replaces the placeholder "root" user object created by the form code with the localized
        // title.
        rootNode.setUserObject(R.getString("HelpWindow.title")); //NOI18N
        model.nodeChanged(rootNode);

        // HelpWindow's files are stored in the directory: [directory]/[lang]_[country]
        // for example: "fi/quaroro/julaiti/noreservations/help/fi_FI"
        Locale locale = AppPreferences.getLocale();
        // The help directory is chosen per locale from language and country, such as "fi_FI"; a
        // locale with no help files gives an empty tree.
        final String localeDir = locale.getLanguage() + "_"
                + locale.getCountry();

        // the directory into which help files are stored
        final String directory = "fi.quaroro.julaiti.noreservations.help."
                + localeDir;

        List<String> helpFiles = enumerateResources(directory);
        helpFiles.stream().forEach(f -> {
            String page = Files.getNameWithoutExtension(f);
            // Every page base name needs a matching "HelpWindow.pagename.<n>" key, otherwise
            // getString throws MissingResourceException and the tree is not built.
            String name = R.getString("HelpWindow.pagename." + page);
            URL url = this.getClass().getClassLoader().getResource(f);

            // create a leaf node
            DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(
                    new LeafNode(name, url));
            // Leaves are added in the order enumerateResources returns, so the tree follows the
            // numeric page order.
            this.rootNode.add(leaf);
        });
    }

    /**
     * @return rootNode of helpTree.
     */
    private DefaultMutableTreeNode getRootNode() {
        DefaultTreeModel model = (DefaultTreeModel) this.helpTree.getModel();
        return (DefaultMutableTreeNode) model.getRoot();
    }

    /**
     * Returns a List of the resources inside the given directory. To avoid
     * hardcoding resources inside this program and to preserve the separation
     * of resources and code, the Reflections library is used to enumerate the
     * resources inside [directory] as package names (Strings). It is assumed
     * that the resource base names are integers, for example: "12.html"
     *
     * @param directory The directory inside which resources are searched for.
     * @return A List of resource paths.
     */
    List<String> enumerateResources(String directory) {
        // The directory is given in dotted package form, and only resources under it ending in
        // ".html" are collected.
        Reflections refs = new Reflections(directory, new ResourcesScanner());
        return refs.getResources(Pattern.compile(".*\\.html"))
                .stream()
                .sorted((o1, o2) -> {
                    // take the base names
                    String name1 = Files.getNameWithoutExtension(o1);
                    // assume that they are integers
                    Integer i1 = Integer.valueOf(name1);
                    String name2 = Files.getNameWithoutExtension(o2);
                    Integer i2 = Integer.valueOf(name2);
                    // Sorting numerically, not by text, puts "2.html" before "10.html".
                    return i1.compareTo(i2);
                })
                .collect(Collectors.toList());
    }

    /**
     * Handles tree selection events.
     *
     * @param e The TreeSelectionEvent.
     */
    private void valueChanged(TreeSelectionEvent e) {
        this.selectedNode
                = (DefaultMutableTreeNode) this.helpTree.getLastSelectedPathComponent();

        // A null selection happens when the selection is cleared; there is nothing to show.
        if (this.selectedNode == null) {
            return;
        }

        Object object = this.selectedNode.getUserObject();

        // Only page nodes hold a LeafNode; the root holds a String, and with no help files for
        // the locale it is also a leaf.
        if (object instanceof LeafNode) {
            LeafNode leaf = (LeafNode) object;
            this.displayUrl(leaf.url);
        }
    }

    /**
     * Displays the given URL in the editorPane.
     *
     * @param url URL to display.
     */
    private void displayUrl(URL url) {
        try {
            this.helpTextEditorPane.setPage(url);
        } catch (IOException e) {
            // A page that cannot be loaded shows the error message in the pane instead of its
            // content.
            this.helpTextEditorPane.setText(e.getMessage());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jSplitPane1 = new javax.swing.JSplitPane();
        indexPanel1 = new javax.swing.JPanel();
        treeScrollPane = new javax.swing.JScrollPane();
        indexPanel2 = new javax.swing.JPanel();
        helpTree = new javax.swing.JTree();
        helpTextPanel = new javax.swing.JPanel();
        helpTextScrollPane = new javax.swing.JScrollPane();
        helpTextEditorPane = new javax.swing.JEditorPane();
        previousButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 10), new java.awt.Dimension(0, 10), new java.awt.Dimension(0, 10));
        buttonPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/HelpWindow"); // NOI18N
        setTitle(bundle.getString("HelpWindow.title")); // NOI18N
        setLocationByPlatform(true);
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.LINE_AXIS));

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.PAGE_AXIS));

        jSplitPane1.setAlignmentX(0.5F);

        indexPanel1.setLayout(new javax.swing.BoxLayout(indexPanel1, javax.swing.BoxLayout.PAGE_AXIS));

        indexPanel2.setLayout(new java.awt.GridBagLayout());

        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
        helpTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        indexPanel2.add(helpTree, gridBagConstraints);

        treeScrollPane.setViewportView(indexPanel2);

        indexPanel1.add(treeScrollPane);

        jSplitPane1.setLeftComponent(indexPanel1);

        helpTextPanel.setLayout(new java.awt.GridBagLayout());

        helpTextEditorPane.setEditable(false);
        helpTextEditorPane.setPreferredSize(new java.awt.Dimension(400, 400));
        helpTextScrollPane.setViewportView(helpTextEditorPane);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        helpTextPanel.add(helpTextScrollPane, gridBagConstraints);

        previousButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/HelpWindow").getString("HelpWindow.previousButton.mnemonic").charAt(0));
        previousButton.setText(bundle.getString("HelpWindow.previousButton.text")); // NOI18N
        previousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previousButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        helpTextPanel.add(previousButton, gridBagConstraints);

        nextButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/HelpWindow").getString("HelpWindow.nextButton.mnemonic").charAt(0));
        nextButton.setText(bundle.getString("HelpWindow.nextButton.text")); // NOI18N
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        helpTextPanel.add(nextButton, gridBagConstraints);

        jSplitPane1.setRightComponent(helpTextPanel);

        jPanel1.add(jSplitPane1);
        jPanel1.add(filler1);

        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, javax.swing.BoxLayout.LINE_AXIS));

        closeButton.setMnemonic(java.util.ResourceBundle.getBundle("fi/quaroro/julaiti/noreservations/gui/HelpWindow").getString("HelpWindow.closeButton.mnemonic").charAt(0));
        closeButton.setText(bundle.getString("HelpWindow.closeButton.text")); // NOI18N
        closeButton.setAlignmentX(0.5F);
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(closeButton);

        jPanel1.add(buttonPanel);

        getContentPane().add(jPanel1);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closes the window.
     *
     * @param evt ActionEvent.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        Utils.closeWindow(this);
    }//GEN-LAST:event_closeButtonActionPerformed

    private enum Direction {
        PREVIOUS, NEXT
    }

    /**
     * Handles the selection of the previous node.
     *
     * @param evt ActionEvent.
     */
    private void previousButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_previousButtonActionPerformed
        selectNextOrPreviousNode(Direction.PREVIOUS);
    }//GEN-LAST:event_previousButtonActionPerformed

    /**
     * Handles the selection of the next node.
     *
     * @param evt ActionEvent.
     */
    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
        selectNextOrPreviousNode(Direction.NEXT);
    }//GEN-LAST:event_nextButtonActionPerformed

    /**
     * Selects the next node in the given direction.
     *
     * @param dir Direction to go at.
     */
    private void selectNextOrPreviousNode(Direction dir) {
        DefaultMutableTreeNode tempNode;
        // With nothing selected, both buttons start at the root node.
        if (this.selectedNode == null) {
            // start from the root node of helpTree
            tempNode = this.getRootNode();
        } else {
            // get the next or previous node
            tempNode = (dir == Direction.NEXT)
                    ? this.selectedNode.getNextNode() : this.selectedNode.getPreviousNode();
            // Past the first or last node there is nothing to move to, so the selection is left
            // unchanged.
            if (tempNode == null) {
                return;
            }
        }
        this.selectedNode = tempNode;
        // Setting the tree selection fires valueChanged, which loads the page; selecting the root
        // loads nothing because it holds no LeafNode.
        this.helpTree.setSelectionPath(new TreePath(this.selectedNode.getPath()));
        // Highlights from the previous page would otherwise stay on the new one.
        this.helpTextEditorPane.getHighlighter().removeAllHighlights();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.Box.Filler filler1;
    private javax.swing.JEditorPane helpTextEditorPane;
    private javax.swing.JPanel helpTextPanel;
    private javax.swing.JScrollPane helpTextScrollPane;
    private javax.swing.JTree helpTree;
    private javax.swing.JPanel indexPanel1;
    private javax.swing.JPanel indexPanel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton previousButton;
    private javax.swing.JScrollPane treeScrollPane;
    // End of variables declaration//GEN-END:variables
}
