/*
 * Tests estimate storage against the company database that TestSupport.newCompany sets up before
 * each test. Estimates are built by TestSupport.estimate, stored with saveAll and read back
 * through Estimate's static queries. One test attaches a payment to an estimate before saving it.
 * It then saves a second estimate whose formerId points at the first and checks which id the paid
 * total ends up under. Another test stores two quotations on different dates and checks the
 * numbering-neighbour, last-layout, last-issue-date and PO-number queries.
 */
package brivomex.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;

/**
 * Saving an estimate with its lines, editing one with payments, and the estimates' numbering and
 * defaults queries.
 */
public class EstimateTest {

    private JdbcConnectionSource cs;

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
        // Read after newCompany runs, so every query in the test goes through the connection that
        // call leaves in Common.connection.
        cs = Common.connection.getConnection();
    }

    /**
     * Wraps TestSupport.estimate with its fixed "20" argument and adds only the issue date, which
     * the numbering test needs to order its rows.
     */
    private static Estimate estimate(String type, String number, Date issued) throws Exception {
        Estimate estimate = TestSupport.estimate(type, number, "20");
        estimate.setIssueDate(issued);
        return estimate;
    }

    @Test
    public void savesAQuotationWithItsLines() throws Exception {
        TestSupport.estimate(Estimate.TYPE_QUOTE, "1", "20").saveAll();
        Estimate stored = Estimate.loadByNumber(cs, "1", Estimate.TYPE_QUOTE);
        assertEquals(Estimate.TYPE_QUOTE, stored.getType());
        assertEquals(1, stored.getEstimateProducts().size());
        assertEquals("Pen", stored.getEstimateProducts().iterator().next().getName());
        // countAll takes Common.connection itself, whereas loadByNumber and the other queries take
        // the JDBC source cs fetched in setUp.
        assertEquals(1, Estimate.countAll(Common.connection));
        assertEquals(1, Invoice.countThisMonth(cs));
    }

    @Test
    public void editReplacesTheFormerRowAndMovesItsPayments() throws Exception {
        // The payment and its EstimatePayment link are attached to the estimate rather than saved
        // on their own, so the single saveAll stores all three. The paid total then reads back as
        // 8.00 at two decimals.
        Estimate first = estimate(Estimate.TYPE_PROFORMA, "1", new Date());
        Payment payment = new Payment();
        payment.setAmount(new BigDecimal("8"));
        payment.setPayDate(new Date());
        payment.setType("Cash");
        EstimatePayment link = new EstimatePayment();
        link.setAmount(payment.getAmount());
        link.setEstimate(first);
        first.setPayment(payment);
        first.setEstimatePayment(link);
        first.saveAll();
        assertEquals(new BigDecimal("8.00"), EstimatePayment.getTotalPaid(cs, first.getId(), 2));

        Estimate edit = estimate(Estimate.TYPE_PROFORMA, "1", new Date());
        // Setting formerId makes this save an edit of the first estimate. Afterwards the first row
        // is flagged deleted "y", number 1 resolves to the new id, and the 8.00 paid is found
        // under the new id with 0.00 left under the old one.
        edit.setFormerId(first.getId());
        edit.saveAll();

        assertEquals("y", Estimate.loadById(cs, first.getId()).getDeleted());
        assertEquals(edit.getId(), Estimate.loadByNumber(cs, "1", Estimate.TYPE_PROFORMA).getId());
        assertEquals(new BigDecimal("8.00"), EstimatePayment.getTotalPaid(cs, edit.getId(), 2));
        assertEquals(new BigDecimal("0.00"), EstimatePayment.getTotalPaid(cs, first.getId(), 2));
    }

    @Test
    public void numberingAndDefaultsFollowTheStoredEstimates() throws Exception {
        // With no estimate stored, loadLast gives null and getLastLayout falls back to 1.
        assertNull(Estimate.loadLast(cs));
        assertEquals(1, Estimate.getLastLayout(cs));

        // Issued 10 and 5 days ago, so the second one (layout 2) is the later one. loadLast and
        // getLastLayout are expected to pick it, not the first with layout 3.
        Estimate first = estimate(Estimate.TYPE_QUOTE, "5", InvoiceTest.day(-10));
        first.setPoNumber("PO-1");
        first.setLayout(3);
        first.saveAll();
        Estimate second = estimate(Estimate.TYPE_QUOTE, "6", InvoiceTest.day(-5));
        second.setPoNumber("PO-2");
        second.setLayout(2);
        second.saveAll();

        // Quotations 5 and 6 are stored. Asking about number 4 today finds a higher one and 9
        // finds none. Number 9 dated 20 days back finds a lower one as a quotation, but none as a
        // proforma, since both stored rows are quotations.
        assertTrue(Estimate.hasNumberAbove(cs, "4", new Date(), Estimate.TYPE_QUOTE));
        assertFalse(Estimate.hasNumberAbove(cs, "9", new Date(), Estimate.TYPE_QUOTE));
        assertTrue(Estimate.hasNumberBelow(cs, "9", InvoiceTest.day(-20), Estimate.TYPE_QUOTE));
        assertFalse(Estimate.hasNumberBelow(cs, "4", InvoiceTest.day(-20), Estimate.TYPE_PROFORMA));
        assertTrue(Estimate.usesPoNumbers(Common.connection));
        assertEquals(Common.dateOnlyFormat.format(InvoiceTest.day(-5)),
                Common.dateOnlyFormat.format(Estimate.getLastIssueDate(Common.connection)));
        assertEquals(second.getId(), Estimate.loadLast(cs).getId());
        assertEquals(2, Estimate.getLastLayout(cs));
        assertEquals(2, Invoice.countActive(cs));
    }
}
