package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
import brivomex.beans.EstimateProduct;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;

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
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** An invoice with one line, saved through the bean as the README example does. */
    static Invoice invoice(String number, String total) throws Exception {
        Invoice invoice = new Invoice();
        invoice.setType(Invoice.TYPE_INVOICE);
        invoice.setNumber(number);
        invoice.setIssueDate(new Date());
        invoice.setDueDate(new Date());
        invoice.setFlag(Flag.findLatest(Common.connection.getConnection()));
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setPageSize(new PageSize(PageSize.DEFAULT_ID));
        invoice.setLayout(1);
        invoice.setPrintId(1);
        invoice.setClientName("Acme");
        InvoiceProduct line = new InvoiceProduct();
        line.setName("Pen");
        line.setQuantity(BigDecimal.ONE);
        line.setPrice(new BigDecimal(total));
        line.setTax(Common.firstTax);
        line.setTotalNoTax(new BigDecimal(total));
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(new BigDecimal(total));
        invoice.addLazyProduct(line);
        invoice.setTotalNoTax(new BigDecimal(total));
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(new BigDecimal(total));
        invoice.save();
        return invoice;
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
            invoice("" + i, "10");
        }
        invoice("52", "4");
        open();
        JTable table = (JTable) find(frame, "documentsTable");
        assertEquals("Page 1 of 2", ((JLabel) find(frame, "pageLabel")).getText());
        assertEquals(53, table.getRowCount());
        assertEquals("52", cell(0, 0));
        assertEquals("TOTAL On Page", cell(51, 1));
        assertEquals("494.00", cell(51, 7));
        assertEquals("TOTAL INVOICES", cell(52, 1));
        assertEquals("514.00", cell(52, 5));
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
        invoice("1", "150");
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
        invoice("7", "10");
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
        invoice("INV-9", "150");
        Estimate estimate = new Estimate();
        estimate.setType(Estimate.TYPE_QUOTE);
        estimate.setNumber("Q-3");
        estimate.setIssueDate(new Date());
        estimate.setValidUntil(new Date());
        estimate.setFlag(Flag.findLatest(Common.connection.getConnection()));
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setClientName("Initech");
        EstimateProduct line = new EstimateProduct();
        line.setName("Ink");
        line.setQuantity(new BigDecimal("2"));
        line.setPrice(new BigDecimal("12.5"));
        line.setTotalAll(new BigDecimal("25"));
        estimate.addLazyProduct(line);
        estimate.setTotalNoTax(new BigDecimal("25"));
        estimate.setTotalTax(BigDecimal.ZERO);
        estimate.setTotalAll(new BigDecimal("25"));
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

    // --- driving Swing from the test thread

    public static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Polls on the event thread until the call gives non-null, for up to 20 seconds. */
    public static <T> T waitFor(Callable<T> call) throws Exception {
        for (int i = 0; i < 400; i++) {
            T found = onEdt(call);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** A showing window of the type, whose title starts with the prefix when one is given. */
    public static <T extends Window> T showing(Class<T> type, String titlePrefix) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing() && (titlePrefix == null
                    || (window instanceof JDialog && String.valueOf(((JDialog) window).getTitle()).startsWith(titlePrefix)))) {
                return type.cast(window);
            }
        }
        return null;
    }

    /** Answers the message that comes up with the option given and returns its text. */
    public static String answer(Object option) throws Exception {
        JOptionPane pane = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog
                        && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                    return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                }
            }
            return null;
        });
        String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        SwingUtilities.invokeAndWait(() -> { });
        return message;
    }

    /** Picks the file in the file dialog that comes up. */
    static void choose(File file) throws Exception {
        JFileChooser chooser = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog
                        && ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
                    return (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
                }
            }
            return null;
        });
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static AbstractButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The component of that name, or null. */
    public static Component find(Container parent, String name) {
        for (Component c : parent instanceof javax.swing.JMenu ? ((javax.swing.JMenu) parent).getMenuComponents()
                : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
