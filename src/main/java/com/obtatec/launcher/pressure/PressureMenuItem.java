/*
 * Holds one menu entry as plain strings, mirroring the provider's columns except package name and
 * version, which LauncherPressureManager fills in itself. Any field may be null; on update the
 * manager treats null or empty fields as unchanged.
 */
package com.obtatec.launcher.pressure;

public class PressureMenuItem {
    /**
     * Combined with the package name, this key is what the manager uses to find, update and delete
     * the matching row.
     */
    private String uniqueKey;
    private String titleName;
    private String titleNameType;
    private String iconName;
    private String iconNameType;
    /**
     * Kept as text, as it is read with Cursor.getString and written back as a string value.
     */
    private String position;
    private String intentType;
    private String intent;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleNameType() {
        return titleNameType;
    }

    public void setTitleNameType(String titleNameType) {
        this.titleNameType = titleNameType;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconNameType() {
        return iconNameType;
    }

    public void setIconNameType(String iconNameType) {
        this.iconNameType = iconNameType;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getIntentType() {
        return intentType;
    }

    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    @Override
    public String toString() {
        // Used by the manager's debug log lines when items or lists of items are concatenated into
        // messages.
        return "PressureSensorMenuItem [uniqueKey=" + uniqueKey + ", titleName=" + titleName + ", titleNameType="
            + titleNameType + ", iconName=" + iconName + ", iconNameType=" + iconNameType + ", position=" + position
            + ", intentType=" + intentType + ", intent=" + intent + "]";
    }
}
