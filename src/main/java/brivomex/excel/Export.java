/*
 * Builds spreadsheet files with the jxl library from records loaded through ORMLite DAOs on the
 * shared Common.connection. Each export call creates a workbook on the given file and builds one
 * sheet through createSheetWithHeaders, which sets a typed, autosized view for each column and
 * writes a bordered header row. It then writes data rows at fixed column positions and finally
 * writes and closes the workbook. Rows follow the order of the caller's id list, because
 * buildOrderByClause turns that list into a CASE expression for the query's ORDER BY. Invoice and
 * estimate sheets keep row 0 for a caller-supplied date text and put their headers on row 1.
 */
package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.VerticalAlignment;
import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.entities.ClientEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.ProductEntity;

/**
 * Has only static methods and keeps no state between calls apart from the constant below; each
 * export opens, fills, writes and closes its own workbook.
 */
public class Export {
    /**
     * Column name that gets left alignment, in both its column view and its header, instead of the
     * centring every other column gets; the match is exact and case-sensitive.
     */
    private static final String PAYMENTS_COLUMN = "Payments";
    
    /**
     * Puts the headers on row 0, so data rows begin at row 1.
     */
    private static void createSheet(WritableWorkbook workbook, ArrayList<NameType> columns, String title) throws WriteException{
        createSheetWithHeaders(workbook, columns, title, 0);
    }
    /**
     * The sheet is inserted at workbook index 0 and callers look it up again by title, so the
     * title passed here must be the one they use with getSheet. For column i, the cell format
     * comes from the column's type and is set as that column's view, and the header label goes to
     * (i, headerRow).
     */
    private static void createSheetWithHeaders(WritableWorkbook workbook, ArrayList<NameType> columns, String title, int headerRow) throws WriteException{
        WritableSheet sheet = workbook.createSheet(title, 0);
        for (int i=0;i<columns.size();i++){
            // A fresh Arial 10 font is made for each column and is shared by that column's view
            // format and its header format.
            WritableFont font = new WritableFont(WritableFont.ARIAL, 10);
            WritableCellFormat format;
            switch (columns.get(i).type){
                case DATE:                    
                    // Spaces are removed from the shared pattern, so the column format matches the
                    // SimpleDateFormat pattern built the same way in the invoice and estimate
                    // exports.
                    format = new WritableCellFormat(new DateFormat(Common.dateFormatPattern.replace(" ", "")));
                    break;
                case STRING:
                    format = new WritableCellFormat(NumberFormats.TEXT);
                    break;
                case NUMBER:
                    format = new WritableCellFormat(NumberFormats.INTEGER);
                    break;    
                case DECIMAL:
                    format = new WritableCellFormat(NumberFormats.FORMAT3);
                    break;
                // Any type not listed above gets the library's default number format.
                default:
                    format = new WritableCellFormat(NumberFormats.DEFAULT);
            } 
            // Only the Payments column is left-aligned, so its multi-line payment text reads from
            // the left edge.
            format.setAlignment(PAYMENTS_COLUMN.equals(columns.get(i).name) ? Alignment.LEFT : Alignment.CENTRE);
            format.setVerticalAlignment(VerticalAlignment.TOP);
            format.setFont(font);
            
            CellView cell = new CellView();
            cell.setFormat(format);
            // With autosize set, jxl works out the column width from the cell contents when the
            // workbook is written, so no fixed widths are needed.
            cell.setAutosize(true);
            sheet.setColumnView(i,cell);
            
            //header styling
            WritableCellFormat headerFormat = new WritableCellFormat(font);
            // The header format is built from the font alone, so the header does not take the
            // column's date or number format; it only repeats the alignment rule and adds a thin
            // border on all sides.
            headerFormat.setAlignment(PAYMENTS_COLUMN.equals(columns.get(i).name) ? Alignment.LEFT : Alignment.CENTRE);
            headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            //then write the title row
            Label label = new Label(i, headerRow, columns.get(i).name, headerFormat);
            sheet.addCell(label);
        }
    }
    
