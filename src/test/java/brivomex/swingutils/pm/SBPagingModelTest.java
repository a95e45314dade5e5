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
 * Issue 7, job 2: SBPagingModel's pages and totals over a list of 120 rows.
 */
public class SBPagingModelTest {

    @BeforeClass
    public static void company() throws Exception {
        TestSupport.newCompany();
    }

    /** n rows with id 1000 + i; 1.00 in column 5 and (0.50), a negative amount, in column 6. */
    private static SBAbstractTableModel rows(int n) {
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

    /** Beyond the window's two-page test: a middle page, amounts in parentheses, ids past page 1. */
    @Test
    public void negativeAmountsAndRowIdsAcrossThreePages() {
        SBPagingModel model = new SBPagingModel(rows(120), true, "ESTIMATES");
        assertEquals(3, model.getPageCount());
        assertEquals(new BigDecimal("-25.00"), model.getValueAt(51, 6));
        assertEquals(new BigDecimal("-60.00"), model.getValueAt(52, 6));

        model.lastPage();
        assertEquals(23, model.getRowCount());
        assertEquals(1100, model.getId(0));
        assertEquals(new BigDecimal("20.00"), model.getValueAt(21, 5));
        model.nextPage();
        assertEquals(2, model.getPageOffset());
        model.previousPage();
        assertEquals(1050, model.getId(0));
    }
}
