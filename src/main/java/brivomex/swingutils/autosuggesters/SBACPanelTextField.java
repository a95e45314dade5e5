package brivomex.swingutils.autosuggesters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A panel holding a text field that pops a list of suggestions from its builder as the user
 * types. Picking one (Enter, or a click) puts its value into the field and makes it the field's
 * selected item; typing again clears the selection, so getSelectedItem() is non-null only while
 * the text is a picked suggestion.
 */
public class SBACPanelTextField extends JPanel {

    /**
     * Most items asked from the builder at a time.
     */
    private static final int ROWS = 100;

    private final AutosuggesterDataBuilder builder;
    private final boolean addNew;
    private final SBTextField textField = new SBTextField();
    private final DefaultListModel<AutosuggesterItem> model = new DefaultListModel<>();
    private final JList<AutosuggesterItem> list = new JList<>(model);
    private final JScrollPane scroll = new JScrollPane(list);
    private final AutosuggesterItem addNewItem = new AutosuggesterItem(-1, "", "<html><i>Add new...</i></html>", null, true);
    private Popup popup;
    private Dimension maximumPopupSize = new Dimension(600, 400);
    private AddNewActionListener addNewActionListener;
    /**
     * True while the text is set by a pick or by code, so the edit neither clears the selection
     * nor opens the list.
     */
    private boolean adjusting;

    /**
     * addNew ends the list with an "Add new..." entry that calls the listener set with
     * setAddNewActionListener. No caller shows the drop-down button, so showButton is not used.
     */
    public SBACPanelTextField(AutosuggesterDataBuilder builder, boolean showButton, boolean addNew) {
        super(new BorderLayout());
        this.builder = builder;
        this.addNew = addNew;
        add(textField, BorderLayout.CENTER);

        list.setName("suggestions");
        list.setFocusable(false);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                AutosuggesterItem item = (AutosuggesterItem) value;
                String label = item.getHtml() != null ? item.getHtml() : item.getValue();
                Component c = super.getListCellRendererComponent(l, label, index, isSelected, cellHasFocus);
                // plain, so that the typed part in bold stands out (Metal draws lists in bold)
                c.setFont(l.getFont().deriveFont(Font.PLAIN));
                return c;
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                if (index >= 0) {
                    pick(model.get(index));
                }
            }
        });
        scroll.setFocusable(false);
        scroll.getVerticalScrollBar().setFocusable(false);

        ((AbstractDocument) textField.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                edited();
                super.insertString(fb, offset, string, attr);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                edited();
                super.remove(fb, offset, length);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                edited();
                super.replace(fb, offset, length, text, attrs);
            }
        });
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                hidePopup();
            }
        });
    }

    public SBTextField getSbTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    /**
     * Shows text with no item selected and without opening the list.
     */
    public void setText(String text) {
        choose(null, text);
    }

    /**
     * Picks item as if chosen from the list and shows text in the field, followed by the item's
     * detail in brackets when it has one ("Euro (EUR)").
     */
    public void selectItem(AutosuggesterItem item, String text) {
        choose(item, item.withDetail(text));
    }

    /**
     * Picks value itself, the way SBACCountries' items are made (id 0, the value as the object).
     */
    public void setSelectedItem(String value) {
        choose(new AutosuggesterItem(0, value, value, value), value);
    }

    public void setMaximumPopupSize(Dimension maximumPopupSize) {
        this.maximumPopupSize = maximumPopupSize;
    }

    public void setAddNewActionListener(AddNewActionListener addNewActionListener) {
        this.addNewActionListener = addNewActionListener;
    }

    /**
     * Focus lives in the text field, so focus listeners go there.
     */
    @Override
    public synchronized void addFocusListener(FocusListener l) {
        textField.addFocusListener(l);
    }

    private void choose(AutosuggesterItem item, String text) {
        hidePopup();
        textField.selectedItem = item;
        adjusting = true;
        try {
            textField.setText(text);
        } finally {
            adjusting = false;
        }
    }

    /**
     * Runs before the document changes, so the document's listeners already see the selection
     * cleared. The list is refreshed once the edit is over.
     */
    private void edited() {
        if (adjusting) {
            return;
        }
        textField.selectedItem = null;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void pick(AutosuggesterItem item) {
        hidePopup();
        if (item == addNewItem) {
            addNewActionListener.onAddNew(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "addNew"));
            return;
        }
        choose(item, item.getValue());
    }

    private void onKeyPressed(KeyEvent e) {
        boolean open = popup != null;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_DOWN:
                if (!open) {
                    refresh();
                } else if (list.getSelectedIndex() < model.size() - 1) {
                    moveTo(list.getSelectedIndex() + 1);
                }
                e.consume();
                break;
            case KeyEvent.VK_UP:
                if (open && list.getSelectedIndex() > 0) {
                    moveTo(list.getSelectedIndex() - 1);
                }
                e.consume();
                break;
            case KeyEvent.VK_ENTER:
                if (open && list.getSelectedIndex() >= 0) {
                    pick(list.getSelectedValue());
                    e.consume();
                }
                break;
            case KeyEvent.VK_ESCAPE:
                if (open) {
                    hidePopup();
                    e.consume();
                }
                break;
            default:
        }
    }

    private void moveTo(int index) {
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    /**
     * Fills the list from the builder for the current text and shows it under the field; blank
     * text closes it.
     */
    private void refresh() {
        String input = textField.getText();
        if (input.trim().isEmpty() || !textField.isShowing()) {
            hidePopup();
            return;
        }
        ArrayList<AutosuggesterItem> items = builder.getItems(input, ROWS);
        model.clear();
        boolean addNewAllowed = addNew;
        for (AutosuggesterItem item : items) {
            model.addElement(item);
            addNewAllowed &= item.isAddNewAllowed();
        }
        if (addNewAllowed) {
            model.addElement(addNewItem);
        }
        if (model.isEmpty()) {
            hidePopup();
            return;
        }
        showPopup();
    }

    private void showPopup() {
        hidePopup();
        list.setVisibleRowCount(model.size());
        list.clearSelection();
        scroll.setPreferredSize(null);
        Dimension size = scroll.getPreferredSize();
        int width = Math.max(size.width, textField.getWidth());
        int height = size.height;
        if (height > maximumPopupSize.height) {
            height = maximumPopupSize.height;
            width += scroll.getVerticalScrollBar().getPreferredSize().width;
        }
        width = Math.min(width, Math.max(maximumPopupSize.width, textField.getWidth()));
        scroll.setPreferredSize(new Dimension(width, height));
        Point p = textField.getLocationOnScreen();
        popup = PopupFactory.getSharedInstance().getPopup(textField, scroll, p.x, p.y + textField.getHeight());
        popup.show();
    }

    private void hidePopup() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    /**
     * The field inside the panel; it knows the suggestion picked last.
     */
    public static class SBTextField extends JTextField {

        private AutosuggesterItem selectedItem;

        /**
         * The picked suggestion, or null once the text was typed.
         */
        public AutosuggesterItem getSelectedItem() {
            return selectedItem;
        }
    }
}