    /**
     * Writes a workbook that holds the header row and no data, for example as an empty template.
     */
    public static void exportHeaders(File selectedFile, ArrayList<NameType> columns, String title) throws IOException, WriteException{
        WritableWorkbook workbook = Workbook.createWorkbook(selectedFile);
        createSheet(workbook, columns, title);
        // write must come before close; closing without writing leaves none of the sheet content
        // in the file.
        workbook.write();
        workbook.close();
    }
    
    /**
     * Writes columns 0 to 18 for each client whose id is in the list. A null value becomes an
     * empty label, so every cell in a data row exists. An id with no matching record simply
     * produces no row.
     */
    public static void exportClients(File selectedFile, ArrayList<NameType> columns, ArrayList <Integer> exportClientIds) 
            throws IOException, WriteException, SQLException {        
        WritableWorkbook workbook = Workbook.createWorkbook(selectedFile);
        int row = 0;
        String title = "Clients";
        createSheet(workbook, columns, title);
        WritableSheet sheet = workbook.getSheet(title);
        //row below headers (starting point)
        row++;        
        Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
        // Filters on the given ids and orders by their position in the list. For example, ids [7,
        // 3] put client 7 on row 1 and client 3 on row 2.
        List<ClientEntity> clientEntities = clientsDao.query(clientsDao.queryBuilder().
            orderByRaw(buildOrderByClause(exportClientIds)).
            where().in("id", exportClientIds.toArray()).prepare()
        );
        // Row i + row places the first client at row 1, right below the headers.
        for (int i=0;i<clientEntities.size();i++){
            Client client = new Client(clientEntities.get(i));
            if(client.getName()!=null) sheet.addCell(new Label(0, i+row, client.getName()));
            else sheet.addCell(new Label(0, i+row,""));
            if(client.getContact()!=null) sheet.addCell(new Label(1, i+row, client.getContact()));
            else sheet.addCell(new Label(1, i+row,""));
            if(client.getTin()!=null) sheet.addCell(new Label(2, i+row, client.getTin()));
            else sheet.addCell(new Label(2, i+row,""));
            if(client.getEmail()!=null) sheet.addCell(new Label(3, i+row, client.getEmail()));
            else sheet.addCell(new Label(3, i+row,""));
            if(client.getTelephone()!=null) sheet.addCell(new Label(4, i+row, client.getTelephone()));
            else sheet.addCell(new Label(4, i + row,""));
            if(client.getBillingAddress()!=null) sheet.addCell(new Label(5, i+row, client.getBillingAddress()));
            else sheet.addCell(new Label(5, i+row,""));
            if(client.getBillingZip()!=null) sheet.addCell(new Label(6, i+row, client.getBillingZip()));
            else sheet.addCell(new Label(6, i+row,""));
            if(client.getBillingCity()!=null) sheet.addCell(new Label(7, i+row, client.getBillingCity()));
            else sheet.addCell(new Label(7, i+row,""));
            // Columns 8 to 10 come from one billing state object; each cell checks both the object
            // and the field, so a missing object blanks all three.
            if(client.getBillingState()!=null && client.getBillingState().getState()!=null) sheet.addCell(new Label(8, i+row, client.getBillingState().getState()));
            else sheet.addCell(new Label(8, i+row,""));
            if(client.getBillingState()!=null && client.getBillingState().getCounty()!=null) sheet.addCell(new Label(9, i+row, client.getBillingState().getCounty()));
            else sheet.addCell(new Label(9, i+row,""));
            if(client.getBillingState()!=null && client.getBillingState().getCountry()!=null) sheet.addCell(new Label(10, i+row, client.getBillingState().getCountry()));
            else sheet.addCell(new Label(10, i+row,""));
            // Shipping columns 11 to 16 follow the same layout as billing columns 5 to 10.
            if(client.getShippingAddress()!=null) sheet.addCell(new Label(11, i+row, client.getShippingAddress()));
            else sheet.addCell(new Label(11, i+row,""));
            if(client.getShippingZip()!=null) sheet.addCell(new Label(12, i+row, client.getShippingZip()));
            else sheet.addCell(new Label(12, i+row,""));
            if(client.getShippingCity()!=null) sheet.addCell(new Label(13, i+row, client.getShippingCity()));
            else sheet.addCell(new Label(13, i+row,""));
            if(client.getShippingState()!=null && client.getShippingState().getState()!=null) sheet.addCell(new Label(14, i+row, client.getShippingState().getState()));
            else sheet.addCell(new Label(14, i+row,""));
            if(client.getShippingState()!=null && client.getShippingState().getCounty()!=null) sheet.addCell(new Label(15, i+row, client.getShippingState().getCounty()));
            else sheet.addCell(new Label(15, i+row,""));
            if(client.getShippingState()!=null && client.getShippingState().getCountry()!=null) sheet.addCell(new Label(16, i+row, client.getShippingState().getCountry()));
            else sheet.addCell(new Label(16, i+row,""));
            if(client.getDetails()!=null) sheet.addCell(new Label(17, i+row, client.getDetails()));
            else sheet.addCell(new Label(17, i+row,""));
            if(client.getDetailsPublic()!=null) sheet.addCell(new Label(18, i+row, client.getDetailsPublic()));
            else sheet.addCell(new Label(18, i+row,""));
        }
        // Rows are added to the sheet in memory and are saved to the file only by this write.
        workbook.write();
        workbook.close();
    }
    
