/*
 * Keeps an enabled flag and a selected flag for an item, starting enabled and unselected. The
 * setters hold one rule: disabling an item clears its selection, and a selection request is
 * ignored while the item is disabled, so these setters never leave a disabled item selected.
 */
package gr.evbetro.greeksdoeatbetter.io.models.abs;

public class SelectEnableModel {

    protected boolean isEnabled;
    protected boolean isSelected;

    public SelectEnableModel() {
        this.isEnabled = true;
        this.isSelected = false;
    }

    public SelectEnableModel(SelectEnableModel copy) {
        this.isEnabled = copy.isEnabled;
        this.isSelected = copy.isSelected;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        if(!this.isEnabled) {
            this.isSelected = false;
        }
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        if(this.isEnabled){
            this.isSelected = isSelected;
        }
    }
}
