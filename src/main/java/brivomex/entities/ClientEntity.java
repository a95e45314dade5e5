/*
 * Maps one clients row for ORMLite: the column-name constants feed both the DatabaseField
 * annotations and query builders, so each column name is written once. A client is built either
 * field by field, for a new row without an id, or copied from a loaded entity. The database sets
 * the id on create, and ORMLite fills the remaining fields and both states rows when it reads.
 * Fields are protected, so subclasses and classes of this package can reach them directly.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A client with its billing and shipping addresses. Each address points at a states row for its
 * state, county and country; those rows are loaded with the client. "details" is private, kept
 * for the user; "details_public" is printed on the client's documents.
 */
@DatabaseTable(tableName = "clients")
public class ClientEntity {

    /**
     * Query builders take these constants as column names, so changing one renames the column for
     * the mapping and for every query that uses it at once.
     */
    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String CODE = "code";
    public final static String EMAIL = "email";
    public final static String TELEPHONE = "telephone";
    public final static String CONTACT = "contact";
    public final static String BILLING_ADDRESS = "billing_address";
    public final static String BILLING_ZIP = "billing_zip";
    public final static String BILLING_CITY = "billing_city";
    public final static String SHIPPING_ADDRESS = "shipping_address";
    public final static String SHIPPING_ZIP = "shipping_zip";
    public final static String SHIPPING_CITY = "shipping_city";
    /**
     * Both state columns hold only the id of a states row, which is why their names end in "_id"
     * while the fields hold whole StateEntity objects.
     */
    public final static String BILLING_STATE = "billing_state_id";
    public final static String SHIPPING_STATE = "shipping_state_id";
    public final static String DETAILS = "details";
    public final static String DETAILS_PUBLIC = "details_public";
    public final static String TIN = "tin";
    public final static String VAT_NUMBER = "vat_number";
    public final static String PAN = "pan";

    /**
     * The id stays 0 until create, when the database generates it and ORMLite writes it back here;
     * update and refresh find the row by this value.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * Name is the only text column declared non-null here, so a client saved without a name is
     * rejected.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;

    @DatabaseField(columnName = CODE)
    protected String code;

    @DatabaseField(columnName = EMAIL)
    protected String email;

    @DatabaseField(columnName = TELEPHONE)
    protected String telephone;

    @DatabaseField(columnName = CONTACT)
    protected String contact;

    @DatabaseField(columnName = BILLING_ADDRESS)
    protected String billingAddress;

    @DatabaseField(columnName = BILLING_ZIP)
    protected String billingZip;

    @DatabaseField(columnName = BILLING_CITY)
    protected String billingCity;

    @DatabaseField(columnName = SHIPPING_ADDRESS)
    protected String shippingAddress;

    @DatabaseField(columnName = SHIPPING_ZIP)
    protected String shippingZip;

    @DatabaseField(columnName = SHIPPING_CITY)
    protected String shippingCity;

    /**
     * On write ORMLite stores only billingState's id, so the state must already have its id, as
     * State.save gives it; null stores null. On read, foreignAutoRefresh costs one extra query per
     * state to fill the object.
     */
    @DatabaseField(columnName = BILLING_STATE, foreign = true, foreignAutoRefresh = true)
    protected StateEntity billingState;

    @DatabaseField(columnName = SHIPPING_STATE, foreign = true, foreignAutoRefresh = true)
    protected StateEntity shippingState;

    @DatabaseField(columnName = DETAILS)
    protected String details;

    @DatabaseField(columnName = DETAILS_PUBLIC)
    protected String detailsPublic;

    @DatabaseField(columnName = TIN)
    protected String tin;

    @DatabaseField(columnName = VAT_NUMBER)
    protected String vatNumber;

    @DatabaseField(columnName = PAN)
    protected String pan;

    /**
     * ORMLite builds entities from query results through this no-argument constructor.
     */
    public ClientEntity() {
    }

    /**
     * The id is left 0 so that create assigns a new one; detailsPublic, tin, vatNumber and pan
     * stay null until set afterwards.
     */
    public ClientEntity(String name, String code, String email, String telephone, String contact,
            String billingAddress, String billingZip, String billingCity,
            String shippingAddress, String shippingZip, String shippingCity,
            StateEntity billingState, StateEntity shippingState, String details) {
        this.name = name;
        this.code = code;
        this.email = email;
        this.telephone = telephone;
        this.contact = contact;
        this.billingAddress = billingAddress;
        this.billingZip = billingZip;
        this.billingCity = billingCity;
        this.shippingAddress = shippingAddress;
        this.shippingZip = shippingZip;
        this.shippingCity = shippingCity;
        this.billingState = billingState;
        this.shippingState = shippingState;
        this.details = details;
    }

    /**
     * The copy keeps the source's id, so it still refers to the same row.
     */
    public ClientEntity(ClientEntity clientEntity) {
        // Both state fields are copied as references, so the copy and its source share the same
        // StateEntity objects, and a change made through one shows in the other.
        this.id = clientEntity.id;
        this.name = clientEntity.name;
        this.code = clientEntity.code;
        this.email = clientEntity.email;
        this.telephone = clientEntity.telephone;
        this.contact = clientEntity.contact;
        this.billingAddress = clientEntity.billingAddress;
        this.billingZip = clientEntity.billingZip;
        this.billingCity = clientEntity.billingCity;
        this.shippingAddress = clientEntity.shippingAddress;
        this.shippingZip = clientEntity.shippingZip;
        this.shippingCity = clientEntity.shippingCity;
        this.billingState = clientEntity.billingState;
        this.shippingState = clientEntity.shippingState;
        this.details = clientEntity.details;
        this.detailsPublic = clientEntity.detailsPublic;
        this.tin = clientEntity.tin;
        this.vatNumber = clientEntity.vatNumber;
        this.pan = clientEntity.pan;
    }

    public int getId() {
        return id;
    }

    /**
     * After setting an id, update writes this object's fields over the row with that id.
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

    public void setCode(String code) {
        this.code = code;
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

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingZip() {
        return shippingZip;
    }

    public void setShippingZip(String shippingZip) {
        this.shippingZip = shippingZip;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    public StateEntity getBillingState() {
        return billingState;
    }

    /**
     * Only the id of the given state is stored when the client is written; edits to the state's
     * own fields need their own State.update.
     */
    public void setBillingState(StateEntity billingState) {
        this.billingState = billingState;
    }

    public StateEntity getShippingState() {
        return shippingState;
    }

    public void setShippingState(StateEntity shippingState) {
        this.shippingState = shippingState;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetailsPublic() {
        return detailsPublic;
    }

    public void setDetailsPublic(String detailsPublic) {
        this.detailsPublic = detailsPublic;
    }

    public String getTin() {
        return tin;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getPan() {
        return pan;
    }
}
