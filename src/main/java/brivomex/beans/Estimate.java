/*
 * Wraps a stored estimate row so it can be saved through an ORMLite DAO and rendered as a Jasper
 * report, for the three document types named by the TYPE_ constants. The constructors either copy
 * an entity's fields or reload a row by id. saveAll inserts the row and its pending product lines
 * in one transaction. It then links an invoice, retires a former row and moves that row's
 * payments, or creates a first payment. Static helpers query the estimate table for the last issue
 * date, PO-number use, numbering order, counts and the last layout. For printing, getDataForPrint
 * builds the line table in COLUMN_NAMES order, and getJasperParams builds header, client, tax and
 * total values from the flag, company details and payment totals.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.utils.SBStringUtils;

/**
 * Extends EstimateEntity, so every persisted column is an inherited field used directly below.
 * Implements Document, so report code can ask it for column names, row data, parameters, logo and
 * save path without knowing the document type.
 */
public class Estimate extends EstimateEntity implements Document {

    //Type possible values
    public static final String TYPE_QUOTE = "q";
    public static final String TYPE_PROFORMA = "p";
    public static final String TYPE_CHALLAN = "c";
    /**
     * Returned by getDocumentTypeName for all three types, so quotes, proformas and challans share
     * one document type name.
     */
    public static final String DOCUMENT_TYPE_NAME = "quotation";
    //Column names
    private static final String[] COLUMN_NAMES = new String[]{
        "NO",
        "PRODUCT",
        "DESCRIPTION",
        "UM",
        "QUANTITY",
        "PRICE",
        "DISCOUNT",
        "VALUE",
        "AMOUNT",
        "TAX_AMOUNT",
        "TAX_NAME",
        "BREAK"
    };              //connection sources
    /**
     * Set by the constructors or initDao. It stays null when no connection source existed at
     * construction or when DAO creation failed, and create, update, delete and queryById then
     * fail. Call initDao first in that case.
     */
    private Dao<EstimateEntity, Integer> dao;
    /**
     * Captured once from the shared Common connection when the object is built. saveAll, the
     * payment-transfer call and the payment-total lookups in getJasperParams all run against this
     * source.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    //products that are added using this method, are not saved only when is created whole object
    private List<EstimateProduct> lazyProducts = new ArrayList<EstimateProduct>();
    /**
     * Print id handed back to report code through the Document getter and setter; it starts at 0
     * and nothing here changes it except setDocumentPrintId.
     */
    private int documentPrintId = 0;
    /**
     * A nonzero value marks this estimate as the replacement of an earlier row. saveAll
     * soft-deletes that row and moves its payments here. Until then, getJasperParams reads paid
     * and advance totals from the former id, and isShowResend only returns true when this is set.
     */
    private Integer formerId = 0;
    /**
     * When set, saveAll records an EstimateConversion tying the newly created row to this invoice.
     */
    private Invoice invoice = null;
    /**
     * A first payment entered before saving. saveAll creates it only when there is no former row
     * and estimatePayment is also set. getJasperParams reads it earlier so that unsaved documents
     * can already show the advance.
     */
    private Payment payment = null;
    private EstimatePayment estimatePayment = null;

    /**
     * Builds a DAO-backed wrapper around a plain entity, typically a query result. this(0) creates
     * the DAO without a refresh, and every persisted field is then copied across. The
     * estimateProducts collection is shared with the source entity rather than rebuilt.
     * lazyProducts stays empty, formerId stays 0 and no payment or invoice is attached.
     */
    public Estimate(EstimateEntity estimateEntity) {
        this(0);
        id = estimateEntity.getId();
        number = estimateEntity.getNumber();
        issueDate = estimateEntity.getIssueDate();
        validUntil = estimateEntity.getValidUntil();
        companyDetails = estimateEntity.getCompanyDetails();
        client = estimateEntity.getClient();
        clientName = estimateEntity.getClientName();
        clientCode = estimateEntity.getClientCode();
        clientEmail = estimateEntity.getClientEmail();
        clientTelephone = estimateEntity.getClientTelephone();
        clientContact = estimateEntity.getClientContact();
        clientBillingAddress = estimateEntity.getClientBillingAddress();
        clientBillingZip = estimateEntity.getClientBillingZip();
        clientBillingCity = estimateEntity.getClientBillingCity();
        clientShippingAddress = estimateEntity.getClientShippingAddress();
        clientShippingZip = estimateEntity.getClientShippingZip();
        clientShippingCity = estimateEntity.getClientShippingCity();
        isPaid = estimateEntity.isPaid();
        isDraft = estimateEntity.isDraft();
        totalNoTax = estimateEntity.getTotalNoTax();
        totalTax = estimateEntity.getTotalTax();
        totalAll = estimateEntity.getTotalAll();
        internalNotes = estimateEntity.getInternalNotes();
        estimateNotes = estimateEntity.getEstimateNotes();
        deleted = estimateEntity.getDeleted();
        color = estimateEntity.getColor();
        poNumber = estimateEntity.getPoNumber();
        pageSize = estimateEntity.getPageSize();
        clientBillingState = estimateEntity.getClientBillingState();
        clientShippingState = estimateEntity.getClientShippingState();
        estimateProducts = estimateEntity.getEstimateProducts();
        logo = estimateEntity.getLogo();
        flag = estimateEntity.getFlag();
        layout = estimateEntity.getLayout();
        discount = estimateEntity.getDiscount();
        sent = estimateEntity.isSent();
        type = estimateEntity.getType();
        quantityNoDecimal = estimateEntity.isQuantityNoDecimal();
        hideShippingDate = estimateEntity.isHideShippingDate();
    }

    /**
     * Creates an empty unsaved estimate with a DAO; passing 0 skips the database refresh.
     */
    public Estimate() {
        this(0);
    }

