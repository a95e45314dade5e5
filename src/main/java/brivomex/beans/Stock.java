package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.StockEntity;

/**
 * The stock of one product. It is kept only while Common.isStockEnabled(); saving an invoice takes
 * its lines out of it.
 */
public class Stock extends StockEntity {

    public Stock() {
    }

    public Stock(StockEntity stockEntity) {
        super(stockEntity);
    }

    /**
     * Inserts this stock row.
     */
    public void save() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), StockEntity.class).create(this);
    }

    /**
     * Stores this row's product and quantity under its id.
     */
    public void update() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), StockEntity.class).update(this);
    }

    /**
     * The stock row of a product, or null when the product has none.
     */
    public static Stock findByProductId(JdbcConnectionSource connectionSource, int productId) throws SQLException {
        Dao<StockEntity, Integer> dao = DaoManager.createDao(connectionSource, StockEntity.class);
        List<StockEntity> list = dao.query(dao.queryBuilder().orderBy(ID, true).limit(1L)
                .where().eq(PRODUCT, productId).prepare());
        return list.isEmpty() ? null : new Stock(list.get(0));
    }
}
