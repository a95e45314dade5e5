/*
 * Holds one row of the ORMLite-mapped "flags" table: the document options, such as whether values
 * include tax, the labels and columns shown on printed documents, number formatting,
 * document-number prefixes, fiscal-year handling and copy-type captions. Each persisted field is
 * bound to its column through the name constants, and ORMLite builds instances through the no-arg
 * constructor. Plain getters and setters expose every field. The copy constructor, hashCode and
 * equals each list all 48 fields by hand, so a new column needs its constant, its field and an
 * entry in each of those three places.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * Class that manage options like ValueWithTax, etc.
 *
 */
@DatabaseTable(tableName = "flags")
public class FlagEntity {

    /**
     * These strings are the column names of the flags table, not only lookup keys. Changing a
     * value renames the column, which existing databases and queries by name would no longer
     * match. Several values differ from their constant names (PIN_CODE is "use_pin_code"), so
     * refer to columns by constant.
     */
    public final static String ID = "id";
    public final static String VALUE_WITH_TAX = "value_with_tax";
    public final static String INVOICE_LABEL = "invoice_label";
    public static final String TAX_INVOICE_LABEL = "tax_invoice_label";
    public static final String RETAIL_INVOICE_LABEL = "retail_invoice_label";
    public static final String EXCISE_INVOICE_LABEL = "excise_invoice_label";
    public static final String PROFORMA_LABEL = "proforma_label";
    public static final String CHALLAN_LABEL = "challan_label";
    public static final String PO_NUMBER_LABEL = "po_number_label";
    public static final String ESTIMATE_LABEL = "estimate_label";
    public static final String PRODUCT_LABEL = "product_label";
    public static final String QUANTITY_LABEL = "quantity_label";
    public static final String PRICE_LABEL = "price_label";
    public final static String SHOW_ADDRESS = "show_address";
    public final static String TOTAL_WITHOUT_DECIMALS = "total_without_decimals";
    public final static String TOTAL_IN_WORDS = "total_in_words";
    public final static String SHOW_SIGNATURE = "show_signature";
    public final static String REPLACE_QUANTITY = "replace_quantity";
    public final static String SHOW_SHIPPING = "show_shipping";
    public final static String SHIPPING_LABEL = "shipping_label";
    public final static String SHIPPING_PRICE = "shipping_price";
    public final static String REPLACE_PAYPAL = "replace_paypal";
    public final static String HIDE_AMOUNT = "hide_amount";
    public final static String SHOW_DELIVERY_NOTE_AMOUNT = "show_delivery_note_amount";
    public final static String TAX_LABEL = "tax_label";
    public final static String UM_LABEL = "um_label";
    public final static String EXCISE_DUTY = "excise_duty";
    public final static String SHOW_UM_COLUMN = "show_um_column";
    public final static String SHOW_UP_COLUMN = "show_up_column";
    public final static String SHOW_TAX_COLUMN = "show_tax_column";
    public final static String SHOW_TAX_PERCENTAGE = "show_tax_percentage";
    public final static String DECIMALS = "decimals";
    public final static String INDIAN_FORMAT = "indian_format";
    public final static String PIN_CODE = "use_pin_code";
    public final static String DOCUMENT_PREFIX = "use_document_prefix";
    public final static String DOCUMENT_PREFIX_SEPARATOR = "prefix_separator";
    public final static String DATE_AS_PREFIX = "use_date_prefix";
    public final static String END_FISC_YEAR = "end_fisc_year";
    public final static String FISC_YEAR_START = "fisc_year_start";
    public final static String ODT_ACTIVATED = "odt_activated";
    public final static String SHOW_CONTACT_NAME = "show_contact_name";
    /**
     * These four copy-type columns are among the six columns declared with canBeNull = true; the
     * other five are copy_type_dupl, copy_type_tripl, copy_type_quadr, prefix_separator and
     * fisc_year_start, and the remaining columns other than id are non-null.
     */
    public static final String COPY_TYPE_ORIGINAL = "copy_type_original";
    public static final String COPY_TYPE_DUPLICATE = "copy_type_dupl";
    public static final String COPY_TYPE_TRIPLICATE = "copy_type_tripl";
    public static final String COPY_TYPE_QUADRUPLICATE = "copy_type_quadr";
    public static final String HEADER_ON_ALL_PAGES = "header_on_all_pages";
    public static final String SHOW_NET_RECEIVED = "show_net_received";
    public static final String ALLOW_A5_MORE_PAGES = "a5_more_pages";

