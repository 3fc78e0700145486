/*
 * Swing panel that maps LDAP user attributes, loaded from a URL through LDAPAttributes, onto the
 * VKC attributes user, firstname and lastname, and saves the mapping to a properties file.
 * Attribute names are fetched, prefixed with two blanks and shown in a two-column table. The first
 * column reads straight from ldapUserValues, and the second is edited through a shared combo box.
 * Pressing Enter in the URL field reloads the attributes and rebuilds the table. The set button
 * checks the assignments, then merges them into the ini file, so rowCount and ldapUserValues must
 * always agree because the model reads both.
 */
package vkc.ldap.old;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;

import vkc.gui.VKCDialog;
import vkc.misc.VKCLogManager;

public class LDAPAssignmentPanel extends JPanel implements ActionListener{

    private VKCDialog myVKCDialog;
    private JTextField urlField;
    private JTableX table;
    private JScrollPane myScrollPane;
    private String[] col_names = {"LDAPAttribute","VKCUserAttribute"};
    private DefaultTableModel model;
    private JButton setButton;
    private JButton cancelButton;
    private LDAPAttributes myLDAPAttributes;
    /**
     * Number of LDAP attributes and also the number of table rows; stays 0 when loading fails or
     * the no-argument constructor is used.
     */
    int rowCount;
    int vkcValues;
    private Vector ldapUserValues = null;
    /**
     * Targets offered in the combo box; each constructor appends a blank entry so a cell can be
     * cleared again.
     */
    private Vector vkcUserValues = new Vector(Arrays.asList(new String[] {"user", "firstname", "lastname"}));
    private String url;
    /**
     * Relative path, resolved against the working directory unless replaced by setIniFile.
     */
    private File iniFile = new File("vkc.ini");


    public LDAPAssignmentPanel(String _url)
    {
        String blanks = "  ";

        myVKCDialog = new VKCDialog();

        url = _url;

        // If loading throws, rowCount stays 0 and ldapUserValues stays null, so the loop below is
        // skipped and the table is built empty.
        try{
            myLDAPAttributes = new LDAPAttributes(url);
            ldapUserValues = myLDAPAttributes.getUserAttributes();
            rowCount = ldapUserValues.size();
        }
        catch (LDAPImportException e)
        {
            myVKCDialog.showErrorDialog(e.getMessage());
        }
        // The two leading blanks are display padding only; they are trimmed off again before the
        // value is written to the properties.
        for (int i = 0; i < rowCount; i++)
            ldapUserValues.set(i, blanks.concat((String)ldapUserValues.get(i)));

        vkcUserValues.add(" ");
        vkcValues = vkcUserValues.size();

        createGUI();
    }

    public LDAPAssignmentPanel()
    {
        myVKCDialog = new VKCDialog();
        // No URL is set here, so the URL field starts empty and attributes appear only after one
        // is entered.
        myLDAPAttributes = new LDAPAttributes();
        vkcUserValues.add(" ");
        vkcValues = vkcUserValues.size();



        createGUI();
    }

    public void setIniFile(File _iniFile)
    {
        iniFile = _iniFile;
    }



