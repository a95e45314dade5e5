/*
 * Checks the reference rows of a new company: Common.firstTax must be id 1, named None, with a
 * zero percentage. Running Updates.updateDatabase again on the same company must leave the tax and
 * currency counts unchanged and exactly one flag row.
 */
package brivomex.beans;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.DaoManager;

import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.TestSupport;
import brivomex.Updates;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.TaxEntity;

/**
 * The reference rows every company database holds: the first tax is the 0% "None" tax, and
 * opening the company again adds no rows.
 */
public class TaxTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newCompany();
    }

    @Test
    public void firstTaxIsTheNoneTaxAndReopeningAddsNoRows() throws Exception {
        assertEquals(1, Common.firstTax.getId());
        assertEquals("None", Common.firstTax.getTaxName());
        // signum passes a zero of any scale, whether 0 or 0.00.
        assertEquals(0, Common.firstTax.getTaxPercentage().signum());

        long taxes = count(TaxEntity.class);
        long currencies = count(CurrencyEntity.class);
        Updates.updateDatabase(Common.connection, Common.selectedCompany);
        assertEquals(taxes, count(TaxEntity.class));
        assertEquals(currencies, count(CurrencyEntity.class));
        assertEquals(1, count(FlagEntity.class));
    }

    private static long count(Class<?> table) throws Exception {
        // Gets an ORMLite DAO for the entity class on Common.connection's source and returns its
        // row count.
        return DaoManager.createDao(Common.connection.getConnection(), table).countOf();
    }
}
