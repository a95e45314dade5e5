package brivomex.jasper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseStyle;
import net.sf.jasperreports.engine.util.JRColorUtil;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.swing.JRViewerToolbar;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.entities.FlagEntity;
import brivomex.utils.SBStringUtils;

/**
 * JasperReports' viewer (print, save, zoom, pages) with a Finalize button for drafts, the
 * template warning of the ReportGenerator, and the document's save folder.
 */
public class JRViewerPlus extends JRViewer {

    private final Document document;
    private final JDialog dialog;
    private boolean finalized = false;

    public JRViewerPlus(JasperPrint jasperPrint, Document document, JDialog dialog, final ReportGenerator generator) {
        super(jasperPrint);
        this.document = document;
        this.dialog = dialog;

        File saveFolder = new File(document.getSaveFilePath());
        if (saveFolder.isDirectory()) {
            ((Toolbar) tlbToolBar).setLastFolder(saveFolder);
        }
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                File folder = ((Toolbar) tlbToolBar).getLastFolder();
                if (folder != null) {
                    JRViewerPlus.this.document.setSaveFilePath(folder.getPath());
                }
            }
        });

        if (document.isDraft()) {
            JButton finalizeButton = new JButton("Finalize");
            finalizeButton.setName("finalize");
            finalizeButton.setToolTipText("Finalize this draft " + describeDocumentType(document));
            finalizeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    finalizeDocument();
                }
            });
            tlbToolBar.add(finalizeButton);
        }

        final String warning = generator.getWarningMessage();
        if (warning != null) {
            // Queued, so it shows over the preview once the modal dialog is up.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showTemplateWarning(warning, generator);
                }
            });
        }
    }

    @Override
    protected JRViewerToolbar createToolbar() {
        return new Toolbar(viewerContext);
    }

    /**
     * Asks whether to use a template that does not show everything; No closes the preview. The
     * check box turns the warning off for good.
     */
    private void showTemplateWarning(String warning, ReportGenerator generator) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(warning));
        JCheckBox dontShow = new JCheckBox("Do not show this message again");
        dontShow.setName("dontShowAgain");
        panel.add(dontShow);
        int answer = Messages.confirmYesNoObject(dialog, panel, "Template");
        if (dontShow.isSelected()) {
            generator.resetWarningKey();
        }
        if (answer == Messages.NO_OPTION) {
            dialog.dispose();
        }
    }

    /**
     * Stores the draft's own row as final (same id, same lines) and closes the preview.
     */
    private void finalizeDocument() {
        document.setDraft(false);
        try {
            if (document instanceof Invoice) {
                ((Invoice) document).createDao();
                ((Invoice) document).updateRecord();
            } else {
                ((Estimate) document).initDao();
                ((Estimate) document).update();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            document.setDraft(true);
            Messages.showCrossMessage(dialog, "The " + describeDocumentType(document)
                    + " could not be saved: " + ex.getMessage(), "Finalize");
            return;
        }
        finalized = true;
        dialog.dispose();
    }

    public boolean isFinalized() {
        return finalized;
    }

    /**
     * No screen here issues a next document from the preview.
     */
    public boolean isNextDoc() {
        return false;
    }

    /**
     * Name of the document's kind as its flag labels it, e.g. "Tax Invoice" or "Delivery
     * Challan"; the document type name when the flag has no label for it.
     */
    public static String describeDocumentType(Document document) {
        FlagEntity flag = document.getFlag();
        String type = document.getType();
        String label;
        if (Invoice.DOCUMENT_TYPE_NAME.equals(document.getDocumentTypeName())) {
            if (Invoice.TYPE_TAX_INVOICE.equals(type)) {
                label = flag.getTaxInvoiceLabel();
            } else if (Invoice.TYPE_RETAIL_INVOICE.equals(type)) {
                label = flag.getRetailInvoiceLabel();
            } else if (Invoice.TYPE_EXCISE_INVOICE.equals(type)) {
                label = flag.getExciseInvoiceLabel();
            } else {
                label = flag.getInvoiceLabel();
            }
        } else if (Estimate.TYPE_PROFORMA.equals(type)) {
            label = flag.getProformaLabel();
        } else if (Estimate.TYPE_CHALLAN.equals(type)) {
            label = flag.getChallanLabel();
        } else {
            label = flag.getEstimateLabel();
        }
        if (label == null || label.trim().isEmpty()) {
            return document.getDocumentTypeName();
        }
        return SBStringUtils.formatLabel(label);
    }

    /**
     * Sets the fore color of the named style, in every compiled template that has it, to the
     * document color: a hex code ("0091E5" or "#0091E5") or a color name; without one, the
     * templates' own color. Templates are compiled first when needed.
     */
    public static void changeStyleColor(String styleName, String colorText) throws JRException {
        if (colorText == null || colorText.isEmpty()) {
            colorText = Common.colorSlateBlue;
        }
        String code = colorText.matches("[0-9a-fA-F]{6}") ? "#" + colorText : colorText;
        Color color = JRColorUtil.getColor(code, null);
        if (color == null) {
            return;
        }
        for (File source : new File(Common.templateDirectory).listFiles()) {
            String fileName = source.getPath();
            if (!fileName.endsWith(".jrxml")) {
                continue;
            }
            String base = DocumentType.compile(fileName.substring(0, fileName.length() - ".jrxml".length()));
            File compiled = new File(base + ".jasper");
            if (!compiled.isFile()) {
                continue;
            }
            JasperReport report = (JasperReport) JRLoader.loadObject(compiled);
            if (report.getStyles() == null) {
                continue;
            }
            boolean changed = false;
            for (JRStyle style : report.getStyles()) {
                if (styleName.equals(style.getName()) && !color.equals(style.getForecolor())) {
                    ((JRBaseStyle) style).setForecolor(color);
                    changed = true;
                }
            }
            if (changed) {
                JRSaver.saveObject(report, compiled);
            }
        }
    }

    /**
     * The viewer's own toolbar, with its last save folder open to the preview.
     */
    private static class Toolbar extends JRViewerToolbar {

        Toolbar(JRViewerController viewerContext) {
            super(viewerContext);
        }

        File getLastFolder() {
            return lastFolder;
        }

        void setLastFolder(File folder) {
            lastFolder = folder;
        }
    }
}
