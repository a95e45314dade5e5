package brivomex.swingutils.autosuggesters;

/**
 * One suggestion: the plain value that goes into the field when it is picked, the label shown in
 * the list (HTML, the typed part in bold) and the object it stands for. Callers also hand the id
 * of its row, which the list does not need.
 */
public class AutosuggesterItem {

    private final String value;
    private final String html;
    private final Object obj;
    /**
     * Set only by the four-argument constructor; null for the items a builder returns.
     */
    private final String detail;
    private final boolean addNewAllowed;

    /**
     * An item returned by a builder. addNewAllowed is false for lists that only filter existing
     * rows (SBACCities' joined types), where an "add new" entry has no place.
     */
    public AutosuggesterItem(int id, String value, String html, Object obj, boolean addNewAllowed) {
        this.value = value;
        this.html = html;
        this.obj = obj;
        this.detail = null;
        this.addNewAllowed = addNewAllowed;
    }

    /**
     * An item made by a caller to preselect a value. The detail is shown after the value in
     * brackets, as in "Euro (EUR)", unless it repeats the value (a city given as its own detail).
     */
    public AutosuggesterItem(int id, String value, String detail, Object obj) {
        this.value = value;
        this.detail = detail;
        this.obj = obj;
        this.html = withDetail(value);
        this.addNewAllowed = true;
    }

    /**
     * text followed by the detail in brackets when this item has one that differs from text.
     */
    public String withDetail(String text) {
        if (detail == null || detail.isEmpty() || detail.equals(text)) {
            return text;
        }
        return text + " (" + detail + ")";
    }

    public String getValue() {
        return value;
    }

    public String getHtml() {
        return html;
    }

    public Object getObj() {
        return obj;
    }

    public boolean isAddNewAllowed() {
        return addNewAllowed;
    }

    @Override
    public String toString() {
        return value;
    }
}
