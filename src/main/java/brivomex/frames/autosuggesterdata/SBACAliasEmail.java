/*
 * Builds autosuggest entries for alias/e-mail pairs from the alias_email table. Each call to
 * getItems creates a DAO on the shared Common.connection and runs one raw query that matches the
 * input against alias or email. The query returns an HTML label with the matched part in bold. A
 * row mapper turns each row into an AutosuggesterItem that carries an AliasEmail bean. getCount
 * reports the size of the whole table.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.AliasEmail;
import brivomex.entities.AliasEmailEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACAliasEmail implements AutosuggesterDataBuilder {

    /**
     * The twelve bind values must stay in placeholder order: the first ten feed the
     * CHARINDEX/length calls of the two CASE branches, five each, and the last two are the
     * "%input%" LIKE patterns. The query keeps at most maxRows rows, ordered by lowercased alias
     * and then email.
     */
    @Override
    public ArrayList<AutosuggesterItem> getItems(final String input, Integer maxRows) {
        ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();
        try {
            Dao<AliasEmailEntity, Integer> aliasEmailDao = DaoManager.createDao(Common.connection.getConnection(), AliasEmailEntity.class);

            // the matched part of the alias (or of the email when there is no alias) is shown in bold
            GenericRawResults<AutosuggesterItem> rawResults
                    = aliasEmailDao.queryRaw(
                            "SELECT CASE WHEN (alias IS NOT NULL AND alias != '') "
                            + "\t\tTHEN '<html>' || substr(alias,0,CHARINDEX(lower(?), lower(alias))) || '<b>' || "
                            + "substr(alias,CHARINDEX(lower(?), lower(alias)), length(lower(?))) || '</b>' || "
                            + "substr(alias,CHARINDEX(lower(?), lower(alias)) + length(lower(?))) || ' &lt;' || email || '&gt;' || '</html>' "
                            + "\t\tELSE '<html>&lt;' || substr(email,0,CHARINDEX(lower(?), lower(email))) || '<b>' || "
                            + "substr(email,CHARINDEX(lower(?), lower(email)), length(lower(?))) || '</b>' || "
                            + "substr(email,CHARINDEX(lower(?), lower(email)) + length(lower(?))) || '&gt;' || '</html>' END "
                            + " AS den, id, client_id, alias, email FROM alias_email WHERE (alias LIKE ? OR email LIKE ?) ORDER by lower(alias), lower(email) ASC LIMIT " + maxRows,
                            new RawRowMapper<AutosuggesterItem>() {
                        // Column order follows the SELECT list: 0 is the label, 1 id, 2 client_id,
                        // 3 alias, 4 email; an id that is not a valid integer becomes 0.
                        public AutosuggesterItem toItem(String[] columnNames,
                                                        String[] resultColumns) {
                            int id = 0;
                            try {
                                id = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException ex) {
                            }
                            AliasEmail aux = new AliasEmail();
                            aux.setId(id);
                            aux.setClientId(Integer.parseInt(resultColumns[2]));
                            aux.setAlias(resultColumns[3]);
                            aux.setEmail(resultColumns[4]);

                            return new AutosuggesterItem(id, (resultColumns[3] == null ? "" : resultColumns[3]) + "<" + resultColumns[4] + ">", resultColumns[0], aux, true);
                        }

                        @Override
                        public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            return toItem(columnNames, resultColumns);
                        }
                    },
                            input, input, input, input, input, input, input, input, input, input, "%" + input + "%", "%" + input + "%");

            // Results are added only after the whole query succeeds, so a failing query leaves the
            // returned list empty.
            items.addAll(rawResults.getResults());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Counts every row in alias_email and ignores any input; a database error is printed and
     * reported as 0.
     */
    @Override
    public long getCount() {
        try {
            Dao<AliasEmailEntity, Integer> aliasEmailDao = DaoManager.createDao(Common.connection.getConnection(), AliasEmailEntity.class);
            return aliasEmailDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
