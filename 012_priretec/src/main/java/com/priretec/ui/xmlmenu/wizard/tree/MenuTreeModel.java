package com.priretec.ui.xmlmenu.wizard.tree;

import com.priretec.ui.xmlmenu.main.IXMLActionFinder;
import com.priretec.ui.xmlmenu.main.XMLAction;
import com.priretec.ui.xmlmenu.main.XMLActionList;
import com.priretec.ui.xmlmenu.main.XMLCheckMenu;
import com.priretec.ui.xmlmenu.main.XMLMenu;
import com.priretec.ui.xmlmenu.main.XMLMenuBar;
import com.priretec.ui.xmlmenu.main.XMLMenuElement;
import com.priretec.ui.xmlmenu.main.XMLMenuGroup;
import com.priretec.ui.xmlmenu.main.XMLMultiAction;
import com.priretec.ui.xmlmenu.main.XMLRadioMenu;
import com.priretec.ui.xmlmenu.main.XMLSeparator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Menü ağacının verisini tutar. Kullanıcının yeni elemanlar eklemesi ve silmesine izin verir.
 */
public class MenuTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = -8605149889873043301L;

	/**
	 * Menü tree için model nesnesi oluşturulur.
	 * @param xmlMenuBar Menü çubuğu
	 * @param actionFinder Eylem listelerini bulan nesne.
	 */
	public MenuTreeModel (XMLMenuBar xmlMenuBar, IXMLActionFinder actionFinder) {
		// The root node holds the XMLMenuBar itself; getXMLMenuBar reads it back and rewrites it
		// in place.
		super (new DefaultMutableTreeNode (xmlMenuBar));
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.getRoot ();
		List<XMLMenuElement> menuList = xmlMenuBar.getChildList ();
		if (menuList != null) {
			Iterator<XMLMenuElement> it = menuList.iterator ();
			while (it.hasNext ()) {
				// Every top-level child is cast to XMLMenu; any other element type throws
				// ClassCastException.
				rootNode.add (this.createMenuTreeNode ((XMLMenu) it.next (), actionFinder));
			} // while
		} // if
	} // MenuTreeModel ()

	/*
	 * Menüleri ve içindeki alt menüleri tree elemanları haline getirir.
	 */
	private DefaultMutableTreeNode createMenuTreeNode (XMLMenu xmlMenu, IXMLActionFinder actionFinder) {
		DefaultMutableTreeNode result = new DefaultMutableTreeNode (xmlMenu, true);
		XMLActionList xmlActionList = actionFinder.findXMLActionList (xmlMenu.getActionListName ());
		// Action list entries are added before the menu's own children; the reverse walk treats
		// the leading actions as the action list.
		if (xmlActionList != null) this.createChilds (result, actionFinder, xmlActionList.getXMLActions (actionFinder));
		this.createChilds (result, actionFinder, xmlMenu.getChildList ());
		return result;
	} // createMenuTreeNode ()

	// Menüye ya da menü gurubuna ait olan alt öğeleri oluşturur.
	private void createChilds (DefaultMutableTreeNode parentNode, IXMLActionFinder actionFinder, List<XMLMenuElement> childList) {
		if (childList != null) {
			DefaultMutableTreeNode menuGroupNode;
			DefaultMutableTreeNode menuNode;
			// Elements matching none of the branches below get no tree node.
			for (XMLMenuElement element : childList) {
				if (element instanceof XMLMenu) {
					// Alt menü oluşturulur.
					menuNode = this.createMenuTreeNode ((XMLMenu) element, actionFinder);
					parentNode.add (menuNode);
				} else if (element instanceof XMLAction || element instanceof XMLMultiAction || element instanceof XMLSeparator) {
					// Menü elemanı olduğunda direk olarak eklenir.
					parentNode.add (new DefaultMutableTreeNode (element, false));
				} else if (element instanceof XMLMenuGroup) {
					// Menü gurubunu ekledik
					XMLMenuGroup menuGroup = (XMLMenuGroup) element;
					menuGroupNode = new DefaultMutableTreeNode (menuGroup, true);
					parentNode.add (menuGroupNode);
					List<XMLMenuElement> menuGroupChildList = menuGroup.getChildList ();
					// The group node is already added, so a group with no child list still shows,
					// only empty.
					if (menuGroupChildList == null) continue;
					for (XMLMenuElement menuElement : menuGroupChildList) {
						// Only radio and check menus inside a group are shown; other group members
						// get no node.
						if (menuElement instanceof XMLRadioMenu) {
							this.createRadioMenuItems (menuGroupNode, (XMLRadioMenu) menuElement, actionFinder);
						} else if (menuElement instanceof XMLCheckMenu) {
							this.createCheckMenuItems (menuGroupNode, (XMLCheckMenu) menuElement, actionFinder);
						} // if
					} // for
				} // if
			} // for
		} // if
	} // createChilds ()

	// RadioMenü oluşturur.
	private void createRadioMenuItems (DefaultMutableTreeNode parentNode, XMLRadioMenu menuElement, IXMLActionFinder finder) {
		String actionListName = menuElement.getActionListName ();
		// A missing, empty or unknown action list name gives no item nodes at all.
		if (actionListName == null || actionListName.length () == 0) return;
		XMLActionList actionList = finder.findXMLActionList (actionListName);
		if (actionList == null) return;
		DefaultMutableTreeNode defaultMutableTreeNode;
		List<XMLMenuElement> childList = actionList.getXMLActions (finder);
		if (childList != null) {
			RadioButtonItem boxItem;
			for (XMLMenuElement element : childList) {
				// Ids are compared ignoring case. A null selected item selects nothing; a null
				// element id throws NullPointerException.
				boxItem = new RadioButtonItem (element, element.getId ().equalsIgnoreCase (menuElement.getSelectedItem ()));
				// The parent id and list name are kept on the item so createGroup can rebuild the
				// radio menu from the tree.
				boxItem.setParentID (menuElement.getId ());
				boxItem.setActionListName (actionListName);
				// Çocukları ve alt çocukları olmadığı yaprak olarak eklendi
				defaultMutableTreeNode = new DefaultMutableTreeNode (boxItem, false);
				parentNode.add (defaultMutableTreeNode);
			} // for
		} // if
	} // createRadioMenuItems ()

	/*
	 * CheckMenu'cin içindeki check - uncheck menüleri oluşturur.
	 */
	private void createCheckMenuItems (DefaultMutableTreeNode parentNode, XMLCheckMenu menuElement, IXMLActionFinder finder) {
        String actionListName = menuElement.getActionListName ();
        if (actionListName == null || actionListName.length () == 0) return;
        XMLActionList actionList = finder.findXMLActionList (actionListName);
        if (actionList == null) return;
        List<XMLMenuElement> childList = actionList.getXMLActions (finder);
        DefaultMutableTreeNode defaultMutableTreeNode;
        if (childList != null) {
            CheckBoxItem boxItem;
            for (XMLMenuElement element : childList) {
                boxItem = new CheckBoxItem (element, menuElement.isChecked (element.getId ()));
                boxItem.setActionListName (actionListName);
                boxItem.setParentID (menuElement.getId ());
                defaultMutableTreeNode = new DefaultMutableTreeNode (boxItem, false);
                parentNode.add (defaultMutableTreeNode);
            } // for
        } // if
    } // createCheckMenuItems ()

	/*
	 * Tree ağacına bakarak menü çubuğunu ve Alt menüleri, menü gurubunu ve alt maddelerini oluşturur.
	 */
	public XMLMenuBar getXMLMenuBar (IXMLActionFinder actionFinder) {
		// The existing menu bar is changed in place: its child list and every top-level menu's
		// child list are cleared, then refilled from the tree.
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getRoot ();
		XMLMenuBar result = (XMLMenuBar) rootNode.getUserObject ();
		result.getChildList ().clear ();
		XMLMenu menu;
		int childCount = rootNode.getChildCount ();
		DefaultMutableTreeNode defaultMutableTreeNode;
		for (int i = 0; i < childCount; i++) {
			defaultMutableTreeNode = (DefaultMutableTreeNode) rootNode.getChildAt (i);
			Object userObject = defaultMutableTreeNode.getUserObject ();
			// Root children that are not menus are left out of the result.
			if (userObject instanceof XMLMenu) {
				menu = (XMLMenu) userObject;
				result.addElement (menu);
				menu.getChildList ().clear ();
				createChilds (defaultMutableTreeNode, menu, actionFinder);
			} // if
		} // for
		return result;
	} // getXMLMenuBar ()

	/*
	 * Menü alt elemanlarını oluşturur.
	 */
	private void createChilds (DefaultMutableTreeNode treeNode, XMLMenu menu, IXMLActionFinder actionFinder) {
		// i is kept after the first loop; the second loop starts where the first one stopped.
		int i, childCount = treeNode.getChildCount ();
		Object userObject;
		List<XMLMenuElement> actions = new LinkedList<XMLMenuElement> ();
		// Önce elemanlar baştan gider tüm kere ve menü ya da menü gurubu ile karşılaştığında duruyoruz.
		for (i = 0; i < childCount; i++) {
			userObject = ((DefaultMutableTreeNode) treeNode.getChildAt (i)).getUserObject ();
			if (userObject instanceof XMLAction || userObject instanceof XMLSeparator) {
				actions.add ((XMLMenuElement) userObject);
			} else if (userObject instanceof XMLMenu || userObject instanceof XMLMenuGroup) {
				break;
			} // if
		} // for
		// Veriyi güncelliyoruz.
		XMLActionList findXMLActionList = actionFinder.findXMLActionList (menu.getActionListName ());
		// With no matching list, the collected elements are added to the menu itself.
		if (findXMLActionList == null) for (XMLMenuElement action : actions) menu.addElement (action);
		DefaultMutableTreeNode child;
		XMLMenu childMenu;
		XMLMenuGroup menuGroup;
		// Daha önce menüye eklenmesi istenen - eklenmeyen - kalan elemanlar eğer varsa onları listeliyoruz.
		for (int j = i; j < childCount; j++) {
			child = (DefaultMutableTreeNode) treeNode.getChildAt (j);
			userObject = child.getUserObject ();
			if (userObject instanceof XMLSeparator) {
				menu.addElement ((XMLMenuElement) userObject);
			} else if (userObject instanceof XMLAction) {
				// A menu keeps actions only in its action list, which is shown before its children.
				actions.add ((XMLMenuElement) userObject);
			} else if (userObject instanceof XMLMenu) {
				childMenu = (XMLMenu) userObject;
				// Clearing before the recursive call stops the old children being added a second
				// time.
				childMenu.getChildList ().clear ();
				menu.addElement (childMenu);
				this.createChilds (child, childMenu, actionFinder);
			} else if (userObject instanceof XMLMenuGroup) {
				menuGroup = (XMLMenuGroup) userObject;
				menu.addElement (menuGroup);
				// Cleared for the same reason, before createGroup refills the group.
				menuGroup.getChildList ().clear ();
				this.createGroup (child, menuGroup, actionFinder);
			} // if
		} // for
		// The action list is replaced even when the collected list is empty.
		if (findXMLActionList != null) findXMLActionList.setXMLActions (actions);
	} // createChilds ()

	// Grup düğümünden menü gurubunun elemanlarını oluşturur.
	private void createGroup (DefaultMutableTreeNode treeNode, XMLMenuGroup menuGroup, IXMLActionFinder actionFinder) {
		int childCount = treeNode.getChildCount ();
		// Check and radio items are kept in separate lists, and each menu's action list is
		// written back.
		List<XMLMenuElement> actions = new ArrayList<XMLMenuElement> (1);
		List<XMLMenuElement> radioActions = new ArrayList<XMLMenuElement> (1);
		List<String> selectedActions = new ArrayList<String> (1);
		String selectedRadioAction = null;
		XMLCheckMenu checkMenu = null;
		XMLRadioMenu radioMenu = null;
        DefaultMutableTreeNode child;
        Object userObject;
        XMLMenuElement menuElement;
        RadioButtonItem radioButtonItem;
        CheckBoxItem checkBoxItem;
        for (int i = 0; i < childCount; i ++) {
            child = (DefaultMutableTreeNode) treeNode.getChildAt (i);
            userObject = child.getUserObject ();
            if (userObject instanceof CheckBoxItem) {
            	checkBoxItem = (CheckBoxItem) userObject;
                menuElement = checkBoxItem.getXMLMenuElement ();
                if (checkMenu == null) {
                    // Tüm elemanlar için 1 kere CheckMenu eklemek yeterlidir.
                    checkMenu = new XMLCheckMenu (checkBoxItem.getParentID (), "");
                    checkMenu.setActionListName (checkBoxItem.getActionListName ());
                    menuGroup.addElement (checkMenu);
                } // if
                actions.add (menuElement);
                if (checkBoxItem.isSelected ()) {
                    // Grup içindeki seçilmiş eleman olarak tanımlanır.
                    selectedActions.add (menuElement.getId ());
                } // if
            } else if (userObject instanceof RadioButtonItem) {
            	radioButtonItem = (RadioButtonItem) userObject;
                menuElement = radioButtonItem.getXMLMenuElement ();
                if (radioMenu == null) {
                    // Tüm elemanlar için 1 kere RadioMenu eklemek yeterlidir.
                    radioMenu = new XMLRadioMenu (radioButtonItem.getParentID (), "");
                    radioMenu.setActionListName (radioButtonItem.getActionListName ());
                    menuGroup.addElement (radioMenu);
                } // if
                radioActions.add (menuElement);
                if (radioButtonItem.isSelected () && selectedRadioAction == null) {
                    // Grup içindeki seçilmiş eleman olarak tanımlanır.
                    selectedRadioAction = menuElement.getId ();
                } // if
            } // if
        } // for
        // With no checked items, setStrCheckedItems is not called. Example: ids "a" and "b" give
        // "a,b".
        if (checkMenu != null && !selectedActions.isEmpty ()) {
            StringBuffer strSelectedActions = new StringBuffer (10);
            Iterator<String> it = selectedActions.iterator ();
            while (it.hasNext ()) {
                strSelectedActions.append (it.next ());
                if (it.hasNext ()) strSelectedActions.append (',');
            } // while
            checkMenu.setStrCheckedItems (strSelectedActions.toString ());
        } // if
        if (radioMenu != null && selectedRadioAction != null) {
            // Only the first selected id becomes the radio menu's selection.
            radioMenu.setSelectedItem (selectedRadioAction);
        } // if
        // With no check or radio items, an empty name is looked up.
        String actionListName = checkMenu != null ? checkMenu.getActionListName () : radioMenu != null ? radioMenu.getActionListName () : "";
        XMLActionList findXMLActionList = actionFinder.findXMLActionList (actionListName);
        // Items are stored in tree order, which is the order the user arranged.
        if (findXMLActionList != null) findXMLActionList.setXMLActions (checkMenu != null ? actions : radioActions);
        if (checkMenu != null && radioMenu != null) {
            XMLActionList radioActionList = actionFinder.findXMLActionList (radioMenu.getActionListName ());
            if (radioActionList != null) radioActionList.setXMLActions (radioActions);
        } // if
	} // createGroup ()

} // MenuTreeModel