    /**
     * The annotation gives no columnName, so ORMLite names the column after the field, "id". That
     * name matches the ID constant only because both are spelled the same, so renaming the field
     * would rename the column while ID stays "id". Because of generatedId, ORMLite takes the value
     * from the database-generated key when a row is created. The explicit columnDefinition
     * replaces the DDL ORMLite would otherwise generate for this column.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;

    //VAT options
    @DatabaseField(columnName = VALUE_WITH_TAX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean valueWithTax;

    //print options
    @DatabaseField(columnName = SHOW_ADDRESS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showAddress;

    /**
     * This is the first of the label strings marked canBeNull = false. No constructor here gives
     * labels a value, so they stay null unless they are copied from another instance or set with a
     * setter. When the table is built from these annotations, the column is NOT NULL, and a row
     * with a null label is rejected on insert.
     */
    @DatabaseField(columnName = INVOICE_LABEL, canBeNull = false)
    protected String invoiceLabel;

    @DatabaseField(columnName = TAX_INVOICE_LABEL, canBeNull = false)
    protected String taxInvoiceLabel;

    @DatabaseField(columnName = RETAIL_INVOICE_LABEL, canBeNull = false)
    protected String retailInvoiceLabel;

    @DatabaseField(columnName = EXCISE_INVOICE_LABEL, canBeNull = false)
    protected String exciseInvoiceLabel;

    @DatabaseField(columnName = PROFORMA_LABEL, canBeNull = false)
    protected String proformaLabel;

    @DatabaseField(columnName = CHALLAN_LABEL, canBeNull = false)
    protected String challanLabel;

    @DatabaseField(columnName = PO_NUMBER_LABEL, canBeNull = false)
    protected String poNumberLabel;

    @DatabaseField(columnName = ESTIMATE_LABEL, canBeNull = false)
    protected String estimateLabel;

    @DatabaseField(columnName = PRODUCT_LABEL, canBeNull = false)
    protected String productLabel;

    @DatabaseField(columnName = QUANTITY_LABEL, canBeNull = false)
    protected String quantityLabel;

    @DatabaseField(columnName = PRICE_LABEL, canBeNull = false)
    protected String priceLabel;

    @DatabaseField(columnName = SHIPPING_LABEL, canBeNull = false)
    protected String shippingLabel;

