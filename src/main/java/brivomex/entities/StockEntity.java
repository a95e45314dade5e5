package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * The quantity in stock of one product.
 */
@DatabaseTable(tableName = "stocks")
public class StockEntity {

    public final static String ID = "id";
    public final static String PRODUCT = "product_id";
    public final static String QUANTITY = "quantity";
    public final static String DELETED = "deleted";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    @DatabaseField(columnName = PRODUCT, foreign = true)
    protected ProductEntity product;

    /**
     * Null when no quantity is kept for the product.
     */
    @DatabaseField(columnName = QUANTITY, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal quantity;

    /**
     * 'n' or 'y', as for products (SBACProducts qualifies the column once stocks is joined).
     */
    @DatabaseField(columnName = DELETED, canBeNull = false)
    protected String deleted = "n";

    public StockEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }
}
