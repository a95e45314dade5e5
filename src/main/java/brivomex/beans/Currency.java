package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import brivomex.entities.CurrencyEntity;

/**
 * A currencies row: name ("Euro"), code ("EUR") and printed symbol ("€").
 */
public class Currency extends CurrencyEntity {

    public Currency(CurrencyEntity currencyEntity) {
        super(currencyEntity);
    }

    /**
     * The currency with exactly this name, for example "United States dollar", or null.
     */
    public static Currency findByName(JdbcConnectionSource connectionSource, String currencyName)
            throws SBDaoException, SQLException {
        Dao<CurrencyEntity, Integer> dao = DaoManager.createDao(connectionSource, CurrencyEntity.class);
        List<CurrencyEntity> list = dao.query(dao.queryBuilder()
                .where().eq(CURRENCY_NAME, new SelectArg(currencyName)).prepare());
        return list.isEmpty() ? null : new Currency(list.get(0));
    }
}
