package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.ProductEntity;

/**
 * A products row. save and update write to the loaded company's database.
 */
public class Product extends ProductEntity {

    public Product() {
    }

    public Product(ProductEntity productEntity) {
        super(productEntity);
    }

    /**
     * The first product with exactly this name (the import's key), or null.
     */
    public static ProductEntity findByName(JdbcConnectionSource connectionSource, String name) throws SQLException {
        Dao<ProductEntity, Integer> dao = DaoManager.createDao(connectionSource, ProductEntity.class);
        List<ProductEntity> list = dao.query(dao.queryBuilder().orderBy(ID, true)
                .where().eq(NAME, new SelectArg(name)).prepare());
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds the product; the generated id is set on it.
     */
    public void save() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class).create(this);
    }

    public void update() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class).update(this);
    }
}
