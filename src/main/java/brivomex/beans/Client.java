package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.ClientEntity;

/**
 * A clients row. save and update write to the loaded company's database.
 */
public class Client extends ClientEntity {

    public Client() {
    }

    public Client(ClientEntity clientEntity) {
        super(clientEntity);
    }

    /**
     * The first client with exactly this name (the import's key), or null.
     */
    public static ClientEntity findByName(JdbcConnectionSource connectionSource, String name) throws SQLException {
        Dao<ClientEntity, Integer> dao = DaoManager.createDao(connectionSource, ClientEntity.class);
        List<ClientEntity> list = dao.query(dao.queryBuilder().orderBy(ID, true)
                .where().eq(NAME, new SelectArg(name)).prepare());
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Adds the client; the generated id is set on it.
     */
    public void save() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class).create(this);
    }

    public void update() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class).update(this);
    }
}