    /**
     * The three source checks are independent ifs; only one can match a given event.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == cancelButton)
        {
            setVisible(false);
        }
        if(e.getSource() == setButton)
        {
            String dummy;
            int counter = 0;

            // Counts rows whose second column holds one of the three required names; setValueAt
            // rejects duplicates, so a count of 3 means each name is assigned to a different row.
            for(int i = 0; i < rowCount; i++){

                dummy  =(String)model.getValueAt(i, 1);

                if(dummy != null)
                    if(dummy.equals("user") || dummy.equals("firstname") || dummy.equals("lastname"))
                        counter++;
            }

            if(counter != 3)
            {
                myVKCDialog.showErrorDialog("Die VKCUser Attribute user, firstname und lastname muessen einem entsprechenden LDAP Wert zugeordnet werden");
            }
            else
            {
                try {

                    // Existing properties are loaded first so unrelated keys survive the rewrite;
                    // a missing or unreadable file throws and ends in the error dialog.
                    Properties props = new Properties();
                    InputStream inStream =   new FileInputStream(iniFile);
                    props.load(inStream);
                    inStream.close();

                    for(int i = 0; i < rowCount; i++){

                        // Rows with a null or blank choice are skipped; otherwise the VKC name is
                        // the key, e.g. row "  uid" mapped to "user" stores user=uid.
                        if(model.getValueAt(i, 1)!= null && ((String)model.getValueAt(i, 1)).trim().length() > 0)
                            props.setProperty ((String)model.getValueAt(i, 1), ((String)model.getValueAt(i, 0)).trim());
                    }

                    OutputStream outStream = new FileOutputStream(iniFile);
                    props.store(outStream, null);
                    outStream.close();
                } catch (Exception e1)
                {
                    myVKCDialog.showErrorDialog("Beim Speichern der Daten ist ein Fehler aufgetreten");
                    VKCLogManager.errorLog("LDAPap", "actP", "Fehler beim Lesen/Schreiben der Properties", e1);
                }

                // The panel is hidden whether or not saving succeeded.
                setVisible(false);
            }
        }
        // Enter in the URL field replaces the URL and rebuilds the table from the new directory.
        if(e.getSource() == urlField)
        {
            url = urlField.getText();
            update();
        }
    }

    public static void main(String[] args) {

        VKCLogManager.init("c:/temp/test_", ".log");
        VKCLogManager.setEnableLogging(true);
        VKCLogManager.setLogToConsole(true);

        String url = args.length > 0 ? args[0] : "ldap://directory.example/o=example";

        JFrame f = new JFrame();
        f.setSize(400,450);
        f.getContentPane().add(new LDAPAssignmentPanel(url), BorderLayout.CENTER);

        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        f.setVisible(true);
    }

    private void createGUI(){

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));

        urlField = new JTextField(url);
        urlField.addActionListener(this);

        JPanel urlPanel = new JPanel();
        urlPanel.setLayout(new BorderLayout());
        urlPanel.setBorder(BorderFactory.createEmptyBorder( 10, 0, 20, 0 ));
        urlPanel.add(new JLabel("derzeitige URL:"), BorderLayout.NORTH);
        urlPanel.add(urlField, BorderLayout.CENTER);
        add(urlPanel, BorderLayout.NORTH);

        table = createTable();
        myScrollPane = new JScrollPane(table);

        setButton = new JButton("Uebernehmen");
        setButton.addActionListener(this);
        cancelButton = new JButton("Abbrechen");
        cancelButton.addActionListener(this);

        add(myScrollPane, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder( 15, 10, 10, 10 ));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancelButton);

        buttonPanel.add(Box.createRigidArea(new Dimension(15, 0)));

        buttonPanel.add(setButton);
        buttonPanel.add(Box.createHorizontalGlue());
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private JTableX createTable() {

        // Created with rowCount empty rows; column 0 is served from ldapUserValues instead of the
        // model's own data, which needs at least rowCount entries.
        model = new DefaultTableModel(col_names, rowCount) {
            public Object getValueAt(int row, int col) {
                if (col == 0) {
                    return ldapUserValues.get(row);
                } else {
                    return super.getValueAt(row, col);
                }
            }
            // Before storing a choice, every other row is checked for the same value; on a match
            // the edited cell is cleared instead, e.g. choosing "user" in row 2 while row 0 holds
            // it leaves row 2 null.
            public void setValueAt(Object aValue, int row, int column)
            {
                // Column 0 is read-only, and null values from the editor are ignored so the cell
                // keeps its old value.
                if(column == 0)return;
                if(aValue == null) return;
                String dummy = (String)aValue;

                for(int i = 0; i < rowCount; i++)
                {
                    if( dummy.equals(getValueAt(i, 1)) && i != row)
                    {
                        myVKCDialog.showErrorDialog("Das Attribut " + dummy + " wurde bereits vergeben");
                        super.setValueAt(null, row, column);

                        return;

                    }
                }
                super.setValueAt(aValue, row, column);
            }


            public boolean isCellEditable(int row, int col) {
                if (col == 0) {
                    return false;
                } else {
                    return true;
                }
            }

        };

        JTableX _table = new JTableX(model);
        _table.setRowSelectionAllowed(false);
        _table.setColumnSelectionAllowed(false);
        // RowEditorModel holds a separate editor per row, registered in the loop below.
        RowEditorModel rm = new RowEditorModel();
        _table.setRowEditorModel(rm);

        // A single combo box backs every row's DefaultCellEditor, so all rows offer the same
        // option list.
        JComboBox cb = new JComboBox(vkcUserValues);

        int i = 0;
        while(i < rowCount) {

            DefaultCellEditor ed = new DefaultCellEditor(cb);
            rm.addEditorForRow(i++, ed);
        }

        return _table;
    }

    /**
     * Reloads attributes for the current url and swaps in a new table; earlier assignments are
     * lost because the model is recreated.
     */
    private void update()
    {
        String blanks = "  ";

        // The panel is hidden during the rebuild and shown again at the end.
        setVisible(false);

        try {
            myLDAPAttributes.setURL(url);
            ldapUserValues = myLDAPAttributes.getUserAttributes();
            rowCount = ldapUserValues.size();

            for (int i = 0; i < rowCount; i++)
                ldapUserValues.set(i, blanks.concat((String)ldapUserValues.get(i)));

        }
        catch (LDAPImportException e)
        {
            // On failure the state is reset so createTable builds an empty table and never reads
            // the null vector.
            ldapUserValues = null;
            rowCount = 0;
            myVKCDialog.showErrorDialog(e.getMessage());

        }

        // The old scroll pane must be removed before the new one is added to the same BorderLayout
        // center.
        remove(myScrollPane);
        table = createTable();
        myScrollPane = new JScrollPane(table);
        add(myScrollPane, BorderLayout.CENTER);

        setVisible(true);

    }
}
