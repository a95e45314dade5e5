/*
 * Maps one row of the company_details table through ORMLite. The string constants are the column
 * names, shared by the field annotations and by any query that names a column, and the fields hold
 * the row's values. The state and currency columns store only the ids of those rows, and ORMLite
 * reads the full rows back each time a company row is read. The copy constructor and setters work
 * on plain fields, and nothing reaches the database until a DAO stores the object.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The issuing company's details as printed on its documents. Each save of the company form adds
 * a row, and the latest row is the company's current details; documents keep pointing at the row
 * they were issued with. Its place (states row) and currency are loaded with it.
 */
@DatabaseTable(tableName = "company_details")
public class CompanyDetailsEntity {

    /**
     * Changing any of these strings changes the column ORMLite looks for, so an existing database
     * file would no longer match.
     */
    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String ADDRESS = "address";
    public final static String ZIP = "zip";
    public final static String CITY = "city";
    public final static String STATE = "state_id";
    public final static String CURRENCY = "currency_id";
    public final static String EMAIL = "email";
    public final static String TELEPHONE = "telephone";
    public final static String WEBSITE = "website";
    public final static String LOGO = "logo";
    public final static String DETAILS = "details";
    public final static String TIN = "tin";
    public final static String PAN = "pan";
    public final static String STN = "stn";

    /**
     * Left at 0 on a new object; when the row is created, ORMLite puts the id the database
     * generated here.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * Declared NOT NULL, so creating or updating a row whose name is null fails in the database.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;

    @DatabaseField(columnName = ADDRESS)
    protected String address;

    @DatabaseField(columnName = ZIP)
    protected String zip;

    @DatabaseField(columnName = CITY)
    protected String city;

    /**
     * Only the state's id is stored in the state_id column. Because of foreignAutoRefresh, each
     * read of a company row runs an extra query to fill in the rest, and the same holds for
     * currency below.
     */
    @DatabaseField(columnName = STATE, foreign = true, foreignAutoRefresh = true)
    protected StateEntity state;

    @DatabaseField(columnName = CURRENCY, foreign = true, foreignAutoRefresh = true)
    protected CurrencyEntity currency;

    @DatabaseField(columnName = EMAIL)
    protected String email;

    @DatabaseField(columnName = TELEPHONE)
    protected String telephone;

    @DatabaseField(columnName = WEBSITE)
    protected String website;

    @DatabaseField(columnName = LOGO)
    protected String logo;

    @DatabaseField(columnName = DETAILS)
    protected String details;

    @DatabaseField(columnName = TIN)
    protected String tin;

    @DatabaseField(columnName = PAN)
    protected String pan;

    @DatabaseField(columnName = STN)
    protected String stn;

    /**
     * ORMLite builds entities from query results through this no-argument constructor.
     */
    public CompanyDetailsEntity() {
    }

    /**
     * The copy keeps the source's id, so it still refers to the same row.
     */
    public CompanyDetailsEntity(CompanyDetailsEntity companyDetailsEntity) {
        // Every field is copied one by one, so a field added to the class must also be added here,
        // or the copy leaves it null.
        this.id = companyDetailsEntity.id;
        this.name = companyDetailsEntity.name;
        this.address = companyDetailsEntity.address;
        this.zip = companyDetailsEntity.zip;
        this.city = companyDetailsEntity.city;
        // The state and currency objects are shared with the source, not duplicated, so a change
        // made to one of them through the copy is seen through the source too.
        this.state = companyDetailsEntity.state;
        this.currency = companyDetailsEntity.currency;
        this.email = companyDetailsEntity.email;
        this.telephone = companyDetailsEntity.telephone;
        this.website = companyDetailsEntity.website;
        this.logo = companyDetailsEntity.logo;
        this.details = companyDetailsEntity.details;
        this.tin = companyDetailsEntity.tin;
        this.pan = companyDetailsEntity.pan;
        this.stn = companyDetailsEntity.stn;
    }

    /**
     * There is no matching getter; the id set here is the one ORMLite uses to pick the row for an
     * update or refresh.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public StateEntity getState() {
        return state;
    }

    public void setState(StateEntity state) {
        this.state = state;
    }

    public CurrencyEntity getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEntity currency) {
        this.currency = currency;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTin() {
        return tin;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getStn() {
        return stn;
    }

    public void setStn(String stn) {
        this.stn = stn;
    }
}
