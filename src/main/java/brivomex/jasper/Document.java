package brivomex.jasper;

import java.util.Map;

import brivomex.entities.FlagEntity;
import brivomex.entities.PageSizeEntity;

/**
 * A printable document (Invoice or Estimate): what ReportGenerator fills a print from, what the
 * preview and JDialogPay work with.
 */
public interface Document {

    /**
     * Stores the document. Invoice implements save() and Estimate saveAll(); each name calls the
     * other, so callers may use either.
     */
    default void save() throws Exception {
        saveAll();
    }

    default void saveAll() throws Exception {
        save();
    }

    /** "invoice" or "quotation". */
    String getDocumentTypeName();

    /** The kind within the document type name, e.g. "s" or "t" for invoices, "q", "p", "c" for estimates. */
    String getType();

    String getSerie();

    String getNumber();

    boolean isDraft();

    void setDraft(boolean draft);

    FlagEntity getFlag();

    /** Parameters of the report, by the names the templates use. */
    Map<String, Object> getJasperParams();

    /** Names of the columns of getDataForPrint(), the fields of the report's detail rows. */
    String[] getColumnsNames();

    Object[][] getDataForPrint();

    Object[][] getDataForPrintAlb();

    /** Template layout (1, 2 or 3). */
    Integer getLayout();

    void setLayout(Integer layout);

    /** 1 prints one document per sheet, 2 puts two A5 copies on one sheet. */
    Integer getDocumentPrintId();

    void setDocumentPrintId(int printId);

    /** "Letter", "A4" or "A5". */
    String getPageSizeText();

    void setPageSize(PageSizeEntity pageSize);

    String getColorText();

    void setColorText(String color);

    String getDocumentLogo();

    void setDocumentLogo(String logo);

    /** Folder where prints of this document type were last saved ("" when none). */
    String getSaveFilePath();

    void setSaveFilePath(String path);

    int getClientId();

    boolean isShowResend();
}
