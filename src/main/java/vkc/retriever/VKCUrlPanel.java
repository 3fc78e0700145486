/*
 * A Swing panel that holds a scrollable list of URLs, one per line, with paste and clear buttons
 * and a right-click paste menu. Pasting reads plain text from the system clipboard, keeps what
 * VKCUtils.getUrlsFromString extracts from it, and appends that on a new line after any existing
 * text. getText splits the area's content on newlines and builds a URL from each line, showing an
 * error dialog and returning null if any line is rejected. setEnabled switches the text area and
 * both buttons together, and reloadStrings re-reads the resource bundle to relabel the controls.
 */
package vkc.retriever;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import vkc.misc.VKCLogManager;
import vkc.util.VKCStringUtils;
import vkc.util.VKCUtils;

public class VKCUrlPanel extends JPanel {

    JScrollPane urlScrollPane = new JScrollPane();

    GridBagLayout gridBagLayout1 = new GridBagLayout();

    JButton pasteButton = new JButton();

    JButton clearButton = new JButton();

    JTextArea urlTextArea = new JTextArea();

    JPopupMenu urlPopupMenu = new JPopupMenu();

    JMenuItem pasteMenuItem = new JMenuItem();

    /**
     * Supplies the error dialog texts in getText and the labels set by reloadStrings;
     * reloadStrings replaces this field with a freshly loaded bundle.
     */
    public ResourceBundle language = ResourceBundle.getBundle("vkc.retriever.retriever");

    /**
     * A failure while building the layout is logged and not rethrown, so the panel can still be
     * created with only part of its controls added.
     */
    public VKCUrlPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }
    }

    private void jbInit() throws Exception {
        setLayout(gridBagLayout1);
        pasteButton.setText("Einfügen");
        pasteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pasteButton_actionPerformed(e);
            }
        });
        clearButton.setText("Löschen");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearButton_actionPerformed(e);
            }
        });
        urlTextArea.setBackground(SystemColor.window);
        urlTextArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                urlTextArea_mouseClicked(e);
            }
        });
        pasteMenuItem.setText("Einfügen");
        pasteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pasteMenuItem_actionPerformed(e);
            }
        });
        // The scroll pane spans column 0 over rows 0 and 1 and takes all spare space; the clear
        // button sits at the top of column 1 and the paste button below it, each with weighty 0.5
        // so they split the height.
        this.add(urlScrollPane, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3,
                3, 3, 3), 0, 0));
        urlScrollPane.getViewport().add(urlTextArea, null);
        this.add(pasteButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
                5, 5, 5), 0, 0));
        this.add(clearButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
                5, 5, 5), 0, 0));
        urlPopupMenu.add(pasteMenuItem);
        // The drop target for the text area is installed only when the VM version string starts
        // with "1.4".
        String vm = System.getProperty("java.vm.version");
        if (vm.startsWith("1.4")) {
            new VKCTextAreaDropTarget(urlTextArea);
        }
    }

    /**
     * Both the clipboard text and the current text are trimmed before joining: current "a\n" plus
     * a pasted URL b gives "a\nb". If the clipboard holds no string flavor or any step throws, the
     * text area is left unchanged.
     */
    void pasteButton_actionPerformed(ActionEvent e) {
        Clipboard clip = getToolkit().getSystemClipboard();
        Transferable toSend = clip.getContents(this);
        if (toSend != null) {
            try {
                String txt = ((String) toSend.getTransferData(DataFlavor.stringFlavor)).trim();
                String oldText = urlTextArea.getText().trim();
                if (oldText.length() == 0) {
                    urlTextArea.setText((VKCUtils.getUrlsFromString(txt).trim()));
                } else {
                    urlTextArea.setText(oldText + "\n" + (VKCUtils.getUrlsFromString(txt).trim()));
                }
            } catch (Exception e1) {
            }
        }
    }

    void clearButton_actionPerformed(ActionEvent e) {
        urlTextArea.setText("");
    }

    /**
     * Overrides without calling super, so only these three child components change state and the
     * panel's own enabled flag stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        urlTextArea.setEnabled(enabled);
        pasteButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    /**
     * The text must be non-null because it is trimmed first; anything that is not extracted as a
     * URL is dropped.
     */
    public void setText(String text) {
        urlTextArea.setText(VKCUtils.getUrlsFromString(text.trim()));
    }

    public URL[] getText() {
        try {
            String content = urlTextArea.getText();
            ArrayList urlList = VKCStringUtils.split(content, "\n");
            int size = urlList.size();
            URL[] urlArray = new URL[size];
            for (int i = 0; i < size; i++) {
                urlArray[i] = new URL((String) urlList.get(i));
            }
            return urlArray;
        } catch (MalformedURLException exc) {
            JOptionPane.showMessageDialog(null, language.getString("error_incorrect_urls_message"), language.getString("error_incorrect_urls_title"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * The popup opens only on a right click and only while the text area is enabled, so a disabled
     * panel offers no paste route.
     */
    void urlTextArea_mouseClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            if (urlTextArea.isEnabled()) {
                urlPopupMenu.show(urlTextArea, e.getX(), e.getY());
            }
        }
    }

    /**
     * Unlike the paste button, neither the clipboard text nor the current text is trimmed before
     * joining, so current "a\n" plus URL b gives "a\n\nb".
     */
    void pasteMenuItem_actionPerformed(ActionEvent e) {
        Clipboard clip = getToolkit().getSystemClipboard();
        Transferable toSend = clip.getContents(this);
        if (toSend != null) {
            try {
                String txt = (String) toSend.getTransferData(DataFlavor.stringFlavor);
                String oldText = urlTextArea.getText();
                if (oldText.length() == 0) {
                    urlTextArea.setText((VKCUtils.getUrlsFromString(txt).trim()));
                } else {
                    urlTextArea.setText((oldText + "\n" + VKCUtils.getUrlsFromString(txt).trim()));
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Replaces the labels set in jbInit with the bundle's gui_paste and gui_clear texts; if a key
     * is missing, the exception is printed and the labels not yet reached keep their earlier text.
     */
    public void reloadStrings() {
        try {
            language = ResourceBundle.getBundle("vkc.retriever.retriever");
            if (pasteMenuItem != null){
                pasteMenuItem.setText(language.getString("gui_paste"));
            }
            if (clearButton != null){
                clearButton.setText(language.getString("gui_clear"));
            }
            if (pasteButton != null){
                pasteButton.setText(language.getString("gui_paste"));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
