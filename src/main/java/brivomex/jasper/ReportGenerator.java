/*
 * Builds JasperReports print output for a document and shows it in a modal preview dialog. The
 * constructor applies the document's colour style. createPrint or createPrintWithLogo then
 * rebuilds the shared jasperParams map and passes control to fillInvoiceReport (one layout per
 * sheet) or fillCombinedReport (two copies on one sheet). Both fill methods fill a compiled
 * template from the document's table data, check A5 overflow, choose a transport-label warning and
 * tidy the last page through cleanPages. When a fill yields null, createPrint changes the
 * document's page size, layout and print id and fills again. State carried between calls includes
 * jasperParams, the warning message and key, the overflow message, and the finalized and nextDoc
 * results read back after the preview closes.
 */
package brivomex.jasper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Flag;
import brivomex.beans.PageSize;
import brivomex.beans.SBDaoException;
import brivomex.entities.FlagEntity;
import brivomex.frames.JDialogError;
import brivomex.utils.SBStringUtils;

/**
 * Holds one document per instance. The fill methods write into jasperParams, so createPrint or
 * createPrintWithLogo must run first to create that map.
 */
public class ReportGenerator {

    /**
     * Copied from the viewer after the modal preview closes; showPreview uses it to decide whether
     * to reopen the preview.
     */
    private boolean finalized;
    /**
     * When true, displayText returns a run of blanks instead of the given text.
     */
    boolean inAlb = false;

    private Document document;

    /**
     * Recreated by each create call. The fill methods and cleanPages add subReportTop,
     * subReportBottom, footer_info_sb and page_count, and these entries stay in the map for later
     * refills within the same call.
     */
    public Map<String, Object> jasperParams;
    private boolean nextDoc;
    private String spareTextA = "";
    private String spareTextB = "";
    private String spareTextC = "";
    private String messageOverFlow = "";
    private FlagEntity flag;
    /**
     * Set by getJasperReportDetailIndex to a value from 1 to 4; it starts at 3.
     */
    private int detailIndex = 3;

    private static final String transportLabelWarning = "<html>This template does not support <b>transport labels</b> (e.g. e-Sugam).<br />Do you want to use it anyway?</html>";
    private static final String shippingAddressWarning = "<html>In this template, <b>transport labels</b> (e.g. e-Sugam) are shown <br />instead of the Shipping Address.<br />Do you want to use it anyway?</html>";

    /**
     * Set by the fill methods to one of the two HTML warnings, or to null when neither applies.
     */
    private String warningMessage = null; 
    /**
     * Config key that resetWarningKey switches to "false"; the fill methods set it but never clear
     * it.
     */
    private String warningKey = null;
    
    /**
     * The style colour is applied before any fill, so every print made by this instance uses the
     * document's text colour.
     */
    public ReportGenerator(Document document) {
        this.document = document;
        applyStyleTemplate();
    }

    /**
     * Returns a new empty map; the argument is not read.
     */
    private Map<String, Object> newJasperParams(Document documentStoc) {
        Map<String, Object> lparams = new HashMap<String, Object>();
        return lparams;
    }

