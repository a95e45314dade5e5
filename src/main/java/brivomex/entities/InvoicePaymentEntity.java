/*
 * Maps one invoice_payments row, which ties a payment to an invoice and records how much of it
 * goes to that invoice.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * Links a payment to the invoice it pays.
 */
@DatabaseTable(tableName = "invoice_payments")
public class InvoicePaymentEntity {

    public final static String ID = "id";
    public final static String INVOICE = "invoice_id";
    public final static String PAYMENT = "payment_id";
    public final static String AMOUNT = "amount";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * Without foreignAutoRefresh, a row that is read holds only the invoice's and the payment's
     * ids; their other fields stay unset until refreshed through a DAO.
     */
    @DatabaseField(columnName = INVOICE, foreign = true)
    protected InvoiceEntity invoice;

    @DatabaseField(columnName = PAYMENT, foreign = true)
    protected PaymentEntity payment;

    @DatabaseField(columnName = AMOUNT, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;

    public InvoicePaymentEntity() {
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }

    public void setPayment(PaymentEntity payment) {
        this.payment = payment;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Kept apart from the payment's own amount; nothing here checks that the two agree.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
