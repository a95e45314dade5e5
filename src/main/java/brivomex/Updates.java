/*
 * updateDatabase runs update inside one transaction on the company's connection source. update
 * creates each entity table and the config table when absent, then inserts default settings,
 * currencies, the 0% tax, three page sizes and, on an empty flag table, one default flag. Every
 * insert skips rows that are already present, so repeated opens leave user changes alone.
 * Common.loadCompany calls this before the connection becomes the loaded one.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import brivomex.beans.PageSize;
import brivomex.db.SBConnection;
import brivomex.entities.AliasEmailEntity;
import brivomex.entities.ClientEntity;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.EstimateConversionEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimatePaymentEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.FacturiStornateEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.PageSizeEntity;
import brivomex.entities.PaymentEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.StockEntity;
import brivomex.entities.TaxEntity;

/**
 * Brings a company's database up to date: every missing table, and the rows the program reads
 * before the user has entered anything. Rows already there are left as they are, so this runs on
 * every open.
 */
public class Updates {

    /**
     * Each class here gets its table created when missing; an entity left out of this list gets no
     * table in a new company.
     */
    private static final Class<?>[] TABLES = {
        StateEntity.class, CurrencyEntity.class, TaxEntity.class, PageSizeEntity.class,
        CompanyDetailsEntity.class, ClientEntity.class, ProductEntity.class, AliasEmailEntity.class,
        FlagEntity.class, FacturiStornateEntity.class,
        InvoiceEntity.class, InvoiceProductEntity.class, EstimateEntity.class, EstimateProductEntity.class,
        PaymentEntity.class, InvoicePaymentEntity.class, EstimatePaymentEntity.class,
        EstimateConversionEntity.class, StockEntity.class
    };

    /**
     * Name, code and printed symbol. JDialogCreateCompany looks the first five up by name.
     */
    private static final String[][] CURRENCIES = {
        {"United States dollar", "USD", "$"},
        {"Canadian dollar", "CAD", "$"},
        {"United Kingdom pound", "GBP", "\u00a3"},
        {"Australian dollar", "AUD", "$"},
        {"Indian rupee", "INR", "Rs."},
        {"Euro", "EUR", "\u20ac"},
        {"New Zealand dollar", "NZD", "$"},
        {"Singapore dollar", "SGD", "$"},
        {"Hong Kong dollar", "HKD", "$"},
        {"South African rand", "ZAR", "R"},
        {"Swiss franc", "CHF", "CHF"},
        {"Japanese yen", "JPY", "\u00a5"},
        {"Chinese yuan", "CNY", "\u00a5"},
        {"Mexican peso", "MXN", "$"},
        {"Brazilian real", "BRL", "R$"},
        {"Swedish krona", "SEK", "kr"},
        {"Norwegian krone", "NOK", "kr"},
        {"Danish krone", "DKK", "kr"},
        {"Polish zloty", "PLN", "z\u0142"},
        {"Romanian leu", "RON", "lei"},
        {"Russian ruble", "RUB", "\u0440\u0443\u0431."},
        {"United Arab Emirates dirham", "AED", "AED"},
        {"Saudi riyal", "SAR", "SAR"},
        {"Pakistani rupee", "PKR", "Rs."},
        {"Sri Lankan rupee", "LKR", "Rs."},
        {"Nepalese rupee", "NPR", "Rs."},
        {"Bangladeshi taka", "BDT", "Tk"},
        {"Malaysian ringgit", "MYR", "RM"},
        {"Philippine peso", "PHP", "\u20b1"},
        {"Nigerian naira", "NGN", "\u20a6"},
        {"Kenyan shilling", "KES", "KSh"}
    };

    /**
     * Settings whose default is not "", which a missing key reads as.
     */
    private static final String[][] CONFIG_DEFAULTS = {
        {"show_country_balloon", "true"},
        {"show_transport_label_warning", "true"},
        {"show_shipping_warning", "true"}
    };

