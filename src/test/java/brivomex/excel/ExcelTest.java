/*
 * Round-trips clients, products, invoices and estimates through .xls files, written and read with
 * JXL inside a TemporaryFolder. Export.exportHeaders writes a header-only sheet, the sheet helper
 * copies it and fills rows under the header, and Import reads the result into the company database
 * that TestSupport.newCompany prepares. Exports are checked by reading cells back as displayed
 * text, so expected values are strings such as 1250.50 or a bracketed negative. Product stock
 * columns depend on stock_enabled, which the product tests switch on before importing.
 */
package brivomex.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.entities.ClientEntity;
import brivomex.entities.ProductEntity;

public class ExcelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One client row in the order of NameType.clientColumns. The billing county sits at index 9
     * and the shipping county at index 15, and the whole row must come back unchanged from an
     * export.
     */
    private static final String[] ACME = {"Acme Ltd", "Jane Doe", "TIN-1", "jane@acme.example", "555-0100",
        "1 Main St", "62701", "Springfield", "Illinois", "Sangamon", "United States of America",
        "9 Dock Rd", "60601", "Chicago", "Illinois", "Cook", "United States of America", "private", "public"};

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
    }

    @Test
    public void clientsImportExportAndReimport() throws Exception {
        // the clients header sheet is the form a user fills in
        File form = folder.newFile("clients.xls");
        Export.exportHeaders(form, NameType.clientColumns, "Clients");
        // The second client differs only in its name, so both clients share the same billing and
        // shipping places.
        String[] bolt = ACME.clone();
        bolt[0] = "Bolt & Co";
        File filled = sheet(form, ACME, bolt);

        Import.importClients(filled);
        ClientEntity acme = Client.findByName(Common.connection.getConnection(), "Acme Ltd");
        assertEquals("Sangamon", acme.getBillingState().getCounty());
        assertEquals("Cook", acme.getShippingState().getCounty());
        int boltId = Client.findByName(Common.connection.getConnection(), "Bolt & Co").getId();

        File out = folder.newFile("out.xls");
        // Ids are passed with the second client first, and the export lists it in row 1 and the
        // first client in row 2, so rows follow the given id order. Row 0 is the header, hence 3
        // rows.
        Export.exportClients(out, NameType.clientColumns, new ArrayList<Integer>(Arrays.asList(boltId, acme.getId())));
        Sheet sheet = Workbook.getWorkbook(out).getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals(Arrays.asList(bolt), row(sheet, 1));
        assertEquals(Arrays.asList(ACME), row(sheet, 2));

        // matched by name: a second import updates the clients and adds no place twice
        long states = DaoManager.createDao(Common.connection.getConnection(), brivomex.entities.StateEntity.class).countOf();
        // Re-importing the export matches clients by name, leaving 2 clients. It also reuses the
        // existing places, so the StateEntity count taken beforehand is unchanged.
        Import.importClients(out);
        assertEquals(2, DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class).countOf());
        assertEquals(states, DaoManager.createDao(Common.connection.getConnection(), brivomex.entities.StateEntity.class).countOf());
    }

    @Test
    public void wrongColumnCountIsRefused() throws Exception {
        File products = folder.newFile("products.xls");
        Export.exportHeaders(products, NameType.productColumns, "Products");
        // A products sheet has a different column count from the client columns, so importClients
        // throws this message. fail() raises an AssertionError, which catch (Exception) does not
        // swallow, so a missing throw still fails the test.
        try {
            Import.importClients(products);
            fail();
        } catch (Exception ex) {
            assertEquals("The number of columns does not match!", ex.getMessage());
        }
        // with stock on, products need the quantity column too
        Common.config.setValue("stock_enabled", "true");
        try {
            Import.importProducts(products);
            fail();
        } catch (Exception ex) {
            assertEquals("The number of columns does not match!", ex.getMessage());
        }
    }

    @Test
    public void productsWithStockAndTheSampleSheet() throws Exception {
        Common.config.setValue("stock_enabled", "true");
        File form = folder.newFile("products.xls");
        Export.exportHeaders(form, NameType.productStockColumns, "Products");
        // Widget's price 1,250.50 is parsed past its grouping comma into 1250.50, and the 18 in
        // its fourth column yields a tax named Imported Tax. Nut's empty cells leave it on
        // Common.firstTax with a stock row whose quantity is null.
        Import.importProducts(sheet(form, new String[]{"Widget", "1,250.50", "pcs", "18", "Blue", "40"},
                new String[]{"Nut", "2", "pcs", "", "", ""}));

        ProductEntity widget = Product.findByName(Common.connection.getConnection(), "Widget");
        assertEquals(new BigDecimal("1250.50"), widget.getPrice());
        assertEquals("Imported Tax", widget.getTax().getTaxName());
        assertEquals(new BigDecimal("40"), Stock.findByProductId(Common.connection.getConnection(), widget.getId()).getQuantity());
        ProductEntity nut = Product.findByName(Common.connection.getConnection(), "Nut");
        assertEquals(Common.firstTax.getId(), nut.getTax().getId());
        assertNull(Stock.findByProductId(Common.connection.getConnection(), nut.getId()).getQuantity());

        File out = folder.newFile("out.xls");
        Export.exportProducts(out, NameType.productStockColumns, new ArrayList<Integer>(Arrays.asList(widget.getId())));
        // Export writes stored values as text: the price stays 1250.50 and the imported quantity
        // 40 comes out with two decimals, 40.00.
        assertEquals(Arrays.asList("Widget", "1250.50", "pcs", "18", "Blue", "40.00"),
                row(Workbook.getWorkbook(out).getSheet(0), 1));

        File sample = folder.newFile("sample.xls");
        // The sample sheet must itself be importable; its product reads back with price 12.34 and
        // stock 1234.56.
        Export.exportSampleProducts(sample, NameType.productStockColumns);
        Import.importProducts(sample);
        ProductEntity sampled = Product.findByName(Common.connection.getConnection(), "Sample Product Name");
        assertEquals(new BigDecimal("12.34"), sampled.getPrice());
        assertEquals(new BigDecimal("1234.56"), Stock.findByProductId(Common.connection.getConnection(), sampled.getId()).getQuantity());
    }

    @Test
    public void invoicesAndEstimatesExport() throws Exception {
        // Totals 100, 50 and 10 are paid 40, 30+20 and 15 respectively, giving one partial
        // invoice, one paid exactly and one overpaid by 5.
        Invoice partial = invoice("1", "100", null);
        Invoice paid = invoice("2", "50", null);
        pay(partial, "40");
        pay(paid, "30");
        pay(paid, "20");
        Invoice over = invoice("3", "10", null);
        pay(over, "15");

        File out = folder.newFile("invoices.xls");
        Export.exportInvoices(out, NameType.invoiceColumns,
                new ArrayList<Integer>(Arrays.asList(partial.getId(), paid.getId(), over.getId())), "All invoices");
        Sheet sheet = Workbook.getWorkbook(out).getSheet(0);
        assertEquals("All invoices", sheet.getCell(0, 0).getContents());
        // Columns 8 to 11 hold status, paid, balance and a Dr./Cr. mark. 100−40 leaves 60.00 Dr.,
        // 50−50 leaves 0.00 Dr., and 10−15 shows (5.00) with Cr.
        assertEquals(Arrays.asList("Partial", "40.00", "60.00", "Dr."), row(sheet, 2).subList(8, 12));
        assertEquals(Arrays.asList("Paid", "50.00", "0.00", "Dr."), row(sheet, 3).subList(8, 12));
        assertEquals(Arrays.asList("Paid", "15.00", "(5.00)", "Cr."), row(sheet, 4).subList(8, 12));
        String today = Common.shortDateFormat.format(new Date());
        // Column 15 lists payments numbered from 1, and a null note is written as None.
        assertEquals("1. Payment Type: Cash; Amount: $40.00; Payment Date: " + today + "; Notes: None",
                sheet.getCell(15, 2).getContents());
        // The exactly paid invoice has two payments, so its cell holds a second numbered entry
        // after a newline.
        assertTrue(sheet.getCell(15, 3).getContents().contains("\n2. Payment Type: Cash; Amount: $"));
        // Row 6 holds the totals: 100+50+10 = 160.00 invoiced, 40+50+15 = 105.00 paid, and 160−105
        // = 55.00 balance, the same as 60+0−5.
        assertEquals(Arrays.asList("TOTAL INVOICES", "160.00", "105.00", "55.00"), Arrays.asList(
                sheet.getCell(0, 6).getContents(), sheet.getCell(7, 6).getContents(),
                sheet.getCell(9, 6).getContents(), sheet.getCell(10, 6).getContents()));

        // Type codes q, p and c are exported as Quotation, Proforma and Delivery. Only the
        // quotation gets an invoice made from it.
        Estimate invoiced = estimate("Q1", "q");
        Estimate open = estimate("P1", "p");
        Estimate challan = estimate("C1", "c");
        invoice("4", "10", invoiced);

        out = folder.newFile("estimates.xls");
        Export.exportEstimates(out, NameType.estimateColumns,
                new ArrayList<Integer>(Arrays.asList(invoiced.getId(), open.getId(), challan.getId())), "All estimates");
        sheet = Workbook.getWorkbook(out).getSheet(0);
        // Column 8 shows whether the estimate was invoiced: Yes for the quotation, No for the open
        // proforma and N/A for the delivery type.
        assertEquals(Arrays.asList("Yes", "Quotation"), row(sheet, 2).subList(8, 10));
        assertEquals(Arrays.asList("No", "Proforma"), row(sheet, 3).subList(8, 10));
        assertEquals(Arrays.asList("N/A", "Delivery"), row(sheet, 4).subList(8, 10));
    }

    @Test
    public void invoicesExportKeepsTheConfiguredDecimalsInTheBalance() throws Exception {
        // The company's decimals are raised to 3 on the latest Flag row before an invoice of
        // 10.125 is saved, so the balance cells must keep all three places.
        Flag flag = Flag.findLatest(Common.connection.getConnection());
        flag.setDecimals(3);
        Flag.update(Common.connection.getConnection(), flag);
        Invoice invoice = invoice("1", "10.125", null);

        File out = folder.newFile("invoices.xls");
        Export.exportInvoices(out, NameType.invoiceColumns, new ArrayList<Integer>(Arrays.asList(invoice.getId())), "");
        Sheet sheet = Workbook.getWorkbook(out).getSheet(0);
        // Row 2 is the invoice's balance and row 4 the totals row. With one invoice the totals sit
        // at row 4, as they sat at row 6 with three, and with nothing paid both equal the total.
        assertEquals("10.125", sheet.getCell(10, 2).getContents());
        assertEquals("10.125", sheet.getCell(10, 4).getContents());
    }

    /**
     * Saves an invoice of the given total, made from the given estimate; null leaves it without
     * one.
     */
    private static Invoice invoice(String number, String total, Estimate from) throws Exception {
        Invoice invoice = TestSupport.invoice(number, total);
        invoice.setEstimate(from);
        invoice.save();
        return invoice;
    }

    private static Estimate estimate(String number, String type) throws Exception {
        Estimate estimate = TestSupport.estimate(type, number, "10");
        estimate.saveAll();
        return estimate;
    }

    /** As JDialogPay stores a payment, but with no note at all. */
    private static void pay(Invoice invoice, String amount) throws Exception {
        // Each call adds one more payment to an already saved invoice, so repeated calls
        // accumulate: 30 then 20 makes 50 paid.
        Payment payment = new Payment();
        payment.setAmount(new BigDecimal(amount));
        payment.setPayDate(new Date());
        payment.setType("Cash");
        payment.setNote(null);
        payment.save();
        InvoicePayment link = new InvoicePayment();
        link.setAmount(new BigDecimal(amount));
        link.setInvoice(invoice);
        link.setPayment(payment);
        link.save();
    }

    /** A copy of the header sheet with the rows under its header. */
    private File sheet(File headers, String[]... rows) throws Exception {
        // createWorkbook copies the header workbook into a new file and leaves the header file
        // untouched. Rows are written from index 1 so they sit below the header row.
        File file = folder.newFile();
        WritableWorkbook workbook = Workbook.createWorkbook(file, Workbook.getWorkbook(headers));
        WritableSheet sheet = workbook.getSheet(0);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                sheet.addCell(new Label(c, r + 1, rows[r][c]));
            }
        }
        // JXL puts the cells into the file only on write, and close releases the workbook; both
        // are needed before Import can read it.
        workbook.write();
        workbook.close();
        return file;
    }

    /**
     * Reads every column up to the sheet's column count as displayed text, so numbers arrive
     * formatted, e.g. 40.00.
     */
    private static java.util.List<String> row(Sheet sheet, int r) {
        java.util.List<String> cells = new ArrayList<String>();
        for (int c = 0; c < sheet.getColumns(); c++) {
            cells.add(sheet.getCell(c, r).getContents());
        }
        return cells;
    }
}
