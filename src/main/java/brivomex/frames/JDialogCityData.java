/*
 * Collects a new city with its county, state and country and, on Save, either reuses a stored
 * State with the same state, city and country or inserts a new one, then closes. The caller opens
 * it modally and reads getCreatedState() once setVisible returns. The result stays null after
 * Cancel, after closing from the window frame, and while saving fails. Only the city must be
 * filled in.
 */
package brivomex.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.State;
import brivomex.db.SBConnection;
import brivomex.util.SBSwingUtils;

/**
 * Dialog for a city that is not in the suggestions: city, county, state and country. Save stores
 * it (or finds the same state, city and country already stored) and closes; getCreatedState()
 * then returns it, and null after Cancel.
 */
public class JDialogCityData extends javax.swing.JDialog {

    private final SBConnection connection;
    /**
     * Set only by a successful save, just before the dialog disposes; null otherwise.
     */
    private State createdState;

    private final JTextField cityField = new JTextField();
    private final JTextField countyField = new JTextField();
    private final JTextField stateField = new JTextField();
    private final JTextField countryField = new JTextField();
    private final JButton saveButton = new JButton("Save");
    private final JButton cancelButton = new JButton("Cancel");

    /**
     * The country starts as Common.country, the country of the form that opened it.
     */
    public JDialogCityData(Dialog parent, boolean modal, SBConnection connection) {
        super(parent, modal);
        this.connection = connection;
        initComponents();
        // Filled in after initComponents has built the field, so the user can still overwrite it.
        countryField.setText(Common.country);
        SBSwingUtils.configureDialog(this);
        SBSwingUtils.decorateDialog(this);
        // pack comes after every component is added so the dialog takes their preferred sizes;
        // centring follows pack because it uses the packed size.
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setTitle("Add City");
        // Closing from the window frame disposes without saving, so getCreatedState() returns null
        // just as after Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(new Color(229, 235, 242));
        cityField.setName("tfCity");
        countyField.setName("tfCounty");
        stateField.setName("tfState");
        countryField.setName("tfCountry");
        saveButton.setName("bSave");
        cancelButton.setName("bCancel");
        String[] labels = {"City", "County", "State", "Country"};
        JTextField[] fields = {cityField, countyField, stateField, countryField};
        // Row i puts label i in column 0, anchored west, and field i in column 1; with four fields
        // the button row below lands at gridy 4.
        for (int i = 0; i < fields.length; i++) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = i;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(5, 10, 5, 5);
            panel.add(new JLabel(labels[i]), c);
            fields[i].setPreferredSize(new Dimension(200, 20));
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = i;
            c.insets = new Insets(5, 5, 5, 10);
            panel.add(fields[i], c);
        }
        JPanel buttons = new JPanel();
        buttons.setOpaque(false);
        buttons.add(saveButton);
        buttons.add(cancelButton);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = fields.length;
        // Spans both columns so the buttons sit under the labels and fields, pushed to the east
        // edge.
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(buttons, c);
        getContentPane().add(panel);
        // Enter in any field triggers Save.
        getRootPane().setDefaultButton(saveButton);

        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    private void save() {
        // Each value is trimmed, so a city of only spaces counts as empty and is refused below.
        String city = cityField.getText().trim();
        String county = countyField.getText().trim();
        String state = stateField.getText().trim();
        String country = countryField.getText().trim();
        if (city.isEmpty()) {
            Messages.showCrossMessage(this, "Please provide a City", "Error");
            return;
        }
        try {
            // County is not part of the lookup: a stored row with the same state, city and country
            // is reused with its own county, whatever was typed here. An empty state or country is
            // passed on as an empty string.
            State found = State.find(connection.getConnection(), state, city, country);
            if (found == null) {
                found = new State();
                found.setCity(city);
                found.setCounty(county);
                found.setState(state);
                found.setCountry(country);
                State.insert(connection.getConnection(), found);
            }
            // The dialog closes only after the lookup or insert succeeded; an exception leaves it
            // open with the message shown and createdState unchanged.
            createdState = found;
            dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showCrossMessage(this, ex.getMessage(), "Error");
        }
    }

    public State getCreatedState() {
        return createdState;
    }
}
