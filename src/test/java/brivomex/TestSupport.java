package brivomex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateProduct;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;

/**
 * Shared test helpers. newCompany() gives each test a fresh company, loaded as the program loads
 * one; its folder is removed, and sb.properties restored, when the tests end.
 */
public class TestSupport {

    private static int count;

    static {
        // Loading a company remembers it in sb.properties: the user's settings come back at the end.
        String last = Common.settings.getProperty("company");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                if (last == null) {
                    Common.settings.remove("company");
                } else {
                    Common.settings.setProperty("company", last);
                }
                Common.settings.store(new java.io.FileOutputStream(SBConstants.propertiesFilePath), null);
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }));
    }

    public static Company newCompany() throws Exception {
        Company company = Common.createCompany("Test " + ProcessHandle.current().pid() + "-" + (++count));
        File folder = new File(Common.dbHost, company.getName());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(folder)));
        Common.loadCompany(company, false, true);
        State state = new State();
        state.setCity("Springfield");
        state.setState("Illinois");
        state.setCountry("United States of America");
        State.insert(Common.connection.getConnection(), state);
        CompanyDetails details = new CompanyDetails();
        details.setName(company.getName());
        details.setCity("Springfield");
        details.setState(state);
        details.setCurrency(Currency.findByName(Common.connection.getConnection(), "United States dollar"));
        CompanyDetails.insert(Common.connection.getConnection(), details);
        Common.loadCompany(company, false, false);
        Common.country = state.getCountry();
        return company;
    }

    // --- documents of the loaded company

    /** A line of the quantity at the price, with the tax and its totals worked out; not saved. */
    public static InvoiceProduct line(String name, String quantity, String price, TaxEntity tax) {
        InvoiceProduct line = new InvoiceProduct();
        line.setName(name);
        line.setQuantity(new BigDecimal(quantity));
        line.setPrice(new BigDecimal(price));
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setTax(tax);
        line.setTotalNoTax(line.getQuantity().multiply(line.getPrice()));
        line.setTotalTax(Tax.calculateTax(line.getTotalNoTax(), tax.getTaxPercentage()));
        line.setTotalAll(line.getTotalNoTax().add(line.getTotalTax()));
        return line;
    }

    /** A standard invoice to "Acme" dated today with the lines, its totals their sums; not saved. */
    public static Invoice invoice(String number, InvoiceProduct... lines) throws Exception {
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
        BigDecimal noTax = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (InvoiceProduct line : lines) {
            invoice.addLazyProduct(line);
            noTax = noTax.add(line.getTotalNoTax());
            tax = tax.add(line.getTotalTax());
        }
        invoice.setTotalNoTax(noTax);
        invoice.setTotalTax(tax);
        invoice.setTotalAll(noTax.add(tax));
        return invoice;
    }

    /** A standard invoice to "Acme" dated today, one line "Pen" worth the total; not saved. */
    public static Invoice invoice(String number, String total) throws Exception {
        return invoice(number, line("Pen", "1", total, Common.firstTax));
    }

    /** An estimate to "Acme" dated today, one line "Pen" worth the total; not saved. */
    public static Estimate estimate(String type, String number, String total) throws Exception {
        Estimate estimate = new Estimate();
        estimate.setType(type);
        estimate.setNumber(number);
        estimate.setIssueDate(new Date());
        estimate.setValidUntil(new Date());
        estimate.setFlag(Flag.findLatest(Common.connection.getConnection()));
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setPageSize(new PageSize(PageSize.DEFAULT_ID));
        estimate.setLayout(1);
        estimate.setClientName("Acme");
        EstimateProduct line = new EstimateProduct();
        line.setName("Pen");
        line.setQuantity(BigDecimal.ONE);
        line.setPrice(new BigDecimal(total));
        line.setTax(Common.firstTax);
        line.setTotalNoTax(new BigDecimal(total));
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(new BigDecimal(total));
        estimate.addLazyProduct(line);
        estimate.setTotalNoTax(new BigDecimal(total));
        estimate.setTotalTax(BigDecimal.ZERO);
        estimate.setTotalAll(new BigDecimal(total));
        return estimate;
    }

    /** A stored tax; with a parent it is a part of that composed or nested tax. */
    public static Tax tax(String name, String percentage, String type, Tax parent) throws Exception {
        Tax tax = new Tax();
        tax.setTaxName(name);
        tax.setTaxPercentage(new BigDecimal(percentage));
        tax.setType(type);
        tax.setParentId(parent == null ? null : parent.getId());
        tax.save();
        return tax;
    }

    // --- files

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    // --- driving Swing from the test thread

    public static void edt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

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

    /** Polls on the event thread until the call gives non-null, for up to 30 seconds. */
    public static <T> T waitFor(Callable<T> call) throws Exception {
        for (int i = 0; i < 600; i++) {
            T found = onEdt(call);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Disposes every window (for @After). */
    public static void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** A showing window of the type, its title starting with the prefix if one is given. */
    public static <T extends Window> T showing(Class<T> type, String titlePrefix) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing() && (titlePrefix == null
                    || (window instanceof Dialog && String.valueOf(((Dialog) window).getTitle()).startsWith(titlePrefix)))) {
                return type.cast(window);
            }
        }
        return null;
    }

    /** Answers the message that comes up with the option and returns its text. */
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
    public static void choose(File file) throws Exception {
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
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The component of that name (menu items included), or null. */
    public static Component find(Container parent, String name) {
        for (Component c : parent instanceof JMenu ? ((JMenu) parent).getMenuComponents() : parent.getComponents()) {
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

    /** The first component of the type that passes the test, or null. */
    public static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> test) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
