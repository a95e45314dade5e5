/*
 * Builds autosuggest entries for cities stored in the states table. It is used through getItems,
 * which picks one of three SQL variants by the type given at construction. Each variant bolds the
 * matched part of the city and appends the county and state, with 'n/a' standing in for empty
 * values. Each row is mapped into an AutosuggesterItem that carries a StateEntity. The connection
 * is injected rather than read from Common, and getCount counts the whole states table.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autocomplete class to get set of results matching the user request.
 */
public class SBACCities implements AutosuggesterDataBuilder {

    /**
     * Mode values for the type field; any value other than the two invoice modes uses the plain
     * TYPE_ALL query.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_WITH_INVOICES = 1;
    public static final int TYPE_WITHOUT_INVOICES = 2;
    private final SBConnection connection;
    private int type = TYPE_ALL;

    public SBACCities(SBConnection sbConnection) {
        this(sbConnection, TYPE_ALL);
    }

    public SBACCities(SBConnection sbConnection, int type) {
        this.connection = sbConnection;
        this.type = type;
    }

    @Override
    public ArrayList<AutosuggesterItem> getItems(final String input, Integer maxRows) {
        ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();
        try {
            // Default query: it restricts the country to Common.country, doubling any single
            // quotes, or it uses the '%' wildcard when Common.country is empty so every country
            // matches. All three variants use five input bind values and one LIKE pattern, so the
            // argument list below fits each of them.
            String query = "SELECT '<html>' || "
                    + "substr(ifnull(nullif(city, ''), 'n/a'),0,CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a')))) || '<b>' || "
                    + "substr(ifnull(nullif(city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a'))), length(lower(?))) || '</b>' || "
                    + "substr(ifnull(nullif(city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a'))) + length(lower(?))) || "
                    + "', ' || ifnull(nullif(county, ''), 'n/a') ||', ' || ifnull(nullif(state, ''), 'n/a') ||'</html>' AS den, "
                    + "id, city, state, county, country FROM states WHERE city LIKE ? "
                    + "AND country like '" + (Common.country.equals("") ? "%" : Common.country.replace("'", "''")) + "' "
                    + "ORDER BY lower(city) ASC LIMIT " + maxRows;
            // Keeps only cities that are some client's billing city and where that client has at
            // least one invoice. DISTINCT collapses the repeats caused by several clients or
            // invoices, and this variant applies no country filter.
            if (TYPE_WITH_INVOICES == this.type) {
                query = "SELECT DISTINCT '<html>' || "
                        + "substr(ifnull(nullif(s.city, ''), 'n/a'),0,CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a')))) || '<b>' || "
                        + "substr(ifnull(nullif(s.city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a'))), length(lower(?))) || '</b>' || "
                        + "substr(ifnull(nullif(s.city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a'))) + length(lower(?))) || "
                        + "', ' || ifnull(nullif(s.county, ''), 'n/a') ||', ' || ifnull(nullif(s.state, ''), 'n/a') ||'</html>' AS den, "
                        + "s.id, s.city, s.state, s.county, s.country "
                        + "FROM states s INNER JOIN clients c ON s.city=c.billing_city "
                        + "INNER JOIN invoices i ON i.client_id=c.id "
                        + "WHERE s.city LIKE ? ORDER BY lower(s.city) ASC LIMIT " + maxRows;
            } else if (TYPE_WITHOUT_INVOICES == this.type) {
                // Joins clients only, so it lists cities that match some client's billing city;
                // the invoices table is not consulted and no country filter is applied.
                query = "SELECT DISTINCT '<html>' || "
                        + "substr(ifnull(nullif(s.city, ''), 'n/a'),0,CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a')))) || '<b>' || "
                        + "substr(ifnull(nullif(s.city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a'))), length(lower(?))) || '</b>' || "
                        + "substr(ifnull(nullif(s.city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(s.city, ''), 'n/a'))) + length(lower(?))) || "
                        + "', ' || ifnull(nullif(s.county, ''), 'n/a') ||', ' || ifnull(nullif(s.state, ''), 'n/a') ||'</html>' AS den, "
                        + "s.id, s.city, s.state, s.county, s.country "
                        + "FROM states s INNER JOIN clients c ON s.city=c.billing_city "
                        + "WHERE s.city LIKE ? ORDER BY lower(s.city) ASC LIMIT " + maxRows;
            }
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            GenericRawResults<AutosuggesterItem> rawResults
                    = stateDao.queryRaw(query,
                            new RawRowMapper<AutosuggesterItem>() {
                        public AutosuggesterItem toItem(String[] columnNames,
                                                        String[] resultColumns) {
                            // Columns are 0 label, 1 id, 2 city, 3 state, 4 county, 5 country; an
                            // unparsable id, including a null one, leaves the id at 0.
                            int id = 0;
                            try {
                                id = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException ex) {
                            }
                            StateEntity aux = new StateEntity();
                            aux.setId(id);
                            aux.setCity(resultColumns[2]);
                            aux.setState(resultColumns[3]);
                            aux.setCounty(resultColumns[4]);
                            aux.setCountry(resultColumns[5]);
                            // Removing ", n/a" drops the placeholder county or state from the
                            // label. For example, "...Leeds, n/a, West Yorkshire</html>" becomes
                            // "...Leeds, West Yorkshire</html>". The key text is the raw city, and
                            // the final flag is true only in TYPE_ALL mode.
                            return new AutosuggesterItem(id, resultColumns[2], resultColumns[0].replace(", n/a", ""), aux, TYPE_ALL == type);
                        }

                        @Override
                        public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            return toItem(columnNames, resultColumns);
                        }
                    },
                            input, input, input, input, input, "%" + input
                            + "%");

            items.addAll(rawResults.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Counts all rows of states regardless of type, input or country.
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
