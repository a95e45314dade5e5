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
     * 'n' or 'y', as for products.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false)
    protected String deleted = "n";

    public StockEntity() {
    }

    /**
     * The copy keeps the source's id, so it still refers to the same row.
     */
    public StockEntity(StockEntity stockEntity) {
        this.id = stockEntity.id;
        this.product = stockEntity.product;
        this.quantity = stockEntity.quantity;
        this.deleted = stockEntity.deleted;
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
}
