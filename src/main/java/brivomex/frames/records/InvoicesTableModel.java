/*
 * Builds the invoice list rows once, when the model is constructed, and holds them for the table.
 * The constructor reads the decimal places from the latest flag and loads the invoices that are
 * not deleted. For each invoice it scales the amounts, asks InvoicePayment for the total paid and
 * the first payment date, derives the status and the balance, and stores one Record of thirteen
 * cells. getData returns that same list, so the rows stay fixed after construction. The static
 * helpers turn null values into "" or zero.
 */
package brivomex.frames.records;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.SBDaoException;
import brivomex.entities.InvoiceEntity;
import brivomex.swingutils.SBAbstractTableModel;

/**
 * The invoices list: every invoice not deleted, newest first. Amounts are plain decimal text at
 * the flag's scale, in the columns SBPagingModel sums (5, 6, 7, 11 and 12); a negative balance is
 * shown in parentheses.
 */
public class InvoicesTableModel extends SBAbstractTableModel {

    public static final String DOCUMENT_LABEL = "INVOICES";

    private final ArrayList<Record> data = new ArrayList<Record>();

    public InvoicesTableModel() throws SQLException, SBDaoException {
        columnNames = new String[]{"Number", "Client", "P.O. Number", "Issue Date", "Due Date", "Amount", "Tax",
            "Total", "Status", "Type", "Date Of Payment", "Amount Paid", "Balance"};
        preferredColumnWidths = new int[]{90, 200, 90, 80, 80, 90, 80, 90, 70, 70, 100, 90, 90};
        // Every amount and the paid total use this scale, so the status comparisons work on the
        // same rounded values the cells show.
        int decimals = Flag.findLatest(Common.connection.getConnection()).getDecimals();
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        // Sorting by id as well sets a newest-first order among invoices that share an issue date.
        List<InvoiceEntity> entities = dao.query(dao.queryBuilder().orderBy("issue_date", false).orderBy("id", false)
                .where().eq("deleted", "n").prepare());
        for (InvoiceEntity entity : entities) {
            Invoice invoice = new Invoice(entity);
            BigDecimal total = scaled(invoice.getTotalAll(), decimals);
            BigDecimal paid = InvoicePayment.getTotalPaid(Common.connection.getConnection(), invoice.getId(), decimals);
            BigDecimal balance = total.subtract(paid);
            // A cancelled invoice is always "Cancelled". Otherwise a total of 100.00 with 40.00
            // paid is "Partial" with a balance of 60.00. With 120.00 paid it is "Paid" and the
            // balance shows as "(20.00)". A zero total with nothing paid counts as "Paid".
            String status = "Partial";
            if (invoice.isCancelled()) {
                status = "Cancelled";
            } else if (total.compareTo(paid) <= 0) {
                status = "Paid";
            } else if (paid.signum() <= 0) {
                status = "Unpaid";
            }
            // The cells must follow the order of columnNames and preferredColumnWidths, because
            // getValueAt reads them by column index.
            data.add(new Record(invoice.getId(), new Object[]{
                invoice.getFullNumber(),
                text(invoice.getClientName()),
                text(invoice.getPoNumber()),
                date(invoice.getIssueDate()),
                date(invoice.getDueDate()),
                scaled(invoice.getTotalNoTax(), decimals).toPlainString(),
                scaled(invoice.getTotalTax(), decimals).toPlainString(),
                total.toPlainString(),
                status,
                typeName(invoice.getType()),
                text(InvoicePayment.getFirstPaymentDate(Common.connection.getConnection(), invoice)),
                paid.toPlainString(),
                balance.signum() < 0 ? "(" + balance.negate().toPlainString() + ")" : balance.toPlainString()
            }));
        }
    }

    @Override
    public ArrayList<Record> getData() {
        return data;
    }

    /**
     * A null or unrecognised type falls through to "Standard", since each test calls equals on the
     * constant.
     */
    static String typeName(String type) {
        if (Invoice.TYPE_TAX_INVOICE.equals(type)) {
            return "Tax";
        } else if (Invoice.TYPE_RETAIL_INVOICE.equals(type)) {
            return "Retail";
        } else if (Invoice.TYPE_EXCISE_INVOICE.equals(type)) {
            return "Excise";
        }
        return "Standard";
    }

    /**
     * Null counts as zero. HALF_UP turns 2.345 into 2.35 at two decimals.
     */
    static BigDecimal scaled(BigDecimal amount, int decimals) {
        return (amount == null ? BigDecimal.ZERO : amount).setScale(decimals, RoundingMode.HALF_UP);
    }

    static String text(String s) {
        return s == null ? "" : s;
    }

    static String date(Date date) {
        return date == null ? "" : Common.dateFormat.format(date);
    }
}
