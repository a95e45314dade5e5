/*
 * Maps a row of estimate_payments, which ties one payment row to one estimate and records an
 * amount on the link itself.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * Links a payment to the estimate (proforma or quotation) it pays.
 */
@DatabaseTable(tableName = "estimate_payments")
public class EstimatePaymentEntity {

    public final static String ID = "id";
    public final static String ESTIMATE = "estimate_id";
    public final static String PAYMENT = "payment_id";
    public final static String AMOUNT = "amount";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * Neither foreign field is auto-refreshed, so objects read from this table hold only the ids
     * of their estimate and payment.
     */
    @DatabaseField(columnName = ESTIMATE, foreign = true)
    protected EstimateEntity estimate;

    @DatabaseField(columnName = PAYMENT, foreign = true)
    protected PaymentEntity payment;

    /**
     * Nullable and without a default, so getAmount can return null.
     */
    @DatabaseField(columnName = AMOUNT, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;

    public EstimatePaymentEntity() {
    }

    /**
     * Saving stores only the estimate's id; this link does not write the estimate's row.
     */
    public void setEstimate(EstimateEntity estimate) {
        this.estimate = estimate;
    }

    public void setPayment(PaymentEntity payment) {
        this.payment = payment;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
