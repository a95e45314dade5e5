/*
 * Describes spreadsheet columns as pairs of header text and value type, with one fixed, ordered
 * list for each kind of sheet: clients, products with and without stock, invoices and estimates.
 * List position is column position. For clients and products this matches the indices and widths
 * that Import checks: 19 columns for clients, and 5 or 6 for products. The lists are static, so
 * every caller shares the same instances.
 */
package brivomex.excel;

import java.util.ArrayList;
import java.util.Arrays;

public class NameType {

	
	
	/**
	 * Stores the given header text and type as they are; neither is checked for null.
	 */
	public NameType(String name, Types type) {		
		this.name = name;
		this.type = type;	
	}
	
	/**
	 * Leaves name and type null until the public fields are assigned directly.
	 */
	public NameType() {}
	
	/**
	 * The value kinds a column can hold. None of the lists here uses NUMBER, and numeric-looking
	 * columns such as Tax (%) and Quantity are typed STRING.
	 */
	public enum Types { STRING, NUMBER, DATE, DECIMAL };
	public String name;
	public Types type;
	
	 /**
	  * Nineteen client columns. Private Details at index 17 and Public Details at index 18 are the
	  * cells Import stores as details and public details.
	  */
	 public static final ArrayList<NameType> clientColumns = new ArrayList<NameType> (
			
			Arrays.asList (
					new NameType("Client Name", Types.STRING), new NameType("Contact Name", Types.STRING),
					new NameType("Client TIN", Types.STRING), new NameType("Email", Types.STRING),
					new NameType("Phone", Types.STRING), new NameType("Billing Address", Types.STRING),
					new NameType("Billing Zip", Types.STRING), new NameType("Billing City", Types.STRING),
					new NameType("Billing State", Types.STRING), new NameType("Billing County", Types.STRING),
					new NameType("Billing Country", Types.STRING), new NameType("Shipping Address", Types.STRING),
					new NameType("Shipping Zip", Types.STRING), new NameType("Shipping City", Types.STRING),
					new NameType("Shipping State", Types.STRING), new NameType("Shipping County", Types.STRING),
					new NameType("Shipping Country", Types.STRING), new NameType("Private Details", Types.STRING),
					new NameType("Public Details", Types.STRING)
				)
			
	 );
	
	 /**
	  * The product layout without stock: five columns, the width Import accepts when stock is
	  * disabled.
	  */
	 public static final ArrayList<NameType> productColumns = new ArrayList<NameType> (
				
				Arrays.asList (
						new NameType("Product Name", Types.STRING), new NameType("Unit Price", Types.DECIMAL),
						new NameType("UoM", Types.STRING), new NameType("Tax (%)", Types.STRING),
						new NameType("Description", Types.STRING)
					)
				
	 );
	 /**
	  * The same as productColumns plus Quantity at index 5, the layout Import expects when stock
	  * is enabled.
	  */
	 public static final ArrayList<NameType> productStockColumns = new ArrayList<NameType> (
				
				Arrays.asList (
						new NameType("Product Name", Types.STRING), new NameType("Unit Price", Types.DECIMAL),
						new NameType("UoM", Types.STRING), new NameType("Tax (%)", Types.STRING),
						new NameType("Description", Types.STRING), new NameType("Quantity", Types.STRING)
					)
				
	 );
	 /**
	  * Sixteen invoice columns mixing DATE and DECIMAL values. The field is final, but the list is
	  * a mutable ArrayList, so a change made by one caller is seen by all.
	  */
	 public static final ArrayList<NameType> invoiceColumns = new ArrayList<NameType> (
				
				Arrays.asList (
						new NameType("Client Name", Types.STRING), new NameType("Invoice Number", Types.STRING), 
						new NameType("P.O. Number", Types.STRING), new NameType("Issue Date", Types.DATE),
						new NameType("Due Date", Types.DATE), new NameType("Amount", Types.DECIMAL),
						new NameType("Tax", Types.DECIMAL), new NameType("Total", Types.DECIMAL),
						new NameType("Status", Types.STRING), new NameType("Amount Paid", Types.DECIMAL),
						new NameType("Balance", Types.DECIMAL), new NameType("Dr. / Cr.", Types.STRING),
						new NameType("Date Of Payment", Types.DATE), new NameType("Type", Types.STRING),
						new NameType("Private notes", Types.STRING), new NameType("Payments", Types.STRING)
					)
				
	 );
	 /**
	  * Ten estimate columns that follow the invoice layout up to Total, with Valid Until in place
	  * of Due Date, and then end with Invoiced and Type.
	  */
	 public static final ArrayList<NameType> estimateColumns = new ArrayList<NameType> (
				
				Arrays.asList (
						new NameType("Client Name", Types.STRING), new NameType("Estimate Number", Types.STRING), 
						new NameType("P.O. Number", Types.STRING), new NameType("Issue Date", Types.DATE),
						new NameType("Valid Until", Types.DATE), new NameType("Amount", Types.DECIMAL),
						new NameType("Tax", Types.DECIMAL), new NameType("Total", Types.DECIMAL),
						new NameType("Invoiced", Types.STRING), new NameType("Type", Types.STRING)
					)
				
	 );
}
