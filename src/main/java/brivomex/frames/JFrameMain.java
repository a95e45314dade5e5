/*
 * Shows the invoices or the estimates, as chosen in the combo box, through a table model that
 * loads them from the database. That model is wrapped in an SBPagingModel, which splits the list
 * into pages and adds totals rows after each page's data rows. Menu items and buttons run their
 * actions through the item and button helpers, and the button helper refreshes the page label
 * afterwards. Preview, Pay and the company details rebuild the list with loadList(true), which
 * keeps the user's page and row. Import and export go through a file chooser limited to .xls files
 * and the Import and Export classes.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.entities.ClientEntity;
import brivomex.entities.ProductEntity;
import brivomex.excel.Export;
import brivomex.excel.Import;
import brivomex.excel.NameType;
import brivomex.frames.records.EstimatesTableModel;
import brivomex.frames.records.InvoicesTableModel;
import brivomex.jasper.Document;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ExtensionFileFilter;
import brivomex.swingutils.SBAbstractTableModel;
import brivomex.swingutils.pm.SBPagingModel;

/**
 * The main window: the invoices or estimates list, 50 to a page with its totals, Preview and Pay
 * on the selected document, and menus for the company details and the Excel import and export.
 */
public class JFrameMain extends JFrame {

    /**
     * Items of the documents combo; showsInvoices compares the selection with INVOICES, so any
     * other item means estimates.
     */
    private static final String INVOICES = "Invoices";
    private static final String ESTIMATES = "Estimates";

    private final JComboBox<String> documentsCombo = new JComboBox<String>(new String[]{INVOICES, ESTIMATES});
    private final JTable documentsTable = new JTable();
    private final JLabel pageLabel = new JLabel();
    /**
     * Both are replaced on every loadList. pagingModel wraps listModel and is the model the table
     * shows, so row and page lookups must go through it.
     */
    private SBAbstractTableModel listModel;
    private SBPagingModel pagingModel;

