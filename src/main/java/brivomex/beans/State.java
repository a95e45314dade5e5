package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.StateEntity;

/**
 * A states row: city, county, state and country of a client's or the company's address.
 */
public class State extends StateEntity {

    public State() {
    }

    public State(StateEntity stateEntity) {
        super(stateEntity);
    }

    /**
     * Adds this place to the loaded company's database; the generated id is set on it.
     */
    public void save() throws SQLException {
        insert(Common.connection.getConnection(), this);
    }

    public static void insert(JdbcConnectionSource connectionSource, State state) throws SQLException {
        Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);
        dao.create(state);
    }

    public static void update(JdbcConnectionSource connectionSource, State state) throws SQLException {
        Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);
        dao.update(state);
    }

    /**
     * The first place with exactly this state, city and country (the company form's key), or null.
     */
    public static State find(JdbcConnectionSource connectionSource, String state, String city, String country)
            throws SQLException {
        Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);
        Where<StateEntity, Integer> where = dao.queryBuilder().orderBy(ID, true).where();
        matches(where, STATE, state);
        matches(where.and(), CITY, city);
        matches(where.and(), COUNTRY, country);
        List<StateEntity> list = dao.query(where.prepare());
        return list.isEmpty() ? null : new State(list.get(0));
    }

    /**
     * The first place with exactly this state, county and city (the import's key, which leaves the
     * country out), or null.
     */
    public static StateEntity findByLocation(JdbcConnectionSource connectionSource, String state, String county,
            String city) throws SQLException {
        Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);
        Where<StateEntity, Integer> where = dao.queryBuilder().orderBy(ID, true).where();
        matches(where, STATE, state);
        matches(where.and(), COUNTY, county);
        matches(where.and(), CITY, city);
        List<StateEntity> list = dao.query(where.prepare());
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * A null value matches a NULL column; any other value is passed as a parameter.
     */
    private static void matches(Where<StateEntity, Integer> where, String column, String value) throws SQLException {
        if (value == null) {
            where.isNull(column);
        } else {
            where.eq(column, new SelectArg(value));
        }
    }
}
