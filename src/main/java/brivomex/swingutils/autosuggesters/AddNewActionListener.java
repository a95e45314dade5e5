package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

/**
 * Called when the user picks the "add new" entry of a suggestion list (SBACPanelTextField built
 * with its add-new flag on).
 */
public interface AddNewActionListener {

    void onAddNew(ActionEvent e);
}
