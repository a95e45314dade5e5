/*
 * Maps one products row with ORMLite. A copy constructor duplicates every mapped field, id
 * included, so saving the copy writes over the same row.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * A product or service with its unit price, unit of measure and tax. The tax row is loaded with
 * the product.
 */
@DatabaseTable(tableName = "products")
public class ProductEntity {

    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String PRICE = "price";
    public final static String MEASURING_UNIT = "measuring_unit";
    public final static String TAX = "tax_id";
    public final static String DESCRIPTION = "description";
    public final static String DELETED = "deleted";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * canBeNull = false marks the column NOT NULL when ORMLite creates the table.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;

    @DatabaseField(columnName = PRICE, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;

    @DatabaseField(columnName = MEASURING_UNIT)
    protected String measuringUnit;

    /**
     * Loaded with the product, so getTax returns a filled object without another query.
     */
    @DatabaseField(columnName = TAX, foreign = true, foreignAutoRefresh = true)
    protected TaxEntity tax;

    @DatabaseField(columnName = DESCRIPTION)
    protected String description;

    /**
     * 'n' or 'y', as for documents.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false)
    protected String deleted = "n";

    /**
     * ORMLite builds entities from query results through this no-argument constructor.
     */
    public ProductEntity() {
    }

    /**
     * The copy keeps the source's id, so it still refers to the same row.
     */
    public ProductEntity(ProductEntity productEntity) {
        this.id = productEntity.id;
        this.name = productEntity.name;
        this.price = productEntity.price;
        this.measuringUnit = productEntity.measuringUnit;
        // The copy shares the same TaxEntity object as the source rather than getting a new one,
        // so changes made to that object through either product are seen by both. The BigDecimal
        // price is immutable, so sharing it has no such effect.
        this.tax = productEntity.tax;
        this.description = productEntity.description;
        this.deleted = productEntity.deleted;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id makes a later update or delete act on another row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Invoice lines keep their own price column, so a new price here leaves stored lines
     * unchanged.
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    public TaxEntity getTax() {
        return tax;
    }

    public void setTax(TaxEntity tax) {
        this.tax = tax;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
