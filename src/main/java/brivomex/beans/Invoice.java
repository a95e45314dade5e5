/*
 * Represents one invoice on top of its mapped entity: it stores the invoice, adjusts stock,
 * answers numbering and statistics queries over the invoices table, and turns the invoice into
 * printable report data. An instance starts empty, loaded from the database by id, or as a
 * field-by-field copy of an entity. Line items for an unsaved invoice wait in a pending list until
 * save runs. save opens a transaction that creates the row, inserts the items and moves stock
 * quantities, then records an estimate conversion and either retires the edited predecessor or
 * stores a first payment. getDataForPrint and getJasperParams read the attached flag settings,
 * company details and client data to build the item rows and the report parameter map, with taxes,
 * totals, payments and a payment link.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.util.PayPalUtilities;
import brivomex.utils.SBStringUtils;

/**
 * Invoices bean class
 *
 */
public class Invoice extends InvoiceEntity implements Document {

    /*
     * Invoice's types
     */
    /**
     * Ordinary invoice type
     */
    public static final String TYPE_INVOICE = "s";
    /**
     * Tax invoice type
     */
    public static final String TYPE_TAX_INVOICE = "t";
    /**
     * Retail invoice type
     */
    public static final String TYPE_RETAIL_INVOICE = "r";
    /**
     * Excise invoice type
     */
    public static final String TYPE_EXCISE_INVOICE = "e";
    /**
     * Returned by getDocumentTypeName. The payment link turns it into an item description by
     * capitalizing it and adding the number, so number "12" gives "Invoice 12".
     */
    public static final String DOCUMENT_TYPE_NAME = "invoice";
    /**
     * Each row built by getDataForPrint holds exactly twelve strings in this order, and the BREAK
     * column gets "0" on every row. If a column is added, moved or removed here, both row builders
     * must change the same way, or values land under the wrong headings.
     */
    private static final String[] COLUMN_NAMES = {"NO", "PRODUCT", "DESCRIPTION",
        "UM", "QUANTITY", "PRICE", "DISCOUNT", "VALUE", "AMOUNT", "TAX_AMOUNT", "TAX_NAME", "BREAK"};
    /**
     * Set by the constructor when a connection source exists, or later by createDao. insert,
     * findById, updateRecord and deleteRecord call it without a null check, so on an instance that
     * never got a DAO they throw NullPointerException.
     */
    private Dao<InvoiceEntity, Integer> mainDao;
    /**
     * Taken once, when the instance is built, from the shared application connection. save,
     * saveWithStock and the payment look-ups in getJasperParams use this captured source, while
     * some other steps ask Common.connection again.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Holds the line items of an invoice that is not stored yet. assignProducts copies them into
     * the stored foreign collection. The print builders use this list only when invoiceProducts is
     * null, so after loading or saving it is no longer read.
     */
    private List<InvoiceProduct> lazyProducts = new ArrayList<InvoiceProduct>();
    /**
     * When set, save writes an EstimateConversion that links this estimate to the invoice it just
     * created.
     */
    private Estimate estimate = null;
    /**
     * Zero means the invoice is new. Any other value is the id of the stored invoice that this one
     * replaces: save soft-deletes that row, and payment totals are looked up under this id.
     */
    private Integer formerId = 0; // used at invoice editing
    /**
     * Payment held for a new invoice until save stores it. getJasperParams also reads it, through
     * isAdvance and getAmount, so an advance shows on the printout before anything is stored.
     */
    private Payment payment = null;
    /**
     * Links the payment above to this invoice. save stores it only for a new invoice and only when
     * payment is also set, and its amount counts as the paid total while previewing a new invoice.
     */
    private InvoicePayment invoicePayment = null;

    /**
     * Copy constructor used to wrap entities from queries, such as in findLast and findByNumber.
     * this(0) builds the DAO without reading the database, and then each mapped field is assigned
     * by reference, so the client, states, flag and item collection are the very objects held by
     * the source entity. A field added to InvoiceEntity must be added here, or wrapped copies lose
     * it.
     */
    public Invoice(InvoiceEntity invoicesEntity) {
        this(0);
        this.id = invoicesEntity.getId();
        this.number = invoicesEntity.getNumber();
        this.numberPrefix = invoicesEntity.getNumberPrefix();
        this.secondNumber = invoicesEntity.getSecondNumber();
        this.issueDate = invoicesEntity.getIssueDate();
        this.dueDate = invoicesEntity.getDueDate();
        this.companyDetails = invoicesEntity.getCompanyDetails();
        this.client = invoicesEntity.getClient();
        this.clientName = invoicesEntity.getClientName();
        this.clientCode = invoicesEntity.getClientCode();
        this.clientEmail = invoicesEntity.getClientEmail();
        this.clientTelephone = invoicesEntity.getClientTelephone();
        this.clientContact = invoicesEntity.getClientContact();
        this.clientBillingAddress = invoicesEntity.getClientBillingAddress();
        this.clientBillingZip = invoicesEntity.getClientBillingZip();
        this.clientBillingCity = invoicesEntity.getClientBillingCity();
        this.clientShippingAddress = invoicesEntity.getClientShippingAddress();
        this.clientShippingZip = invoicesEntity.getClientShippingZip();
        this.clientShippingCity = invoicesEntity.getClientShippingCity();
        this.isPaid = invoicesEntity.isPaid();
        this.isDraft = invoicesEntity.isDraft();
        this.totalNoTax = invoicesEntity.getTotalNoTax();
        this.totalTax = invoicesEntity.getTotalTax();
        this.totalAll = invoicesEntity.getTotalAll();
        this.internalNotes = invoicesEntity.getInternalNotes();
        this.invoiceNotes = invoicesEntity.getInvoiceNotes();
        this.deleted = invoicesEntity.getDeleted();
        this.color = invoicesEntity.getColor();
        this.poNumber = invoicesEntity.getPoNumber();
        this.pageSize = invoicesEntity.getPageSize();
        this.clientBillingState = invoicesEntity.getClientBillingState();
        this.clientShippingState = invoicesEntity.getClientShippingState();
        // The stored item collection is shared with the source entity. Because it is not null,
        // printing and tax calculation use it and ignore lazyProducts.
        this.invoiceProducts = invoicesEntity.getInvoiceProducts();
        this.payEmail = invoicesEntity.getPayEmail();
        this.isPayOnline = invoicesEntity.isPayOnline();
        this.logo = invoicesEntity.getLogo();
        this.flag = invoicesEntity.getFlag();
        this.layout = invoicesEntity.getLayout();
        this.printId = invoicesEntity.getPrintId();
        this.discount = invoicesEntity.getDiscount();
        this.sent = invoicesEntity.isSent();
        this.type = invoicesEntity.getType();
        this.fiscalYear = invoicesEntity.getFiscalYear();
        this.exciseDuty = invoicesEntity.getExciseDuty();
        this.transportUsed = invoicesEntity.isTransportUsed();
        this.deliveryNote = invoicesEntity.getDeliveryNote();
        this.vehicleNumber = invoicesEntity.getVehicleNumber();
        this.esugam = invoicesEntity.getEsugam();
        this.lrNumber = invoicesEntity.getLrNumber();
        this.shippingMethod = invoicesEntity.getShippingMethod();
        this.exciseCess = invoicesEntity.getExciseCess();
        this.cancelled = invoicesEntity.isCancelled();
        this.quantityNoDecimal = invoicesEntity.isQuantityNoDecimal();
    }

    /**
     * Creates an empty invoice with a DAO. Its id stays at the field default, and no row is read.
     */
    public Invoice() {
        this(0);
    }

