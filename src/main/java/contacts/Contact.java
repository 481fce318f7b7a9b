/*
 * Name, key and id are set once by the constructor. Only the ticked flag changes afterwards,
 * through setChecked, and every contact starts unticked. id has no getter and is reachable only
 * within the package.
 */
package contacts;

/**
 * One row of the contact list: the name shown, the lookup key its vCard is fetched by, the
 * contact id its phone numbers are read by, and whether the user has ticked it.
 */
public class Contact {

    String displayName;
    String lookUpKey;
    String id;
    boolean isChecked;

    public Contact(String displayName, String lookUpKey, String id) {
        this.displayName = displayName;
        this.lookUpKey = lookUpKey;
        this.id = id;
        isChecked = false;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
