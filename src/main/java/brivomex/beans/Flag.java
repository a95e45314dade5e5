/*
 * Holds one row of the "flags" settings table, which is a set of document-formatting options and
 * labels inherited from FlagEntity, and moves it to and from the database through ORMLite. The
 * static methods create, findLatest and update each build a fresh DAO on the connection source the
 * caller passes in. The Integer constructor instead uses the shared connection from Common and
 * loads the row with that id into the new object itself. getCopyTypeLabels turns a row's four
 * copy-type labels into a list of choices. equals and hashCode compare and hash the same setting
 * fields.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.FlagEntity;

/**
 * Persisted under the "flags" table name, although every DAO in this class is built for FlagEntity
 * and receives Flag objects through that supertype.
 */
@DatabaseTable(tableName = "flags")
public class Flag extends FlagEntity {

    /**
     * Assigned only in the Integer constructor, and only when a shared connection exists, so it
     * stays null in objects built any other way.
     */
    private Dao<FlagEntity, Integer> dao;
    /**
     * This initializer runs before the body of every constructor, so even the copy and no-argument
     * constructors call Common.connection.getConnection().
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Copies each setting from the given entity through its getters, so a Flag can be built from a
     * query result. A column added to FlagEntity but not listed here stays at its default in the
     * copy. Neither the dao field nor the connection source is taken from the entity.
     */
    public Flag(FlagEntity flagEntity) {
        this.id = flagEntity.getId();
        this.valueWithTax = flagEntity.getValueWithTax();
        this.showAddress = flagEntity.isShowAddress();
        this.invoiceLabel = flagEntity.getInvoiceLabel();
        this.taxInvoiceLabel = flagEntity.getTaxInvoiceLabel();
        this.retailInvoiceLabel = flagEntity.getRetailInvoiceLabel();
        this.exciseInvoiceLabel = flagEntity.getExciseInvoiceLabel();
        this.proformaLabel = flagEntity.getProformaLabel();
        this.challanLabel = flagEntity.getChallanLabel();
        this.poNumberLabel = flagEntity.getPoNumberLabel();
        this.estimateLabel = flagEntity.getEstimateLabel();
        this.productLabel = flagEntity.getProductLabel();
        this.quantityLabel = flagEntity.getQuantityLabel();
        this.priceLabel = flagEntity.getPriceLabel();
        this.totalWithoutDecimals = flagEntity.isTotalWithoutDecimals();
        this.totalInWords = flagEntity.isTotalInWords();
        this.showSignature = flagEntity.isShowSignature();
        this.replaceQuantity = flagEntity.isReplaceQuantity();
        this.showShipping = flagEntity.isShowShipping();
        this.shippingLabel = flagEntity.getShippingLabel();
        this.shippingPrice = flagEntity.getShippingPrice();
        this.replacePaypal = flagEntity.isReplacePaypal();
        this.hideAmount = flagEntity.isHideAmount();
        this.showDeliveryNoteAmount = flagEntity.isShowDeliveryNoteAmount();
        this.umLabel = flagEntity.getUmLabel();
        this.taxLabel = flagEntity.getTaxLabel();
        this.exciseDuty = flagEntity.getExciseDuty();
        this.showTaxColumn = flagEntity.isShowTaxColumn();
        this.showTaxPercentage = flagEntity.isShowTaxPercentage();
        this.showUmColumn = flagEntity.isShowUmColumn();
        this.showUPColumn = flagEntity.isShowUPColumn();
        this.decimals = flagEntity.getDecimals();
        this.indianFormat = flagEntity.isIndianFormat();
        this.documentPrefix = flagEntity.isDocumentPrefix();
        this.prefixSeparator = flagEntity.getPrefixSeparator();
        this.prefixAsDate = flagEntity.isPrefixAsDate();
        this.endFiscYear = flagEntity.isEndFiscYear();
        this.fiscYearStart = flagEntity.getFiscYearStart();
        this.pinCode = flagEntity.isPinCode();
        this.odtActivated = flagEntity.isOdtActivated();
        this.showContactName = flagEntity.isShowContactName();
        this.copyTypeOriginal = flagEntity.getCopyTypeOriginal();
        this.copyTypeDupl = flagEntity.getCopyTypeDupl();
        this.copyTypeTripl = flagEntity.getCopyTypeTripl();
        this.copyTypeQuadr = flagEntity.getCopyTypeQuadr();
        this.headerOnAllPages = flagEntity.isHeaderOnAllPages();
        this.showNetReceived = flagEntity.isShowNetReceived();
        this.allowA5MorePages = flagEntity.isAllowA5MorePages();
    }

    /**
     * Leaves every setting at its field default, and fills only connectionSource through the field
     * initializer.
     */
    public Flag() {
    }

