package brivomex.swingutils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import brivomex.Common;

/**
 * Date field that starts on the date given. The date is typed in Common.dateFormatPattern or moved
 * a day at a time with the arrows.
 */
public class SBDatePicker extends JSpinner {

    public SBDatePicker(Date date) {
        super(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
        setEditor(new JSpinner.DateEditor(this, Common.dateFormatPattern));
    }

    /**
     * Returns the date shown. Text still being typed is taken when it parses; otherwise the last
     * valid date is kept.
     */
    public Date getDate() {
        try {
            commitEdit();
        } catch (ParseException ex) {
            // the last valid date stays
        }
        return (Date) getValue();
    }
}
