package brivomex.jasper;

import static brivomex.TestSupport.edt;
import static brivomex.TestSupport.showing;
import static brivomex.TestSupport.tax;
import static brivomex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateProduct;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.utils.SBStringUtils;

/**
 * Issue 5, jobs 1-4: prints filled from stored invoices and estimates, and the preview.
 */
public class ReportGeneratorTest {

    private JdbcConnectionSource cs;
    private Tax vat;
    private Tax gst;
    private Tax excise;

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
        cs = Common.connection.getConnection();
        vat = tax("VAT", "10", TaxEntity.TYPE_NORMAL, null);
        gst = tax("GST", "18", TaxEntity.TYPE_COMPOSED, null);
        tax("CGST", "9", TaxEntity.TYPE_NORMAL, gst);
        tax("SGST", "9", TaxEntity.TYPE_NORMAL, gst);
        excise = tax("Excise and cess", "10.2", TaxEntity.TYPE_NESTED, null);
        tax("Excise", "10", TaxEntity.TYPE_NORMAL, excise);
        tax("Edu Cess", "2", TaxEntity.TYPE_NORMAL, excise);
    }

    @Test
    public void invoiceOfEachTypePrintsOnEachPageSizeAndLayoutWhatTheBeanComputed() throws Exception {
        int[][] sizes = {{PageSize.LETTER_ID, 612, 792}, {PageSize.A4_ID, 595, 842}, {PageSize.A5_ID, 595, 420}};
        for (String type : new String[] {Invoice.TYPE_INVOICE, Invoice.TYPE_TAX_INVOICE,
                Invoice.TYPE_RETAIL_INVOICE, Invoice.TYPE_EXCISE_INVOICE}) {
            Invoice saved = invoice(type, 4);
            saved.save();
            for (int[] size : sizes) {
                for (int layout = 1; layout <= 3; layout++) {
                    Invoice doc = Invoice.loadById(cs, saved.getId());
                    doc.setPageSize(new PageSize(size[0]));
                    doc.setLayout(layout);
                    Map<String, Object> computed = Invoice.loadById(cs, saved.getId()).getJasperParams();
                    String what = type + " " + size[0] + " layout " + layout;

                    JasperPrint print = new ReportGenerator(doc).createPrint(doc.getPageSizeText(), 1, layout, false, null);

                    assertEquals(what, size[1], print.getPageWidth());
                    assertEquals(what, size[2], print.getPageHeight());
                    assertEquals(what, 1, print.getPages().size());
                    String text = text(print);
                    for (String key : new String[] {"title_txt_document", "title_amount_due", "bottom_subtotal",
                        "bottom_txt_total_tax", "bottom_tax", "bottom_total_document", "bottom_string_total_document"}) {
                        assertTrue(what + " " + key + ": " + computed.get(key), text.contains((String) computed.get(key)));
                    }
                    for (Object[] row : doc.getDataForPrint()) {
                        assertTrue(what + " " + row[8], text.contains((String) row[8]));
                    }
                    assertTrue(what, text.contains("CGST (9%)") && text.contains("Edu Cess (2%)")
                            && text.contains("Extra Discount (5%)") && text.contains("Discount\n"));
                    assertEquals(what, type.equals(Invoice.TYPE_EXCISE_INVOICE),
                            text.contains("Excise Duty (10.00%)") && text.contains("Cess (2.00%)"));
                }
            }
        }
    }

    @Test
    public void indianFormatGroupsByLakhAndCroreInFiguresAndWords() throws Exception {
        Flag flag = Flag.findLatest(cs);
        flag.setIndianFormat(true);
        Flag.update(cs, flag);
        Invoice invoice = invoice(Invoice.TYPE_INVOICE, 1);
        invoice.setTotalAll(new BigDecimal("12345678.90"));
        invoice.save();
        Invoice doc = Invoice.loadById(cs, invoice.getId());

        String text = text(new ReportGenerator(doc).createPrint("A4", 1, 1, false, null));

        assertTrue(text, text.contains("$ 1,23,45,678.90"));
        assertTrue(text, text.contains("United States dollar One Crore Twenty Three Lakh Forty Five Thousand "
                + "Six Hundred Seventy Eight and 90/100 Only"));
    }

    @Test
    public void quotationProformaAndChallanPrint() throws Exception {
        Flag flag = Flag.findLatest(cs);
        for (String type : new String[] {Estimate.TYPE_QUOTE, Estimate.TYPE_PROFORMA, Estimate.TYPE_CHALLAN}) {
            Estimate estimate = estimate(type);
            estimate.saveAll();
            Estimate doc = new Estimate(estimate.getId());
            Map<String, Object> computed = new Estimate(estimate.getId()).getJasperParams();

            String text = text(new ReportGenerator(doc).createPrint("A4", 1, 1, false, null));

            assertTrue(type, text.contains((String) computed.get("title_txt_document")));
            assertTrue(type, text.contains("Widget\n") && text.contains("3\n"));
            if (type.equals(Estimate.TYPE_CHALLAN)) {
                assertEquals(SBStringUtils.formatLabel(flag.getChallanLabel()), computed.get("title_txt_document"));
                // no prices, no totals
                assertFalse(text, text.contains("Total Amount") || text.contains("25.00"));
            } else {
                assertTrue(type, text.contains("Quote to:") == type.equals(Estimate.TYPE_QUOTE));
                assertTrue(type, text.contains((String) computed.get("bottom_tax"))
                        && text.contains("$ " + computed.get("bottom_total_document")));
            }
        }
    }

    @Test
    public void twoA5CopiesOnOneSheet() throws Exception {
        Invoice invoice = invoice(Invoice.TYPE_INVOICE, 2);
        invoice.save();
        Invoice doc = Invoice.loadById(cs, invoice.getId());
        doc.setPageSize(new PageSize(PageSize.A5_ID));
        doc.setDocumentPrintId(2);

        JasperPrint print = new ReportGenerator(doc).createPrint("A5", 2, 1, true, null);

        assertEquals(1, print.getPages().size());
        assertEquals(842, print.getPageHeight());
        // the second line once on each half of the sheet
        StringBuilder halves = new StringBuilder();
        for (JRPrintElement element : print.getPages().get(0).getElements()) {
            if (element instanceof JRPrintText && "Item 2".equals(((JRPrintText) element).getFullText())) {
                halves.append(element.getY() < 421 ? "top " : "bottom ");
            }
        }
        assertEquals("top bottom ", halves.toString());
    }

    @Test
    public void fallsBackToDefaultPageAndLayoutWhenTheFillFailsOrA5Overflows() throws Exception {
        Invoice invoice = invoice(Invoice.TYPE_INVOICE, 2);
        invoice.save();
        // no template for layout 9: the default page size and layout 2 are used instead
        Invoice doc = Invoice.loadById(cs, invoice.getId());
        doc.setPageSize(new PageSize(PageSize.LETTER_ID));
        JasperPrint print = new ReportGenerator(doc).createPrint("Letter", 1, 9, false, null);
        assertNotNull(print);
        assertEquals(595, print.getPageWidth());
        assertEquals("A4", doc.getPageSizeText());
        assertEquals(Integer.valueOf(2), doc.getLayout());

        Invoice big = invoice(Invoice.TYPE_INVOICE, 30);
        big.save();
        for (int printId = 1; printId <= 2; printId++) {
            doc = Invoice.loadById(cs, big.getId());
            doc.setPageSize(new PageSize(PageSize.A5_ID));
            ReportGenerator generator = new ReportGenerator(doc);
            print = generator.createPrint("A5", printId, 1, true, null);
            assertEquals(842, print.getPageHeight());
            assertEquals(595, print.getPageWidth());
            assertEquals("A4", doc.getPageSizeText());
            assertEquals(Integer.valueOf(1), doc.getDocumentPrintId());
            assertTrue(generator.getMessageOverFlow().contains("does not fit the A5 format"));
        }
    }

    @Test
    public void overflowMessageIsShownOverThePreview() throws Exception {
        Invoice big = invoice(Invoice.TYPE_INVOICE, 30);
        big.save();
        Invoice doc = Invoice.loadById(cs, big.getId());
        doc.setPageSize(new PageSize(PageSize.A5_ID));
        CountDownLatch closed = preview(new ReportGenerator(doc));

        Dialog overflow = waitFor(() -> showing(Dialog.class, "Overflow"));
        assertNotNull(waitFor(() -> showing(Dialog.class, "Preview Invoice")));
        edt(() -> overflow.dispose());
        edt(() -> showing(Dialog.class, "Preview").dispose());
        assertTrue(closed.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void previewSavesWithTheViewerAndRemembersTheFolder() throws Exception {
        Invoice invoice = invoice(Invoice.TYPE_INVOICE, 2);
        invoice.save();
        File folder = Files.createTempDirectory("prints").toFile();
        CountDownLatch closed = preview(new ReportGenerator(Invoice.loadById(cs, invoice.getId())));

        Dialog viewer = waitFor(() -> showing(Dialog.class, "Preview"));
        AbstractButton save = find(viewer, AbstractButton.class, b -> "Save".equals(b.getToolTipText()));
        SwingUtilities.invokeLater(save::doClick);
        JFileChooser chooser = waitFor(() -> {
            Dialog d = showing(Dialog.class, "Save");
            return d == null ? null : find(d, JFileChooser.class, c -> true);
        });
        edt(() -> {
            for (FileFilter filter : chooser.getChoosableFileFilters()) {
                if (filter.getDescription().startsWith("PDF")) {
                    chooser.setFileFilter(filter);
                }
            }
            chooser.setSelectedFile(new File(folder, "invoice.pdf"));
            chooser.approveSelection();
        });
        File pdf = new File(folder, "invoice.pdf");
        waitFor(() -> pdf.length() > 0 ? pdf : null);
        edt(() -> viewer.dispose());
        assertTrue(closed.await(20, TimeUnit.SECONDS));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        edt(() -> { }); // the closed dialog's window events
        assertEquals(folder.getPath(), Common.config.getValue("invoices_save_path"));
    }

    @Test
    public void draftIsFinalizedThroughItsSave() throws Exception {
        Invoice draft = invoice(Invoice.TYPE_INVOICE, 2);
        draft.setDraft(true);
        ReportGenerator generator = new ReportGenerator(draft);
        CountDownLatch closed = preview(generator);

        Dialog viewer = waitFor(() -> showing(Dialog.class, "Preview"));
        JButton finalize = find(viewer, JButton.class, b -> "finalize".equals(b.getName()));
        edt(finalize::doClick);
        assertTrue(closed.await(20, TimeUnit.SECONDS));

        assertTrue(generator.isFinalized());
        Invoice stored = Invoice.loadById(cs, draft.getId());
        assertFalse(stored.isDraft());
        assertEquals(2, stored.getInvoiceProducts().size());
    }

    @Test
    public void templateWarningIsShownAndCanBeTurnedOff() throws Exception {
        Invoice invoice = invoice(Invoice.TYPE_INVOICE, 1);
        invoice.setTransportUsed(true);
        invoice.setVehicleNumber("KA-01-1234");
        invoice.save();
        assertEquals("true", Common.config.getValue("show_transport_label_warning"));
        Invoice doc = Invoice.loadById(cs, invoice.getId());
        doc.setLayout(3);
        CountDownLatch closed = preview(new ReportGenerator(doc));

        Dialog warning = waitFor(() -> showing(Dialog.class, "Template"));
        edt(() -> find(warning, JCheckBox.class, c -> "dontShowAgain".equals(c.getName())).setSelected(true));
        edt(() -> find(warning, JButton.class, b -> "Yes".equals(b.getText())).doClick());
        waitFor(() -> warning.isShowing() ? null : warning);
        assertEquals("false", Common.config.getValue("show_transport_label_warning"));
        edt(() -> showing(Dialog.class, "Preview").dispose());
        assertTrue(closed.await(20, TimeUnit.SECONDS));

        // turned off: a new fill of the same template sets no warning
        ReportGenerator again = new ReportGenerator(Invoice.loadById(cs, invoice.getId()));
        again.createPrint("A4", 1, 3, false, null);
        assertEquals(null, again.getWarningMessage());
    }

    // --- documents

    /** Lines with a normal, a composed, a nested and no tax, one with a discount; 5% extra discount. */
    private Invoice invoice(String type, int lines) throws Exception {
        Invoice invoice = new Invoice();
        invoice.setType(type);
        invoice.setNumber("7");
        invoice.setIssueDate(new Date());
        invoice.setDueDate(new Date());
        invoice.setLayout(1);
        invoice.setPrintId(1);
        invoice.setFlag(Flag.findLatest(cs));
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setPageSize(new PageSize(PageSize.A4_ID));
        invoice.setClientName("Acme & Co");
        invoice.setDiscount(new BigDecimal("5"));
        if (type.equals(Invoice.TYPE_EXCISE_INVOICE)) {
            invoice.setExciseDuty("10");
            invoice.setExciseCess("2");
        }
        TaxEntity[] taxes = {vat, gst, excise, Common.firstTax};
        BigDecimal noTax = BigDecimal.ZERO;
        for (int i = 0; i < lines; i++) {
            InvoiceProduct line = new InvoiceProduct();
            line.setName("Item " + (i + 1));
            line.setQuantity(new BigDecimal(2));
            line.setPrice(new BigDecimal(50 + i));
            line.setDiscountPercentage(i == 0 ? BigDecimal.TEN : BigDecimal.ZERO);
            line.setTax(taxes[i % taxes.length]);
            BigDecimal value = line.getPrice().multiply(line.getQuantity())
                    .multiply(BigDecimal.ONE.subtract(line.getDiscountPercentage().movePointLeft(2)));
            line.setTotalNoTax(value);
            line.setTotalTax(Tax.calculateTax(value, line.getTax().getTaxPercentage()));
            line.setTotalAll(value.add(line.getTotalTax()));
            invoice.addLazyProduct(line);
            noTax = noTax.add(value);
        }
        invoice.setTotalNoTax(noTax);
        invoice.setTotalTax(noTax.movePointLeft(1));
        invoice.setTotalAll(noTax.add(invoice.getTotalTax()));
        return invoice;
    }

    private Estimate estimate(String type) throws Exception {
        Estimate estimate = new Estimate();
        estimate.setType(type);
        estimate.setNumber("3" + type);
        estimate.setIssueDate(new Date());
        estimate.setLayout(1);
        estimate.setFlag(Flag.findLatest(cs));
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setPageSize(new PageSize(PageSize.A4_ID));
        estimate.setClientName("Acme");
        EstimateProduct line = new EstimateProduct();
        line.setName("Widget");
        line.setQuantity(new BigDecimal(3));
        line.setPrice(new BigDecimal("25"));
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setTax(vat);
        line.setTotalNoTax(new BigDecimal("75"));
        line.setTotalTax(new BigDecimal("7.5"));
        line.setTotalAll(new BigDecimal("82.5"));
        estimate.addLazyProduct(line);
        estimate.setTotalNoTax(new BigDecimal("75"));
        estimate.setTotalTax(new BigDecimal("7.5"));
        estimate.setTotalAll(new BigDecimal("82.5"));
        return estimate;
    }

    // --- print helpers

    /** Every text on the pages, one per line. */
    static String text(JasperPrint print) {
        StringBuilder sb = new StringBuilder();
        for (JRPrintPage page : print.getPages()) {
            collect(page.getElements(), sb);
        }
        return sb.toString();
    }

    private static void collect(List<JRPrintElement> elements, StringBuilder sb) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                sb.append(((JRPrintText) element).getFullText()).append('\n');
            } else if (element instanceof JRPrintFrame) {
                collect(((JRPrintFrame) element).getElements(), sb);
            }
        }
    }

    private static CountDownLatch preview(ReportGenerator generator) {
        CountDownLatch closed = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                generator.showPreview();
            } finally {
                closed.countDown();
            }
        });
        return closed;
    }

    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
