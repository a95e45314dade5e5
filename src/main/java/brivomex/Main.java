package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import brivomex.db.SBConnection;
import brivomex.entities.FacturiStornateEntity;
import brivomex.frames.JDialogCreateCompany;
import brivomex.frames.JFrameMain;
import brivomex.systray.SysTray;

/**
 * Starts the program. Common's static state has already opened the last used company, or the
 * test company when there is none; with no company yet the company form comes first, in back
 * mode. Then the main window and the tray with the days of the trial; with a tray, closing the
 * main window hides it and the tray's Exit ends the program.
 */
public class Main {

    /**
     * Days of the trial: SysTray shows 31 minus these, and the expired text from 31 on.
     */
    static final int TRIAL_DAYS = 31;

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    static void start() {
        if (Common.isTestCompany()) {
            try {
                Common.loadCompany(createFirstCompany(), false, true);
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showCrossMessage(null, ex.getMessage(), "Error");
                System.exit(1);
            }
        }
        JFrameMain frame = new JFrameMain();
        Common.mainFrame = frame;
        frame.setVisible(true);
        try {
            new SysTray(daysSinceInstall(), Common.companyDetails != null && !Common.isTestCompany());
            // the program lives on in the tray: closing the main window only hides it
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        } catch (RuntimeException ex) {
            // no tray here: the program goes on without it
            System.err.println("The system tray is not available: " + ex.getMessage());
        }
    }

    /**
     * Shows the company form in back mode over the test company's connection until a company is
     * saved; closing it offers to exit the program.
     */
    private static Company createFirstCompany() {
        SBConnection testConnection = Common.connection;
        while (true) {
            Common.connection = testConnection;
            JDialogCreateCompany dialog = new JDialogCreateCompany(null, true, testConnection, null);
            dialog.setBackMode();
            dialog.setVisible(true);
            // a save that stops early empties the name
            if (dialog.getCreatedCompany() != null && !dialog.getCreatedName().isEmpty()) {
                return dialog.getCreatedCompany();
            }
        }
    }

    /**
     * Whole days since the first licence record of the loaded company was written
     * (Common.saveLicenseData). Without a record the trial counts as over.
     */
    static int daysSinceInstall() {
        try {
            Dao<FacturiStornateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), FacturiStornateEntity.class);
            Date first = null;
            for (FacturiStornateEntity record : dao.queryForAll()) {
                Date created = record.getCreated();
                if (created != null && (first == null || created.before(first))) {
                    first = created;
                }
            }
            if (first != null) {
                return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - first.getTime());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return TRIAL_DAYS;
    }
}
