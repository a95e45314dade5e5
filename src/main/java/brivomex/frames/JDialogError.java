/*
 * Builds a modal error window from a Throwable: an HTML label with the escaped message and the
 * support address, a read-only scrolling stack trace, and a Close button. Because the dialog is
 * modal, the caller's setVisible blocks until Close or the window frame disposes it.
 */
package brivomex.frames;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import brivomex.Common;

/**
 * Modal dialog that shows an unexpected error: its message, and its stack trace to copy into a
 * report to support.
 */
public class JDialogError extends JDialog {

    public JDialogError(Frame parent, Throwable error) {
        super(parent, "Error", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // A Throwable with no message shows the text null, through String.valueOf. The message is
        // escaped because the label renders it as HTML.
        JLabel message = new JLabel("<html><b>An error occurred.</b><br>" + escape(String.valueOf(error.getMessage()))
                + "<br>Please send the details below to " + Common.supportEmail + ".</html>");
        message.setName("message");
        message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        StringWriter trace = new StringWriter();
        // The trace, with its causes, is written to memory for the text area.
        error.printStackTrace(new PrintWriter(trace));
        JTextArea details = new JTextArea(trace.toString());
        details.setName("details");
        details.setEditable(false);
        // Caret at 0 keeps the view at the top of the trace, where the exception line is.
        details.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(details);
        scroll.setPreferredSize(new Dimension(560, 240));

        JButton close = new JButton("Close");
        close.setName("close");
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);

        getContentPane().add(message, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(close);
        pack();
        setLocationRelativeTo(parent);
    }

    private static String escape(String text) {
        // The ampersand has to go first; replacing it later would turn the &lt; and &gt; just
        // produced into &amp;lt; and &amp;gt;. Example: a<b becomes a&lt;b.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
