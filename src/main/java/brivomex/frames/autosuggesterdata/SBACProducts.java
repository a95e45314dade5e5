/*
 * Builds autosuggest entries for products matched by name, with an optional extra WHERE fragment.
 * When stock tracking is enabled, the query left-joins stocks and the row mapper adds a colored
 * quantity to each label. Each row becomes an AutosuggesterItem that carries a Product bean with
 * id, name and price. getCount counts all products.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.Product;
import brivomex.entities.ProductEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACProducts implements AutosuggesterDataBuilder {
    String extraWhere = "";
    /**
     * Read once when the object is created, so a later change to the stock setting does not affect
     * an existing instance.
     */
    private boolean withStock = Common.isStockEnabled();
    
    public SBACProducts() {
        this("");
    }

    public SBACProducts(String extraWhere) {
        this.extraWhere = extraWhere;
    }

    @Override
    public ArrayList<AutosuggesterItem> getItems(final String input, Integer maxRows) {
        ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();
        try {
            Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            String query = "";
            // Both queries bind five input values, then the "%input%" LIKE pattern, and keep at
            // most maxRows rows ordered by lowercased name.
            if (!withStock) {
                query =  "SELECT '<html>' || "
                    + "substr(name,0,CHARINDEX(lower(?), lower(name))) || '<b>' || "
                    + "substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>' || "
                    + "substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, "
                    + "id, name, price FROM products WHERE name LIKE ? "
                    + " " + extraWhere + " "
                    + "ORDER BY lower(name) ASC LIMIT " + maxRows;
            } else {
                // columns are ambiguous once stocks is joined
                if (!extraWhere.contains("products.deleted")) {
                    // Every occurrence of "deleted" is qualified, and the field itself is
                    // overwritten. Because the rewritten text contains "products.deleted", later
                    // calls skip the rewrite.
                    extraWhere = extraWhere.replace("deleted", "products.deleted");
                }
                query =  "SELECT '<html>' || "
                    + "substr(products.name,0,CHARINDEX(lower(?), lower(products.name))) || '<b>' || "
                    + "substr(products.name,CHARINDEX(lower(?), lower(products.name)), length(lower(?))) || '</b>' || "
                    + "substr(products.name,CHARINDEX(lower(?), lower(products.name)) + length(lower(?))) || '</html>' AS den, "
                    + "products.id, products.name, products.price, stocks.quantity FROM products "
                    + "LEFT JOIN stocks ON products.id=stocks.product_id WHERE products.name LIKE ? "
                    + " " + extraWhere + " "
                    + "ORDER BY lower(products.name) ASC LIMIT " + maxRows;
            }
            GenericRawResults<AutosuggesterItem> rawResults
                    = productsDao.queryRaw(query,
                            new RawRowMapper<AutosuggesterItem>() {
                        public AutosuggesterItem toItem(String[] columnNames,
                                                        String[] resultColumns) {
                            int id = 0;
                            try {
                                id = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException ex) {
                            }
                            Product aux = new Product();
                            aux.setId(id);
                            aux.setName(resultColumns[2]);
                            // Price comes from column 3 as a BigDecimal; column 4 holds the stock
                            // quantity only in stock mode.
                            aux.setPrice(new BigDecimal(resultColumns[3]));
                            String html = resultColumns[0];
                            // A null or empty quantity, as with a product that has no stocks row
                            // under the LEFT JOIN, adds nothing. Otherwise the quantity is rounded
                            // to two places HALF_UP and inserted before "</html>". For example,
                            // "3.456" becomes a green "3.46 pcs.", and "0" becomes a red "0.00
                            // pcs.", since anything at or below zero is red.
                            if (withStock) {
                                String s = resultColumns[4];
                                if (s != null && !s.isEmpty()){
                                    String color = "green";
                                    BigDecimal bd = new BigDecimal(s);
                                    if (bd.compareTo(BigDecimal.ZERO) <= 0) {
                                        color = "red";
                                    }
                                    html = html.replace("</html>"," <span style=\"color:"
                                                        + color + "\">" + bd.setScale(2, RoundingMode.HALF_UP) + " pcs.</span></html>");
                                }
                            }
                            return new AutosuggesterItem(id, resultColumns[2], html, aux, true);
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
     * Counts every product, ignoring extraWhere and stock data.
     */
    @Override
    public long getCount() {
        try {
            Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            return productsDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
