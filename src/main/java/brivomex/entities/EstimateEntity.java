/*
 * Maps one row of the estimate table through ORMLite, together with its lines in
 * estimate_products. Each foreign field marked foreignAutoRefresh (company details, client, both
 * client states, page size and flag) is read in full whenever an estimate is read. The eager
 * collection of lines is queried at the same time, so loading one estimate runs several queries.
 * Dates are kept as yyyy-MM-dd text and amounts as BigDecimal. Totals and discount are plain
 * stored values, and nothing in the class computes or checks them.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * An estimate row: a quotation, a proforma invoice or a delivery challan. Foreign rows are
 * loaded with it, and so are its lines.
 */
@DatabaseTable(tableName = "estimate")
public class EstimateEntity {

    /**
     * Column names used by the annotations below and by queries; changing a value renames the
     * column ORMLite expects.
     */
    public final static String ID = "id";
    public final static String NUMBER = "number";
    public final static String ISSUE_DATE = "issue_date";
    public final static String VALID_UNTIL = "valid_until";
    public final static String COMPANY_DETAILS = "company_details_id";
    public final static String CLIENT = "client_id";
    public final static String CLIENT_NAME = "client_name";
    public final static String CLIENT_CODE = "client_code";
    public final static String CLIENT_EMAIL = "client_email";
    public final static String CLIENT_TELEPHONE = "client_telephone";
    public final static String CLIENT_CONTACT = "client_contact";
    public final static String CLIENT_BILLING_ADDRESS = "client_billing_address";
    public final static String CLIENT_BILLING_ZIP = "client_billing_zip";
    public final static String CLIENT_BILLING_CITY = "client_billing_city";
    public final static String CLIENT_BILLING_STATE = "client_billing_state_id";
    public final static String CLIENT_SHIPPING_ADDRESS = "client_shipping_address";
    public final static String CLIENT_SHIPPING_ZIP = "client_shipping_zip";
    public final static String CLIENT_SHIPPING_CITY = "client_shipping_city";
    public final static String CLIENT_SHIPPING_STATE = "client_shipping_state_id";
    public final static String IS_PAID = "is_paid";
    public final static String IS_DRAFT = "is_draft";
    public final static String TOTAL_NO_TAX = "total_no_tax";
    public final static String TOTAL_TAX = "total_tax";
    public final static String TOTAL_ALL = "total_all";
    public final static String INTERNAL_NOTES = "internal_notes";
    public final static String ESTIMATE_NOTES = "estimate_notes";
    public final static String DELETED = "deleted";
    public final static String COLOR = "color";
    public final static String PO_NUMBER = "po_number";
    public final static String PAGE_SIZE = "page_size_id";
    public final static String LOGO = "logo";
    public final static String FLAG = "flag_id";
    public final static String LAYOUT = "layout";
    public final static String DISCOUNT = "discount";
    public final static String SENT = "sent";
    public final static String TYPE = "type";
    public final static String QUANTITY_NO_DECIMAL = "quantity_no_decimal";
    public final static String HIDE_SHIPPING_DATE = "hide_shipping_date";

    /**
     * Holds 0 on a new object until the DAO creates the row and stores the generated id here.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    /**
     * Text, compared as a number (CAST) by the numbering checks.
     */
    @DatabaseField(columnName = NUMBER)
    protected String number;

