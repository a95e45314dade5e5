package brivomex.util;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import brivomex.SBConstants;

/**
 * Small Swing settings shared by the program's dialogs.
 */
public class SBSwingUtils {

    /**
     * Escape closes the dialog as its close button does, so the dialog's window listeners (and
     * its default close operation) decide what closing means.
     */
    public static void configureDialog(final JDialog dialog) {
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
        dialog.getRootPane().getActionMap().put("closeDialog", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /**
     * The same as configureDialog.
     */
    public static void setupDialog(JDialog dialog) {
        configureDialog(dialog);
    }

    /**
     * Gives the window the program's icon (SBConstants.appIconPath).
     */
    public static void decorateDialog(Window window) {
        window.setIconImage(new ImageIcon(SBConstants.appIconPath).getImage());
    }

    /**
     * Tab and Shift+Tab move the focus out of the area, as in a text field, instead of typing a
     * tab.
     */
    public static void configureTextArea(JTextArea area) {
        area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }

    /**
     * A form panel on white, inside the dialog's coloured frame.
     */
    public static void setupPanel(JPanel panel) {
        panel.setBackground(Color.WHITE);
    }

    /**
     * The field accepts only a number, negative or not, with at most the given decimals; an edit
     * that would make anything else is refused.
     */
    public static void setDecimalInput(JTextField field, int decimals) {
        final Pattern pattern = Pattern.compile(decimals > 0 ? "-?\\d*(\\.\\d{0," + decimals + "})?" : "-?\\d*");
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, string, attr);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                replace(fb, offset, length, "", null);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                String old = fb.getDocument().getText(0, fb.getDocument().getLength());
                String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length);
                if (pattern.matcher(result).matches()) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
    }
}
