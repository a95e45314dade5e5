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
import java.util.List;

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
     * Inserts this payment into the loaded company's payments table; the generated id is set on
     * this object.
     */
    public void create() throws SQLException {
        Dao<PaymentEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), PaymentEntity.class);
        dao.create(this);
    }

    /**
     * Same as create.
     */
    public void save() throws SQLException {
        create();
    }

    /**
     * Sums the payments not deleted that linkTable links to the document, rounded half up to
     * scale. Amounts are added as BigDecimal, not by SQL, so no digit is lost. A failed query is
     * printed and gives zero.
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
                if (row[0] != null) {
                    sum = sum.add(new BigDecimal(row[0]));
                }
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
     * The payment history shown by JDialogPay: one row per payment not deleted, oldest first, each
     * with a Delete link whose query is "linkParam=id of the link row" (what setDeleted takes),
     * then the total paid. Amounts have the given decimals and the company's currency symbol.
     */
    static String historyHtml(JdbcConnectionSource connectionSource, String linkTable, String documentColumn,
            String linkParam, int documentId, CompanyDetailsEntity companyDetails, int decimals) {
        String symbol = "";
        if (companyDetails != null && companyDetails.getCurrency() != null
                && companyDetails.getCurrency().getSymbol() != null) {
            symbol = companyDetails.getCurrency().getSymbol();
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(decimals);
        nf.setMaximumFractionDigits(decimals);
        StringBuilder html = new StringBuilder("<html><body>");
        BigDecimal total = BigDecimal.ZERO;
        try {
            Dao<PaymentEntity, Integer> dao = DaoManager.createDao(connectionSource, PaymentEntity.class);
            GenericRawResults<String[]> rows = dao.queryRaw("SELECT L.id, P.amount, P.type, P.note, P.pay_date"
                    + " FROM payments AS P JOIN " + linkTable + " AS L ON P.id = L.payment_id"
                    + " WHERE P.deleted = 'n' AND L." + documentColumn + " = ? ORDER BY P.pay_date, P.id",
                    String.valueOf(documentId));
            List<String[]> results = rows.getResults();
            if (results.isEmpty()) {
                return "<html><body>No payments yet.</body></html>";
            }
            html.append("<table width=\"100%\">");
            for (String[] row : results) {
                BigDecimal amount = new BigDecimal(row[1] == null ? "0" : row[1]);
                total = total.add(amount);
                html.append("<tr><td>").append(formatDate(row[4]))
                        .append("</td><td>").append(escape(row[2]))
                        .append("</td><td align=\"right\">").append(escape(symbol))
                        .append(nf.format(amount.setScale(decimals, RoundingMode.HALF_UP)))
                        .append("</td><td>").append(escape(row[3]))
                        .append("</td><td><a href=\"http://payment/delete?").append(linkParam).append("=")
                        .append(row[0]).append("\">Delete</a></td></tr>");
            }
            html.append("</table>");
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        html.append("<p><b>Total paid: ").append(escape(symbol))
                .append(nf.format(total.setScale(decimals, RoundingMode.HALF_UP))).append("</b></p>");
        return html.append("</body></html>").toString();
    }

    /**
     * A stored yyyy-MM-dd date in the program's date format; text that is no such date as it is.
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

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
