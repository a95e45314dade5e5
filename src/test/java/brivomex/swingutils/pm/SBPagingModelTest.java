package brivomex.swingutils.pm;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import brivomex.TestSupport;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBAbstractTableModel;

/**
 * Issue 7, job 2: the documents list 50 to a page, with a page-total row when there is more than
 * one page and a grand-total row under the amount columns.
 */
public class SBPagingModelTest {

    @BeforeClass
    public static void company() throws Exception {
        TestSupport.newCompany();
    }

    /** n rows with id 1000 + i; 1.00 in column 5 and (0.50), a negative amount, in column 6. */
    static SBAbstractTableModel rows(int n) {
        ArrayList<Record> data = new ArrayList<Record>();
        for (int i = 0; i < n; i++) {
            data.add(new Record(1000 + i, new Object[]{"" + i, "client", "", "", "", "1.00", "(0.50)", "1"}));
        }
        return new SBAbstractTableModel() {
            {
                columnNames = new String[]{"Number", "Client", "P.O.", "Issued", "Due", "Amount", "Tax", "Total"};
            }

            @Override
            public ArrayList<Record> getData() {
                return data;
            }
        };
    }

    @Test
    public void pagesOfFiftyWithPageAndGrandTotals() {
        SBPagingModel model = new SBPagingModel(rows(120), true, "ESTIMATES");
        assertEquals(3, model.getPageCount());
        assertEquals(53, model.getRowCount());
        assertEquals("", model.getValueAt(50, 5));
        assertEquals("TOTAL On Page", model.getValueAt(51, 1));
        assertEquals(new BigDecimal("50.00"), model.getValueAt(51, 5));
        assertEquals("TOTAL ESTIMATES", model.getValueAt(52, 1));
        assertEquals(new BigDecimal("120.00"), model.getValueAt(52, 5));
        assertEquals(new BigDecimal("-60.00"), model.getValueAt(52, 6));

        model.lastPage();
        assertEquals(2, model.getPageOffset());
        assertEquals(23, model.getRowCount());
        assertEquals(1100, model.getId(0));
        assertEquals("", model.getValueAt(20, 5));
        assertEquals(new BigDecimal("20.00"), model.getValueAt(21, 5));
        assertEquals(new BigDecimal("120.00"), model.getValueAt(22, 5));
        model.nextPage();
        assertEquals(2, model.getPageOffset());
        model.previousPage();
        assertEquals(1, model.getPageOffset());
        assertEquals(1050, model.getId(0));
        model.firstPage();
        assertEquals(0, model.getPageOffset());
    }

    @Test
    public void onePageHasOnlyTheGrandTotal() {
        SBPagingModel model = new SBPagingModel(rows(3), true, "INVOICES");
        assertEquals(1, model.getPageCount());
        assertEquals(5, model.getRowCount());
        for (int col = 0; col < 8; col++) {
            assertEquals("", model.getValueAt(3, col));
        }
        assertEquals("TOTAL INVOICES", model.getValueAt(4, 1));
        assertEquals(new BigDecimal("3.00"), model.getValueAt(4, 5));
        assertEquals("", model.getValueAt(4, 0));
    }
}
