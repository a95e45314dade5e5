/*
 * Tests Invoice storage and its issuing queries against the company database that
 * TestSupport.newCompany sets up before each test. Helpers save a product priced 10, with an
 * optional stock row, and build one-line invoices through TestSupport; the tests save these and
 * read them back by number or id. The stock tests turn stock_enabled on first, so saving an
 * invoice draws its quantity out of the product's stock, and an edit is a new invoice whose
 * formerId names the old one. Other tests check that an invoice made from an estimate records an
 * EstimateConversion, and that the numbering, due-term, layout, prefix and fiscal-year queries
 * follow the stored rows.
 */
package brivomex.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.entities.InvoiceProductEntity;

/**
 * Saving invoices with their lines, stock, edits, payments and conversions, and the numbering and
 * defaults queries used while issuing.
 */
public class InvoiceTest {

    private JdbcConnectionSource cs;

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
        cs = Common.connection.getConnection();
    }

    /**
     * Saves a product priced 10 under Common.firstTax. A Stock row is created only when stock is
     * non-null.
     */
    static Product product(String name, String stock) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setPrice(new BigDecimal("10"));
        product.setTax(Common.firstTax);
        product.save();
        if (stock != null) {
            Stock s = new Stock();
            s.setProduct(product);
            s.setQuantity(new BigDecimal(stock));
            s.save();
        }
        return product;
    }

    /**
     * Moves the current moment by a signed number of days and keeps the time of day. It is
     * package-private so EstimateTest can reuse it.
     */
    static Date day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return c.getTime();
    }

    /** An invoice of the quantity of the product at 10 each. */
    private static Invoice invoice(String number, Product product, String quantity) throws Exception {
        InvoiceProduct line = TestSupport.line(product.getName(), quantity, "10", Common.firstTax);
        line.setProduct(product);
        return TestSupport.invoice(number, line);
    }

    private BigDecimal stockOf(Product product) throws Exception {
        return Stock.findByProductId(cs, product.getId()).getQuantity();
    }

    @Test
    public void savesInvoiceWithLinesAndTakesThemOutOfStock() throws Exception {
        // Turned on before the save so that saving the invoice adjusts the product's stock, which
        // starts at 10 and should drop by 3 to 7.
        Common.config.setValue("stock_enabled", "true");
        Product pen = product("Pen", "10");
        invoice("1", pen, "3").save();

        Invoice stored = Invoice.findByNumber(cs, "1", Invoice.TYPE_INVOICE);
        assertEquals(1, stored.getInvoiceProducts().size());
        InvoiceProductEntity line = stored.getInvoiceProducts().iterator().next();
        assertEquals("Pen", line.getName());
        // compareTo is used instead of equals because BigDecimal equals also compares scale, and
        // compareTo lets a stored value such as 3.00 still match 3.
        assertEquals(0, new BigDecimal("3").compareTo(line.getQuantity()));
        assertEquals("Pen", line.getProduct().getName());
        assertEquals(0, new BigDecimal("7").compareTo(stockOf(pen)));
    }

    @Test
    public void editReplacesTheFormerRowMovesStockByTheDifferenceAndKeepsPayments() throws Exception {
        Common.config.setValue("stock_enabled", "true");
        Product pen = product("Pen", "10");
        Invoice first = invoice("1", pen, "3");
        // An advance of 12.50 is attached to the invoice together with its InvoicePayment link, so
        // one save stores all of them. Both the total paid and the advance sum then read 12.50.
        Payment advance = new Payment();
        advance.setAmount(new BigDecimal("12.50"));
        advance.setAdvance(true);
        advance.setPayDate(new Date());
        advance.setType("Cash");
        InvoicePayment link = new InvoicePayment();
        link.setAmount(advance.getAmount());
        link.setInvoice(first);
        first.setPayment(advance);
        first.setInvoicePayment(link);
        first.save();
        assertEquals(new BigDecimal("12.50"), InvoicePayment.getTotalPaid(cs, first.getId(), 2));
        assertEquals(new BigDecimal("12.50"), InvoicePayment.sumAdvance(cs, first.getId(), 2));

        Invoice edit = invoice("1", pen, "5");
        // The edit raises the quantity from 3 to 5. Stock went 10 → 7 on the first save and ends
        // at 5, so it moves by the difference of 2 rather than taking 5 more from 7. The old row
        // becomes deleted "y" and the 12.50 paid follows the new id.
        edit.setFormerId(first.getId());
        edit.save();

        assertEquals("y", Invoice.loadById(cs, first.getId()).getDeleted());
        assertEquals(edit.getId(), Invoice.findByNumber(cs, "1", Invoice.TYPE_INVOICE).getId());
        assertEquals(0, new BigDecimal("5").compareTo(stockOf(pen)));
        assertEquals(new BigDecimal("12.50"), InvoicePayment.getTotalPaid(cs, edit.getId(), 2));
        assertEquals(new BigDecimal("0.00"), InvoicePayment.getTotalPaid(cs, first.getId(), 2));
    }

    @Test
    public void invoiceMadeFromAnEstimateRecordsTheConversion() throws Exception {
        Estimate estimate = TestSupport.estimate(Estimate.TYPE_QUOTE, "1", "10");
        estimate.saveAll();
        // No conversion exists until an invoice refers to the estimate. Saving an invoice with
        // setEstimate creates one that points back at that invoice.
        assertNull(EstimateConversion.findByEstimateId(cs, estimate.getId()));

        Invoice invoice = TestSupport.invoice("1", "10");
        invoice.setEstimate(estimate);
        invoice.save();

        EstimateConversion conversion = EstimateConversion.findByEstimateId(cs, estimate.getId());
        assertNotNull(conversion);
        assertEquals(invoice.getId(), conversion.getInvoice().getId());
    }

    @Test
    public void numberingAndDefaultsFollowTheStoredInvoices() throws Exception {
        // With no invoice stored, the last issue date is within a minute of now, the layout
        // defaults to 1 and the common due days are -1.
        assertEquals(new Date().getTime(), Invoice.getLastIssueDate(Common.connection).getTime(), 60000);
        assertEquals(1, Invoice.getLastLayout(cs));
        assertEquals(-1, Invoice.getCommonDueDays(Common.connection));

        // The first invoice is issued 10 days ago and due 20 days ahead, and the excise one is
        // issued 5 days ago and due 25 ahead. Both give 30 days, hence getCommonDueDays returns 30
        // and the terms text reads Net 30.
        Invoice first = TestSupport.invoice("5", "10");
        first.setIssueDate(day(-10));
        first.setDueDate(day(20));
        first.setPoNumber("PO-1");
        first.setNumberPrefix("A");
        first.setLayout(3);
        first.save();
        Invoice excise = TestSupport.invoice("6", "10");
        excise.setIssueDate(day(-5));
        excise.setType(Invoice.TYPE_EXCISE_INVOICE);
        excise.setExciseDuty("12.5");
        excise.setDueDate(day(25));
        excise.setLayout(2);
        excise.save();

        // numberExists matches on type as well: number 5 is found as TYPE_INVOICE but not as
        // TYPE_TAX_INVOICE.
        assertTrue(Invoice.numberExists(cs, "5", Invoice.TYPE_INVOICE, new Date(), false));
        assertFalse(Invoice.numberExists(cs, "5", Invoice.TYPE_TAX_INVOICE, new Date(), false));
        assertEquals(first.getId(), Invoice.findByNumber(cs, "5", Invoice.TYPE_INVOICE).getId());
        // number 4 today: 5 was issued before with a higher number; number 9 ten days ago: none later
        assertTrue(Invoice.hasLaterNumber(cs, "4", new Date(), Invoice.TYPE_INVOICE, false));
        // Number 9 dated 20 days back comes before every stored row, so none is later, yet the
        // lower number 5 counts as earlier. Number 4 today has no lower number before it.
        assertFalse(Invoice.hasLaterNumber(cs, "9", day(-20), Invoice.TYPE_INVOICE, false));
        assertTrue(Invoice.hasEarlierNumber(cs, "9", day(-20), Invoice.TYPE_INVOICE));
        assertFalse(Invoice.hasEarlierNumber(cs, "4", new Date(), Invoice.TYPE_INVOICE));
        assertEquals(30, Invoice.getCommonDueDays(Common.connection));
        assertEquals("Net 30", Invoice.getDueTermsText(Common.connection));
        // Only the first of the two invoices carries a PO number, which is not enough for
        // hasMostlyPoNumbers.
        assertFalse(Invoice.hasMostlyPoNumbers(Common.connection));
        assertEquals(Common.dateOnlyFormat.format(day(-5)),
                Common.dateOnlyFormat.format(Invoice.getLastIssueDate(Common.connection)));
        // The excise invoice, issued most recently, supplies the last layout 2, the excise duty
        // 12.5 and the row findLast returns. The prefix A comes from the first invoice, the only
        // one that set a prefix.
        assertEquals(2, Invoice.getLastLayout(cs));
        assertEquals("12.5", Invoice.getLastExciseDuty(cs));
        assertEquals("A", Invoice.getLastNumberPrefix(cs));
        assertEquals(excise.getId(), Invoice.findLast(cs).getId());
        assertEquals(2, Invoice.countAll(Common.connection));
        assertEquals(2, Invoice.countActive(cs));

        // assignFiscalYear labels the stored invoices. The first one, issued ten days before
        // today, is expected to get the previous calendar year, a dash and the current one.
        Invoice.assignFiscalYear();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals((year - 1) + "-" + year, Invoice.loadById(cs, first.getId()).getFiscalYear());
        // with endFiscYear only invoices without a fiscal year take part
        assertFalse(Invoice.numberExists(cs, "5", Invoice.TYPE_INVOICE, new Date(), true));
    }
}
