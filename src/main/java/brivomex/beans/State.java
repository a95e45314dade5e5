package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.SelectArg;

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
        List<StateEntity> list = dao.query(dao.queryBuilder().orderBy(ID, true).where()
                .eq(STATE, new SelectArg(state)).and().eq(CITY, new SelectArg(city))
                .and().eq(COUNTRY, new SelectArg(country)).prepare());
        return list.isEmpty() ? null : new State(list.get(0));
    }

    /**
     * The first place with exactly this state, county and city (the import's key), or null.
     */
    public static StateEntity findByLocation(JdbcConnectionSource connectionSource, String state, String county,
            String city) throws SQLException {
        Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);
        List<StateEntity> list = dao.query(dao.queryBuilder().orderBy(ID, true).where()
                .eq(STATE, new SelectArg(state)).and().eq(COUNTY, new SelectArg(county))
                .and().eq(CITY, new SelectArg(city)).prepare());
        return list.isEmpty() ? null : list.get(0);
    }
}
