/*
 * Puts an icon in the desktop system tray with a popup menu that opens a window or exits the
 * program, and shows a reminder balloon three seconds after the icon is added. The constructor
 * picks the balloon text and the window's HTML text from the day count and the configured flag. It
 * then wires left clicks, the icon's action event and the menu item to showMainWindow. That method
 * creates the window on first use and afterwards only raises it, or raises the main frame instead
 * when that is showing.
 */
package brivomex.systray;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import brivomex.Common;

public class SysTray {

    /**
     * HTML passed to the window when it is first created; it is set once in the constructor.
     */
    String htmlMessage = "";
    /**
     * Created lazily by showMainWindow and reused afterwards.
     */
    JFSysTray mainWindow = null;
    int daysRemaining = 0;
    SystemTray systemTray = null;
    boolean firmaConfigured = false;

    public SysTray(int days, boolean firmaConfigured) {
        try {
            this.daysRemaining = days;
            this.firmaConfigured = firmaConfigured;
            // Switches Swing to the platform look and feel. Everything else is in the same try, so
            // if this throws, the catches below print the error and no tray icon is added.
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
            // None of the catches below handle this RuntimeException, so it reaches the caller.
            if (!SystemTray.isSupported()) {
                throw new RuntimeException("No system tray supported");
            }

            String trayMessage;
            // Fewer than 31 days means the period is still running, and the messages show 31 minus
            // days, so 10 gives 21. From 31 on, the expired text with the support contact is used.
            if (days < 31) {
                if (firmaConfigured) {
                    htmlMessage = "<html> "
                            + "<div style='font-family:Verdana;text-decoration:none;font-size:8.5px;padding-top:5px'>Sleek Bill will expire in <b style='color:#FE4800;'>" + (31 - daysRemaining) + "</b> days!</div>"
                            + "<p style='font-family:Verdana;text-decoration:none;font-size:8.5px;'>Sleek Bill is here to add value to your business.</p>"
                            + "<p style='font-family:Verdana;text-decoration:none;font-size:8.5px;'>Our mission is to offer much more than a plain invoicing tool.</p>"
                            + "</html>";
                    trayMessage = "You have installed Sleek Bill. \nYour copy will expire in " + (31 - daysRemaining) + " days!";

                } else {
                    htmlMessage = "<html> "
                            + "<div style='font-family:Verdana;text-decoration:none;font-size:8.5px;padding-top:5px'>We advise using Sleek Bill as your invoicing tool.</div>"
                            + "<p style='font-family:Verdana;text-decoration:none;font-size:8.5px;'>It fits your needs and adds value to your business.</p>"
                            + "<p style='font-family:Verdana;text-decoration:none;font-size:8.5px;'>Our mission is to offer much more than a plain invoicing tool.</p>"
                            + "</html>";
                    trayMessage = "You have installed Sleek Bill. \nWe advise using Sleek Bill as your invoicing tool.";

                }

            } else {
                htmlMessage = "<html> "
                        + "<div style='font-family:Verdana;text-decoration:none;font-size:8.5px;padding-top:5px'>Your copy of Sleek Bill has expired!</div>"
                        + "<p style='font-family:Verdana;text-decoration:none;font-size:8.5px;'>If you have any doubts,  please do not hesitate to contact us at <b style='color:#FE4800;'>" + Common.supportEmail + "</b>.</p>"
                        + "<p style='font-family:Verdana;text-decoration:none;font-size:8.5px;'>Sleek Bill is here to add value to your business.</p>"
                        + "<p style='font-family:Verdana;text-decoration:none;font-size:8.5px;'>Our mission is to offer much more than a plain invoicing tool.</p>"
                        + "</html>";
                trayMessage = "Your copy of Sleek Bill has expired!\nClick here to continue.";

            }

            systemTray = SystemTray.getSystemTray();

            // The image path is resolved against the working directory.
            ImageIcon trayImg = new ImageIcon("./images/icons/icon_mic.gif");

            MouseListener mouseListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {

                    // Any left click opens or raises the window.
                    if (e.getButton() == MouseEvent.BUTTON1
                            && e.getClickCount() > 0) {
                        showMainWindow();
                    }
                }
            };

            // The Exit menu item ends the whole JVM with status 0.
            ActionListener exitListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    System.out.println("Exiting...");
                    System.exit(0);
                }
            };

            PopupMenu popup = new PopupMenu();

            MenuItem sb = new MenuItem("Sleek Bill");
            sb.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showMainWindow();
                }
            });
            popup.add(sb);
            popup.addSeparator();
            MenuItem defaultItem = new MenuItem("Exit");
            defaultItem.addActionListener(exitListener);
            popup.add(defaultItem);
            // construct a TrayIcon

            final TrayIcon trayIcon = new TrayIcon(trayImg.getImage(), "Sleek Bill SysTray", popup);

            // set the TrayIcon properties
            trayIcon.setToolTip("Sleek Bill");
            // Scales the image to fit the tray's slot.
            trayIcon.setImageAutoSize(true);

            ActionListener listener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showMainWindow();

                }
            };
            // Both this action listener and the mouse listener call showMainWindow, which creates
            // the window only once and later just raises it, so a click that fires both does not
            // open two windows.
            trayIcon.addActionListener(listener);
            trayIcon.addMouseListener(mouseListener);

            try {
                // add the tray image and show the reminder a few seconds later
                systemTray.add(trayIcon);
                GregorianCalendar gc = new GregorianCalendar();
                // The time three seconds from now, as a Date for the one-shot schedule below.
                gc.add(Calendar.SECOND, 3);

                Date timeToUpdate = gc.getTime();
                Timer rateTimer = new Timer();
                rateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the Timer's thread; a failure is printed and not rethrown.
                            trayIcon.displayMessage("Reminder", trayMessage, TrayIcon.MessageType.INFO);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, timeToUpdate);

            } catch (AWTException e) {
                System.err.println("TrayIcon could not be added.");
                // A failure to add the icon is rethrown unchecked, so construction fails.
                throw new RuntimeException(e);

            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }

    }

    public void open() {

        JFSysTray.open();
    }

    private void showMainWindow() {
        // The window receives the message, days and flag as they were when it was first made.
        if (mainWindow == null) {
            mainWindow = new JFSysTray(this.htmlMessage, daysRemaining, this.firmaConfigured);

            mainWindow.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                }
            });
        }
        // Raises the application's main frame when it is on screen; otherwise it raises or shows
        // the tray window.
        if (Common.getMainFrame() != null
                && Common.getMainFrame().isShowing()) {
            Common.getMainFrame().toFront();
        } else if (mainWindow != null
                && mainWindow.isShowing()) {
            mainWindow.toFront();
        } else {
            mainWindow.setVisible(true);
        }

    }
}
