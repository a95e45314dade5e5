package brivomex.frames;

import static brivomex.TestSupport.answer;
import static brivomex.TestSupport.button;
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

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;

/**
 * Issue 7, jobs 2, 3, 4 and 6, through the main window under Xvfb.
 */
public class JFrameMainTest {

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
        return onEdt(() -> String.valueOf(table.getValueAt(row, col)));
    }

    private String click(String name) throws Exception {
        AbstractButton button = (AbstractButton) find(frame, name);
        SwingUtilities.invokeAndWait(() -> button.doClick());
        return ((JLabel) find(frame, "pageLabel")).getText();
    }

    /** Clicks a menu item or button whose action opens a modal window. */
    private void clickLater(String name) {
        AbstractButton button = (AbstractButton) find(frame, name);
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    @Test
    public void listsFiftyToAPageWithPageAndGrandTotals() throws Exception {
        for (int i = 1; i <= 51; i++) {
            TestSupport.invoice("" + i, "10").save();
        }
        TestSupport.invoice("52", "4").save();
        open();
        JTable table = (JTable) find(frame, "documentsTable");
        assertEquals("Page 1 of 2", ((JLabel) find(frame, "pageLabel")).getText());
        assertEquals(53, table.getRowCount());
        assertEquals("52", cell(0, 0));
        assertEquals("TOTAL On Page", cell(51, 1));
        assertEquals("494.00", cell(51, 7));
        assertEquals("TOTAL INVOICES", cell(52, 1));
        assertEquals("514.00", cell(52, 7));

        assertEquals("Page 2 of 2", click("nextPageButton"));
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
        SwingUtilities.invokeAndWait(() -> ((JTable) find(frame, "documentsTable")).setRowSelectionInterval(0, 0));

        clickLater("previewButton");
        JDialog preview = waitFor(() -> showing(JDialog.class, "Preview"));
        SwingUtilities.invokeAndWait(() -> preview.dispose());

        clickLater("payButton");
        JDialogPay pay = waitFor(() -> showing(JDialogPay.class, null));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(pay, "tfAmount")).setText("100");
            button(pay, "Pay").doClick();
        });
        assertEquals("You have successfully paid the invoice!", answer(JOptionPane.OK_OPTION));
        assertEquals("Partial", cell(0, 8));
        assertEquals("100.00", cell(0, 11));
        assertEquals("50.00", cell(0, 12));
    }

    @Test
    public void editsTheCompanyDetailsFromTheMenu() throws Exception {
        open();
        clickLater("companyDetailsItem");
        JDialogCreateCompany dialog = waitFor(() -> showing(JDialogCreateCompany.class, null));
        assertEquals(Common.companyDetails.getName(), ((JTextField) find(dialog, "tfCompanyName")).getText());
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog, "tfCompanyPhone")).setText("555-0100");
            ((AbstractButton) find(dialog, "bSave")).doClick();
        });
        waitFor(() -> dialog.isDisplayable() ? null : dialog);
        assertEquals("555-0100", CompanyDetails.load(Common.connection.getConnection()).getTelephone());
    }

    @Test
    public void importsAndExportsSheetsThroughTheFileDialog() throws Exception {
        File dir = Files.createTempDirectory("start-xls").toFile();
        File clients = new File(dir, "clients.xls");
        WritableWorkbook workbook = Workbook.createWorkbook(clients);
        WritableSheet sheet = workbook.createSheet("Clients", 0);
        for (int col = 0; col < 19; col++) {
            sheet.addCell(new Label(col, 0, "h" + col));
            sheet.addCell(new Label(col, 1, col == 0 ? "Globex" : ""));
        }
        workbook.write();
        workbook.close();
        TestSupport.invoice("7", "10").save();
        open();

        clickLater("importClientsItem");
        choose(clients);
        assertEquals("The clients were imported successfully!", answer(JOptionPane.OK_OPTION));
        assertNotNull(Client.findByName(Common.connection.getConnection(), "Globex"));

        clickLater("importProductsItem");
        choose(clients);
        assertEquals("The number of columns does not match!", answer(JOptionPane.OK_OPTION));

        clickLater("exportInvoicesItem");
        choose(new File(dir, "listed"));
        assertTrue(answer(JOptionPane.OK_OPTION).contains("listed.xls"));
        Workbook exported = Workbook.getWorkbook(new File(dir, "listed.xls"));
        assertEquals("7", exported.getSheet(0).getCell(1, 2).getContents());
        assertEquals("Standard", exported.getSheet(0).getCell(13, 2).getContents());
    }

    @Test
    public void documentsSavedThroughTheBeansAppearInTheList() throws Exception {
        TestSupport.invoice("INV-9", "150").save();
        Estimate estimate = TestSupport.estimate(Estimate.TYPE_QUOTE, "Q-3", "25");
        estimate.setClientName("Initech");
        estimate.saveAll();
        open();
        assertEquals(3, ((JTable) find(frame, "documentsTable")).getRowCount());
        assertEquals("INV-9", cell(0, 0));
        assertEquals("Acme", cell(0, 1));
        assertEquals("150.00", cell(0, 7));

        SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(frame, "documentsCombo")).setSelectedItem("Estimates"));
        assertEquals("Q-3", cell(0, 0));
        assertEquals("Initech", cell(0, 1));
        assertEquals("25.00", cell(0, 7));
        assertEquals("Quotation", cell(0, 8));
        assertEquals("TOTAL ESTIMATES", cell(2, 1));
    }
}
