package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.FolderSelectCriteria;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Корневой узел дерева; дочерние узлы - корневые папки организаций.
 */
class RootTreeNode extends BrowseTreeNode {

	/**
	 * Конструктор.
	 * 
	 * @param model модель
	 * @param orgs - list of LocalOrg
	 */
	public RootTreeNode(BrowseTreeModel model, List orgs ) {
		// The root has no parent and no folder.
		super( null, model, null );

		// One child per organization, holding its root folder. Every element of orgs must be a
		// LocalOrg, or the cast fails.
		Iterator it = orgs.iterator();
		while( it.hasNext() )
			childs.add( new FolderTreeNode( this, model, ((LocalOrg) it.next()).getRootFolder() ) );
	}

	/**
	 * Never selectable
	 */
	public void addAllSelectableChilds( List list ) {
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public Folder getFolder() {
		return null;
	}

	/**
	 * Not a sub-grouping root.
	 */
	public boolean isSubGroupingRoot() {
		return false;
	}

	/**
	 * No association with folder - no association with criterion.
	 */

	public FolderSelectCriteria getSelectCriteria() throws SQLException {
		return null;
	}

	/**
	 * No association with folder - no association with criterion.
	 */

	public FolderSelectCriteria getSelectCriteriaWithNested() throws SQLException {
		return null;
	}

	/**
	 * Количество документов для корня не хранится.
	 */
	public void setDocCount( int c ) {
	}

	/**
	 * Дочерние узлы создаются в конструкторе.
	 */
	protected void checkChilds() {
	}

	public String toString() {

		return "Рабочий стол";
	}

	/**
	 * Every comparison reports equality, so sorting never reorders roots.
	 */
	public int compareTo( Object o ) {
		return 0;
	}
}
