package com.priretec.ui.xmlmenu.wizard.tree;

import com.priretec.ui.IImageAble;
import com.priretec.ui.xmlmenu.main.ICloneable;
import com.priretec.ui.xmlmenu.main.XMLMenuElement;

import javax.swing.ImageIcon;

/**
 * {@link XMLRadioMenu } ve {@link XMLCheckMenu } nesneleri için ağaç elemanları oluşturulur.
 */
public abstract class GroupableMenuItem implements Cloneable, IImageAble, ICloneable<GroupableMenuItem> {
    /**
     * Only this field is replaced in getClone; the other fields are copied as they are by
     * Object.clone.
     */
    private XMLMenuElement element;
    private boolean selected;
    private String actionListName;
    private String parentID;

	/**
	 * Alt sınıf oluşturulurken çağrılır.
	 * @param element {@link XMLMenuElement }.
	 * @param _selected Seçili olup olmama.
	 */
	public GroupableMenuItem(XMLMenuElement element, boolean _selected) {
	    this.element = element;
        this.selected = _selected;
    } // GroupableMenuItem ()

	/**
	 * Öğenin seçili olup olmadığı döndürülür.
	 * @return Seçili olup olmama.
	 */
	public boolean isSelected() {
		return selected;
	} // isSelected ()

    /**
     * Öğenin seçilme hali belirlenir.
     * @param selected Seçilsin mi.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    } // setSelected ()

    /**
     * Öğeye ait icon döndürülür.
     * @return Öğeye ait icon.
     */
    public ImageIcon getImage() {
        // The icon follows the current selected flag, so a setSelected change shows on the next
        // repaint.
        return selected ? getSelectedIcon() : getUnSelectedIcon();
    } // getImage ()

    /**
     * Alt sınıf seçilmiş öğe için icon döndürür.
     * @return Seçilmiş öğeye ait icon.
     */
    protected abstract ImageIcon getSelectedIcon();

    /**
     * Alt sınıf seçilmemiş öğe için icon döndürür.
     * @return Seçilmemiş öğeye ait icon.
     */
    protected abstract ImageIcon getUnSelectedIcon();

    /**
     * Nesnenin metinsel değeri döndürülür.
     * @return Nesnenin metinsel değeri.
     */
	public String toString() {
		// The renderer uses this as the row text, so a label change through setLabel shows in the
		// tree.
		return element.getLabel();
    } // toString ()

    /**
     * Öğe ile ilgili yeni yazı ayarlanır.
     * @param newLabel Nesneye yazılacak yeni yazı.
     */
    public void setLabel(String newLabel) { element.setLabel(newLabel); }

    /**
     * Öğeyi içeren listission ismi döndürülür.
     * @return Öğeyi içeren listenin ismi.
     */
    public String getActionListName() { return actionListName; }

    /**
     * Öğeyi içeren listission ismi atanır.
     * @param actionListName Öğeyi içeren listenin ismi.
     */
    public void setActionListName(String actionListName) { this.actionListName = actionListName; }

    /**
     * Öğenin aitolduu XML menü elemanının id'si atanır.
     * @param parentID Öğenin ait olduğu XML menü elemanının ID'si,
     */
    public void setParentID(String parentID) {
        this.parentID = parentID;
    } // setParentID ()

    /**
     * Öğenin aitolduu XML menü elemanının id'si alınır.
     * @return Öğenin ait olduğu XML menü elemanının ID'si,
     */
    public String getParentID() {
        return parentID;
    } // getParentID ()

    /**
     * Öğeyi temsil eden menü elemanı döndürülür.
     * @return Öğeyi temsil eden menü elemanı.
     */
    public XMLMenuElement getXMLMenuElement() {
        return element;
    } // getXMLMenuElement ()

    public GroupableMenuItem getClone() {
        try {
            // Object.clone copies selected, actionListName and parentID; element is then swapped
            // for element.getClone() so the copy does not share it.
            GroupableMenuItem newGroupableMenuItem = (GroupableMenuItem) super.clone();
            newGroupableMenuItem.element = element.getClone ();
            return newGroupableMenuItem;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so the exception is wrapped in an Error and callers
            // handle no checked exception.
            throw new Error (e.toString ());
        } // try
    } // getClone ()
} // GroupableMenuItem