    /**
     * With a nonzero id, the DAO refresh fills all persisted fields from the row with that id. A
     * null or 0 id leaves the defaults. Exceptions are printed and not rethrown, so a failed load
     * still returns an object whose fields may be partly or wholly unset.
     */
    public Estimate(Integer id) {
        if (connectionSource != null) {
            try {
                dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                if (id != null && id != 0) {
                    this.setId(id);
                    dao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-creates the DAO from the current shared connection. Use it when the object was built
     * while no connection source was available, so that create, update and delete have a DAO.
     */
    public void initDao() {
        try {
            dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only this row. Lazy products are not attached here; saveAll and createWithProducts
     * are the paths that also store the product lines.
     */
    public void create() throws Exception {
        dao.create(this);
    }

    /**
     * Looks up any estimate row by id through this object's DAO. The result is a plain entity, not
     * an Estimate, and is null when no row matches.
     */
    public EstimateEntity queryById(Integer id) throws Exception {
        return dao.queryForId(id);
    }

    public void update() throws Exception {
        dao.update(this);
    }

    public void delete() throws Exception {
        dao.delete(this);
    }

    /**
     * The order matters. The row and its products are created first so this.id holds the new key
     * before the conversion link, the payment transfer or the new payment refer to it. The
     * conversion, transfer and payment steps run outside the product transaction, so a failure
     * there leaves the estimate itself saved.
     */
    @Override
    public void saveAll() throws Exception {
        createWithProducts(connectionSource, this);
        if (this.invoice != null) {
            EstimateConversion ec = new EstimateConversion();
            ec.setEstimate(this);
            ec.setInvoice(invoice);
            ec.create();
        }

        // Replacement path: the former row is soft-deleted by setting deleted to 'y', which the
        // queries here filter out through deleted = 'n'. Its payments are then re-pointed to the
        // new id.
        if (this.formerId != 0) {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            final UpdateBuilder<EstimateEntity, Integer> updateBuilder = estimateDao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
            EstimatePayment.transferPayments(connectionSource, formerId, id);
        } else if (formerId == 0 && payment != null && estimatePayment != null) {
            payment.create();
            estimatePayment.setPayment(payment);
            estimatePayment.create();
        }
    }

    /**
     * Runs the insert of the estimate and its product lines in one ORMLite transaction. If either
     * step throws, callInTransaction rolls the whole unit back and rethrows the error wrapped as a
     * SQLException, so no header is left without its lines.
     */
    public static void createWithProducts(final JdbcConnectionSource connectionSource, final Estimate estimate) throws SBDaoException, SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable() {

            @Override
            public Object call() throws Exception {
                return saveInTransaction();
            }

            private Void saveInTransaction() throws Exception {
                Dao<EstimateEntity, Integer> dao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                // The row must exist before attachLazyProducts runs, because each product line is
                // stored against this estimate as its parent.
                dao.create(estimate);
                estimate.attachLazyProducts(connectionSource);

                return null;
            }
        });
    }

    /**
     * Returns the latest issue date among non-deleted estimates of every type, parsed with the
     * same date-only format used when numbers are checked. It falls back to the current time when
     * the table has no such rows, MAX returns null, or the query or parse fails.
     */
    public static Date getLastIssueDate(SBConnection connection) {
        Date ret = new Date();
        try {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
            GenericRawResults<String[]> rawResults = estimateDao.queryRaw("SELECT MAX(issue_date) from estimate where deleted='n'", new String[]{});
            List<String[]> results = rawResults.getResults();
            if (!results.isEmpty() && results.get(0).length > 0 && results.get(0)[0] != null) {
                return Common.dateOnlyFormat.parse(results.get(0)[0]);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Tells if an user is most likely to use po numbers or not Checks the last 3
     * documents and selects the most common
     *
     * @param connection
     * @return a boolean value, true = uses po numbers, false otherwise
     */
    public static boolean usesPoNumbers(SBConnection connection) {
        // Starts as true, but that value is returned only when the query throws. A successful
        // query always returns the vote result below.
        boolean ret = true;
        try {
            Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
            GenericRawResults<String> rawResults = estimatesDao.queryRaw("SELECT po_number from estimate ORDER BY id DESC LIMIT 3", new RawRowMapper<String>() {

                public String mapResult(String[] columnNames, String[] resultColumns) {
                    return resultColumns[0] == null ? "" : resultColumns[0]; // a null row would end the results with an error
                }

                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return mapResult(columnNames, resultColumns);
                }
            }, new String[]{});

            int yes = 0;
            int no = 0;

            List<String> poList = rawResults.getResults();
            for (String po : poList) {
                if (po == null || po.isEmpty()) {
                    no++;
                } else {
                    yes++;
                }
            }
            // Majority vote over at most three rows, so a tie counts as no. Examples: two filled
            // and one empty gives true; one filled and one empty gives false; an empty table gives
            // 0 > 0, which is false.
            return yes > no;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * ORMLite refresh returns the number of rows loaded. A 0 means no row has that id, so null is
     * returned instead of an empty object, and a null id also gives null. Deleted rows are still
     * loaded.
     */
    public static Estimate loadById(final JdbcConnectionSource connectionSource, Integer id) throws Exception {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        if (id != null) {
            Estimate estimate = new Estimate();
            estimate.setId(id);
            int refresh = estimateDao.refresh(estimate);
            if (refresh != 0) {
                return estimate;
            }
        }
        return null;
    }

    /**
     * Picks the row with the highest id, deleted rows included, and wraps it with the copying
     * constructor. It queries through the shared Common connection and returns null when the table
     * is empty.
     */
    public static Estimate loadLast(final JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<EstimateEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new Estimate(list.get(0));
        }
        return null;
    }

    /**
     * The number is bound through a SelectArg, so it reaches the database as a query parameter.
     * Only non-deleted rows of the given type match, and when several do, the first one the
     * database returns is used.
     */
    public static Estimate loadByNumber(final JdbcConnectionSource connectionSource, String number, String type) throws Exception {
        SelectArg selectArg = new SelectArg();
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = estimateDao.queryBuilder().where().eq("number", selectArg).and().eq("deleted", "n").and().eq("type", type).prepare();
        selectArg.setValue(number);
        List<EstimateEntity> list = estimateDao.query(pq);
        if (list != null && list.size() > 0) {
            return new Estimate(list.get(0));
        }
        return null;
    }

    /**
     * Answers whether a non-deleted document of the same type, issued before the given date,
     * already carries a larger number, which means the new number would break the rising order.
     * Example: saving number 15 dated D returns true if a row numbered 20 has an issue date before
     * D.
     */
    public static boolean hasNumberAbove(final JdbcConnectionSource connectionSource, String number, Date date, String type) throws Exception {

        // Numbers with any non-digit character are not compared at all and report no conflict,
        // because the query casts number to an integer.
        if (Common.hasNonDigits(number)) {
            return false;
        }

        Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        // The date is compared as text in the date-only format that getLastIssueDate also parses,
        // so stored issue_date values must use that same format.
        GenericRawResults<String[]> queryRaw = estimatesDao.queryRaw("SELECT count(*) FROM estimate WHERE CAST(number as integer) > " + number + " AND issue_date < ? AND deleted = 'n'" + " AND type = ?", Common.dateOnlyFormat.format(date), type);
        List<String[]> results = queryRaw.getResults();
        // count(*) always yields one row, with the count as text in its first column.
        return Integer.parseInt(results.get(0)[0]) > 0;
    }

    /**
     * Mirror of hasNumberAbove: true when a non-deleted document of this type issued after the
     * given date carries a smaller number. Example: number 15 dated D conflicts with number 12
     * dated after D.
     */
    public static boolean hasNumberBelow(final JdbcConnectionSource connectionSource, String number, Date date, String type) throws Exception {

        if (Common.hasNonDigits(number)) {
            return false;
        }

        Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        GenericRawResults<String[]> queryRaw = estimatesDao.queryRaw("SELECT count(*) FROM estimate WHERE CAST(number as integer) < " + number + " AND issue_date > ? AND deleted = 'n'" + " AND type = ?", Common.dateOnlyFormat.format(date), type);
        List<String[]> results = queryRaw.getResults();
        return Integer.parseInt(results.get(0)[0]) > 0;
    }

    /**
     * Counts every estimate row of every type, including soft-deleted ones.
     */
    public static long countAll(SBConnection connection) throws SBDaoException, SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
        return estimateDao.countOf();
    }

    public Dao<EstimateEntity, Integer> getMainDao() {
        return dao;
    }

    public void setMainDao(Dao<EstimateEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

    public List<EstimateProduct> getLazyProducts() {
        return lazyProducts;
    }

    public void setLazyProducts(List<EstimateProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Queues a line in memory only. Nothing is written until saveAll or createWithProducts calls
     * attachLazyProducts.
     */
    public void addLazyProduct(EstimateProduct product) {
        lazyProducts.add(product);
    }

    /**
     * Removal goes through List.remove, so it matches by the product's equals method.
     */
    public void removeLazyProduct(EstimateProduct product) {
        lazyProducts.remove(product);
    }

    /**
     * Replaces estimateProducts with an empty ORMLite foreign collection bound to this row. Adding
     * to such a collection inserts each item into the database with this estimate as its parent.
     * The row must therefore already exist, and any lines previously loaded in estimateProducts
     * are dropped from this object.
     */
    public void attachLazyProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        estimateDao.assignEmptyForeignCollection(this, "estimateProducts");
        for (EstimateProduct item : lazyProducts) {
            estimateProducts.add(item);
        }
    }

    /**
     * Returns the layout of the highest-id row, deleted rows included, so a new document can reuse
     * the last chosen layout. It returns 1 when no estimate exists.
     */
    public static int getLastLayout(final JdbcConnectionSource connectionSource) throws Exception {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = estimateDao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<EstimateEntity> list = estimateDao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        }
        return 1;
    }

    @Override
    public String getSerie() {
        return null;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public Integer getDocumentPrintId() {
        return documentPrintId;
    }

    @Override
    public void setDocumentPrintId(int printId) {
        this.documentPrintId = printId;
    }

    @Override
    public String[] getColumnsNames() {
        return COLUMN_NAMES;
    }

    @Override
    public Object[][] getDataForPrint() {
        // The AMOUNT column shows the line total with tax only when the flag asks for it. Without
        // a flag it shows the total without tax.
        boolean valueWithTax = false;
        if (this.getFlag() != null) {
            valueWithTax = this.getFlag().getValueWithTax();
        }
        NumberFormat nf = NumberFormat.getInstance();
        // Every money value is formatted with exactly the flag's number of decimals, or 2 when
        // there is no flag. Example: with 3 decimals, 12.5 prints as 12.500.
        nf.setMinimumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals());
        nf.setMaximumFractionDigits(this.getFlag() == null ? 2 : this.getFlag().getDecimals());
        ArrayList<String[]> data = new ArrayList<String[]>();

        int no = 1;
        if (estimateProducts != null) {
            for (EstimateProductEntity invEntity : estimateProducts) {
                String descriptionProduct;
                boolean hasDescription = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                descriptionProduct = hasDescription ? invEntity.getDescription() : "";
                String total = "";
                // Tax label of the form name, space, percentage, percent sign, e.g. a 5 percent
                // tax named GST gives "GST 5%".
                String strTax = invEntity.getTax().getTaxName() + " " + invEntity.getTax().getTaxPercentage() + "%";
                // An empty string when the line has no discount. Otherwise saved lines read, for
                // example, "-Discount 10%".
                String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-Discount " + invEntity.getDiscountPercentage() + "%";
                if (valueWithTax) {
                    total = SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getTotalAll()));
                } else {
                    total = SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getTotalNoTax()));
                }
                // Element order must match COLUMN_NAMES. TAX_AMOUNT is totalAll minus totalNoTax,
                // e.g. 118 minus 100 gives 18. The BREAK column is always "0".
                data.add(new String[]{
                    String.valueOf(no),
                    invEntity.getName(),
                    descriptionProduct,
                    invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit(),
                    invEntity.getQuantity().toPlainString(),
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getPrice())),
                    strDiscount,
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getTotalNoTax())),
                    total,
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()))),
                    strTax,
                    "0"
                });
                no++;
            }
        } else if (lazyProducts != null) {
            for (EstimateProduct invEntity : lazyProducts) {
                String descriptionProduct;
                boolean hasDescription = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                descriptionProduct = hasDescription ? invEntity.getDescription() : "";
                String total = "";
                String strTax = invEntity.getTax().getTaxName() + " " + invEntity.getTax().getTaxPercentage() + "%";
                // Unlike the saved-line loop, lazy lines show only the signed percentage, e.g.
                // "-10%" without the word Discount.
                String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0 ? "" : "-" + invEntity.getDiscountPercentage() + "%";
                if (valueWithTax) {
                    total = SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getTotalAll()));
                } else {
                    total = SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getTotalNoTax()));
                }
                data.add(new String[]{
                    String.valueOf(no),
                    invEntity.getName(),
                    descriptionProduct,
                    invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit(),
                    invEntity.getQuantity().toPlainString(),
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getPrice())),
                    strDiscount,
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getTotalNoTax())),
                    total,
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(),nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()))),
                    strTax,
                    "0"
                });
                no++;
            }
        }

        //for the print the array cant be empty
        if (data.isEmpty()) {
            // Twelve blanks, one for each entry of COLUMN_NAMES, so the report receives a single
            // empty row rather than no rows.
            data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", ""});
        }

        return data.toArray(new String[][]{});
    }

    @Override
    public Object[][] getDataForPrintAlb() {
        return null;
    }

    @Override
    public Integer getLayout() {
        return super.getLayout();
    }

    @Override
    public void setLayout(Integer layout) {
        super.setLayout(layout);
    }

    @Override
    public Map<String, Object> getJasperParams() {
        boolean totalWithoutDecimals = false;
        boolean totalInWords = false;
        boolean showSignature = false;
        boolean showShipping = false;
        boolean hideAmount = false;
        boolean showUmColumn = false;
        boolean showTaxPercentage = false;
        boolean showPriceColumn = false;
        boolean showQuantityColumn = false;
        boolean showTaxColumn = false;
        boolean showDNAmountColumn = false;

        // Without a flag every switch stays false. Total in words also needs the "india" config
        // value to be anything but "free".
        if (this.getFlag() != null) {
            totalWithoutDecimals = this.getFlag().isTotalWithoutDecimals();
            totalInWords = this.getFlag().isTotalInWords() && !Common.config.getValue("india").equals("free");
            showSignature = this.getFlag().isShowSignature();
            showShipping = this.getFlag().isShowShipping();
            hideAmount = this.getFlag().isHideAmount();
            showTaxPercentage = this.getFlag().isShowTaxPercentage();
            showUmColumn = this.getFlag().isShowUmColumn();
            // The quantity column is hidden exactly when the flag replaces quantity.
            showQuantityColumn = !this.getFlag().isReplaceQuantity();
            showPriceColumn = this.getFlag().isShowUPColumn();
            showTaxColumn = this.getFlag().isShowTaxColumn();
            showDNAmountColumn = this.getFlag().isShowDeliveryNoteAmount();
        }

        // generalPrecision drives line-level values such as subtotal, taxes, advance and amount
        // received. The separate totalPrecision below is used for the grand total and amount due.
        int generalPrecision = getFlag() == null ? 2 : getFlag().getDecimals();
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);

        // Total precision is 0 when totals are printed without decimals, otherwise the flag's
        // decimals, or 2 without a flag. Example: with decimals 2, a total of 1234.567 prints as
        // 1235 under totalWithoutDecimals and 1234.57 otherwise.
        int totalPrecision = totalWithoutDecimals ? 0 : getFlag() == null ? 2 : getFlag().getDecimals();
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);

        CompanyDetailsEntity cd = companyDetails;

        Map<String, Object> params = new HashMap<String, Object>();

        //labels
        params.put("detail_no", "No");
        // These labels read the flag field directly, so from here on a flag must be present.
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_price", flag.getPriceLabel());
        params.put("detail_tax", flag.getTaxLabel());
        params.put("detail_amount", "Amount");
        params.put("show_ship_to", flag.isShowAddress());
        params.put("show_tax_percentage", showTaxPercentage);
        params.put("show_um_column", showUmColumn);
        params.put("show_price_column", showPriceColumn);
        params.put("show_quantity_column", showQuantityColumn);
        params.put("show_tax_column", showTaxColumn);
        // The delivery-note amount column follows the flag only for challans. Every other type
        // always shows it.
        if (type.equals(TYPE_CHALLAN)) {
            params.put("show_dn_amount_column", showDNAmountColumn);
        } else {
            params.put("show_dn_amount_column", true);
        }

        if (cd.getCurrency() != null) {
            params.put("currency_symbol", cd.getCurrency().getSymbol());
        } else {
            params.put("currency_symbol", "");
        }

        //title_txt_document
        if (type.equals(TYPE_QUOTE)) {
            // A type other than the three constants puts no title_txt_document key at all.
            params.put("title_txt_document", SBStringUtils.formatLabel(flag.getEstimateLabel()));
        } else if (type.equals(TYPE_PROFORMA)) {
            params.put("title_txt_document", SBStringUtils.formatLabel(flag.getProformaLabel()));
        } else if (type.equals(TYPE_CHALLAN)) {
            params.put("title_txt_document", SBStringUtils.formatLabel(flag.getChallanLabel()));
        }
        //title_document_numbrer
        if (this.number != null) {
            params.put("title_document_numbrer", this.number);
        } else {
            params.put("title_document_numbrer", "");
        }

        //title_amount_due
        BigDecimal totalPaid = BigDecimal.ZERO;
        // totalPaid stays zero when there is no total. It is reused much later for the Amount
        // Received line.
        params.put("title_txt_amount_due", "Amount Due");
        if (this.totalAll != null) {
            // Before the first save, a pending estimatePayment supplies the paid amount. Otherwise
            // stored payments are summed for the former row while one exists, because its payments
            // move to this id only when saveAll runs.
            if (formerId == 0 && estimatePayment != null) {
                totalPaid = estimatePayment.getAmount().setScale(totalPrecision, RoundingMode.HALF_UP);
            } else {
                totalPaid = EstimatePayment.getTotalPaid(connectionSource, formerId != 0 ? formerId : id, totalPrecision);
            }
            // Under totalWithoutDecimals the total is rounded before paid is subtracted. Example:
            // total 1000.60 and paid 200 give a due amount of 801.
            BigDecimal localTotalAll = totalWithoutDecimals ? this.totalAll.setScale(totalPrecision, RoundingMode.HALF_UP) : this.totalAll;
            String amountDue = SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfTotal.format(localTotalAll.subtract(totalPaid).setScale(totalPrecision, RoundingMode.HALF_UP)));
            // When isPaid is set the header shows total minus paid; otherwise it shows the whole
            // total at totalPrecision.
            String t = isPaid ? amountDue : SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("title_amount_due", t);
        } else {
            params.put("title_amount_due", "");
        }

        //showAmountDue
        params.put("showAmountDue", true);
        // Hiding the amount nulls both the label and the value and turns showAmountDue off,
        // overriding the values set just above.
        if (hideAmount) {
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("title_txt_amount_due", null);
        }

        if (issueDate != null) {
            params.put("title_txt_document_date", "Date");
            params.put("title_document_date", Common.dateFormat.format(issueDate));
        } else {
            params.put("title_txt_document_date", "");
            params.put("title_document_date", "");
        }

        // this is for shipping date
        if (validUntil != null && !this.hideShippingDate) {
            // The same validUntil date is labelled Shipping Date for challans and Valid Until for
            // the other types. Both keys are blank when the date is missing or hideShippingDate is
            // set.
            params.put("title_due_date", Common.dateFormat.format(validUntil));
            params.put("title_txt_due_date", type.equals(Estimate.TYPE_CHALLAN) ? "Shipping Date" : "Valid Until");
        } else {
            params.put("title_due_date", "");
            params.put("title_txt_due_date", "");
        }


        //title_po_number
        if (poNumber != null && !poNumber.isEmpty()) {
            try {
                // The PO label comes from the latest stored Flag record, not from this estimate's
                // flag. If that lookup fails, the error is logged and a fixed label is used.
                Flag flagLocal = Flag.findLatest(Common.connection.getConnection());
                params.put("title_txt_po_number", flagLocal.getPoNumberLabel());
            } catch (Exception ex) {
                Logger.getLogger(Estimate.class.getName()).log(Level.SEVERE, null, ex);
                params.put("title_txt_po_number", "P.O. Number");
            }
            // The ampersand escaping applied to report text elsewhere also applies to the PO
            // number.
            params.put("title_po_number", poNumber.replaceAll("&", "&amp;"));
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }

        if (companyDetails != null) {

            //logo
            String logoLocal = getLogo();
            // The "smart_edit_mode" marker is not a file name. It clears the stored logo field,
            // while logoLocal keeps the marker until it is resolved below.
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }

            //use company one when creating new and logo is not set
            if (this.getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                // An unsaved document (id 0 or less) without a logo takes the company logo, unless
                // the marker was present, in which case it gets none.
                logoLocal = logoLocal != null && logoLocal.equals("smart_edit_mode") ? "" : companyDetails.getLogo();
            }
            // This writes back into the persisted logo field, so building parameters changes the
            // object, including its hashCode and equals result.
            logo = logoLocal;

            // The logo path is passed only when that file actually exists under the logos
            // directory; otherwise the report gets an empty string.
            if (logoLocal != null && !logoLocal.isEmpty() && new File(Common.logosDir + logoLocal).isFile()) {
                params.put("title_logo", Common.logosDir + logoLocal);
            } else {
                params.put("title_logo", "");
            }

            //complete address with zip & location
            StringBuilder zipSb = new StringBuilder();
            // Builds a suffix such as ", Zip 12345". The country setting chooses "Postal Code" for
            // Canada and the United Kingdom; otherwise the flag's PIN setting picks "PIN Code"
            // over "Zip". An empty or missing zip gives an empty suffix.
            if (companyDetails.getZip() != null && !companyDetails.getZip().isEmpty()) {
                zipSb.append(", ");
                if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                    zipSb.append("Postal Code ");
                } else if (getFlag().isPinCode()) {
                    zipSb.append("PIN Code ");
                } else {
                    zipSb.append("Zip ");
                }
                zipSb.append(companyDetails.getZip());
            } else {
                zipSb.append("");
            }
            String zip = zipSb.toString();
            String address = "";
            if (companyDetails.getAddress() != null && !companyDetails.getAddress().isEmpty()) {
                address = companyDetails.getAddress();
            }
            // Ampersands are escaped to &amp; in text that goes into the report's markup fields.
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            // Phone, email and website are passed as stored, with no escaping and no null
            // replacement; fax is always blank.
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());

            // Location reads city, state, zip suffix, country, e.g. "Leeds, West Yorkshire, Postal
            // Code LS1, United Kingdom". No title_provider_location key is put when the company
            // has no state record.
            StateEntity state = companyDetails.getState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s = s + ", " + state.getState();
                }

                //remove commas if necessary
                if (s.isEmpty()) {
                    // With no city or state text the leading ", " of the zip suffix is dropped.
                    // For example, "Zip 12345, Country" is printed instead of ", Zip 12345,
                    // Country".
                    zip = zip.replace(", ", "");
                }

                s = s + zip;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s = s + ", " + state.getCountry();
                }
                params.put("title_provider_location", s.replace("&", "&amp;"));
            }

            //title_provider_additional_details
            String details = "";
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails();
            }
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                // Each identifier goes on its own line after any text already present. Example:
                // empty details with TIN T1 and PAN P1 give "TIN: T1" and "PAN: P1" on two lines.
                details += ((!details.isEmpty() ? "\nTIN: " : "TIN: ") + companyDetails.getTin());
            }
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details += ((!details.isEmpty() ? "\nService Tax No: " : "Service Tax No: ") + companyDetails.getStn());
            }
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details += ((!details.isEmpty() ? "\nPAN: " : "PAN: ") + companyDetails.getPan());
            }
            params.put("title_provider_additional_details", details.replace("&", "&amp;"));
        } else {
            // Without company details every provider key is blank, except
            // title_provider_additional_details, which is not put at all.
            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_email", "");
            params.put("title_provider_web", "");
        }

        //--------------------------------------------------------------------------
        //panel cliente
        if (TYPE_QUOTE.equals(type)) {
            // Only quotes use the Quote heading; proformas, challans and any other type get Bill
            // to.
            params.put("title_billing_title", "Quote to:");
        } else {
            params.put("title_billing_title", "Bill to:");
        }

        if (this.clientName != null) {
            params.put("title_billing_company_name", this.clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_company_name", "");
        }

        //title_billing_contact_name
        params.put("title_billing_contact_name", "");

        //direccion
        StringBuilder zipSb = new StringBuilder();
        // Same zip wording rules as the provider block, applied to the billing zip.
        if (clientBillingZip != null && !clientBillingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (this.getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(clientBillingZip);
        } else {
            zipSb.append("");
        }
        String zipB = zipSb.toString();

        if ((clientBillingAddress != null && !clientBillingAddress.isEmpty())) {
            params.put("title_billing_address", clientBillingAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_address", "");
        }

        //-detail
        if (this.clientTelephone != null) {
            params.put("title_billing_phone", this.clientTelephone.trim());
        } else {
            params.put("title_billing_phone", "");
        }

        //title_billing_fax
        params.put("title_billing_fax", "");

        //-title_billing_web
        params.put("title_billing_web", "");

        // Blank by default; it is replaced only when a client is linked and a billing state is
        // stored.
        params.put("title_billing_location", "");

        //get client
        if (client != null) {
            // The state comes from the estimate's own billing fields. The client link only decides
            // whether this block runs at all.
            StateEntity state = this.getClientBillingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s = s + ", " + state.getState();
                }

                //remove commas if necessary
                if (s.isEmpty()) {
                    zipB = zipB.replace(", ", "");
                }

                s = s + zipB;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s = s + ", " + state.getCountry();
                }
                //location
                params.put("title_billing_location", s.replace("&", "&amp;"));
            }

            //title_client_additional_details
            String clientDetails = "";
            if (client.getDetailsPublic() != null && !client.getDetailsPublic().isEmpty()) {
                clientDetails = (clientDetails + "" + client.getDetailsPublic());
            }

            //add vat, panno or vattin to client details
            StringBuilder sb = new StringBuilder();
            // Identifiers are joined with ", ", e.g. VAT V1 and TIN T2 give "VAT no V1, TIN: T2".
            // This text goes on a new line after the client's public details when those exist.
            boolean vatExists = false;
            if (client.getVatNumber() != null && !client.getVatNumber().isEmpty()) {
                vatExists = true;
                sb.append("VAT no ");
                sb.append(client.getVatNumber());
            }
            boolean panExists = false;
            if (client.getPan() != null && !client.getPan().isEmpty()) {
                if (vatExists) sb.append(", ");
                sb.append("PAN no ");
                sb.append(client.getPan());
                panExists = true;
            }
            if (client.getTin() != null && !client.getTin().isEmpty()) {
                if (vatExists || panExists) sb.append(", ");
                sb.append("TIN: ");
                sb.append(client.getTin());
            }
            if (!sb.toString().isEmpty())
                clientDetails += (!clientDetails.isEmpty() ? "\n" : "") + sb.toString();

            // This key is put only when a client is linked; otherwise the report receives no value
            // for it.
            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
        }

        //-----------------------------------------------------------------
        //panel shipping
        if (clientName != null) {
            // The shipping block repeats the client name; there is no separate shipping name.
            params.put("title_shipping_company_name", this.clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_company_name", "");
        }

        params.put("title_shipping_contact_name", "");

        //----direccion
        zipSb = new StringBuilder();
        // Same zip wording rules again, for the shipping zip.
        if (clientShippingZip != null && !clientShippingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (this.getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(clientShippingZip);
        } else {
            zipSb.append("");
        }
        String zipS = zipSb.toString();

        if ((clientShippingAddress != null && !clientShippingAddress.isEmpty())) {
            params.put("title_shipping_address", clientShippingAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_address", "");
        }

        //-detail
        if (this.clientTelephone != null) {
            // There is no separate shipping phone; the client telephone is repeated.
            params.put("title_shipping_phone", this.clientTelephone.trim());
        } else {
            params.put("title_shipping_phone", "");
        }

        //title_shipping_fax
        params.put("title_shipping_fax", "");
        //-title_shipping_web
        params.put("title_shipping_web", "");

        params.put("title_shipping_location", "");

        //estado
        if (client != null) {
            // Shipping location follows the billing rules, using the shipping state and zip
            // suffix.
            StateEntity state = this.getClientShippingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s = s + ", " + state.getState();
                }

                //remove commas if necessary
                if (s.isEmpty()) {
                    zipS = zipS.replace(", ", "");
                }

                s = s + zipS;

                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s = s + ", " + state.getCountry();
                }
                //title_shipping_location
                params.put("title_shipping_location", s.replace("&", "&amp;"));
            }
        }

        //------------------------------------------------------
        //icons
        String iColor = "./images/icons/" + this.getColorText();
        // Icon files are picked by the document color, e.g. color "blue" gives
        // ./images/icons/blue-1.png for the address icon.
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");

        //-----------------------------------------------------------------
        //subtotal
        params.put("bottom_txt_subtotal", "Subtotal");
        //color txt
        params.put("color_txt", this.getColorText());
        //signature
        params.put("bottom_txt_signature", showSignature ? "Authorized Signatory" : "");
        //pay link
        params.put("pay_link", "");

        //notes
        if (this.estimateNotes != null) {
            params.put("bottom_notes", this.estimateNotes);
        } else {
            params.put("bottom_notes", "");
        }

        //conditions
        params.put("bottom_conditions", "");

        //txt total + subtotal + tax value
        params.put("bottom_txt_total_document", "Total Amount");

        if (totalNoTax != null) {
            // The subtotal is the stored total without tax, rounded half-up to generalPrecision
            // before formatting.
            params.put("bottom_subtotal", SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
        } else {
            params.put("bottom_subtotal", "");
        }

        //calculate all taxes
        if (totalTax != null) {
            BigDecimal dv = BigDecimal.ZERO;
            BigDecimal dp = BigDecimal.ZERO;
            // The map is insertion-ordered, so the printed summary lists rows in first-seen order.
            // Re-putting an existing key keeps its place, which keeps Discount first.
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<String, BigDecimal>();
            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;

            // Seeds Discount so it heads the list. It is replaced with the real sum or removed
            // after the loops.
            taxes.put("Discount", BigDecimal.ZERO);

            if (estimateProducts != null) {
                for (EstimateProductEntity invEntity : estimateProducts) {
                    TaxEntity t = invEntity.getTax();
                    // A line carrying the first tax is skipped entirely, so neither its discount
                    // nor any tax from it enters the summary.
                    if (t.getId() == Common.firstTax.getId()) {
                        continue;
                    }

                    //calculate total discount
                    discountAmount = invEntity.getDiscountPercentage().divide(new BigDecimal(100)).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    // For composed taxes, each component's value is calculateTax on the running
                    // base. With explicit order the base then shrinks by that value. With tax on
                    // taxable value the base grows by it, so later components compound. Otherwise
                    // every component uses the same unchanged base.
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.getComposedTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.calculateTax(taxValue, taxEntity.getTaxPercentage());

                                if (t.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else {
                                    if (t.isTaxOnTaxableValue()) {
                                        BigDecimal auxValue = taxValue.add(calculatedTax);
                                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                        taxValue = auxValue;
                                    } else {
                                        BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    }
                                }

                                // Rows are keyed by name and percentage, such as "VAT (5%)". The
                                // same tax on several lines, or appearing inside several composed
                                // taxes, is summed into one row.
                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();

                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (t.getType().equals("normal")) {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        // A plain tax is one row computed on the line's total without tax.
                        BigDecimal calculatedTax = Tax.calculateTax(invEntity.getTotalNoTax(), t.getTaxPercentage());
                        BigDecimal taxToAdd = calculatedTax.subtract(dp.divide(new BigDecimal(100)).multiply(calculatedTax));

                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                    } else {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.getCompoundTaxes(Common.connection.getConnection(), t.getId());
                            // An empty component list makes get(0) throw, and the catch below then
                            // skips the line's tax.
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(new BigDecimal("100"));

                            combined.get(0).setTaxValue(taxValue);

                            //agregar valor de la primera tax
                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }

                            // first tax is compulsory
                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100"));
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);
                                val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else if (lazyProducts != null) {
                // Same rules as the saved-line loop, applied to unsaved lines; changes to tax
                // handling need to be made in both loops.
                for (EstimateProduct invEntity : lazyProducts) {
                    TaxEntity t = invEntity.getTax();
                    if (t.getId() == Common.firstTax.getId()) {
                        continue;
                    }

                    //calculate total discount
                    discountAmount = invEntity.getDiscountPercentage().divide(new BigDecimal(100)).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.getComposedTaxes(Common.connection.getConnection(), t.getId());

                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.calculateTax(taxValue, taxEntity.getTaxPercentage());

                                if (t.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else {
                                    if (t.isTaxOnTaxableValue()) {
                                        BigDecimal auxValue = taxValue.add(calculatedTax);
                                        taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                        taxValue = auxValue;
                                    } else {
                                        BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    }
                                }

                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();

                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (t.getType().equals("normal")) {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = Tax.calculateTax(invEntity.getTotalNoTax(), t.getTaxPercentage());
                        BigDecimal taxToAdd = calculatedTax.subtract(dp.divide(new BigDecimal(100)).multiply(calculatedTax));

                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                    } else {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;

                            List<TaxEntity> combined = Tax.getCompoundTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(new BigDecimal("100"));
                            combined.get(0).setTaxValue(taxValue);

                            //agregar valor de la primera tax
                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }

                            // first tax is compulsory
                            for (int i = 1; i < combined.size(); i++) {
                                taxEntity = combined.get(i);
                                BigDecimal tv = taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100"));
                                taxEntity.setTaxValue(tv);
                                taxValue = taxValue.add(tv);
                                val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                taxToAdd = taxEntity.getTaxValue();
                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                // The discount sum is rounded to the flag's decimals, or removed when it is zero
                // so no empty Discount row prints.
                taxes.put("Discount", discountAmountTotal.setScale(getFlag().getDecimals(), RoundingMode.HALF_UP));
            } else {
                taxes.remove("Discount");
            }

            //shipping
            if (showShipping) {
                // Shipping is added as a summary row using the flag's label and price, only when
                // the flag enables it.
                taxes.put(getFlag().getShippingLabel(), getFlag().getShippingPrice());
            }

            //extra discount
            try {
                // Extra discount is discount percent of total tax plus total without tax. Example:
                // 5% of 1050 gives 52.5, stored positive after the two sign flips and printed with
                // "(-)". A zero discount still adds a zero row. A null value throws into the empty
                // catch, and then no row is added.
                BigDecimal discountValue = discount.divide(new BigDecimal(100));
                discountValue = discountValue.multiply(totalTax.add(totalNoTax)).multiply(new BigDecimal(-1));
                taxes.put("Extra Discount (" + discount + "%)", discountValue.negate());
            } catch (Exception e) {
            }

            // Names and values are built as two newline-joined columns in the same key order, so
            // line n of each text belongs together.
            StringBuilder sbTaxes = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();

            for (String key : taxes.keySet()) {
                if (sbTaxes.length() > 0) {
                    sbTaxes.append("\n");
                }
                sbTaxes.append(key);

                if (sbValues.length() > 0) {
                    sbValues.append("\n");
                }
                // Both discount rows are printed with a "(-) " prefix; every other row is printed
                // as a plain value.
                if (key.equals("Discount") || key.contains("Extra Discount")) {
                    sbValues.append("(-) ").append(SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                } else {
                    sbValues.append(SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfGeneral.format(taxes.get(key).setScale(generalPrecision, RoundingMode.HALF_UP))));
                }
            }

            // Rounded off is the total at totalPrecision minus the total at generalPrecision.
            // Example: 1234.56 gives 1235 - 1234.56 = 0.44; 1234.40 gives -0.40, printed as "(-)
            // 0.40".
            if (totalWithoutDecimals) {
                final BigDecimal totalRounded = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
                final BigDecimal totalGeneral = totalAll.setScale(generalPrecision, RoundingMode.HALF_UP);

                BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral).setScale(generalPrecision, RoundingMode.HALF_UP);
                String roundedOffString = "";

                if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) {
                    roundedOffString += "(-) ";
                    roundedOffValue = roundedOffValue.negate();
                }

                roundedOffString += SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfGeneral.format(roundedOffValue));
                params.put("bottom_rounded_off_txt", "Rounded off");
                params.put("bottom_rounded_off", roundedOffString);
            } else {
                // A null label tells the report to leave the rounding line out.
                params.put("bottom_rounded_off_txt", null);
            }


            BigDecimal advance;
            // A brand-new document (no former row, id 0) with a pending advance payment shows that
            // amount. Otherwise stored advances are summed for the former id if set, else this id.
            if (formerId == 0 && this.id == 0 && payment != null && payment.isAdvance()) {
                advance = payment.getAmount().setScale(generalPrecision, RoundingMode.HALF_UP);
            } else {
                advance = EstimatePayment.getAdvanceTotal(connectionSource, formerId != 0 ? formerId : id, generalPrecision);
            }

            // compareTo returns 1 only when the advance is positive, so zero shows no advance
            // line.
            if (advance.compareTo(BigDecimal.ZERO) == 1) {
                String advancePayment = SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfGeneral.format(advance));
                params.put("bottom_advance_payment_txt", "Advance Payment");
                params.put("bottom_advance_payment", "(-) " + advancePayment);
            } else {
                params.put("bottom_advance_payment_txt", null);
            }

            // Amount received reuses the paid total found for the amount-due header, and appears
            // only when the flag enables it.
            if (flag.isShowNetReceived() && totalPaid.compareTo(BigDecimal.ZERO) > 0) {
                String amountReceived = SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfGeneral.format(totalPaid));
                params.put("bottom_amount_received_txt", "Amount Received");
                params.put("bottom_amount_received", "(-) " + amountReceived);
            } else {
                params.put("bottom_amount_received_txt", null);
            }

            params.put("bottom_txt_total_tax", sbTaxes.toString());
            // With no summary rows at all, the subtotal label and value are blanked as well.
            if (sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }

            params.put("bottom_tax", sbValues.toString());
        }

        // total
        if (this.totalAll != null) {
            // The grand total is always printed at totalPrecision. If totalTax was null, the
            // summary, rounding, advance and received keys above were never put.
            String t = SBStringUtils.formatAmount(getFlag().isIndianFormat(),nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("bottom_total_document", t);

            //title_string_amount
            if (totalInWords) {
                // The words are generated from the plain-text total already rounded to
                // totalPrecision, together with the company details and the decimals setting.
                String total = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_total_document", SBStringUtils.amountInWords(getFlag().isIndianFormat(),total, cd, totalWithoutDecimals));
            } else {
                params.put("bottom_string_total_document", "");
            }
        } else {
            params.put("bottom_total_document", "");
            params.put("bottom_string_total_document", "");
        }

        //if document is challan we need to show quantity and um, dont show price
        if (this.getType().equals(Estimate.TYPE_CHALLAN)) {
            // These puts replace values set earlier, so this block must stay after all the other
            // column and amount-due settings for challans to override them.
            params.put("show_um_column", true);
            params.put("show_quantity_column", true);
            params.put("show_price_column", false);
            params.put("show_tax_column", false);
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("is_challan", true);
            params.put("title_txt_amount_due", null);
        }

        // Transport labels are always off for estimates.
        params.put("show_transport_labels", false);
        params.put("transport_labels_provided", false);

        return params;
    }

    @Override
    public String getDocumentTypeName() {
        return DOCUMENT_TYPE_NAME;
    }

    @Override
    public String getSaveFilePath() {
        // The save folder is one shared config value for every estimate, whatever its type; the
        // setter below writes that same key.
        return Common.config.getValue("estimates_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setValue("estimates_save_path", path);
    }

    @Override
    public int getClientId() {
        // Needs a linked client, since the id is read from the client object.
        return this.client.getId();
    }

    @Override
    public String getColorText() {
        return this.color;
    }

    @Override
    public void setColorText(String color) {
        this.color = color;
    }

    @Override
    public String getPageSizeText() {
        // Needs a page size, since the format text is read from it.
        return this.pageSize.getFormat();
    }

    public Integer getFormerId() {
        return formerId;
    }

    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public EstimatePayment getEstimatePayment() {
        return estimatePayment;
    }

    public void setEstimatePayment(EstimatePayment estimatePayment) {
        this.estimatePayment = estimatePayment;
    }

    @Override
    public int hashCode() {
        // Uses the same persisted fields as equals. lazyProducts, estimateProducts, formerId,
        // payments and invoice are left out, so objects differing only in those hash alike.
        int hash = 7;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.number != null ? this.number.hashCode() : 0);
        hash = 17 * hash + (this.issueDate != null ? this.issueDate.hashCode() : 0);
        hash = 17 * hash + (this.validUntil != null ? this.validUntil.hashCode() : 0);
        hash = 17 * hash + (this.companyDetails != null ? this.companyDetails.hashCode() : 0);
        hash = 17 * hash + (this.client != null ? this.client.hashCode() : 0);
        hash = 17 * hash + (this.clientName != null ? this.clientName.hashCode() : 0);
        hash = 17 * hash + (this.clientCode != null ? this.clientCode.hashCode() : 0);
        hash = 17 * hash + (this.clientEmail != null ? this.clientEmail.hashCode() : 0);
        hash = 17 * hash + (this.clientTelephone != null ? this.clientTelephone.hashCode() : 0);
        hash = 17 * hash + (this.clientContact != null ? this.clientContact.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingAddress != null ? this.clientBillingAddress.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingZip != null ? this.clientBillingZip.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingCity != null ? this.clientBillingCity.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingAddress != null ? this.clientShippingAddress.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingZip != null ? this.clientShippingZip.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingCity != null ? this.clientShippingCity.hashCode() : 0);
        hash = 17 * hash + (this.isPaid ? 1 : 0);
        hash = 17 * hash + (this.isDraft ? 1 : 0);
        hash = 17 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 17 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 17 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 17 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 17 * hash + (this.estimateNotes != null ? this.estimateNotes.hashCode() : 0);
        hash = 17 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 17 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 17 * hash + (this.poNumber != null ? this.poNumber.hashCode() : 0);
        hash = 17 * hash + (this.logo != null ? this.logo.hashCode() : 0);
        hash = 17 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        hash = 17 * hash + (this.flag != null ? this.flag.hashCode() : 0);
        hash = 17 * hash + (this.layout != null ? this.layout.hashCode() : 0);
        hash = 17 * hash + (this.discount != null ? this.discount.hashCode() : 0);
        hash = 17 * hash + (this.sent ? 1 : 0);
        hash = 17 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 17 * hash + (this.quantityNoDecimal ? 1 : 0);
        hash = 17 * hash + (this.hideShippingDate ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Estimate other = (Estimate) obj;
        // The id is a primitive int here, as its use in hashCode shows, so != compares values.
        if (this.id != other.id) {
            return false;
        }
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.validUntil != other.validUntil && (this.validUntil == null || !this.validUntil.equals(other.validUntil))) {
            return false;
        }
        if (this.companyDetails != other.companyDetails && (this.companyDetails == null || !this.companyDetails.equals(other.companyDetails))) {
            return false;
        }
        if (this.client != other.client && (this.client == null || !this.client.equals(other.client))) {
            return false;
        }
        if ((this.clientName == null) ? (other.clientName != null) : !this.clientName.equals(other.clientName)) {
            return false;
        }
        if ((this.clientCode == null) ? (other.clientCode != null) : !this.clientCode.equals(other.clientCode)) {
            return false;
        }
        if ((this.clientEmail == null) ? (other.clientEmail != null) : !this.clientEmail.equals(other.clientEmail)) {
            return false;
        }
        if ((this.clientTelephone == null) ? (other.clientTelephone != null) : !this.clientTelephone.equals(other.clientTelephone)) {
            return false;
        }
        if ((this.clientContact == null) ? (other.clientContact != null) : !this.clientContact.equals(other.clientContact)) {
            return false;
        }
        if ((this.clientBillingAddress == null) ? (other.clientBillingAddress != null) : !this.clientBillingAddress.equals(other.clientBillingAddress)) {
            return false;
        }
        if ((this.clientBillingZip == null) ? (other.clientBillingZip != null) : !this.clientBillingZip.equals(other.clientBillingZip)) {
            return false;
        }
        if ((this.clientBillingCity == null) ? (other.clientBillingCity != null) : !this.clientBillingCity.equals(other.clientBillingCity)) {
            return false;
        }
        if ((this.clientShippingAddress == null) ? (other.clientShippingAddress != null) : !this.clientShippingAddress.equals(other.clientShippingAddress)) {
            return false;
        }
        if ((this.clientShippingZip == null) ? (other.clientShippingZip != null) : !this.clientShippingZip.equals(other.clientShippingZip)) {
            return false;
        }
        if ((this.clientShippingCity == null) ? (other.clientShippingCity != null) : !this.clientShippingCity.equals(other.clientShippingCity)) {
            return false;
        }
        if (this.isPaid != other.isPaid) {
            return false;
        }
        if (this.isDraft != other.isDraft) {
            return false;
        }
        // BigDecimal equals also compares scale, so totals of 1.0 and 1.00 make two estimates
        // unequal.
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if ((this.internalNotes == null) ? (other.internalNotes != null) : !this.internalNotes.equals(other.internalNotes)) {
            return false;
        }
        if ((this.estimateNotes == null) ? (other.estimateNotes != null) : !this.estimateNotes.equals(other.estimateNotes)) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.color == null) ? (other.color != null) : !this.color.equals(other.color)) {
            return false;
        }
        if ((this.poNumber == null) ? (other.poNumber != null) : !this.poNumber.equals(other.poNumber)) {
            return false;
        }
        if ((this.logo == null) ? (other.logo != null) : !this.logo.equals(other.logo)) {
            return false;
        }
        if (this.pageSize != other.pageSize && (this.pageSize == null || !this.pageSize.equals(other.pageSize))) {
            return false;
        }
        if (this.clientBillingState != other.clientBillingState && (this.clientBillingState == null || !this.clientBillingState.equals(other.clientBillingState))) {
            return false;
        }
        if (this.clientShippingState != other.clientShippingState && (this.clientShippingState == null || !this.clientShippingState.equals(other.clientShippingState))) {
            return false;
        }
        if (this.flag != other.flag && (this.flag == null || !this.flag.equals(other.flag))) {
            return false;
        }
        if (this.layout != other.layout && (this.layout == null || !this.layout.equals(other.layout))) {
            return false;
        }
        if (this.discount != other.discount && (this.discount == null || !this.discount.equals(other.discount))) {
            return false;
        }
        if (this.sent != other.sent) {
            return false;
        }
        if (this.quantityNoDecimal != other.quantityNoDecimal) {
            return false;
        }
        if (this.hideShippingDate != other.hideShippingDate) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        return true;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public String getDocumentLogo() {
        return logo;
    }

    @Override
    public void setDocumentLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public boolean isShowResend() {
        // A resend is offered only for a replacement document (formerId set) that is marked as
        // sent.
        return formerId != 0 && sent;
    }
}
