/*
 * Holds application-wide constants as implicit public static final interface fields. They cover
 * URLs and contact addresses, file and folder locations, OS detection flags, timeouts, date
 * formats and colour codes. Several of them are computed once, when the interface is initialized,
 * from the edition flag in Common or from the "os.name" system property.
 */
package brivomex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public interface SBConstants {
	String copyrightYear = "2016";
    String separator = "-";
    
    /**
     * Common.indiaEdition is read only when this interface is initialized. A later change to that
     * flag does not switch these values.
     */
    String websiteUrl = Common.indiaEdition ? 
    		"http://www.vendor-india.example/" :
    		"http://www.vendor.example";
    String supportEmail = Common.indiaEdition ? 
    		"support@vendor-india.example" :
    		"support@vendor.example";
    
	String emptyValue = "";
    String freeLicenceUrl = "https://www.vendor.example/insert_free_licence/";
    String indiaLeadUrl = "https://www.vendor.example/insert_india_lead/";
    String licenceValidationUrl = Common.indiaEdition ?
    		"https://www.vendor.example/is_valid_licence/" :
    		"https://www.vendor.example/is-new-license/";
    String buyUrl = "http://www.vendor.example/buy-billing-software-Sleek-Bill/";
    String expiredPricingUrl = 
    		"https://www.vendor-india.example/invoice-pricing.html?utm_source=popup-tooltip-expired&utm_medium=sleek-india&utm_campaign=sleek-expired";
    String propertiesFilePath = "./sb.properties";
    String secretPhrase = "I am a secret";
    String databaseFileName = "brivomex.db";
    String testFirmaMarker = "_FIRMATEST_";
    /**
     * If the lower-cased OS name contains "mac", the path is under the user's home Library folder.
     * Otherwise it is relative to the working directory. reportsDirectory follows the same rule.
     */
    String companiesDirectory = System.getProperty("os.name").toLowerCase().
                contains("mac") ? 
                System.getProperty("user.home") + "/Library/BrivoMex/companies/" :
                "./companies/";
    String templateDirectory = "./template/";
    String testCompanyDirectory = "./test_company/";
    String imagesDirectory = "./images/";
    /**
     * Built by concatenation, so it depends on imagesDirectory keeping its trailing slash.
     */
    String downloadedImagesDirectory = imagesDirectory + "downloaded/";
    String reportsDirectory = System.getProperty("os.name").toLowerCase().
            contains("mac") ? 
            System.getProperty("user.home") + "/Library/BrivoMex/reports/" :
            "./reports/";
    String splashScreenPath = "./images/splash/splash-screen.jpg";
    /** Splash screen for India. */
    String indiaSplashScreenPath = "./images/splash/splash-screen-india.jpg";
    
    /**
     * Each flag is a substring test on the lower-cased OS name. A Linux name sets only
     * isMacOrLinux, and a Mac name sets both isMacOrLinux and isMac.
     */
    boolean isMacOrLinux = System.getProperty("os.name").toLowerCase().
			contains("mac") || System.getProperty("os.name").toLowerCase().
			contains("linux");
    boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");
    boolean isMac = System.getProperty("os.name").toLowerCase().contains("mac");
    int retryLimit = 2;
    /**
     * All three timeouts are in milliseconds and ordered short < medium < long.
     */
    int longTimeoutMillis = 5000;
    int shortTimeoutMillis = 2000;
    int mediumTimeoutMillis = 3500;
    String tempFirmaMarker="_FIRMATEMP_";
    
    /**
     * isoDateFormat and dateOnlyFormat use the same pattern and give identical text, and
     * dateTimeFormat and storageDateTimeFormat match in the same way. Each is a single instance
     * shared by every class that reads it.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat storageDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    String feedbackUrl = Common.indiaEdition ?
    		"http://www.vendor.example/feedback-india/" :
    		"https://www.vendor.example/feedback/";
    
    /**
     * statusOk and successStatus hold the same text, so a status can be compared against either
     * one.
     */
    String statusOk = "ok";
    boolean defaultEnabled = true;
    String successStatus = "ok";
    String appIconPath = "./images/icons/icon.png";
    
    /**
     * The GregorianCalendar month argument is zero-based. releaseDateAsDate is taken from this
     * calendar once, at initialization.
     */
    GregorianCalendar releaseDate = new GregorianCalendar(2012, 11, 26);
    Date releaseDateAsDate = releaseDate.getTime();
    /**
     * Colours are six hex RGB digits written without a leading '#'.
     */
    String colorOrange = "E58B00";
    String colorSlateBlue = "3D6B86";
    String colorGreen = "4B8B4A";
    String colorMagenta = "A7127B";
    String colorRed = "B82D2D";
    String colorBrightGreen = "2CA70F";
    String colorBlue = "0091E5";
    String colorGray = "A3A3A3";
    String colorBlack = "000000";
    String issuedByFooter = "Issued using Sleek Bill Free from www.vendor-india.example";
    
    String trueValue = "true";
}
