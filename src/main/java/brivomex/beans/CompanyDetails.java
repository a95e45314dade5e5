package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.StateEntity;

/**
 * The company's details. The latest company_details row is the current one; documents keep
 * pointing at the row they were issued with.
 */
public class CompanyDetails extends CompanyDetailsEntity {

    public CompanyDetails() {
    }

    public CompanyDetails(CompanyDetailsEntity companyDetailsEntity) {
        super(companyDetailsEntity);
    }

    /**
     * Adds the details to the database of connectionSource. The form found their place in the
     * database it was opened on, for a new company another one, so the place is matched (or
     * added) here by state, city and country.
     */
    public static void insert(JdbcConnectionSource connectionSource, CompanyDetails companyDetails)
            throws SQLException {
        StateEntity state = companyDetails.getState();
        State local = State.find(connectionSource, state.getState(), state.getCity(), state.getCountry());
        if (local == null) {
            local = new State(state);
            local.setId(0);
            State.insert(connectionSource, local);
        }
        companyDetails.setState(local);
        DaoManager.createDao(connectionSource, CompanyDetailsEntity.class).create(companyDetails);
    }

    /**
     * The current details, the row with the highest id, or null when the company has none yet.
     */
    public static CompanyDetails load(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
        List<CompanyDetailsEntity> list = dao.query(dao.queryBuilder().orderBy(ID, false).limit(1L).prepare());
        return list.isEmpty() ? null : new CompanyDetails(list.get(0));
    }

    /**
     * Adds the details to the loaded company's database as a new row, which becomes the current
     * details; documents issued before keep theirs.
     */
    public void update() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), CompanyDetailsEntity.class).create(this);
    }
}
