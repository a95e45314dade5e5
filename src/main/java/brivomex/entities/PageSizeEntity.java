package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A paper format a document is printed on. The format text ("Letter", "A4", "A5") is what
 * ReportGenerator matches to pick the templates.
 */
@DatabaseTable(tableName = "page_sizes")
public class PageSizeEntity {

    public final static String ID = "id";
    public final static String FORMAT = "format";

    @DatabaseField(id = true, columnName = ID)
    protected int id;

    @DatabaseField(columnName = FORMAT, canBeNull = false)
    protected String format;

    public PageSizeEntity() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFormat() {
        return format;
    }
}
