package brivomex.beans;

import com.j256.ormlite.dao.DaoManager;

import brivomex.Common;
import brivomex.entities.PageSizeEntity;

/**
 * A page_sizes row. Updates stores Letter, A4 and A5 under the ids below.
 */
public class PageSize extends PageSizeEntity {

    public static final int LETTER_ID = 1;
    public static final int A4_ID = 2;
    public static final int A5_ID = 3;
    /**
     * What ReportGenerator prints on when a fill fails (DEFAULT_ID) or two A5 copies overflow
     * (FALLBACK_ID).
     */
    public static final int DEFAULT_ID = A4_ID;
    public static final int FALLBACK_ID = A4_ID;

    /**
     * Loads the row of this id from the loaded company's database. A failure is only printed and
     * leaves the object with its id and no format.
     */
    public PageSize(int id) {
        setId(id);
        try {
            DaoManager.createDao(Common.connection.getConnection(), PageSizeEntity.class).refresh(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
