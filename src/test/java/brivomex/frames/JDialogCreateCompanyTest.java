/*
 * Drives JDialogCreateCompany through its named components, found with TestSupport.find and acted
 * on through edt on the event dispatch thread. Each test opens the dialog either for a new company
 * (null details) or for Common.companyDetails. The tests type into SBACPanelTextField suggestion
 * fields, send key and focus events straight to their listeners, and click Save. Clicks that raise
 * a modal message are queued with invokeLater while TestSupport.answer replies from the test
 * thread. tearDown closes windows, resets the India flag and the server and lead settings, stops
 * any helper process started from stubs/ and deletes the extra folder a test created.
 */
package brivomex.frames;

import static brivomex.TestSupport.answer;
import static brivomex.TestSupport.choose;
import static brivomex.TestSupport.edt;
import static brivomex.TestSupport.find;
import static brivomex.TestSupport.showing;
import static brivomex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import net.java.balloontip.BalloonTip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.Company;
import brivomex.Config;
import brivomex.TestSupport;
import brivomex.beans.CompanyDetails;
import brivomex.beans.State;
import brivomex.db.DBConnection;
import brivomex.entities.FacturiStornateEntity;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Creating and editing a company through JDialogCreateCompany's components, under Xvfb.
 */
public class JDialogCreateCompanyTest {

    /**
     * The exact texts the dialog shows when Save is refused; clickDisabled returns the message
     * text for comparison with these.
     */
    private static final String NAME_AND_CITY = "Please make sure you have provided a Company Name and a City";
    private static final String PICK_CURRENCY = "Please select a Currency from the existing list!";

    /**
     * extraFolder and stub stay null unless a test sets them; tearDown deletes or destroys only
     * what is set.
     */
    private Company company;
    private File extraFolder;
    private Process stub;

    @Before
    public void setUp() throws Exception {
        company = TestSupport.newCompany();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeWindows();
        Common.indiaEdition = false;
        Common.settings.remove("server");
        Common.settings.remove("india_lead_url");
        if (stub != null) {
            stub.destroy();
        }
        if (extraFolder != null) {
            TestSupport.delete(extraFolder);
        }
    }

    @Test
    public void createsCompanyWithPickedCountryCurrencyAndLogo() throws Exception {
        // The process id plus a nanosecond time keeps each run's company folder under
        // Common.dbHost distinct.
        String name = "Created " + ProcessHandle.current().pid() + "-" + System.nanoTime();
        extraFolder = new File(Common.dbHost, name);
        // A 60x30 PNG in a temp file named Logo…PNG. The stored logo name must end with an
        // underscore and that file name with Logo turned to logo.
        File logo = image(File.createTempFile("Logo", ".PNG"));
        JDialogCreateCompany dialog = open(null);
        edt(() -> text(dialog, "tfCompanyName").setText(name));

        SBACPanelTextField country = panel(dialog, "tfCountry");
        // Typing "united k", then Down and Enter, picks United Kingdom from the suggestions. The
        // currency is filled with the pound only once the focus-lost listeners run.
        type(country, "united k");
        key(country, KeyEvent.VK_DOWN);
        key(country, KeyEvent.VK_ENTER);
        assertEquals("United Kingdom", country.getText());
        focusLost(country);
        assertEquals("United Kingdom pound (GBP)", panel(dialog, "tfCurrency").getText());

        type(panel(dialog, "tfCity"), "Canterbury");
        edt(() -> text(dialog, "tfState").setText("Kent"));
        // Given with surrounding spaces; the stored email is expected trimmed.
        edt(() -> text(dialog, "tfEmail").setText(" info@example.com "));
        // bSelect opens a file chooser, so its click is queued and TestSupport.choose picks the
        // logo in it from the test thread.
        SwingUtilities.invokeLater(button(dialog, "bSelect")::doClick);
        choose(logo);
        edt(() -> button(dialog, "bSave").doClick());

        // A successful save disposes the dialog and reports the new company name through
        // getCreatedName.
        assertFalse(dialog.isDisplayable());
        assertEquals(name, dialog.getCreatedName());
        // The new company's database is opened directly and closed in finally, so a failed
        // assertion still releases the connection.
        JdbcConnectionSource connection = DBConnection.connect(Common.dbHost, name);
        try {
            CompanyDetails details = CompanyDetails.load(connection);
            assertEquals(name, details.getName());
            assertEquals("info@example.com", details.getEmail());
            assertEquals("GBP", details.getCurrency().getCurrencySymbol());
            assertEquals("Canterbury", details.getState().getCity());
            assertEquals("Kent", details.getState().getState());
            assertEquals("United Kingdom", details.getState().getCountry());
            assertTrue(details.getLogo().endsWith("_" + logo.getName().replace("Logo", "logo")));
            assertTrue(new File(new Company(name).getLogoPath(), details.getLogo()).isFile());
            // A newly created company starts with exactly one FacturiStornateEntity row.
            assertEquals(1, DaoManager.createDao(connection, FacturiStornateEntity.class).countOf());
        } finally {
            connection.close();
        }
    }

