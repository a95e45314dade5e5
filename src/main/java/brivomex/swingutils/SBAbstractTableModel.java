package brivomex.swingutils;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import brivomex.frames.records.Record;

/**
 * Table model over a list of records: each row shows one Record and knows the id of the stored
 * record behind it. Subclasses give the rows (getData), the column names and their preferred
 * widths.
 */
public abstract class SBAbstractTableModel extends AbstractTableModel {

    protected String[] columnNames;
    protected int[] preferredColumnWidths;

    /**
     * @return the rows of the list, in display order
     */
    public abstract ArrayList<Record> getData();

    public int[] getPreferredColumnWidths() {
        return preferredColumnWidths;
    }

    /**
     * @return id of the stored record shown in the row
     */
    public int getId(int row) {
        return getData().get(row).getId();
    }

    @Override
    public int getRowCount() {
        return getData().size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(int row, int col) {
        return getData().get(row).getValue(col);
    }
}
