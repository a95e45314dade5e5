/*
 * Maps one invoice_products row: a line of an invoice holding its own copies of name, unit,
 * quantity and price, a tax reference and its totals. Only the product and tax references are
 * loaded with the line, while the invoice reference is stored as an id. The accessors only store
 * and return values, so whoever fills the line must also fill its totals.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * One line of an invoice, with the product data copied as it was at issue.
 */
@DatabaseTable(tableName = "invoice_products")
public class InvoiceProductEntity {

    /**
     * Each value must match a column in invoice_products, because the annotations use these
     * constants as column names.
     */
    public final static String ID = "id";
    public final static String INVOICE = "invoice_id";
    public final static String PRODUCT = "product_id";
    public final static String NAME = "name";
    public final static String DESCRIPTION = "description";
    public final static String MEASURING_UNIT = "measuring_unit";
    public final static String QUANTITY = "quantity";
    public final static String PRICE = "price";
    public final static String DISCOUNT_PERCENTAGE = "discount_percentage";
    public final static String TAX = "tax_id";
    public final static String TOTAL_NO_TAX = "total_no_tax";
    public final static String TOTAL_TAX = "total_tax";
    public final static String TOTAL_ALL = "total_all";

    /**
     * Assigned by the database on insert; adding the line to an invoice's eager collection creates
     * the row at once, and that is when this field gets a value.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * The document the line belongs to; set when the line is added to its collection.
     */
    @DatabaseField(columnName = INVOICE, foreign = true)
    protected InvoiceEntity invoice;

    /**
     * The product the line was made from, or null for a line typed in.
     */
    @DatabaseField(columnName = PRODUCT, foreign = true, foreignAutoRefresh = true)
    protected ProductEntity product;

    /**
     * Copied text, so renaming the product later leaves the line's name as it was.
     */
    @DatabaseField(columnName = NAME)
    protected String name;

    @DatabaseField(columnName = DESCRIPTION)
    protected String description;

    @DatabaseField(columnName = MEASURING_UNIT)
    protected String measuringUnit;

    /**
     * ORMLite stores this BigDecimal as text, so a fraction such as 1.5 keeps its exact digits.
     */
    @DatabaseField(columnName = QUANTITY, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal quantity;

    @DatabaseField(columnName = PRICE, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;

    /**
     * Printing compares it with zero, so a line without discount holds 0.
     */
    @DatabaseField(columnName = DISCOUNT_PERCENTAGE, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discountPercentage = BigDecimal.ZERO;

    /**
     * A reference to the tax row, loaded with the line, so a later change to that row changes the
     * tax this line shows, unlike the copied price.
     */
    @DatabaseField(columnName = TAX, foreign = true, foreignAutoRefresh = true)
    protected TaxEntity tax;

    /**
     * The three totals start null and are stored as given; nothing here derives them from
     * quantity, price or discount.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;

    @DatabaseField(columnName = TOTAL_TAX, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;

    @DatabaseField(columnName = TOTAL_ALL, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;

    public InvoiceProductEntity() {
    }

    public ProductEntity getProduct() {
        return product;
    }

    /**
     * Sets only the reference; name, unit, price and tax are not copied from the product here.
     */
    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getDiscountPercentage() {
        return discountPercentage;
    }

    /**
     * Stores the value passed in place of the zero default, even when the value passed is null.
     */
    public void setDiscountPercentage(BigDecimal discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public TaxEntity getTax() {
        return tax;
    }

    public void setTax(TaxEntity tax) {
        this.tax = tax;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    public void setTotalNoTax(BigDecimal totalNoTax) {
        this.totalNoTax = totalNoTax;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }
}
