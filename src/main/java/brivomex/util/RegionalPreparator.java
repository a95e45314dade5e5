package brivomex.util;

import java.sql.SQLException;

import brivomex.Common;
import brivomex.beans.Flag;
import brivomex.beans.SBDaoException;

/**
 * Settings of a new company that follow its country.
 */
public class RegionalPreparator {

    /**
     * Works on Common.connection. In India the zip code is a PIN code and amounts take the Indian
     * digit grouping; elsewhere neither.
     */
    public static void prepare(String country) throws SBDaoException, SQLException {
        boolean india = "India".equals(country);
        Flag flag = Flag.findLatest(Common.connection.getConnection());
        flag.setPinCode(india);
        flag.setIndianFormat(india);
        Flag.update(Common.connection.getConnection(), flag);
        Common.country = country;
    }
}
