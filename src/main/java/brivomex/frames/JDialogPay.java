/*
 * Records a payment against either an invoice or an estimate (a proforma or a quotation) and lists
 * the earlier payments as HTML. The constructor picks the document kind with instanceof, keeps
 * that object, sets the other field to null, and fills the amount field with what is still owed.
 * The Pay button goes through onPayClicked, which uses the non-null invoice field to choose
 * payInvoice or payEstimate. Each checks the amount, saves a Payment and then a link record, and
 * sets is_paid. Links in the history delete payments, and modified and message report through
 * getters what the dialog changed.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.beans.EstimatePayment;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.Payment;
import brivomex.entities.EstimateEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.jasper.Document;
import brivomex.swingutils.SBDatePicker;
import brivomex.util.SBSwingUtils;

public class JDialogPay extends javax.swing.JDialog {
	
	/**
	 * Starts at the current date; it is added to datePanel only after initComponents has created
	 * that panel.
	 */
	SBDatePicker datePicker = new SBDatePicker(new Date());
	private Invoice invoice;
	private Estimate estimate;
	/**
	 * Becomes true after a payment is saved or a history link deletes payments. onPayClicked puts
	 * the earlier value back when saving fails.
	 */
	boolean modified = false;
	/**
	 * Stays 2 if the Flag lookup in the constructor throws; it is the scale used for the amount
	 * input and for every amount shown.
	 */
	int decimals = 2;
	/**
	 * Holds the success text of the last change, either DELETED_MESSAGE or PAID_MESSAGE, and is
	 * null until one happens.
	 */
	private String message;
	private static final String DELETED_MESSAGE = "You have successfully deleted the invoice payments!";
	private static final String PAID_MESSAGE = "You have successfully paid the invoice!";
	
	/**
	 * Builds the form, works out the outstanding amount for the given document and wires the
	 * history links; the document must be an Invoice or an Estimate.
	 */
	public JDialogPay(Dialog parent, boolean modal, Document document) {
		super(parent, modal);
		initComponents();
		// Must come after initComponents, because datePanel is null until that method runs.
		datePanel.add(datePicker);
		
		try {
			decimals = Flag.findLatest(Common.connection.getConnection()).getDecimals();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		SBSwingUtils.setupDialog(this);
		SBSwingUtils.setupPanel(formPanel);
		
		// Runs after decimals is loaded, so the field accepts the same number of decimal places
		// the totals are rounded to.
		SBSwingUtils.setDecimalInput(amountField, decimals);
		String historyHtml = "";
		BigDecimal totalAllPaid = BigDecimal.ZERO;
		BigDecimal totalAll = BigDecimal.ZERO;
		if (document instanceof Invoice) {
			this.invoice = (Invoice) document;
			this.estimate = null;
			// When the document's flag says totals have no decimals, the total is rounded to scale
			// 0 with HALF_UP, so 149.50 becomes 150; otherwise it uses decimals, so 149.505 with 2
			// becomes 149.51.
			boolean isRoundedOff = this.invoice.getFlag().isTotalWithoutDecimals();
			historyHtml = InvoicePayment.getHistoryHtml(Common.connection.getConnection(), new Invoice(this.invoice),decimals);
			totalAllPaid = InvoicePayment.getTotalPaid(Common.connection.getConnection(), this.invoice.getId(),decimals);
			totalAll = this.invoice.getTotalAll().setScale(isRoundedOff ? 0 : decimals, RoundingMode.HALF_UP);
		}else if (document instanceof Estimate) {
			this.estimate = (Estimate) document;
			// Type "p" or "q" changes the title; any other type keeps the "Pay Invoice" text set
			// in initComponents.
			if ("p".equals(this.estimate.getType())) {
				titleLabel.setText("Pay Proforma Invoice");
			}else if ("q".equals(this.estimate.getType())) {
				titleLabel.setText("Pay Quotation");
			}
			
			this.invoice = null;
			boolean isRoundedOff = this.estimate.getFlag().isTotalWithoutDecimals();
			historyHtml = EstimatePayment.getHistoryHtml(Common.connection.getConnection(), new Estimate(this.estimate),decimals);
			totalAllPaid = EstimatePayment.getTotalPaid(Common.connection.getConnection(), this.estimate.getId(),decimals);
			totalAll = this.estimate.getTotalAll().setScale(isRoundedOff ? 0 : decimals, RoundingMode.HALF_UP);
		}

		historyPane.setText(historyHtml);
		// Fills in the outstanding balance: a total of 150 with 100.10 already paid and decimals 2
		// gives "49.90". An overpaid document shows a negative value, such as -10.00.
		amountField.setText(totalAll.subtract(totalAllPaid).setScale(decimals, RoundingMode.HALF_UP).toString());
		
		amountField.requestFocus();
		// Selecting the prefilled text lets the user type a new amount straight over it.
		amountField.selectAll();
		
		// Final copies let the anonymous listener below use the current document; only one of the
		// two is non-null.
		final Invoice currentInvoice = this.invoice;
		final Estimate currentEstimate = this.estimate;
		// links in the history carry the id whose payments are deleted
		historyPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent hle) {
				// Reacts only to clicks, not to the ENTERED or EXITED hover events the pane also
				// sends.
				if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
					try {
						// The query is split on '&' into key=value pairs, and the first invoice_id
						// or estimate_id key is acted on before returning. A pair with no '='
						// makes substring throw, and a link with no parsable URL makes getURL
						// null; both end in the catch below.
						String[] params = hle.getURL().getQuery().split("&");
						for (String param : params) {
							int idx = param.indexOf("=");
							if ("invoice_id".equals(param.substring(0, idx))) {
								Integer id = Integer.parseInt(param.substring(idx+1));
								// Marks the payments of the id from the link as deleted with "y".
								// The history is rebuilt only when this dialog is for an invoice;
								// otherwise the pane is set to an empty string.
								InvoicePayment.setDeleted(Common.connection.getConnection(), id, "y");
								String historyHtml = "";
								if (currentInvoice != null) {
									historyHtml = InvoicePayment.getHistoryHtml(Common.connection.getConnection(), new Invoice(currentInvoice),decimals);
								}
								historyPane.setText(historyHtml);
								// Flags the change and sets the message, so the owner can see
								// after closing that payments were removed even if nothing is
								// paid.
								setModified(true);
								setMessage(DELETED_MESSAGE);
								// Re-packs because the new history HTML can change the preferred
								// size.
								pack();
								return;
							}
							
							else if ("estimate_id".equals(param.substring(0, idx))) {
								Integer id = Integer.parseInt(param.substring(idx+1));
								// Same steps as the invoice branch, applied to estimate payments
								// and rebuilt from currentEstimate.
								EstimatePayment.setDeleted(Common.connection.getConnection(), id, "y");
								String historyHtml = "";
								if (currentEstimate != null) {
									historyHtml = EstimatePayment.getHistoryHtml(Common.connection.getConnection(), new Estimate(currentEstimate),decimals);
								}
								historyPane.setText(historyHtml);
								setModified(true);
								setMessage(DELETED_MESSAGE);
								pack();
								return;
							}
						}
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		
		// Moves the caret to the start so the scroll pane opens at the top of the history instead
		// of its end.
		historyPane.setCaretPosition(0);
		this.pack();
		// Centers on the parent only after pack, because the final size is needed to place the
		// dialog.
		setLocationRelativeTo(parent);
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		outerPanel = new JPanel();
		borderPanel = new JPanel();
		innerPanel = new JPanel();
		historyHeaderPanel = new JPanel();
		historyLabel = new JLabel();
		payHeaderPanel = new JPanel();
		titleLabel = new JLabel();
		buttonPanel = new JPanel();
		payButton = new JButton();
		cancelButton = new JButton();
		historyScrollPane = new JScrollPane();
		historyPane = new JEditorPane();
		formPanel = new JPanel();
		payDateLabel = new JLabel();
		datePanel = new JPanel();
		amountField = new JTextField();
		amountPaidLabel = new JLabel();
		paymentTypeLabel = new JLabel();
		paymentTypeCombo = new JComboBox();
		notesLabel = new JLabel();
		notesScrollPane = new JScrollPane();
		notesArea = new JTextArea();

		// Closing the window disposes the dialog like Cancel does, leaving modified and message as
		// they are.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Payment");
		setMinimumSize(new Dimension(392, 263));
		getContentPane().setLayout(new GridBagLayout());

		outerPanel.setBackground(new Color(229, 235, 242));
		outerPanel.setMinimumSize(new Dimension(392, 263));
		outerPanel.setPreferredSize(new Dimension(484, 351));
		outerPanel.setLayout(new GridBagLayout());

		borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
		borderPanel.setMinimumSize(new Dimension(362, 233));
		borderPanel.setPreferredSize(new Dimension(454, 321));
		borderPanel.setLayout(new GridBagLayout());

		innerPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
		innerPanel.setMinimumSize(new Dimension(360, 231));
		innerPanel.setPreferredSize(new Dimension(452, 319));
		innerPanel.setLayout(new GridBagLayout());

		historyHeaderPanel.setBackground(new Color(253, 253, 253));
		historyHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
		historyHeaderPanel.setLayout(new GridBagLayout());

		historyLabel.setFont(new Font("Tahoma", 0, 12));
		historyLabel.setText("History");
		// innerPanel stacks its rows by gridy: 0 is the title header, 1 the form, 2 the history
		// header, 3 the history scroll pane and 4 the buttons.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		historyHeaderPanel.add(historyLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		innerPanel.add(historyHeaderPanel, gridBagConstraints);

		payHeaderPanel.setBackground(new Color(253, 253, 253));
		payHeaderPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(203, 209, 213)));
		payHeaderPanel.setLayout(new GridBagLayout());

		titleLabel.setFont(new Font("Tahoma", 0, 12));
		titleLabel.setText("Pay Invoice");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		payHeaderPanel.add(titleLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		innerPanel.add(payHeaderPanel, gridBagConstraints);

		buttonPanel.setBackground(new Color(246, 246, 246));
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(203, 209, 213)));
		buttonPanel.setLayout(new GridBagLayout());

		// The icon path is relative to the working directory; if the file is missing, ImageIcon
		// simply has no image and the button shows only text.
		payButton.setIcon(new ImageIcon("./images/buttons/ico_check.png")); // NOI18N
		payButton.setText("Pay");
		payButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onPayClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(payButton, gridBagConstraints);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCancelClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(cancelButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		innerPanel.add(buttonPanel, gridBagConstraints);

		historyScrollPane.setBorder(null);
		historyScrollPane.setMinimumSize(new Dimension(450, 140));
		historyScrollPane.setPreferredSize(new Dimension(450, 140));

		historyPane.setEditable(false);
		historyPane.setBorder(null);
		historyPane.setContentType("text/html"); // NOI18N
		historyPane.setFont(new Font("Verdana", 0, 11));
		historyPane.setMinimumSize(new Dimension(106, 180));
		historyPane.setPreferredSize(new Dimension(106, 180));
		historyScrollPane.setViewportView(historyPane);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// This is the only row in innerPanel with weight 1.0, so resizing the dialog grows or
		// shrinks the history while the other rows keep their size.
		innerPanel.add(historyScrollPane, gridBagConstraints);

		formPanel.setLayout(new GridBagLayout());

		payDateLabel.setText("Pay Date");
		// Form rows by gridy: 1 is the payment type, 2 the amount and 3 the pay date; the notes
		// area sits in column 3 and spans those three rows.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(payDateLabel, gridBagConstraints);

		datePanel.setMinimumSize(new Dimension(80, 20));
		datePanel.setName("tfData");
		datePanel.setPreferredSize(new Dimension(10, 20));
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		// ipadx 120 widens the date cell well beyond datePanel's preferred width of 10, so the
		// picker has room.
		gridBagConstraints.ipadx = 120;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(datePanel, gridBagConstraints);

		amountField.setMinimumSize(new Dimension(50, 20));
		amountField.setPreferredSize(new Dimension(75, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(amountField, gridBagConstraints);

		amountPaidLabel.setText("Amount Paid");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(amountPaidLabel, gridBagConstraints);

		paymentTypeLabel.setText("Payment Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(paymentTypeLabel, gridBagConstraints);

		// The selected text is stored unchanged as the Payment type in payInvoice and payEstimate.
		paymentTypeCombo.setModel(new DefaultComboBoxModel(new String[] { "Cash", "Cash memo", "Credit Card", "Check", "Cheque", "Bank Transfer", "Pay slip", "Other" }));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(paymentTypeCombo, gridBagConstraints);

		notesLabel.setText("Notes");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(notesLabel, gridBagConstraints);

		notesScrollPane.setBorder(null);
		notesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		notesScrollPane.setPreferredSize(new Dimension(150, 50));

		notesArea.setColumns(30);
		notesArea.setFont(new Font("Tahoma", 0, 11));
		notesArea.setLineWrap(true);
		notesArea.setRows(3);
		notesArea.setWrapStyleWord(true);
		notesArea.setName("taNotes1");
		notesScrollPane.setViewportView(notesArea);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		formPanel.add(notesScrollPane, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		innerPanel.add(formPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		borderPanel.add(innerPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(15, 15, 15, 15);
		outerPanel.add(borderPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(outerPanel, gridBagConstraints);

		// This pack sizes the empty form; the constructor packs again once the history and amount
		// are filled in.
		pack();
	}

	/**
	 * Saves the entered payment through the path that matches the document. On success it sets
	 * modified and PAID_MESSAGE and disposes; on failure the dialog stays open with its earlier
	 * modified state.
	 */
	private void onPayClicked(ActionEvent evt) {
		boolean wasModified = isModified();
		setModified(false);
		// Every path in payInvoice and payEstimate that returns false already resets the cursor,
		// so only the success path resets it here.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean saved;
		// A non-null invoice means an invoice dialog; otherwise the estimate path is used.
		if (this.invoice != null) {
			saved = payInvoice();
		}else {
			saved = payEstimate();
		}
		// keep the dialog open when the payment was not saved
		if (!saved) {
			setModified(wasModified);
			return;
		}
		setCursor(null);
		setModified(true);
		setMessage(PAID_MESSAGE);
		// The message and flag are set before dispose so they are ready to read once the dialog
		// has closed.
		dispose();
	}
	
	/**
	 * Checks the amount against the outstanding balance, saves a Payment and its InvoicePayment
	 * link, then sets is_paid on the invoice row. It returns false only when the user declines,
	 * the amount is zero or the save throws.
	 */
	private boolean payInvoice() {
		boolean isRoundedOff = this.invoice.getFlag().isTotalWithoutDecimals();
		// the invoice's total all paid, i.e. 100.10
		BigDecimal totalPaidById = InvoicePayment.getTotalPaid(Common.connection.getConnection(), this.invoice.getId(),decimals);
		// the invoice's total all, i.e. 150
		BigDecimal totalAll = this.invoice.getTotalAll().setScale(isRoundedOff ? 0 : decimals, RoundingMode.HALF_UP);
		// the currently paid amount
		BigDecimal paid = BigDecimal.ZERO;
		// Empty or non-numeric text makes the BigDecimal constructor throw, which leaves paid at
		// zero and leads to the zero warning below.
		try {paid = new BigDecimal(amountField.getText());}catch(Exception ex) {}
		// compareTo == -1 means the total is less than earlier payments plus this one: with a
		// total of 150, 100.10 already paid and 60 entered, 160.10 exceeds 150 and a confirmation
		// is asked. A total of zero or less skips the question.
		if ((totalAll.compareTo(totalPaidById.add(paid)) == -1)&&(totalAll.compareTo(BigDecimal.ZERO) == 1)) {
			if (Messages.confirmYesNo(JDialogPay.this,"<html>The total payment is greater than the invoiced amount!<br>Would you like to continue?","Confirmation") != JOptionPane.YES_OPTION) {
				// If the user declines, the field is reset to the balance still owed, such as
				// 49.90, so it can be submitted as is.
				amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
				amountField.requestFocus();
				amountField.selectAll();
				setCursor(null);
				return false;
			}
		}
		// compareTo ignores scale, so "0", "0.00" and unparsable text all match here.
		if (paid.compareTo(BigDecimal.ZERO) == 0) {
			Messages.showWarningMessage(JDialogPay.this, "The Amount Paid should not be 0.00!", "Warning");
			amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
			amountField.requestFocus();
			amountField.selectAll();
			setCursor(null);
			return false;
		}
		try {
			// The Payment is saved first so the InvoicePayment can refer to it; an exception in
			// either save shows its message and returns false.
			Payment p = new Payment();
			p.setAmount(paid);
			p.setPayDate(datePicker.getDate());
			p.setType(paymentTypeCombo.getSelectedItem().toString());
			p.setNote(notesArea.getText());
			p.save();
			
			InvoicePayment ip = new InvoicePayment();
			ip.setAmount(paid);
			ip.setInvoice(invoice);
			ip.setPayment(p);
			ip.save();
		}catch(Exception ex) {
			Messages.showCrossMessage(JDialogPay.this, ex.getMessage(), "Error");
			setCursor(null);
			return false;
		}
		
		// is_paid is set to true through an ORMLite update on the invoice id after any saved
		// payment, whether or not the balance is now covered.
		try {
			Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
			UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao.updateBuilder();
			updateBuilder.updateColumnValue("is_paid", true);
			updateBuilder.where().eq("id", this.invoice.getId());
			updateBuilder.update();
		}catch(Exception ex) {
			Messages.showCrossMessage(JDialogPay.this, ex.getMessage(), "Error");
			setCursor(null);
		}
		return true;
	}
	
	/**
	 * Follows the same steps as payInvoice, but totals and links go through EstimatePayment and
	 * the is_paid update targets EstimateEntity.
	 */
	private boolean payEstimate() {
		boolean isRoundedOff = this.estimate.getFlag().isTotalWithoutDecimals();
		// the estimate's total all paid, i.e. 100.10
		BigDecimal totalPaidById = EstimatePayment.getTotalPaid(Common.connection.getConnection(), this.estimate.getId(),decimals);
		// the estimate's total all, i.e. 150
		BigDecimal totalAll = this.estimate.getTotalAll().setScale(isRoundedOff ? 0 : decimals, RoundingMode.HALF_UP);
		// the currently paid amount
		BigDecimal paid = BigDecimal.ZERO;
		try {paid = new BigDecimal(amountField.getText());}catch(Exception ex) {}
		// Same overpayment test as for invoices: the estimate's rounded total against earlier
		// payments plus the entered amount, applied only when the total is above zero.
		if ((totalAll.compareTo(totalPaidById.add(paid)) == -1)&&(totalAll.compareTo(BigDecimal.ZERO) == 1)) {
			if (Messages.confirmYesNo(JDialogPay.this,"<html>The total payment is greater than the invoiced amount!<br>Would you like to continue?","Confirmation") != JOptionPane.YES_OPTION) {
				amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
				amountField.requestFocus();
				amountField.selectAll();
				setCursor(null);
				return false;
			}
		}
		if (paid.compareTo(BigDecimal.ZERO) == 0) {
			Messages.showWarningMessage(JDialogPay.this, "The Amount Paid should not be 0.00!", "Warning");
			amountField.setText(totalAll.subtract(totalPaidById).setScale(decimals, RoundingMode.HALF_UP).toString());
			amountField.requestFocus();
			amountField.selectAll();
			setCursor(null);
			return false;
		}
		try {
			Payment p = new Payment();
			p.setAmount(paid);
			p.setPayDate(datePicker.getDate());
			p.setType(paymentTypeCombo.getSelectedItem().toString());
			p.setNote(notesArea.getText());
			p.save();
			
			// Links the saved Payment to this estimate; an exception from either save returns
			// false and keeps the dialog open.
			EstimatePayment ep = new EstimatePayment();
			ep.setAmount(paid);
			ep.setEstimate(this.estimate);
			ep.setPayment(p);
			ep.save();
		}catch(Exception ex) {
			Messages.showCrossMessage(JDialogPay.this, ex.getMessage(), "Error");
			setCursor(null);
			return false;
		}
		
		try {
			Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
			UpdateBuilder<EstimateEntity, Integer> updateBuilder = dao.updateBuilder();
			// Sets is_paid on the estimate row after any saved payment; a failure is shown but the
			// method still returns true.
			updateBuilder.updateColumnValue("is_paid", true);
			updateBuilder.where().eq("id", this.estimate.getId());
			updateBuilder.update();
		}catch(Exception ex) {
			Messages.showCrossMessage(JDialogPay.this, ex.getMessage(), "Error");
			setCursor(null);
		}
		return true;
	}

	/**
	 * Closes without changing modified, so deletions made through history links stay reported to
	 * the owner.
	 */
	private void onCancelClicked(ActionEvent evt) {
		dispose();
	}

	/**
	 * Tells the owner whether payments were saved or deleted while the dialog was open.
	 */
	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	/**
	 * Returns PAID_MESSAGE or DELETED_MESSAGE for the last change, or null if nothing changed.
	 */
	public String getMessage() {
		return this.message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	// Variables declaration
	private JButton cancelButton;
	private JButton payButton;
	private JComboBox paymentTypeCombo;
	/**
	 * Shows HTML whose links carry invoice_id or estimate_id query parameters, which the
	 * constructor's listener turns into deletions.
	 */
	private JEditorPane historyPane;
	private JLabel payDateLabel;
	private JLabel paymentTypeLabel;
	private JLabel amountPaidLabel;
	private JLabel notesLabel;
	private JLabel titleLabel;
	private JLabel historyLabel;
	private JPanel formPanel;
	private JPanel buttonPanel;
	private JPanel outerPanel;
	private JPanel innerPanel;
	private JPanel borderPanel;
	private JPanel datePanel;
	private JPanel payHeaderPanel;
	private JPanel historyHeaderPanel;
	private JScrollPane historyScrollPane;
	private JScrollPane notesScrollPane;
	private JTextArea notesArea;
	/**
	 * Holds the amount as text; payInvoice and payEstimate parse it with the BigDecimal
	 * constructor and refill it with the outstanding balance when a payment is rejected.
	 */
	private JTextField amountField;

}
