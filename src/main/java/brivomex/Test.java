/*
 * Holds standalone console experiments: BigDecimal negation and number-to-words output, an excise
 * back-calculation, a column-width redistribution, loading an image file, and building a
 * fiscal-year invoice query. Each public static method takes the usual String[] argument, but only
 * main is an entry point. The two private helpers look for the April-to-March period that holds a
 * date by stepping forward one year per recursive call.
 */
package brivomex;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import brivomex.beans.InvoiceProduct;
import brivomex.entities.TaxEntity;
import brivomex.utils.Words;

public class Test {
    /**
     * Both arrays hold 18 widths. adjustWidthsDemo changes only the second one, so the first keeps
     * the starting values for comparison.
     */
    private static final int columnWidths[] = {25, 125, 65,
        80, 80, 70, 60, 70, 50, 120, 45, 70, 65,
        40, 90, 60, 72, 80};
    private static final int columnWidthsAdjusted[] = {25, 125, 65,
        80, 80, 70, 60, 70, 50, 120, 45, 70, 65,
        40, 90, 60, 72, 80};

    public static void main(String[] args) {
        BigDecimal one = BigDecimal.ONE;
        // Prints -1.
        System.out.println(one.negate());
        String val = "1000000000";
        System.out.println(Words.convert(Long.valueOf(val).longValue()).getNumberInWords().trim());
    }

    /**
     * With tax 0: totalPercentage = 100, totalWithExcise = 1125*100/100 = 1125.00, localExcise =
     * (1125.00-1000)*100/1000 = 12.50.
     */
    public static void printExciseCalculation(String[] args) {
        BigDecimal localExcise = BigDecimal.ZERO;
        InvoiceProduct product = new InvoiceProduct();
        product.setTotalAll(new BigDecimal("1125"));
        product.setTotalNoTax(new BigDecimal("1000"));
        product.setTotalTax(new BigDecimal("125"));
        
        TaxEntity tax = new TaxEntity();
        tax.setTaxPercentage(new BigDecimal("0"));
        
        product.setTax(tax);
        
        // The tax percentage is added to 100 to make the divisor. With a 25% tax the divisor is
        // 125, and the 1125 total becomes 1125*100/125 = 900.00.
        BigDecimal totalPercentage = product.getTax().getTaxPercentage().add(new BigDecimal(100));
        BigDecimal totalWithExcise = product.getTotalAll().multiply(new BigDecimal("100")).
                        divide(totalPercentage, 2, RoundingMode.HALF_UP);
        System.out.println("totalWithExcise: " + totalWithExcise);
        
        localExcise = totalWithExcise.subtract(product.getTotalNoTax()).
                multiply(new BigDecimal(100)).
                divide(product.getTotalNoTax(), 2, RoundingMode.HALF_UP);
        System.out.println("localExcise: " + localExcise);
        // Ends the whole JVM, so nothing runs after a call to this method.
        System.exit(0);
    }

    public static void adjustWidthsDemo(String[] args) {
        // Prints -1, since zero is less than five.
        System.out.println(BigDecimal.ZERO.compareTo(new BigDecimal("5")));
        int diff = 1;
        int all = 0;
        // Every column from index 2 onward loses 3, and column 1 gains diff for each of them.
        // There are 16 such columns, so column 1 goes from 125 to 141 and column 2 from 65 to 62.
        // The array is static, so each further call shifts the widths again.
        for (int i = 0; i < columnWidthsAdjusted.length; ++i) {
            if (i > 1) {
                columnWidthsAdjusted[i] = columnWidthsAdjusted[i] - 3;
                all += diff;
            }
        }
        columnWidthsAdjusted[1] += all;
        

        for (int i = 0; i < columnWidths.length; ++i) {
            System.out.println(columnWidths[i] + " " + columnWidthsAdjusted[i]);
        }
    }
    
    private static final SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd-MM-yyyy");
    
    public static void loadSplashScreen(String[] args) {
    	try {
    		File file = new File("/Users/jdoe/repos/BrivoMex/mac-installer/src/main/resources/sleek_bill/output/BrivoMex.app/Contents/Resources/images/splash/splash-screen.jpg");
            System.out.println(file.getAbsoluteFile());
            // Any failure to find or decode the file is caught and its stack trace printed.
            new ImageIcon(ImageIO.read(file)).getImage();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public static void printFiscalYearQuery(String[] args) {
        String text = "\n test \n";
        System.out.println(text);
        System.out.println(text.trim());
        System.out.println(System.getProperty("os.name"));
        Calendar now = Calendar.getInstance();
        System.out.println(">>> " + dayMonthYearFormat.format(now.getTime()));
        
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM invoices WHERE (issue_date BETWEEN '");
        Calendar current = Calendar.getInstance();
        // The search starts two years before the current year, so only dates from that point on
        // get their own period. Earlier dates fall through to the current-year pair.
        String[] fiscYears = fiscalYearRange(now.getTime(), current.get(Calendar.YEAR) - 2);
        query.append(fiscYears[0]).append("-04-01' AND '");
        query.append(fiscYears[1]).append("-03-31')");
        query.append(" AND deleted = '").append("n").append("'");
        query.append(" AND type = '").append("s").append("'");
        System.out.println("query: " + query.toString());
        System.out.println(fiscalYearLabel(now.getTime(), 2014));
    }

    /**
     * Starting from year, returns the start and end years of the April-to-March period that holds
     * date. For example, a February date of the current year fails the window that starts two
     * years back, then matches the one starting the previous April, giving {previous, current}.
     * Once year reaches the current year, the current year and the next are returned without
     * checking date.
     */
    private static String[] fiscalYearRange(Date date, int year) {
        Calendar now = Calendar.getInstance();
        if (year >= now.get(Calendar.YEAR)) {
            return new String[] {now.get(Calendar.YEAR) + "", now.get(Calendar.YEAR) + 1 + ""};
        }
        
        Calendar min = Calendar.getInstance();
        // Only the date fields are set, so both bounds keep the current time of day, and the
        // strict after/before tests leave out instants outside that time window on the boundary
        // days.
        min.set(year, Calendar.APRIL, 1);
        Calendar max = Calendar.getInstance();
        max.set(year + 1, Calendar.MARCH, 31);
        
        if (date.after(min.getTime()) && date.before(max.getTime())) {
            return new String[] {year + "", year + 1 + ""};
        }
        return fiscalYearRange(date, year + 1);
    }
    
    /**
     * Uses the same stepping as fiscalYearRange but returns a label such as "Y-(Y+1)". It returns
     * "" once year reaches the current year, so dates from April of the current year onward have
     * no label.
     */
    private static String fiscalYearLabel(Date date, int year) {
        Calendar now = Calendar.getInstance();
        if (year >= now.get(Calendar.YEAR)) {
            return "";
        }
        
        Calendar min = Calendar.getInstance();
        min.set(year, Calendar.APRIL, 1);
        Calendar max = Calendar.getInstance();
        max.set(year + 1, Calendar.MARCH, 31);
        
        if (date.after(min.getTime()) && date.before(max.getTime())) {
            return (year + "-" + (year + 1));
        }
        return fiscalYearLabel(date, year + 1);
    }
}
