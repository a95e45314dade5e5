/*
 * Maps the facturi_stornate table through ORMLite. Every value is text except the expiry and
 * created dates, which are stored as yyyy-MM-dd strings, so the time of day of both is dropped.
 * Rows are built with the full-value constructor, and created is the only value the class reads
 * back.
 */
package brivomex.entities;

import java.util.Date;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The licence data of a company, as Common.saveLicenseData stores it: one row per save.
 */
@DatabaseTable(tableName = "facturi_stornate")
public class FacturiStornateEntity {

    public final static String ID = "id";
    public final static String LICENCE_KEY = "licence_key";
    public final static String VERSION = "version";
    public final static String YEAR = "year";
    public final static String OS = "os";
    public final static String EXPIRY_DATE = "expiry_date";
    public final static String MODULES = "modules";
    public final static String ACTIVATED = "activated";
    public final static String RETRIES = "retries";
    public final static String CREATED = "created";

    /**
     * Holds 0 until a row is created, when ORMLite sets the id the database generated.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;
    @DatabaseField(columnName = LICENCE_KEY)
    protected String licenceKey;
    @DatabaseField(columnName = VERSION)
    protected String version;
    @DatabaseField(columnName = YEAR)
    protected String year;
    @DatabaseField(columnName = OS)
    protected String os;
    @DatabaseField(columnName = EXPIRY_DATE, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date expiryDate;
    @DatabaseField(columnName = MODULES)
    protected String modules;
    /**
     * Activated and retries are kept as text, so checks on them compare strings rather than
     * booleans or numbers.
     */
    @DatabaseField(columnName = ACTIVATED)
    protected String activated;
    @DatabaseField(columnName = RETRIES)
    protected String retries;
    /** The day the row was saved; the trial's days are counted from it. */
    @DatabaseField(columnName = CREATED, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date created;

    public FacturiStornateEntity() {
    }

    /**
     * Leaves id at 0, so storing the object creates a new row with a generated id rather than
     * replacing an earlier one.
     */
    public FacturiStornateEntity(String licenceKey, String version, String year, String os, Date expiryDate,
            String modules, String activated, String retries, Date created) {
        this.licenceKey = licenceKey;
        this.version = version;
        this.year = year;
        this.os = os;
        this.expiryDate = expiryDate;
        this.modules = modules;
        this.activated = activated;
        this.retries = retries;
        this.created = created;
    }

    /**
     * Reads back as midnight of the saved day, so a day count from it starts at the day's
     * beginning.
     */
    public Date getCreated() {
        return created;
    }
}
