package brivomex.systray;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import brivomex.Common;

/**
 * The window the tray icon opens: it shows the tray's HTML message (days left, or the expired
 * text, as SysTray composed it) and a button that brings up the program's main window.
 */
public class JFSysTray extends JFrame {

    /**
     * The message already says the days left, so daysRemaining and firmaConfigured go unused.
     */
    public JFSysTray(String htmlMessage, int daysRemaining, boolean firmaConfigured) {
        super("BrivoMex");
        setIconImage(new ImageIcon("./images/icons/icon_mic.gif").getImage());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JLabel messageLabel = new JLabel(htmlMessage);
        messageLabel.setName("lblMessage");
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

        JButton openButton = new JButton("Open BrivoMex");
        openButton.setName("btnOpen");
        openButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                open();
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(openButton);

        getContentPane().add(messageLabel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Shows the program's main window in front, restored if it was minimized.
     */
    public static void open() {
        JFrame mainFrame = Common.getMainFrame();
        mainFrame.setExtendedState(mainFrame.getExtendedState() & ~Frame.ICONIFIED);
        mainFrame.setVisible(true);
        mainFrame.toFront();
    }
}
