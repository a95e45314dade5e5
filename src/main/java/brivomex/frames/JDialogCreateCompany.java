/*
 * A modal Swing dialog that collects a company's profile (name, country, address, city and state,
 * contact data, tax numbers, free-text header details, currency and logo) and either creates a new
 * company database or updates the open one. The constructor builds the form, fills it from a
 * CompanyDetails when one is given, and wires listeners that keep Save enabled only while a name,
 * a city and a picked currency exist. saveCompany copies the fields into the CompanyDetails,
 * resolves or inserts the State row and looks up the Currency, then branches into create or edit.
 * Several steps read or write the static Common fields, chiefly Common.country, Common.connection
 * and Common.config, so other screens see what this dialog changes.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.java.balloontip.BalloonTip;

import brivomex.Common;
import brivomex.Company;
import brivomex.Config;
import brivomex.Messages;
import brivomex.Updates;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Currency;
import brivomex.beans.Flag;
import brivomex.beans.SBDaoException;
import brivomex.beans.State;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.FacturiStornateEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.StateEntity;
import brivomex.frames.autosuggesterdata.SBACCities;
import brivomex.frames.autosuggesterdata.SBACCountries;
import brivomex.frames.autosuggesterdata.SBACCurrency;
import brivomex.swingutils.ExtensionFileFilter;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.swingutils.balloons.SBSpecialBalloonTip;
import brivomex.util.Modules;
import brivomex.util.Placeholder;
import brivomex.util.RegionalPreparator;
import brivomex.util.SBSwingUtils;
import brivomex.utils.SBDesktop;
import brivomex.xmlrpc.Client;

/**
 * Callers read the outcome after the dialog closes, through getCreatedCompany and getCreatedName;
 * setBackMode, hideCancelButton and setCompanyNameEditable adjust the form before it is shown.
 */
public class JDialogCreateCompany extends javax.swing.JDialog {

    /**
     * Suggestion sources for the three autosuggest fields. They are built from the constructor's
     * connection before initComponents runs, because initComponents passes them into the
     * SBACPanelTextField constructors and would otherwise pass null.
     */
    private SBACCurrency currencyAutosuggester;

    private SBACCities cityAutosuggester;

    private SBACCountries countryAutosuggester;

    /**
     * Set only in the create branch of saveCompany, from Common.createCompany; it stays null after
     * an edit or a cancel.
     */
    private Company createdCompany;

    /**
     * Trimmed company name from the last save attempt; saveCompany resets it to an empty string
     * when validation fails, when the currency cannot be resolved or when a rename warning is
     * declined.
     */
    private String createdName;

    /**
     * Box the logo preview is scaled into, 190 by 130 pixels; loadImage fits one side exactly and
     * scales the other to keep the aspect ratio.
     */
    private static final Dimension logoSize = new Dimension(190, 130);

    /**
     * Image file picked in selectLogo; saveCompany copies its bytes to the stored location. It
     * stays null when the logo came from populateFields, where only a name is known.
     */
    private File logoFile;

    /**
     * Stored file name of the logo, written to CompanyDetails on save; an empty string means no
     * logo, and it is reset to empty whenever an image fails to load.
     */
    private String logoName;

    /**
     * Null while a new company is being entered; saveCompany creates the object and sets it back
     * to null if that attempt fails, so the next Save takes the create branch again.
     */
    private CompanyDetails companyDetails;

    /**
     * Connection of the currently open company, used for lookups, State writes and the city
     * dialog; the create branch opens a separate connection for the new company.
     */
    private SBConnection connection;

    /**
     * Placeholder shown in the empty details area; updateCountryDefaults rebuilds its text on each
     * country change.
     */
    private Placeholder sloganPlaceholder;

    /**
     * Static map shared by every instance, from country name to the switch case used in
     * updateCountryDefaults; that method puts the same five entries on each call.
     */
    private static final Map<String, Integer> countryCaseNumbers = new HashMap<>();

    /**
     * Latest Flag row, read in the constructor; its PIN code setting decides whether the zip label
     * reads "PIN Code".
     */
    private FlagEntity flag;

