/*
 * Tree node for one value of one grouping level beneath a folder, such as a single period or
 * document state. Its level within the grouping set decides whether it has a next grouping. A node
 * without a next grouping is a leaf that selects documents. A node with one builds its children
 * once, from that grouping's possible values. A leaf's selection combines the conditions of this
 * node and of every SubGroupTreeNode ancestor, collected by walking the parent links upward.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.GroupingData;
import com.priretec.courier.doc.IGroupingCondition;
import com.priretec.courier.grouping.EmptyFolderSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.grouping.Grouping;
import com.priretec.courier.grouping.GroupingSelectCondition;
import com.priretec.courier.grouping.GroupingSet;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class SubGroupTreeNode extends BrowseTreeNode {
	private final GroupingSet gset;
	private GroupingData groupingData;
	/**
	 * Index of the grouping that this node's children use, always one more than this node's own
	 * level.
	 */
	private int nextLevel;
	private final IGroupingCondition groupingCondition;
	/**
	 * The cache is filled by the first successful getCriteria call and is never cleared.
	 */
	private FolderSelectCriteria criteria; // кеш
	private Grouping nextGrouping;
	/**
	 * Set once loading the children has been attempted, even if it failed, so the children are
	 * loaded at most once.
	 */
	private boolean childsReaded;

	/**
	 * Конструктор.
	 */
	public SubGroupTreeNode(
			TreeNode parent,
			DefaultTreeModel model,
			Folder folder,
			GroupingSet gset,
			int level,
			IGroupingCondition groupingCondition
			) {
		super( parent, model, folder );
		this.gset = gset;
		nextLevel = level + 1;
		this.groupingCondition = groupingCondition;
		docCount = groupingCondition.getDocCount();
		// With a set of three groupings, a level-0 node gets nextLevel 1 and grouping 1. A level-2
		// node gets nextLevel 3, which is not less than the size 3, so it gets no grouping and is
		// a leaf.
		nextGrouping = gset.getGrouping().size() > nextLevel ? gset.getGroupingAt( nextLevel ) : null;
		if( nextGrouping != null ) {
			// The grouping data is used only by getPossibilities, which only non-leaf nodes reach.
			groupingData = new GroupingData( folder, "Doc.Folder", 0 );
		}
	}

	protected void checkChilds() {

		if( isLeaf() == false && childsReaded == false ) {
			// The flag is set before loading, so a failure is reported once and not retried on
			// later checks.
			childsReaded = true;
			try {
				List res = getPossibilities();
				Iterator iter = res.iterator();
				while( iter.hasNext() )
					childs.add( new SubGroupTreeNode( this, model, folder, gset, nextLevel, (IGroupingCondition) iter.next() ) );
				Collections.sort( childs );
			} catch( Exception ex ) {
				Msg.logStackTrace( ex );
				Msg.message(
						Msg.ALERT,
						new StringBuffer( "Ошибка загрузки значений группировки: " ).append( ex ).toString()
						);
			}
		}
	}

	/**
	 * Вычисляет сета значений для текущего набора дочерних объектов.
	 */
	protected List getPossibilities() throws Exception {
		List groupObjects = getGroupObjects();
		// The folder's grouping data follows the chain of conditions from the top level down to
		// this node.
		groupObjects.add( groupingData );

		return nextGrouping.getPossibilities( groupObjects );
	}

	/**
	 * Строит и кеширует FolderSelectCriteria.
	 */
	private FolderSelectCriteria getCriteria() {
		// A failed build leaves the cache null, so callers may receive null and the next call
		// tries again.
		if( criteria == null ) {
			try {
				criteria = getSelectCriteriaWithNested();
			} catch (SQLException e) {
				Msg.logStackTrace( e );
				Msg.message( 
						Msg.ALERT,
						new StringBuffer( "Ошибка создания селектора документов: " ).append( e ).toString() 
						);
			}
		}

		return criteria;
	}

	/**
	 * Для листа - критерий отбора по группировке, иначе пустой фильтр.
	 */
	public FolderSelectCriteria getSelectCriteria() throws SQLException {

		// Inner nodes get a new empty filter on each call, and only leaves use the cached grouping
		// filter.
		return isLeaf() ? getCriteria() : new EmptyFolderSelectCriteria( folder );
	}

	public FolderSelectCriteria getSelectCriteriaWithNested() throws SQLException {
		// Unlike getCriteria, this builds new criteria on every call.
		FolderSelectCriteria criteria = new SubGroupFolderSelectCriteria( folder ); 
		criteria.addSelectCondition( new GroupingSelectCondition( gset, getGroupObjects() ) );

		return criteria;
	}

	/**
	 * Узел не является корнем подгруппировки.
	 */
	public boolean isSubGroupingRoot() {
		return false;
	}

	/**
	 * Всегда ничего.
	 */
	public void addAllSelectableChilds( List list ) {
	}

	private static Class subGroupTreeNodeClass = null;
	/**
	 * Appends the conditions of the ancestor chain, outermost first, and then this node's own
	 * condition. The recursion stops at the first parent whose class is not exactly
	 * SubGroupTreeNode. For a folder node above A, with A above B, node B produces [A, B].
	 */
	private void addGroupObjects( List list ) {

		Class cls = getParent().getClass();
		if( subGroupTreeNodeClass == null )
			try {
				subGroupTreeNodeClass = Class.forName( "com.priretec.courier.view.browsetree.SubGroupTreeNode" );
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError( e.getMessage() );
			}
		if( cls == subGroupTreeNodeClass )
			((SubGroupTreeNode) getParent()).addGroupObjects( list );
			// This add runs whether or not the parent was a SubGroupTreeNode. Only the recursive
			// call depends on the test.
			list.add( getGroupingCondition() );
	}

	/**
	 * Используются для отбора
	 */
	private List getGroupObjects() {
		List list = new ArrayList();
		addGroupObjects( list );

		return list;
	}

	IGroupingCondition getGroupingCondition() {

		return groupingCondition;
	}

	Grouping getNextGrouping() {

		return nextGrouping;
	}

	int getNextLevel() {
		return nextLevel;
	}

	public String toString() {
		sbName.setLength( 0 );
		sbName.append( groupingCondition.toString() );
		// A leaf with count 5 shows its condition followed by " (5)" when the session shows
		// counts. Zero counts are left out.
		if( isLeaf() && Session.isShowDocCount() && getDocCount() > 0 )
			sbName.append( " (" ).append( getDocCount() ).append( ')' );

		return sbName.toString();
	}

	public boolean isLeaf() {

		return nextGrouping == null ? true : false;
	}

	public int compareTo( Object obj ) {

		// Ordering is delegated to the grouping conditions, which must be Comparable. A condition
		// that is not Comparable throws ClassCastException.
		return ((Comparable) getGroupingCondition()).compareTo(((SubGroupTreeNode) obj).getGroupingCondition() );
	}
}