    /**
     * Sets only valueWithTax; the id and all labels keep their defaults.
     */
    public Flag(boolean valueWithTax) {
        this.valueWithTax = valueWithTax;
    }

    /**
     * Loads the row whose key is id into this object. When there is no shared connection, nothing
     * happens and the object keeps its defaults.
     */
    public Flag(Integer id) {
        if (connectionSource != null) {
            try {
                dao = DaoManager.createDao(connectionSource, FlagEntity.class);
                // A null or zero id skips the lookup. The object then has a DAO but empty
                // settings, which makes this constructor usable for building a fresh row.
                if (id != null && id != 0) {
                    setId(id);
                    // refresh reads the row by the id that was just set and writes its columns
                    // into this object, so setId must come first.
                    dao.refresh(this);
                }
            } catch (Exception e) {
                // A failed DAO creation or refresh is printed and swallowed. The caller still gets
                // an object, with whatever fields were set before the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a new record to the flags table.
     */
    public static void create(JdbcConnectionSource connectionSource, Flag flag) throws SBDaoException, SQLException {
        // A new DAO is made on each call from the connection source given by the caller, not the
        // shared one held by instances. Errors reach the caller as SQLException.
        Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(connectionSource, FlagEntity.class);
        flagDao.create(flag);
    }

    /**
     * Returns the row with the highest id, which findLatest treats as the newest, wrapped as a
     * Flag through the copy constructor. It returns null when the table has no rows.
     */
    public static Flag findLatest(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(connectionSource, FlagEntity.class);
        // Sorting id in descending order and limiting the result to 1 makes the database return a
        // single row. For example, with ids 1, 4 and 7 the list holds only row 7.
        PreparedQuery<FlagEntity> pq = flagDao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<FlagEntity> list = flagDao.query(pq);
        // An empty list means the table is empty; that case falls through to return null instead
        // of throwing.
        if (list.size() > 0) {
            return new Flag(list.get(0));
        }
        return null;
    }

    /**
     * Builds the options for a copy-type choice. Index 0 is the fixed "Show Nothing" entry, and
     * indexes 1 to 4 are the original, duplicate, triplicate and quadruplicate labels in that
     * order. So an index picked from this array maps straight to a copy type, with 0 meaning none;
     * for example, index 2 gives getCopyTypeDupl.
     */
    public static String[] getCopyTypeLabels(FlagEntity flag) {

        // Stays null when no flag is given, so callers must check for null before reading entries.
        String[] copies = null;
        if (flag != null) {
            // Labels are copied as they are, including null ones, so the array always has five
            // slots when flag is non-null.
            copies = new String[]{"Show Nothing",
                        flag.getCopyTypeOriginal(),
                        flag.getCopyTypeDupl(),
                        flag.getCopyTypeTripl(),
                        flag.getCopyTypeQuadr()};
        }

        return copies;
    }

    /**
     * Writes all columns of the given object to the row with the same id, using a fresh DAO on the
     * caller's connection source.
     */
    public static void update(JdbcConnectionSource connectionSource, Flag flag) throws SBDaoException, SQLException {
        Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(connectionSource, FlagEntity.class);
        flagDao.update(flag);
    }

    /**
     * Combines the same fields that equals compares, so objects that are equal get the same hash.
     * The dao and connectionSource fields are left out of both.
     */
    @Override
    public int hashCode() {
        // Starts at 5, and each field multiplies the running value by 31 before adding its own
        // hash. For example, id 3 gives 5*31+3=158, and then valueWithTax true gives
        // 158*31+1=4899. Overflow wraps around as normal int arithmetic.
        int hash = 5;
        hash = 31 * hash + this.id;
        // A boolean adds 1 when true and 0 when false, and a null reference adds 0, so a null
        // label hashes the same as a label whose hashCode is 0.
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
        hash = 31 * hash + (this.allowA5MorePages ? 1 : 0);
        return hash;
    }

    /**
     * Two objects are equal only when all stored setting fields match. A null label matches only
     * another null, and a non-null label is compared with equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so a plain FlagEntity never equals a Flag even
        // with identical values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Flag other = (Flag) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.valueWithTax != other.valueWithTax) {
            return false;
        }
        if (this.showAddress != other.showAddress) {
            return false;
        }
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
        // The reference check covers the case where both values are null or the same object.
        // Otherwise a null on this side makes the objects unequal, and a non-null value is
        // compared with equals.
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
        if (this.showTaxPercentage != other.showTaxPercentage) {
            return false;
        }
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
        // decimals is checked last with the same rule as shippingPrice: either both references are
        // the same, or this value is non-null and equals the other.
        return this.decimals == other.decimals || (this.decimals != null && this.decimals.equals(other.decimals));
    }
}
