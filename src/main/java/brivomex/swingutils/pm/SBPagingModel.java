/*
 * Wraps another table model and shows one page of its rows at a time, mapping each visible row to
 * a source row by adding pageIndex times pageSize. When totals are shown, a blank row, a
 * page-total row and a grand-total row are appended after the page's data rows. Their amounts are
 * summed from the source by getTotalValue and getPageTotalValue and rounded to the decimal count
 * read at construction. Each navigation method changes pageIndex and fires a data-changed event,
 * so the table re-reads the row count and cells. The source is set by the three-argument
 * constructor.
 */
package brivomex.swingutils.pm;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import brivomex.Common;
import brivomex.beans.Flag;
import brivomex.frames.records.Record;
import brivomex.swingutils.SBAbstractTableModel;

public class SBPagingModel extends SBAbstractTableModel {

    /**
     * When true, getRowCount adds two trailer rows if all data fits on one page (a blank row and
     * the grand total), or three otherwise (a blank row, the page total and the grand total).
     */
    private boolean showTotals = false;
    /**
     * Total cells in columns 11 and 12 appear only when documentLabel equals this value and the
     * screen is at least 1360 pixels wide.
     */
    private static final String DOCUMENT_TYPE = "INVOICES";
    /**
     * Appended after "TOTAL " in the grand-total label cell.
     */
    private String documentLabel = "";
    /**
     * Scale of every total; it stays 2 when the lookup in the constructor throws.
     */
    private int decimals = 2;

