package vkc.ldap.old;

import java.util.Hashtable;

import javax.swing.table.TableCellEditor;

/**
 * Holds a cell editor per table row, for use with {@link JTableX}.
 */
public class RowEditorModel {

    private Hashtable data = new Hashtable();

    public RowEditorModel() {
    }

    public void addEditorForRow(int row, TableCellEditor editor) {
        data.put(new Integer(row), editor);
    }

    public void removeEditorForRow(int row) {
        data.remove(new Integer(row));
    }

    /** @return the editor for the row, or null if none is set */
    public TableCellEditor getEditor(int row) {
        return (TableCellEditor)data.get(new Integer(row));
    }
}