    /**
     * Setup order matters: the autosuggesters must exist before initComponents, the widgets before
     * any field is set, and populateFields runs after removeButton is hidden so that a logo that
     * loads can show it again. With a null companyDetails the dialog opens in add mode with a
     * default country and currency; otherwise it edits the given record. The listeners from
     * addChangeListeners are added last, and updateSaveButton then sets the initial state of Save.
     */
    public JDialogCreateCompany(java.awt.Frame parent, boolean modal, SBConnection sbConnection, CompanyDetails companyDetails) {
        super(parent, modal);

        connection = sbConnection;

        currencyAutosuggester = new SBACCurrency(sbConnection);
        cityAutosuggester = new SBACCities(sbConnection);
        countryAutosuggester = new SBACCountries(sbConnection);

        initComponents();
        setLocationRelativeTo(parent);
        // The default country depends on Common.indiaEdition; Common.country mirrors the field so
        // shared code sees the current country.
        countryField.setSelectedItem(Common.indiaEdition ? "India" : "United States of America");
        Common.country = countryField.getText();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Popup heights adapt to the screen. A screen exactly 768 pixels high gets fixed heights
        // of 350 and 250; any other height gives half the screen to cities and half of (height -
        // 300) to currencies, so 1080 gives 540 and 390.
        if (dim.height == 768) {
            cityField.setMaximumPopupSize(new Dimension(600, 350));
            currencyField.setMaximumPopupSize(new Dimension(600, 250));
        } else {
            cityField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            currencyField.setMaximumPopupSize(new Dimension(600, (dim.height - 300) / 2));
        }
        // Hooks the city field's add-new action to AddNewCityListener, which opens the city
        // dialog.
        cityField.setAddNewActionListener(new AddNewCityListener());
        SBSwingUtils.configureDialog(this);
        SBSwingUtils.decorateDialog(this);
        this.companyDetails = companyDetails;

        // In add mode the currency field is preselected with the national default, so Save can be
        // enabled as soon as a name and a city are typed; a lookup exception is only printed and
        // leaves the field empty.
        if (companyDetails == null) {
            setTitle("Add Company Details");
            try {
                Currency currency = Currency.findByName(sbConnection.connection, Common.indiaEdition ? "Indian rupee" : "United States dollar");
                currencyField.selectItem(new AutosuggesterItem(currency.getId(), currency.getCurrencyName(), currency.getCurrencySymbol(), currency), currency.getCurrencyName());
            } catch (SBDaoException ex) {
                ex.printStackTrace();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            setTitle("Edit Company Details");
        }
        // Hidden by default; populateFields and selectLogo show it again once an image loads.
        removeButton.setVisible(false);
        populateFields(companyDetails);
        SBSwingUtils.configureTextArea(addressArea);
        SBSwingUtils.configureTextArea(detailsArea);
        // Placeholders are created after populateFields. For Australia and India only, a
        // country-specific suffix is spliced into the slogan hint before the closing tags.
        sloganPlaceholder = new Placeholder("<html><i>Add your company slogan or any other details you\u2019d like to display in the invoice header.</i></html>", detailsArea);
        if (countryField.getText().equals("Australia")) {
            sloganPlaceholder.setText(sloganPlaceholder.getText().replace("</i></html>", " (like ABN or Bank details)</i></html>"));
        } else if (countryField.getText().equals("India")) {
            sloganPlaceholder.setText(sloganPlaceholder.getText().replace("</i></html>", " (like LST & CST numbers if you still use them)</i></html>"));
        }
        // Sample formats shown in the empty tax-number fields.
        new Placeholder("<html><i>Like: 14123456789</i></html>", tinField);
        new Placeholder("<html><i>Like: AAAAA9999AST001</i></html>", stnField);
        new Placeholder("<html><i>Like: AAAAA9999A</i></html>", panField);
        addressArea.setLineWrap(true);
        detailsArea.setLineWrap(true);
        // A failed Flag lookup is only printed and leaves flag null.
        try {
            flag = Flag.findLatest(sbConnection.getConnection());
        } catch (SBDaoException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if(flag.isPinCode()){
            zipLabel.setText("PIN Code");
        }
        // Shows a hint balloon the first time the country text gains focus. The
        // "show_country_balloon" config value flips to "false" once the balloon is shown, so later
        // focus events and later dialogs skip it. Common.connection is pointed at this dialog's
        // connection before the Config is built.
        countryField.getSbTextField().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                Common.connection = connection;
                Config config = new Config();
                if (config.getValue("show_country_balloon").equals("true")) {
                    new SBSpecialBalloonTip(countryField, "Type your country name if it is not in the list",
                        BalloonTip.Orientation.LEFT_ABOVE,
                        BalloonTip.AttachLocation.NORTHEAST, 35);
                    config.setValue("show_country_balloon", "false");
                }
            }
        });
        // Listeners are added after all fields are filled, so populating the form does not trigger
        // them; updateSaveButton then sets the starting state of Save directly.
        addChangeListeners();
        updateSaveButton();
    }

    /**
     * Builds the widget tree: rootPanel holds borderPanel, which holds formPanel with the title
     * row, the detailsPanel grid and the button row. In detailsPanel, column 0 holds labels and
     * column 1 holds the name, country, address, city, state and zip, phone, email and website
     * fields on rows 0 to 9; columns 2 and 3 hold the tax numbers, the details area, the currency
     * and the logo. Most fields name a next-focusable component, forming a tab chain down the left
     * column, then down the right column to the logo buttons, Save, Cancel and back to the name.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        rootPanel = new JPanel();
        borderPanel = new JPanel();
        formPanel = new JPanel();
        titlePanel = new JPanel();
        titleLabel = new JLabel();
        detailsPanel = new JPanel();
        companyNameLabel = new JLabel();
        companyNameField = new JTextField();
        zipStatePanel = new JPanel();
        zipLabel = new JLabel();
        zipField = new JTextField();
        stateField = new JTextField();
        addressLabel = new JLabel();
        cityLabel = new JLabel();
        stateLabel = new JLabel();
        countryLabel = new JLabel();
        emailLabel = new JLabel();
        phoneLabel = new JLabel();
        websiteLabel = new JLabel();
        currencyLabel = new JLabel();
        addressScroll = new JScrollPane();
        addressArea = new JTextArea();
        emailField = new JTextField();
        phoneField = new JTextField();
        websiteField = new JTextField();
        currencyField = new SBACPanelTextField(currencyAutosuggester, false, false);
        logoImageLabel = new JLabel();
        logoPanel = new JPanel();
        selectButton = new JButton();
        removeButton = new JButton();
        logoLabel = new JLabel();
        logoFiller = new Box.Filler(new Dimension(0, 100), new Dimension(0, 100), new Dimension(0, 100));
        additionalDetailsLabel = new JLabel();
        detailsScroll = new JScrollPane();
        detailsArea = new JTextArea();
        cityField = new SBACPanelTextField(cityAutosuggester, false, true);
        countryField = new SBACPanelTextField(countryAutosuggester, false, false);
        tinLabel = new JLabel();
        serviceTaxLabel = new JLabel();
        panLabel = new JLabel();
        tinField = new JTextField();
        stnField = new JTextField();
        panField = new JTextField();
        spacerPanel = new JPanel();
        southPanel = new JPanel();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        // The dialog disposes itself on close, unless onWindowClosing switches the close operation
        // to do nothing in back mode.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Company details");
        setMinimumSize(new Dimension(754, 519));
        setPreferredSize(new Dimension(754, 519));
        // Closing the window goes through onWindowClosing, which only intervenes in back mode.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        rootPanel.setBackground(new Color(229, 235, 242));
        rootPanel.setMinimumSize(new Dimension(754, 519));
        rootPanel.setLayout(new GridBagLayout());

        borderPanel.setBackground(new Color(195, 210, 219));
        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setMinimumSize(new Dimension(724, 489));
        borderPanel.setLayout(new GridBagLayout());

        formPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        formPanel.setMinimumSize(new Dimension(722, 487));
        formPanel.setPreferredSize(new Dimension(722, 487));
        formPanel.setLayout(new GridBagLayout());

        titlePanel.setBackground(new Color(253, 253, 253));
        titlePanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        titleLabel.setText("Company Details");
        // A new GridBagConstraints is created for each component, so settings from one add never
        // carry into the next.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        titlePanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        formPanel.add(titlePanel, gridBagConstraints);

        detailsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        detailsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        detailsPanel.setMinimumSize(new Dimension(720, 422));
        detailsPanel.setPreferredSize(new Dimension(720, 422));
        detailsPanel.setLayout(new GridBagLayout());

        companyNameLabel.setText("Company Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(companyNameLabel, gridBagConstraints);

        companyNameField.setMinimumSize(new Dimension(200, 20));
        companyNameField.setName("tfCompanyName");
        // Tab from the name goes to the country's inner text field, where typing and the focus
        // listeners live.
        companyNameField.setNextFocusableComponent(countryField.getSbTextField());
        companyNameField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(companyNameField, gridBagConstraints);

        // The state field and the zip sit together in one sub-panel on row 6 of the details grid,
        // with state in column 0 and the zip label and field after it.
        zipStatePanel.setPreferredSize(new Dimension(200, 30));
        zipStatePanel.setLayout(new GridBagLayout());

        zipLabel.setText("Zip");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 4, 5, 0);
        zipStatePanel.add(zipLabel, gridBagConstraints);

        zipField.setMinimumSize(new Dimension(50, 20));
        zipField.setName("tfZip");
        zipField.setNextFocusableComponent(phoneField);
        zipField.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(5, 4, 5, 0);
        zipStatePanel.add(zipField, gridBagConstraints);

        stateField.setMinimumSize(new Dimension(120, 20));
        stateField.setName("tfState");
        stateField.setNextFocusableComponent(zipField);
        stateField.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.1;
        zipStatePanel.add(stateField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        detailsPanel.add(zipStatePanel, gridBagConstraints);

        addressLabel.setText("Address");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(addressLabel, gridBagConstraints);

        cityLabel.setText("City");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(cityLabel, gridBagConstraints);

        stateLabel.setText("State");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(stateLabel, gridBagConstraints);

        countryLabel.setText("Country");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(countryLabel, gridBagConstraints);

        emailLabel.setText("Email");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(emailLabel, gridBagConstraints);

        phoneLabel.setText("Company Phone");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(phoneLabel, gridBagConstraints);

        websiteLabel.setText("Website");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(websiteLabel, gridBagConstraints);

        currencyLabel.setText("Currency");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 5);
        detailsPanel.add(currencyLabel, gridBagConstraints);

        addressScroll.setMinimumSize(new Dimension(200, 80));
        addressScroll.setPreferredSize(new Dimension(200, 80));

        // Seventeen columns and four rows give the area its natural size, while the scroll pane's
        // fixed 200 by 80 size governs the layout.
        addressArea.setColumns(17);
        addressArea.setRows(4);
        addressArea.setName("tfAddress");
        // The address area passes focus to the city's inner text field rather than to the
        // composite widget.
        addressArea.setNextFocusableComponent(cityField.getSbTextField());
        addressScroll.setViewportView(addressArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        // Spanning three rows lets the four-line address area fill the space of rows 2 to 4.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(addressScroll, gridBagConstraints);

        emailField.setMinimumSize(new Dimension(200, 20));
        emailField.setName("tfEmail");
        emailField.setNextFocusableComponent(websiteField);
        emailField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(emailField, gridBagConstraints);

        phoneField.setMinimumSize(new Dimension(200, 20));
        phoneField.setName("tfCompanyPhone");
        phoneField.setNextFocusableComponent(emailField);
        phoneField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(phoneField, gridBagConstraints);

        websiteField.setMinimumSize(new Dimension(200, 20));
        websiteField.setName("tfWebsite");
        websiteField.setNextFocusableComponent(tinField);
        websiteField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(websiteField, gridBagConstraints);

        currencyField.setMinimumSize(new Dimension(200, 20));
        currencyField.setName("tfCurrency");
        currencyField.setNextFocusableComponent(selectButton);
        currencyField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(currencyField, gridBagConstraints);

        // Fixed 200 by 155 cell for the preview; loadImage changes only the preferred size, so the
        // minimum and maximum stay at this size.
        logoImageLabel.setMaximumSize(new Dimension(200, 155));
        logoImageLabel.setMinimumSize(new Dimension(200, 155));
        logoImageLabel.setPreferredSize(new Dimension(200, 155));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridheight = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(logoImageLabel, gridBagConstraints);

        logoPanel.setLayout(new GridBagLayout());

        // Icons are read by relative path, so they resolve against the working directory of the
        // process.
        selectButton.setIcon(new ImageIcon("./images/buttons/open.gif")); // NOI18N
        selectButton.setText("Select");
        selectButton.setName("bSelect");
        selectButton.setNextFocusableComponent(removeButton);
        selectButton.setPreferredSize(new Dimension(95, 25));
        selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectLogo(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        logoPanel.add(selectButton, gridBagConstraints);

        removeButton.setIcon(new ImageIcon("./images/buttons/cross-small-enable.png")); // NOI18N
        removeButton.setText("Remove");
        removeButton.setName("bRemove");
        removeButton.setNextFocusableComponent(saveButton);
        removeButton.setPreferredSize(new Dimension(95, 25));
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeLogo(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        logoPanel.add(removeButton, gridBagConstraints);

        logoLabel.setText("Logo");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        logoPanel.add(logoLabel, gridBagConstraints);

        // An invisible filler, 100 pixels high and spanning rows 0 to 2 of column 1, sets a
        // minimum height for the logo panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        logoPanel.add(logoFiller, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridheight = 5;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.insets = new Insets(5, 15, 5, 5);
        detailsPanel.add(logoPanel, gridBagConstraints);

        additionalDetailsLabel.setText("Additional Details");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 5);
        detailsPanel.add(additionalDetailsLabel, gridBagConstraints);

        detailsScroll.setMinimumSize(new Dimension(200, 80));
        detailsScroll.setPreferredSize(new Dimension(200, 80));

        detailsArea.setColumns(17);
        detailsArea.setRows(4);
        detailsArea.setName("tfAddress");
        // Tab out of the details area lands in the currency text.
        detailsArea.setNextFocusableComponent(currencyField.getSbTextField());
        detailsScroll.setViewportView(detailsArea);

        // Tab from the currency's inner text field goes to Select; the composite field received
        // the same setting earlier.
        currencyField.getSbTextField().setNextFocusableComponent(selectButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(detailsScroll, gridBagConstraints);

        cityField.setMinimumSize(new Dimension(200, 20));
        cityField.setName("tfCity");
        cityField.setPreferredSize(new Dimension(200, 20));
        // Leaving the city field fills state and country from a picked suggestion.
        cityField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updateStateFromCity(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(cityField, gridBagConstraints);

        countryField.setMinimumSize(new Dimension(200, 20));
        countryField.setName("tfCountry");
        countryField.setNextFocusableComponent(addressArea);
        countryField.getSbTextField().setNextFocusableComponent(addressArea);
        countryField.setPreferredSize(new Dimension(200, 20));
        // Leaving the country field re-derives the slogan hint and the default currency.
        countryField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                updateCountryDefaults(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(countryField, gridBagConstraints);

        tinLabel.setText("TIN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 5);
        detailsPanel.add(tinLabel, gridBagConstraints);

        serviceTaxLabel.setText("Service Tax No");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 5);
        detailsPanel.add(serviceTaxLabel, gridBagConstraints);

        panLabel.setText("PAN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 5);
        detailsPanel.add(panLabel, gridBagConstraints);

        tinField.setMinimumSize(new Dimension(200, 20));
        tinField.setNextFocusableComponent(stnField);
        tinField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(tinField, gridBagConstraints);

        stnField.setMinimumSize(new Dimension(200, 20));
        stnField.setNextFocusableComponent(panField);
        stnField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(stnField, gridBagConstraints);

        panField.setMinimumSize(new Dimension(200, 20));
        panField.setNextFocusableComponent(detailsArea);
        panField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(panField, gridBagConstraints);

        // A weighted empty panel in the far cell absorbs extra space, so the grid stays packed at
        // the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        detailsPanel.add(spacerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        formPanel.add(detailsPanel, gridBagConstraints);

        southPanel.setBackground(new Color(246, 246, 246));
        southPanel.setLayout(new GridBagLayout());

        buttonsPanel.setBackground(new Color(246, 246, 246));

        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
        saveButton.setText("Save");
        saveButton.setName("bSave");
        saveButton.setNextFocusableComponent(cancelButton);
        // Mouse clicks on Save run showSaveErrors, which acts only while Save is disabled and
        // explains why; actions on an enabled Save go to saveCompany.
        saveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                showSaveErrors(evt);
            }
        });
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveCompany(evt);
            }
        });
        buttonsPanel.add(saveButton);

        cancelButton.setText("Cancel");
        cancelButton.setName("bCancel");
        // Cancel passes focus back to the company name, closing the tab cycle.
        cancelButton.setNextFocusableComponent(companyNameField);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancel(evt);
            }
        });
        buttonsPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        southPanel.add(buttonsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 0.01;
        formPanel.add(southPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        borderPanel.add(formPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        rootPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.weighty = 0.01;
        getContentPane().add(rootPanel, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes, starting from the 754 by 519 set above.
        pack();
    }

    /**
     * Validates the form, copies it into companyDetails and resolves the location and currency,
     * then either creates a new company (when companyDetails was null on entry) or updates the
     * current one. The validation return and the final line refresh Common.country from the
     * country field; the currency failure and a declined rename return without doing so.
     */
    private void saveCompany(ActionEvent evt) {
        boolean wasNull = false;
        String lastCompanyName = null;
        // Mirrors the first two conditions of updateSaveButton; on failure the error is shown and
        // createdName is cleared.
        if (companyNameField.getText().trim().isEmpty() || cityField.getText().isEmpty()) {
            Messages.showCrossMessage(this, "Please make sure you have provided a Company Name and a City", "Error");
            setCreatedName("");
            Common.country = countryField.getText();
            return;
        }
        // createdName is set before the save work starts; the failure paths below clear it again.
        setCreatedName(companyNameField.getText().trim());
        try {
            // wasNull records that this is a create, so failures can drop the half-filled object
            // and the create branch runs later; lastCompanyName keeps the stored name for the
            // rename check.
            if (companyDetails == null) {
                companyDetails = new CompanyDetails();
                wasNull = true;
            } else {
                lastCompanyName = companyDetails.getName();
            }
            companyDetails.setName(companyNameField.getText().trim());
            // Each optional text is trimmed when non-empty and stored as it is otherwise, so an
            // empty field is stored as an empty string.
            if (addressArea.getText() != null && !addressArea.getText().isEmpty()) {
                companyDetails.setAddress(addressArea.getText().trim());
            } else {
                companyDetails.setAddress(addressArea.getText());
            }
            if (zipField.getText() != null && !zipField.getText().isEmpty()) {
                companyDetails.setZip(zipField.getText().trim());
            } else {
                companyDetails.setZip(zipField.getText());
            }
            if (emailField.getText() != null && !emailField.getText().isEmpty()) {
                companyDetails.setEmail(emailField.getText().trim());
            } else {
                companyDetails.setEmail(emailField.getText());
            }
            if (phoneField.getText() != null && !phoneField.getText().isEmpty()) {
                companyDetails.setTelephone(phoneField.getText().trim());
            } else {
                companyDetails.setTelephone(phoneField.getText());
            }
            if (websiteField.getText() != null && !websiteField.getText().isEmpty()) {
                companyDetails.setWebsite(websiteField.getText().trim());
            } else {
                companyDetails.setWebsite(websiteField.getText());
            }
            // The logo name is stored even when empty; the file itself is copied only after the
            // database work succeeds.
            companyDetails.setLogo(logoName);
            if (detailsArea.getText() != null && !detailsArea.getText().isEmpty()) {
                companyDetails.setDetails(detailsArea.getText().trim());
            } else {
                companyDetails.setDetails(detailsArea.getText());
            }
            if (tinField.getText() != null && !tinField.getText().isEmpty()) {
                companyDetails.setTin(tinField.getText().trim());
            } else {
                companyDetails.setTin(tinField.getText());
            }
            if (panField.getText() != null && !panField.getText().isEmpty()) {
                companyDetails.setPan(panField.getText().trim());
            } else {
                companyDetails.setPan(panField.getText());
            }
            if (stnField.getText() != null && !stnField.getText().isEmpty()) {
                companyDetails.setStn(stnField.getText().trim());
            } else {
                companyDetails.setStn(stnField.getText());
            }

            // A city picked from the suggestions carries its StateEntity; that State is updated
            // with the current country text and attached directly.
            AutosuggesterItem selCity = cityField.getSbTextField().getSelectedItem();
            if (selCity != null) {
                State companystate = new State((StateEntity) selCity.getObj());
                companystate.setCountry(countryField.getText());

                State.update(connection.getConnection(), companystate);
                companyDetails.setCity(companystate.getCity());
                companyDetails.setState(companystate);
            } else {
                // A typed city is resolved by looking up the trimmed state, city and country; when
                // no row matches, a new State is built from those values and inserted.
                String state = stateField.getText(), city = cityField.getText(), country = countryField.getText();
                if (state != null && !state.isEmpty()) {
                    state = state.trim();
                }
                if (city != null && !city.isEmpty()) {
                    city = city.trim();
                }
                if (country != null && !country.isEmpty()) {
                    country = country.trim();
                }

                State companystate = State.find(connection.getConnection(), state, city, country);

                if (companystate == null) {
                    companystate = new State();
                    companystate.setCity(city);
                    companystate.setCountry(country);
                    companystate.setState(state);
                    State.insert(connection.getConnection(), companystate);
                }
                companyDetails.setCity(companystate.getCity());
                companyDetails.setState(companystate);
            }
            try {
                String text = currencyField.getText();
                // The currency name is cut from the field text. With a "(" it runs up to the space
                // before it, so "Canadian dollar (C)" yields "Canadian dollar"; without one,
                // everything but the last character is kept. Empty text makes substring throw, and
                // any exception here, including one thrown for a null lookup result, shows the
                // currency message.
                Currency currency = Currency.findByName(connection.getConnection(), text.substring(0, !text.contains("(") ? text.length() - 1 : text.indexOf("(") - 1));
                if (currency == null) {
                    throw new Exception("Invalid currency");
                }
                companyDetails.setCurrency(currency);
            } catch (Exception ex) {
                Messages.showCrossMessage(this, "Please select a Currency from the existing list!", "Error");
                // On a failed create the new object is dropped, so companyDetails is null again
                // and the form stays in add mode.
                if (wasNull) {
                    companyDetails = null;
                }
                setCreatedName("");
                return;
            }

            if (wasNull) {
                // Create path: Common.createCompany yields the Company and a connection to its
                // database is opened by name. Updates.updateDatabase runs on it before the details
                // row is inserted, and the new connection and a fresh Config then become the
                // shared Common state.
                createdCompany = Common.createCompany(companyNameField.getText().trim());
                SBConnection newConn = new SBConnection(DBConnection.connect(Common.dbHost, createdCompany.getName()));
                Updates.updateDatabase(newConn, createdCompany);
                CompanyDetails.insert(newConn.getConnection(), companyDetails);
                Common.connection = newConn;
                Common.config = new Config();

                // License data for the new company is saved with an expiry 100 days after the
                // current time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.DAY_OF_YEAR, 100);
                Common.saveLicenseData(newConn, null, Common.getVersion(), String.valueOf(Common.getYear()), Common.getOsType(),
                        new Date(calendar.getTimeInMillis()), Integer.toString(new Modules().getModules()), "0", "3");

                // RegionalPreparator runs with the chosen country while the new connection is
                // still open; the connection is closed afterwards, and the logo goes into the new
                // company's own logo path.
                RegionalPreparator.prepare(countryField.getText());
                newConn.getConnection().close();
                if (logoName != null && !logoName.isEmpty() && logoFile != null) {
                    copyFile(logoFile, new File(createdCompany.getLogoPath() + File.separator + logoName));
                }
            } else {
                // Edit path: a name change while the "activated" config value is "true" needs
                // confirmation. Declining reloads Common.companyDetails from the database and
                // returns without saving.
                if (lastCompanyName != null && !lastCompanyName.equals(companyDetails.getName())
                        && "true".equals(Common.config.getValue("activated"))) {
                    if (Messages.showWarningOptions(this, "Changing your Company name may result in losing your premium activation status. "
                            + "In Invoicer Pro, licenses are issued per company name.", "Warning", new String[]{"Change the name", "Cancel"},
                            "Change the name") != JOptionPane.YES_OPTION) {
                        Common.companyDetails = CompanyDetails.load(Common.connection.getConnection());
                        setCreatedName("");
                        return;
                    }
                    // Confirming clears the "india" and "activated" config values, empties the
                    // facturi_stornate table through a raw DAO statement and saves fresh license
                    // data with a 100-day expiry; errors in the table and license steps are only
                    // printed.
                    Common.config.setValue("india", "");
                    Common.config.setValue("activated", "false");
                    try {
                        Dao<FacturiStornateEntity, Integer> facDao = DaoManager.createDao(Common.connection.getConnection(), FacturiStornateEntity.class);
                        facDao.executeRawNoArgs("delete from facturi_stornate");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.add(Calendar.DAY_OF_YEAR, 100);
                        Common.saveLicenseData(Common.connection, null, Common.getVersion(), String.valueOf(Common.getYear()), Common.getOsType(),
                            new Date(calendar.getTimeInMillis()), Integer.toString(new Modules().getModules()), "0", "3");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                companyDetails.setId(0);
                companyDetails.update();
                // For a company that is not the test company and whose name changed, its
                // connection is closed and its folder under Common.companiesDirectory is renamed
                // to the new name. The selected company's name follows only when renameTo
                // succeeds, and loadCompany reopens the company either way.
                if (!Common.isTestCompany() && !Common.selectedCompany.getName().equals(companyDetails.getName())) {
                    try {
                        Common.connection.getConnection().close();
                        File source = new File(Common.companiesDirectory + Common.selectedCompany.getName());
                        File target = new File(Common.companiesDirectory + companyDetails.getName());
                        boolean renamed = source.renameTo(target);
                        if (renamed) {
                            Common.selectedCompany.setName(companyDetails.getName());
                        }
                        Common.loadCompany(Common.selectedCompany, false, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // An edited company's logo is copied into Common.logosDir. A new company's logo
                // goes into its own logo path.
                if (logoName != null && !logoName.isEmpty() && logoFile != null) {
                    copyFile(logoFile, new File(Common.logosDir + logoName));
                }
            }

            // Common.sendIndiaLead runs after both the create and the edit path, then the dialog
            // is disposed; for a create, createdName is set once more after dispose.
            Common.sendIndiaLead(companyDetails);
            dispose();
            if (wasNull) {
                setCreatedName(companyNameField.getText().trim());
            }
        } catch (Exception ex) {
            // Any other failure is printed and its message shown; a failed create drops the new
            // object as above.
            ex.printStackTrace();
            if (wasNull) {
                companyDetails = null;
            }
            Messages.showCrossMessage(this, ex.getMessage(), "Error");
        }
        Common.country = countryField.getText();
    }

    /**
     * Opens a chooser filtered to common image extensions and loads the preview first. Only an
     * image that loads gets a stored name made of the current milliseconds, an underscore and the
     * normalized file name, so "My Logo.PNG" picked at time T becomes "T_my logo.PNG". A file that
     * does not load clears the name and hides Remove, while logoFile still points at it;
     * cancelling the chooser changes nothing.
     */
    private void selectLogo(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExtensionFileFilter("Image Files", new String[]{"jpg", "bmp", "jpeg", "wbmp", "png", "gif"}));
        if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            logoFile = fc.getSelectedFile();
            BufferedImage siglabi = loadImage(logoImageLabel, logoFile);

            if (siglabi != null) {
                logoName = "" + System.currentTimeMillis() + "_" + normalizeFileName(fc.getSelectedFile().getName());
                removeButton.setVisible(true);
            } else {
                logoName = "";
                removeButton.setVisible(false);
            }
        }
    }

    /**
     * Clears the name, the file and the preview; saveCompany then stores an empty logo name and
     * copies nothing.
     */
    private void removeLogo(ActionEvent evt) {
        logoName = "";
        logoFile = null;
        logoImageLabel.setIcon(null);
        removeButton.setVisible(false);
    }

    /**
     * Closes without saving; createdName and createdCompany keep their last values.
     */
    private void cancel(ActionEvent evt) {
        dispose();
    }

    /**
     * Runs when the city field loses focus. Only a picked suggestion fills state and country,
     * after which focus moves to the state field; typed text without a pick leaves the other
     * fields alone.
     */
    private void updateStateFromCity(FocusEvent evt) {
        AutosuggesterItem selectedItem = cityField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            StateEntity aux = (StateEntity) selectedItem.getObj();
            stateField.setText(aux.getState());
            countryField.setSelectedItem(aux.getCountry());
            Common.country = countryField.getText();
            stateField.requestFocus();
        }
    }

    /**
     * Acts only in back mode, where the Cancel button reads "Back". Choosing to exit opens a web
     * page carrying the referral code and ends the program. Any other choice switches the close
     * operation to do nothing, so the window stays open and later close attempts prompt again.
     * Swing applies the close operation after the window listeners run, so the switch already
     * holds for this close event.
     */
    private void onWindowClosing(WindowEvent evt) {
        if (cancelButton.getText().equals("Back")) {
            // Option 1 is "Exit program"
            if (Messages.showWarningOptions(this, "In order to be able to issue invoices, you first need to create your company's profile.\n"
                + "Please supply the necessary information in the company details form and save.", "Warning", new String[]{"Ok", "Exit program"},
                "Exit program") == 1) {
                try {
                    URI uri = new URI((Common.indiaEdition ? "http://www.invoicer-in.example/no-company.html" : "http://www.invoicer.example/no-company/")
                        + "?utm_source=product&utm_medium=exit-company&utm_campaign=product-exit&ref=" + Common.referralCode);
                    SBDesktop.browse(uri);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                System.exit(0);
            } else {
                this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            }
        }
    }

    /**
     * Runs on every click on Save but acts only while Save is disabled, naming the first missing
     * requirement in the same order in which updateSaveButton checks them.
     */
    private void showSaveErrors(MouseEvent evt) {
        if (!saveButton.isEnabled()) {
            if (companyNameField.getText().trim().isEmpty() || cityField.getText().isEmpty()) {
                Messages.showCrossMessage(this, "Please make sure you have provided a Company Name and a City", "Error");
                return;
            }
            if (currencyField.getSbTextField().getSelectedItem() == null) {
                Messages.showCrossMessage(this, "Please select a Currency from the existing list!", "Error");
                return;
            }
        }
    }

    /**
     * Runs when the country field loses focus. The slogan hint is rebuilt from its base text
     * before a suffix is added, so switching countries never stacks suffixes. Five countries map
     * to cases 1 to 5, each with a default currency, so "Canada" gives case 2 and "Canadian
     * dollar"; any other country gives case 6 and an empty name and leaves the currency field
     * unchanged. Lookup exceptions are only printed.
     */
    private void updateCountryDefaults(FocusEvent evt) {
        sloganPlaceholder.setText("<html><i>Add your company slogan or any other details you\u2019d like to display in the invoice header.</i></html>");
        if (countryField.getText().equals("Australia")) {
            sloganPlaceholder.setText(sloganPlaceholder.getText().replace("</i></html>", " (like ABN or Bank details)</i></html>"));
        } else if (countryField.getText().equals("India")) {
            sloganPlaceholder.setText(sloganPlaceholder.getText().replace("</i></html>", " (like LST & CST numbers if you still use them)</i></html>"));
        }
        Common.country = countryField.getText();
        try {
            Currency currency = null;
            String currencyName = "";
            countryCaseNumbers.put("United States of America", 1);
            countryCaseNumbers.put("Canada", 2);
            countryCaseNumbers.put("United Kingdom", 3);
            countryCaseNumbers.put("Australia", 4);
            countryCaseNumbers.put("India", 5);
            // A missing key maps to 6 through the null check, so an unknown or empty country never
            // unboxes null.
            int caseNr = countryCaseNumbers.get(countryField.getText()) == null ? 6 : countryCaseNumbers.get(countryField.getText());
            switch (caseNr) {
                case 1:
                    currencyName = "United States dollar";
                    break;
                case 2:
                    currencyName = "Canadian dollar";
                    break;
                case 3:
                    currencyName = "United Kingdom pound";
                    break;
                case 4:
                    currencyName = "Australian dollar";
                    break;
                case 5:
                    currencyName = "Indian rupee";
                    break;
                default:
                    currencyName = "";
            }
            // Only cases 1 to 5 query the database and replace the selected currency.
            if (!currencyName.isEmpty()) {
                currency = Currency.findByName(connection.connection, currencyName);
                currencyField.selectItem(new AutosuggesterItem(currency.getId(), currency.getCurrencyName(), currency.getCurrencySymbol(), currency), currency.getCurrencyName());
            }
        } catch (SBDaoException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Standalone entry point: it tries the Nimbus look and feel, logging any failure, then opens
     * the dialog in add mode with Common.connection and exits the process when the window closes.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(JDialogCreateCompany.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(JDialogCreateCompany.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(JDialogCreateCompany.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(JDialogCreateCompany.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The dialog is built on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                JDialogCreateCompany dialog = new JDialogCreateCompany(new javax.swing.JFrame(), true, Common.connection, null);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Fills the form from an existing record; a null record leaves the defaults. Location fields
     * are set only when a State is attached, and the city is selected as a suggestion item
     * wrapping that State, with the city name as both label and detail. The logo is loaded from
     * Common.logosDir, and if it cannot be loaded the name is cleared so saving stores no logo. An
     * exception is printed and leaves the remaining fields as they were.
     */
    private void populateFields(CompanyDetails cd) {
        if (cd != null) {
            try {
                companyNameField.setText(cd.getName());
                addressArea.setText(cd.getAddress());
                zipField.setText(cd.getZip());
                detailsArea.setText(cd.getDetails());
                tinField.setText(cd.getTin());
                panField.setText(cd.getPan());
                stnField.setText(cd.getStn());
                emailField.setText(cd.getEmail());
                websiteField.setText(cd.getWebsite());
                phoneField.setText(cd.getTelephone());
                // The stored logo name is taken as it is and checked by loading it below.
                logoName = cd.getLogo();
                if (cd.getState() != null) {
                    stateField.setText(cd.getState().getState());
                    countryField.setSelectedItem(cd.getState().getCountry());
                    Common.country = cd.getState().getCountry();
                    cityField.selectItem(new AutosuggesterItem(cd.getState().getId(), cd.getState().getCity(), cd.getState().getCity(),
                        cd.getState()), cd.getState().getCity());
                }

                if (cd.getCurrency() != null) {
                    Currency currency = new Currency(cd.getCurrency());
                    currencyField.selectItem(new AutosuggesterItem(currency.getId(), currency.getCurrencyName(), currency.getCurrencySymbol(), currency), currency.getCurrencyName());
                }
                // During construction the dialog is not yet showing, so an I/O failure here stays
                // silent; only a format that cannot be decoded produces a message.
                BufferedImage siglabi = loadImage(logoImageLabel, new File(Common.logosDir + logoName));
                if (siglabi == null) {
                    logoName = "";
                    removeButton.setVisible(false);
                } else {
                    removeButton.setVisible(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the image, shows a scaled preview on the label and returns the image. Otherwise it
     * returns null after clearing the icon and shrinking the label to 100 by 10. Failures are an
     * I/O error, running out of memory, a format ImageIO cannot decode, and an image larger than
     * 3000 pixels in both dimensions; the I/O, memory and size messages appear only while the
     * preview is showing.
     */
    private BufferedImage loadImage(JLabel label, File file) {
        BufferedImage bufimg = null;
        try {
            // In client mode a missing file is fetched through Client before it is read.
            if (Common.isClient() && !file.exists()) {
                Client.fetchFile(file);
            }
            bufimg = ImageIO.read(file);
        } catch (IOException ex) {
            if (logoImageLabel.isShowing()) {
                Messages.showCrossMessage(this, "The image could not be loaded!", "Image upload");
            }
            label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        } catch (OutOfMemoryError ome) {
            if (logoImageLabel.isShowing()) {
                Messages.showCrossMessage(this, "The image resolution is to big!", "Image upload");
            }
            label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        }
        // ImageIO.read returns null for a file that no installed reader can decode; this path
        // shows its message whether or not the preview is visible.
        if (bufimg == null) {
            if (file != null) {
                Messages.showCrossHtmlMessage(this, "<b>" + file.getName() + "</b> is not a valid image! Please use a valid image format (JPG, BMP, PNG, GIF).<br>"
                    + "Please contact us at <a href=\"mailto:support@invoicer.example\">support@invoicer.example</a> if you need any assistance.", "Image upload");
            }
            label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        }
        // Both sides must exceed 3000, so an image of 4000 by 2000 passes this check and is
        // scaled.
        if (bufimg.getWidth() > 3000 && bufimg.getHeight() > 3000) {
            if (logoImageLabel.isShowing()) {
                Messages.showCrossMessage(this, "The image could not be loaded because the resolution is to big!!", "Image upload");
            }
            label.setIcon(null);
            label.setPreferredSize(new Dimension(100, 10));
            return null;
        }
        int width, height;
        // Images wider than 10/6 of their height are fitted to the 190-pixel width, others to the
        // 130-pixel height, both using floating-point division. For 400 by 200, 240 > 200, so the
        // width is 190 and the height is 200 / (400 / 190.0) = 95; for 300 by 300, 180 ≤ 300, so
        // the height is 130 and the width is 130.
        if (bufimg.getWidth() * 6 / 10 > bufimg.getHeight()) {
            width = (int) logoSize.getWidth();
            height = (int) (bufimg.getHeight() / (bufimg.getWidth() / logoSize.getWidth()));
        } else {
            height = (int) logoSize.getHeight();
            width = (int) (bufimg.getWidth() / (bufimg.getHeight() / logoSize.getHeight()));
        }

        // The preview is a smoothly scaled copy; the returned image keeps its full size.
        ImageIcon scaledIcon = new ImageIcon(bufimg.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH));
        label.setPreferredSize(new Dimension(width, height));
        label.setIcon(scaledIcon);
        return bufimg;
    }

    /**
     * Lower-cases the base name and keeps the extension; returns an empty
     * string when the name has no extension.
     */
    private String normalizeFileName(String name) {
        String ret = "";
        if (name == null) {
            return "";
        }
        // For "My Logo.PNG" the last dot is at index 7, giving "my logo.PNG"; ".png" (dot at index
        // 0) and "logo." (dot last) also yield "", like a name with no dot.
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex > 0 && dotIndex < name.length() - 1) {
            ret = name.substring(0, dotIndex).toLowerCase() + name.substring(name.lastIndexOf("."), name.length());
        }
        return ret;
    }

    /**
     * Recomputes the Save state on every edit of the name, city and currency texts through
     * document listeners, and on every key event in the city and currency fields through key
     * listeners.
     */
    private void addChangeListeners() {
        companyNameField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSaveButton();
            }
        });

        cityField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSaveButton();
            }
        });

        currencyField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSaveButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSaveButton();
            }
        });

        cityField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                updateSaveButton();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                updateSaveButton();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updateSaveButton();
            }
        });

        currencyField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                updateSaveButton();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                updateSaveButton();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updateSaveButton();
            }
        });
    }

    /**
     * Save is enabled only with a non-blank name, a non-empty city text and a currency picked from
     * the suggestions; typed currency text alone is not enough.
     */
    private void updateSaveButton() {
        saveButton.setEnabled(!companyNameField.getText().trim().isEmpty()
                && !cityField.getText().isEmpty()
                && currencyField.getSbTextField().getSelectedItem() != null);
    }

    /**
     * Handles the city field's add-new action. It opens the city dialog modally, so setVisible
     * blocks until that dialog closes, then copies the created city, state and country into the
     * fields and Common.country. When the dialog yields no State, the fields stay unchanged.
     */
    class AddNewCityListener implements AddNewActionListener {

        @Override
        public void onAddNew(ActionEvent e) {
            JDialogCityData jDialogCityData = new JDialogCityData(JDialogCreateCompany.this, true, connection);
            jDialogCityData.setVisible(true);
            if (jDialogCityData.getCreatedState() != null) {
                State state = jDialogCityData.getCreatedState();
                cityField.setText(state.getCity());
                stateField.setText(state.getState());
                countryField.setText(state.getCountry());
                Common.country = state.getCountry();
            }
        }
    }

    /**
     * Company made by the create branch of saveCompany; null until that branch runs.
     */
    public Company getCreatedCompany() {
        return createdCompany;
    }

    /**
     * Trimmed name from the last save attempt, or an empty string after the failures on which
     * saveCompany clears it.
     */
    public String getCreatedName() {
        return createdName;
    }

    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    /**
     * Turns Cancel into a "Back" button with a left-arrow icon and rebuilds the button row so that
     * Back sits before Save; onWindowClosing prompts only in this mode because it checks the
     * button text.
     */
    public void setBackMode() {
        cancelButton.setText("Back");
        cancelButton.setIcon(new ImageIcon("./images/buttons/Left.png"));
        // Removing both buttons and adding them again reorders them in the panel's default flow
        // layout.
        buttonsPanel.removeAll();
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(saveButton);
    }

    public void hideCancelButton() {
        cancelButton.setVisible(false);
    }

    public void setCompanyNameEditable(boolean editable) {
        companyNameField.setEditable(editable);
    }

    /**
     * Copies the file in 1024-byte chunks, with try-with-resources closing both streams. A missing
     * source or a target that cannot be opened is only printed, while other I/O errors propagate
     * to saveCompany, whose outer handler shows them; because the source opens first, a missing
     * source leaves the target uncreated.
     */
    private static void copyFile(File srcFile, File dstFile) throws IOException {
        try (InputStream in = new FileInputStream(srcFile);
                OutputStream out = new FileOutputStream(dstFile)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The widget fields are assigned in initComponents, so any method that touches them must run
     * after it.
     */
    private JPanel borderPanel;

    private JButton removeButton;
    private JButton selectButton;
    private JButton cancelButton;
    private JButton saveButton;
    private JLabel companyNameLabel;
    private JLabel logoLabel;
    private JLabel zipLabel;
    private JLabel titleLabel;
    private JLabel additionalDetailsLabel;
    private JLabel tinLabel;
    private JLabel serviceTaxLabel;
    private JLabel panLabel;
    private JLabel addressLabel;
    private JLabel cityLabel;
    private JLabel stateLabel;
    private JLabel countryLabel;
    private JLabel emailLabel;
    private JLabel phoneLabel;
    private JLabel websiteLabel;
    private JLabel currencyLabel;
    private JLabel logoImageLabel;
    private JPanel zipStatePanel;
    private JPanel buttonsPanel;
    private JPanel southPanel;
    private JPanel formPanel;
    private JPanel detailsPanel;
    private JPanel logoPanel;
    private JPanel rootPanel;
    private JPanel titlePanel;
    private JScrollPane addressScroll;
    private JScrollPane detailsScroll;
    private JTextField companyNameField;
    private JTextField emailField;
    private JTextField panField;
    private JTextField phoneField;
    private JTextField stateField;
    private JTextField stnField;
    private JTextField tinField;
    private JTextField websiteField;
    private JTextField zipField;
    private JTextArea addressArea;
    private JTextArea detailsArea;
    private Box.Filler logoFiller;
    private JPanel spacerPanel;
    private SBACPanelTextField cityField;
    private SBACPanelTextField countryField;
    private SBACPanelTextField currencyField;
}
