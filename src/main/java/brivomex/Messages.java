/*
 * Shows modal Swing dialogs, each with its own icon, for messages, yes/no questions, text input
 * and custom button choices. Each method hands its arguments to a JOptionPane static call. The
 * HTML variants instead wrap the text in a read-only JEditorPane that is styled with the option
 * pane's font and opens clicked links in the browser. The result codes are copied from JOptionPane
 * so callers can compare them directly.
 */
package brivomex;

import java.awt.Component;
import java.awt.Font;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.utils.SBDesktop;

public class Messages {
    /**
     * Each icon is loaded once, when the class is initialized, from a path relative to the process
     * working directory, so dialogs only show these images when the program is started from the
     * install folder.
     */
    private static final ImageIcon crossIcon = new ImageIcon("./images/dialogs/icon_x.png");
    private static final ImageIcon tickIcon = new ImageIcon("./images/dialogs/icon_tick.png");
    private static final ImageIcon warningIcon = new ImageIcon("./images/dialogs/icon_exclamare.png");
    private static final ImageIcon questionIcon = new ImageIcon("./images/dialogs/icon_question.png");
    private static final ImageIcon infoIcon = new ImageIcon("./images/dialogs/icon_info.png");
    
    /**
     * Callers compare the returned codes against these values. OK_OPTION and YES_OPTION share a
     * value, so a result of 0 means both.
     */
    public static final int YES_OPTION = JOptionPane.YES_OPTION; // 0
    public static final int NO_OPTION = JOptionPane.NO_OPTION; // 1
    public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION; // 2
    public static final int OK_OPTION = JOptionPane.OK_OPTION; // 0
    public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION; // -1
    
    /**
     * The plain-text variants pass the string straight to JOptionPane. The Html variants below go
     * through showHtmlMessage so that markup and links are rendered.
     */
    public static void showCrossMessage(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, crossIcon);
    }

    public static void showCrossHtmlMessage(Component parent, String message, String title) {
        showHtmlMessage(parent, message, title, crossIcon);
    }

	public static void showInfoHtmlMessage(Component parent, String message, String title) {
        showHtmlMessage(parent, message, title, infoIcon);
    }

    public static void showHtmlMessage(Component parent, String message, String title, ImageIcon icon) {
        Font font;
        // The font falls back to a default JLabel's font if the lookup throws or returns null, so
        // the font calls below always have a value.
        try {
            font = UIManager.getFont("OptionPane.messageFont");
        } catch (Exception ex) {
            font = new JLabel().getFont();
        }
        if (font == null) {
            font = new JLabel().getFont();
        }
        // Copies the dialog font into inline CSS so the HTML text looks like plain option-pane
        // text. For example, a 12-point plain font produces "font-weight:normal;font-size:12pt;"
        // after its family.
        StringBuilder style = new StringBuilder("font-family:" + font.getFamily() + ";");
        style.append("font-weight:").append(font.isBold() ? "bold" : "normal").append(";");
        style.append("font-size:").append(font.getSize()).append("pt;");
        // The message is inserted without escaping, so callers pass HTML fragments such as anchor
        // tags, and literal '<' or '&' must already be escaped.
        JEditorPane ep = new JEditorPane("text/html", "<html><body style=\"" + style + "\">"
                + message + "</body></html>");

        ep.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent event) {
                // Only clicks are acted on. Mouse enter and exit events also reach this listener
                // and are ignored. Any failure while building the URI or opening the browser is
                // printed and does not close the dialog.
                if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                	try {
						SBDesktop.browse(new URI(event.getURL().toString()));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
                }
            }
        });
        // A JEditorPane delivers hyperlink events only while it is not editable, so links would
        // stop working without this line.
        ep.setEditable(false);

        JOptionPane.showMessageDialog(parent, ep, title, JOptionPane.INFORMATION_MESSAGE, icon);
    }

    public static void showTickHtmlMessage(Component parent, String message, String title) {
        showHtmlMessage(parent, message, title, tickIcon);
    }

    public static void showTickMessage(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, tickIcon);
    }
    
    public static void showInfoMessage(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, infoIcon);
    }

    public static void showWarningMessage(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE, warningIcon);
    }

    /**
     * Takes an Object so a Swing component, such as a panel with several fields, can be shown as
     * the dialog body.
     */
    public static void showWarningObjectMessage(Component parent, Object message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE, warningIcon);
    }

    /**
     * Returns YES_OPTION, NO_OPTION, or CLOSED_OPTION when the window is closed without a choice.
     * confirmYesNoCancel can also return CANCEL_OPTION.
     */
    public static int confirmYesNo(Component parent, String message, String title) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, questionIcon);
    }
    
    public static int confirmYesNoObject(Component parent, Object message, String title) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, questionIcon);
    }

    public static int confirmYesNoCancel(Component parent, String message, String title) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, questionIcon);
    }
    
    /**
     * No selection values are given, so a text field is shown with an empty starting value. The
     * result is the typed String, or null when the dialog is cancelled or closed.
     */
    public static Object askInput(Component parent, String message, String title) {
    	 return JOptionPane.showInputDialog(parent, message, title, 
    			 JOptionPane.WARNING_MESSAGE, warningIcon, null, null);
    }
    
    public static void main(String[] args) {
        askInput(null, "test", "test");
    }
    
    /**
     * Returns the index of the clicked entry in options, or CLOSED_OPTION (-1). The selected value
     * sets the button that starts focused.
     */
    public static int showQuestionOptions(Component parent, String message, String title, 
    		Object[] options, Object selected) {
    	return JOptionPane.showOptionDialog(parent, 
    	    message, title, JOptionPane.YES_NO_OPTION, 
    	    JOptionPane.QUESTION_MESSAGE, questionIcon, options, selected);
    }
    
    public static int showWarningOptions(Component parent, String message, String title, 
    		Object[] options, Object selected) {
    	return JOptionPane.showOptionDialog(parent, 
    	    message, title, JOptionPane.YES_NO_OPTION, 
    	    JOptionPane.WARNING_MESSAGE, warningIcon, options, selected);
    }
}
