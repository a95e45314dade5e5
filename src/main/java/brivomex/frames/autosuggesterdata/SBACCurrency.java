/*
 * Answers autosuggest queries with currencies whose name or symbol column contains the typed text,
 * sorted by name regardless of case and capped at maxRows. Each item carries the entity id, the
 * value text, an HTML label with the first match in bold, and a Currency built from the entity.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.beans.Currency;
import brivomex.db.SBConnection;
import brivomex.entities.CurrencyEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Autosuggest source over currencies whose name or code contains the input. Each item's value is
 * "Name (CODE)", as JDialogCreateCompany.saveCompany parses it, and its label the same with the
 * first match in bold.
 */
public class SBACCurrency implements AutosuggesterDataBuilder {

    private final SBConnection connection;

    public SBACCurrency(SBConnection sbConnection) {
        connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> getItems(String input, Integer maxRows) {
        ArrayList<AutosuggesterItem> items = new ArrayList<AutosuggesterItem>();
        try {
            Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connection.getConnection(), CurrencyEntity.class);
            QueryBuilder<CurrencyEntity, Integer> qb = currencyDao.queryBuilder();
            // Sorting on lower(name) orders names alphabetically regardless of case.
            qb.orderByRaw("lower(" + CurrencyEntity.CURRENCY_NAME + ") ASC").limit(maxRows.longValue());
            // Both patterns are bound as SelectArg parameters rather than written into the SQL
            // text; a % or _ typed by the user still acts as a LIKE wildcard.
            qb.where().like(CurrencyEntity.CURRENCY_NAME, new SelectArg("%" + input + "%"))
                    .or().like(CurrencyEntity.CURRENCY_SYMBOL, new SelectArg("%" + input + "%"));
            for (CurrencyEntity entity : qb.query()) {
                String value = entity.getCurrencyName() + " (" + entity.getCurrencySymbol() + ")";
                String found = value;
                // Finds the first match in the displayed value, ignoring case. For input eu and
                // value Euro (EUR), i is 0 and the label becomes <html><b>Eu</b>ro (EUR)</html>.
                int i = value.toLowerCase().indexOf(input.toLowerCase());
                // Empty input would match at 0 with an empty bold tag, so the label stays plain;
                // it also stays plain when the input is not found in the value.
                if (i >= 0 && !input.isEmpty()) {
                    found = "<html>" + value.substring(0, i) + "<b>" + value.substring(i, i + input.length()) + "</b>"
                            + value.substring(i + input.length()) + "</html>";
                }
                items.add(new AutosuggesterItem(entity.getId(), value, found, new Currency(entity), true));
            }
        } catch (SQLException ex) {
            // The failure is printed, and the items gathered so far are returned; the list is
            // empty when the query itself fails.
            ex.printStackTrace();
        }
        return items;
    }

    @Override
    public long getCount() {
        try {
            Dao<CurrencyEntity, Integer> currencyDao = DaoManager.createDao(connection.getConnection(), CurrencyEntity.class);
            return currencyDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
