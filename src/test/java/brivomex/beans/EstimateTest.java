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
 * Issue 3, jobs 2 and 3: saving estimates of each type with their lines, editing one with
 * payments, and the estimates' numbering and defaults queries.
 */
public class EstimateTest {

    private JdbcConnectionSource cs;

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
        cs = Common.connection.getConnection();
    }

    static Estimate estimate(String type, String number, Date issued, Product product) throws Exception {
        Estimate estimate = new Estimate();
        estimate.setType(type);
        estimate.setNumber(number);
        estimate.setIssueDate(issued);
        estimate.setValidUntil(issued);
        estimate.setLayout(1);
        estimate.setFlag(Flag.findLatest(Common.connection.getConnection()));
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setClientName("Acme");
        EstimateProduct line = new EstimateProduct();
        line.setProduct(product);
        line.setName(product.getName());
        line.setQuantity(new BigDecimal("2"));
        line.setPrice(product.getPrice());
        line.setTax(Common.firstTax);
        line.setTotalNoTax(new BigDecimal("20"));
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(new BigDecimal("20"));
        estimate.addLazyProduct(line);
        estimate.setTotalNoTax(new BigDecimal("20"));
        estimate.setTotalTax(BigDecimal.ZERO);
        estimate.setTotalAll(new BigDecimal("20"));
        return estimate;
    }

    @Test
    public void savesAnEstimateOfEachTypeWithItsLines() throws Exception {
        Product pen = InvoiceTest.product("Pen", null);
        for (String type : new String[]{Estimate.TYPE_QUOTE, Estimate.TYPE_PROFORMA, Estimate.TYPE_CHALLAN}) {
            estimate(type, "1", new Date(), pen).saveAll();
            Estimate stored = Estimate.loadByNumber(cs, "1", type);
            assertEquals(type, stored.getType());
            assertEquals(1, stored.getEstimateProducts().size());
            assertEquals("Pen", stored.getEstimateProducts().iterator().next().getName());
        }
        assertEquals(3, Estimate.countAll(Common.connection));
        assertEquals(3, Invoice.countThisMonth(cs));
    }

    @Test
    public void editReplacesTheFormerRowAndMovesItsPayments() throws Exception {
        Product pen = InvoiceTest.product("Pen", null);
        Estimate first = estimate(Estimate.TYPE_PROFORMA, "1", new Date(), pen);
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

        Estimate edit = estimate(Estimate.TYPE_PROFORMA, "1", new Date(), pen);
        edit.setFormerId(first.getId());
        edit.saveAll();

        assertEquals("y", Estimate.loadById(cs, first.getId()).getDeleted());
        assertEquals(edit.getId(), Estimate.loadByNumber(cs, "1", Estimate.TYPE_PROFORMA).getId());
        assertEquals(new BigDecimal("8.00"), EstimatePayment.getTotalPaid(cs, edit.getId(), 2));
        assertEquals(new BigDecimal("0.00"), EstimatePayment.getTotalPaid(cs, first.getId(), 2));
    }

    @Test
    public void numberingAndDefaultsFollowTheStoredEstimates() throws Exception {
        Product pen = InvoiceTest.product("Pen", null);
        assertNull(Estimate.loadLast(cs));
        assertEquals(1, Estimate.getLastLayout(cs));

        Estimate first = estimate(Estimate.TYPE_QUOTE, "5", InvoiceTest.day(-10), pen);
        first.setPoNumber("PO-1");
        first.setLayout(3);
        first.saveAll();
        Estimate second = estimate(Estimate.TYPE_QUOTE, "6", InvoiceTest.day(-5), pen);
        second.setPoNumber("PO-2");
        second.setLayout(2);
        second.saveAll();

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