    /**
     * Stored as yyyy-MM-dd text, so the time of day is dropped on save and the date reads back at
     * midnight in the default time zone; the same holds for validUntil.
     */
    @DatabaseField(columnName = ISSUE_DATE, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date issueDate;

    /**
     * Valid-until date, or the shipping date of a delivery challan.
     */
    @DatabaseField(columnName = VALID_UNTIL, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date validUntil;

    /**
     * Holds the company_details row in force when the estimate was saved; auto-refresh reads that
     * row whenever the estimate is read.
     */
    @DatabaseField(columnName = COMPANY_DETAILS, foreign = true, foreignAutoRefresh = true)
    protected CompanyDetailsEntity companyDetails;

    /**
     * The client row the document was issued to, or null; the client_* columns keep a
     * copy of its data as it was at issue.
     */
    @DatabaseField(columnName = CLIENT, foreign = true, foreignAutoRefresh = true)
    protected ClientEntity client;

    @DatabaseField(columnName = CLIENT_NAME)
    protected String clientName;

    @DatabaseField(columnName = CLIENT_CODE)
    protected String clientCode;

    @DatabaseField(columnName = CLIENT_EMAIL)
    protected String clientEmail;

    @DatabaseField(columnName = CLIENT_TELEPHONE)
    protected String clientTelephone;

    @DatabaseField(columnName = CLIENT_CONTACT)
    protected String clientContact;

    @DatabaseField(columnName = CLIENT_BILLING_ADDRESS)
    protected String clientBillingAddress;

    @DatabaseField(columnName = CLIENT_BILLING_ZIP)
    protected String clientBillingZip;

    @DatabaseField(columnName = CLIENT_BILLING_CITY)
    protected String clientBillingCity;

    /**
     * Like the shipping state below, this is a foreign key to the states table, read in full with
     * the estimate. Either may be null, as the column allows it.
     */
    @DatabaseField(columnName = CLIENT_BILLING_STATE, foreign = true, foreignAutoRefresh = true)
    protected StateEntity clientBillingState;

    @DatabaseField(columnName = CLIENT_SHIPPING_ADDRESS)
    protected String clientShippingAddress;

    @DatabaseField(columnName = CLIENT_SHIPPING_ZIP)
    protected String clientShippingZip;

    @DatabaseField(columnName = CLIENT_SHIPPING_CITY)
    protected String clientShippingCity;

    @DatabaseField(columnName = CLIENT_SHIPPING_STATE, foreign = true, foreignAutoRefresh = true)
    protected StateEntity clientShippingState;

    /**
     * NOT NULL and a primitive, so a new object saves false unless the value is set, and this
     * class offers no setter for it.
     */
    @DatabaseField(columnName = IS_PAID, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean isPaid;

    @DatabaseField(columnName = IS_DRAFT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean isDraft;

    /**
     * DataType.BIG_DECIMAL keeps the value as text, so its scale survives a save: 10.50 reads back
     * as 10.50, not 10.5. The column may be null, and so may the getter's result.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;

    @DatabaseField(columnName = TOTAL_TAX, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;

    @DatabaseField(columnName = TOTAL_ALL, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;

    @DatabaseField(columnName = INTERNAL_NOTES)
    protected String internalNotes;

    @DatabaseField(columnName = ESTIMATE_NOTES)
    protected String estimateNotes;

    /**
     * 'n' while the document is current, 'y' once it is deleted or replaced by an edit; the
     * numbering queries count only 'n' rows.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false)
    protected String deleted = "n";

    @DatabaseField(columnName = COLOR)
    protected String color;

    @DatabaseField(columnName = PO_NUMBER)
    protected String poNumber;

    /**
     * Auto-refreshed like the other foreign rows; null if the estimate has no page size stored.
     */
    @DatabaseField(columnName = PAGE_SIZE, foreign = true, foreignAutoRefresh = true)
    protected PageSizeEntity pageSize;

    /**
     * The lines, loaded with the estimate. Estimate.attachLazyProducts fills it for a new one.
     */
    @ForeignCollectionField(eager = true)
    protected ForeignCollection<EstimateProductEntity> estimateProducts;

    @DatabaseField(columnName = LOGO)
    protected String logo;

    /**
     * The settings row in force when the estimate was issued.
     */
    @DatabaseField(columnName = FLAG, foreign = true, foreignAutoRefresh = true)
    protected FlagEntity flag;

    /**
     * An Integer rather than an int, so the column can hold null and getLayout can return it;
     * unboxing that result without a check throws a NullPointerException.
     */
    @DatabaseField(columnName = LAYOUT)
    protected Integer layout;

    /**
     * Extra discount, a percentage of the total.
     */
    @DatabaseField(columnName = DISCOUNT, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal discount;

    /**
     * NOT NULL like the other booleans; false on a new object, with no setter here to change it.
     */
    @DatabaseField(columnName = SENT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean sent;

    /**
     * One of Estimate.TYPE_* (quotation, proforma, delivery challan).
     */
    @DatabaseField(columnName = TYPE)
    protected String type;

    /**
     * Follows the same rule as sent: stored as NOT NULL and false unless ORMLite reads true from
     * the row.
     */
    @DatabaseField(columnName = QUANTITY_NO_DECIMAL, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean quantityNoDecimal;

    @DatabaseField(columnName = HIDE_SHIPPING_DATE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean hideShippingDate;

    /**
     * ORMLite builds an estimate from a query result through this constructor and then fills the
     * fields directly.
     */
    public EstimateEntity() {
    }

    public int getId() {
        return id;
    }

    /**
     * The id decides which row an update, refresh or delete through the DAO addresses.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * No check is made here that the text holds a number, though the numbering checks cast it to
     * one.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public CompanyDetailsEntity getCompanyDetails() {
        return companyDetails;
    }

    /**
     * Setting a different company_details object changes only which row id is saved in
     * company_details_id; the company row itself is not written.
     */
    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }

    public ClientEntity getClient() {
        return client;
    }

    /**
     * Saving stores just the client's id. The copied client_* fields are separate, and this setter
     * does not fill them from the client.
     */
    public void setClient(ClientEntity client) {
        this.client = client;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientTelephone() {
        return clientTelephone;
    }

    public String getClientContact() {
        return clientContact;
    }

    public String getClientBillingAddress() {
        return clientBillingAddress;
    }

    public void setClientBillingAddress(String clientBillingAddress) {
        this.clientBillingAddress = clientBillingAddress;
    }

    public String getClientBillingZip() {
        return clientBillingZip;
    }

    public String getClientBillingCity() {
        return clientBillingCity;
    }

    public void setClientBillingCity(String clientBillingCity) {
        this.clientBillingCity = clientBillingCity;
    }

    public StateEntity getClientBillingState() {
        return clientBillingState;
    }

    public String getClientShippingAddress() {
        return clientShippingAddress;
    }

    public String getClientShippingZip() {
        return clientShippingZip;
    }

    public String getClientShippingCity() {
        return clientShippingCity;
    }

    public StateEntity getClientShippingState() {
        return clientShippingState;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    public void setTotalNoTax(BigDecimal totalNoTax) {
        this.totalNoTax = totalNoTax;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }

    public String getInternalNotes() {
        return internalNotes;
    }

    public String getEstimateNotes() {
        return estimateNotes;
    }

    /**
     * Returns the text flag, not a boolean. A new object returns "n" from the field initializer
     * until a row read from the database overwrites it.
     */
    public String getDeleted() {
        return deleted;
    }

    public String getColor() {
        return color;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public PageSizeEntity getPageSize() {
        return pageSize;
    }

    public void setPageSize(PageSizeEntity pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Null on an object made with new until ORMLite assigns a collection to it; for a row read
     * from the database it already holds every line, because the collection is eager.
     */
    public ForeignCollection<EstimateProductEntity> getEstimateProducts() {
        return estimateProducts;
    }

    public String getLogo() {
        return logo;
    }

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    public Integer getLayout() {
        return layout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    /**
     * May return null, since the field has no default, unlike a line's discount percentage, which
     * starts at 0.
     */
    public BigDecimal getDiscount() {
        return discount;
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * Returns null when no type was stored, since the field has no default.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isQuantityNoDecimal() {
        return quantityNoDecimal;
    }

    /**
     * Follows the same NOT NULL, false-by-default rule as the other flags.
     */
    public boolean isHideShippingDate() {
        return hideShippingDate;
    }
}
