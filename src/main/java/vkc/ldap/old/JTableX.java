package vkc.ldap.old;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * JTable whose cell editor can be chosen per row through a
 * {@link RowEditorModel}. Rows without an editor there use the
 * normal editor of their column.
 */
public class JTableX extends JTable {

    protected RowEditorModel rm;

    public JTableX(TableModel tm) {
        super(tm);
        rm = null;
    }

    public void setRowEditorModel(RowEditorModel rm) {
        this.rm = rm;
    }

    public RowEditorModel getRowEditorModel() {
        return rm;
    }

    public TableCellEditor getCellEditor(int row, int col) {
        TableCellEditor editor = null;
        if (rm != null)
            editor = rm.getEditor(row);
        if (editor != null)
            return editor;
        return super.getCellEditor(row, col);
    }
}