    @DatabaseField(columnName = TOTAL_WITHOUT_DECIMALS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean totalWithoutDecimals;

    @DatabaseField(columnName = TOTAL_IN_WORDS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean totalInWords;

    /**
     * Stored in the "show_signature" column through the SHOW_SIGNATURE constant. The value kept is
     * the one returned by isShowSignature.
     */
    @DatabaseField(columnName = SHOW_SIGNATURE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showSignature;
    
    @DatabaseField(columnName = REPLACE_QUANTITY, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean replaceQuantity;

    @DatabaseField(columnName = SHOW_SHIPPING, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showShipping;

    /**
     * This is a BigDecimal, so its scale is part of its identity. equals and hashCode use
     * BigDecimal's own methods, which means 5.0 and 5.00 make two otherwise identical entities
     * unequal.
     */
    @DatabaseField(columnName = SHIPPING_PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal shippingPrice;

    @DatabaseField(columnName = REPLACE_PAYPAL, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean replacePaypal;

    @DatabaseField(columnName = HIDE_AMOUNT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean hideAmount;
    
    @DatabaseField(columnName = SHOW_DELIVERY_NOTE_AMOUNT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showDeliveryNoteAmount;
    
    @DatabaseField(columnName = TAX_LABEL, canBeNull = false)
    protected String taxLabel;
    
    @DatabaseField(columnName = UM_LABEL, canBeNull = false)
    protected String umLabel;

    @DatabaseField(columnName = EXCISE_DUTY, canBeNull = false)
    protected String exciseDuty;
    
    @DatabaseField(columnName = SHOW_UM_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showUmColumn;
    
    @DatabaseField(columnName = SHOW_TAX_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showTaxColumn;
    
    @DatabaseField(columnName = SHOW_TAX_PERCENTAGE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showTaxPercentage;

    /**
     * The type is the boxed Integer rather than int, so the field is null until it is set, for
     * example after either the no-arg or the boolean constructor. Code that unboxes getDecimals()
     * while it is null throws a NullPointerException. Inserting a row while it is null breaks the
     * NOT NULL column built from canBeNull = false.
     */
    @DatabaseField(columnName = DECIMALS, canBeNull = false)
    protected Integer decimals;
    
    @DatabaseField(columnName = SHOW_UP_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showUPColumn;
    
    @DatabaseField(columnName = INDIAN_FORMAT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean indianFormat;

    @DatabaseField(columnName = PIN_CODE, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean pinCode;

    @DatabaseField(columnName = DOCUMENT_PREFIX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean documentPrefix;

    /**
     * This column is nullable, so a row may hold no separator even when documentPrefix is true.
     * Readers of getPrefixSeparator must handle null.
     */
    @DatabaseField(columnName = DOCUMENT_PREFIX_SEPARATOR, canBeNull = true)
    protected String prefixSeparator;

    @DatabaseField(columnName = DATE_AS_PREFIX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean prefixAsDate;

    @DatabaseField(columnName = END_FISC_YEAR, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean endFiscYear;

    /**
     * The value is stored as a plain, nullable String. This class neither parses nor checks its
     * format, so any date interpretation happens wherever it is read.
     */
    @DatabaseField(columnName = FISC_YEAR_START, canBeNull = true)
    protected String fiscYearStart;

    @DatabaseField(columnName = ODT_ACTIVATED, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean odtActivated;

    @DatabaseField(columnName = SHOW_CONTACT_NAME, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showContactName;
    
    @DatabaseField(columnName = COPY_TYPE_ORIGINAL, canBeNull = true)
    protected String copyTypeOriginal;
    
    @DatabaseField(columnName = COPY_TYPE_DUPLICATE, canBeNull = true)
    protected String copyTypeDupl;
    
    @DatabaseField(columnName = COPY_TYPE_TRIPLICATE, canBeNull = true)
    protected String copyTypeTripl;
    
    @DatabaseField(columnName = COPY_TYPE_QUADRUPLICATE, canBeNull = true)
    protected String copyTypeQuadr;
    
    @DatabaseField(columnName = HEADER_ON_ALL_PAGES, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean headerOnAllPages;
    
    @DatabaseField(columnName = SHOW_NET_RECEIVED, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showNetReceived;
    
    @DatabaseField(columnName = ALLOW_A5_MORE_PAGES, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean allowA5MorePages;
    
    //constructors

    public FlagEntity(FlagEntity flagEntity) {
    	// Copies every field, including id, so the new object refers to the same row and equals()
    	// on the source returns true. A null argument throws a NullPointerException on the first
    	// read. Every field is a primitive or an immutable String, BigDecimal or Integer, so
    	// copying the references leaves no mutable state shared between the two objects.
    	this.id = flagEntity.id;
        this.valueWithTax = flagEntity.valueWithTax;
        
        //print options
        this.showAddress = flagEntity.showAddress;
        this.invoiceLabel = flagEntity.invoiceLabel;
        this.taxInvoiceLabel = flagEntity.taxInvoiceLabel;
        this.retailInvoiceLabel = flagEntity.retailInvoiceLabel;
        this.exciseInvoiceLabel = flagEntity.exciseInvoiceLabel;
        this.proformaLabel = flagEntity.proformaLabel;
        this.challanLabel = flagEntity.challanLabel;
        this.poNumberLabel = flagEntity.poNumberLabel;
        this.estimateLabel = flagEntity.estimateLabel;
        this.productLabel = flagEntity.productLabel;
        this.quantityLabel = flagEntity.quantityLabel;
        this.priceLabel = flagEntity.priceLabel;
        this.totalWithoutDecimals = flagEntity.totalWithoutDecimals;
        this.totalInWords = flagEntity.totalInWords;
        this.showSignature = flagEntity.showSignature;
        this.replaceQuantity = flagEntity.replaceQuantity;
        this.showShipping = flagEntity.showShipping;
        this.shippingLabel = flagEntity.shippingLabel;
        this.shippingPrice = flagEntity.shippingPrice;
        this.replacePaypal = flagEntity.replacePaypal;
        this.hideAmount = flagEntity.hideAmount;
        this.showDeliveryNoteAmount = flagEntity.showDeliveryNoteAmount;
        this.taxLabel = flagEntity.taxLabel;
        this.umLabel = flagEntity.umLabel;
        this.exciseDuty = flagEntity.exciseDuty;
        this.showTaxColumn = flagEntity.showTaxColumn;
        this.showTaxPercentage = flagEntity.showTaxPercentage;
        this.showUmColumn = flagEntity.showUmColumn;
        this.decimals = flagEntity.decimals;
        this.showUPColumn = flagEntity.showUPColumn;
        this.indianFormat = flagEntity.indianFormat;
        this.documentPrefix = flagEntity.documentPrefix;
        this.prefixSeparator = flagEntity.prefixSeparator;
        this.prefixAsDate = flagEntity.prefixAsDate;
        this.endFiscYear = flagEntity.endFiscYear;
        this.fiscYearStart = flagEntity.fiscYearStart;
        this.pinCode = flagEntity.pinCode;
        this.odtActivated = flagEntity.odtActivated;
        this.showContactName = flagEntity.showContactName;
        this.copyTypeOriginal = flagEntity.copyTypeOriginal;
        this.copyTypeDupl = flagEntity.copyTypeDupl;
        this.copyTypeTripl = flagEntity.copyTypeTripl;
        this.copyTypeQuadr = flagEntity.copyTypeQuadr;
        this.headerOnAllPages = flagEntity.headerOnAllPages;
        this.showNetReceived = flagEntity.showNetReceived;
        // This is the last of the 48 field copies. A field added to the class but not here would
        // silently keep its default in copies, and the copy would then differ from the source
        // under equals.
        this.allowA5MorePages = flagEntity.allowA5MorePages;
    }

    
    /**
     * ORMLite needs this no-arg constructor to create instances when it maps query results. It
     * leaves id at 0, every boolean false and every reference, including decimals and
     * shippingPrice, null.
     */
    public FlagEntity(){}

    /**
     * Sets only valueWithTax. All other fields keep their Java defaults, so the non-null string,
     * BigDecimal and Integer columns must be set before such an object can be inserted.
     */
    public FlagEntity(boolean valueWithTax){
        this.valueWithTax = valueWithTax;
    }

    //getters and setters

    public int getId() {
        return id;
    }

    /**
     * The id is normally assigned by the database on create. Setting it by hand changes which row
     * an update or delete by id affects, and it also takes part in equals and hashCode.
     */
    public void setId(int id) {
        this.id = id;
    }

    public boolean getValueWithTax() {
        return valueWithTax;
    }

    public void setValueWithTax(boolean valueWithTax) {
        this.valueWithTax = valueWithTax;
    }

    public boolean isShowAddress() {
        return showAddress;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public String getInvoiceLabel() {
        return invoiceLabel;
    }

    public void setInvoiceLabel(String invoiceLabel) {
        this.invoiceLabel = invoiceLabel;
    }

    public String getTaxInvoiceLabel() {
        return taxInvoiceLabel;
    }

    public void setTaxInvoiceLabel(String taxInvoiceLabel) {
        this.taxInvoiceLabel = taxInvoiceLabel;
    }

    public String getRetailInvoiceLabel() {
        return retailInvoiceLabel;
    }

    public void setRetailInvoiceLabel(String retailInvoiceLabel) {
        this.retailInvoiceLabel = retailInvoiceLabel;
    }

    public String getExciseInvoiceLabel() {
        return exciseInvoiceLabel;
    }

    public void setExciseInvoiceLabel(String exciseInvoiceLabel) {
        this.exciseInvoiceLabel = exciseInvoiceLabel;
    }

    public String getProformaLabel() {
        return proformaLabel;
    }

    public void setProformaLabel(String proformaLabel) {
        this.proformaLabel = proformaLabel;
    }

    public String getChallanLabel() {
        return challanLabel;
    }

    public void setChallanLabel(String challanLabel) {
        this.challanLabel = challanLabel;
    }

    public String getPoNumberLabel() {
        return poNumberLabel;
    }

    public void setPoNumberLabel(String poNumberLabel) {
        this.poNumberLabel = poNumberLabel;
    }

    public String getEstimateLabel() {
        return estimateLabel;
    }

    public void setEstimateLabel(String estimateLabel) {
        this.estimateLabel = estimateLabel;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    public String getQuantityLabel() {
        return quantityLabel;
    }

    public void setQuantityLabel(String quantityLabel) {
        this.quantityLabel = quantityLabel;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    public boolean isTotalWithoutDecimals() {
        return totalWithoutDecimals;
    }

    public void setTotalWithoutDecimals(boolean totalWithoutDecimals) {
        this.totalWithoutDecimals = totalWithoutDecimals;
    }

    public boolean isTotalInWords() {
        return totalInWords;
    }

    public void setTotalInWords(boolean totalInWords) {
        this.totalInWords = totalInWords;
    }

    public boolean isShowSignature() {
        return showSignature;
    }

    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
    }

    public boolean isReplaceQuantity() {
        return replaceQuantity;
    }

    public void setReplaceQuantity(boolean replaceQuantity) {
        this.replaceQuantity = replaceQuantity;
    }

    public boolean isShowShipping() {
        return showShipping;
    }

    public void setShowShipping(boolean showShipping) {
        this.showShipping = showShipping;
    }

    public String getShippingLabel() {
        return shippingLabel;
    }

    public void setShippingLabel(String shippingLabel) {
        this.shippingLabel = shippingLabel;
    }

    /**
     * Returns the stored instance itself. BigDecimal is immutable, so callers cannot change this
     * entity through it.
     */
    public BigDecimal getShippingPrice() {
        return shippingPrice;
    }

    /**
     * The scale of the value passed in is kept, and it decides equality. For example, 10.5 and
     * 10.50 give different hashCode and equals results for otherwise equal entities.
     */
    public void setShippingPrice(BigDecimal shippingPrice) {
        this.shippingPrice = shippingPrice;
    }

    public boolean isReplacePaypal() {
        return replacePaypal;
    }

    public void setReplacePaypal(boolean replacePaypal) {
        this.replacePaypal = replacePaypal;
    }

    public boolean isHideAmount() {
        return hideAmount;
    }

    public void setHideAmount(boolean hideAmount) {
        this.hideAmount = hideAmount;
    }

    public boolean isShowDeliveryNoteAmount() {
        return showDeliveryNoteAmount;
    }

    public void setShowDeliveryNoteAmount(boolean showDeliveryNoteAmount) {
        this.showDeliveryNoteAmount = showDeliveryNoteAmount;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public void setTaxLabel(String taxLabel) {
        this.taxLabel = taxLabel;
    }

    public String getUmLabel() {
        return umLabel;
    }

    public void setUmLabel(String umLabel) {
        this.umLabel = umLabel;
    }

    public String getExciseDuty() {
        return exciseDuty;
    }

    public void setExciseDuty(String exciseDuty) {
        this.exciseDuty = exciseDuty;
    }

    public boolean isShowUmColumn() {
        return showUmColumn;
    }

    public void setShowUmColumn(boolean showUmColumn) {
        this.showUmColumn = showUmColumn;
    }

    public boolean isShowTaxColumn() {
        return showTaxColumn;
    }

    public void setShowTaxColumn(boolean showTaxColumn) {
        this.showTaxColumn = showTaxColumn;
    }

    public boolean isShowTaxPercentage() {
        return showTaxPercentage;
    }

    public void setShowTaxPercentage(boolean showTaxPercentage) {
        this.showTaxPercentage = showTaxPercentage;
    }

    /**
     * May return null when the value has not been set or loaded. Callers that need an int must
     * check before unboxing.
     */
    public Integer getDecimals() {
        return decimals;
    }

    public void setDecimals(Integer decimals) {
        this.decimals = decimals;
    }

    public boolean isShowUPColumn() {
        return showUPColumn;
    }

    public void setShowUPColumn(boolean showUPColumn) {
        this.showUPColumn = showUPColumn;
    }

    public boolean isIndianFormat() {
        return indianFormat;
    }

    public void setIndianFormat(boolean indianFormat) {
        this.indianFormat = indianFormat;
    }

    public boolean isDocumentPrefix() {
        return documentPrefix;
    }

    public void setDocumentPrefix(boolean documentPrefix) {
        this.documentPrefix = documentPrefix;
    }

    /**
     * Returns null when no separator is stored, because the column is nullable.
     */
    public String getPrefixSeparator() {
        return prefixSeparator;
    }

    public void setPrefixSeparator(String prefixSeparator) {
        this.prefixSeparator = prefixSeparator;
    }

    public boolean isPrefixAsDate() {
        return prefixAsDate;
    }

    public void setPrefixAsDate(boolean prefixAsDate) {
        this.prefixAsDate = prefixAsDate;
    }

    public boolean isEndFiscYear() {
        return endFiscYear;
    }

    public void setEndFiscYear(boolean endFiscYear) {
        this.endFiscYear = endFiscYear;
    }

    /**
     * Returns the raw stored string, which may be null, because this column allows nulls.
     */
    public String getFiscYearStart() {
        return fiscYearStart;
    }

    public void setFiscYearStart(String fiscYearStart) {
        this.fiscYearStart = fiscYearStart;
    }

    public boolean isPinCode() {
        return pinCode;
    }

    public void setPinCode(boolean pinCode) {
        this.pinCode = pinCode;
    }

    public boolean isOdtActivated() {
        return odtActivated;
    }

    public void setOdtActivated(boolean odtActivated) {
        this.odtActivated = odtActivated;
    }

    public boolean isShowContactName() {
        return showContactName;
    }

    public void setShowContactName(boolean showContactName) {
        this.showContactName = showContactName;
    }

    /**
     * This getter and the next three copy-type getters may return null, because their columns are
     * nullable.
     */
    public String getCopyTypeOriginal() {
        return copyTypeOriginal;
    }

    public void setCopyTypeOriginal(String copyTypeOriginal) {
        this.copyTypeOriginal = copyTypeOriginal;
    }

    public String getCopyTypeDupl() {
        return copyTypeDupl;
    }

    public void setCopyTypeDupl(String copyTypeDupl) {
        this.copyTypeDupl = copyTypeDupl;
    }

    public String getCopyTypeTripl() {
        return copyTypeTripl;
    }

    public void setCopyTypeTripl(String copyTypeTripl) {
        this.copyTypeTripl = copyTypeTripl;
    }

    public String getCopyTypeQuadr() {
        return copyTypeQuadr;
    }

    public void setCopyTypeQuadr(String copyTypeQuadr) {
        this.copyTypeQuadr = copyTypeQuadr;
    }

    public boolean isHeaderOnAllPages() {
        return headerOnAllPages;
    }

    public void setHeaderOnAllPages(boolean headerOnAllPages) {
        this.headerOnAllPages = headerOnAllPages;
    }

    public boolean isShowNetReceived() {
        return showNetReceived;
    }

    public void setShowNetReceived(boolean showNetReceived) {
        this.showNetReceived = showNetReceived;
    }

    public boolean isAllowA5MorePages() {
        return allowA5MorePages;
    }

    public void setAllowA5MorePages(boolean allowA5MorePages) {
        this.allowA5MorePages = allowA5MorePages;
    }

    @Override
    public int hashCode() {
        // Folds every field into an int, starting from 5 and multiplying by 31 before each field
        // is added. Booleans count as 1 or 0 and null references as 0. For example, with id 3 and
        // valueWithTax true, the first two steps give 31*5+3 = 158, then 31*158+1 = 4899. Int
        // overflow in later steps wraps around and does no harm. The result changes whenever a
        // setter changes a field, so an instance must not be changed while it is a key in a
        // hash-based collection.
        int hash = 5;
        // The order of these lines decides the value. Swapping two lines gives different hashes
        // for the same data, though equal objects still agree because every instance uses the same
        // order.
        hash = 31 * hash + this.id;
        hash = 31 * hash + (this.valueWithTax ? 1 : 0);
        hash = 31 * hash + (this.showAddress ? 1 : 0);
        hash = 31 * hash + (this.invoiceLabel != null ? this.invoiceLabel.hashCode() : 0);
        hash = 31 * hash + (this.taxInvoiceLabel != null ? this.taxInvoiceLabel.hashCode() : 0);
        hash = 31 * hash + (this.retailInvoiceLabel != null ? this.retailInvoiceLabel.hashCode() : 0);
        hash = 31 * hash + (this.exciseInvoiceLabel != null ? this.exciseInvoiceLabel.hashCode() : 0);
        hash = 31 * hash + (this.proformaLabel != null ? this.proformaLabel.hashCode() : 0);
        hash = 31 * hash + (this.challanLabel != null ? this.challanLabel.hashCode() : 0);
        hash = 31 * hash + (this.poNumberLabel != null ? this.poNumberLabel.hashCode() : 0);
        hash = 31 * hash + (this.estimateLabel != null ? this.estimateLabel.hashCode() : 0);
        hash = 31 * hash + (this.productLabel != null ? this.productLabel.hashCode() : 0);
        hash = 31 * hash + (this.quantityLabel != null ? this.quantityLabel.hashCode() : 0);
        hash = 31 * hash + (this.priceLabel != null ? this.priceLabel.hashCode() : 0);
        hash = 31 * hash + (this.shippingLabel != null ? this.shippingLabel.hashCode() : 0);
        hash = 31 * hash + (this.totalWithoutDecimals ? 1 : 0);
        hash = 31 * hash + (this.totalInWords ? 1 : 0);
        hash = 31 * hash + (this.showSignature ? 1 : 0);
        hash = 31 * hash + (this.replaceQuantity ? 1 : 0);
        hash = 31 * hash + (this.showShipping ? 1 : 0);
        // BigDecimal.hashCode depends on scale, which keeps this line consistent with the
        // scale-sensitive BigDecimal.equals used in equals.
        hash = 31 * hash + (this.shippingPrice != null ? this.shippingPrice.hashCode() : 0);
        hash = 31 * hash + (this.replacePaypal ? 1 : 0);
        hash = 31 * hash + (this.hideAmount ? 1 : 0);
        hash = 31 * hash + (this.showDeliveryNoteAmount ? 1 : 0);
        hash = 31 * hash + (this.taxLabel != null ? this.taxLabel.hashCode() : 0);
        hash = 31 * hash + (this.umLabel != null ? this.umLabel.hashCode() : 0);
        hash = 31 * hash + (this.exciseDuty != null ? this.exciseDuty.hashCode() : 0);
        hash = 31 * hash + (this.showUmColumn ? 1 : 0);
        hash = 31 * hash + (this.showUPColumn ? 1 : 0);
        hash = 31 * hash + (this.showTaxColumn ? 1 : 0);
        hash = 31 * hash + (this.showTaxPercentage ? 1 : 0);
        hash = 31 * hash + (this.indianFormat ? 1 : 0);
        hash = 31 * hash + (this.documentPrefix ? 1 : 0);
        hash = 31 * hash + (this.prefixSeparator != null ? this.prefixSeparator.hashCode() : 0);
        hash = 31 * hash + (this.prefixAsDate ? 1 : 0);
        hash = 31 * hash + (this.endFiscYear ? 1 : 0);
        // An Integer hashes to its own value, so decimals 2 adds 2 here. A null adds 0, just as 0
        // would.
        hash = 31 * hash + (this.decimals != null ? this.decimals.hashCode() : 0);
        hash = 31 * hash + (this.fiscYearStart != null ? this.fiscYearStart.hashCode() : 0);
        hash = 31 * hash + (this.pinCode ? 1 : 0);
        hash = 31 * hash + (this.odtActivated ? 1 : 0);
        hash = 31 * hash + (this.showContactName ? 1 : 0);
        hash = 31 * hash + (this.copyTypeOriginal != null ? this.copyTypeOriginal.hashCode() : 0);
        hash = 31 * hash + (this.copyTypeDupl != null ? this.copyTypeDupl.hashCode() : 0);
        hash = 31 * hash + (this.copyTypeTripl != null ? this.copyTypeTripl.hashCode() : 0);
        hash = 31 * hash + (this.copyTypeQuadr != null ? this.copyTypeQuadr.hashCode() : 0);
        hash = 31 * hash + (this.headerOnAllPages ? 1 : 0);
        hash = 31 * hash + (this.showNetReceived ? 1 : 0);
        // The last of the 48 field lines, which match the 48 fields compared in equals. A field
        // added only to equals or only here would break the rule that equal objects have equal
        // hashes.
        hash = 31 * hash + (this.allowA5MorePages ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument is never equal, as the Object.equals contract requires.
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass is never equal to a
        // plain FlagEntity, even if every field matches.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FlagEntity other = (FlagEntity) obj;
        // The id is compared first, so entities that hold the same settings but belong to
        // different rows are unequal. A copy made with the copy constructor passes this check.
        if (this.id != other.id) {
            return false;
        }
        if (this.valueWithTax != other.valueWithTax) {
            return false;
        }
        if (this.showAddress != other.showAddress) {
            return false;
        }
        // This null-safe pattern treats two nulls as equal and null against a value as unequal,
        // and calls String.equals only when this side is non-null. Every other String comparison
        // below uses the same pattern.
        if ((this.invoiceLabel == null) ? (other.invoiceLabel != null) : !this.invoiceLabel.equals(other.invoiceLabel)) {
            return false;
        }
        if ((this.taxInvoiceLabel == null) ? (other.taxInvoiceLabel != null) : !this.taxInvoiceLabel.equals(other.taxInvoiceLabel)) {
            return false;
        }
        if ((this.retailInvoiceLabel == null) ? (other.retailInvoiceLabel != null) : !this.retailInvoiceLabel.equals(other.retailInvoiceLabel)) {
            return false;
        }
        if ((this.exciseInvoiceLabel == null) ? (other.exciseInvoiceLabel != null) : !this.exciseInvoiceLabel.equals(other.exciseInvoiceLabel)) {
            return false;
        }
        if ((this.proformaLabel == null) ? (other.proformaLabel != null) : !this.proformaLabel.equals(other.proformaLabel)) {
            return false;
        }
        if ((this.challanLabel == null) ? (other.challanLabel != null) : !this.challanLabel.equals(other.challanLabel)) {
            return false;
        }
        if ((this.poNumberLabel == null) ? (other.poNumberLabel != null) : !this.poNumberLabel.equals(other.poNumberLabel)) {
            return false;
        }
        if ((this.estimateLabel == null) ? (other.estimateLabel != null) : !this.estimateLabel.equals(other.estimateLabel)) {
            return false;
        }
        if ((this.productLabel == null) ? (other.productLabel != null) : !this.productLabel.equals(other.productLabel)) {
            return false;
        }
        if ((this.quantityLabel == null) ? (other.quantityLabel != null) : !this.quantityLabel.equals(other.quantityLabel)) {
            return false;
        }
        if ((this.priceLabel == null) ? (other.priceLabel != null) : !this.priceLabel.equals(other.priceLabel)) {
            return false;
        }
        if ((this.shippingLabel == null) ? (other.shippingLabel != null) : !this.shippingLabel.equals(other.shippingLabel)) {
            return false;
        }
        if (this.totalWithoutDecimals != other.totalWithoutDecimals) {
            return false;
        }
        if (this.totalInWords != other.totalInWords) {
            return false;
        }
        if (this.showSignature != other.showSignature) {
            return false;
        }
        if (this.replaceQuantity != other.replaceQuantity) {
            return false;
        }
        if (this.showShipping != other.showShipping) {
            return false;
        }
        // The reference check treats two nulls, or the same instance, as equal. Otherwise a null
        // on this side fails, and a non-null value is compared with BigDecimal.equals, which
        // returns false for a null other side and for a different scale.
        if (this.shippingPrice != other.shippingPrice && (this.shippingPrice == null || !this.shippingPrice.equals(other.shippingPrice))) {
            return false;
        }
        if (this.replacePaypal != other.replacePaypal) {
            return false;
        }
        if (this.hideAmount != other.hideAmount) {
            return false;
        }
        if (this.showDeliveryNoteAmount != other.showDeliveryNoteAmount) {
            return false;
        }
        if ((this.taxLabel == null) ? (other.taxLabel != null) : !this.taxLabel.equals(other.taxLabel)) {
            return false;
        }
        if ((this.umLabel == null) ? (other.umLabel != null) : !this.umLabel.equals(other.umLabel)) {
            return false;
        }
        if ((this.exciseDuty == null) ? (other.exciseDuty != null) : !this.exciseDuty.equals(other.exciseDuty)) {
            return false;
        }
        if (this.showUmColumn != other.showUmColumn) {
            return false;
        }
        if (this.showUPColumn != other.showUPColumn) {
            return false;
        }
        if (this.showTaxColumn != other.showTaxColumn) {
            return false;
        }
        // Comparisons run in a different order from hashCode from here on, with pinCode and
        // showTaxPercentage moved. Order only changes which mismatch returns first, because every
        // field is checked before the method returns true.
        if (this.indianFormat != other.indianFormat) {
            return false;
        }
        if (this.pinCode != other.pinCode) {
            return false;
        }
        if (this.documentPrefix != other.documentPrefix) {
            return false;
        }
        if ((this.prefixSeparator == null) ? (other.prefixSeparator != null) : !this.prefixSeparator.equals(other.prefixSeparator)) {
            return false;
        }
        if (this.prefixAsDate != other.prefixAsDate) {
            return false;
        }
        if (this.endFiscYear != other.endFiscYear) {
            return false;
        }
        if (this.showTaxPercentage != other.showTaxPercentage) {
            return false;
        }
        if ((this.fiscYearStart == null) ? (other.fiscYearStart != null) : !this.fiscYearStart.equals(other.fiscYearStart)) {
            return false;
        }
        if (this.odtActivated != other.odtActivated) {
            return false;
        }
        if (this.showContactName != other.showContactName) {
            return false;
        }
        if ((this.copyTypeOriginal == null) ? (other.copyTypeOriginal != null) : !this.copyTypeOriginal.equals(other.copyTypeOriginal)) {
            return false;
        }
        if ((this.copyTypeDupl == null) ? (other.copyTypeDupl != null) : !this.copyTypeDupl.equals(other.copyTypeDupl)) {
            return false;
        }
        if ((this.copyTypeTripl == null) ? (other.copyTypeTripl != null) : !this.copyTypeTripl.equals(other.copyTypeTripl)) {
            return false;
        }
        if ((this.copyTypeQuadr == null) ? (other.copyTypeQuadr != null) : !this.copyTypeQuadr.equals(other.copyTypeQuadr)) {
            return false;
        }
        if (this.headerOnAllPages != other.headerOnAllPages) {
            return false;
        }
        if (this.showNetReceived != other.showNetReceived) {
            return false;
        }
        if (this.allowA5MorePages != other.allowA5MorePages) {
            return false;
        }
        // Integer values above the small cached range are usually distinct objects, so the
        // reference test alone would not be enough. The equals call compares the numeric values,
        // and two nulls pass through the reference test.
        if (this.decimals != other.decimals && (this.decimals == null || !this.decimals.equals(other.decimals))) {
            return false;
        }
        // Reached only when all 48 fields have matched, the same fields that hashCode combines.
        return true;
    }

}
