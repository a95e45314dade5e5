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
     * Adds the details to the database of connectionSource. The company form finds the place and
     * the currency in the database it was opened on, which for a new company is another one, so
     * both are matched in this database first: the place by state, city and country (added when
     * missing), the currency by name.
     */
    public static void insert(JdbcConnectionSource connectionSource, CompanyDetails companyDetails)
            throws SBDaoException, SQLException {
        StateEntity state = companyDetails.getState();
        if (state != null) {
            State local = State.find(connectionSource, state.getState(), state.getCity(), state.getCountry());
            if (local == null) {
                local = new State(state);
                local.setId(0);
                State.insert(connectionSource, local);
            }
            companyDetails.setState(local);
        }
        if (companyDetails.getCurrency() != null) {
            Currency currency = Currency.findByName(connectionSource, companyDetails.getCurrency().getCurrencyName());
            if (currency != null) {
                companyDetails.setCurrency(currency);
            }
        }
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
     * Stores the details in the loaded company's database. With id 0, as the company form sets
     * it, they go in as a new row, which becomes the current details while the documents issued
     * before keep theirs; otherwise the row of this id is rewritten.
     */
    public void update() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), CompanyDetailsEntity.class).createOrUpdate(this);
    }
}
