package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;

/**
 * Links a payment to the invoice it pays. Only payments not deleted count.
 */
public class InvoicePayment extends InvoicePaymentEntity {

    private static final String TABLE = "invoice_payments";

    public InvoicePayment() {
    }

    /**
     * Inserts this link; the invoice and the payment are stored first.
     */
    public void create() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class).create(this);
    }

    /**
     * Same as create.
     */
    public void save() throws SQLException {
        create();
    }

    /**
     * Total paid for an invoice, rounded half up to scale; zero when nothing is paid.
     */
    public static BigDecimal getTotalPaid(JdbcConnectionSource connectionSource, int invoiceId, int scale) {
        return Payment.sumPaid(connectionSource, TABLE, INVOICE, invoiceId, false, scale);
    }

    /**
     * Total of the advance payments of an invoice, rounded half up to scale.
     */
    public static BigDecimal sumAdvance(JdbcConnectionSource connectionSource, int invoiceId, int scale) {
        return Payment.sumPaid(connectionSource, TABLE, INVOICE, invoiceId, true, scale);
    }

    /**
     * The invoice's payment history as HTML; each Delete link carries "invoice_id=" and the id of
     * the link row, which setDeleted takes.
     */
    public static String getHistoryHtml(JdbcConnectionSource connectionSource, Invoice invoice, int decimals) {
        return Payment.historyHtml(connectionSource, TABLE, INVOICE, invoice.getId(),
                invoice.getCompanyDetails(), decimals);
    }

    /**
     * Marks the payment of link row id as deleted ("y") or not ("n").
     */
    public static void setDeleted(JdbcConnectionSource connectionSource, int id, String deleted) throws SQLException {
        Payment.setDeleted(connectionSource, TABLE, id, deleted);
    }

    /**
     * The earliest pay date among the invoice's payments, in the program's date format; "" when
     * it has none.
     */
    public static String getFirstPaymentDate(JdbcConnectionSource connectionSource, InvoiceEntity invoice)
            throws SQLException {
        Dao<InvoicePaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoicePaymentEntity.class);
        GenericRawResults<String[]> rows = dao.queryRaw("SELECT MIN(P.pay_date) FROM payments AS P JOIN invoice_payments"
                + " AS IP ON P.id = IP.payment_id WHERE P.deleted = 'n' AND IP.invoice_id = ?",
                String.valueOf(invoice.getId()));
        return Payment.formatDate(rows.getResults().get(0)[0]);
    }

    /**
     * Moves the payments of the invoice formerId, which an edit replaced, to its new record
     * invoiceId.
     */
    public static void removeByInvoice(JdbcConnectionSource connectionSource, int formerId, int invoiceId)
            throws SQLException {
        Payment.moveLinks(connectionSource, TABLE, INVOICE, formerId, invoiceId);
    }
}
