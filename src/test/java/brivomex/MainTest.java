/*
 * Drives Main.start through a first run and a later run. Each test saves the remembered company
 * setting beforehand and writes it back to sb.properties afterwards. Cleanup also closes all
 * windows and removes the folder of the company the first test creates. The first test starts from
 * the test marker company, answers the warning shown on closing the company form, then fills and
 * saves the form. It checks that the main window and the settings point at the new company. The
 * second test loads a fresh company first and expects the main window at once.
 */
package brivomex;

import static brivomex.TestSupport.answer;
import static brivomex.TestSupport.find;
import static brivomex.TestSupport.showing;
import static brivomex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brivomex.frames.JDialogCreateCompany;
import brivomex.frames.JFrameMain;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * The start. With no company the company form comes first, in back mode; once
 * saved the main window opens on it. Later runs open the last company.
 */
public class MainTest {

    private String lastCompany;
    /**
     * The process id keeps this name apart from companies made by other test runs.
     */
    private final String name = "Start " + ProcessHandle.current().pid();

    @Before
    public void rememberSettings() {
        lastCompany = Common.settings.getProperty("company");
    }

    @After
    public void restore() throws Exception {
        TestSupport.closeWindows();
        if (lastCompany == null) {
            Common.settings.remove("company");
        } else {
            Common.settings.setProperty("company", lastCompany);
        }
        Common.settings.store(new FileOutputStream(SBConstants.propertiesFilePath), null);
        TestSupport.delete(new File(Common.dbHost, name));
    }

    @Test
    public void firstRunAsksForTheCompanyThenOpensTheMainWindowOnIt() throws Exception {
        Common.loadCompany(new Company(SBConstants.testFirmaMarker), true, true);
        // invokeLater returns at once, so the test thread stays free to poll for the form and
        // drive it.
        SwingUtilities.invokeLater(Main::start);
        JDialogCreateCompany dialog = waitFor(() -> showing(JDialogCreateCompany.class, null));
        assertEquals("Back", ((AbstractButton) find(dialog, "bCancel")).getText());

        // closing the form offers Ok or Exit program; Ok keeps it open
        SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        // The warning's option pane is the first component of its dialog's content pane.
        JOptionPane warning = (JOptionPane) waitFor(() -> showing(JDialog.class, "Warning")).getContentPane().getComponent(0);
        assertArrayEquals(new Object[]{"Ok", "Exit program"}, warning.getOptions());
        assertTrue(answer("Ok").contains("create your company's profile"));
        assertTrue(dialog.isShowing());

        // The fields are filled and Save is clicked on the event thread, as Swing components
        // expect.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog, "tfCompanyName")).setText(name);
            ((SBACPanelTextField) find(dialog, "tfCity")).setText("Springfield");
            ((AbstractButton) find(dialog, "bSave")).doClick();
        });
        JFrameMain frame = waitFor(() -> showing(JFrameMain.class, null));
        assertSame(frame, Common.getMainFrame());
        assertFalse(Common.isTestCompany());
        assertEquals(name, Common.selectedCompany.getName());
        assertEquals(name, Common.companyDetails.getName());
        assertEquals(name, Common.settings.getProperty("company"));
        // the licence record was written today
        assertEquals(0, Main.daysSinceInstall());
    }

    @Test
    public void laterRunsOpenTheLoadedCompanyAtOnce() throws Exception {
        TestSupport.newCompany();
        // With a company already loaded, start is run to completion, and the main window is
        // expected to be showing right after.
        SwingUtilities.invokeAndWait(Main::start);
        assertTrue(Common.getMainFrame().isShowing());
        assertTrue(Common.getMainFrame().getTitle().endsWith(Common.companyDetails.getName()));
        // no licence record: the trial counts as over
        assertEquals(Main.TRIAL_DAYS, Main.daysSinceInstall());
    }
}
