/*
 * Loads clients and products from the first sheet of an Excel workbook read with the jxl library,
 * and writes them to the database through the bean classes. Each import first checks the sheet's
 * column count. It then runs every data row inside a single ORMLite transaction on
 * Common.connection, so an exception escaping any row rolls back every row of that file. A row is
 * matched to an existing record by name: a match is updated, otherwise a new record is saved.
 * States, taxes and stock rows that a row refers to are looked up the same way and created when
 * missing.
 */
package brivomex.excel;

import com.j256.ormlite.misc.TransactionManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.Callable;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.entities.ClientEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;

public class Import {


	/**
	 * Columns are read by fixed position 0 to 18, in the same order as NameType.clientColumns, so
	 * a sheet with any width other than 19 is rejected before any row is touched.
	 */
	public static void importClients(File clFile) throws Exception {
		final Workbook clImportWorkbook;
		clImportWorkbook = Workbook.getWorkbook(clFile);

		final Sheet clientsSheet;
		clientsSheet = clImportWorkbook.getSheet(0);
		if (clientsSheet.getColumns() != 19) {
			throw new Exception("The number of columns does not match!");
		}
		// If call throws, for example from a failed save, callInTransaction rolls back the rows
		// already written and rethrows to the caller of importClients.
		TransactionManager.callInTransaction(
				Common.connection.getConnection(), new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						// row 0 holds the column headers
						for (int i = 1; i < clientsSheet.getRows(); ++i) {
							String name = clientsSheet.getCell(0, i).getContents();
							String contact = clientsSheet.getCell(1, i).getContents();
							String tin = clientsSheet.getCell(2, i).getContents();
							String email = clientsSheet.getCell(3, i).getContents();
							String phone = clientsSheet.getCell(4, i).getContents();
							String billingAddress = clientsSheet.getCell(5, i).getContents();
							String billingZip = clientsSheet.getCell(6, i).getContents();
							String billingCity = clientsSheet.getCell(7, i).getContents();
							String billingState = clientsSheet.getCell(8, i).getContents();
							String billingCounty = clientsSheet.getCell(9, i).getContents();
							String billingCountry = clientsSheet.getCell(10, i).getContents();
							String shippingAddress = clientsSheet.getCell(11, i).getContents();
							String shippingZip = clientsSheet.getCell(12, i).getContents();
							String shippingCity = clientsSheet.getCell(13, i).getContents();
							String shippingState = clientsSheet.getCell(14, i).getContents();
							String shippingCounty = clientsSheet.getCell(15, i).getContents();
							String shippingCountry = clientsSheet.getCell(16, i).getContents();
							String details = clientsSheet.getCell(17, i).getContents();
							String detailsPublic = clientsSheet.getCell(18, i).getContents();
							// A row whose name is blank or only whitespace is skipped even if its
							// other cells hold data.
							if (name == null || name.trim().isEmpty()) {
								continue;
							}
							ClientEntity aux = Client.findByName(Common.connection.getConnection(), name);
							// bIsNull records whether the client is new, which decides between
							// save and update at the end of the row.
							boolean bIsNull = (aux == null);
							Client client;
							if (bIsNull) {
								client = new Client();
							} else {
								client = new Client(aux);
							}

							State billingSB = null;
							// The billing state is looked up by trimmed state, county and city.
							// Country is not part of the key, so two rows that differ only in
							// country share one State. A missing State is saved before the client
							// that refers to it.
							StateEntity billingSE = State.findByLocation(Common.connection.getConnection(), billingState.trim(), billingCounty.trim(), billingCity.trim());
							if (billingSE == null) {
								State bState = new State();
								bState.setState(billingState.trim());
								bState.setCity(billingCity.trim());
								bState.setCounty(billingCounty.trim());
								// Country is set only when a State is created here; a found State
								// keeps the country it already has.
								bState.setCountry(billingCountry);
								bState.save();
								billingSB = bState;
							} else {
								billingSB = new State(billingSE);
							}

							State shippingSB = null;
							// The shipping state is resolved the same way, independently of the
							// billing lookup.
							StateEntity shippingSE = State.findByLocation(Common.connection.getConnection(), shippingState.trim(), shippingCounty.trim(), shippingCity.trim());
							if (shippingSE == null) {
								State sState = new State();
								sState.setState(shippingState.trim());
								sState.setCity(shippingCity.trim());
								sState.setCounty(shippingCounty.trim());
								sState.setCountry(shippingCountry);
								sState.save();
								shippingSB = sState;
							} else {
								shippingSB = new State(shippingSE);
							}
							// The city strings are stored on the client as read, untrimmed,
							// although the State lookups above used trimmed values.
							client.setName(name);
							client.setContact(contact);
							client.setEmail(email);
							client.setTelephone(phone);
							client.setBillingAddress(billingAddress);
							client.setBillingZip(billingZip);
							client.setBillingCity(billingCity);
							client.setBillingState(billingSB);
							client.setShippingAddress(shippingAddress);
							client.setShippingZip(shippingZip);
							client.setShippingCity(shippingCity);
							client.setShippingState(shippingSB);
							client.setDetails(details);
							client.setDetailsPublic(detailsPublic);
							client.setTin(tin);
							// Every field set above is overwritten with the sheet's values, blank
							// cells included, whether the client is new or existing.
							if (bIsNull) {
								client.save();
							} else {
								client.update();
							}
						}
						return null;
					}

				});

	}

	/**
	 * The expected width depends on Common.isStockEnabled: 6 columns with Quantity at index 5 when
	 * stock is on, otherwise 5, matching NameType.productStockColumns and productColumns.
	 */
	public static void importProducts(File prFile) throws Exception {
		final Workbook prImportWorkbook = Workbook.getWorkbook(prFile);

		final Sheet productsSheet = prImportWorkbook.getSheet(0);

		boolean stocks = Common.isStockEnabled();
		int columns = 6;
		if (!stocks) {
			columns--;
		}
		if (productsSheet.getColumns() != columns) {
			throw new Exception("The number of columns does not match!");
		}
		// As with clients, all rows share one transaction, and any exception that escapes the try
		// block below aborts the whole file.
		TransactionManager.callInTransaction(
				Common.connection.getConnection(), new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						// row 0 holds the column headers
						for (int i = 1; i < productsSheet.getRows(); ++i) {
							System.out.println("i="+i);
							String name = productsSheet.getCell(0, i).getContents();
							String price = productsSheet.getCell(1, i).getContents();
							String uom = productsSheet.getCell(2, i).getContents();
							String tax = productsSheet.getCell(3, i).getContents();
							String description = productsSheet.getCell(4, i).getContents();
							// Quantity stays empty when stock is disabled and is read from column
							// 5 only when it is enabled.
							String quantity="";
							System.out.println("name="+name+"; price="+price+"; uom="+uom+"; tax="+tax+"; desc="+description);
							if (stocks) {
								quantity = productsSheet.getCell(5, i).getContents();
							}
							if (name == null || name.trim().isEmpty()) {
								continue;
							}
							// A blank tax cell counts as 0, so "" and "0" both look up the 0% tax.
							// A non-numeric tax such as "abc" throws NumberFormatException here,
							// outside the try, which rolls back the import.
							TaxEntity taxEntity = Tax.findByPercentage(Common.connection.getConnection(), new BigDecimal((tax != null && !tax.isEmpty()) ? tax : "0"));
							Tax taxBean;
							// When no tax has this percentage, a new one named "Imported Tax" with
							// that percentage is saved for the row.
							if (taxEntity == null) {
								taxBean = new Tax();
								taxBean.setTaxName("Imported Tax");
								taxBean.setTaxPercentage(new BigDecimal((tax != null && !tax.isEmpty()) ? tax : "0"));
								taxBean.save();
							} else {
								taxBean = new Tax(taxEntity);
							}

							ProductEntity aux = Product.findByName(Common.connection.getConnection(), name);
							boolean bIsNull = (aux == null);
							Product product;
							if (bIsNull) {
								product = new Product();
							} else {
								product = new Product(aux);
							}
							
							try {
								product.setName(name);
								// Commas are stripped before parsing, so "1,234.50" becomes
								// 1234.50, and a blank price becomes 0.
								product.setPrice(new BigDecimal((price != null && !price.isEmpty()) ? price.replace(",", "") : "0"));
								product.setMeasuringUnit(uom);
								product.setTax(taxBean);
								product.setDescription(description);
							}
							catch (Exception ex) {
								ex.printStackTrace();
								continue;
							}
							if (bIsNull) {
								product.save();
							} else
								product.update();
							if (stocks) {
								// The stock row is found by the product's id after save or update,
								// so it relies on getId being set at this point.
								Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());
								if (stock == null) {
									stock = new Stock();
									stock.setProduct(product);
									// A blank quantity is stored as null rather than 0. A
									// non-numeric quantity throws outside the try and rolls back
									// the import.
									stock.setQuantity((quantity == null || quantity.trim().isEmpty()) ? null : new BigDecimal(quantity));
									stock.save();
								} else {
									stock.setProduct(product);
									stock.setQuantity(quantity == null || quantity.trim().isEmpty() ? null : new BigDecimal(quantity));
									stock.update();
								}
							}
						}
						return null;
					}

				});
	}

	/**
	 * Returns false at the first cell that is empty or only whitespace, and true otherwise. A cell
	 * whose contents are null counts as filled, and an empty array gives true.
	 */
	private boolean allCellsFilled(Cell[] cells) {
		for (Cell cell : cells) {
			String c = cell.getContents();
			if (c != null && c.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

}
