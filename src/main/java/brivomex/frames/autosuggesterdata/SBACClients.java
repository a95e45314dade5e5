/*
 * Builds autosuggest entries for clients whose name matches the input. getItems runs one raw query
 * on Common.connection, and an optional extra WHERE fragment given at construction narrows the
 * results. The query returns an HTML label with the matched part of the name in bold, plus the
 * full client columns. The row mapper fills a Client bean and shortens long labels before adding
 * the billing city. getCount counts all clients.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.State;
import brivomex.entities.ClientEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACClients implements AutosuggesterDataBuilder {

    /**
     * Raw SQL appended right after "name LIKE ?", so a non-empty value has to begin with a
     * connector such as AND; an empty string leaves the query unchanged.
     */
    String extraWhere = "";

    public SBACClients() {
        this("");
    }

    public SBACClients(String extraWhere) {
        this.extraWhere = extraWhere;

    }

    @Override
    public ArrayList<AutosuggesterItem> getItems(final String input, Integer maxRows) {
        ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();
        try {
            Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);

            // Bind order: five input values for the CHARINDEX/length calls, then the "%input%"
            // pattern for LIKE; at most maxRows rows are returned, ordered by lowercased name.
            GenericRawResults<AutosuggesterItem> rawResults
                    = clientsDao.queryRaw("SELECT '<html>' || "
                                    + "substr(name,0,CHARINDEX(lower(?), lower(name))) || "
                                    + "'<b>' || "
                                    + "substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || "
                                    + "'</b>' || "
                                    + "substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, "
                                    + "id, name, code, email, telephone, contact, "
                                    + "billing_address, billing_zip, billing_city, "
                                    + "shipping_address, shipping_zip, shipping_city, "
                                    + "billing_state_id, shipping_state_id, details "
                                    + "FROM clients WHERE name LIKE ? "
                                    + " " + extraWhere
                                    + " ORDER BY lower(name) ASC "
                                    + "LIMIT " + maxRows,
                            new RawRowMapper<AutosuggesterItem>() {
                        public AutosuggesterItem toItem(String[] columnNames,
                                                        String[] resultColumns) {
                            int id = 0;
                            Client aux = new Client();
                            // The id and both state ids are parsed in one try block, in order. If
                            // billing_state_id (column 13) fails, for example when it is null,
                            // neither state is set, but an id already parsed is kept. If the id
                            // itself fails, the id stays 0 and no states are set.
                            try {
                                id = Integer.parseInt(resultColumns[1]);
                                State billing = new State();
                                State shipping = new State();
                                billing.setId(Integer.parseInt(resultColumns[13]));
                                aux.setBillingState(billing);
                                shipping.setId(Integer.parseInt(resultColumns[14]));
                                aux.setShippingState(shipping);
                            } catch (NumberFormatException ex) {
                            }
                            aux.setId(id);
                            aux.setName(resultColumns[2]);
                            aux.setCode(resultColumns[3]);
                            aux.setEmail(resultColumns[4]);
                            aux.setTelephone(resultColumns[5]);
                            aux.setContact(resultColumns[6]);
                            aux.setBillingAddress(resultColumns[7]);
                            aux.setBillingZip(resultColumns[8]);
                            aux.setBillingCity(resultColumns[9]);
                            aux.setShippingAddress(resultColumns[10]);
                            aux.setShippingZip(resultColumns[11]);
                            aux.setShippingCity(resultColumns[12]);
                            aux.setDetails(resultColumns[15]);

                            StringBuilder clientData = new StringBuilder();

                            // long names are cut after 22 characters following the bold part
                            if (resultColumns[0] != null
                                    && (resultColumns[0].length() <= 41)) {
                                // Labels of at most 41 characters are kept whole; dropping the
                                // last 7 characters removes the trailing "</html>" so the city can
                                // follow.
                                clientData.append(resultColumns[0].substring(0, resultColumns[0].length() - 7));
                                clientData.append(" | ");
                            } else if (resultColumns[0] != null
                                    && (resultColumns[0].length() > 41)) {
                                // Takes the text between "</b>" and "</html>", which is the part
                                // of the name after the bold match.
                                String nameAfterMatch = resultColumns[0].substring(
                                        resultColumns[0].indexOf("</b>") + 4,
                                        resultColumns[0].indexOf("</html>"));
                                // For the label "<html><b>Nor</b>thern Lights Trading
                                // Company</html>" (51 characters), the tail "thern Lights Trading
                                // Company" has 28 characters. It is cut to "thern Lights Trading
                                // C", so the shown text is "<html><b>Nor</b>thern Lights Trading
                                // C... | " followed by the city.
                                if (nameAfterMatch.length() > 22) {
                                    clientData.append(resultColumns[0].substring(0,
                                           resultColumns[0].indexOf("</b>") + 4));
                                    clientData.append(nameAfterMatch.substring(0, 22));
                                    clientData.append("... | ");
                                } else {
                                    clientData.append(resultColumns[0].substring(0, resultColumns[0].length() - 7));
                                    clientData.append(" | ");
                                }
                            }
                            // The billing city is always appended; with a null label the result is
                            // just the city followed by "</html>".
                            clientData.append(resultColumns[9]);
                            clientData.append("</html>");

                            return new AutosuggesterItem(id, resultColumns[2], clientData.toString(), aux, true);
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
     * Counts every client and ignores extraWhere.
     */
    @Override
    public long getCount() {
        try {
            Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
            return clientsDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
