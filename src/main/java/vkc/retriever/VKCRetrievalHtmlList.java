/*
 * Swing panel that lists scored URLs as radio-button rows and keeps two text forms of the same
 * entries: a plain line-per-entry string for copying and an HTML bullet list. setNewEntry formats
 * a comparison result as 'score% url', appends it to both strings and inserts a button into the
 * list model. setListData and destruct reset the strings and the model. Clicking a row to the
 * right of the radio area opens the URL found in that row's text in the browser. The rb field is
 * shared scratch that the renderer, setNewEntry and the click handler all overwrite.
 */
package vkc.retriever;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import vkc.misc.VKCBrowserControl;
import vkc.misc.VKCLogManager;

public class VKCRetrievalHtmlList extends JPanel 
{
    private static boolean debug = false;
    private VKCRadioButton rb;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel cpane = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JScrollPane ListScrollPane = new JScrollPane();
    JList selectionList = new JList();
    ButtonGroup bg = new ButtonGroup();
    DefaultListModel lmodel = new DefaultListModel();
    RadioCellRenderer renderer = new RadioCellRenderer();
    /**
     * selectCategory clears this before showing the panel and returns a selection only if it is
     * true afterwards.
     */
    boolean okPressed = false;
    Font selectedFont = new Font("SansSerif", 1, 11);
    Font unselectedFont = new Font("SansSerif", 0, 11);
    Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR),
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * Copy text: one 'score% url' line per entry, each ended by a newline.
     */
    private String sString = "";
    /**
     * Opens the HTML list; getHtmlString appends the closing tag.
     */
    private String htmlString = "<br>\n<br>\n<ul>\n";

    ImageIcon selectedIcon = new ImageIcon("vkc/retriever/radiob_checked.gif");
    ImageIcon unselectedIcon = new ImageIcon("vkc/retriever/radiob_checked.gif");
    Color selectedBg = new Color(180, 200, 220);

    public VKCRetrievalHtmlList() 
    {
        // A failure while building the layout is logged and leaves a partly built panel.
        try {
            selectionList.setCellRenderer(renderer);
            jbInit();
            this.setOpaque(true);
            this.setSize(600,400);
        } catch(Exception e) 
        {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }
    }

    /**
     * Manual test: turns on console logging and prints what selectCategory returns for a new
     * panel.
     */
    public static void main(String[] args)
    {
        VKCLogManager.init("c:/temp/test_", ".log");
        VKCLogManager.setEnableLogging(true);
        VKCLogManager.setLogToConsole(true);
        VKCRetrievalHtmlList categoryList1 = new VKCRetrievalHtmlList();
        System.out.println(categoryList1.selectCategory());
    }

    private void jbInit() throws Exception 
    {
        this.setLocale(new Locale("en", "", ""));
        this.setBackground(Color.white);
        this.setLayout(gridBagLayout1);
        cpane.setLayout(gridBagLayout2);
        ListScrollPane.getViewport().setBackground(Color.white);
        selectionList.setBackground(Color.white);
        selectionList.setSelectionBackground(Color.lightGray);
        selectionList.setSelectionForeground(Color.black);
        selectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Listens on release, so the selection made by the press is already in place when the
        // handler reads the index.
        selectionList.addMouseListener(new MouseAdapter() 
            {
                public void mouseReleased(MouseEvent e) 
                {
                    selectionList_mouseClicked(e);
                }
            });
        this.add(cpane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
        cpane.add(ListScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                0, 3, 3, 3), 0, 0));
        ListScrollPane.getViewport().add(selectionList, null);
        ListScrollPane
            .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // The list is bound to lmodel here; setNewEntry and setListData change what it shows only
        // through this model.
        selectionList.setModel(lmodel);
    }
    /**
     * opens the URL of the selected entry in the browser, unless the click hit the radio button area
     */
    public synchronized void selectionList_mouseClicked(MouseEvent e) 
    {
        int selectedIndex = 0;
        selectedIndex = selectionList.getSelectedIndex();
        if (selectedIndex == -1)
            return;

        int x = e.getX();
        String url;

        // The test reduces to x > 25, so a click in the first 26 pixels of a row counts as hitting
        // the radio button and opens nothing. Example: x = 10 returns early, while x = 40 reads
        // the row text.
        if ((x<6 || x>19) && x>25) {
            url = ((VKCRadioButton)selectionList.getSelectedValue()).getText().trim();
        } else {
            rb = null;
            return;
        }

        // Everything before the first 'http', which holds the score and '% ', is cut off; a row
        // without 'http' opens nothing.
        int index = url.indexOf("http");

        if (index >= 0) 
        {
            url = url.substring(index, url.length());
            // The wait cursor is shown only while displayURL runs on this thread.
            setCursor(waitCursor);
            VKCBrowserControl.displayURL(url);
            setCursor(defaultCursor);
            url = null;
        }
        rb = null;
    }

    public synchronized String selectCategory() 
    {
        okPressed = false;
        super.setVisible(true);

        // Returns the selected row's text only when okPressed is true after showing and a row is
        // selected; otherwise it returns the empty string.
        if (okPressed && selectionList.getSelectedIndex() >= 0) {
            return ((VKCRadioButton)selectionList.getSelectedValue()).getText();
        } else {
            return "";
        }
    }

    public synchronized void destruct() 
    {
        // Restores both strings to their starting state and removes every entry and its button
        // from the group, so the panel can be filled again.
        sString = "";
        htmlString = "<br>\n<br>\n<ul>\n";

        if (lmodel != null) {
            lmodel.removeAllElements();
            Enumeration elem = bg.getElements();
            while(elem.hasMoreElements()) {
                bg.remove((AbstractButton)elem.nextElement());
            }
        }
    }


    /**
     * @return the string which contains all urls + score that were found, to be copied to clipboard by user
     */
    public synchronized String getCopyString() 
    {
        return sString;
    }

    /**
     *    inserts a new entry at the correct position
     *  @param index int position in the list
     *  @param entry VKCRetrievalComparisonResult to be inserted
     */
    public synchronized void setNewEntry(int index, Object entry) 
    {
        try {
            VKCRetrievalComparisonResult tmpResult = 
                (VKCRetrievalComparisonResult)entry;
            System.out.println("setEntry: " + tmpResult.getResult());
            double val = tmpResult.getResult();
            val = (val * 100); // show score in percentage
            String strVal = (new Double(val)).toString();
            // The score is cut to at most two decimals, not rounded. Example: result 0.12345 gives
            // val 12.345 and strVal '12.345'; the last '.' is at 2, so the end is min(6, 5) = 5
            // and the text is '12.34% ' plus the URL. For '12.3' the end is min(4, 5), so the
            // whole string is kept.
            String displayText = strVal.substring(0, Math.min(strVal.length(), strVal.lastIndexOf(".")+3))+"% "+
                tmpResult.getURL().toString();

            sString += displayText + "\n";
            // The link target starts at the first 'h', which falls in the URL part. Both parts are
            // escaped so quotes and angle brackets in the URL cannot end the attribute or the tag.
            htmlString += "<li><a href='" + 
                escapeHtml(displayText.substring(displayText.indexOf("h"), 
                                      displayText.length())) +
                "'>" + escapeHtml(displayText) + "</a>" + "</li>\n";
            rb = new VKCRadioButton(displayText);
            rb.setSelectedIcon(selectedIcon);
            rb.setIcon(unselectedIcon);
            rb.setName(displayText);
            rb.setSelected(false);
            rb.setForeground(Color.black);
            bg.add(rb);
            // index goes to DefaultListModel.add, so it must be between 0 and the current size;
            // otherwise the insert throws, and the exception is only printed after both strings
            // were extended.
            lmodel.add(index, rb);
            // Once an insert brings the list to 100 rows, the last row is dropped, so at most 99
            // stay visible. The dropped entry remains in the copy string, the HTML string and the
            // button group.
            if (lmodel.getSize() >= 100) {
                lmodel.removeElement(lmodel.lastElement());
            }
        } catch (Exception exc) {
            System.out.println("setNewEntry");
            exc.printStackTrace();
        }
    }
    public synchronized String getHtmlString() 
    {
        if (debug) System.out.println("in getHtmlString()");
        // Each call appends another closing tag to the stored string, so it is complete only once
        // all entries have been added.
        htmlString += "</ul>\n";
        return htmlString;
    }

    /**
     * @return GUI component which is the list of search results
     */
    public synchronized JList getList()
    {
        return selectionList;
    }

    /**
     * rebuilds the copy and html strings from the given values and clears the list
     * @param v Vector new values
     */
    public synchronized void setListData(Vector v) 
    {
        String cpyStr;
        sString = "";
        htmlString = "<br>\n<br>\n<ul>\n";
        // Unlike setNewEntry, this adds no rows: after the call the list is empty and only the two
        // strings hold the entries.
        lmodel.removeAllElements();
        bg = new ButtonGroup();
        if (v == null)
            return;
        for (int i=0; i<v.size(); i++) {
            // Each element must be a String and is copied into both strings as it stands; the link
            // target again starts at its first 'h'.
            cpyStr = ((String)v.elementAt(i));
            sString += cpyStr + "\n";
            htmlString += "<li><a href='" +
                escapeHtml(cpyStr.substring(cpyStr.indexOf("h"), cpyStr.length())) + "'>" +
                escapeHtml(cpyStr) + "</a>" + "</li>\n";
            cpyStr = null;
        }
        htmlString += "</ul>\n";
        Enumeration elem = bg.getElements();
        while(elem.hasMoreElements()) {
            bg.remove((AbstractButton)elem.nextElement());
        }
        // The caller's Vector is emptied after its strings have been copied.
        v.removeAllElements();
    }

    /**
     * escapes the characters that have a special meaning in HTML text and attribute values
     */
    private static String escapeHtml(String s)
    {
        // '&' is replaced first so the entities added by the later replacements are not escaped
        // again: 'a<b' becomes 'a&lt;b', not 'a&amp;lt;b'.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Returns the stored button itself as the cell, with a white background and the plain font
     * whatever isSelected is, and also stores that button in the shared rb field.
     */
    class RadioCellRenderer extends DefaultListCellRenderer 
    {
        public RadioCellRenderer() {}

        public Component getListCellRendererComponent(JList list, Object value, 
                                                      int index, 
                                                      boolean isSelected, 
                                                      boolean cellHasFocus) 
        {
            rb = (VKCRadioButton)value;
            rb.setBackground(Color.white);
            rb.setFont(unselectedFont);
            return rb;
        }
    }
    /**
     * Set non-opaque so the list cell's own background shows through the button.
     */
    class VKCRadioButton extends JRadioButton 
    {
        public VKCRadioButton(String s) 
        {
            super(s);
            this.setOpaque(false);
        }
    }
}
