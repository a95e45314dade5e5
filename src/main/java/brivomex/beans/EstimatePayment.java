package brivomex.beans;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.Common;
import brivomex.entities.EstimatePaymentEntity;

/**
 * Links a payment to the estimate (proforma invoice or quotation) it pays. Only payments not
 * deleted count.
 */
public class EstimatePayment extends EstimatePaymentEntity {

    private static final String TABLE = "estimate_payments";

    public EstimatePayment() {
    }

    /**
     * Inserts this link; the estimate and the payment are stored first.
     */
    public void create() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), EstimatePaymentEntity.class).create(this);
    }

    /**
     * Same as create.
     */
    public void save() throws SQLException {
        create();
    }

    /**
     * Total paid for an estimate, rounded half up to scale; zero when nothing is paid.
     */
    public static BigDecimal getTotalPaid(JdbcConnectionSource connectionSource, int estimateId, int scale) {
        return Payment.sumPaid(connectionSource, TABLE, ESTIMATE, estimateId, false, scale);
    }

    /**
     * Total of the advance payments of an estimate, rounded half up to scale.
     */
    public static BigDecimal getAdvanceTotal(JdbcConnectionSource connectionSource, int estimateId, int scale) {
        return Payment.sumPaid(connectionSource, TABLE, ESTIMATE, estimateId, true, scale);
    }

    /**
     * The estimate's payment history as HTML; each Delete link carries "estimate_id=" and the id
     * of the link row, which setDeleted takes.
     */
    public static String getHistoryHtml(JdbcConnectionSource connectionSource, Estimate estimate, int decimals) {
        return Payment.historyHtml(connectionSource, TABLE, ESTIMATE, estimate.getId(),
                estimate.getCompanyDetails(), decimals);
    }

    /**
     * Marks the payment of link row id as deleted ("y") or not ("n").
     */
    public static void setDeleted(JdbcConnectionSource connectionSource, int id, String deleted) throws SQLException {
        Payment.setDeleted(connectionSource, TABLE, id, deleted);
    }

    /**
     * Moves the payments of the estimate formerId, which an edit replaced, to its new record
     * estimateId.
     */
    public static void transferPayments(JdbcConnectionSource connectionSource, int formerId, int estimateId)
            throws SQLException {
        Payment.moveLinks(connectionSource, TABLE, ESTIMATE, formerId, estimateId);
    }
}