    /**
     * The style name is "styleTemplate" followed by the layout number, so layout 2 gives
     * "styleTemplate2". Any exception is printed and swallowed, so a style problem cannot make the
     * constructor fail.
     */
    private void applyStyleTemplate() {
        try {
            JRViewerPlus.changeStyleColor("styleTemplate" + document.getLayout(), document.getColorText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when printId is neither 1 nor 2 after the page-size check, or when the fallback
     * fill also fails.
     */
    public JasperPrint createPrint(String pageSize, int printId, int layoutId, boolean showErrMessage, String copyType) {
        jasperParams = new HashMap<String, Object>();
        
        // adauga parametrii din document
        jasperParams.putAll(document.getJasperParams());
        
        // These two entries are added after the document's parameters, so they replace any entries
        // of the same name from the document.
        jasperParams.put("SUBREPORT_DIR", "./template/");
        // This call reads the latest flag from the database each time a print is created.
        jasperParams.put("show_column", getJasperReportDetailIndex());
        
        // The first label is taken as the default copy type; copy_type is passed only when the
        // caller asks for a different label.
        String[] copyTypes = Flag.getCopyTypeLabels(document.getFlag());
        if (copyType != null && !copyTypes[0].equals(copyType)) {
            jasperParams.put("copy_type", copyType);
        }
        
        JasperPrint jasperPrint = null;
        // Only A5 can use the two-copy print. For example, page size "A4" with printId 2 becomes a
        // single print through fillInvoiceReport.
        if (!pageSize.equals("A5")) {
            printId = 1;
        }
        String text = "";
        long t = System.currentTimeMillis();
        switch (printId) {
            case 1:
                jasperPrint = fillInvoiceReport(layoutId, showErrMessage);
                text = "**************** time A4: ";
                break;
            case 2:
                jasperPrint = fillCombinedReport(layoutId, showErrMessage);
                text = "**************** time A5: ";
        }
        // A single fill returns null on a JRException or on A5 overflow. The document is then
        // switched to the default page size, layout 2 and print id 1, and these changes stay on
        // the document after this call.
        if (jasperPrint == null && printId == 1) {
             
            document.setPageSize(new PageSize(PageSize.DEFAULT_ID));
            document.setLayout(2);
            document.setDocumentPrintId(1);

            jasperPrint = this.fillInvoiceReport(2, showErrMessage);
            text = "**************** time A4: ";
        }
        else if (jasperPrint == null && printId == 2) {
            document.setPageSize(new PageSize(PageSize.FALLBACK_ID));
            document.setLayout(layoutId);
            document.setDocumentPrintId(1);

            jasperPrint = this.fillInvoiceReport(layoutId, showErrMessage);
        }
        // Elapsed fill time goes to standard output, labelled by the branch taken; the label is
        // empty when no case ran.
        long t1 = System.currentTimeMillis();
        System.out.println(text + (t1 - t));
        return jasperPrint;
    }
    
    /**
     * Unlike createPrint, the document's parameters are added last here, so they can replace
     * SUBREPORT_DIR and show_column. Only printId 1 is filled; any other id returns null without a
     * fallback, and the page-size argument is not read.
     */
    public JasperPrint createPrintWithLogo(String pageSize, int printId, int layoutId, boolean showErrMessage, String logoName, String copyType) {
        
    	jasperParams = new HashMap<String, Object>();
        
        jasperParams.put("SUBREPORT_DIR", "./template/");
        jasperParams.put("show_column", getJasperReportDetailIndex());
        // adauga parametrii din document
        jasperParams.putAll(document.getJasperParams());
        // An empty logo name gives an empty title_logo; otherwise the value is the logos directory
        // followed by the file name.
        jasperParams.put("title_logo", (logoName == null || logoName.isEmpty()) ? "" : Common.logosDir + logoName);
        String[] copyTypes = Flag.getCopyTypeLabels(document.getFlag());
        if (copyType != null && !copyTypes[0].equals(copyType)) {
            jasperParams.put("copy_type", copyType);
        }
               
        JasperPrint jasperPrint = null; 
        String text = "";
        long t = System.currentTimeMillis();
        switch (printId) {
            
			case 1:
				jasperPrint = fillInvoiceReport(layoutId, showErrMessage);
				text = "**************** time A4: ";
				break;
		}
		long t1 = System.currentTimeMillis();
		System.out.println(text + (t1 - t));
		return jasperPrint;
	}

    /**
     * Expects jasperParams to exist already. Any page-size text other than "Letter" or "A5" is
     * treated as A4.
     */
    public JasperPrint fillInvoiceReport(int layoutId, boolean showErrMessage) {
        JasperPrint jasperPrint = null;
        boolean isA5 = false;
        DocumentType documentType = DocumentType.A4;
        String pageSize = document.getPageSizeText();
        if (pageSize.equals("Letter")) {
            documentType = DocumentType.LETTER;
        } else if (pageSize.equals("A4")) {
            documentType = DocumentType.A4;
        } else if (pageSize.equals("A5"))  {
            documentType = DocumentType.A5;
            isA5 = true;
        }

        // With header-on-all-pages set, "_h" is inserted before ".jasper", so a base template name
        // X becomes "X_h.jasper".
        String ftemplate = templateName(documentType.getTemplate(layoutId), document.getFlag().isHeaderOnAllPages() ? "_h" : "");
        String title = templateName(documentType.getTitleTemplate(layoutId), "");
        String bottom = templateName(documentType.getBottomTemplate(layoutId), "");

        jasperParams.put("subReportTop", title);
        // Documents of type "c" get no bottom subreport.
        jasperParams.put("subReportBottom", document.getType().equals("c") ? null : bottom);
        
        String[] columnNames = document.getColumnsNames();
        Object[][] data = document.getDataForPrint();
        // Each row of document data becomes one data-source record; the column names are the field
        // names the template reads.
        DefaultTableModel table = new DefaultTableModel(data, columnNames);

        // The footer text is filled in only for the India edition when its config value is "free";
        // otherwise it is empty.
        boolean indiaFree = Common.indiaEdition && Common.config.getValue("india").equals("free");
        jasperParams.put("footer_info_sb", indiaFree ? "Issued using Sleek Bill Free from www.invoicing-tool.example" : "");

        // A JRException returns null, which makes createPrint try its fallback. Any other
        // exception shows an error dialog and is rethrown as a RuntimeException that keeps only
        // the message.
        try {
            jasperPrint = JasperFillManager.fillReport(ftemplate, jasperParams, new JRTableModelDataSource(table));
        } catch (JRException jre) {
            jre.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }

        // For a single A5 print, overflow means more than two pages if the flag allows extra A5
        // pages, or more than one page otherwise.
        if (isA5 && exceedsA5Pages(jasperPrint, showErrMessage, false)) {
            return null;
        }

        // sets transport label warning message here
        String showTransportLabelWarning = Common.config.getValue("show_transport_label_warning"); 
        String showShippingWarning = Common.config.getValue("show_shipping_warning");
        // The cast requires the document to supply a Boolean for transport_labels_provided; a
        // missing entry means no warning.
        Object transportLabelsProvided = jasperParams.get("transport_labels_provided"); 
        
        // Layout 3 on a non-A5 page with transport labels gets the transport-label warning. Layout
        // 2 with the shipping address shown gets the shipping warning. Each warning is chosen only
        // while its config value is the string "true".
        if (transportLabelsProvided != null && (boolean)transportLabelsProvided && !isA5 && layoutId == 3 && "true".equals(showTransportLabelWarning)) {
        	warningKey = "show_transport_label_warning";
        	warningMessage = transportLabelWarning;
        }
        else if (layoutId == 2 && !isA5 && document.getFlag().isShowAddress()&& transportLabelsProvided != null && (boolean)transportLabelsProvided && "true".equals(showShippingWarning)) {
        	warningKey = "show_shipping_warning";
        	warningMessage = shippingAddressWarning;
        }
        else {
        	// Only the message is cleared; warningKey keeps whatever an earlier fill set.
        	warningMessage = null;
        }
        
        // cleanPages may fill the report again and may change the last table row, so the value
        // returned here can be a different print.
        jasperPrint = cleanPages(ftemplate, jasperPrint, table, true);
        
        return jasperPrint;
    }

    /**
     * Fills the template three times: two separate copies and a DOUBLE_A5 container. It then moves
     * the first-page elements of each copy onto the container's first page, one copy in the upper
     * half and one in the lower half. "Letter" is not recognised here, so it keeps the A5
     * templates but skips the A5 overflow check.
     */
    public JasperPrint fillCombinedReport(int layoutId, boolean showErrMessage) {
        boolean isA5 = false;
        JasperPrint jasperPrint = null;
        JasperPrint jasperPrint1 = null;
        JasperPrint jasperPrint2 = null;
        DocumentType documentType = DocumentType.A5;
        String pageSize = document.getPageSizeText();
        if (pageSize.equals("A4")) {
            documentType = DocumentType.A4;
        } else if (pageSize.equals("A5")) {
            documentType = DocumentType.A5;
            isA5 = true;
        }

        String ftemplate = templateName(documentType.getTemplate(layoutId), document.getFlag().isHeaderOnAllPages() ? "_h" : "");
        String title = templateName(documentType.getTitleTemplate(layoutId), "");
        String bottom = templateName(documentType.getBottomTemplate(layoutId), "");

        jasperParams.put("subReportTop", title);

        jasperParams.put("subReportBottom", document.getType().equals("c") ? null : bottom);
        
        String[] columnNames = document.getColumnsNames();
        Object[][] data = document.getDataForPrint();
        DefaultTableModel table = new DefaultTableModel(data, columnNames);

        boolean indiaFree = Common.indiaEdition && Common.config.getValue("india").equals("free");
        jasperParams.put("footer_info_sb", indiaFree ? "Issued using Sleek Bill Free from www.invoicing-tool.example" : "");

        try {
            jasperPrint1 = JasperFillManager.fillReport(ftemplate, jasperParams, new JRTableModelDataSource(table));
        } catch (JRException jre) {
            jre.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }

        // With twoA5 set to true, any result longer than one page counts as overflow, whether or
        // not extra A5 pages are allowed.
        if (isA5 && exceedsA5Pages(jasperPrint1, showErrMessage, true)) {
            return null;
        }
        
        // sets transport label warning message here
        String showTransportLabelWarning = Common.config.getValue("show_transport_label_warning"); 
        String showShippingWarning = Common.config.getValue("show_shipping_warning");
        Object transportLabelsProvided = jasperParams.get("transport_labels_provided"); 
        
        if (transportLabelsProvided != null && (boolean)transportLabelsProvided && !isA5 && layoutId == 3 && "true".equals(showTransportLabelWarning)) {
        	warningKey = "show_transport_label_warning";
        	warningMessage = transportLabelWarning;
        }
        else if (layoutId == 2 && !isA5 && document.getFlag().isShowAddress()&& transportLabelsProvided != null && (boolean)transportLabelsProvided && "true".equals(showShippingWarning)) {
        	warningKey = "show_shipping_warning";
        	warningMessage = shippingAddressWarning;
        }
        else {
        	warningMessage = null;
        }
       
        jasperPrint1 = cleanPages(ftemplate, jasperPrint1, table, true);
        try {
            // The second copy uses the same parameters and table. Any "1" that cleanPages wrote
            // into the last row, and the page_count it stored, therefore also affect this fill.
            jasperPrint2 = JasperFillManager.fillReport(ftemplate, jasperParams, new JRTableModelDataSource(table));
        } catch (Exception e) {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }
        jasperPrint2 = cleanPages(ftemplate, jasperPrint2, table, true);
        // The container template also takes the "_h" suffix when headers are shown on all pages.
        ftemplate = templateName(DocumentType.DOUBLE_A5.getTemplate(), document.getFlag().isHeaderOnAllPages() ? "_h" : "");

        try {
            jasperPrint = JasperFillManager.fillReport(ftemplate, jasperParams, new JRTableModelDataSource(table));
        } catch (JRException e) {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }

        // For layout 3 the upper copy moves 10 units up, and the lower copy is placed at 421 minus
        // 20. For other layouts the lower copy is placed at 421 minus 10, and the upper copy keeps
        // its Y.
        int ySub = 0;
        if (layoutId == 3) {
            ySub = 10;
        }
        List pages = jasperPrint.getPages();
        
        // Only the first page of the container and of each copy is used; elements on later pages
        // are dropped.
        JRPrintPage targetPage = (JRPrintPage) pages.get(0);

        List copyPages = jasperPrint1.getPages();
        List elements = ((JRPrintPage) copyPages.get(0)).getElements();
        for (int j = 0; j < elements.size(); j++) {
            JRPrintElement e = (JRPrintElement) elements.get(j);
            // Elements are moved and changed in place; the copy prints are not used after this
            // point.
            e.setY(e.getY() - ySub);
            targetPage.addElement(e);
        }

        // Example: for layout 2 ySub becomes 10, so an element at Y 30 in the second copy lands at
        // 30 + 421 - 10 = 441.
        ySub += 10;
        int y = 421;

        copyPages = jasperPrint2.getPages();
        elements = ((JRPrintPage) copyPages.get(0)).getElements();
        for (int j = 0; j < elements.size(); j++) {
            JRPrintElement e = (JRPrintElement) elements.get(j);
            e.setY(e.getY() + y - ySub);
            targetPage.addElement(e);
        }

        return jasperPrint;
    }

    /**
     * Looks for an exact name match, since compareTo returns 0 only for equal strings. If no style
     * matches, it throws a plain Exception carrying the name.
     */
    public JRStyle findStyle(JasperReport jasperReport, String styleName) throws Exception {
        JRStyle[] styles = jasperReport.getStyles();
        for (JRStyle jrStyle : styles) {
            if (jrStyle.getName().compareTo(styleName) == 0) {
                return jrStyle;
            }
        }
        throw new Exception("Nu s-a gasit stilul cu numele: " + styleName);
    }

    /**
     * Builds the print, shows it in a modal dialog and reads the viewer's results once the dialog
     * closes. It calls itself again when finalizing changed the document number.
     */
    public void showPreview() {
        try {
            FlagEntity currentFlag = document.getFlag();
            String copyType = null;
            // The second copy label is used only with this option on, for invoices or for
            // quotations of type "c"; otherwise copyType stays null and no copy_type is passed.
            boolean showCopy = currentFlag.isOdtActivated() && ("invoice".equals(document.getDocumentTypeName()) || 
                        ("quotation".equals(document.getDocumentTypeName()) && "c".equals(document.getType())));
            if (showCopy) {
                String[] copyTypes = Flag.getCopyTypeLabels(currentFlag);
                copyType = copyTypes[1];
            }
            JasperPrint jasperPrint = createPrint(document.getPageSizeText(), document.getDocumentPrintId(),
                    document.getLayout(), true, copyType);
            // Thrown only to reach the catch below, which tells the user.
            if (jasperPrint == null) {
                throw new JRException("Error invoice!");
            }

            // The dialog is modal, so setVisible further down blocks until the user closes it.
            final JDialog viewer = new JDialog(Common.getMainFrame(), "Preview " + SBStringUtils.capitalize(JRViewerPlus.describeDocumentType(document)), true);

            // invokeLater runs the overflow notice after the modal dialog is showing, on top of
            // it. The notice then clears the message so it is not shown again.
            if (!messageOverFlow.isEmpty()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        Messages.showInfoHtmlMessage(viewer, messageOverFlow, "Overflow");
                        messageOverFlow = "";
                    }
                });
            }
            viewer.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint, document, viewer, this);

            viewer.setResizable(false);
            // The dialog fills the screen width and 95% of its height; for example, a 1920 by 1080
            // screen gives 1920 by 1026.
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            viewer.setPreferredSize(new Dimension(dim.width, dim.height * 95 / 100));
            viewer.setResizable(true);
            jasperViewer.revalidate();
            viewer.getContentPane().add(jasperViewer);
            viewer.pack();
            viewer.setLocationRelativeTo(null);

            // The number is saved before the dialog opens so it can be compared after the viewer
            // has finalized the document.
            String nrInit = document.getNumber();

            viewer.setVisible(true);

            finalized = jasperViewer.isFinalized();
            nextDoc = jasperViewer.isNextDoc();

            // A finalized document that received a new number is previewed again, now with that
            // number.
            if (document.getNumber() != null && !document.getNumber().equals(nrInit) && finalized) {
                showPreview();
            }
        } catch (JRException ex) {
            ex.printStackTrace();
            Messages.showCrossMessage(Common.getMainFrame(), ex.getMessage(), "Error");
        }
    }

    /**
     * inAlb takes priority and returns 24 spaces; null or empty text becomes " -".
     */
    private String displayText(String text) {
        if (inAlb) {
            return "                        ";
        }
        if (text == null || text.equals("")) {
            return " -";
        }
        return text;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public boolean isNextDoc() {
        return nextDoc;
    }

    /**
     * Works only on the last page. If that page holds no detail rows and the report has more
     * pages, the last table row is marked and the report is filled once more. It then removes
     * horizontal_line_1 elements, and on a one-page report it also removes page-number elements.
     */
    private JasperPrint cleanPages(String ftemplate, JasperPrint jasperPrint, DefaultTableModel articles, boolean procLastPage) {
        if (jasperPrint == null) {
            return jasperPrint;
        }
        List pages = jasperPrint.getPages();
        
        int nrPages = pages.size();
        if (nrPages == 0) {
            return jasperPrint;
        }
        
        // Stored before any refill, so the second fill sees the page count of the first.
        jasperParams.put("page_count", nrPages);
        
        JRPrintPage lastPage = (JRPrintPage) pages.get(nrPages - 1);

        List elements = lastPage.getElements();
        int detailHeight = 0;
        int yHeader = 0;
        int yGroupFooter = 0;
        int yPageFooter = 0;

        List<JRPrintElement> verticalLineGroup = new ArrayList<JRPrintElement>();
        List<JRPrintElement> columnFooterLines = new ArrayList<JRPrintElement>();
        List<JRPrintElement> horizontalFooterLines = new ArrayList<JRPrintElement>(); // horizontal lines
        List<JRPrintElement> pageNumberElements = new ArrayList<JRPrintElement>(); // page number elements, removed on a single page
        for (int j = 0; j < elements.size(); j++) {
            JRPrintElement e = (JRPrintElement) elements.get(j);
            // Elements without a key and the title_height marker are skipped.
            if (e.getKey() == null || e.getKey().equals("title_height")) {
                continue;
            }
            // Key checks run in order: a key containing "_articol" or "vertical_line_" is kept
            // even if it also contains "horizontal_line_1".
            if (e.getKey().equals("header_height")) {
                yHeader = e.getY() + e.getHeight();
            } else if (e.getKey().equals("detail_height")) {
                // Adds up the heights of every detail_height element; zero means no detail row
                // reached the last page.
                detailHeight += e.getHeight();
            } else if (e.getKey().equals("subreport-bottom")) {
                yGroupFooter = e.getY();
            } else if (e.getKey().equals("page_footer_height")) {
                yPageFooter = e.getY();
            } else if (e.getKey().contains("_articol") || 
            		e.getKey().contains("vertical_line_")) {
                // article and vertical lines are left in place
            } else if (e.getKey().contains("horizontal_line_1")) {
            	horizontalFooterLines.add(e);
            } else if (e.getKey().contains("page_number")) {
                pageNumberElements.add(e);
            }
        }
        
        // procLastPage is false on the recursive call, so the report is filled again at most once.
        if (detailHeight == 0 && nrPages > 1 && procLastPage) {
            Vector data = articles.getDataVector();
            if (data.size() > 0) {
                Vector lastRow = (Vector) data.get(data.size() - 1);
                // This writes into the caller's table model. fillCombinedReport's later fills
                // therefore see the "1" in the last column of the last row.
                lastRow.set(lastRow.size() - 1, "1");
                System.out.println("page break: ");
                try {
                    long t = System.currentTimeMillis();
                    jasperPrint = JasperFillManager.fillReport(ftemplate, jasperParams, new JRTableModelDataSource(articles));
                    long t1 = System.currentTimeMillis();
                    System.out.println("refill: " + (t1 - t));
                    return cleanPages(ftemplate, jasperPrint, articles, false);
                } catch (JRException e) {
                    e.printStackTrace();
                    new JDialogError(null, e).setVisible(true);
                    throw new RuntimeException(e.getMessage());
                }

            }
        }
        
        for (JRPrintElement jrPrintElement : columnFooterLines) {
            elements.remove(jrPrintElement);
        }
        
        for (JRPrintElement jrPrintElement : horizontalFooterLines) {
        	// remove bottom horizontal lines
        	elements.remove(jrPrintElement);
        }
        
        // A single-page report shows no page numbers.
        if (nrPages == 1) {
            // one page only
        	for (JRPrintElement jrPrintElement: pageNumberElements) {
                elements.remove(jrPrintElement);
            }
        }

        return jasperPrint;
    }

    /**
     * Repositions keyed "_footer" elements on every page except the last, using the Y and height
     * given and the current detailIndex.
     */
    @Deprecated
    private void resolveBottomLines(JasperPrint jasperPrint, int y, int height) {
        long t = System.currentTimeMillis();
        int leftMargin = jasperPrint.getLeftMargin();
        int detailIndex = this.detailIndex;
        List pages = jasperPrint.getPages();
        for (int i = 0; i < pages.size() - 1; i++) {
            JRPrintPage page = (JRPrintPage) pages.get(i);
            List elements = page.getElements();
            int x = 0;
            for (int j = 0; j < elements.size(); j++) {
                JRPrintElement element = (JRPrintElement) elements.get(j);
                if (element.getKey() == null) {
                    continue;
                }

                if (element.getKey().contains("_footer")) {
                    positionElement(element, detailIndex, x, y, height, leftMargin);
                }

            }
        }
        long t1 = System.currentTimeMillis();
        System.out.println("resolveBottomLines: " + (t1 - t));
    }

    @Deprecated
    private void resolveBottomArticles(ArrayList<JRPrintElement> verticalLineGroup, int leftMargin, int y, int height) {
        long t = System.currentTimeMillis();
        int detailIndex = this.detailIndex;
        int x = 0;
        for (JRPrintElement element : verticalLineGroup) {
            if (element.getKey() == null) {
                continue;
            }
            positionElement(element, detailIndex, x, y, height, leftMargin);
        }
        long t1 = System.currentTimeMillis();
        System.out.println("resolveBottomArticol: " + (t1 - t));
    }

    @Deprecated
    private void positionElement(JRPrintElement element, int detailIndex, int x, int y, int height, int leftMargin) {
        if (!element.getKey().contains("horizontal_line_1")) {
            element.setY(y);
            element.setHeight(height);
        }

        if (detailIndex > 1) {
            x = element.getX();
            if (element.getKey().contains("_2_")) {
                switch (detailIndex) {
                    case 1:
                    case 2:
                    case 3:
                        x = 40;
                        break;
                    case 4:
                        x = 30;
                        break;
                }
                element.setX(x + leftMargin);
            } else if (element.getKey().contains("_3_")) {
                switch (detailIndex) {
                    case 1:
                    case 2:
                    case 3:
                        x = 281;
                        break;
                    case 4:
                        x = 246;
                        break;
                }
                element.setX(x + leftMargin);
            } else if (element.getKey().contains("_4_")) {
                switch (detailIndex) {
                    case 1:
                        x = 371;
                        break;
                    case 2:
                        x = 402;
                        break;
                    case 3:
                        x = 346;
                        break;
                    case 4:
                        x = 346;
                        break;
                }
                element.setX(x + leftMargin);
            } else if (element.getKey().contains("_5_")) {
                switch (detailIndex) {
                    case 1:
                        x = 465;
                        break;
                    case 2:
                        x = 475;
                        break;
                    case 3:
                        x = 416;
                        break;
                    case 4:
                        x = 416;
                        break;
                }
                element.setX(x + leftMargin);
            } else if (element.getKey().contains("_6_")) {
                switch (detailIndex) {
                    case 1:
                        x = -10;
                        break;
                    case 2:
                        x = -10;
                        break;
                    case 3:
                        x = 480;
                        break;
                    case 4:
                        x = 482;
                        break;
                }
                element.setX(x + leftMargin);
            }

        }
    }

    @Deprecated
    public int getJasperReportDetailIndex() {
        try {
            flag = Flag.findLatest(Common.connection.getConnection());
        } catch (SBDaoException ex) {
            Logger.getLogger(ReportGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(ReportGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

        detailIndex = 1 + (flag.isShowUmColumn() ? 1 : 0) + (flag.isShowTaxColumn() ? 2 : 0);
        return detailIndex;
    }

    /**
     * Appends the suffix and then ".jasper", so ("X", "") gives "X.jasper".
     */
    private String templateName(String fileName, String suffix) {
        return fileName + suffix + ".jasper";
    }

    /**
     * A null print always counts as overflow. When extra A5 pages are allowed, the page limit is 1
     * for the two-copy print and 2 for a single print; otherwise the limit is 1.
     */
    private boolean exceedsA5Pages(JasperPrint jasperPrint, boolean showErrMessage, boolean twoA5) {
        if (document.getFlag().isAllowA5MorePages() && (jasperPrint == null || (jasperPrint.getPages().size() > 1 && twoA5) || (jasperPrint.getPages().size() > 2 && !twoA5))) {
            buildOverflowMessage(showErrMessage);
            return true;
        } else if (!document.getFlag().isAllowA5MorePages() && (jasperPrint == null || jasperPrint.getPages().size() > 1)) {
            buildOverflowMessage(showErrMessage);
            return true;
        }
        return false;
    }
    
    /**
     * Writing "false" makes the "true" check in the fill methods fail, so this warning stays
     * hidden afterwards. The key is cleared, so a second call does nothing.
     */
    public void resetWarningKey() {
    	if (warningKey != null) {
    		Common.config.setValue(warningKey, "false");
    		warningKey = null;
    	}
    }

    /**
     * Only stores the HTML text; showPreview displays it and then clears it. When showErrMessage
     * is false, any existing message is left as it is.
     */
    private void buildOverflowMessage(boolean showErrMessage) {
        if (!showErrMessage) return;         
        messageOverFlow = "<HTML><b>The current amount of data does not fit the A5 format.</b><br>"
                + "Note: If you still want the document in a small format,<br>please visit this "
                + "<a href=\"https://www.invoicing-tool.example/small-invoice-format-solution.html"
                + "\"> dedicated FAQ page for possible solutions</a>.</HTML>";
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Fills the default template with empty parameters and an empty table, and the result is
     * discarded. It uses no instance state; a JRException shows an error dialog and is rethrown as
     * a RuntimeException.
     */
    public static void fillDefaultReport() {
        String ftemplate;

        try {
            ftemplate = DocumentType.DEFAULT.getTemplate() + ".jasper";
            JasperFillManager.fillReport(ftemplate, new HashMap(), new JRTableModelDataSource(new DefaultTableModel()));
        } catch (JRException e) {
            e.printStackTrace();
            new JDialogError(null, e).setVisible(true);
            throw new RuntimeException(e.getMessage());
        }
    }

    public boolean isInAlb() {
        return inAlb;
    }

    public void setInAlb(boolean inAlb) {
        this.inAlb = inAlb;
    }

	/**
	 * Returns an empty string when no overflow has been recorded or after showPreview has
	 * displayed the message.
	 */
	public String getMessageOverFlow() {
		return messageOverFlow;
	}

	public void setMessageOverFlow(String messageOverFlow) {
		this.messageOverFlow = messageOverFlow;
	}

	/**
	 * Returns null when the last fill chose no warning, or before any fill.
	 */
	public String getWarningMessage() {
		return warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}
    
}