    public JFrameMain() {
        super();
        setName("mainFrame");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        updateTitle();

        JMenuBar menuBar = new JMenuBar();
        JMenu companyMenu = new JMenu("Company");
        companyMenu.add(item("Company details...", "companyDetailsItem", new Runnable() {
            @Override
            public void run() {
                editCompanyDetails();
            }
        }));
        menuBar.add(companyMenu);
        JMenu importMenu = new JMenu("Import");
        importMenu.add(item("Clients...", "importClientsItem", new Runnable() {
            @Override
            public void run() {
                importSheet(true);
            }
        }));
        importMenu.add(item("Products...", "importProductsItem", new Runnable() {
            @Override
            public void run() {
                importSheet(false);
            }
        }));
        menuBar.add(importMenu);
        JMenu exportMenu = new JMenu("Export");
        exportMenu.add(item("Clients...", "exportClientsItem", new Runnable() {
            @Override
            public void run() {
                export(ExportKind.CLIENTS);
            }
        }));
        exportMenu.add(item("Products...", "exportProductsItem", new Runnable() {
            @Override
            public void run() {
                export(ExportKind.PRODUCTS);
            }
        }));
        exportMenu.add(item("Listed invoices...", "exportInvoicesItem", new Runnable() {
            @Override
            public void run() {
                export(ExportKind.INVOICES);
            }
        }));
        exportMenu.add(item("Listed estimates...", "exportEstimatesItem", new Runnable() {
            @Override
            public void run() {
                export(ExportKind.ESTIMATES);
            }
        }));
        exportMenu.addSeparator();
        exportMenu.add(item("Clients header sheet...", "exportClientsHeaderItem", new Runnable() {
            @Override
            public void run() {
                export(ExportKind.CLIENTS_HEADER);
            }
        }));
        exportMenu.add(item("Sample products sheet...", "exportSampleProductsItem", new Runnable() {
            @Override
            public void run() {
                export(ExportKind.SAMPLE_PRODUCTS);
            }
        }));
        menuBar.add(exportMenu);
        setJMenuBar(menuBar);

        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        documentsCombo.setName("documentsCombo");
        documentsCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Switching kind starts at the first page with no selection, because the old page
                // and row refer to the other list.
                loadList(false);
            }
        });
        topPanel.add(documentsCombo);
        topPanel.add(button("Preview", "previewButton", new Runnable() {
            @Override
            public void run() {
                previewSelected();
            }
        }));
        topPanel.add(button("Pay", "payButton", new Runnable() {
            @Override
            public void run() {
                paySelected();
            }
        }));

        documentsTable.setName("documentsTable");
        documentsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns keep the widths set in loadList, and the table scrolls sideways instead of
        // squeezing them.
        documentsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JPanel pagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        pagePanel.add(button("<<", "firstPageButton", new Runnable() {
            @Override
            public void run() {
                // Paging buttons change only the offset of the current model; the label refresh
                // comes from the button helper.
                pagingModel.firstPage();
            }
        }));
        pagePanel.add(button("<", "previousPageButton", new Runnable() {
            @Override
            public void run() {
                pagingModel.previousPage();
            }
        }));
        pageLabel.setName("pageLabel");
        pagePanel.add(pageLabel);
        pagePanel.add(button(">", "nextPageButton", new Runnable() {
            @Override
            public void run() {
                pagingModel.nextPage();
            }
        }));
        pagePanel.add(button(">>", "lastPageButton", new Runnable() {
            @Override
            public void run() {
                pagingModel.lastPage();
            }
        }));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(documentsTable), BorderLayout.CENTER);
        getContentPane().add(pagePanel, BorderLayout.SOUTH);

        // The first load runs before sizing, so the table has its model and column widths when the
        // frame appears.
        loadList(false);
        setSize(1250, 700);
        setLocationRelativeTo(null);
    }

    private JMenuItem item(String text, String name, final Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.setName(name);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action.run();
            }
        });
        return item;
    }

    private JButton button(String text, String name, final Runnable action) {
        JButton button = new JButton(text);
        button.setName(name);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Every button updates the page label after its action; the paging buttons rely on
                // this because they do not call loadList.
                action.run();
                updatePageLabel();
            }
        });
        return button;
    }

    private boolean showsInvoices() {
        return INVOICES.equals(documentsCombo.getSelectedItem());
    }

    private void updateTitle() {
        setTitle("BrivoMex" + (Common.companyDetails != null ? " - " + Common.companyDetails.getName() : ""));
    }

    /**
     * Reads the list again from the database. With keepPage the same page and row stay shown when
     * they still exist.
     */
    private void loadList(boolean keepPage) {
        // The page is kept only with keepPage and an existing paging model. For example, offset 3
        // is restored below if the new list still has at least 4 pages; otherwise the first page
        // shows.
        int page = (keepPage && pagingModel != null) ? pagingModel.getPageOffset() : 0;
        int row = keepPage ? documentsTable.getSelectedRow() : -1;
        try {
            // A fresh model reads every document again, so changes made elsewhere show up.
            listModel = showsInvoices() ? new InvoicesTableModel() : new EstimatesTableModel();
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showCrossMessage(this, ex.getMessage(), "Error");
            // On failure the previous models stay in place and the table is left as it was.
            return;
        }
        pagingModel = new SBPagingModel(listModel, true,
                showsInvoices() ? InvoicesTableModel.DOCUMENT_LABEL : EstimatesTableModel.DOCUMENT_LABEL);
        if (page < pagingModel.getPageCount()) {
            pagingModel.setPageOffset(page);
        }
        documentsTable.setModel(pagingModel);
        // Widths are applied to columns by index, so the array must not be longer than the table's
        // column count.
        int[] widths = pagingModel.getPreferredColumnWidths();
        for (int i = 0; i < widths.length; i++) {
            documentsTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
        }
        // The old row is selected again only if it is a data row of the new page; a totals row, or
        // a row past the end, leaves no selection.
        if (row >= 0 && row < pagingModel.getPageRowCount()) {
            documentsTable.setRowSelectionInterval(row, row);
        }
        updatePageLabel();
    }

    private void updatePageLabel() {
        // Offsets start at zero, so offset 2 of 5 pages reads Page 3 of 5; an empty list reads
        // Page 0 of 0 rather than Page 1 of 0.
        pageLabel.setText("Page " + (pagingModel.getPageCount() == 0 ? 0 : pagingModel.getPageOffset() + 1)
                + " of " + pagingModel.getPageCount());
    }

    /**
     * @return the document of the selected row, or null (with a message) when no document row is
     * selected
     */
    private Document selectedDocument() {
        int row = documentsTable.getSelectedRow();
        // the rows after the page's data rows are the totals
        if (row < 0 || row >= pagingModel.getPageRowCount()) {
            Messages.showInfoMessage(this, "Please select a document from the list!", "Info");
            return null;
        }
        try {
            // Maps the row on the current page to its document's id, then loads the whole invoice
            // or estimate with that id.
            int id = pagingModel.getId(row);
            return showsInvoices() ? Invoice.loadById(Common.connection.getConnection(), id)
                    : Estimate.loadById(Common.connection.getConnection(), id);
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showCrossMessage(this, ex.getMessage(), "Error");
            return null;
        }
    }

    private void previewSelected() {
        Document document = selectedDocument();
        if (document != null) {
            // a stored estimate has no print id: preview it one per sheet
            if (document.getDocumentPrintId() == null || document.getDocumentPrintId() == 0) {
                document.setDocumentPrintId(1);
            }
            new ReportGenerator(document).showPreview();
            // a draft may have been finalized from the preview
            loadList(true);
        }
    }

    private void paySelected() {
        Document document = selectedDocument();
        if (document == null) {
            return;
        }
        // The dialog is modal, so setVisible returns only once it is closed; the list is reloaded
        // and the dialog's message shown only when it reports a change.
        JDialogPay dialog = new JDialogPay((Dialog) null, true, document);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isModified()) {
            loadList(true);
            Messages.showTickMessage(this, dialog.getMessage(), "Info");
        }
    }

    private void editCompanyDetails() {
        // Modal, so the title and list refresh below run after the dialog closes, whether or not
        // anything was saved.
        JDialogCreateCompany dialog = new JDialogCreateCompany(this, true, Common.connection, Common.companyDetails);
        dialog.setVisible(true);
        // a renamed company is reloaded by the dialog
        updateTitle();
        loadList(true);
    }

    private File chooseFile(boolean save, String fileName) {
        // A new chooser is made on each call, so it opens in the default folder rather than the
        // last one used.
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new ExtensionFileFilter("Excel files (*.xls)", new String[]{"xls"}));
        if (fileName != null) {
            chooser.setSelectedFile(new File(fileName));
        }
        int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // Only saved files get the extension: report becomes report.xls, while Report.XLS is kept
        // because the check ignores case.
        if (save && !file.getName().toLowerCase().endsWith(".xls")) {
            file = new File(file.getPath() + ".xls");
        }
        return file;
    }

    private void importSheet(boolean clients) {
        // An open dialog with no suggested name; a cancelled chooser ends the import without a
        // message.
        File file = chooseFile(false, null);
        if (file == null) {
            return;
        }
        try {
            if (clients) {
                // If either call throws, its message is shown and the success note is skipped.
                Import.importClients(file);
            } else {
                Import.importProducts(file);
            }
            Messages.showTickMessage(this, (clients ? "The clients were" : "The products were") + " imported successfully!", "Import");
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showCrossMessage(this, ex.getMessage(), "Error");
        }
    }

    private enum ExportKind {
        CLIENTS("clients.xls"), PRODUCTS("products.xls"), INVOICES("invoices.xls"), ESTIMATES("estimates.xls"),
        CLIENTS_HEADER("clients_header.xls"), SAMPLE_PRODUCTS("sample_products.xls");

        /**
         * Suggested to the save chooser as the default file name.
         */
        final String fileName;

        ExportKind(String fileName) {
            this.fileName = fileName;
        }
    }

    private void export(ExportKind kind) {
        File file = chooseFile(true, kind.fileName);
        if (file == null) {
            return;
        }
        // With stock enabled, both the product export and the sample sheet use
        // NameType.productStockColumns instead of productColumns.
        ArrayList<NameType> productColumns = Common.isStockEnabled() ? NameType.productStockColumns : NameType.productColumns;
        // Formatted once with Common.dateFormat and passed only to the invoice and estimate
        // exports.
        String currentDate = Common.dateFormat.format(new Date());
        try {
            switch (kind) {
                case CLIENTS:
                    Export.exportClients(file, NameType.clientColumns, allIds(ClientEntity.class));
                    break;
                case PRODUCTS:
                    Export.exportProducts(file, productColumns, allIds(ProductEntity.class));
                    break;
                case INVOICES:
                    // A new table model reads its list again, so the export covers every listed
                    // document, not just the shown page, and does not depend on which kind the
                    // combo shows.
                    Export.exportInvoices(file, NameType.invoiceColumns, listedIds(new InvoicesTableModel()), currentDate);
                    break;
                case ESTIMATES:
                    Export.exportEstimates(file, NameType.estimateColumns, listedIds(new EstimatesTableModel()), currentDate);
                    break;
                case CLIENTS_HEADER:
                    Export.exportHeaders(file, NameType.clientColumns, "Clients");
                    break;
                // Only SAMPLE_PRODUCTS reaches the default branch.
                default:
                    Export.exportSampleProducts(file, productColumns);
            }
            Messages.showTickMessage(this, "The file " + file.getName() + " was saved successfully!", "Export");
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showCrossMessage(this, ex.getMessage(), "Error");
        }
    }

    private static ArrayList<Integer> listedIds(SBAbstractTableModel model) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Reads the given model's rows directly, not through a paging model, so rows on all pages
        // are included.
        for (int i = 0; i < model.getRowCount(); i++) {
            ids.add(model.getId(i));
        }
        return ids;
    }

    private static <T> ArrayList<Integer> allIds(Class<T> entityClass) throws Exception {
        // Loads every entity of the class and keeps only the id the DAO extracts from it; an empty
        // table gives an empty list. Database errors reach export, which shows them.
        Dao<T, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), entityClass);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (T entity : dao.queryForAll()) {
            ids.add(dao.extractId(entity));
        }
        return ids;
    }
}
