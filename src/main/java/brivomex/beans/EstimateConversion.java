package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.EstimateConversionEntity;

/**
 * Records that an invoice was made from an estimate; the estimates export shows it as "Invoiced".
 */
public class EstimateConversion extends EstimateConversionEntity {

    public EstimateConversion() {
    }

    public EstimateConversion(EstimateConversionEntity estimateConversionEntity) {
        super(estimateConversionEntity);
    }

    /**
     * Inserts this record; the estimate and the invoice must be stored already.
     */
    public void create() throws SQLException {
        DaoManager.createDao(Common.connection.getConnection(), EstimateConversionEntity.class).create(this);
    }

    /**
     * The first conversion of the estimate, or null when no invoice was made from it.
     */
    public static EstimateConversion findByEstimateId(JdbcConnectionSource connectionSource, int estimateId)
            throws SQLException {
        Dao<EstimateConversionEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
        List<EstimateConversionEntity> list = dao.query(dao.queryBuilder().orderBy(ID, true).limit(1L)
                .where().eq(ESTIMATE, estimateId).prepare());
        return list.isEmpty() ? null : new EstimateConversion(list.get(0));
    }
}
