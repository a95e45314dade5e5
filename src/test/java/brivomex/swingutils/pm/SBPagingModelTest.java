/*
 * Tests a paging model over a stub table model whose Total column has a null cell. With two rows
 * per page it checks the row count, the page total, the grand total and the class reported for
 * that column.
 */
package brivomex.swingutils.pm;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import brivomex.TestSupport;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBAbstractTableModel;

/**
 * The page and grand totals, and the column class, of a list whose summed column has a blank cell.
 */
public class SBPagingModelTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
    }

    @Test
    public void blankCellsAddNothingToThePageAndGrandTotals() {
        // Column 7 is the summed Total column; the first row leaves it null.
        final ArrayList<Record> rows = new ArrayList<Record>(Arrays.asList(
                new Record(1, new Object[]{"1", "", "", "", "", "", "", null}),
                new Record(2, new Object[]{"2", "", "", "", "", "", "", "1.50"}),
                new Record(3, new Object[]{"3", "", "", "", "", "", "", "2.00"})));
        SBAbstractTableModel source = new SBAbstractTableModel() {
            {
                columnNames = new String[]{"Number", "Client", "", "", "", "Amount", "Tax", "Total"};
            }

            @Override
            public ArrayList<Record> getData() {
                return rows;
            }
        };
        SBPagingModel paging = new SBPagingModel(source, true, "INVOICES");
        // With two rows per page, the first page holds rows 1 and 2.
        paging.pageSize = 2;

        assertEquals(5, paging.getRowCount());
        // Row 3 is the page total: null adds nothing, so 1.50. Row 4 is the grand total over all
        // rows: 1.50 + 2.00 = 3.50.
        assertEquals(new BigDecimal("1.50"), paging.getValueAt(3, 7));
        assertEquals(new BigDecimal("3.50"), paging.getValueAt(4, 7));
        assertEquals(Object.class, paging.getColumnClass(7));
    }
}
