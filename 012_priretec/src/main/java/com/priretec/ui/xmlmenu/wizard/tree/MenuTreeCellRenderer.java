package com.priretec.ui.xmlmenu.wizard.tree;

import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.ui.xmlmenu.main.XMLAction;
import com.priretec.ui.xmlmenu.main.XMLMenu;
import com.priretec.ui.xmlmenu.main.XMLMenuGroup;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

// Tree'nin ikonlarınının ayarlayar ve elemanlarını düzgün göstermeyi amaçlayan sınıf.
class MenuTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = -1832307396752580931L;

	/**
	 * Tree ağacındaki her bir satır için icon ve text değerlerini belirler.
	 * @param tree Tree nesnesi
     * @param value Satır nesnesi
     * @param sel Seçili olup olmama
     * @param expanded Açılmış olup olmama
     * @param leaf Yaprak olup olmama
     * @param row Satırın drumunun ifade eder.
     * @param isFocused FOcus ölmama
	 * @return Satır elemanını görsel olarak ifade edecek component döndürülür.
	 */
	public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean isFocused) {
		// The default renderer sets colours and selection state first; the text, icon and font set
		// below override its values.
		super.getTreeCellRendererComponent (tree, value, sel, expanded, leaf, row, isFocused);
		// Every node is a DefaultMutableTreeNode, as MenuTreeModel builds them; any other node
		// type throws ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object obj = node.getUserObject ();
		// With a null user object, the row keeps what the default renderer set.
		if (obj != null) {
			this.setText (obj.toString ());
			if (obj instanceof XMLAction) {
				// Menü eylemi
				this.setIcon (this.getImageIcon ((XMLAction) obj));
            } else if (obj instanceof GroupableMenuItem) {
                // XMLCheckMenu ya da XMLRadioMenu icindeki bir eleman
                this.setIcon (((GroupableMenuItem) obj).getImage ());
            } else {
                // Diğer öğelerin ikonu yoktur.
				this.setIcon (null);
			} // if
            // The root is tested first, so the menu bar row is bold whatever its type.
            if (node.isRoot () || obj instanceof XMLMenu || obj instanceof XMLMenuGroup) {
                // Kök, menü ya da menü gurubu kalın yazılır.
				this.setFont (tree.getFont ().deriveFont (Font.BOLD));
			} else {
				// Metin fontunu normal yapar.
				this.setFont (tree.getFont ().deriveFont (Font.PLAIN));
			} // if
		} // if
		return this;
	} // getTreeCellRendererComponent ()

	// Eylemin küçük ikonunu yükleyip döndürür.
	private ImageIcon getImageIcon (XMLAction action) {
		String iconName = action.getIconName ();
		// No icon name means no icon, not a missing-image placeholder.
		if (iconName == null || iconName.length () == 0) {
			return null;
		} else {
			String iconDir = action.getSmallIconDir ();
			if (iconDir == null || iconDir.length () == 0) {
				// The directory and name are joined by plain concatenation, so the directory must
				// end with a separator: "icons/" + "open.gif".
				iconDir = MenuCreator.getInstance ().getSmallIconDir ();
			} // if
			return UITools.loadImageIcon (iconDir + iconName);
		} // if
	} // getImageIcon ()

} // MenuTreeCellRenderer
