/*
 * Makes sure a product and a client exist, then saves one invoice and one quotation for that
 * client, reads both back by id and prints them with their lines. Each document carries one line
 * of 3 units of the product at its stored price, with tax set to zero. Both documents use the due
 * date computed once and the same total. The run needs a real company to have been loaded, so it
 * stops on the test company. The connection source taken at the start serves every lookup and
 * reload, and is closed at the end.
 */
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateProduct;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.entities.ClientEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;

/**
 * Saves an invoice and a quotation with their lines through the beans, in the company the
 * program made (the last one it opened), and prints what was stored. The program then lists,
 * previews and pays them. Run from the repository root, after the first start:
 * java -cp "target/classes:$(cat target/cp.txt)" example/SaveDocuments.java
 */
public class SaveDocuments {

    public static void main(String[] args) throws Exception {
        // loading Common opens the last used company
        if (Common.isTestCompany()) {
            // The test company is where Common's loading falls back when sb.properties names no
            // company with a database, so saving here would write into it.
            System.err.println("No company yet: start the program first and save your company's details.");
            System.exit(1);
        }
        // Lookups, the flag query and the reloads below use this source; the beans' own save
        // methods use Common.connection, which is the same loaded company.
        JdbcConnectionSource cs = Common.connection.getConnection();

        ProductEntity found = Product.findByName(cs, "Consulting hour");
        // An existing product is wrapped and not saved again, so reruns reuse one row instead of
        // adding duplicates by name.
        Product product = found != null ? new Product(found) : new Product();
        if (found == null) {
            product.setName("Consulting hour");
            product.setPrice(new BigDecimal("50.00"));
            product.setMeasuringUnit("h");
            // Common.firstTax is the 0% row of id 1 that Updates makes sure exists, which is why
            // every tax total below is zero.
            product.setTax(Common.firstTax);
            product.save();
        }
        ClientEntity foundClient = Client.findByName(cs, "Acme Ltd");
        // Same find-or-create rule as the product: Client.findByName returns the lowest-id exact
        // match.
        Client client = foundClient != null ? new Client(foundClient) : new Client();
        if (foundClient == null) {
            client.setName("Acme Ltd");
            client.setEmail("billing@acme.example");
            client.setBillingAddress("1 Main Street");
            client.setBillingCity("Springfield");
            client.save();
        }
        // Thirty days from now, used both as the invoice's due date and as the quotation's
        // validity end.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 30);
        BigDecimal quantity = new BigDecimal("3");
        // For a new product 50.00 × 3 gives 150.00, keeping the price's two decimals; a found
        // product uses its stored price.
        BigDecimal total = product.getPrice().multiply(quantity);

        Invoice invoice = new Invoice();
        invoice.setType(Invoice.TYPE_INVOICE);
        // The next number is the count of stored invoices plus one, so with 4 invoices this one is
        // numbered "5".
        invoice.setNumber(String.valueOf(Invoice.countAll(Common.connection) + 1));
        invoice.setIssueDate(new Date());
        invoice.setDueDate(due.getTime());
        invoice.setFlag(Flag.findLatest(cs));
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setPageSize(new PageSize(PageSize.DEFAULT_ID));
        invoice.setLayout(1);
        invoice.setPrintId(1);
        invoice.setClient(client);
        // The client's name, email and billing address are copied onto the document as well as
        // linked, so the document keeps its own copy.
        invoice.setClientName(client.getName());
        invoice.setClientEmail(client.getEmail());
        invoice.setClientBillingAddress(client.getBillingAddress());
        invoice.setClientBillingCity(client.getBillingCity());
        InvoiceProduct line = new InvoiceProduct();
        line.setProduct(product);
        line.setName(product.getName());
        line.setMeasuringUnit(product.getMeasuringUnit());
        line.setQuantity(quantity);
        line.setPrice(product.getPrice());
        line.setTax(Common.firstTax);
        line.setTotalNoTax(total);
        // With the 0% tax the tax total is zero and the total with tax equals the total without
        // it.
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(total);
        invoice.addLazyProduct(line);
        invoice.setTotalNoTax(total);
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(total);
        invoice.save();

        Estimate estimate = new Estimate();
        estimate.setType(Estimate.TYPE_QUOTE);
        // Quotations are numbered from their own count, independent of invoices.
        estimate.setNumber(String.valueOf(Estimate.countAll(Common.connection) + 1));
        estimate.setIssueDate(new Date());
        estimate.setValidUntil(due.getTime());
        estimate.setFlag(Flag.findLatest(cs));
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setPageSize(new PageSize(PageSize.DEFAULT_ID));
        estimate.setLayout(1);
        estimate.setClient(client);
        estimate.setClientName(client.getName());
        estimate.setClientEmail(client.getEmail());
        estimate.setClientBillingAddress(client.getBillingAddress());
        estimate.setClientBillingCity(client.getBillingCity());
        EstimateProduct estimateLine = new EstimateProduct();
        estimateLine.setProduct(product);
        estimateLine.setName(product.getName());
        estimateLine.setMeasuringUnit(product.getMeasuringUnit());
        estimateLine.setQuantity(quantity);
        estimateLine.setPrice(product.getPrice());
        estimateLine.setTax(Common.firstTax);
        estimateLine.setTotalNoTax(total);
        estimateLine.setTotalTax(BigDecimal.ZERO);
        estimateLine.setTotalAll(total);
        estimate.addLazyProduct(estimateLine);
        estimate.setTotalNoTax(total);
        estimate.setTotalTax(BigDecimal.ZERO);
        estimate.setTotalAll(total);
        estimate.saveAll();

        // Reading the invoice back by the id the save set shows what the database holds rather
        // than the in-memory object.
        Invoice storedInvoice = Invoice.loadById(cs, invoice.getId());
        System.out.println("Company " + Common.selectedCompany.getName() + ": invoice " + storedInvoice.getFullNumber()
                + " (id " + storedInvoice.getId() + ") for " + storedInvoice.getClientName()
                + ", total " + storedInvoice.getTotalAll());
        for (InvoiceProductEntity stored : storedInvoice.getInvoiceProducts()) {
            System.out.println("  " + stored.getName() + " x " + stored.getQuantity() + " at " + stored.getPrice()
                    + " = " + stored.getTotalAll());
        }
        Estimate storedEstimate = Estimate.loadById(cs, estimate.getId());
        System.out.println("Quotation " + storedEstimate.getNumber() + " (id " + storedEstimate.getId() + ") for "
                + storedEstimate.getClientName() + ", total " + storedEstimate.getTotalAll());
        for (EstimateProductEntity stored : storedEstimate.getEstimateProducts()) {
            System.out.println("  " + stored.getName() + " x " + stored.getQuantity() + " at " + stored.getPrice()
                    + " = " + stored.getTotalAll());
        }
        // Closes the source taken from Common.connection once all reads are done.
        cs.close();
    }
}
