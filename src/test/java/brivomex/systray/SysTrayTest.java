/*
 * Tests the tray icon and its message window under a tray manager started once per class; the
 * tests are skipped if it can't start or no tray appears. Each test creates a tray or starts the
 * program, fires an icon or menu action on the event thread, and reads the message label of the
 * showing JFSysTray window. After each test, all icons are removed and the windows are closed.
 */
package brivomex.systray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import brivomex.Common;
import brivomex.Main;
import brivomex.TestSupport;

/**
 * The tray under Xvfb: a tray manager (Debian's trayer) is started so that the icon can be added;
 * without it the tests are skipped.
 */
public class SysTrayTest {

    /**
     * Shared by every test in the class; it is started before them and destroyed after them.
     */
    private static Process trayManager;

    @BeforeClass
    public static void startTrayManager() throws Exception {
        try {
            // The output is discarded so a full pipe can't block the child process.
            trayManager = new ProcessBuilder("trayer").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (java.io.IOException ex) {
            // A missing program turns into a skipped test, not a failure.
            Assume.assumeNoException("trayer is not installed", ex);
        }
        boolean supported = false;
        // Polls up to 100 times, 100 ms apart, about 10 seconds, until the tray manager is ready.
        for (int i = 0; i < 100 && !(supported = SystemTray.isSupported()); i++) {
            Thread.sleep(100);
        }
        Assume.assumeTrue("no system tray", supported);
    }

    @AfterClass
    public static void stopTrayManager() {
        if (trayManager != null) {
            trayManager.destroy();
        }
    }

    @After
    public void removeIconsAndWindows() throws Exception {
        // Icons are removed on the event thread so the next test's startTray finds exactly one
        // icon.
        SwingUtilities.invokeAndWait(() -> {
            for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons()) {
                SystemTray.getSystemTray().remove(icon);
            }
        });
        TestSupport.closeWindows();
    }

    @Test
    public void clickShowsDaysLeftWhenConfigured() throws Exception {
        TrayIcon icon = startTray(10, true);
        String text = windowText(icon.getActionListeners()[0], icon);
        assertTrue(text, text.contains(" will expire in <b style='color:#FE4800;'>21</b> days!"));
    }

    @Test
    public void menuEntryShowsAdviceWhenNotConfigured() throws Exception {
        TrayIcon icon = startTray(10, false);
        // Opens the window through the first popup menu item instead of a click on the icon.
        String text = windowText(icon.getPopupMenu().getItem(0).getActionListeners()[0], icon);
        assertTrue(text, text.contains("as your invoicing tool."));
    }

    @Test
    public void closingTheMainWindowLeavesTheProgramInTheTray() throws Exception {
        TestSupport.newCompany();
        Main.main(new String[0]);
        JFrame main = Common.getMainFrame();
        // A closing event is sent rather than disposing the frame, so the frame's own close
        // handling runs and only hides it.
        SwingUtilities.invokeAndWait(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
        assertFalse(main.isShowing());

        // no licence record: the trial is over
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        String text = windowText(icon.getActionListeners()[0], icon);
        assertTrue(text, text.contains(" has expired!"));
        assertTrue(text, text.contains(Common.supportEmail));
        // The Open button in the tray window brings the hidden main frame back.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) TestSupport.find(
                TestSupport.showing(JFSysTray.class, null), "btnOpen")).doClick());
        assertTrue(main.isShowing());
    }

    private static TrayIcon startTray(int days, boolean configured) throws Exception {
        // Constructing SysTray on the event thread adds its icon to the system tray.
        SwingUtilities.invokeAndWait(() -> new SysTray(days, configured));
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, icons.length);
        return icons[0];
    }

    /** Opens the tray's window as a click or the menu entry does and reads its message. */
    private static String windowText(ActionListener opener, Object source) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // A plain action event fired straight at the listener stands in for the user's click
            // or menu choice.
            opener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null));
            // The first showing JFSysTray frame's label is read in the same event-thread task that
            // opened it.
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof JFSysTray && frame.isShowing()) {
                    text[0] = ((JLabel) TestSupport.find(frame, "lblMessage")).getText();
                }
            }
        });
        assertTrue("the tray window is not showing", text[0] != null);
        return text[0];
    }
}
