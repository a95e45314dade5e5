/*
 * Draws a grey hint inside a text component while its document is empty. The constructor gives the
 * component a BorderLayout with this label in its centre and listens to the document, so each
 * insert or remove re-checks the length and shows or hides the label.
 */
package brivomex.util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A grey hint drawn inside a text component while it is empty. The text may be HTML.
 */
public class Placeholder extends JLabel implements DocumentListener {

    private final JTextComponent component;

    public Placeholder(String text, JTextComponent component) {
        super(text);
        this.component = component;
        setForeground(Color.GRAY);
        setFont(component.getFont());
        setVerticalAlignment(SwingConstants.TOP);
        // The top and left padding copy the component's insets, so the hint starts where typed
        // text would.
        setBorder(BorderFactory.createEmptyBorder(component.getInsets().top, component.getInsets().left, 0, 0));
        component.setLayout(new BorderLayout());
        component.add(this, BorderLayout.CENTER);
        component.getDocument().addDocumentListener(this);
        update();
    }

    private void update() {
        setVisible(component.getDocument().getLength() == 0);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        update();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }
}
