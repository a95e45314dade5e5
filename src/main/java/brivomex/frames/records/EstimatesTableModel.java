/*
 * Loads at construction every estimate row whose deleted column is n, newest issue date first and
 * by descending id within a day. Each row becomes one Record of eleven display strings, keyed by
 * the estimate's id. Besides the estimate itself, each row needs two more lookups: its conversion
 * record and its total paid. This class never reloads the data, so a new model has to be built to
 * see changes.
 */
package brivomex.frames.records;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import brivomex.Common;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateConversion;
import brivomex.beans.EstimatePayment;
import brivomex.beans.Flag;
import brivomex.beans.SBDaoException;
import brivomex.entities.EstimateEntity;
import brivomex.swingutils.SBAbstractTableModel;

/**
 * The estimates list (quotations, proforma invoices, delivery challans): every estimate not
 * deleted, newest first, with the amounts in the columns SBPagingModel sums (5, 6, 7).
 */
public class EstimatesTableModel extends SBAbstractTableModel {

    public static final String DOCUMENT_LABEL = "ESTIMATES";

    private final ArrayList<Record> data = new ArrayList<Record>();

    public EstimatesTableModel() throws SQLException, SBDaoException {
        columnNames = new String[]{"Number", "Client", "P.O. Number", "Issue Date", "Valid Until", "Amount", "Tax",
            "Total", "Type", "Invoiced", "Amount Paid"};
        preferredColumnWidths = new int[]{90, 200, 90, 80, 80, 90, 80, 90, 80, 70, 90};
        // Decimal places from the latest Flag row, used for every amount in the list.
        int decimals = Flag.findLatest(Common.connection.getConnection()).getDecimals();
        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        // Descending id breaks ties between estimates issued on the same day, so the one created
        // later comes first.
        List<EstimateEntity> entities = dao.query(dao.queryBuilder().orderBy("issue_date", false).orderBy("id", false)
                .where().eq("deleted", "n").prepare());
        for (EstimateEntity entity : entities) {
            Estimate estimate = new Estimate(entity);
            // Any type other than quote or proforma is shown as Delivery Challan.
            String type = "Delivery Challan";
            if (Estimate.TYPE_QUOTE.equals(estimate.getType())) {
                type = "Quotation";
            } else if (Estimate.TYPE_PROFORMA.equals(estimate.getType())) {
                type = "Proforma";
            }
            // a delivery challan is not invoiced
            String invoiced = "N/A";
            if (!Estimate.TYPE_CHALLAN.equals(estimate.getType())) {
                // An estimate counts as invoiced when an EstimateConversion row exists for its id.
                invoiced = EstimateConversion.findByEstimateId(Common.connection.getConnection(), estimate.getId()) != null ? "Yes" : "No";
            }
            BigDecimal paid = EstimatePayment.getTotalPaid(Common.connection.getConnection(), estimate.getId(), decimals);
            // toPlainString keeps the amounts free of exponent notation, so 1E+3 shows as 1000.
            data.add(new Record(estimate.getId(), new Object[]{
                InvoicesTableModel.text(estimate.getNumber()),
                InvoicesTableModel.text(estimate.getClientName()),
                InvoicesTableModel.text(estimate.getPoNumber()),
                InvoicesTableModel.date(estimate.getIssueDate()),
                InvoicesTableModel.date(estimate.getValidUntil()),
                InvoicesTableModel.scaled(estimate.getTotalNoTax(), decimals).toPlainString(),
                InvoicesTableModel.scaled(estimate.getTotalTax(), decimals).toPlainString(),
                InvoicesTableModel.scaled(estimate.getTotalAll(), decimals).toPlainString(),
                type,
                invoiced,
                paid.toPlainString()
            }));
        }
    }

    @Override
    public ArrayList<Record> getData() {
        // Returns the list itself, not a copy.
        return data;
    }
}