    /**
     * With no connection source the instance gets no DAO and stays empty. A null or zero id also
     * leaves it empty. Any other id is set and then refreshed from the database. Exceptions are
     * printed and swallowed, so a caller can't tell a failed load from a successful one.
     */
    public Invoice(Integer id) {
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                if (id != null && id != 0) {
                    setId(id);
                    // The count returned by refresh is ignored. An id with no matching row leaves
                    // the instance holding that id with all other columns at their defaults.
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="CRUD business">
    public void createDao() {
        // Creates the DAO after construction from whatever connection Common holds at call time,
        // for example on an instance built while no connection source was available. A failure is
        // printed and leaves mainDao unchanged.
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain row insert. It skips the item, stock, estimate, payment and fiscal-year handling that
     * save performs.
     */
    public void insert() throws Exception {
        mainDao.create(this);
    }

    public InvoiceEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    public void updateRecord() throws Exception {
        mainDao.update(this);
    }

    public void deleteRecord() throws Exception {
        mainDao.delete(this);
    }

    @Override
    public void save() throws Exception {
        // This step must come first. Creating the row inside saveWithStock gives this invoice its
        // id, and the conversion and payment records written below refer to that id.
        saveWithStock(connectionSource, this, formerId);
        // The conversion is created after the transaction has committed, so a failure here throws
        // out of save while the invoice and its stock changes stay stored.
        if (estimate != null) {
            EstimateConversion ec = new EstimateConversion();
            ec.setEstimate(estimate);
            ec.setInvoice(this);
            ec.create();
        }
        // Editing case. The replaced invoice is not removed: its deleted column is set to 'y', so
        // counts, number checks and look-ups that filter on deleted = 'n' skip it. Then
        // InvoicePayment.removeByInvoice gets both the former id and the new id.
        if (formerId != 0) {
            // A fresh DAO from the current shared connection is used for this update, not mainDao.
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
            InvoicePayment.removeByInvoice(connectionSource, formerId, this.id);
        } else if (formerId == 0 && payment != null && invoicePayment != null) {
            payment.create();
            invoicePayment.setPayment(payment);
            invoicePayment.create();
        }
        // Failures while clearing the flag are only printed, so they never undo the invoice that
        // was already saved.
        try {
            // clear the pending fiscal year start in the flag settings
            Flag flagLocal = Flag.findLatest(Common.connection.getConnection());
            // The pending start is cleared only when the end-of-fiscal-year option is on and a
            // non-empty start is stored. The changed flag object is then passed to Flag.create.
            if (flagLocal != null && flagLocal.isEndFiscYear()
                    && flagLocal.getFiscYearStart() != null && flagLocal.getFiscYearStart().length() > 0) {
                flagLocal.setFiscYearStart(null);
                Flag.create(Common.connection.getConnection(), flagLocal);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the row insert, the item inserts and the stock changes in one callInTransaction call
     * on the given source. An exception thrown inside makes callInTransaction roll back and
     * rethrow, and changes made through that connection source are undone.
     */
    public static void saveWithStock(final JdbcConnectionSource connectionSource,
            final Invoice invoice, final int formerId) throws SBDaoException, SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    // Named worker that call delegates to. The anonymous Callable keeps all the
                    // transactional steps in one place.
                    public Void saveInvoice() throws Exception {
                        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                        // create writes the generated id into invoice. assignProducts needs that
                        // id, because adding to the foreign collection inserts item rows that
                        // refer to their parent invoice.
                        dao.create(invoice);
                        invoice.assignProducts(connectionSource);
                        Invoice formerInvoice = null;
                        if (formerId != 0) {
                            // The former invoice is reloaded by id through the Invoice(Integer)
                            // constructor, so its items reflect what is stored, not any edited
                            // copy.
                            formerInvoice = new Invoice(formerId);
                        }
                        if (Common.isStockEnabled()) { // stock tracking is enabled
                            if (formerInvoice != null) { // this is about stored invoice updating
                                for (InvoiceProductEntity formerProduct : formerInvoice.getInvoiceProducts()) {
                                    Stock stock = Stock.findByProductId(Common.connection.getConnection(),
                                            formerProduct.getProduct().getId());
                                    // Products with no stock row, or with a null quantity, are
                                    // skipped, so their stock is not tracked.
                                    if (stock != null && stock.getQuantity() != null) {
                                        stock.setProduct(formerProduct.getProduct());
                                        stock.setQuantity(stock.getQuantity().add(formerProduct.getQuantity()));
                                        stock.update();
                                    }
                                }
                            }
                            // Runs for both new and edited invoices. No lower bound is checked: a
                            // stock of 2 and a line of 5 stores -3.
                            for (InvoiceProductEntity product : invoice.getInvoiceProducts()) {
                                Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getProduct().getId());
                                if (stock != null && stock.getQuantity() != null) {
                                    stock.setProduct(product.getProduct());
                                    stock.setQuantity(stock.getQuantity().subtract(product.getQuantity()));
                                    stock.update();
                                }
                            }
                        }
                        // Returning null satisfies Callable<Void>. The transaction commits once
                        // this returns without an exception.
                        return null;
                    }

                    @Override
                    public Void call() throws Exception {
                        return saveInvoice();
                    }
                });
    }

    /**
     * Stamps each undeleted invoice issued on or before today that still has no fiscal year. The
     * label is the previous calendar year and the current one joined by a hyphen. Rows that
     * already carry a label are left alone, so repeated calls don't relabel them.
     */
    public static void assignFiscalYear() {
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        // Both years come from one Calendar reading in the default time zone, so the label is
        // fixed by the clock at call time and not by each row's issue date.
        String[] fiscYears = {Integer.toString(c.get(Calendar.YEAR) - 1), Integer.toString(c.get(Calendar.YEAR))};
        try {
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            StringBuilder query = new StringBuilder();
            query.append("UPDATE invoices SET ")
                    .append("fiscal_year").append("='")
                    .append(fiscYears[0]).append("-").append(fiscYears[1])
                    .append("' WHERE deleted = 'n' AND issue_date <= '")
                    .append(Common.dateOnlyFormat.format(date)).append("' AND ")
                    .append("fiscal_year").append(" IS NULL");
            // executeRaw runs the assembled UPDATE. Errors are printed and swallowed, and the
            // number of changed rows is not reported.
            invoiceDao.executeRaw(query.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    // </editor-fold>

    /**
     * Loads an invoice by the invoice ID
     *
     * @param connectionSource the SQL connection
     * @param id invoice ID
     * @return the loaded Invoice instance
     * @throws Exception
     */
    public static Invoice loadById(JdbcConnectionSource connectionSource, Integer id) throws Exception {
        // Returns null for a null id and also when refresh finds no row, since refresh returns 0
        // in that case. Unlike the Invoice(Integer) constructor, this lets a caller tell a missing
        // invoice apart from a loaded one.
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        if (id != null) {
            // The no-argument constructor builds its own DAO as well; only the DAO from the given
            // source is used for the refresh.
            Invoice invoice = new Invoice();
            invoice.setId(id);
            if (invoicesDao.refresh(invoice) != 0) {
                return invoice;
            }
        }
        return null;
    }

    /**
     * Returns last invoice in the database
     *
     * @param connectionSource the SQL connection
     * @return an Invoice instance
     * @throws SBDaoException
     * @throws SQLException
     */
    public static Invoice findLast(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // Newest row by id, with no deleted filter, so a soft-deleted invoice can be returned. An
        // empty table gives null.
        PreparedQuery<InvoiceEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<InvoiceEntity> list = dao.query(pq);
        if (list.size() > 0) {
            return new Invoice(list.get(0));
        }
        return null;
    }

    /**
     * Returns last excise duty value from invoices table
     *
     * @param connectionSource the SQL connection
     * @return a String representing last excise duty
     * @throws SBDaoException
     * @throws SQLException
     */
    public static String getLastExciseDuty(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        QueryBuilder<InvoiceEntity, Integer> qb = dao.queryBuilder();
        // Looks only at undeleted excise invoices that have a duty value, and takes the newest by
        // id. It returns null when none exist.
        qb.where().eq("type", TYPE_EXCISE_INVOICE).and().eq("deleted", "n").and().isNotNull("excise_duty");
        qb.orderBy("id", false).limit(1L);
        List<InvoiceEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Invoice(list.get(0)).getExciseDuty();
        }
        return null;
    }

    /**
     * Returns last number prefix value from invoices table
     *
     * @param connectionSource the SQL connection
     * @return a String representing last number prefix
     * @throws SBDaoException
     * @throws SQLException
     */
    public static String getLastNumberPrefix(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<InvoiceEntity, Integer> dao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        QueryBuilder<InvoiceEntity, Integer> qb = dao.queryBuilder();
        // Newest undeleted invoice of any type whose prefix is not null. An empty-string prefix
        // still counts as a value here.
        qb.where().eq("deleted", "n").and().isNotNull("number_prefix");
        qb.orderBy("id", false).limit(1L);
        List<InvoiceEntity> list = dao.query(qb.prepare());
        if (list.size() > 0) {
            return new Invoice(list.get(0)).getNumberPrefix();
        }
        return null;
    }

    /**
     * Verifies if there is a greater number than the given one
     *
     * @param connectionSource
     * @param number
     * @param date
     * @param type an invoice type to search for
     * @return true or false
     * @throws Exception
     */
    public static boolean hasLaterNumber(JdbcConnectionSource connectionSource, String number, Date date,
            String type, boolean endFiscYear)
            throws Exception {

        // Numbers containing any non-digit return false without a query. Only digit strings reach
        // the SQL text, where the number is appended as a bare integer literal.
        if (Common.hasNonDigits(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        StringBuilder query = new StringBuilder();
        // With endFiscYear set, only rows that assignFiscalYear has not stamped yet are compared,
        // so numbers from closed fiscal years don't count.
        if (endFiscYear) {
            // CAST compares numerically, so "10" is greater than "9". The test finds a higher
            // number issued strictly before the given date: for number 12 dated day D, an invoice
            // 15 dated D-1 gives true.
            query.append("SELECT count(*) FROM invoices WHERE CAST(number as integer) > ").append(number)
                    .append(" AND issue_date < '")
                    .append(Common.dateOnlyFormat.format(date)).append("' AND deleted = 'n' AND type = '")
                    .append(type).append("' AND ").append("fiscal_year").append(" IS NULL");
        } else {
            query.append("SELECT count(*) FROM invoices WHERE CAST(number as integer) > ").append(number)
                    .append(" AND issue_date < '")
                    .append(Common.dateOnlyFormat.format(date)).append("' AND deleted = 'n' AND type = '")
                    .append(type).append("'");
        }
        GenericRawResults<String[]> queryRaw = invoiceDao.queryRaw(query.toString());
        List<String[]> results = queryRaw.getResults();
        // The count comes back as text in the first column of the single result row, and any count
        // above zero gives true.
        return Integer.parseInt(results.get(0)[0]) > 0;
    }

    /**
     * Verifies if there is an earlier number than the given one
     *
     * @param connectionSource
     * @param number
     * @param date
     * @param type an invoice type to search for
     * @return true or false
     * @throws Exception
     */
    public static boolean hasEarlierNumber(JdbcConnectionSource connectionSource, String number, Date date,
            String type)
            throws Exception {

        // Mirror of hasLaterNumber. It looks for a smaller number issued strictly after the date:
        // number 15 dated D with an existing 12 dated D+1 gives true. There is no fiscal-year
        // filter here.
        if (Common.hasNonDigits(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        GenericRawResults<String[]> queryRaw = invoiceDao.queryRaw(new StringBuilder()
                .append("SELECT count(*) FROM invoices WHERE CAST(number as integer) < ")
                .append(number).append(" AND issue_date >'")
                .append(Common.dateOnlyFormat.format(date)).append("' AND deleted = 'n'")
                .append(" AND type = '").append(type).append("'")
                .toString()
        );
        List<String[]> results = queryRaw.getResults();
        return Integer.parseInt(results.get(0)[0]) > 0;
    }

    /**
     * Returns true if the given number is registered in invoice table
     *
     * @param connectionSource
     * @param number
     * @param type is one of final static string
     * @param issueDate date of issue for a bill
     * @param endFiscYear must recalculate fiscal year if true
     * @return a boolean value
     */
    public static boolean numberExists(JdbcConnectionSource connectionSource, String number, String type, Date issueDate, boolean endFiscYear) {
        // Number and type are bound as ? arguments of queryRaw, not pasted into the SQL. Any
        // exception is printed and reported as false, the same as "not found".
        try {
            StringBuilder query = new StringBuilder();
            // With endFiscYear set, only rows without a fiscal year match, so a number can be
            // reused once the earlier invoice has been stamped into a closed year.
            if (endFiscYear) {
                query.append("SELECT * FROM invoices WHERE ")
                        .append("number").append(" = ? AND deleted = 'n' AND type = ?")
                        .append(" AND ").append("fiscal_year").append(" IS NULL");
            } else {
                query.append("SELECT * FROM invoices WHERE ")
                        .append("number").append(" = ? AND deleted = 'n' AND type = ?");
            }
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
            GenericRawResults<String[]> queryRaw = invoicesDao.queryRaw(query.toString(), number, type);
            List<String[]> results = queryRaw.getResults();
            // The check needs only whether a row exists. Full rows are fetched but never read.
            return !results.isEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Search an invoice by number and type
     *
     * @param connectionSource the SQL connection
     * @param number an invoice number
     * @param type an invoice type to search for
     * @return an Invoice instance
     * @throws Exception
     */
    public static Invoice findByNumber(JdbcConnectionSource connectionSource, String number, String type) throws Exception {
        // The number is bound through a SelectArg whose value is set after prepare, while the type
        // goes in directly through eq. The first matching undeleted row is wrapped in a new
        // Invoice, and no match gives null.
        SelectArg selectArg = new SelectArg();
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        PreparedQuery<InvoiceEntity> pq = invoicesDao.queryBuilder()
                .where().eq("number", selectArg).and().eq("deleted", "n").and().eq("type", type).prepare();
        selectArg.setValue(number);
        List<InvoiceEntity> list = invoicesDao.query(pq);
        if (list != null && list.size() > 0) {
            return new Invoice(list.get(0));
        }
        return null;
    }

    /**
     * Calculates a number of invoices in the database
     *
     * @param connection
     * @return a long integer value
     * @throws SBDaoException
     * @throws SQLException
     */
    public static long countAll(SBConnection connection) throws SBDaoException, SQLException {
        // countOf counts every row, soft-deleted ones included, unlike countActive.
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(),
                InvoiceEntity.class);
        return invoicesDao.countOf();
    }

    /**
     * Calculates a number of active (undeleted) invoices and estimates issued this month
     *
     * @param connectionSource the SQL connection
     * @return a long integer value
     */
    public static long countThisMonth(JdbcConnectionSource connectionSource) {
        try {
            // Uses SQLite date functions to bound the current month from its first day to its last
            // day. UNION ALL keeps both subcounts even when they are equal: with 3 invoices and 3
            // estimates it gives 6, whereas UNION would merge the two identical rows and give 3.
            // Any error returns 0.
            String SQL = "SELECT "
                    + "    SUM(doc_count) "
                    + "FROM "
                    + "    ( "
                    + "        SELECT "
                    + "            COUNT(*) AS doc_count "
                    + "        FROM "
                    + "            invoices "
                    + "        WHERE "
                    + "            issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', "
                    + "            '+1 month', '-1 day') AND deleted='n'"
                    + "        UNION ALL "
                    + "        SELECT "
                    + "            COUNT(*) AS doc_count "
                    + "        FROM "
                    + "            estimate "
                    + "        WHERE "
                    + "            issue_date BETWEEN DATE('now', 'start of month') AND DATE('now','start of month', '+1 month', '-1 day') AND deleted='n' )";
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource,
                    InvoiceEntity.class);
            GenericRawResults<String[]> queryRaw = invoicesDao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            // SUM comes back as text and is parsed. If parsing fails, the exception is printed and
            // the method returns 0.
            return Integer.valueOf(results.get(0)[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Calculates a number of active (undeleted) invoices and estimates
     *
     * @param connectionSource the SQL connection
     * @return a long integer value
     */
    public static long countActive(JdbcConnectionSource connectionSource) {
        try {
            // Same shape as countThisMonth without the date bound. For example, 4 undeleted
            // invoices and 2 undeleted estimates give 6. UNION ALL is needed so equal subcounts
            // are not merged.
            String SQL = "SELECT "
                    + "    SUM(doc_count) "
                    + "FROM "
                    + "    ( "
                    + "        SELECT "
                    + "            COUNT(*) AS doc_count "
                    + "        FROM "
                    + "            invoices "
                    + "        WHERE deleted='n'"
                    + "        UNION ALL "
                    + "        SELECT "
                    + "            COUNT(*) AS doc_count "
                    + "        FROM "
                    + "            estimate "
                    + "        WHERE deleted='n' )";
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource,
                    InvoiceEntity.class);
            GenericRawResults<String[]> queryRaw = invoicesDao.queryRaw(SQL);
            List<String[]> results = queryRaw.getResults();
            return Integer.valueOf(results.get(0)[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Extract a saved layout from the last creted invoice
     *
     * @param connectionSource the SQL connection
     * @return the layout of the last invoice, 1 when there is none
     * @throws Exception
     */
    public static int getLastLayout(JdbcConnectionSource connectionSource) throws Exception {
        // Reads the layout of the newest row by id, deleted rows included. An empty table gives
        // layout 1.
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        PreparedQuery<InvoiceEntity> pq = invoicesDao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<InvoiceEntity> list = invoicesDao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        }
        return 1;
    }

    /**
     * Get a preconfigured value for a due date terms text. This should
     * calculated based on last three invoices used in the database
     *
     * @param connection the SQL connection
     * @return a String value
     */
    public static String getDueTermsText(SBConnection connection) {
        // Combines the two helpers below. A result of -1 from getCommonDueDays, given for no
        // invoices or a query error, falls through to "Due On The Specified Date".
        return formatDueTerms(getCommonDueDays(connection));
    }

    /**
     * Formats a number of due days in standardized text label
     *
     * @param days a number of due days between issue and due date
     * @return a String instance
     */
    public static String formatDueTerms(long days) {
        // Only these day counts get a "Net" label, so 30 gives "Net 30". Zero gives "Due On
        // Receipt". Anything else, including the 100 marker and -1 from getCommonDueDays, gives
        // the specified-date text.
        if (days == 7 || days == 10 || days == 15 || days == 30 || days == 45
                || days == 60 || days == 90) {
            return "Net " + days;
        }
        if (days == 0) {
            return "Due On Receipt";
        }
        return "Due On The Specified Date";
    }

    /**
     * Get a main dao object
     *
     * @return a Dao<InvoiceEntity, Integer> object
     */
    public Dao<InvoiceEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * Sets a main dao object
     *
     * @param mainDao a Dao<InvoiceEntity, Integer> to set
     */
    public void setMainDao(Dao<InvoiceEntity, Integer> mainDao) {
        // Replaces the DAO used by insert, findById, updateRecord and deleteRecord.
        this.mainDao = mainDao;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller reach assignProducts and
     * the print builders.
     */
    public List<InvoiceProduct> getLazyProducts() {
        return lazyProducts;
    }

    /**
     * Replaces the list reference. A null list makes addLazyProduct and removeLazyProduct throw,
     * and assignProducts fails the same way when it iterates.
     */
    public void setLazyProducts(List<InvoiceProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Adds to the pending items. Nothing is stored until save calls assignProducts.
     */
    public void addLazyProduct(InvoiceProduct product) {
        this.lazyProducts.add(product);
    }

    /**
     * Removes the first item that List.remove finds equal, so the result depends on how
     * InvoiceProduct defines equality.
     */
    public void removeLazyProduct(InvoiceProduct product) {
        this.lazyProducts.remove(product);
    }

    /**
     * assignEmptyForeignCollection replaces invoiceProducts with a new empty collection bound to
     * this invoice, and each add then inserts that item row. The invoice therefore needs an id
     * first, which is why saveWithStock calls this right after creating the row.
     */
    public void assignProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        invoicesDao.assignEmptyForeignCollection(this, "invoiceProducts");
        for (InvoiceProduct item : this.lazyProducts) {
            invoiceProducts.add(item);
        }
    }

    /**
     * Gets the most common number of days between issue and due dates
     *
     * @param connection the SQL connection
     * @return a number of days
     */
    public static int getCommonDueDays(SBConnection connection) {
        // Returns -1 when no rows come back or when the query fails.
        int ret = -1;
        try {
            // The subquery takes the three newest invoices by id, deleted ones included, and turns
            // each into the whole days between due and issue date. Counts outside the listed set
            // become 100. Groups are ordered by frequency, so days 30, 30 and 12 become 30, 30 and
            // 100, and 30 wins with two votes. A three-way tie falls to the id SQLite reports for
            // each group.
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(),
                    InvoiceEntity.class);
            // only the following numbers of due days are kept as they are
            GenericRawResults<Integer> rawResults = invoicesDao.queryRaw(
                    "SELECT COUNT(days) AS cdays,vt.days FROM"
                    + "("
                    + " SELECT id, CASE WHEN (CAST((julianday(ifnull(due_date,'1990-01-17'))" // a missing due date falls back to a fixed past date
                    + " - julianday(issue_date)) AS INTEGER) NOT IN (0,7,10,15,30,45,60,90)) THEN"
                    + " 100 ELSE CAST((julianday(ifnull(due_date,'1990-01-17'))" // 100 marks any other number of days
                    + " - julianday(issue_date)) AS INTEGER) END AS days"
                    + " FROM invoices ORDER BY id DESC LIMIT 3"
                    + " ) AS vt GROUP BY vt.days ORDER BY COUNT(days) DESC, vt.id DESC",
                    new RawRowMapper<Integer>() {
                // Column 1 is days; column 0 is the count. A null or non-numeric value, such as
                // the null days of a row with no issue date, throws NumberFormatException here and
                // becomes 0, which formatDueTerms prints as "Due On Receipt".
                public Integer mapDays(String[] columnNames, String[] resultColumns) {
                    int days = 0;
                    try {
                        days = Integer.parseInt(resultColumns[1]);
                    } catch (NumberFormatException nfe) {
                    }
                    return days;
                }

                // RawRowMapper entry point; it delegates to mapDays for each grouped row.
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return mapDays(columnNames, resultColumns);
                }
            }
            );
            List<Integer> days = rawResults.getResults();
            if (days.size() <= 0) {
                return ret;
            }
            return days.get(0);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Checks whether last three bills have PO number on balance
     *
     * @param connection SQLite connection
     * @return a boolean value
     */
    public static boolean hasMostlyPoNumbers(SBConnection connection) {
        // ret is returned only on a query error, so failures count as "mostly yes". An empty table
        // gives 0 against 0, and the method returns false.
        boolean ret = true;
        int yes;
        int no;
        try {
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(),
                    InvoiceEntity.class);
            GenericRawResults<String> rawResults = invoicesDao.queryRaw(
                    "SELECT po_number from invoices ORDER BY id DESC LIMIT 3",
                    new RawRowMapper<String>() {
                public String mapPoNumber(String[] columnNames, String[] resultColumns) {
                    return resultColumns[0] == null ? "" : resultColumns[0]; // a null row would end the results with an error
                }

                @Override
                public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return mapPoNumber(columnNames, resultColumns);
                }
            }
            );
            yes = 0;
            no = 0;
            List<String> poList = rawResults.getResults();
            // An empty string, which is what the mapper turns a null PO into, counts as no. Two of
            // the last three with a PO gives 2 > 1 and true, while one of two gives 1 > 1 and
            // false.
            for (String po : poList) {
                if (po != null && !po.isEmpty()) {
                    yes++;
                } else {
                    no++;
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }
        return yes > no;
    }

    /**
     * Gets the last issue date for invoices
     *
     * @param connection SQLite connection
     * @return a Date instance
     */
    public static Date getLastIssueDate(SBConnection connection) {
        // The current time is the fallback. An empty table makes MAX return null, and parsing null
        // throws, so the method returns now. Any date text that dateOnlyFormat can't parse also
        // returns now.
        Date ret = new Date();
        try {
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(),
                    InvoiceEntity.class);
            GenericRawResults<String[]> rawResults = invoicesDao.queryRaw(
                    "SELECT MAX(issue_date) from invoices where deleted='n'");
            List<String[]> results = rawResults.getResults();
            // MAX compares the stored text, so this is the latest date only when the stored text
            // sorts in date order.
            String date = results.get(0)[0];
            return Common.dateOnlyFormat.parse(date);
        } catch (Exception e) {
            // do nothing, just return today's date
        }
        return ret;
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
        return printId;
    }

    @Override
    public void setDocumentPrintId(int printId) {
        this.printId = printId;
    }

    @Override
    public String[] getColumnsNames() {
        return COLUMN_NAMES;
    }

    @Override
    public Object[][] getDataForPrint() {
        // Without a flag the AMOUNT column holds the pre-tax value and amounts use two decimals.
        // The formatAmount calls below still read getFlag() without that check.
        boolean valueWithTax = false;
        if (getFlag() != null) { // flag may be null
            valueWithTax = getFlag().getValueWithTax();
        }
        // create a number format for displaying products
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(getFlag() == null ? 2 : getFlag().getDecimals());
        nf.setMaximumFractionDigits(getFlag() == null ? 2 : getFlag().getDecimals());
        ArrayList<String[]> data = new ArrayList<>();
        int no = 1;
        // Stored invoices print their item collection. Unsaved ones print the pending list. The
        // two branches differ in the discount label: "-Discount 5%" for stored items and "-5%" for
        // pending ones.
        if (invoiceProducts != null) {
            for (InvoiceProductEntity invEntity : invoiceProducts) {
                boolean hasDescription = invEntity.getDescription() != null
                        && !invEntity.getDescription().isEmpty();
                String descriptionProduct = hasDescription
                        ? invEntity.getDescription() : ""; // NOI18N
                String total = ""; // NOI18N
                // Tax name and percentage joined with a space and a percent sign, so name "Sales"
                // with 10 gives "Sales 10%".
                String strTax = invEntity.getTax().getTaxName() + " " // NOI18N
                        + invEntity.getTax().getTaxPercentage() + "%"; // NOI18N
                // compareTo ignores scale, so a stored 0.00 counts as no discount, which
                // BigDecimal.equals with ZERO would not.
                String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0
                        ? "" : "-Discount " + invEntity.getDiscountPercentage() + "%";
                if (valueWithTax) {
                    total = SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                            nf.format(invEntity.getTotalAll()));
                } else {
                    total = SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                            nf.format(invEntity.getTotalNoTax()));
                }
                // Values follow COLUMN_NAMES. TAX_AMOUNT is totalAll minus totalNoTax, so 110.00 -
                // 100.00 prints 10.00. toPlainString keeps a quantity such as 1E+1 printed as 10.
                data.add(new String[]{String.valueOf(no), invEntity.getName(),
                    descriptionProduct, invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit(), // NOI18N
                    invEntity.getQuantity().toPlainString(), // NOI18N
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                    nf.format(invEntity.getPrice())),
                    strDiscount,
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                    nf.format(invEntity.getTotalNoTax())),
                    total,
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                    nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()))),
                    strTax, "0"
                });
                // Row numbers start at 1 and count only printed items.
                no += 1;
            }
        } else if (lazyProducts != null) {
            for (InvoiceProduct invEntity : lazyProducts) {
                boolean hasDescription = invEntity.getDescription() != null
                        && !invEntity.getDescription().isEmpty();
                String descriptionProduct = hasDescription
                        ? invEntity.getDescription() : ""; // NOI18N
                String total = ""; // NOI18N
                String strTax = invEntity.getTax().getTaxName() + " " // NOI18N
                        + invEntity.getTax().getTaxPercentage() + "%"; // NOI18N
                String strDiscount = invEntity.getDiscountPercentage().compareTo(BigDecimal.ZERO) == 0
                        ? "" : "-" + invEntity.getDiscountPercentage() + "%"; // NOI18N
                if (valueWithTax) {
                    total = SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                            nf.format(invEntity.getTotalAll()));
                } else {
                    total = SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                            nf.format(invEntity.getTotalNoTax()));
                }
                data.add(new String[]{String.valueOf(no), invEntity.getName(),
                    descriptionProduct, invEntity.getMeasuringUnit() == null ? "" : invEntity.getMeasuringUnit(), // NOI18N
                    invEntity.getQuantity().toPlainString(), // NOI18N
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                    nf.format(invEntity.getPrice())),
                    strDiscount,
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                    nf.format(invEntity.getTotalNoTax())),
                    total,
                    SBStringUtils.formatAmount(getFlag().isIndianFormat(), // formatting according to a flag
                    nf.format(invEntity.getTotalAll().subtract(invEntity.getTotalNoTax()))),
                    strTax, "0"
                });
                no += 1;
            }
        }
        // An invoice with no items gets one row of twelve blanks, so the report's detail table has
        // a row to print instead of none.
        if (data.isEmpty()) {
            data.add(new String[]{"", "", "", "", "", "", "", "", "", "", "", ""});
        }
        // Rows are String arrays packed into a String[][], which satisfies the Object[][] return
        // type.
        return data.toArray(new String[][]{});
    }

    @Override
    public Object[][] getDataForPrintAlb() {
        return null;
    }

    /**
     * Computes excise percentage for current excise invoice
     *
     * @param products a list of InvoiceProductEntity
     * @return a Bigdecimal instance presenting excise percentage
     */
    public static BigDecimal computeExcisePercentage(ForeignCollection<InvoiceProductEntity> products) {
        // Recovers the excise rate from the first item; the loop returns on its first pass. Take
        // totalNoTax 100, tax 10% and totalAll 121: 121 × 100 / 110 = 110.00 before tax, and
        // (110.00 - 100) × 100 / 100 gives 10.00. A null or empty collection gives 0, and a zero
        // totalNoTax makes divide throw ArithmeticException.
        BigDecimal localExcise = BigDecimal.ZERO;
        if (products == null || products.isEmpty()) {
            return localExcise;
        }
        for (InvoiceProductEntity product : products) {
            BigDecimal totalPercentage = product.getTax().getTaxPercentage().add(new BigDecimal(100));
            BigDecimal totalWithExcise = product.getTotalAll().multiply(new BigDecimal(100)).divide(totalPercentage, 2, RoundingMode.HALF_UP);
            localExcise = (totalWithExcise.subtract(product.getTotalNoTax())).multiply(new BigDecimal(100)).divide(product.getTotalNoTax(), 2, RoundingMode.HALF_UP);
            return localExcise;
        }
        return localExcise;
    }

    /**
     * Computes excise percentage for current excise invoice
     *
     * @param products a list of InvoiceProduct
     * @return a Bigdecimal instance presenting excise percentage
     */
    public static BigDecimal computeExcisePercentage(List<InvoiceProduct> products) {
        // Same formula for pending items. The first list entry decides the result, with the same
        // two-decimal HALF_UP steps as the collection version.
        BigDecimal localExcise = BigDecimal.ZERO;
        if (products == null || products.isEmpty()) {
            return localExcise;
        }
        for (InvoiceProduct product : products) {
            BigDecimal totalPercentage = product.getTax().getTaxPercentage().add(new BigDecimal(100));
            BigDecimal totalWithExcise = product.getTotalAll().multiply(new BigDecimal(100)).divide(totalPercentage, 2, RoundingMode.HALF_UP);
            localExcise = (totalWithExcise.subtract(product.getTotalNoTax())).multiply(new BigDecimal(100)).divide(product.getTotalNoTax(), 2, RoundingMode.HALF_UP);
            return localExcise;
        }
        return localExcise;
    }

    @Override
    public Map<String, Object> getJasperParams() {
        // Display switches default to off and the P.O. label to its English text when no flag is
        // attached. Each is read once here and used in the sections below.
        boolean totalWithoutDecimals = false;
        boolean totalInWords = false;
        boolean showSignature = false;
        boolean showShipping = false;
        boolean replacePaypal = false;
        boolean hideAmount = false;
        boolean showUmColumn = false;
        boolean showTaxPercentage = false;
        boolean showPriceColumn = false;
        boolean showQuantityColumn = false;
        boolean showTaxColumn = false;
        String poLabel = "P.O. Number";
        if (getFlag() != null) { // flag may be null
            totalWithoutDecimals = getFlag().isTotalWithoutDecimals();
            totalInWords = getFlag().isTotalInWords()
                    // total in words disabled for free version when India mode active
                    && !Common.config.getValue("india").equals("free");
            showSignature = getFlag().isShowSignature();
            showShipping = getFlag().isShowShipping();
            replacePaypal = getFlag().isReplacePaypal();
            hideAmount = getFlag().isHideAmount();
            showTaxPercentage = getFlag().isShowTaxPercentage();
            showUmColumn = getFlag().isShowUmColumn();
            showQuantityColumn = !getFlag().isReplaceQuantity(); // use negation
            showPriceColumn = getFlag().isShowUPColumn();
            showTaxColumn = getFlag().isShowTaxColumn();
            poLabel = getFlag().getPoNumberLabel();
        }
        // <editor-fold defaultstate="collapsed" desc="Initialization">
        // prepare number formatters
        int generalPrecision = (getFlag() == null ? 2 : getFlag().getDecimals()); // for product list and tax list
        // Item lines and tax lines use the flag's decimals, two when there is no flag. Totals use
        // zero decimals when totalWithoutDecimals is on, so 1234.56 prints as 1,235 in an English
        // locale, while tax lines keep 1,234.56.
        NumberFormat nfGeneral = NumberFormat.getInstance();
        nfGeneral.setMinimumFractionDigits(generalPrecision);
        nfGeneral.setMaximumFractionDigits(generalPrecision);
        // for total labels
        int totalPrecision = totalWithoutDecimals ? 0 : (getFlag() == null ? 2 : getFlag().getDecimals());
        NumberFormat nfTotal = NumberFormat.getInstance();
        nfTotal.setMinimumFractionDigits(totalPrecision);
        nfTotal.setMaximumFractionDigits(totalPrecision);
        // Same object as companyDetails. It is used for the currency symbol, the amount in words
        // and the payment currency.
        CompanyDetailsEntity cd = this.companyDetails;
        //</editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Labels setup">
        final Map<String, Object> params = new HashMap<>();
        // Column headings come from the flag settings, apart from the fixed "No" and "Amount".
        params.put("detail_no", "No");
        // adding headers for products table
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_um", flag.getUmLabel());
        params.put("detail_price", flag.getPriceLabel());
        params.put("detail_amount", "Amount");
        // Excise invoices head the tax column with the combined label and hide the per-line
        // percentage, because that column then carries excise and tax together.
        params.put("detail_tax", this.type.equals(TYPE_EXCISE_INVOICE) ? "Excise + Tax" : flag.getTaxLabel());
        params.put("show_ship_to", flag.isShowAddress());
        params.put("show_tax_percentage", this.type.equals(TYPE_EXCISE_INVOICE) ? false : showTaxPercentage);
        params.put("show_um_column", showUmColumn);
        params.put("show_price_column", showPriceColumn);
        params.put("show_quantity_column", showQuantityColumn);
        params.put("show_tax_column", showTaxColumn);
        // adding currency symbol
        if (cd.getCurrency() != null) {
            params.put("currency_symbol", cd.getCurrency().getSymbol());
        } else {
            params.put("currency_symbol", "");
        }
        // setting invoice title
        if (this.type.equals(TYPE_INVOICE)) {
            params.put("title_txt_document", SBStringUtils.formatLabel(flag.getInvoiceLabel()));
        } else if (this.type.equals(TYPE_TAX_INVOICE)) {
            params.put("title_txt_document", SBStringUtils.formatLabel(flag.getTaxInvoiceLabel()));
        } else if (this.type.equals(TYPE_RETAIL_INVOICE)) {
            params.put("title_txt_document", SBStringUtils.formatLabel(flag.getRetailInvoiceLabel()));
        } else if (this.type.equals(TYPE_EXCISE_INVOICE)) {
            params.put("title_txt_document", SBStringUtils.formatLabel(flag.getExciseInvoiceLabel()));
        }
        // adding invoice number
        if (number != null) {
            // Built the same way as getFullNumber: the prefix and separator appear only when
            // prefixing is on, and the separator is added even with an empty prefix. Prefix "INV",
            // separator "/", number "12" and second number "A" give "INV/12-A".
            StringBuilder invoiceNumber = new StringBuilder();
            if (flag.isDocumentPrefix()) {
                if (numberPrefix != null && numberPrefix.length() > 0) {
                    invoiceNumber.append(numberPrefix);
                }
                if (flag.getPrefixSeparator() != null) {
                    invoiceNumber.append(flag.getPrefixSeparator());
                }
            }
            invoiceNumber.append(number);
            if (secondNumber != null && secondNumber.length() > 0) {
                invoiceNumber.append("-");
                invoiceNumber.append(secondNumber);
            }
            params.put("title_document_numbrer", invoiceNumber.toString());
        } else {
            params.put("title_document_numbrer", "");
        }
        params.put("title_txt_amount_due", "Amount Due");
        // While a new invoice is previewed, the paid amount is its pending invoice payment.
        // Otherwise InvoicePayment.getTotalPaid sums the stored payments, looked up under formerId
        // during an edit and under id otherwise, at total precision.
        BigDecimal totalPaid = BigDecimal.ZERO;
        if (totalAll != null) {
            if (formerId == 0 && invoicePayment != null) {
                totalPaid = invoicePayment.getAmount().setScale(totalPrecision, RoundingMode.HALF_UP);
            } else {
                totalPaid = InvoicePayment.getTotalPaid(connectionSource, formerId != 0 ? formerId : id, totalPrecision);
            }
            // With whole-number totals, the total is rounded before the payment is subtracted:
            // 1000.60 rounds to 1001, and a payment of 400 leaves 601.
            BigDecimal localTotalAll = totalWithoutDecimals
                    ? totalAll.setScale(totalPrecision, RoundingMode.HALF_UP) : totalAll;
            String amountDue = SBStringUtils.formatAmount(getFlag().isIndianFormat(), nfTotal.format(localTotalAll.subtract(totalPaid).setScale(totalPrecision, RoundingMode.HALF_UP)));
            // The header shows the balance when isPaid is set and the full rounded total
            // otherwise.
            String titleAmountDue = isPaid ? amountDue : SBStringUtils.formatAmount(getFlag().isIndianFormat(), nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP))); // NOI18N
            params.put("title_amount_due", titleAmountDue);
        } else {
            // With no total yet, the header shows zero in the total's decimal style.
            params.put("title_amount_due", totalWithoutDecimals ? "0" : "0.00"); // NOI18N
        }
        params.put("showAmountDue", true);
        // Hiding amounts clears both the label and the value, and showAmountDue tells the report
        // to drop that block.
        if (hideAmount) { // hide total amount and related labels
            params.put("title_amount_due", null);
            params.put("showAmountDue", false);
            params.put("title_txt_amount_due", null);
        }
        // The date label is built from the ordinary invoice label whatever the type, so "Invoice"
        // gives "Invoice Date".
        params.put("title_txt_document_date", SBStringUtils.formatLabel(flag.getInvoiceLabel()) + " Date");
        if (issueDate != null) {
            params.put("title_document_date", Common.dateFormat.format(issueDate));
        } else {
            params.put("title_document_date", "");
        }
        // Without a due date, both its label and its value are blank so the report shows neither.
        if (dueDate != null) {
            params.put("title_txt_due_date", "Due Date");
            params.put("title_due_date", Common.dateFormat.format(dueDate));
        } else {
            params.put("title_txt_due_date", "");
            params.put("title_due_date", "");
        }
        // add P.O. number if available
        if (poNumber != null && !poNumber.isEmpty()) {
            params.put("title_txt_po_number", poLabel);
            // String.replaceAll takes a regular expression, but "&" and "&amp;" hold no special
            // characters, so it acts like replace.
            params.put("title_po_number", poNumber.replaceAll("&", "&amp;")); // escaping "&" for the report
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }
        // end invoice details
        // add company details
        if (companyDetails != null) {
            // Chooses the logo and writes the choice into the logo field, so building parameters
            // changes the invoice. The "smart_edit_mode" marker clears the logo. A new invoice (id
            // <= 0) with no logo of its own takes the company logo, so a null logo and company
            // file c.png set logo to "c.png". The path is passed only if that file exists under
            // logosDir.
            String logoLocal = getLogo();
            if (logoLocal != null && logoLocal.equals("smart_edit_mode")) {
                logo = "";
            }
            if (getId() <= 0
                    && (getLogo() == null || getLogo().isEmpty())) { // case for new invoices only
                logoLocal = logoLocal != null && logoLocal.equals("smart_edit_mode") ? "" : companyDetails.getLogo();
            }
            logo = logoLocal;
            if (logoLocal != null && !logoLocal.isEmpty()
                    && new File(Common.logosDir + logoLocal).isFile()) {
                params.put("title_logo", Common.logosDir + logoLocal);
            } else {
                params.put("title_logo", "");
            }
            // The postcode label is "Postal Code" for Canada and the United Kingdom, "PIN Code"
            // when the flag asks for it, and "Zip" otherwise. The leading ", " lets it follow a
            // city or state, so 12345 becomes ", Zip 12345".
            StringBuilder zipSb = new StringBuilder();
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
            // Free-text fields get the same "&amp;" escaping as the P.O. number; phone, email and
            // web are passed as they are.
            params.put("title_provider_company_name", companyDetails.getName().replace("&", "&amp;"));
            params.put("title_provider_address", address.replace("&", "&amp;"));
            // Phone, email and web may be null here, because only the name, address and location
            // are given empty-string defaults.
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());
            StateEntity state = companyDetails.getState();
            // The location is city, then ", state", then postcode, then ", country". With no city
            // and no state, the separator is stripped from the postcode, so ", Zip 12345" becomes
            // "Zip 12345" and the text doesn't start with a comma. No state record means no
            // title_provider_location entry at all.
            if (state != null) {
                String locationText = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    locationText = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    locationText = locationText + ", " + state.getState();
                }
                if (locationText.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                locationText = locationText + zip;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    locationText = locationText + ", " + state.getCountry();
                }
                params.put("title_provider_location", locationText.replace("&", "&amp;"));
            }
            // forming addidtional details data
            String details = "";
            // Free-text details come first, then TIN, service tax number and PAN, each on a new
            // line unless it is the first line. Empty details with TIN T1 and PAN P1 give "TIN:
            // T1\nPAN: P1".
            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                details = companyDetails.getDetails().trim();
            }
            if (companyDetails.getTin() != null && !companyDetails.getTin().isEmpty()) {
                details = details + (!details.isEmpty() ? "\nTIN: " : "TIN: ") + companyDetails.getTin();
            }
            if (companyDetails.getStn() != null && !companyDetails.getStn().isEmpty()) {
                details = details + (!details.isEmpty() ? "\nService Tax No: " : "Service Tax No: ")
                        + companyDetails.getStn();
            }
            if (companyDetails.getPan() != null && !companyDetails.getPan().isEmpty()) {
                details = details + (!details.isEmpty() ? "\nPAN: " : "PAN: ") + companyDetails.getPan();
            }
            params.put("title_provider_additional_details", details.replace("&", "&amp;"));
        } else {
            // No company record: each provider field except the additional details gets an empty
            // string.
            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_web", "");
            params.put("title_provider_email", "");
        }
        // end company details
        // add billing details
        params.put("title_billing_title", "Bill to:");
        if (clientName != null) {
            params.put("title_billing_company_name", clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_company_name", "");
        }
        // The contact name appears only when the flag enables it. A null contact also gives an
        // empty string.
        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_billing_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_contact_name", "");
        }
        // Same postcode labeling as for the company, applied to the client's billing postcode.
        StringBuilder zipSb = new StringBuilder();
        if (clientBillingZip != null && !clientBillingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(clientBillingZip);
        } else {
            zipSb.append("");
        }
        String zipB = zipSb.toString();
        if (clientBillingAddress != null && !clientBillingAddress.isEmpty()) {
            params.put("title_billing_address", clientBillingAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_billing_address", "");
        }
        if (clientTelephone != null) {
            params.put("title_billing_phone", clientTelephone.trim());
        } else {
            params.put("title_billing_phone", "");
        }
        // Email is passed as stored, null included, unlike the other billing fields, which default
        // to "".
        params.put("title_billing_email", clientEmail);
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        params.put("title_billing_location", "");
        // Location and extra details need a linked client record. An invoice with only typed-in
        // client fields keeps an empty location and gets no title_client_additional_details entry.
        if (client != null) { // client may be null
            StateEntity state = getClientBillingState();
            if (state != null) {
                String locationText = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    locationText = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    locationText = locationText + ", " + state.getState();
                }
                if (locationText.isEmpty()) {
                    zipB = zipB.replace(", ", "");
                }
                locationText = locationText + zipB;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    locationText = locationText + ", " + state.getCountry();
                }
                params.put("title_billing_location", locationText.replace("&", "&amp;"));
            }
            // adding client billing details
            String clientDetails = "";
            // The public details come first, then one line of VAT, PAN and TIN joined by ", ". VAT
            // V1 and TIN T1 give "VAT no V1, TIN: T1".
            if (client.getDetailsPublic() != null && !client.getDetailsPublic().isEmpty()) {
                clientDetails = clientDetails + client.getDetailsPublic();
            }
            StringBuilder sb = new StringBuilder();
            boolean vatExists = false;
            if (client.getVatNumber() != null && !client.getVatNumber().isEmpty()) {
                vatExists = true;
                sb.append("VAT no ");
                sb.append(client.getVatNumber());
            }
            boolean panExists = false;
            if (client.getPan() != null && !client.getPan().isEmpty()) {
                if (vatExists) {
                    sb.append(", ");
                }
                sb.append("PAN no ");
                sb.append(client.getPan());
                panExists = true;
            }
            if (client.getTin() != null && !client.getTin().isEmpty()) {
                if (vatExists || panExists) {
                    sb.append(", ");
                }
                sb.append("TIN: ");
                sb.append(client.getTin());
            }
            if (!sb.toString().isEmpty()) {
                clientDetails = clientDetails + (!clientDetails.isEmpty() ? "\n" : "") + sb.toString();
            }
            params.put("title_client_additional_details", clientDetails.replace("&", "&amp;"));
            // end client billing details
        }
        // add shipping details
        if (clientName != null) {
            params.put("title_shipping_company_name", clientName.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_company_name", "");
        }
        if (flag.isShowContactName() && clientContact != null) {
            params.put("title_shipping_contact_name", clientContact.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_contact_name", "");
        }
        zipSb = new StringBuilder();
        if (clientShippingZip != null && !clientShippingZip.isEmpty()) {
            zipSb.append(", ");
            if (Common.country.equals("Canada") || Common.country.equals("United Kingdom")) {
                zipSb.append("Postal Code ");
            } else if (getFlag().isPinCode()) {
                zipSb.append("PIN Code ");
            } else {
                zipSb.append("Zip ");
            }
            zipSb.append(clientShippingZip);
        } else {
            zipSb.append("");
        }
        String zipS = zipSb.toString();
        if (clientShippingAddress != null && !clientShippingAddress.isEmpty()) {
            params.put("title_shipping_address", clientShippingAddress.trim().replace("&", "&amp;"));
        } else {
            params.put("title_shipping_address", "");
        }
        if (clientTelephone != null) {
            params.put("title_shipping_phone", clientTelephone.trim());
        } else {
            params.put("title_shipping_phone", "");
        }
        params.put("title_shipping_fax", "");
        params.put("title_shipping_web", "");
        params.put("title_shipping_location", "");
        params.put("title_shipping_email", clientEmail);
        if (client != null) { // client may be null
            StateEntity state = getClientShippingState();
            if (state != null) {
                String locationText = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    locationText = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    locationText = locationText + ", " + state.getState();
                }
                if (locationText.isEmpty()) {
                    zipS = zipS.replace(", ", "");
                }
                locationText = locationText + zipS;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    locationText = locationText + ", " + state.getCountry();
                }
                params.put("title_shipping_location", locationText.replace("&", "&amp;"));
            }
        }
        // end shipping details
        // misc variables
        String iColor = "./images/icons/" + getColorText(); // NOI18N
        params.put("icon_address", iColor + "-1.png"); // NOI18N
        params.put("icon_web", iColor + "-2.png"); // NOI18N
        params.put("icon_email", iColor + "-3.png"); // NOI18N
        params.put("icon_phone", iColor + "-4.png"); // NOI18N
        params.put("icon_mail", iColor + "-5.png"); // NOI18N
        params.put("icon_details", iColor + "-6.png"); // NOI18N
        params.put("icon_contact", iColor + "-7.png"); // NOI18N
        params.put("bottom_txt_subtotal", "Subtotal");
        params.put("color_txt", getColorText());
        // adding bottom fields for notes and terms
        if (invoiceNotes != null) {
            params.put("bottom_notes", invoiceNotes);
        } else {
            params.put("bottom_notes", "");
        }
        // Conditions are always blank, and invoice notes print as they are stored.
        params.put("bottom_conditions", "");
        params.put("bottom_txt_total_document", "Total Amount");
        // The subtotal is the pre-tax total at line precision. It is blanked again further down
        // when no tax lines exist.
        if (totalNoTax != null) {
            // adding subtotal
            params.put("bottom_subtotal", SBStringUtils.formatAmount(getFlag().isIndianFormat(), // applying formatting according to a flag
                    nfGeneral.format(totalNoTax.setScale(generalPrecision, RoundingMode.HALF_UP))));
        } else {
            params.put("bottom_subtotal", "");
        }
        // setting up tax module
        BigDecimal exciseTotal = BigDecimal.ZERO;
        BigDecimal exciseCessTotal = BigDecimal.ZERO;

        // The tax breakdown, rounding line, advance and amount received are built only when a tax
        // total exists. Otherwise bottom_tax is blank and those entries are never put.
        if (totalTax != null) {
            // discountRate stays zero throughout this method, so each "value minus discountRate%
            // of value" below equals the value itself, for example 220 - 0/100 × 220 = 220.
            BigDecimal discountRate = BigDecimal.ZERO;
            // A LinkedHashMap keeps insertion order, so printed tax lines follow the order in
            // which keys first appear. Keys are "name (percent%)", so one tax on several items
            // adds into one line. The percent is printed with its own scale, so "10" and "10.00"
            // make separate lines.
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<>();
            BigDecimal discountAmountTotal = BigDecimal.ZERO;
            BigDecimal discountAmount = BigDecimal.ZERO;
            BigDecimal excisePercentage = BigDecimal.ZERO;
            BigDecimal exciseCessPercentage = BigDecimal.ZERO;
            // A stored exciseDuty string overrides the computed rate. new BigDecimal throws
            // NumberFormatException if that text is not numeric, and the same holds for
            // exciseCess.
            if (getType().equals(TYPE_EXCISE_INVOICE)) {
                // if exciseDuty field has been filled, use it over the computed one
                if (exciseDuty == null) {
                    excisePercentage = invoiceProducts != null
                            ? computeExcisePercentage(invoiceProducts) : computeExcisePercentage(lazyProducts);
                } else {
                    excisePercentage = new BigDecimal(exciseDuty);
                }
                if (exciseCess != null) {
                    exciseCessPercentage = new BigDecimal(exciseCess);
                }
            }
            // Placeholders fix the order: Discount first, then excise and cess. Putting an
            // existing key again keeps its position in a LinkedHashMap, so later updates don't
            // move these lines.
            taxes.put("Discount", BigDecimal.ZERO);
            if (type.equals(TYPE_EXCISE_INVOICE)) {
                // These key strings must match the later put and remove character for character,
                // because the whole label is the key.
                taxes.put("Excise Duty (" + excisePercentage.setScale(generalPrecision, RoundingMode.HALF_UP).toPlainString() + "%)", BigDecimal.ZERO);
                taxes.put("Cess (" + exciseCessPercentage.setScale(generalPrecision, RoundingMode.HALF_UP).toPlainString() + "%)", BigDecimal.ZERO);
            }
            if (invoiceProducts != null) { // works with stored invoices

                // Excise and cess are taken on each item's pre-tax total: 10% excise on 200 adds
                // 20 to exciseTotal.
                for (InvoiceProductEntity invEntity : invoiceProducts) {
                    TaxEntity tax = invEntity.getTax();
                    BigDecimal exciseAmount = excisePercentage.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax());
                    exciseTotal = exciseTotal.add(exciseAmount);
                    BigDecimal exciseCessAmount = exciseCessPercentage.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax());
                    exciseCessTotal = exciseCessTotal.add(exciseCessAmount);
                    // For stored items carrying Common.firstTax, the discount and tax steps are
                    // skipped, but their excise and cess have already been added to the totals.
                    // The loop over pending items below has no such skip.
                    if (tax.getId() == Common.firstTax.getId()) {
                        continue;
                    }
                    // Line discount is percent / 100 × price × quantity, so 5% on 3 units at 20 is
                    // 3. It is summed for the Discount line and does not change the item.
                    discountAmount = invEntity.getDiscountPercentage().divide(new BigDecimal(100)).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    // Excise and cess are added to the item's pre-tax total for the moment, so the
                    // taxes below are worked out on 220, not 200. The item is the shared object,
                    // and the total is restored after the branches.
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().add(exciseAmount).add(exciseCessAmount));
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    // Picks one of three kinds of tax by its type string: "composed", "normal", or
                    // anything else, which is treated as nested.
                    if (tax.getType().equals("composed")) {
                        try {
                            // Components come from Tax.getComposedTaxes and are applied in order.
                            // With explicit order, the base shrinks by each component's tax. With
                            // tax on taxable value, the base grows by each component's tax.
                            // Otherwise every component uses the same base.
                            BigDecimal value = invEntity.getTotalNoTax()
                                    .subtract(discountRate.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.getComposedTaxes(Common.connection.getConnection(), tax.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.calculateTax(taxValue, taxEntity.getTaxPercentage());
                                if (tax.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    // taxValue - (taxValue - calculatedTax) equals calculatedTax,
                                    // so in every branch the stored component value is the
                                    // calculated tax. The branches differ only in the base passed
                                    // to the next component.
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else if (tax.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = taxValue.add(calculatedTax);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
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
                    } else if (tax.getType().equals("normal")) { // NOI18N
                        BigDecimal val = taxes.get(
                                tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)"
                        );
                        // A normal tax applies its percentage to the item's pre-tax total, with
                        // excise and cess still added.
                        BigDecimal calculatedTax = Tax.calculateTax(invEntity.getTotalNoTax(), tax.getTaxPercentage());
                        BigDecimal taxToAdd = calculatedTax.subtract(discountRate.divide(new BigDecimal(100)).multiply(calculatedTax));
                        if (val == null) {
                            taxes.put(
                                    tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                    } else { // nested taxes
                        // Nested tax: the first component is a percent of the base, so 10% of 220
                        // is 22. Each later component is a percent of the running tax: 5% of 22
                        // gives 1.1 and a running 23.1. Dividing by 100 always ends in a finite
                        // decimal, so divide needs no scale. An empty component list throws, and
                        // the catch below reports it.
                        try {
                            BigDecimal value = invEntity.getTotalNoTax()
                                    .subtract(discountRate.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.getCompoundTaxes(Common.connection.getConnection(), tax.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(new BigDecimal("100"));
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }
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
                    // Takes back the excise and cess added above, so the item's stored pre-tax
                    // total is what it was before, such as 220 back to 200.
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().subtract(exciseAmount).subtract(exciseCessAmount));
                }
            } else if (lazyProducts != null) { // works with new saving invoices
                // Same steps for pending items of an unsaved invoice, with no first-tax skip.
                // Their totals are restored at the end as well.
                for (InvoiceProduct invEntity : lazyProducts) {
                    TaxEntity tax = invEntity.getTax();
                    BigDecimal exciseAmount = excisePercentage.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax());
                    exciseTotal = exciseTotal.add(exciseAmount);
                    BigDecimal exciseCessAmount = exciseCessPercentage.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax());
                    exciseCessTotal = exciseCessTotal.add(exciseCessAmount);
                    discountAmount = invEntity.getDiscountPercentage().divide(new BigDecimal(100)).multiply(invEntity.getPrice()).multiply(invEntity.getQuantity());
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().add(exciseAmount).add(exciseCessAmount));
                    discountAmountTotal = discountAmountTotal.add(discountAmount);
                    if (tax.getType().equals("composed")) { // for composite tax
                        try {
                            BigDecimal value = invEntity.getTotalNoTax()
                                    .subtract(discountRate.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.getComposedTaxes(Common.connection.getConnection(), tax.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal calculatedTax = Tax.calculateTax(taxValue, taxEntity.getTaxPercentage());
                                if (tax.isExplicitOrder()) {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                                    taxValue = auxValue;
                                } else if (tax.isTaxOnTaxableValue()) {
                                    BigDecimal auxValue = taxValue.add(calculatedTax);
                                    taxEntity.setTaxValue(auxValue.subtract(taxValue));
                                    taxValue = auxValue;
                                } else {
                                    BigDecimal auxValue = taxValue.subtract(calculatedTax);
                                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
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
                    } else if (tax.getType().equals("normal")) {
                        BigDecimal val = taxes.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = Tax.calculateTax(invEntity.getTotalNoTax(), tax.getTaxPercentage());
                        BigDecimal taxToAdd = calculatedTax.subtract(discountRate.divide(new BigDecimal(100)).multiply(calculatedTax));
                        if (val == null) {
                            taxes.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                    } else { // for nested tax
                        try {
                            BigDecimal value = invEntity.getTotalNoTax()
                                    .subtract(discountRate.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.getCompoundTaxes(Common.connection.getConnection(), tax.getId());
                            taxValue = value.multiply(combined.get(0).getTaxPercentage()).divide(new BigDecimal("100"));
                            combined.get(0).setTaxValue(taxValue);
                            TaxEntity taxEntity = combined.get(0);
                            BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                            BigDecimal taxToAdd = taxEntity.getTaxValue();
                            if (val == null) {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            } else {
                                taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                            }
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
                    invEntity.setTotalNoTax(invEntity.getTotalNoTax().subtract(exciseAmount).subtract(exciseCessAmount));
                }
            }
            // updating discounts
            if (discountAmountTotal.compareTo(BigDecimal.ZERO) != 0) {
                taxes.put("Discount",
                        discountAmountTotal.setScale(getFlag().getDecimals(), RoundingMode.HALF_UP));
            } else {
                taxes.remove("Discount");
            }
            // adding shipping amount to total from a flag settings
            if (showShipping) {
                String shippingLabel = getFlag().getShippingLabel();
                taxes.put(shippingLabel, getFlag().getShippingPrice());
            }
            // adding extra discount
            try {
                BigDecimal discountValue = discount.divide(new BigDecimal(100));
                discountValue = discountValue.multiply(totalTax.add(totalNoTax)).multiply(new BigDecimal(-1));
                taxes.put("Extra Discount (" + discount + "%)", discountValue.negate());
            } catch (Exception e) {
                // nothing to do
            }
            // adding excise totals to the taxes table
            if (type.equals(TYPE_EXCISE_INVOICE)) {
                taxes.put("Excise Duty (" + excisePercentage.setScale(generalPrecision, RoundingMode.HALF_UP).toPlainString() + "%)",
                        exciseTotal.setScale(generalPrecision, RoundingMode.HALF_UP));
                if (exciseCessTotal.compareTo(BigDecimal.ZERO) == 1) {
                    taxes.put("Cess (" + exciseCessPercentage.setScale(generalPrecision, RoundingMode.HALF_UP).toPlainString() + "%)",
                            exciseCessTotal.setScale(generalPrecision, RoundingMode.HALF_UP));
                } else {
                    taxes.remove("Cess (" + exciseCessPercentage.setScale(generalPrecision,
                            RoundingMode.HALF_UP).toPlainString() + "%)");
                }
            }

            // prepare printable data for taxes
            StringBuilder sbTaxes = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();
            // Names and values are joined into two parallel newline-separated strings, so line n
            // of each belongs together on the report. Keys containing "None" are skipped in both
            // strings, which keeps them aligned.
            for (String key : taxes.keySet()) {
                if (key == null || key.contains("None")) { // NOI18N
                    continue;
                }
                if (sbTaxes.length() > 0) {
                    sbTaxes.append("\n");
                }
                sbTaxes.append(key);
                if (sbValues.length() > 0) {
                    sbValues.append("\n");
                }
                // Both discount lines print with a "(-)" prefix, because their values are stored
                // as positive amounts.
                if (key.equals("Discount") || key.contains("Extra Discount")) { // NOI18N add "-" for discounts
                    sbValues.append("(-) ").append(SBStringUtils.formatAmount(
                            getFlag().isIndianFormat(), // applying formatting according to a flag
                            nfGeneral.format(taxes.get(key)
                                    .setScale(generalPrecision, RoundingMode.HALF_UP))));
                } else {
                    sbValues.append(SBStringUtils.formatAmount(
                            getFlag().isIndianFormat(), // applying formatting according to a flag
                            nfGeneral.format(taxes.get(key)
                                    .setScale(generalPrecision, RoundingMode.HALF_UP))));
                }
            }
            // calculating totals
            if (totalWithoutDecimals) {
                BigDecimal totalRounded = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP);
                BigDecimal totalGeneral = totalAll.setScale(generalPrecision, RoundingMode.HALF_UP);
                BigDecimal roundedOffValue = totalRounded.subtract(totalGeneral)
                        .setScale(generalPrecision, RoundingMode.HALF_UP);
                String roundedOffString = "";
                if (BigDecimal.ZERO.compareTo(roundedOffValue) > 0) { // NOI18N
                    roundedOffString += "(-) ";
                    roundedOffValue = roundedOffValue.negate();
                }
                roundedOffString += SBStringUtils.formatAmount(
                        getFlag().isIndianFormat(), // applying formatting according to a flag
                        nfGeneral.format(roundedOffValue));
                params.put("bottom_rounded_off_txt", "Rounded off");
                params.put("bottom_rounded_off", roundedOffString);
            } else {
                // A null value lets the report hide the rounding line when totals keep their
                // decimals.
                params.put("bottom_rounded_off_txt", null);
            }
            // calculating advance payment
            BigDecimal advance;
            // An unsaved new invoice uses its pending advance payment. Otherwise
            // InvoicePayment.sumAdvance totals the stored advances under formerId during an edit
            // and under id otherwise.
            if (formerId == 0 && id == 0 && payment != null && payment.isAdvance()) {
                advance = payment.getAmount().setScale(generalPrecision, RoundingMode.HALF_UP);
            } else {
                advance = InvoicePayment.sumAdvance(connectionSource,
                        formerId != 0 ? formerId : id, generalPrecision);
            }
            // The advance line appears only for a positive amount and is printed as a deduction.
            if (advance.compareTo(BigDecimal.ZERO) == 1) {
                String advancePayment = SBStringUtils.formatAmount(
                        getFlag().isIndianFormat(), // applying formatting according to a flag
                        nfGeneral.format(advance));
                params.put("bottom_advance_payment_txt", "Advance Payment");
                params.put("bottom_advance_payment", "(-) " + advancePayment);
            } else {
                params.put("bottom_advance_payment_txt", null);
            }
            // adding net received
            if (flag.isShowNetReceived() && totalPaid.compareTo(BigDecimal.ZERO) > 0) {
                String amountReceived
                        = SBStringUtils.formatAmount(getFlag().isIndianFormat(), nfGeneral.format(totalPaid));
                params.put("bottom_amount_received_txt", "Amount Received");
                params.put("bottom_amount_received", "(-) " + amountReceived);
            } else {
                params.put("bottom_amount_received_txt", null);
            }
            // printing the fields
            params.put("bottom_txt_total_tax", sbTaxes.toString());
            if (sbTaxes.toString().isEmpty()) { // no tax lines, so the subtotal is hidden
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }
            // Placed only when a tax total exists, matching the tax-name string above line for
            // line.
            params.put("bottom_tax", sbValues.toString());
        } else {
            params.put("bottom_tax", "");
        }
        // printing total amount
        if (totalAll != null) {
            // proceed with total amount
            String titleTotal = SBStringUtils.formatAmount(getFlag().isIndianFormat(),
                    nfTotal.format(totalAll.setScale(totalPrecision, RoundingMode.HALF_UP)));
            params.put("bottom_total_document", titleTotal); // NOI18N
            if (totalInWords) {
                String total = totalAll.setScale(totalPrecision, RoundingMode.HALF_UP).toPlainString();
                params.put("bottom_string_total_document",
                        SBStringUtils.amountInWords(getFlag().isIndianFormat(), total, cd, totalWithoutDecimals));
            } else {
                params.put("bottom_string_total_document", "");
            }
        } else {
            params.put("bottom_total_document", "");
            params.put("bottom_string_total_document", "");
        }
        // fixing bottom signature with excise label for excise invoice layout
        String exAmount = "";
        // Excise invoices start the signature area with the duty in words, adding two line breaks
        // when a signature follows, so the text reads "Excise Duty: …" and then "Authorized
        // Signatory".
        if (type.equals(TYPE_EXCISE_INVOICE)) {
            String total = exciseTotal.setScale(totalPrecision, RoundingMode.HALF_UP).toPlainString();
            exAmount = SBStringUtils.amountInWords(getFlag().isIndianFormat(), // applying formatting according to a flag
                    total, cd, false); // NOI18N
            exAmount = "Excise Duty: " + exAmount + (showSignature ? "\n\n" : "");
        }
        exciseTotal = BigDecimal.ZERO;
        // applying signature status
        params.put("bottom_txt_signature", showSignature ? (exAmount + "Authorized Signatory") : exAmount);
        // end total amount
        // add a payment link if online payment is enabled
        params.put("pay_link", "");
        // The currency defaults to USD and is otherwise the company currency's getCurrencySymbol
        // value, a different getter from the one used for currency_symbol above. PayPalUtilities
        // builds a link for the pay email, total and "Invoice 12"-style description. When PayPal
        // is replaced, the payEmail value itself is used as the link.
        if (isPayOnline) {
            String currency = "USD"; // NOI18N
            if (cd.getCurrency() != null) {
                currency = getCompanyDetails().getCurrency().getCurrencySymbol();
            }
            String link = "";
            if (!replacePaypal) {
                // build a standard PayPal link
                link = PayPalUtilities.createPaymentLink(getPayEmail(), currency, getTotalAll(),
                        capitalize(getDocumentTypeName()) + " " + getNumber());
            } else {
                // build a payment link for outsource services
                link = getPayEmail();
            }
            params.put("pay_link", link);
            params.put("pay_text", replacePaypal ? "Pay Online Now" : "Pay Now with PayPal");
        }
        // end payment link
        // configure DN amount column
        params.put("show_dn_amount_column", true);

        // show transport data if needed
        if (transportUsed) {
            // Each transport field that is filled in sets transport_labels_provided to true. If
            // none is filled in, the check after them puts false, so an invoice with only a
            // vehicle number shows that line and blanks for the rest.
            params.put("show_transport_labels", true);
            if (deliveryNote != null && !"".equals(deliveryNote)) { // NOI18N
                params.put("transport_delivery_note", deliveryNote);
                params.put("transport_labels_provided", true);
            } else {
                params.put("transport_delivery_note", "");
            }
            if (vehicleNumber != null && !"".equals(vehicleNumber)) { // NOI18N
                params.put("transport_vehicle_no", vehicleNumber);
                params.put("transport_labels_provided", true);
            } else {
                params.put("transport_vehicle_no", "");
            }
            if (esugam != null && !"".equals(esugam)) { // NOI18N
                params.put("transport_esugam", esugam);
                params.put("transport_labels_provided", true);
            } else {
                params.put("transport_esugam", "");
            }
            if (lrNumber != null && !"".equals(lrNumber)) { // NOI18N
                params.put("transport_lr_no", lrNumber);
                params.put("transport_labels_provided", true);
            } else {
                params.put("transport_lr_no", "");
            }
            if (shippingMethod != null && !"".equals(shippingMethod)) { // NOI18N
                params.put("transport_ship_method", shippingMethod);
                params.put("transport_labels_provided", true);
            } else {
                params.put("transport_ship_method", "");
            }
            if (params.get("transport_labels_provided") == null) {
                params.put("transport_labels_provided", false);
            }
        } else {
            params.put("show_transport_labels", false);
            params.put("transport_labels_provided", false);
        }
        // </editor-fold>
        return params;
    }

    /**
     * Returns full document number
     *
     * @return a String value
     */
    public String getFullNumber() {
        // Same number format as the report title, and it needs a non-null flag. A null number
        // appends the text "null", because StringBuilder does that for a null String.
        StringBuilder invoiceNumber = new StringBuilder();
        if (flag.isDocumentPrefix()) { // check prefixing is on
            if (numberPrefix != null && numberPrefix.length() > 0) {
                invoiceNumber.append(numberPrefix);
            }
            if (flag.getPrefixSeparator() != null) {
                invoiceNumber.append(flag.getPrefixSeparator());
            }
        }
        invoiceNumber.append(number);
        if (secondNumber != null && secondNumber.length() > 0) {
            invoiceNumber.append("-");
            invoiceNumber.append(secondNumber);
        }
        return invoiceNumber.toString();
    }

    @Override
    public Integer getLayout() {
        // Both overrides only pass through to the entity, which satisfies the Document interface.
        return super.getLayout();
    }

    @Override
    public void setLayout(Integer layout) {
        super.setLayout(layout);
    }

    String capitalize(String input) {
        // Upper-cases the first character only. An empty string makes substring throw
        // StringIndexOutOfBoundsException, and here it is called only with the document type name.
        return input.substring(0, 1).toUpperCase()
                + input.substring(1);
    }

    @Override
    public String getDocumentTypeName() {
        return DOCUMENT_TYPE_NAME;
    }

    @Override
    public String getSaveFilePath() {
        // One configuration key covers all invoices, so setSaveFilePath on any instance changes
        // the path for every invoice.
        return Common.config.getValue("invoices_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setValue("invoices_save_path", path);
    }

    @Override
    public int getClientId() {
        // Needs a linked client. Invoices with only typed-in client fields throw
        // NullPointerException here.
        return client.getId();
    }

    @Override
    public String getColorText() {
        // Returns the raw color field, which also names the icon files in getJasperParams.
        return color;
    }

    /**
     * Sets a color text for an invoice
     *
     * @param color
     */
    @Override
    public void setColorText(String color) {
        this.color = color;
    }

    /**
     * Returns an estimate record associated with this invoice
     *
     * @return an Estimate object
     */
    public Estimate getEstimate() {
        return estimate;
    }

    /**
     * Sets an associated estimate
     *
     * @param estimate
     */
    public void setEstimate(Estimate estimate) {
        this.estimate = estimate;
    }

    /**
     * Returns page size text
     *
     * @return a String object
     */
    @Override
    public String getPageSizeText() {
        // Needs a page size to be set. A null pageSize throws NullPointerException here.
        return this.pageSize.getFormat();
    }

    /**
     * Gets a former record id. If not zero then this is an editing
     * operation
     *
     * @return an int id
     */
    public Integer getFormerId() {
        return formerId;
    }

    /**
     * Sets an id for former invoice record in case an invoice was edited
     *
     * @param formerId an int id
     */
    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }

    @Override
    public int hashCode() {
        // The hash mixes each mapped column with multiplier 61 and leaves out invoiceProducts and
        // transient fields such as lazyProducts, formerId and payment. It changes whenever a field
        // changes, including the logo that getJasperParams rewrites, so an Invoice kept in a
        // hash-based collection must not change while it is stored.
        int hash = 3;
        hash = 61 * hash + this.id;
        hash = 61 * hash + (this.number != null ? this.number.hashCode() : 0);
        hash = 61 * hash + (this.numberPrefix != null ? this.numberPrefix.hashCode() : 0);
        hash = 61 * hash + (this.secondNumber != null ? this.secondNumber.hashCode() : 0);
        hash = 61 * hash + (this.issueDate != null ? this.issueDate.hashCode() : 0);
        hash = 61 * hash + (this.dueDate != null ? this.dueDate.hashCode() : 0);
        hash = 61 * hash + (this.companyDetails != null ? this.companyDetails.hashCode() : 0);
        hash = 61 * hash + (this.client != null ? this.client.hashCode() : 0);
        hash = 61 * hash + (this.clientName != null ? this.clientName.hashCode() : 0);
        hash = 61 * hash + (this.clientCode != null ? this.clientCode.hashCode() : 0);
        hash = 61 * hash + (this.clientEmail != null ? this.clientEmail.hashCode() : 0);
        hash = 61 * hash + (this.clientTelephone != null ? this.clientTelephone.hashCode() : 0);
        hash = 61 * hash + (this.clientContact != null ? this.clientContact.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingAddress != null ? this.clientBillingAddress.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingZip != null ? this.clientBillingZip.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingCity != null ? this.clientBillingCity.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingAddress != null ? this.clientShippingAddress.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingZip != null ? this.clientShippingZip.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingCity != null ? this.clientShippingCity.hashCode() : 0);
        hash = 61 * hash + (this.isPaid ? 1 : 0);
        hash = 61 * hash + (this.isDraft ? 1 : 0);
        hash = 61 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 61 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 61 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 61 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 61 * hash + (this.invoiceNotes != null ? this.invoiceNotes.hashCode() : 0);
        hash = 61 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 61 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 61 * hash + (this.poNumber != null ? this.poNumber.hashCode() : 0);
        hash = 61 * hash + (this.logo != null ? this.logo.hashCode() : 0);
        hash = 61 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        hash = 61 * hash + (this.payEmail != null ? this.payEmail.hashCode() : 0);
        hash = 61 * hash + (this.isPayOnline ? 1 : 0);
        hash = 61 * hash + (this.flag != null ? this.flag.hashCode() : 0);
        hash = 61 * hash + (this.layout != null ? this.layout.hashCode() : 0);
        hash = 61 * hash + (this.printId != null ? this.printId.hashCode() : 0);
        hash = 61 * hash + (this.discount != null ? this.discount.hashCode() : 0);
        hash = 61 * hash + (this.sent ? 1 : 0);
        hash = 61 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 61 * hash + (this.fiscalYear != null ? this.fiscalYear.hashCode() : 0);
        hash = 61 * hash + (this.exciseDuty != null ? this.exciseDuty.hashCode() : 0);
        hash = 61 * hash + (this.transportUsed ? 1 : 0);
        hash = 61 * hash + (this.deliveryNote != null ? this.deliveryNote.hashCode() : 0);
        hash = 61 * hash + (this.vehicleNumber != null ? this.vehicleNumber.hashCode() : 0);
        hash = 61 * hash + (this.esugam != null ? this.esugam.hashCode() : 0);
        hash = 61 * hash + (this.lrNumber != null ? this.lrNumber.hashCode() : 0);
        hash = 61 * hash + (this.shippingMethod != null ? this.shippingMethod.hashCode() : 0);
        hash = 61 * hash + (this.exciseCess != null ? this.exciseCess.hashCode() : 0);
        hash = 61 * hash + (this.cancelled ? 1 : 0);
        hash = 61 * hash + (this.quantityNoDecimal ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same fields that hashCode uses, so equal objects hash alike. The getClass
        // test means an Invoice never equals a plain InvoiceEntity with the same values.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Invoice other = (Invoice) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        if ((this.numberPrefix == null) ? (other.numberPrefix != null) : !this.numberPrefix.equals(other.numberPrefix)) {
            return false;
        }
        if ((this.secondNumber == null) ? (other.secondNumber != null) : !this.secondNumber.equals(other.secondNumber)) {
            return false;
        }
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.dueDate != other.dueDate && (this.dueDate == null || !this.dueDate.equals(other.dueDate))) {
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
        if ((this.invoiceNotes == null) ? (other.invoiceNotes != null) : !this.invoiceNotes.equals(other.invoiceNotes)) {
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
        if ((this.payEmail == null) ? (other.payEmail != null) : !this.payEmail.equals(other.payEmail)) {
            return false;
        }
        if (this.isPayOnline != other.isPayOnline) {
            return false;
        }
        if (this.flag != other.flag && (this.flag == null || !this.flag.equals(other.flag))) {
            return false;
        }
        if (this.layout != other.layout && (this.layout == null || !this.layout.equals(other.layout))) {
            return false;
        }
        if (this.printId != other.printId && (this.printId == null || !this.printId.equals(other.printId))) {
            return false;
        }
        if (this.discount != other.discount && (this.discount == null || !this.discount.equals(other.discount))) {
            return false;
        }
        if (this.sent != other.sent) {
            return false;
        }
        if (this.fiscalYear != other.fiscalYear && (this.fiscalYear == null || !this.fiscalYear.equals(other.fiscalYear))) {
            return false;
        }
        if ((this.exciseDuty == null) ? (other.exciseDuty != null) : !this.exciseDuty.equals(other.exciseDuty)) {
            return false;
        }
        if (this.transportUsed != other.transportUsed) {
            return false;
        }
        if ((this.deliveryNote == null) ? (other.deliveryNote != null) : !this.deliveryNote.equals(other.deliveryNote)) {
            return false;
        }
        if ((this.vehicleNumber == null) ? (other.vehicleNumber != null) : !this.vehicleNumber.equals(other.vehicleNumber)) {
            return false;
        }
        if ((this.esugam == null) ? (other.esugam != null) : !this.esugam.equals(other.esugam)) {
            return false;
        }
        if ((this.lrNumber == null) ? (other.lrNumber != null) : !this.lrNumber.equals(other.lrNumber)) {
            return false;
        }
        if ((this.shippingMethod == null) ? (other.shippingMethod != null) : !this.shippingMethod.equals(other.shippingMethod)) {
            return false;
        }
        if ((this.exciseCess == null) ? (other.exciseCess != null) : !this.exciseCess.equals(other.exciseCess)) {
            return false;
        }
        if (this.cancelled != other.cancelled) {
            return false;
        }
        if (this.quantityNoDecimal != other.quantityNoDecimal) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        return true;
    }

    /**
     * Sets a related payment record in case we have an advance payment
     *
     * @param payment a payment object
     */
    public void setPayment(Payment payment) {
        // Used by save only for a new invoice and only when an invoice payment is also set.
        // getJasperParams reads isAdvance and the amount for the advance line.
        this.payment = payment;
    }

    /**
     * Sets a related invoice payment record
     *
     * @param invoicePayment
     */
    public void setInvoicePayment(InvoicePayment invoicePayment) {
        // Its amount counts as the paid total on a new invoice's printout until the invoice is
        // stored.
        this.invoicePayment = invoicePayment;
    }

    @Override
    public String getDocumentLogo() {
        // Shares the logo field that getJasperParams may rewrite while building parameters.
        return logo;
    }

    @Override
    public void setDocumentLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public boolean isShowResend() {
        // Resending is offered only for an edited invoice, one with a non-zero formerId, whose
        // sent flag is set.
        return formerId != 0 && sent;
    }
}
