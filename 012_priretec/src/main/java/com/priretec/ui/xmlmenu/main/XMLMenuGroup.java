/*
 * Describes a named group of menu items that is compared by id and copied with clone.
 */
package com.priretec.ui.xmlmenu.main;

/**
 * Группа действий
 */
public class XMLMenuGroup extends XMLMenuElement {
    /**
     * Стиль
     */
    protected XMLMenuStyle style;

    public XMLMenuGroup(String id, String label) {
        super(id, label);
    }

    public String toString() {
        return "Группа";
    }

    /**
     * Сравнение идентификаторов группы
     */
    public boolean equals(Object other) {
        try {
            // Ids match ignoring case, so groups with ids G1 and g1 are equal. A non-group
            // argument raises ClassCastException, which is caught so the method returns false.
            return this.id.equalsIgnoreCase( ( (XMLMenuGroup) other).id);
        }
        catch (ClassCastException e) {}
        return false;
    }

    /**
     * Порождение клона
     */
    public XMLMenuGroup getClone() {
        try {
            return (XMLMenuGroup) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new Error(e.toString());
        }
    }

}
