/*
 * Suggests country names. It combines five fixed names with every distinct country found in the
 * states table, and filters them by a "%input%" pattern. Matching and bolding happen in Java, in
 * the row mapper, rather than in SQL. The connection is injected through the constructor, and
 * getCount reports the number of rows in states.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autocomplete class to get set of results matching the user request.
 */
public class SBACCountries implements AutosuggesterDataBuilder {

    SBConnection connection;

    public SBACCountries(SBConnection sbConnection) {
        connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> getItems(final String input, Integer maxRows) {
        ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);

            // UNION removes duplicates, so a fixed name that also appears in states is listed
            // once. The only bind value is the LIKE pattern, and no maxRows limit is applied.
            GenericRawResults<AutosuggesterItem> rawResults
                    = stateDao.queryRaw("select country from ( "
                            + "select 'India' as country "
                            + "UNION "
                            + "select 'United Kingdom' as country "
                            + "UNION "
                            + "select 'United States of America' as country "
                            + "UNION "
                            + "select 'Canada' as country "
                            + "UNION "
                            + "select 'Australia' as country "
                            + "UNION "
                            + "select distinct country from states "
                            + "ORDER by country ASC "
                            + ") where lower(country) like ?",
                            new RawRowMapper<AutosuggesterItem>() {
                        public AutosuggesterItem toItem(String[] columnNames,
                                                        String[] resultColumns) {
                            // The match position is found case-insensitively. For "United Kingdom"
                            // and input "king", i is 7 and the label becomes "<html>United
                            // <b>King</b>dom</html>". An empty input or a missing match leaves the
                            // plain name.
                            String found = resultColumns[0];

                            // check for case insensitive match
                            int i = found.toLowerCase().indexOf(input.toLowerCase());

                            // if match found, bold the matched letters
                            if ((i >= 0) && !input.equals("")) {
                                found = "<html>" + found.substring(0, i)
                                        + "<b>"
                                        + found.substring(i, i + input.length())
                                        + "</b>"
                                        + found.substring(i + input.length())
                                        + "</html>";
                            }

                            // Countries have no id, so 0 is used, and the country string serves as
                            // both the key text and the attached object.
                            return new AutosuggesterItem(0, resultColumns[0], found, resultColumns[0], true);
                        }

                        @Override
                        public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            return toItem(columnNames, resultColumns);
                        }
                    },
                            "%" + input
                            + "%");

            items.addAll(rawResults.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Counts rows of states, not distinct countries.
     */
    @Override
    public long getCount() {
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            return stateDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