    @Test
    public void refusesMissingNameOrCityAndUnpickedCurrency() throws Exception {
        JDialogCreateCompany dialog = open(null);
        AbstractButton save = button(dialog, "bSave");
        // Save starts disabled with neither name nor city, yet its mouse listeners still run and
        // report what is missing.
        assertFalse(save.isEnabled());
        assertEquals(NAME_AND_CITY, clickDisabled(save));

        edt(() -> text(dialog, "tfCompanyName").setText("Acme"));
        type(panel(dialog, "tfCity"), "Springfield");
        // A name and a city are enough to enable Save.
        assertTrue(save.isEnabled());

        // Currency text typed but not picked from the list disables Save again and gives the
        // currency message.
        type(panel(dialog, "tfCurrency"), "Euro");
        assertFalse(save.isEnabled());
        assertEquals(PICK_CURRENCY, clickDisabled(save));
        // With a blank name, the name-and-city message is shown rather than the currency one.
        edt(() -> text(dialog, "tfCompanyName").setText(" "));
        assertEquals(NAME_AND_CITY, clickDisabled(save));
    }

    @Test
    public void editsAndRenamesActivatedCompanyAfterWarning() throws Exception {
        String oldName = company.getName();
        String newName = oldName + " renamed";
        extraFolder = new File(Common.companiesDirectory, newName);
        // Marked activated before the rename; after the rename the stored value reads false.
        Common.config.setValue("activated", "true");
        JDialogCreateCompany dialog = open(Common.companyDetails);
        assertEquals(oldName, text(dialog, "tfCompanyName").getText());
        assertEquals("Springfield", panel(dialog, "tfCity").getText());
        edt(() -> text(dialog, "tfCompanyPhone").setText("555-0100"));
        edt(() -> text(dialog, "tfCompanyName").setText(newName));

        // Save is queued so the test thread can answer the modal warning with its Change the name
        // button. waitFor then polls until the dialog is no longer displayable.
        SwingUtilities.invokeLater(() -> button(dialog, "bSave").doClick());
        assertTrue(answer("Change the name").startsWith("Changing your Company name"));
        waitFor(() -> dialog.isDisplayable() ? null : dialog);

        assertFalse(dialog.isDisplayable());
        // The rename moves the company folder under Common.companiesDirectory and updates both the
        // selected company and Common.companyDetails, keeping the phone and city just entered.
        assertEquals(newName, Common.selectedCompany.getName());
        assertTrue(extraFolder.isDirectory());
        assertFalse(new File(Common.companiesDirectory, oldName).exists());
        assertEquals("false", Common.config.getValue("activated"));
        assertEquals(newName, Common.companyDetails.getName());
        assertEquals("555-0100", Common.companyDetails.getTelephone());
        assertEquals("Springfield", Common.companyDetails.getState().getCity());
    }

