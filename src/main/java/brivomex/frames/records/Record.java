package brivomex.frames.records;

/**
 * One row of a list: the id of the stored record it shows and the values of its cells, in column
 * order.
 */
public class Record {

    private final int id;
    private final Object[] values;

    public Record(int id, Object[] values) {
        this.id = id;
        this.values = values;
    }

    public int getId() {
        return id;
    }

    public Object getValue(int col) {
        return values[col];
    }
}
