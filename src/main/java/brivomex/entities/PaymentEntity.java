package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A payment received. invoice_payments and estimate_payments link it to its document.
 */
@DatabaseTable(tableName = "payments")
public class PaymentEntity {

    public final static String ID = "id";
    public final static String AMOUNT = "amount";
    public final static String TYPE = "type";
    public final static String NOTE = "note";
    public final static String PAY_DATE = "pay_date";
    public final static String ADVANCE = "advance";
    public final static String DELETED = "deleted";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    @DatabaseField(columnName = AMOUNT, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;

    /**
     * How it was paid ("Cash", "Check", ...).
     */
    @DatabaseField(columnName = TYPE)
    protected String type;

    /**
     * Empty unless the user writes one; the invoices export prints "None" for no note.
     */
    @DatabaseField(columnName = NOTE)
    protected String note = "";

    @DatabaseField(columnName = PAY_DATE, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date payDate;

    /**
     * True for an advance paid when the document was issued; printed as "Advance Payment".
     */
    @DatabaseField(columnName = ADVANCE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean advance;

    /**
     * 'n', or 'y' once it is deleted from the payment history.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false)
    protected String deleted = "n";

    public PaymentEntity() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public boolean isAdvance() {
        return advance;
    }

    public void setAdvance(boolean advance) {
        this.advance = advance;
    }
}
