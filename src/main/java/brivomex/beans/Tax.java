package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.TaxEntity;

/**
 * A taxes row, and the figures printing needs from taxes: the amount of a percentage and the
 * parts of a composed or nested tax.
 */
public class Tax extends TaxEntity {

    public Tax() {
    }

    public Tax(TaxEntity taxEntity) {
        super(taxEntity);
    }

    /**
     * Adds the tax to the loaded company's database; the generated id is set on it.
     */
    public void save() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class).create(this);
    }

    /**
     * The percentage of a value, unrounded: 10% of 123.45 is 12.345.
     */
    public static BigDecimal calculateTax(BigDecimal value, BigDecimal percentage) {
        return value.multiply(percentage).divide(new BigDecimal(100));
    }

    /**
     * The first tax of its own (not a part of another) whose percentage equals this one in value,
     * so 5 finds a tax stored as 5.00; null when there is none.
     */
    public static TaxEntity findByPercentage(JdbcConnectionSource connectionSource, BigDecimal percentage)
            throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        for (TaxEntity tax : dao.query(dao.queryBuilder().orderBy(ID, true).where().isNull(PARENT_ID).prepare())) {
            if (tax.getTaxPercentage().compareTo(percentage) == 0) {
                return tax;
            }
        }
        return null;
    }

    /**
     * The parts of a composed tax, in their order, as new objects whose taxValue the caller sets.
     */
    public static List<TaxEntity> getComposedTaxes(JdbcConnectionSource connectionSource, int taxId)
            throws SQLException {
        Dao<TaxEntity, Integer> dao = DaoManager.createDao(connectionSource, TaxEntity.class);
        return dao.query(dao.queryBuilder().orderBy(ID, true).where().eq(PARENT_ID, taxId).prepare());
    }

    /**
     * The parts of a nested (compound) tax, in their order; stored as those of a composed one.
     */
    public static List<TaxEntity> getCompoundTaxes(JdbcConnectionSource connectionSource, int taxId)
            throws SQLException {
        return getComposedTaxes(connectionSource, taxId);
    }
}
