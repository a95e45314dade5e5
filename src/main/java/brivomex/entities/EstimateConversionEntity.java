/*
 * Maps a row of estimate_conversions, which holds just the two foreign keys: an estimate and the
 * invoice made from it.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Records that an invoice was made from an estimate.
 */
@DatabaseTable(tableName = "estimate_conversions")
public class EstimateConversionEntity {

    public final static String ID = "id";
    public final static String ESTIMATE = "estimate_id";
    public final static String INVOICE = "invoice_id";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * Not auto-refreshed, so an object read from the table holds an estimate with only its id set;
     * reading its other fields needs a refresh through the estimate DAO.
     */
    @DatabaseField(columnName = ESTIMATE, foreign = true)
    protected EstimateEntity estimate;

    @DatabaseField(columnName = INVOICE, foreign = true)
    protected InvoiceEntity invoice;

    public EstimateConversionEntity() {
    }

    /**
     * The copy keeps the source's id, so it still refers to the same row.
     */
    public EstimateConversionEntity(EstimateConversionEntity estimateConversionEntity) {
        this.id = estimateConversionEntity.id;
        this.estimate = estimateConversionEntity.estimate;
        this.invoice = estimateConversionEntity.invoice;
    }

    public void setEstimate(EstimateEntity estimate) {
        this.estimate = estimate;
    }

    /**
     * Returns the id-only invoice described above unless it was refreshed or set by the caller.
     */
    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }
}
