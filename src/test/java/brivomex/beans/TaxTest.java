package brivomex.beans;

import static brivomex.TestSupport.tax;
import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.DaoManager;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.Updates;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;

public class TaxTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
    }

    @Test
    public void composedAndNestedTaxesAsAnInvoicePrintsThem() throws Exception {
        Tax gst = tax("GST", "18", TaxEntity.TYPE_COMPOSED, null);
        tax("CGST", "9", TaxEntity.TYPE_NORMAL, gst);
        tax("SGST", "9", TaxEntity.TYPE_NORMAL, gst);
        Tax excise = tax("Excise and cess", "12.2", TaxEntity.TYPE_NESTED, null);
        tax("Excise", "10", TaxEntity.TYPE_NORMAL, excise);
        tax("Edu Cess", "2", TaxEntity.TYPE_NORMAL, excise);

        Invoice invoice = new Invoice();
        invoice.setNumber("1");
        invoice.setType("s");
        invoice.setIssueDate(new Date());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Flag.findLatest(Common.connection.getConnection()));
        invoice.setPageSize(new PageSize(PageSize.DEFAULT_ID));
        invoice.addLazyProduct(line("100", gst));
        invoice.addLazyProduct(line("200", excise));
        invoice.addLazyProduct(line("50", Common.firstTax));
        invoice.setTotalNoTax(new BigDecimal("350"));
        invoice.setTotalTax(new BigDecimal("38.4"));
        invoice.setTotalAll(new BigDecimal("388.4"));

        // each part of the composed tax on the line value; the nested one's second part on the
        // first one's amount; the 0% "None" tax prints no row
        Map<String, Object> params = invoice.getJasperParams();
        assertEquals("CGST (9%)\nSGST (9%)\nExcise (10%)\nEdu Cess (2%)", params.get("bottom_txt_total_tax"));
        assertEquals("9.00\n9.00\n20.00\n0.40", params.get("bottom_tax"));
        assertEquals(new BigDecimal("12.345"), Tax.calculateTax(new BigDecimal("123.45"), BigDecimal.TEN));
    }

    @Test
    public void firstTaxIsTheNoneTaxAndReopeningAddsNoRows() throws Exception {
        assertEquals(1, Common.firstTax.getId());
        assertEquals("None", Common.firstTax.getTaxName());
        assertEquals(0, Common.firstTax.getTaxPercentage().signum());

        long taxes = count(TaxEntity.class);
        long currencies = count(CurrencyEntity.class);
        Updates.updateDatabase(Common.connection, Common.selectedCompany);
        assertEquals(taxes, count(TaxEntity.class));
        assertEquals(currencies, count(CurrencyEntity.class));
        assertEquals(1, count(FlagEntity.class));
    }

    private static long count(Class<?> table) throws Exception {
        return DaoManager.createDao(Common.connection.getConnection(), table).countOf();
    }

    private static InvoiceProduct line(String value, TaxEntity tax) {
        InvoiceProduct line = new InvoiceProduct();
        line.setName("Item");
        line.setQuantity(BigDecimal.ONE);
        line.setPrice(new BigDecimal(value));
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setTax(tax);
        line.setTotalNoTax(new BigDecimal(value));
        line.setTotalAll(new BigDecimal(value));
        return line;
    }
}