    public SBPagingModel() {
        try {
            // Reads the decimal count from the latest Flag record over the shared connection; any
            // failure is printed and the current value is kept.
            decimals = Flag.findLatest(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public SBPagingModel(SBAbstractTableModel source, boolean showTotals, String documentLabel) {
        // Runs the no-argument constructor first, so decimals is looked up before the fields below
        // are set.
        this();
        this.source = source;
        // Reuses the source's column widths so the paged table is laid out like the full one.
        this.preferredColumnWidths = source.getPreferredColumnWidths();
        this.showTotals = showTotals;
        this.documentLabel = documentLabel;
        try {
            decimals = Flag.findLatest(Common.connection.getConnection()).getDecimals();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Maximum number of data rows per page; trailer rows are not counted in it.
     */
    public int pageSize = 50;

    /**
     * Zero-based current page; every row mapping adds pageIndex * pageSize.
     */
    public int pageIndex;
    public int rowCursor;
    protected HashMap<String, Integer> columnWidthsByName = new HashMap<String, Integer>();
    boolean dirty = false;
    int firstVisibleRow = 0;
    int lastVisibleRow = 0;
    boolean loading = false;
    int selectedRow = 0;
    /**
     * Only getRowCount tolerates a null source; the other methods call it directly.
     */
    SBAbstractTableModel source;

    @Override
    public int getRowCount() {
        // An empty source gives no rows at all, so there are no trailer rows either.
        if (source == null || getDataLength() == 0) {
            return 0;
        }

        // All data fits on one page: the data plus a blank row and the grand-total row, so 30 rows
        // give 32.
        if (getDataLength() <= pageSize) {

            return getDataLength() + ((showTotals) ? 2 : 0);
        } else if (getDataLength() - pageSize * pageIndex >= pageSize) {
            // A full page among several: 50 data rows plus the blank, page-total and grand-total
            // rows, 53 in all.
            return pageSize + ((showTotals) ? 3 : 0);
        }

        // Last, partial page: with 120 rows and page size 50, page 2 has 120 - 100 = 20 data rows,
        // so 23 rows with totals.
        return getDataLength() - pageSize * pageIndex + ((showTotals) ? 3 : 0);
    }

    @Override
    public int getColumnCount() {
        return source.getColumnCount();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // Maps the page row to the source row, so row 5 on page 2 of size 50 is source row 105.
        int realRow = row + (pageIndex) * pageSize;
        return source.isCellEditable(realRow, col);
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getId(int row) {
        int realRow = row + (pageIndex) * pageSize;
        return source.getId(realRow);
    }

    /**
     * Sums the column over every source row, not just the current page. Null or empty cells are
     * skipped, and a value wrapped in parentheses is read as negative, so "(12.50)" adds -12.50. A
     * non-numeric string makes the BigDecimal constructor throw NumberFormatException.
     */
    public Object getTotalValue(int col) {
        BigDecimal val = BigDecimal.ZERO;
        for (int i = 0; i < getDataLength(); i++) {
            final String value = Objects.toString(source.getValueAt(i, col), null);
            if (value != null && !value.isEmpty()) {
                BigDecimal toAdd;
                // Only the first and last characters are tested, but every parenthesis in the
                // string is removed before parsing.
                if ("(".equals(value.substring(0, 1)) && ")".equals(value.substring(value.length() - 1, value.length()))) {
                    toAdd = new BigDecimal(value.replace("(", "").replace(")", "")).negate();
                } else {
                    toAdd = new BigDecimal(value);
                }

                toAdd = (toAdd == null) ? BigDecimal.ZERO : toAdd;
                val = val.add(toAdd);
            }
        }

        // Rounds half up to the configured scale, so 10.005 with 2 decimals becomes 10.01.
        return val.setScale(decimals, RoundingMode.HALF_UP);
    }

    /**
     * Parses cells the same way as getTotalValue, but only over the source rows of the current
     * page. Indexes past the end of the data are skipped, so a short last page sums only its real
     * rows.
     */
    public Object getPageTotalValue(int col) {
        int pgsize = getPageSize();

        BigDecimal ptotal = BigDecimal.ZERO;

        // First source row of the page, for example 100 for page 2 of size 50.
        int realFirstRow = 0 + (pageIndex * pageSize);
        for (int i = realFirstRow; i < realFirstRow + pgsize; i++) {
            if (i < getDataLength()) {
                final String value = Objects.toString(source.getValueAt(i, col), null);
                if (value == null || value.isEmpty()) {
                    continue;
                }

                BigDecimal toAdd = null;
                if ("(".equals(value.substring(0, 1)) && ")".equals(value.substring(value.length() - 1, value.length()))) {
                    toAdd = new BigDecimal(value.replace("(", "").replace(")", "")).negate();
                } else {
                    toAdd = new BigDecimal(value);
                }

                toAdd = (toAdd == null) ? BigDecimal.ZERO : toAdd;
                ptotal = ptotal.add((toAdd == null) ? BigDecimal.ZERO : toAdd);
            }
        }

        return ptotal.setScale(decimals, RoundingMode.HALF_UP);
    }

    /**
     * get cell value, or the totals rows when they are shown
     *
     * @param row
     * @param col
     * @return value at row and column
     */
    @Override
    public Object getValueAt(final int row, final int col) {
        // The screen width decides whether columns 11 and 12 get totals.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Rows at or past pageSize can only be trailer rows. Here diff is 3 when a page-total row
        // exists, and 2 when there are only the blank and grand-total rows.
        if (row >= pageSize && showTotals) {
            //check for multiple pages exist
            int diff = getRowCount() <= pageSize ? 2 : 3;
            // Exactly pageSize data rows fit on one page, so there is no page-total row even
            // though getRowCount is pageSize + 2.
            if (getDataLength() == pageSize) {
                diff = 2;
            }

            // The last row is the grand total: a label in column 1 and sums in columns 5, 6 and 7,
            // plus 11 and 12 under the width and label rule.
            if ((row == getRowCount() - 1) && col == 1) {
                return "TOTAL " + documentLabel;
            } else if (row == getRowCount() - 1 && col == 5) {
                return getTotalValue(col);
            } else if (row == getRowCount() - 1 && col == 6) {
                return getTotalValue(col);
            } else if (row == getRowCount() - 1 && col == 7) {
                return getTotalValue(col);
            } else if (row == getRowCount() - 1 && col == 11 && (DOCUMENT_TYPE.equals(documentLabel) && dim.width >= 1360)) {
                return getTotalValue(col);
            } else if (row == getRowCount() - 1 && col == 12 && (DOCUMENT_TYPE.equals(documentLabel) && dim.width >= 1360)) {
                return getTotalValue(col);
            } else if ((row == getRowCount() - 2) && col == 1 && diff == 3) {
                // The second-to-last row is the page total, which exists only when diff is 3.
                return "TOTAL On Page";
            } else if (row == getRowCount() - 2 && col == 5 && diff == 3) {
                return getPageTotalValue(col);
            } else if (row == getRowCount() - 2 && col == 6 && diff == 3) {
                return getPageTotalValue(col);
            } else if (row == getRowCount() - 2 && col == 7 && diff == 3) {
                return getPageTotalValue(col);
            } else if (row == getRowCount() - 2 && col == 11 && (DOCUMENT_TYPE.equals(documentLabel) && dim.width >= 1360) && diff == 3) {
                return getPageTotalValue(col);
            } else if (row == getRowCount() - 2 && col == 12 && (DOCUMENT_TYPE.equals(documentLabel) && dim.width >= 1360) && diff == 3) {
                return getPageTotalValue(col);
            }
            // The blank row, and trailer cells in columns that carry no total.
            return "";

        } else if (row <= pageSize && showTotals) {
            {
                // Rows below pageSize can still be trailer rows when the page holds fewer data
                // rows, such as rows 20 to 22 on a 20-row last page.
                if ((row == getRowCount() - 1) && col == 1) {
                    return "TOTAL " + documentLabel;
                } else if (row == getRowCount() - 1 && col == 5) {
                    return getTotalValue(col);
                } else if (row == getRowCount() - 1 && col == 6) {
                    return getTotalValue(col);
                } else if (row == getRowCount() - 1 && col == 7) {
                    return getTotalValue(col);
                } else if (row == getRowCount() - 1 && col == 11 && (DOCUMENT_TYPE.equals(documentLabel) && dim.width >= 1360)) {
                    return getTotalValue(col);
                } else if (row == getRowCount() - 1 && col == 12 && (DOCUMENT_TYPE.equals(documentLabel) && dim.width >= 1360)) {
                    return getTotalValue(col);
                } else if (getPageCount() > 1) {
                    if ((row == getRowCount() - 2) && col == 1) {
                        return "TOTAL On Page";
                    } else if (row == getRowCount() - 2 && col == 5) {
                        return getPageTotalValue(col);
                    } else if (row == getRowCount() - 2 && col == 6) {
                        return getPageTotalValue(col);
                    } else if (row == getRowCount() - 2 && col == 7) {
                        return getPageTotalValue(col);
                    } else if (row == getRowCount() - 2 && col == 11 && (DOCUMENT_TYPE.equals(documentLabel) && dim.width >= 1360)) {
                        return getPageTotalValue(col);
                    } else if (row == getRowCount() - 2 && col == 12 && (DOCUMENT_TYPE.equals(documentLabel) && dim.width >= 1360)) {
                        return getPageTotalValue(col);
                    }
                }
            }
            // the spacer row and the trailer cells without a total are blank
            if (row >= getPageRowCount()) {
                return "";
            }
        }
        // Data rows, and every row when totals are off, map straight to the source.
        int realRow = row + (pageIndex) * pageSize;
        return source.getValueAt(realRow, col);
    }

    @Override
    public String getColumnName(int col) {
        return source.getColumnName(col);
    }

    /**
     * @return current page number, starting at 0
     */
    public int getPageOffset() {
        return pageIndex;
    }

    /**
     * set current page number, starting to count from 0
     */
    public void setPageOffset(int pageOffset) {
        this.pageIndex = pageOffset;
    }

    /**
     * @return page count
     */
    public int getPageCount() {
        // Rounds up: 120 rows with page size 50 give 3 pages, and 0 rows give 0.
        return (int) Math.ceil((double) (getDataLength()) / (double) pageSize);
    }

    /**
     * @return row count in database
     */
    public int getRealRowCount() {
        return getDataLength();
    }

    /**
     * @return page size (or max row count per page)
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * set page size
     */
    public void setPageSize(int size) {
        // An unchanged size does nothing, so no event fires.
        if (size == pageSize) {
            return;
        }
        int oldPageSize = pageSize;
        pageSize = size;
        // Keeps the page near the same first row. Page 3 of size 50 starts at row 150, so with
        // size 20 the page becomes 150 / 20 = 7, starting at row 140. A size of 0 resets to page
        // 0.
        pageIndex = (pageSize == 0 ? 0 : oldPageSize * pageIndex / pageSize);
        fireTableDataChanged();
    }

    /**
     * jump to next page
     */
    public void nextPage() {
        // Does nothing on the last page. After a change, the event makes the table re-read its
        // rows.
        if (pageIndex < getPageCount() - 1) {
            pageIndex++;
            fireTableDataChanged();
        }

    }

    /**
     * jump to previous page
     */
    public void previousPage() {
        if (pageIndex > 0) {
            pageIndex--;
            fireTableDataChanged();
        }

    }

    /**
     * jump to first page
     */
    public void firstPage() {
        if (pageIndex > 0) {
            pageIndex = 0;
            fireTableDataChanged();
        }

    }

    /**
     * jump to last page
     */
    public void lastPage() {
        if (pageIndex < getPageCount() - 1) {
            // The last page is the page count minus 1, for example page 2 when there are 3 pages.
            pageIndex = getPageCount() - 1;
            fireTableDataChanged();
        }

    }

    /**
     * Counts the data rows on the current page without trailers: pageSize for a full page,
     * otherwise what remains, for example 20 on page 2 of 120 rows.
     */
    public int getPageRowCount() {
        return ((getDataLength() - pageSize * pageIndex) >= pageSize) ? pageSize
                : (getDataLength() - pageSize * pageIndex);
    }

    /**
     * This is the source's own row count; this model's trailer rows are not added to it.
     */
    public int getDataLength() {
        return source.getRowCount();
    }

    /**
     * Uses the same page-to-source mapping as the cell methods.
     */
    public int getRealRow(int row) {
        return row + (pageIndex) * pageSize;
    }

    @Override
    public Class getColumnClass(int col) {

        // The column class comes from the value in row 0 of the current page; an empty list or a
        // blank cell gives Object.
        Object value = getDataLength() == 0 ? null : getValueAt(0, col);
        return value == null ? Object.class : value.getClass();
    }

    @Override
    public ArrayList<Record> getData() {
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        int realRow = row + (pageIndex) * pageSize;
        source.setValueAt(value, realRow, col);
    }
}
