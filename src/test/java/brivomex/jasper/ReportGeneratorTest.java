/*
 * Tests that fill JasperReports prints from invoices and estimates saved in a fresh company, then
 * check the printed text, page sizes, colours and element positions. setUp creates a normal tax, a
 * composed tax with two parts and a nested tax with two parts. The invoice helper spreads these
 * taxes over the lines in turn. Each document is saved, then reloaded through cs before it is
 * printed. Text checks flatten every text element, frames included, into one newline-separated
 * string. Preview tests run showPreview on the event thread and wait on a latch that is released
 * when it returns.
 */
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

import java.awt.Color;
import java.awt.Dialog;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.utils.SBStringUtils;

/**
 * Prints filled from stored invoices and estimates, and the preview with its viewer.
 */
public class ReportGeneratorTest {

    /**
     * Taken from the shared connection only after newCompany, so lookups in each test read the
     * company just created.
     */
    private JdbcConnectionSource cs;
    /**
     * Only the parent taxes are kept; their parts are reached through them when an invoice line
     * carries the parent.
     */
    private Tax vat;
    private Tax gst;
    private Tax excise;

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
        cs = Common.connection.getConnection();
        // The last argument links a part to its parent; top-level taxes pass null.
        vat = tax("VAT", "10", TaxEntity.TYPE_NORMAL, null);
        gst = tax("GST", "18", TaxEntity.TYPE_COMPOSED, null);
        tax("CGST", "9", TaxEntity.TYPE_NORMAL, gst);
        tax("SGST", "9", TaxEntity.TYPE_NORMAL, gst);
        // The 10.2 rate matches the nested parts compounding: 10% Excise plus 2% Edu Cess on that
        // 10% gives 10 + 0.2 = 10.2.
        excise = tax("Excise and cess", "10.2", TaxEntity.TYPE_NESTED, null);
        tax("Excise", "10", TaxEntity.TYPE_NORMAL, excise);
        tax("Edu Cess", "2", TaxEntity.TYPE_NORMAL, excise);
    }

    @Test
    public void invoicePrintsOnEachPageSizeAndLayoutWhatTheBeanComputed() throws Exception {
        // Each row holds a page size id and the expected width and height in points; A5 is
        // expected as 595 wide by 420 high.
        int[][] sizes = {{PageSize.LETTER_ID, 612, 792}, {PageSize.A4_ID, 595, 842}, {PageSize.A5_ID, 595, 420}};
        Invoice saved = invoice(Invoice.TYPE_INVOICE, 4);
        saved.save();
        // the line discount, each tax part (a nested part on the part before it; the 0% tax
        // prints no row), then the extra discount
        Map<String, Object> computed = Invoice.loadById(cs, saved.getId()).getJasperParams();
        // Traced with the helper's lines: 10% line discount on 2 × 50 gives 10.00, 9% of 2 × 51 =
        // 102 gives 9.18 for each GST part, 10% of 2 × 52 = 104 gives 10.40 Excise, and 2% of that
        // 10.40 gives 0.208, printed as 0.21.
        assertEquals("(-) 10.00\n10.00\n9.18\n9.18\n10.40\n0.21\n(-) 22.55", computed.get("bottom_tax"));
        for (int[] size : sizes) {
            for (int layout = 1; layout <= 3; layout++) {
                // The document is reloaded on every pass because setPageSize, setLayout and a
                // fallback inside createPrint all change it.
                Invoice doc = Invoice.loadById(cs, saved.getId());
                doc.setPageSize(new PageSize(size[0]));
                doc.setLayout(layout);
                String what = size[0] + " layout " + layout;

                JasperPrint print = new ReportGenerator(doc).createPrint(doc.getPageSizeText(), 1, layout, false, null);

                assertEquals(what, size[1], print.getPageWidth());
                assertEquals(what, size[2], print.getPageHeight());
                assertEquals(what, 1, print.getPages().size());
                String text = text(print);
                for (String key : new String[] {"title_txt_document", "title_amount_due", "bottom_subtotal",
                    "bottom_txt_total_tax", "bottom_tax", "bottom_total_document", "bottom_string_total_document"}) {
                    // Each parameter's text must appear verbatim, so the templates print what the
                    // bean computed rather than recomputing it.
                    assertTrue(what + " " + key + ": " + computed.get(key), text.contains((String) computed.get(key)));
                }
                for (Object[] row : doc.getDataForPrint()) {
                    // Column 8 of each print row must also appear somewhere in the print.
                    assertTrue(what + " " + row[8], text.contains((String) row[8]));
                }
                // The "Discount\n" needle needs an element whose text ends in Discount, not just a
                // label that contains the word.
                assertTrue(what, text.contains("CGST (9%)") && text.contains("Edu Cess (2%)")
                        && text.contains("Extra Discount (5%)") && text.contains("Discount\n"));
                // The excise duty row belongs only to the excise invoice type, checked below,
                // where its rates print with two decimals.
                assertFalse(what, text.contains("Excise Duty ("));
            }
        }
        Invoice excise = invoice(Invoice.TYPE_EXCISE_INVOICE, 4);
        excise.save();
        String text = text(new ReportGenerator(Invoice.loadById(cs, excise.getId())).createPrint("A4", 1, 1, false, null));
        assertTrue(text, text.contains("Excise Duty (10.00%)") && text.contains("Cess (2.00%)"));
    }

    @Test
    public void documentWithoutColourPrintsInTheTemplatesColourAfterAColouredOne() throws Exception {
        Invoice red = invoice(Invoice.TYPE_INVOICE, 1);
        red.setColorText("B82D2D");
        red.save();
        // The plain invoice is printed after the red one, so a colour left over from the first
        // fill would show up here.
        Invoice plain = invoice(Invoice.TYPE_INVOICE, 1);
        plain.save();

        assertEquals(new Color(0xB8, 0x2D, 0x2D), titleColor(Invoice.loadById(cs, red.getId())));
        // The colour the template itself sets for the title.
        assertEquals(new Color(0x3D, 0x6B, 0x86), titleColor(Invoice.loadById(cs, plain.getId())));
    }

    @Test
    public void indianFormatGroupsByLakhAndCroreInFiguresAndWords() throws Exception {
        Flag flag = Flag.findLatest(cs);
        flag.setIndianFormat(true);
        // The flag is stored, not just set on the bean, so the generator sees it when it reads the
        // latest flag.
        Flag.update(cs, flag);
        Invoice invoice = invoice(Invoice.TYPE_INVOICE, 1);
        invoice.setTotalAll(new BigDecimal("12345678.90"));
        invoice.save();
        Invoice doc = Invoice.loadById(cs, invoice.getId());

        String text = text(new ReportGenerator(doc).createPrint("A4", 1, 1, false, null));

        // Indian grouping keeps the last three digits and then groups by twos: 12345678.90 becomes
        // 1,23,45,678.90.
        assertTrue(text, text.contains("$ 1,23,45,678.90"));
        // In words this is 1 crore (10,000,000) + 23 lakh (2,300,000) + 45 thousand + 678, with
        // the cents as 90/100.
        assertTrue(text, text.contains("United States dollar One Crore Twenty Three Lakh Forty Five Thousand "
                + "Six Hundred Seventy Eight and 90/100 Only"));
    }

    @Test
    public void quotationProformaAndChallanPrint() throws Exception {
        Flag flag = Flag.findLatest(cs);
        for (String type : new String[] {Estimate.TYPE_QUOTE, Estimate.TYPE_PROFORMA, Estimate.TYPE_CHALLAN}) {
            Estimate estimate = TestSupport.estimate(type, "3" + type, "25");
            // The ampersand checks escaping: the billing name parameter holds it as &amp;.
            estimate.setClientName("Smith & Sons");
            estimate.getLazyProducts().get(0).setTax(vat);
            estimate.saveAll();
            // The print and the compared parameters come from two separate loads of the same
            // estimate.
            Estimate doc = new Estimate(estimate.getId());
            Map<String, Object> computed = new Estimate(estimate.getId()).getJasperParams();

            String text = text(new ReportGenerator(doc).createPrint("A4", 1, 1, false, null));

            assertTrue(type, text.contains((String) computed.get("title_txt_document")));
            assertTrue(type, text.contains("Pen\n"));
            assertEquals("Smith &amp; Sons", computed.get("title_billing_company_name"));
            if (type.equals(Estimate.TYPE_CHALLAN)) {
                assertEquals(SBStringUtils.formatLabel(flag.getChallanLabel()), computed.get("title_txt_document"));
                // no prices, no totals
                assertFalse(text, text.contains("Total Amount") || text.contains("25.00"));
            } else {
                // Comparing the two booleans checks both ways: "Quote to:" is present for a quote
                // and absent for a proforma.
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
        // Print id 2, together with the true flag and the copy count 2 below, asks for two A5
        // copies on one sheet.
        doc.setDocumentPrintId(2);

        JasperPrint print = new ReportGenerator(doc).createPrint("A5", 2, 1, true, null);

        assertEquals(1, print.getPages().size());
        // Two A5 halves make one page 842 points high, the A4 height.
        assertEquals(842, print.getPageHeight());
        // the second line once on each half of the sheet
        StringBuilder halves = new StringBuilder();
        // Only top-level elements are scanned here; text inside frames is not looked at.
        for (JRPrintElement element : print.getPages().get(0).getElements()) {
            if (element instanceof JRPrintText && "Item 2".equals(((JRPrintText) element).getFullText())) {
                // 421 is half of 842, so it splits the sheet into its upper and lower copy.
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
        // With no template for layout 9, createPrint still returns a print, switched to A4 width
        // (595) and layout 2.
        JasperPrint print = new ReportGenerator(doc).createPrint("Letter", 1, 9, false, null);
        assertNotNull(print);
        assertEquals(595, print.getPageWidth());
        // The fallback is written back into the document, not only used for this fill.
        assertEquals("A4", doc.getPageSizeText());
        assertEquals(Integer.valueOf(2), doc.getLayout());

        // Thirty lines are too many for an A5 page, which forces the overflow fallback for both
        // print ids.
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
            // The print id is reset to 1, a single copy, when A5 gives way to A4.
            assertEquals(Integer.valueOf(1), doc.getDocumentPrintId());
            // The overflow message stays on the generator for the caller to show.
            assertTrue(generator.getMessageOverFlow().contains("does not fit the A5 format"));
        }
    }

    @Test
    public void previewSavesWithTheViewerAndRemembersTheFolder() throws Exception {
        Invoice invoice = invoice(Invoice.TYPE_INVOICE, 2);
        invoice.save();
        File folder = Files.createTempDirectory("prints").toFile();
        CountDownLatch closed = preview(new ReportGenerator(Invoice.loadById(cs, invoice.getId())));

        Dialog viewer = waitFor(() -> showing(Dialog.class, "Preview"));
        AbstractButton save = TestSupport.find(viewer, AbstractButton.class, b -> "Save".equals(b.getToolTipText()));
        // The click is queued without waiting, because it opens a modal Save dialog that stays
        // open until the chooser below approves.
        SwingUtilities.invokeLater(save::doClick);
        JFileChooser chooser = waitFor(() -> {
            Dialog d = showing(Dialog.class, "Save");
            return d == null ? null : TestSupport.find(d, JFileChooser.class, c -> true);
        });
        edt(() -> {
            for (FileFilter filter : chooser.getChoosableFileFilters()) {
                // The PDF filter is chosen so the export format is PDF, whatever filter the
                // chooser starts with.
                if (filter.getDescription().startsWith("PDF")) {
                    chooser.setFileFilter(filter);
                }
            }
            chooser.setSelectedFile(new File(folder, "invoice.pdf"));
            chooser.approveSelection();
        });
        File pdf = new File(folder, "invoice.pdf");
        // The export may finish after approveSelection returns, so the test waits until the file
        // has content.
        waitFor(() -> pdf.length() > 0 ? pdf : null);
        edt(() -> viewer.dispose());
        // The latch is released when showPreview returns, which happens here only after the viewer
        // is disposed.
        assertTrue(closed.await(20, TimeUnit.SECONDS));
        // ISO-8859-1 maps each byte to one char, so the %PDF header can be read from the raw
        // bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        edt(() -> { }); // the closed dialog's window events
        // The folder of the saved file is stored as the next save location.
        assertEquals(folder.getPath(), Common.config.getValue("invoices_save_path"));
    }

    @Test
    public void finalizeStoresTheDraftsOwnRowAsFinal() throws Exception {
        Invoice draft = invoice(Invoice.TYPE_INVOICE, 2);
        draft.setDraft(true);
        draft.save();
        ReportGenerator generator = new ReportGenerator(Invoice.loadById(cs, draft.getId()));
        CountDownLatch closed = preview(generator);

        Dialog viewer = waitFor(() -> showing(Dialog.class, "Preview"));
        // The finalize button is found by its component name, not by its label.
        JButton finalize = TestSupport.find(viewer, JButton.class, b -> "finalize".equals(b.getName()));
        edt(finalize::doClick);
        assertTrue(closed.await(20, TimeUnit.SECONDS));

        // Finalizing updates the draft's own row: the count stays 1, and the same id is now final
        // with both lines.
        assertTrue(generator.isFinalized());
        assertEquals(1, Invoice.countAll(Common.connection));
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
        // The warning is on by default in a new company.
        assertEquals("true", Common.config.getValue("show_transport_label_warning"));
        Invoice doc = Invoice.loadById(cs, invoice.getId());
        // Layout 3 is the template that, with transport used, raises the warning.
        doc.setLayout(3);
        CountDownLatch closed = preview(new ReportGenerator(doc));

        Dialog warning = waitFor(() -> showing(Dialog.class, "Template"));
        // Ticking dontShowAgain before Yes is what stores false for the warning key.
        edt(() -> TestSupport.find(warning, JCheckBox.class, c -> "dontShowAgain".equals(c.getName())).setSelected(true));
        edt(() -> TestSupport.find(warning, JButton.class, b -> "Yes".equals(b.getText())).doClick());
        // The config is read only after the warning has closed, so its handler has already run.
        waitFor(() -> warning.isShowing() ? null : warning);
        assertEquals("false", Common.config.getValue("show_transport_label_warning"));
        edt(() -> showing(Dialog.class, "Preview").dispose());
        assertTrue(closed.await(20, TimeUnit.SECONDS));

        // turned off: a new fill of the same template sets no warning
        ReportGenerator again = new ReportGenerator(Invoice.loadById(cs, invoice.getId()));
        again.createPrint("A4", 1, 3, false, null);
        // With the key now false, a fresh fill of layout 3 sets no warning message.
        assertEquals(null, again.getWarningMessage());
    }

    // --- documents

    /** Lines with a normal, a composed, a nested and no tax, the first with a discount; 5% extra discount. */
    private Invoice invoice(String type, int lines) throws Exception {
        TaxEntity[] taxes = {vat, gst, excise, Common.firstTax};
        InvoiceProduct[] products = new InvoiceProduct[lines];
        for (int i = 0; i < lines; i++) {
            // Prices rise by one per line, so Item 2 costs 51 and carries GST.
            products[i] = TestSupport.line("Item " + (i + 1), "2", "" + (50 + i), taxes[i % taxes.length]);
        }
        // Only the first line, the VAT one, gets the 10% line discount.
        products[0].setDiscountPercentage(BigDecimal.TEN);
        Invoice invoice = TestSupport.invoice("7", products);
        invoice.setType(type);
        invoice.setPageSize(new PageSize(PageSize.A4_ID));
        invoice.setClientName("Acme & Co");
        invoice.setDiscount(new BigDecimal("5"));
        // The excise duty and cess values are set only for the excise invoice type, whose print
        // shows them.
        if (type.equals(Invoice.TYPE_EXCISE_INVOICE)) {
            invoice.setExciseDuty("10");
            invoice.setExciseCess("2");
        }
        return invoice;
    }

    // --- print helpers

    /** Every text on the pages, one per line. */
    static String text(JasperPrint print) {
        // Ending each element with a newline lets a needle ending in \n match the end of a whole
        // element.
        StringBuilder sb = new StringBuilder();
        for (JRPrintText text : texts(print)) {
            sb.append(text.getFullText()).append('\n');
        }
        return sb.toString();
    }

    /** The text elements of the pages, those in frames included. */
    private static List<JRPrintText> texts(JasperPrint print) {
        List<JRPrintText> texts = new ArrayList<JRPrintText>();
        for (JRPrintPage page : print.getPages()) {
            collect(page.getElements(), texts);
        }
        return texts;
    }

    /**
     * Recurses depth-first into frames, keeping the page's element order.
     */
    private static void collect(List<JRPrintElement> elements, List<JRPrintText> texts) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                texts.add((JRPrintText) element);
            } else if (element instanceof JRPrintFrame) {
                collect(((JRPrintFrame) element).getElements(), texts);
            }
        }
    }

    private static CountDownLatch preview(ReportGenerator generator) {
        CountDownLatch closed = new CountDownLatch(1);
        // showPreview runs on the event thread, since it builds Swing windows.
        SwingUtilities.invokeLater(() -> {
            try {
                generator.showPreview();
            } finally {
                closed.countDown();
            }
        });
        return closed;
    }

    /** The colour of the document title in an A4 print of the document. */
    private static Color titleColor(Invoice doc) throws Exception {
        String title = (String) doc.getJasperParams().get("title_txt_document");
        for (JRPrintText text : texts(new ReportGenerator(doc).createPrint("A4", 1, 1, false, null))) {
            // Returns the colour of the first element whose whole text is the title; null if none,
            // which fails the caller's assertEquals.
            if (title.equals(text.getFullText())) {
                return text.getForecolor();
            }
        }
        return null;
    }
}