    /**
     * Runs in one transaction, which keeps its many small writes fast.
     */
    public static void updateDatabase(SBConnection sbConnection, Company company) throws SQLException {
        final JdbcConnectionSource connectionSource = sbConnection.getConnection();
        // ORMLite commits when call returns and rolls back when it throws, so a failed update
        // leaves the database as it was before.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                update(connectionSource);
                return null;
            }
        });
    }

    private static void update(JdbcConnectionSource connectionSource) throws SQLException {
        for (Class<?> table : TABLES) {
            // Existing tables are left unchanged: this adds missing tables but alters no columns.
            TableUtils.createTableIfNotExists(connectionSource, table);
        }
        // This DAO serves only to run raw SQL on the same connection source; the config table has
        // no entity.
        Dao<StateEntity, Integer> dao = DaoManager.createDao(connectionSource, StateEntity.class);
        // The primary key on name is what lets the INSERT OR IGNORE below and Config.setValue's
        // INSERT OR REPLACE work per key.
        dao.executeRaw("CREATE TABLE IF NOT EXISTS config (name TEXT PRIMARY KEY, value TEXT)");
        for (String[] setting : CONFIG_DEFAULTS) {
            // The pair fills the two placeholders; an existing key keeps its value, so a setting
            // the user turned off stays off.
            dao.executeRaw("INSERT OR IGNORE INTO config (name, value) VALUES (?, ?)", setting);
        }
        for (String[] currency : CURRENCIES) {
            // Each entry's three strings fill the three columns in order; SQLite's OR IGNORE skips
            // an entry only when it conflicts with a constraint of the currencies table.
            dao.executeRaw("INSERT OR IGNORE INTO currencies (" + CurrencyEntity.CURRENCY_NAME + ", "
                    + CurrencyEntity.CURRENCY_SYMBOL + ", " + CurrencyEntity.SYMBOL + ") VALUES (?, ?, ?)", currency);
        }
        // Common.firstTax is the row of id 1: the 0% tax that printing leaves out.
        dao.executeRaw("INSERT OR IGNORE INTO taxes (" + TaxEntity.ID + ", " + TaxEntity.TAX_NAME + ", "
                + TaxEntity.TAX_PERCENTAGE + ", " + TaxEntity.TYPE + ", " + TaxEntity.EXPLICIT_ORDER + ", "
                + TaxEntity.TAX_ON_TAXABLE_VALUE + ") VALUES (?, ?, ?, ?, ?, ?)",
                "1", "None", "0", TaxEntity.TYPE_NORMAL, "0", "0");
        // Ids come from PageSize's constants, so rows keep the ids the code looks them up by.
        String[][] pageSizes = {
            {String.valueOf(PageSize.LETTER_ID), "Letter"},
            {String.valueOf(PageSize.A4_ID), "A4"},
            {String.valueOf(PageSize.A5_ID), "A5"}
        };
        for (String[] pageSize : pageSizes) {
            // The explicit id makes a rerun hit the primary key and be ignored, as with the tax of
            // id 1 above.
            dao.executeRaw("INSERT OR IGNORE INTO page_sizes (" + PageSizeEntity.ID + ", " + PageSizeEntity.FORMAT
                    + ") VALUES (?, ?)", pageSize);
        }
        Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(connectionSource, FlagEntity.class);
        // Flags have no fixed id, so the count decides: one default row on a new database, none
        // added once any exists.
        if (flagDao.countOf() == 0) {
            flagDao.create(defaultFlag());
        }
    }

    /**
     * The first print settings: every NOT NULL column has a value.
     */
    private static FlagEntity defaultFlag() {
        // Every NOT NULL column is filled, so the create above does not fail on a constraint.
        FlagEntity flag = new FlagEntity(false);
        flag.setShowAddress(true);
        flag.setInvoiceLabel("Invoice");
        flag.setTaxInvoiceLabel("Tax Invoice");
        flag.setRetailInvoiceLabel("Retail Invoice");
        flag.setExciseInvoiceLabel("Excise Invoice");
        flag.setProformaLabel("Proforma Invoice");
        flag.setChallanLabel("Delivery Challan");
        flag.setPoNumberLabel("P.O. Number");
        flag.setEstimateLabel("Quotation");
        flag.setProductLabel("Product");
        flag.setQuantityLabel("Qty");
        flag.setPriceLabel("Unit Price");
        flag.setShippingLabel("Shipping");
        flag.setShippingPrice(BigDecimal.ZERO);
        flag.setTaxLabel("Tax");
        flag.setUmLabel("UoM");
        flag.setExciseDuty("0");
        flag.setTotalInWords(true);
        flag.setShowSignature(true);
        flag.setShowUmColumn(true);
        flag.setShowUPColumn(true);
        flag.setShowTaxColumn(true);
        flag.setShowTaxPercentage(true);
        // Two decimal places, matching the amounts the documents store.
        flag.setDecimals(2);
        // Number format and pin code follow the india_edition setting read from sb.properties when
        // Common loaded.
        flag.setIndianFormat(Common.indiaEdition);
        flag.setPinCode(Common.indiaEdition);
        // The prefix separator comes from SBConstants.
        flag.setPrefixSeparator(SBConstants.separator);
        flag.setShowContactName(true);
        // These four labels name the printed copies, from the original to the fourth.
        flag.setCopyTypeOriginal("Original");
        flag.setCopyTypeDupl("Duplicate");
        flag.setCopyTypeTripl("Triplicate");
        flag.setCopyTypeQuadr("Quadruplicate");
        return flag;
    }
}
