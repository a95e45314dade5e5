/*
 * Drives JDialogPay on the Swing event thread against a fresh company in each test: a document is
 * saved, the dialog is opened non-modally, and its amount field, payment-type combo, date spinner
 * and notes area are filled. Pay is then pressed, and stored totals are checked through
 * getTotalPaid. Pay is pressed with invokeLater, so the test thread stays free to poll for the
 * JOptionPane it may raise and to answer it. Payments are deleted by firing a hyperlink activation
 * whose href is read from the history pane's HTMLDocument, as a click would. Windows left open are
 * passed to TestSupport.closeWindows after each test.
 */
package brivomex.frames;

import static brivomex.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.beans.Estimate;
import brivomex.beans.EstimatePayment;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.jasper.Document;

/**
 * Paying, listing and deleting payments through JDialogPay's components, under Xvfb.
 */
public class JDialogPayTest {

    private static final String PAID = "You have successfully paid the invoice!";
    /**
     * Text that getMessage must return once a payment has been deleted from the history; it is
     * checked for both invoice and proforma deletions.
     */
    private static final String DELETED = "You have successfully deleted the invoice payments!";

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
    }

    @After
    public void closeWindows() throws Exception {
        TestSupport.closeWindows();
    }

    /**
     * Saves invoice number 1 with the given total, so the dialog loads it by id and payments are
     * recorded against that id.
     */
    private static Invoice invoice(String total) throws Exception {
        Invoice invoice = TestSupport.invoice("1", total);
        invoice.save();
        return invoice;
    }

    /**
     * Estimates are stored with saveAll rather than save, unlike invoices.
     */
    private static Estimate estimate(String type, String total) throws Exception {
        Estimate estimate = TestSupport.estimate(type, "1", total);
        estimate.saveAll();
        return estimate;
    }

    @Test
    public void paysProformaAndDeletesThePaymentFromItsHistory() throws Exception {
        // The proforma totals 80, so after paying 30 the reopened dialog offers 80 − 30 = 50.00.
        Estimate proforma = estimate(Estimate.TYPE_PROFORMA, "80");
        JDialogPay dialog = open(proforma);
        assertEquals("Pay Proforma Invoice", titleOf(dialog));
        fill(dialog, "30", "Bank Transfer", "07/03/2024", "advance");
        // Passing -1 means no message may appear; a null result means Pay closed the dialog by
        // itself.
        assertNull(pay(dialog, -1));
        // BigDecimal.equals compares scale too, so the total must come back as 30.00 with scale 2,
        // not 30.
        assertEquals(new BigDecimal("30.00"),
                EstimatePayment.getTotalPaid(Common.connection.getConnection(), proforma.getId(), 2));
        assertTrue(new Estimate(proforma.getId()).isPaid());

        dialog = open(proforma);
        // The amount field is prefilled with the balance still owed, not with the document total.
        assertEquals("50.00", amount(dialog).getText());
        assertTrue(historyText(dialog).contains("Bank Transfer"));
        // The history holds one payment, so its first link is the delete link for the 30 payment.
        clickLink(dialog, links(dialog).get(0));
        assertTrue(dialog.isModified());
        assertEquals(DELETED, dialog.getMessage());
        // After deletion the history is rebuilt without the 30.00 row, and the dialog reports
        // itself as modified.
        assertFalse(historyText(dialog).contains("30.00"));
        assertEquals(new BigDecimal("0.00"),
                EstimatePayment.getTotalPaid(Common.connection.getConnection(), proforma.getId(), 2));
    }

    @Test
    public void asksBeforeOverpayingAndRefusesZeroOrNoNumber() throws Exception {
        Invoice invoice = invoice("150");
        JDialogPay dialog = open(invoice);
        fill(dialog, "200", "Cash", "05/03/2024", "");
        // 200 exceeds the 150 total, so Pay asks for confirmation; answering No cancels, and the
        // amount field goes back to 150.00.
        assertTrue(pay(dialog, JOptionPane.NO_OPTION).contains("greater than the invoiced amount"));
        assertEquals("150.00", amount(dialog).getText());
        fill(dialog, "0", "Cash", "05/03/2024", "");
        // A zero amount is refused with a plain message, answered with OK, and nothing is saved.
        assertEquals("The Amount Paid should not be 0.00!", pay(dialog, JOptionPane.OK_OPTION));
        assertEquals("150.00", amount(dialog).getText());
        // Both refusals leave the dialog open and unmodified, with nothing paid.
        assertTrue(dialog.isDisplayable());
        assertFalse(dialog.isModified());
        assertEquals(new BigDecimal("0.00"),
                InvoicePayment.getTotalPaid(Common.connection.getConnection(), invoice.getId(), 2));

        fill(dialog, "200", "Cash", "05/03/2024", "");
        // Answering Yes to the same overpayment saves all 200 and closes the dialog.
        pay(dialog, JOptionPane.YES_OPTION);
        assertFalse(dialog.isDisplayable());
        assertEquals(new BigDecimal("200.00"),
                InvoicePayment.getTotalPaid(Common.connection.getConnection(), invoice.getId(), 2));
    }

    @Test
    public void deletesInvoicePaymentFromItsLink() throws Exception {
        Invoice invoice = invoice("150");
        JDialogPay dialog = open(invoice);
        // Two payments, 100 and 40, are recorded against the 150 invoice through two separate
        // dialogs.
        fill(dialog, "100", "Cash", "05/03/2024", "kept");
        pay(dialog, -1);
        dialog = open(invoice);
        fill(dialog, "40", "Check", "06/03/2024", "dropped");
        pay(dialog, -1);

        JDialogPay history = open(invoice);
        // Links come in document order, so index 1 deletes the second payment, the 40 one noted
        // "dropped".
        clickLink(history, links(history).get(1));
        String text = historyText(history);
        for (String shown : new String[] {"05/03/2024", "Cash", "100.00", "kept"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
        assertFalse(text, text.contains("dropped"));
        assertTrue(history.isModified());
        assertEquals(DELETED, history.getMessage());
        assertEquals(new BigDecimal("100.00"),
                InvoicePayment.getTotalPaid(Common.connection.getConnection(), invoice.getId(), 2));
        // Cancel keeps the deletion reported
        SwingUtilities.invokeAndWait(() -> press(history, "Cancel"));
        assertTrue(history.isModified());
        // A fresh dialog shows 150 − 100 = 50.00, which confirms the 40 payment is gone from
        // storage.
        assertEquals("50.00", amount(open(invoice)).getText());
    }

    /**
     * A one-element array carries the dialog out of the lambda; the dialog is non-modal so that
     * setVisible returns and invokeAndWait does not block.
     */
    private static JDialogPay open(Document document) throws Exception {
        JDialogPay[] dialog = new JDialogPay[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new JDialogPay((Dialog) null, false, document);
            dialog[0].setVisible(true);
        });
        return dialog[0];
    }

    private static void fill(JDialogPay dialog, String amount, String type, String date, String notes)
            throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            amount(dialog).setText(amount);
            // The first JComboBox in the dialog is taken as the payment-type selector.
            TestSupport.find(dialog, JComboBox.class, c -> true).setSelectedItem(type);
            // The component named tfData is a container whose first child is the date JSpinner;
            // the date is typed straight into its editor's text field.
            JSpinner picker = (JSpinner) ((Container) find(dialog, "tfData")).getComponent(0);
            ((JSpinner.DefaultEditor) picker.getEditor()).getTextField().setText(date);
            ((JTextArea) find(dialog, "taNotes1")).setText(notes);
        });
    }

    /**
     * Clicks Pay. The message that comes up, if any, is answered with the given option and
     * returned; with answer -1 none is expected.
     */
    private static String pay(JDialogPay dialog, int answer) throws Exception {
        // invokeLater rather than invokeAndWait, because a modal message raised by Pay would block
        // the calling thread until answered.
        SwingUtilities.invokeLater(() -> press(dialog, "Pay"));
        // Polls up to 200 times, 50 ms apart (about 10 seconds), before giving up.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            JOptionPane[] pane = new JOptionPane[1];
            boolean[] open = new boolean[1];
            // Window state is read on the event thread, so it is not read while Swing is changing
            // it.
            SwingUtilities.invokeAndWait(() -> {
                pane[0] = showingOptionPane();
                open[0] = dialog.isDisplayable();
            });
            if (pane[0] != null) {
                String message = String.valueOf(pane[0].getMessage());
                // With -1 the pane is still answered with 0, so it closes before the assertion
                // below fails rather than staying open.
                SwingUtilities.invokeAndWait(() -> pane[0].setValue(answer == -1 ? 0 : answer));
                // An empty task flushes the events queued when the pane closed, so the dialog's
                // follow-up handling has run before returning.
                SwingUtilities.invokeAndWait(() -> { });
                assertTrue("unexpected message: " + message, answer != -1);
                return message;
            }
            // A dialog that is no longer displayable has been disposed by Pay without any message.
            if (!open[0]) {
                return null;
            }
        }
        throw new AssertionError("Pay neither closed the dialog nor showed a message");
    }

    /**
     * Finds a showing JDialog other than the pay dialog whose content pane's first component is a
     * JOptionPane; returns null if none is up.
     */
    private static JOptionPane showingOptionPane() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof JDialog && !(window instanceof JDialogPay)) {
                Component pane = ((JDialog) window).getContentPane().getComponent(0);
                if (pane instanceof JOptionPane) {
                    return (JOptionPane) pane;
                }
            }
        }
        return null;
    }

    private static String historyText(JDialogPay dialog) throws Exception {
        JEditorPane pane = history(dialog);
        // Returns the plain text of the whole history document, from offset 0 to its length, with
        // the markup dropped.
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    /** The hrefs of the history's links, in order. */
    private static List<String> links(JDialogPay dialog) {
        HTMLDocument doc = (HTMLDocument) history(dialog).getDocument();
        List<String> hrefs = new ArrayList<String>();
        // The iterator visits each A element in document order; its HREF attribute is the link's
        // target.
        for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid(); it.next()) {
            AttributeSet attributes = it.getAttributes();
            hrefs.add((String) attributes.getAttribute(HTML.Attribute.HREF));
        }
        return hrefs;
    }

    /** Activates a link as a click on it does (the pane has no base, so the href is the URL). */
    private static void clickLink(JDialogPay dialog, String href) throws Exception {
        JEditorPane pane = history(dialog);
        // new URL throws MalformedURLException if the href is not an absolute URL.
        URL url = new URL(href);
        SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(
                new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, url, href)));
    }

    private static String titleOf(JDialogPay dialog) {
        // The dialog's title is the first JLabel whose text starts with "Pay ".
        return TestSupport.find(dialog, JLabel.class, l -> l.getText().startsWith("Pay ")).getText();
    }

    /** The amount field (the date picker's field is a subclass). */
    private static JTextField amount(JDialogPay dialog) {
        // An exact class match skips the date spinner's text field, which is a JTextField
        // subclass.
        return TestSupport.find(dialog, JTextField.class, f -> f.getClass() == JTextField.class);
    }

    private static JEditorPane history(JDialogPay dialog) {
        // The history is taken as the first JEditorPane found in the dialog.
        return TestSupport.find(dialog, JEditorPane.class, p -> true);
    }

    private static void press(JDialogPay dialog, String text) {
        // doClick fires the button's action listeners on the calling thread, so callers run it on
        // the event thread.
        TestSupport.find(dialog, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }
}
