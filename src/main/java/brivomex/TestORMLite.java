/*
 * Inserts tax and client rows through ORMLite DAOs. Some methods use the application's connection
 * source from Common, one opens its own SQLite source from jdbcUrl, and others use a source that
 * the caller passes in. A DAO is created for each call from the entity class.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.beans.Tax;
import brivomex.entities.ClientEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;

public class TestORMLite {
	/**
	 * A relative SQLite file URL, so the database file is resolved against the working directory.
	 */
	private static final String jdbcUrl = 
    		"jdbc:sqlite:sleekkbill.db";
        
    /**
     * values must hold the name as a String, the percentage as a BigDecimal and a non-null
     * Boolean, in that order. Any other type throws ClassCastException before the insert.
     */
    public static void insertTaxFromValues(Object[] values) throws SQLException {
		JdbcConnectionSource connectionSource = Common.connection.getConnection();
		if(connectionSource == null)
			throw new SQLException("Conexiune inexistenta!");
		// Locks on the connection source object, so callers that synchronize on the same source
		// cannot run at the same time as this insert. The source is closed in finally whether or
		// not create succeeds.
		synchronized (connectionSource) {
			try {
				
				Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, 
	    				TaxEntity.class);
				TaxEntity tax = new TaxEntity((String)values[0], (BigDecimal)values[1], ((Boolean)values[2]).booleanValue());
				taxesDao.create(tax);
				System.out.println("\n\nIt seems to have worked\n\n");
			} finally {
	            // destroy the data source which should close underlying connections
	            if (connectionSource != null) {
	                connectionSource.close();
	            }
			}
		}
    }
    
    /**
     * Opens a new source for each call and closes it in finally even if DAO creation or the insert
     * throws.
     */
    public static void insertTaxEntity(TaxEntity tax) throws SQLException {
		JdbcConnectionSource connectionSource = null;
		try {
			connectionSource = new JdbcConnectionSource(jdbcUrl);
			
			Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, 
    				TaxEntity.class);
			taxesDao.create(tax);
			System.out.println("\n\nIt seems to have worked\n\n");
		} finally {
            // destroy the data source which should close underlying connections
            if (connectionSource != null) {
                connectionSource.close();
            }
		}
    }
    
    /**
     * The caller owns connectionSource, and it is left open. The two states are only attached to
     * the client object, and this method creates a row only through the client DAO.
     */
    public static void insertSampleClient(JdbcConnectionSource connectionSource)
        	throws SQLException {
    	try {
			Dao<ClientEntity, Integer> cDao = DaoManager.createDao(connectionSource, ClientEntity.class);
			// The StateEntity DAO is created but its result is not kept.
			DaoManager.createDao(connectionSource, StateEntity.class);
						
			StateEntity bstate = new StateEntity();
			bstate.setState("stat1");
			bstate.setCountry("tara1");
			StateEntity sstate = new StateEntity();
			sstate.setState("stat2");
			sstate.setCountry("tara2");
	    	ClientEntity client = new ClientEntity(
	    			"n", "cod", "email", 
	    			"tel", "contact", "adr",
	    			"zip", "city", "s adr",
	    			"s zip", "s city",
	    			bstate, sstate,
	    			"details");
			cDao.create(client);
			System.out.println("\n\nIt seems to have worked\n\n");
		} finally {
		}
    }
    
    public static void insertSampleTax(JdbcConnectionSource connectionSource)
    	throws SQLException {
	try {
		Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(connectionSource, 
				TaxEntity.class);
		// A Tax is passed to the TaxEntity DAO, which compiles only because Tax is a subtype of
		// TaxEntity. The name includes a single quote, to test quoting during the insert.
		Tax tax = new Tax();
		tax.setTaxName("tn ' z");
		tax.setTaxPercentage(new BigDecimal(10));
		taxesDao.create(tax);
		
		System.out.println("\n\nIt seems to have worked\n\n");
	
	} finally {
	}
	}
}
