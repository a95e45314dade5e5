/*
 * Maps a row of the currencies table; with getters and no setters, its values come from rows
 * ORMLite reads or from the copy constructor.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A currency as three texts: its name ("Euro"), its code ("EUR", what PayPal takes and what the
 * company form shows in brackets) and the symbol printed before amounts ("€").
 */
@DatabaseTable(tableName = "currencies")
public class CurrencyEntity {

    public final static String ID = "id";
    public final static String CURRENCY_NAME = "currency_name";
    public final static String CURRENCY_SYMBOL = "currency_symbol";
    public final static String SYMBOL = "symbol";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * Unique and not null, so the database refuses a second currency with the same name.
     */
    @DatabaseField(columnName = CURRENCY_NAME, canBeNull = false, unique = true)
    protected String currencyName;

    /**
     * Both the code and the symbol are NOT NULL, so every row must carry them.
     */
    @DatabaseField(columnName = CURRENCY_SYMBOL, canBeNull = false)
    protected String currencySymbol;

    @DatabaseField(columnName = SYMBOL, canBeNull = false)
    protected String symbol;

    public CurrencyEntity() {
    }

    /**
     * Keeps the source's id, so the copy still refers to the same row.
     */
    public CurrencyEntity(CurrencyEntity currencyEntity) {
        this.id = currencyEntity.id;
        this.currencyName = currencyEntity.currencyName;
        this.currencySymbol = currencyEntity.currencySymbol;
        this.symbol = currencyEntity.symbol;
    }

    public int getId() {
        return id;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