    /**
     * Writes columns 0 to 4 for each listed product, and also column 5 with the stock quantity
     * when stock is enabled.
     */
    public static void exportProducts(File selectedFile, ArrayList<NameType> columns, ArrayList <Integer> exportProdIds) 
            throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(selectedFile);
        int row = 0;
        String title = "Products";
        createSheet(workbook, columns, title);
        WritableSheet sheet = workbook.getSheet(title);
        //row below headers (starting point)
        row++;
        // Read once before the loop, so every row follows the same setting.
        boolean stockEnabled = Common.isStockEnabled();        
        Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
        List<ProductEntity> productEntities = productsDao.query(productsDao.queryBuilder().
            orderByRaw(buildOrderByClause(exportProdIds)).
            where().in("id", exportProdIds.toArray()).prepare()
        );
        for (int i=0;i<productEntities.size();i++){
            Product product = new Product(productEntities.get(i));
            if(product.getName()!=null) sheet.addCell(new Label(0, i+row, product.getName()));
            else sheet.addCell(new Label(0, i+row,""));
            // The price is written as a text label built with toString, not as a numeric cell,
            // whatever type the column declares.
            if(product.getPrice()!=null) sheet.addCell(new Label(1, i+row, product.getPrice().toString()));
            else sheet.addCell(new Label(1, i+row,""));
            if(product.getMeasuringUnit()!= null) sheet.addCell(new Label(2, i+row, product.getMeasuringUnit()));
            else sheet.addCell(new Label(2, i+row,""));
            if(product.getTax()!=null && product.getTax().getTaxPercentage()!=null) sheet.addCell(new Label(3, i+row, product.getTax().getTaxPercentage().toString()));
            else sheet.addCell(new Label(3, i+row,""));
            if(product.getDescription()!= null) sheet.addCell(new Label(4, i+row, product.getDescription()));
            else sheet.addCell(new Label(4, i+row,""));
            // Runs one stock lookup query for each product row.
            if (stockEnabled){
                try {
                    Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());
                    if (stock != null && stock.getQuantity() != null) {
                        // Rounded half up to two decimals: 12.345 becomes 12.35 and 12.344 becomes
                        // 12.34.
                        sheet.addCell(new Label(5, i + row, stock.getQuantity().setScale(2, RoundingMode.HALF_UP).toString()));
                    } else {
                        sheet.addCell(new Label(5, i + row, ""));
                    }
                }
                catch(Exception ex){
                    // A failed lookup is only printed; column 5 of that row is left without a cell
                    // and the loop goes on to the next product.
                    ex.printStackTrace();
                }
            }
        }
        workbook.write();
        workbook.close();
    }
    
    /**
     * Writes one example row in the same column layout as exportProducts: name, price and
     * measuring unit, with tax and description left blank.
     */
    public static void exportSampleProducts(File selectedFile, ArrayList <NameType> columns) 
            throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(selectedFile);
        int row = 0;
        String title = "Products";
        createSheet(workbook, columns, title);
        WritableSheet sheet = workbook.getSheet(title);
        //row below headers (starting point)
        row++;        
        sheet.addCell(new Label(0, row, "Sample Product Name"));            
        // Numbers are written as text labels, the same way exportProducts writes them.
        sheet.addCell(new Label(1, row, "12.34"));
        sheet.addCell(new Label(2, row, "12"));
        // The sample quantity is written only when stock is enabled, matching when exportProducts
        // fills column 5.
        if(Common.isStockEnabled()) sheet.addCell(new Label(5, row, "1234.56"));
        workbook.write();
        workbook.close();
    }
    
    /**
     * Row 0 gets currentDate after the loop, headers are on row 1 and data starts on row 2. The
     * totals row goes at size + 3, which leaves one blank row. For example, 3 invoices fill rows 2
     * to 4, row 5 stays empty and the totals go on row 6.
     */
    public static void exportInvoices(File selectedFile, ArrayList <NameType> columns, 
        ArrayList <Integer> exportInvoiceIds, String currentDate) 
            throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(selectedFile);
        int row = 1;
        String title = "Documents";
        createSheetWithHeaders(workbook, columns, title, row);
        WritableSheet sheet = workbook.getSheet(title);
        //row below headers (starting point)
        row++;
        
        // Decimal places used for amounts. It stays 2 if reading the latest flag throws, and the
        // exception is printed.
        Integer scale = 2;

        try{
            Flag flag = Flag.findLatest(Common.connection.getConnection());
            scale = flag.getDecimals();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        List<InvoiceEntity> invoiceEntities = invoicesDao.query(invoicesDao.queryBuilder().
            orderByRaw(buildOrderByClause(exportInvoiceIds)).
            where().in("id", exportInvoiceIds.toArray()).prepare()
        );
        // Dates are written as text labels, formatted with the same space-free pattern as the
        // column's date format.
        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        
        // Running sums for the totals row. Each one only adds values that were actually written to
        // a cell.
        BigDecimal sumTotalNoTax = BigDecimal.ZERO, sumTotalTax = BigDecimal.ZERO, sumTotalAll = BigDecimal.ZERO;
        BigDecimal sumAmountPaid = BigDecimal.ZERO;
        BigDecimal sumBalance = BigDecimal.ZERO;
        
        sumTotalNoTax.setScale(scale, RoundingMode.HALF_UP);
        sumTotalTax.setScale(scale, RoundingMode.HALF_UP);
        sumTotalAll.setScale(scale, RoundingMode.HALF_UP); 
        sumAmountPaid.setScale(scale, RoundingMode.HALF_UP);        
        sumBalance.setScale(scale, RoundingMode.HALF_UP);         
        
        // Each invoice also runs payment queries: the total paid, the first payment date and the
        // payment list.
        for (int i=0;i<invoiceEntities.size();i++){
            Invoice invoice = new Invoice(invoiceEntities.get(i));
            if(invoice.getClientName()!=null) sheet.addCell(new Label(0, i+row, invoice.getClientName()));
            else sheet.addCell(new Label(0, i+row,""));
            if(invoice.getNumber()!=null) sheet.addCell(new Label(1, i+row, invoice.getNumber()));
            else sheet.addCell(new Label(1, i+row,""));
            if(invoice.getPoNumber()!=null) sheet.addCell(new Label(2, i+row, invoice.getPoNumber()));
            else sheet.addCell(new Label(2, i+row,""));
            if(invoice.getIssueDate()!=null) sheet.addCell(new Label(3, i+row, sdf.format(invoice.getIssueDate())));
            else sheet.addCell(new Label(3, i+row,""));
            if(invoice.getDueDate()!=null) sheet.addCell(new Label(4, i+row, sdf.format(invoice.getDueDate())));
            else sheet.addCell(new Label(4, i+row,""));
            if(invoice.getTotalNoTax()!=null) {
                // The amount is rounded before it is both written and summed, so the totals equal
                // the sum of the shown values. With scale 2, 10.005 and 5.004 show as 10.01 and
                // 5.00, and the total is 15.01.
                BigDecimal amount = invoice.getTotalNoTax().setScale(scale, RoundingMode.HALF_UP);
                sumTotalNoTax = sumTotalNoTax.add(amount);
                sheet.addCell(new Label(5, i+row, amount.toPlainString()));
            } else {
                sheet.addCell(new Label(5, i+row,""));
            }
            if(invoice.getTotalTax()!=null) {
                BigDecimal amount = invoice.getTotalTax().setScale(scale, RoundingMode.HALF_UP);
                sumTotalTax = sumTotalTax.add(amount);
                sheet.addCell(new Label(6, i+row, amount.toPlainString()));
            } else {
                sheet.addCell(new Label(6, i+row,""));
            }
            if(invoice.getTotalAll()!=null) {
                BigDecimal amount = invoice.getTotalAll().setScale(scale, RoundingMode.HALF_UP);
                sumTotalAll = sumTotalAll.add(amount);
                sheet.addCell(new Label(7, i+row, amount.toPlainString()));
            } else {
                sheet.addCell(new Label(7, i+row,""));
            }
            
            //status
            String invoiceStatus = "Partial";                        
            // The total paid comes back already rounded to scale, so it compares directly with
            // amountAll.
            BigDecimal sumPayments = InvoicePayment.getTotalPaid(Common.connection.getConnection(), invoice.getId(), scale);  
            // A missing total counts as zero for both the status and the balance.
            BigDecimal amountAll = invoice.getTotalAll() == null ? BigDecimal.ZERO
                : invoice.getTotalAll().setScale(scale, RoundingMode.HALF_UP);
            // A cancelled invoice shows Cancelled whatever it has been paid. Otherwise, with a
            // total of 100.00: paid 100.00 or 120.00 gives Paid, paid 0 gives Unpaid, and paid
            // 40.00 keeps the default Partial.
            if(invoice.isCancelled()){
                invoiceStatus = "Cancelled";
            }
            else {
                // True when the total is less than or equal to the amount paid; because this check
                // runs first, a zero total with zero paid shows Paid, not Unpaid.
                if (amountAll.compareTo(sumPayments) == 0 || amountAll.compareTo(sumPayments) == -1) {
                    invoiceStatus = "Paid";
                } else if (sumPayments.compareTo(BigDecimal.ZERO) == 0 || sumPayments.compareTo(BigDecimal.ZERO) == -1) {
                    invoiceStatus = "Unpaid";
                }
            }
            sheet.addCell(new Label(8, i+row, invoiceStatus));
            
            //payment
            if(sumPayments != null) {
                // The paid amount is added to the sum as is; it already has the scale applied.
                sumAmountPaid = sumAmountPaid.add(sumPayments);
                sheet.addCell(new Label(9, i+row, sumPayments.toPlainString()));
            }
            else {
                sheet.addCell(new Label(9, i+row,""));
            }
            
            //diff
            boolean isNegativeBalance = false;
            // Balance is total minus paid. With total 100.00 and paid 120.00 the diff is -20.00,
            // shown as (20.00) and marked Cr.; with paid 40.00 it shows 60.00 and is marked Dr.
            BigDecimal diff = amountAll.subtract(sumPayments).setScale(scale, RoundingMode.HALF_UP);
            if(diff != null) {                
                isNegativeBalance = diff.compareTo(BigDecimal.ZERO) == -1;
                // The signed diff is summed, so credits lower the balance total, which is written
                // with a plain minus sign and no parentheses.
                sumBalance = sumBalance.add(diff);
                // negative balances are shown in parentheses
                sheet.addCell(new Label(10, i+row, isNegativeBalance ? "(" + diff.setScale(scale, RoundingMode.HALF_UP).negate().toPlainString() + ")" : diff.setScale(scale, RoundingMode.HALF_UP).toPlainString()));
            }
            else {
                sheet.addCell(new Label(10, i+row,""));
            }
            sheet.addCell(new Label(11, i+row, isNegativeBalance ? "Cr." : "Dr."));
            
            //first payment date
            String firstPayDate = InvoicePayment.getFirstPaymentDate(Common.connection.getConnection(), invoice);
            // The first payment date text from InvoicePayment is written as is.
            sheet.addCell(new Label(12, i+row, firstPayDate));
            
            //invoice type
            String type = "";
            // Maps the one-letter type code to a name; any other code leaves the cell text empty.
            if(invoice.getType().equals("s")) type = "Standard";
            else if (invoice.getType().equals("t")) type ="Tax";
            else if (invoice.getType().equals("r")) type ="Retail";
            else if (invoice.getType().equals("e")) type ="Excise";            
            sheet.addCell(new Label(13, i+row, type));
            
            //notes
            sheet.addCell(new Label(14, i+row, invoice.getInternalNotes() != null ? invoice.getInternalNotes() : ""));

            //payments
            StringBuilder paymentString = new StringBuilder();
            // Lists the invoice's payments not marked deleted, newest pay_date first. The selected
            // column order (id, amount, type, note, pay_date) is what the arr indexes below rely
            // on.
            try {
                Dao<InvoicePaymentEntity, Integer> invoicePaymentsDao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
                GenericRawResults<String[]> rawResults = invoicePaymentsDao.
                    queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date FROM payments AS P JOIN invoice_payments" +
                        " AS IP ON P.id=IP.payment_id where P.deleted='n' and IP.invoice_id="+invoice.getId()+" ORDER by P.pay_date DESC", new String[]{});
                List<String[]> result = rawResults.getResults();
                Date payDate;
                // Entries are numbered from 1 in descending date order, so entry 1 is the latest
                // payment.
                int paymentNumber =1;
                if (result.size() > 0) {
                    for (String[] arr : result) {
                        // pay_date is parsed with the date-only format and reformatted with the
                        // short format. A parse failure stops the remaining payments of this
                        // invoice but keeps the entries built so far.
                        payDate = Common.dateOnlyFormat.parse(arr[4]);
                        String paymentDate = Common.shortDateFormat.format(payDate);
                        // Adds a newline only between entries, so the cell has no leading or
                        // trailing blank line.
                        if (!paymentString.toString().isEmpty()) {
                            paymentString.append("\n");
                        }
                        // Builds entries such as "1. Payment Type: <type>; Amount: <symbol>12.50;
                        // Payment Date: <date>; Notes: None". The amount always has two decimals
                        // whatever the scale, a null amount shows as 0.00, and a null or empty
                        // note shows None.
                        paymentString.append(paymentNumber)
                            .append(". Payment Type: ")
                            .append(arr[2])
                            .append("; Amount: ")
                            .append(invoice.getCompanyDetails().getCurrency().getSymbol())
                            .append(new BigDecimal(arr[1] == null ? "0" : arr[1]).setScale(2, RoundingMode.HALF_UP))
                            .append("; Payment Date: ")
                            .append(paymentDate)
                            .append("; Notes: ")
                            .append(arr[3] == null || arr[3].isEmpty() ? "None" : arr[3]);

                        paymentNumber++;
                    }
                }
            } catch (SQLException ex) {
                // On a query failure the cell still gets whatever text was built before it, which
                // may be empty.
                ex.printStackTrace();
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            
            // Copies the format of the first-payment-date cell in the same row, then adds wrapping
            // and left alignment so the newline-separated entries display on separate lines.
            CellFormat styleBase = sheet.getCell(12, i+row).getCellFormat();
            WritableFont font = new WritableFont(styleBase.getFont());
            WritableCellFormat cf = new WritableCellFormat(styleBase);
            cf.setFont(font);
            cf.setWrap(true);
            cf.setAlignment(Alignment.LEFT);            
            // The payment list always goes in column 15, the column after the notes.
            sheet.addCell(new jxl.write.Label(15, i+row, paymentString.toString(), cf));
        }
        //heading interval
        sheet.addCell(new Label(0, 0, currentDate));
        
        //total row    
        //create bold style for the totals
        CellFormat styleBase = sheet.getCell(0, 0).getCellFormat();
        // Bases the bold totals style on the format of the row-0 date cell, copying its font
        // before making it bold.
        WritableFont boldFont = new WritableFont(styleBase.getFont());
        WritableCellFormat cf = new WritableCellFormat(styleBase);
        boldFont.setBoldStyle(WritableFont.BOLD);
        cf.setFont(boldFont);
        cf.setWrap(true);
        cf.setAlignment(Alignment.CENTRE);
        // The label and the five sums share one row and the bold style; columns 8 and 11 to 15
        // stay empty there.
        sheet.addCell(new Label(0, invoiceEntities.size()+3, "TOTAL INVOICES", cf));
        sheet.addCell(new Label(5, invoiceEntities.size()+3, sumTotalNoTax.toPlainString(), cf));
        sheet.addCell(new Label(6, invoiceEntities.size()+3, sumTotalTax.toPlainString(), cf));
        sheet.addCell(new Label(7, invoiceEntities.size()+3, sumTotalAll.toPlainString(), cf));
        sheet.addCell(new Label(9, invoiceEntities.size()+3, sumAmountPaid.toPlainString(), cf));
        // The balance total keeps its sign, so an overall credit shows as a negative number.
        sheet.addCell(new Label(10, invoiceEntities.size()+3, sumBalance.toPlainString(), cf));
        
        // Saves everything, including the row-0 date and the totals row added after the loop.
        workbook.write();
        workbook.close();
    }
    
    /**
     * Uses the same layout as exportInvoices, with the date on row 0, headers on row 1 and data
     * from row 2, but writes only columns 0 to 9 and no totals row.
     */
    public static void exportEstimates(File selectedFile, ArrayList <NameType> columns, ArrayList <Integer> exportEstimateIds, String currentDate) 
            throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(selectedFile);
        int row = 1;
        String title = "Documents";
        createSheetWithHeaders(workbook, columns, title, row);
        WritableSheet sheet = workbook.getSheet(title);
        //row below headers (starting point)
        row++;
        
        // Stays 2 if reading the latest flag throws; here the exception is ignored without being
        // printed.
        Integer scale = 2;

        try{
            Flag flag = Flag.findLatest(Common.connection.getConnection());
            scale = flag.getDecimals();
        }
        catch(Exception ex){}
        
        Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        List<EstimateEntity> estimateEntities = estimatesDao.query(estimatesDao.queryBuilder().
            orderByRaw(buildOrderByClause(exportEstimateIds)).
            where().in("id", exportEstimateIds.toArray()).prepare()
        );

        SimpleDateFormat sdf = new SimpleDateFormat(Common.dateFormatPattern.replace(" ", ""));
        for (int i=0;i<estimateEntities.size();i++){
            Estimate estimate = new Estimate(estimateEntities.get(i));
            if(estimate.getClientName()!=null) sheet.addCell(new Label(0, i+row, estimate.getClientName()));
            else sheet.addCell(new Label(0, i+row,""));
            if(estimate.getNumber()!=null) sheet.addCell(new Label(1, i+row, estimate.getNumber()));
            else sheet.addCell(new Label(1, i+row,""));
            if(estimate.getPoNumber()!=null) sheet.addCell(new Label(2, i+row, estimate.getPoNumber()));
            else sheet.addCell(new Label(2, i+row,""));
            if(estimate.getIssueDate()!=null) sheet.addCell(new Label(3, i+row, sdf.format(estimate.getIssueDate())));
            else sheet.addCell(new Label(3, i+row,""));
            if(estimate.getValidUntil()!=null) sheet.addCell(new Label(4, i+row, sdf.format(estimate.getValidUntil())));
            else sheet.addCell(new Label(4, i+row,""));
            // Totals are rounded half up to scale; no sums are kept for estimates.
            if(estimate.getTotalNoTax()!=null) sheet.addCell(new Label(5, i+row, estimate.getTotalNoTax().setScale(scale, RoundingMode.HALF_UP).toString()));
            else sheet.addCell(new Label(5, i+row,""));
            if(estimate.getTotalTax()!=null) sheet.addCell(new Label(6, i+row, estimate.getTotalTax().setScale(scale, RoundingMode.HALF_UP).toString()));
            else sheet.addCell(new Label(6, i+row,""));
            if(estimate.getTotalAll()!=null) sheet.addCell(new Label(7, i+row, estimate.getTotalAll().setScale(scale, RoundingMode.HALF_UP).toString()));
            else sheet.addCell(new Label(7, i+row,""));
            
            //invoiced already? not checked for type "c"
            String invoiced = "N/A";
            try {
                // Type "c" skips the conversion lookup and keeps N/A. Other types show Yes when a
                // conversion record exists for the estimate and No when it does not; if the lookup
                // throws, the cell stays N/A.
                if (!"c".equals(estimate.getType())){
                    EstimateConversion ec = EstimateConversion.findByEstimateId(Common.connection.getConnection(), estimate.getId());
                    if(ec != null) invoiced = "Yes";
                    else invoiced = "No";
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }            
            sheet.addCell(new Label(8, i+row, invoiced));
            
            //estimate type
            String estimateType = "";
            // q maps to Quotation and p to Proforma; every other code, including c, maps to
            // Delivery.
            if(estimate.getType().equals("q")) estimateType = "Quotation";
            else if (estimate.getType().equals("p")) estimateType ="Proforma";
            else estimateType ="Delivery";            
            sheet.addCell(new Label(9, i+row, estimateType));            
        }
        //heading interval
        sheet.addCell(new Label(0, 0, currentDate));
        // The row-0 date is added just before this write, so it is saved together with the data.
        workbook.write();
        workbook.close();
    }
    
    /**
     * Builds an ORDER BY expression that sorts rows by their position in the list. For example,
     * [7, 3, 9] gives "CASE id WHEN 7 THEN 0 WHEN 3 THEN 1 WHEN 9 THEN 2 END". With a repeated id,
     * CASE uses its first WHEN, so only the first position counts.
     */
    public static String buildOrderByClause(ArrayList<Integer> ids){
        // An empty list has no positions to map to, so the rows fall back to plain id order.
        if (ids.isEmpty()) return "id";
        String orderByClause = "CASE id ";
        for (int i=0;i<ids.size();i++){
            orderByClause += "WHEN "+ ids.get(i) +" THEN "+i+" ";
        }
        orderByClause += "END";
        return orderByClause;
    }
}
