/*
 * Folder node that shows the folder's documents split by the first grouping of the grouping set
 * chosen for the folder's owning organisation. Its children are built lazily in checkChilds from
 * the possible values of that first grouping, each as a level-0 SubGroupTreeNode. The chosen set
 * and grouping are kept for later updates. setGroupingSetByOrgs must be called before the children
 * are first checked, or the node stays without children. A change in the folder's contents becomes
 * a NodeStructureUpdater queued on the Swing event thread.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.GroupingData;
import com.priretec.courier.doc.IGroupingCondition;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.grouping.EmptyFolderSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.grouping.Grouping;
import com.priretec.courier.grouping.GroupingSet;
import com.priretec.courier.grouping.GroupingUpdateEvent;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class RootSubGroupFolderTreeNode extends FolderTreeNode {
	private GroupingSet gset;
	private Grouping nextGrouping;
	private Map groupingSetByOrgs;
	private EmptyFolderSelectCriteria emptyFolderSelectCriteria;
	private GroupingData groupingData;


	public RootSubGroupFolderTreeNode(TreeNode parent, DefaultTreeModel model, Folder folder) {
		super(parent, model, folder);
		emptyFolderSelectCriteria = new EmptyFolderSelectCriteria( folder );
		groupingData = new GroupingData( folder, "Doc.Folder", 0 );
	}

	protected synchronized void checkChilds() {

		// Children are built only while the list is empty, so existing children are kept, and a
		// lookup that found no set is tried again on the next check.
		if( childs.isEmpty() ) {
			nextGrouping = null;
			if( groupingSetByOrgs != null && folder != null ) {
				try {
					// The map is keyed by the owning organisation's system name. A missing entry
					// leaves gset null and the node without children.
					gset = (GroupingSet) groupingSetByOrgs.get( folder.getOrgOwned().getSystemName() );
					if( gset != null ) {
						nextGrouping = gset.getGroupingAt( 0 );
						List res = getPossibilities();
						Iterator iter = res.iterator();
						while( iter.hasNext() )
							childs.add( new SubGroupTreeNode( this, model, folder, gset, 0, (IGroupingCondition) iter.next() ) );
						Collections.sort( childs );
					}
				} catch( Exception ex ) {
					// A failure part way through drops any children already added, so the node
					// does not show a partial level.
					childs.clear();
					Msg.logStackTrace( ex );
				}
			}
		}
	}

	/**
	 * Вычисляет сета значений для текущего набора дочерних объектов.
	 */
	private synchronized List getPossibilities() throws Exception {
		List res = new ArrayList( 5 );

		if( nextGrouping != null ) {
			List objects = new ArrayList( 2 );
			// The folder's own grouping data is the only context object the first grouping
			// receives here.
			objects.add( groupingData );
			res.addAll( nextGrouping.getPossibilities( objects ) );
		}

		return res;
	}

	public void setGroupingSetByOrgs( Map groupingSetByOrgs ) {
		this.groupingSetByOrgs = groupingSetByOrgs;
	}

	public void addAllSelectableChilds( List list ) {
	}

	/**
	 * Всегда пустой фильтр.
	 */
	public FolderSelectCriteria getSelectCriteria() throws SQLException {

		return emptyFolderSelectCriteria;
	}

	/**
	 * Устанавливать здесь ничего не надо.
	 */
	public void setDocCount( int i ) {
	}

	public synchronized void folderContentChanged( FolderChangeEvent evt ) {

		// The event starts at level 0 with the set and grouping chosen in checkChilds. It also
		// records whether the document was added, as opposed to any other action.
		GroupingUpdateEvent nevt = new GroupingUpdateEvent(
				this,
				evt.getDoc(),
				model, 
				gset,
				nextGrouping,
				0,
				evt.getAction() == FolderChangeEvent.DOC_ADDED
				);
		NodeStructureUpdater su = new NodeStructureUpdater( nevt );
		// invokeLater queues the update on the Swing event thread, so the tree model is changed
		// there and not on the caller's thread.
		SwingUtilities.invokeLater( su );
	}

	public synchronized String toString() {
		// sbName is a reused buffer and must be cleared before each use. toString is synchronized
		// so that concurrent calls do not mix names.
		sbName.setLength( 0 );
		sbName.append( folder != null ? folder.getName() : "" );
		if( gset != null )
			sbName.append( " \"" ).append( gset.toString() ).append( '"' );

		return sbName.toString();
	}
}
