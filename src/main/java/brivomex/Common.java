package brivomex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.JFrame;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import brivomex.beans.CompanyDetails;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.FacturiStornateEntity;
import brivomex.entities.TaxEntity;

/**
 * The program's shared state: the settings of ./sb.properties and the loaded company. Loading
 * this class opens the last used company, or the test company when there is none.
 */
public class Common implements SBConstants {

    /** Read first: SBConstants chooses some of its values from indiaEdition. */
    public static Properties settings = loadSettings();
    public static boolean indiaEdition = "true".equals(settings.getProperty("india_edition"));

    public static String dbHost = companiesDirectory;
    public static SBConnection connection;
    public static Config config;
    public static Company selectedCompany;
    public static CompanyDetails companyDetails;
    public static String logosDir;
    public static String country = "";
    /** The 0% "None" tax that every new company starts with. */
    public static TaxEntity firstTax;
    public static String dateFormatPattern = "dd/MM/yyyy";
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy");
    public static String referralCode = settings.getProperty("referral_code", "");
    static JFrame mainFrame;

    private static final String version = "1.0";

    static {
        String last = settings.getProperty("company");
        try {
            if (last != null && new File(new File(dbHost, last), databaseFileName).exists()) {
                loadCompany(new Company(last), false, true);
            } else {
                loadCompany(new Company(testFirmaMarker), true, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static Properties loadSettings() {
        Properties properties = new Properties();
        File file = new File(propertiesFilePath);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return properties;
    }

    private static void saveSettings() throws IOException {
        try (OutputStream out = new FileOutputStream(propertiesFilePath)) {
            settings.store(out, null);
        }
    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * Makes the company's folder and its logo folder under dbHost.
     */
    public static Company createCompany(String name) throws IOException {
        Company company = new Company(name);
        File logos = new File(company.getLogoPath());
        if (!logos.isDirectory() && !logos.mkdirs()) {
            throw new IOException("Cannot create the folder of company " + name);
        }
        return company;
    }

    /**
     * Opens the company's database and makes it the loaded company. The test company is not
     * remembered as the last one used; updateDatabase brings the database up to date first.
     */
    public static void loadCompany(Company company, boolean isTest, boolean updateDatabase) throws Exception {
        new File(company.getLogoPath()).mkdirs();
        SBConnection newConnection = new SBConnection(isTest
                ? DBConnection.connect(testCompanyDirectory, "")
                : DBConnection.connect(dbHost, company.getName()));
        if (updateDatabase) {
            Updates.updateDatabase(newConnection, company);
        }
        connection = newConnection;
        config = new Config();
        selectedCompany = company;
        logosDir = company.getLogoPath() + File.separator;
        companyDetails = CompanyDetails.load(connection.getConnection());
        Dao<TaxEntity, Integer> taxDao = DaoManager.createDao(connection.getConnection(), TaxEntity.class);
        firstTax = taxDao.queryForId(1);
        if (!isTest) {
            settings.setProperty("company", company.getName());
            saveSettings();
        }
    }

    public static boolean isTestCompany() {
        return selectedCompany == null || testFirmaMarker.equals(selectedCompany.getName());
    }

    /**
     * In client mode sb.properties names the server that missing files are fetched from.
     */
    public static boolean isClient() {
        return !settings.getProperty("server", "").trim().isEmpty();
    }

    public static boolean isStockEnabled() {
        return trueValue.equals(config.getValue("stock_enabled"));
    }

    /**
     * True unless the text is one or more digits only.
     */
    public static boolean hasNonDigits(String text) {
        return text == null || !text.matches("[0-9]+");
    }

    public static String getVersion() {
        return version;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getOsType() {
        return System.getProperty("os.name");
    }

    /**
     * Stores a row of licence data in facturi_stornate, dated today.
     */
    public static void saveLicenseData(SBConnection sbConnection, String licenceKey, String version, String year,
            String os, Date expiryDate, String modules, String activated, String retries) throws Exception {
        DaoManager.createDao(sbConnection.getConnection(), FacturiStornateEntity.class).create(
                new FacturiStornateEntity(licenceKey, version, year, os, expiryDate, modules, activated, retries,
                        new Date()));
    }

    /**
     * In the India edition, posts the company's details to the lead address, indiaLeadUrl unless
     * sb.properties sets india_lead_url. A failure is only printed.
     */
    public static void sendIndiaLead(CompanyDetails details) {
        if (!indiaEdition || details == null) {
            return;
        }
        try {
            String body = "name=" + encode(details.getName())
                    + "&email=" + encode(details.getEmail())
                    + "&telephone=" + encode(details.getTelephone())
                    + "&city=" + encode(details.getCity())
                    + "&country=" + encode(country)
                    + "&ref=" + encode(referralCode);
            HttpURLConnection http = (HttpURLConnection) new URL(
                    settings.getProperty("india_lead_url", indiaLeadUrl)).openConnection();
            http.setConnectTimeout(mediumTimeoutMillis);
            http.setReadTimeout(mediumTimeoutMillis);
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            http.getResponseCode();
            http.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