    @Test
    public void addsNewCityFromSuggestions() throws Exception {
        JDialogCreateCompany dialog = open(null);
        SBACPanelTextField city = panel(dialog, "tfCity");
        // An unknown city leaves Add new... among the suggestions, and Down selects it.
        type(city, "Gotham");
        key(city, KeyEvent.VK_DOWN);
        // Enter on "Add new..." opens the modal city dialog, so it is pressed without waiting.
        SwingUtilities.invokeLater(() -> press(city, KeyEvent.VK_ENTER));
        // Polls until the city dialog is showing, then fills its fields and saves on the event
        // thread.
        JDialog cityDialog = waitFor(() -> showing(JDialogCityData.class, null));
        edt(() -> {
            text(cityDialog, "tfCity").setText("Gotham");
            text(cityDialog, "tfCounty").setText("Gotham County");
            text(cityDialog, "tfState").setText("New Jersey");
            button(cityDialog, "bSave").doClick();
        });
        // The empty edt call lets events queued by the city dialog's save run before the
        // assertions.
        edt(() -> { });

        // Saving the city fills the city and state fields in the company dialog, and the country
        // field shows United States of America. The new place is stored with its county.
        assertEquals("Gotham", city.getText());
        assertEquals("New Jersey", text(dialog, "tfState").getText());
        assertEquals("United States of America", panel(dialog, "tfCountry").getText());
        State stored = State.find(Common.connection.getConnection(), "New Jersey", "Gotham", "United States of America");
        assertNotNull(stored);
        assertEquals("Gotham County", stored.getCounty());
    }

    @Test
    public void countryBalloonShowsOnceForTheCompany() throws Exception {
        JDialogCreateCompany dialog = open(Common.companyDetails);
        SBACPanelTextField country = panel(dialog, "tfCountry");
        // Focus is gained twice, but only one balloon shows, and show_country_balloon is saved as
        // false. A second dialog for the same company therefore shows none.
        focusGained(country);
        focusGained(country);
        assertEquals(1, count(dialog.getLayeredPane(), BalloonTip.class));
        assertEquals("false", new Config().getValue("show_country_balloon"));

        JDialogCreateCompany again = open(Common.companyDetails);
        focusGained(panel(again, "tfCountry"));
        assertEquals(0, count(again.getLayeredPane(), BalloonTip.class));
    }

    @Test
    public void indiaEditionSendsTheLeadToItsEndpoint() throws Exception {
        File log = File.createTempFile("lead", ".log");
        int port = freePort();
        // The helper gets a free port and a log file. The dialog's save posts the lead to that
        // port, and the log is read as UTF-8 to find the name and email.
        stub = startStub("stubs/india_lead_endpoint.py", "--port", "" + port, "--log", log.getPath());
        // The lead URL comes from Common.settings, and indiaEdition turns the lead on; tearDown
        // resets both.
        Common.settings.setProperty("india_lead_url", "http://127.0.0.1:" + port + "/insert_india_lead/");
        Common.indiaEdition = true;
        JDialogCreateCompany dialog = open(Common.companyDetails);
        edt(() -> text(dialog, "tfEmail").setText("lead@example.com"));
        edt(() -> button(dialog, "bSave").doClick());

        String lead = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(lead, lead.contains("\"name\": \"" + company.getName() + "\""));
        assertTrue(lead, lead.contains("\"email\": \"lead@example.com\""));
    }

    @Test
    public void clientModeFetchesMissingLogoFromServer() throws Exception {
        // The served tree repeats the local logo path under a temp root, so the file server
        // answers for the same path that the dialog looks for locally.
        File root = Files.createTempDirectory("served").toFile();
        extraFolder = root;
        File local = new File(Common.logosDir + "served.png");
        File served = new File(root, local.getPath());
        served.getParentFile().mkdirs();
        image(served);
        int port = freePort();
        stub = startStub("stubs/xmlrpc_file_server.py", "--root", root.getPath(), "--port", "" + port);
        Common.settings.setProperty("server", "http://127.0.0.1:" + port + "/RPC2");
        Common.companyDetails.setLogo("served.png");

        JDialogCreateCompany dialog = open(Common.companyDetails);
        // With a server set, opening the dialog fetched the logo into Common.logosDir and shows
        // the Remove button for it.
        assertTrue(local.isFile());
        assertTrue(button(dialog, "bRemove").isVisible());
    }

