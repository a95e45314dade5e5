package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;

import brivomex.Common;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.PaymentEntity;

/**
 * A payment received for an invoice or an estimate. The link rows (InvoicePayment,
 * EstimatePayment) share the queries kept here.
 */
public class Payment extends PaymentEntity {

    public Payment() {
    }

    /**
     * Inserts this payment into the loaded company's database; the generated id is set on it.
     */
    public void create() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), PaymentEntity.class).create(this);
    }

    /**
     * Same as create.
     */
    public void save() throws SQLException {
        create();
    }

    /**
     * Sums the payments not deleted that linkTable links to the document, rounded half up to
     * scale. A failed query is printed and gives zero.
     */
    static BigDecimal sumPaid(JdbcConnectionSource connectionSource, String linkTable, String documentColumn,
            int documentId, boolean advanceOnly, int scale) {
        BigDecimal sum = BigDecimal.ZERO;
        try {
            Dao<PaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentEntity.class);
            GenericRawResults<String[]> rows = dao.queryRaw("SELECT P.amount FROM payments AS P JOIN " + linkTable
                    + " AS L ON P.id = L.payment_id WHERE P.deleted = 'n' AND L." + documentColumn + " = ?"
                    + (advanceOnly ? " AND P.advance = 1" : ""), String.valueOf(documentId));
            for (String[] row : rows.getResults()) {
                sum = sum.add(new BigDecimal(row[0]));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return sum.setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * Marks deleted (or not) the payment that link row linkId of linkTable points at.
     */
    static void setDeleted(JdbcConnectionSource connectionSource, String linkTable, int linkId, String deleted)
            throws SQLException {
        Dao<PaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentEntity.class);
        dao.updateRaw("UPDATE payments SET deleted = ? WHERE id = (SELECT payment_id FROM " + linkTable
                + " WHERE id = ?)", deleted, String.valueOf(linkId));
    }

    /**
     * Moves every payment linked to document formerId onto document newId.
     */
    static void moveLinks(JdbcConnectionSource connectionSource, String linkTable, String documentColumn,
            int formerId, int newId) throws SQLException {
        Dao<PaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentEntity.class);
        dao.updateRaw("UPDATE " + linkTable + " SET " + documentColumn + " = ? WHERE " + documentColumn + " = ?",
                String.valueOf(newId), String.valueOf(formerId));
    }

    /**
     * The payment history that JDialogPay shows: the payments not deleted, oldest first, each with
     * a Delete link whose query is documentColumn=(id of the link row), then the total paid. A
     * failed query is printed and leaves the list empty.
     */
    static String historyHtml(JdbcConnectionSource connectionSource, String linkTable, String documentColumn,
            int documentId, CompanyDetailsEntity companyDetails, int decimals) {
        String symbol = companyDetails.getCurrency().getSymbol();
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(decimals);
        nf.setMaximumFractionDigits(decimals);
        StringBuilder html = new StringBuilder("<html><body><table width=\"100%\">");
        BigDecimal total = BigDecimal.ZERO;
        try {
            Dao<PaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentEntity.class);
            GenericRawResults<String[]> rows = dao.queryRaw("SELECT L.id, P.amount, P.type, P.note, P.pay_date"
                    + " FROM payments AS P JOIN " + linkTable + " AS L ON P.id = L.payment_id"
                    + " WHERE P.deleted = 'n' AND L." + documentColumn + " = ? ORDER BY P.pay_date, P.id",
                    String.valueOf(documentId));
            for (String[] row : rows.getResults()) {
                BigDecimal amount = new BigDecimal(row[1]);
                total = total.add(amount);
                html.append("<tr><td>").append(formatDate(row[4]))
                        .append("</td><td>").append(row[2])
                        .append("</td><td align=\"right\">").append(symbol)
                        .append(nf.format(amount.setScale(decimals, RoundingMode.HALF_UP)))
                        .append("</td><td>").append(escape(row[3]))
                        .append("</td><td><a href=\"http://payment/delete?").append(documentColumn).append("=")
                        .append(row[0]).append("\">Delete</a></td></tr>");
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return html.append("</table><p><b>Total paid: ").append(symbol)
                .append(nf.format(total.setScale(decimals, RoundingMode.HALF_UP))).append("</b></p></body></html>")
                .toString();
    }

    /**
     * A stored yyyy-MM-dd date in the program's date format; "" for none.
     */
    static String formatDate(String stored) {
        if (stored == null) {
            return "";
        }
        try {
            return Common.dateFormat.format(Common.dateOnlyFormat.parse(stored));
        } catch (ParseException ex) {
            return stored;
        }
    }

    /**
     * The note is the user's text, shown as HTML.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
