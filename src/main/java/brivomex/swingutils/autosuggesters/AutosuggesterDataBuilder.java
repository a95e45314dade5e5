package brivomex.swingutils.autosuggesters;

import java.util.ArrayList;

/**
 * Source of the suggestions an SBACPanelTextField shows while the user types.
 */
public interface AutosuggesterDataBuilder {

    /**
     * The items matching input, at most maxRows of them, each with its label in HTML and the
     * typed part in bold.
     */
    ArrayList<AutosuggesterItem> getItems(String input, Integer maxRows);

    /**
     * Number of rows the suggestions are drawn from.
     */
    long getCount();
}