    // --- helpers ---

    private static JDialogCreateCompany open(CompanyDetails details) throws Exception {
        // A one-element array lets the lambda, which runs on the event thread, hand the dialog
        // back, since a lambda cannot assign a local variable.
        JDialogCreateCompany[] dialog = new JDialogCreateCompany[1];
        edt(() -> {
            dialog[0] = new JDialogCreateCompany(null, false, Common.connection, details);
            dialog[0].setVisible(true);
        });
        return dialog[0];
    }

    /** Types into the suggesting field; the suggestions open on the next turn of the event queue. */
    private static void type(SBACPanelTextField field, String text) throws Exception {
        edt(() -> field.getSbTextField().setText(text));
        edt(() -> { });
    }

    private static void key(SBACPanelTextField field, int code) throws Exception {
        edt(() -> press(field, code));
    }

    /**
     * Sends a KEY_PRESSED event straight to the inner text field, with no modifiers and
     * CHAR_UNDEFINED; no typed or released event follows it.
     */
    private static void press(SBACPanelTextField field, int code) {
        JTextField tf = field.getSbTextField();
        tf.dispatchEvent(new KeyEvent(tf, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    private static void focusLost(SBACPanelTextField field) throws Exception {
        edt(() -> {
            // Calls every focus listener directly with a synthetic event, so the result does not
            // depend on the window actually holding focus.
            for (FocusListener l : field.getSbTextField().getFocusListeners()) {
                l.focusLost(new FocusEvent(field.getSbTextField(), FocusEvent.FOCUS_LOST));
            }
        });
    }

    private static void focusGained(SBACPanelTextField field) throws Exception {
        edt(() -> {
            for (FocusListener l : field.getSbTextField().getFocusListeners()) {
                l.focusGained(new FocusEvent(field.getSbTextField(), FocusEvent.FOCUS_GAINED));
            }
        });
    }

    /** Clicks a disabled Save, which only explains what is missing, and returns that message. */
    private static String clickDisabled(AbstractButton save) throws Exception {
        // A disabled button's doClick fires nothing, so the mouse listeners are called directly.
        // The call is queued because the message is modal; answer then presses OK and returns the
        // message.
        SwingUtilities.invokeLater(() -> {
            for (MouseListener l : save.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(save, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
        });
        return answer(JOptionPane.OK_OPTION);
    }

    /**
     * Counts only direct children that are visible, so a balloon that was hidden again does not
     * count; nested containers are not searched.
     */
    private static int count(Container container, Class<?> type) {
        int n = 0;
        for (Component child : container.getComponents()) {
            n += type.isInstance(child) && child.isVisible() ? 1 : 0;
        }
        return n;
    }

    private static JTextField text(Container c, String name) {
        return (JTextField) find(c, name);
    }

    private static SBACPanelTextField panel(Container c, String name) {
        return (SBACPanelTextField) find(c, name);
    }

    private static AbstractButton button(Container c, String name) {
        return (AbstractButton) find(c, name);
    }

    /**
     * Writes a blank 60x30 RGB image as PNG, enough for a readable logo file.
     */
    private static File image(File file) throws Exception {
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Port 0 lets the system choose an unused port. The socket is closed on return so the helper
     * can bind that port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts a stand-in from stubs/ and waits for its first line, printed once it listens. */
    private static Process startStub(String script, String... args) throws Exception {
        String[] command = new String[args.length + 2];
        command[0] = "python3";
        command[1] = script;
        System.arraycopy(args, 0, command, 2, args.length);
        // Merging stderr into stdout means an error printed first also ends the readLine wait.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        return process;
    }
}
