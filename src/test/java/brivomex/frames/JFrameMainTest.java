/*
 * Opens JFrameMain on the event thread over a fresh company, reads documentsTable cells through
 * onEdt, and drives buttons and menu items found by component name. Actions that open modal
 * windows are clicked with invokeLater; waitFor and showing then locate the window, and choose and
 * answer deal with the file chooser and option panes. The tests cover paging at 50 documents a
 * page with page and grand total rows, Preview and Pay on the selected invoice, editing company
 * details, exporting and importing the sample products sheet, and switching the list between
 * invoices and estimates.
 */
package brivomex.frames;

import static brivomex.TestSupport.answer;
import static brivomex.TestSupport.choose;
import static brivomex.TestSupport.find;
import static brivomex.TestSupport.onEdt;
import static brivomex.TestSupport.showing;
import static brivomex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.PageSize;
import brivomex.beans.Product;

/**
 * The main window under Xvfb: the documents list and its pages, Preview and Pay on the selected
 * document, and the menus.
 */
public class JFrameMainTest {

    /**
     * Created in open on the event thread and then read by the helpers.
     */
    private JFrameMain frame;

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
    }

    @After
    public void closeWindows() throws Exception {
        TestSupport.closeWindows();
    }

    private void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrameMain();
            frame.setVisible(true);
        });
    }

    private String cell(int row, int col) throws Exception {
        JTable table = (JTable) find(frame, "documentsTable");
        // The cell is read on the event thread and turned into a string with String.valueOf, so a
        // null cell reads as "null".
        return onEdt(() -> String.valueOf(table.getValueAt(row, col)));
    }

    /**
     * The paging buttons act synchronously, so the page label can be read as soon as invokeAndWait
     * returns.
     */
    private String click(String name) throws Exception {
        AbstractButton button = (AbstractButton) find(frame, name);
        SwingUtilities.invokeAndWait(() -> button.doClick());
        return ((JLabel) find(frame, "pageLabel")).getText();
    }

    /** Clicks a menu item or button whose action opens a modal window. */
    private void clickLater(String name) {
        AbstractButton button = (AbstractButton) find(frame, name);
        // invokeLater keeps the test thread free while the modal window the action opens is
        // showing.
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    @Test
    public void listsFiftyToAPageWithPageAndGrandTotals() throws Exception {
        // 51 invoices of 10 plus one of 4 give 52 documents totalling 514; page 1 holds the last
        // 50 saved: 4 + 49 × 10 = 494.
        for (int i = 1; i <= 51; i++) {
            TestSupport.invoice("" + i, "10").save();
        }
        TestSupport.invoice("52", "4").save();
        open();
        JTable table = (JTable) find(frame, "documentsTable");
        assertEquals("Page 1 of 2", ((JLabel) find(frame, "pageLabel")).getText());
        // Page 1 has 53 rows: 50 documents, a spacer, the page total at row 51 and the grand total
        // at row 52.
        assertEquals(53, table.getRowCount());
        assertEquals("52", cell(0, 0));
        assertEquals("TOTAL On Page", cell(51, 1));
        assertEquals("494.00", cell(51, 7));
        assertEquals("TOTAL INVOICES", cell(52, 1));
        assertEquals("514.00", cell(52, 7));

        assertEquals("Page 2 of 2", click("nextPageButton"));
        // Page 2 holds invoices 2 and 1 (20.00), a spacer, the page total at row 3 and the grand
        // total at row 4.
        assertEquals(5, table.getRowCount());
        assertEquals("2", cell(0, 0));
        assertEquals("1", cell(1, 0));
        assertEquals("20.00", cell(3, 7));
        assertEquals("Page 1 of 2", click("previousPageButton"));
        assertEquals("Page 2 of 2", click("lastPageButton"));
        assertEquals("Page 1 of 2", click("firstPageButton"));
    }

    @Test
    public void previewsAndPaysTheSelectedInvoiceThenListsItPaid() throws Exception {
        TestSupport.invoice("1", "150").save();
        open();
        assertEquals("Unpaid", cell(0, 8));
        // Selects the first row, so Preview and Pay act on this invoice.
        SwingUtilities.invokeAndWait(() -> ((JTable) find(frame, "documentsTable")).setRowSelectionInterval(0, 0));

        clickLater("previewButton");
        JDialog preview = waitFor(() -> showing(JDialog.class, "Preview"));
        SwingUtilities.invokeAndWait(() -> preview.dispose());

        clickLater("payButton");
        JDialogPay pay = waitFor(() -> showing(JDialogPay.class, null));
        SwingUtilities.invokeAndWait(() -> {
            TestSupport.find(pay, JTextField.class, f -> f.getClass() == JTextField.class).setText("100");
            TestSupport.find(pay, AbstractButton.class, b -> "Pay".equals(b.getText())).doClick();
        });
        assertEquals("You have successfully paid the invoice!", answer(JOptionPane.OK_OPTION));
        // After 100 is paid on 150 the status reads Partial, column 11 shows 100.00 and column 12
        // shows 150 − 100 = 50.00.
        assertEquals("Partial", cell(0, 8));
        assertEquals("100.00", cell(0, 11));
        assertEquals("50.00", cell(0, 12));
    }

    @Test
    public void editsTheCompanyDetailsFromTheMenu() throws Exception {
        open();
        // no documents yet: the empty list still names its column classes
        JTable table = (JTable) find(frame, "documentsTable");
        // Column 7 reports Object as its class even while the table has no rows.
        assertEquals(Object.class, onEdt(() -> table.getColumnClass(7)));
        clickLater("companyDetailsItem");
        JDialogCreateCompany dialog = waitFor(() -> showing(JDialogCreateCompany.class, null));
        assertEquals(Common.companyDetails.getName(), ((JTextField) find(dialog, "tfCompanyName")).getText());
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog, "tfCompanyPhone")).setText("555-0100");
            ((AbstractButton) find(dialog, "bSave")).doClick();
        });
        // waitFor keeps polling while the lambda returns null, so this returns once Save has
        // disposed the dialog.
        waitFor(() -> dialog.isDisplayable() ? null : dialog);
        // The new phone number is reloaded from the database, showing that Save stored it.
        assertEquals("555-0100", CompanyDetails.load(Common.connection.getConnection()).getTelephone());
    }

    @Test
    public void exportsTheSampleProductsSheetAndImportsItThroughTheFileDialog() throws Exception {
        File dir = Files.createTempDirectory("main-xls").toFile();
        open();
        clickLater("exportSampleProductsItem");
        // The file name is chosen without an extension; the message naming sample.xls shows that
        // .xls was added.
        choose(new File(dir, "sample"));
        assertTrue(answer(JOptionPane.OK_OPTION).contains("sample.xls"));

        clickLater("importProductsItem");
        choose(new File(dir, "sample.xls"));
        assertEquals("The products were imported successfully!", answer(JOptionPane.OK_OPTION));
        // The imported sheet's sample row is now a stored product.
        assertNotNull(Product.findByName(Common.connection.getConnection(), "Sample Product Name"));
    }

    @Test
    public void documentsSavedThroughTheBeansAppearInTheList() throws Exception {
        TestSupport.invoice("INV-9", "150").save();
        Estimate estimate = TestSupport.estimate(Estimate.TYPE_QUOTE, "Q-3", "25");
        estimate.setClientName("Initech");
        estimate.setPageSize(new PageSize(PageSize.A5_ID));
        estimate.saveAll();
        open();
        // One invoice on one page gives 3 rows: the document, a blank spacer and the grand total,
        // with no page total row.
        assertEquals(3, ((JTable) find(frame, "documentsTable")).getRowCount());
        assertEquals("INV-9", cell(0, 0));
        assertEquals("Acme", cell(0, 1));
        assertEquals("150.00", cell(0, 7));
        // one page: a blank spacer row, then the grand total
        assertEquals("", cell(1, 7));
        assertEquals("", cell(2, 0));

        // Switching the combo to Estimates reloads the table with the quote in place of the
        // invoice.
        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(frame, "documentsCombo")).setSelectedItem("Estimates"));
        assertEquals("Q-3", cell(0, 0));
        assertEquals("Initech", cell(0, 1));
        assertEquals("25.00", cell(0, 7));
        // For a quote, column 8 shows the document type rather than a payment status.
        assertEquals("Quotation", cell(0, 8));
        assertEquals("TOTAL ESTIMATES", cell(2, 1));

        // a stored A5 quotation previews one to a sheet
        SwingUtilities.invokeAndWait(() -> ((JTable) find(frame, "documentsTable")).setRowSelectionInterval(0, 0));
        clickLater("previewButton");
        JDialog preview = waitFor(() -> showing(JDialog.class, "Preview"));
        SwingUtilities.invokeAndWait(() -> preview.dispose());
    }
}
