package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * A tax as documents and products refer to it. Its type says how it is charged:
 * <ul>
 * <li>"normal": its own percentage of the line value;</li>
 * <li>"composed": the sum of its parts, each charged on the line value (or, with explicitOrder or
 * taxOnTaxableValue, on a base that changes from part to part);</li>
 * <li>"nested": its first part charged on the line value, each later part on the tax so far.</li>
 * </ul>
 * The parts of a composed or nested tax are tax rows of their own whose parent_id is its id, in
 * the order of their ids.
 */
@DatabaseTable(tableName = "taxes")
public class TaxEntity {

    public final static String ID = "id";
    public final static String TAX_NAME = "tax_name";
    public final static String TAX_PERCENTAGE = "tax_percentage";
    public final static String TYPE = "type";
    public final static String EXPLICIT_ORDER = "explicit_order";
    public final static String TAX_ON_TAXABLE_VALUE = "tax_on_taxable_value";
    public final static String PARENT_ID = "parent_id";

    public final static String TYPE_NORMAL = "normal";
    public final static String TYPE_COMPOSED = "composed";
    public final static String TYPE_NESTED = "nested";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    @DatabaseField(columnName = TAX_NAME, canBeNull = false)
    protected String taxName;

    @DatabaseField(columnName = TAX_PERCENTAGE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal taxPercentage;

    @DatabaseField(columnName = TYPE, canBeNull = false)
    protected String type = TYPE_NORMAL;

    @DatabaseField(columnName = EXPLICIT_ORDER, canBeNull = false)
    protected boolean explicitOrder;

    @DatabaseField(columnName = TAX_ON_TAXABLE_VALUE, canBeNull = false)
    protected boolean taxOnTaxableValue;

    /**
     * The composed or nested tax this row is a part of; null for a tax of its own.
     */
    @DatabaseField(columnName = PARENT_ID)
    protected Integer parentId;

    /**
     * Not stored: the amount of this tax on the line being printed, set while the taxes of a
     * document are summed.
     */
    protected BigDecimal taxValue;

    public TaxEntity() {
    }

    public TaxEntity(String taxName, BigDecimal taxPercentage, boolean taxOnTaxableValue) {
        this.taxName = taxName;
        this.taxPercentage = taxPercentage;
        this.taxOnTaxableValue = taxOnTaxableValue;
    }

    /**
     * The copy keeps the source's id, so it still refers to the same row.
     */
    public TaxEntity(TaxEntity taxEntity) {
        this.id = taxEntity.id;
        this.taxName = taxEntity.taxName;
        this.taxPercentage = taxEntity.taxPercentage;
        this.type = taxEntity.type;
        this.explicitOrder = taxEntity.explicitOrder;
        this.taxOnTaxableValue = taxEntity.taxOnTaxableValue;
        this.parentId = taxEntity.parentId;
        this.taxValue = taxEntity.taxValue;
    }

    public int getId() {
        return id;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public BigDecimal getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(BigDecimal taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isExplicitOrder() {
        return explicitOrder;
    }

    public boolean isTaxOnTaxableValue() {
        return taxOnTaxableValue;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public BigDecimal getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(BigDecimal taxValue) {
        this.taxValue = taxValue;
    }
}
