/*
 * Places one document into the browse tree's grouping hierarchy after a folder change, and
 * computes the grouping value that decides where the document belongs. run reads the document and
 * the next grouping from the event and asks getValue for the document's value under that grouping.
 * It then searches the source node's children for a node with an equal condition. A matching inner
 * node is descended into with a new event and a nested updater run on the same thread, a matching
 * leaf has its count reloaded, and no match adds a new child. getValue picks the kind of value
 * from the grouping's class and caches the looked-up classes in static fields shared by all
 * instances.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.ArchPeriod;
import com.priretec.courier.doc.ArchPeriodByDay;
import com.priretec.courier.doc.ArchPeriodByMonth;
import com.priretec.courier.doc.ArchPeriodByWeek;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.GroupingData;
import com.priretec.courier.doc.IGroupingCondition;
import com.priretec.courier.grouping.Grouping;
import com.priretec.courier.grouping.GroupingUpdateEvent;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

public class NodeStructureUpdater implements Runnable {

	/**
	 * Carries the document, the node to search under, the tree model, the grouping set and the
	 * level being processed.
	 */
	private final GroupingUpdateEvent groupingChangeEvent;

	public NodeStructureUpdater(GroupingUpdateEvent evt) {
		groupingChangeEvent = evt;
	}

	/*
	 * Алгоритм такой: проверяем дочерние ноды на соответствие критерию
	 * текущего объекта. Если не нашли - создаем и добавляем.
	 * Если нашли:
	 *	- если это не последняя запись - вызываем обновление дочерних узлов
	 *	- если это последняя запись, то пересчитываем DocCount и
	 *		вызываем обновление.
	 */
	public void run() {
		Doc doc;
		BrowseTreeNode node;

		try {
			doc = groupingChangeEvent.getDoc();
			Grouping grouping = groupingChangeEvent.getNextGrouping();

			// No further grouping at this level means there is nothing to place, so the tree is
			// left unchanged.
			if( grouping == null )
				return;

			IGroupingCondition gcond = getValue( doc, grouping );

			// A null value means the grouping's class matched none of the kinds that getValue
			// handles.
			if( gcond == null )
				// группировка не распознана
				return;

			boolean notFounded = true;
			// Every child of the source node is assumed to be a SubGroupTreeNode, because the loop
			// casts each child to that type.
			node = (BrowseTreeNode) groupingChangeEvent.getSource();
			DefaultTreeModel dtm = groupingChangeEvent.getModel();
			SubGroupTreeNode sgn = null;
			
			List cList = node.getChilds();
			Iterator iter = cList.iterator();
			while( iter.hasNext() ) {
				sgn = (SubGroupTreeNode) iter.next();
				// Equality of grouping conditions decides the match, and the break means only the
				// first equal child is used.
				if( sgn.getGroupingCondition().equals( gcond ) ) {
					notFounded = false;
					if( sgn.isLeaf() == false ) {
						// не последний уровень - обновляем дочерние узлы
						GroupingUpdateEvent newEvt = new GroupingUpdateEvent(
									sgn,
									groupingChangeEvent,
									sgn.getNextGrouping(),
									sgn.getNextLevel()
									);
						// The nested updater runs immediately rather than being queued, so the
						// whole path from this node down to a leaf is handled in one call. The new
						// event takes the child's next grouping and next level.
						NodeStructureUpdater su = new NodeStructureUpdater( newEvt );
						su.run();
					} else {
						// The leaf's count is reread from its own selection criteria rather than
						// adjusted, and then only this node is reported as changed.
						sgn.setDocCount( sgn.getSelectCriteria().getDocCount() );
						dtm.nodeChanged( sgn );
					}
					break;
				}
			}

			if( notFounded ) {
				// The new child is built at the event's level with the document's value as its
				// condition, and it shares the parent's folder and grouping set.
				sgn = new SubGroupTreeNode( node, dtm, node.folder, groupingChangeEvent.getGroupingSet(), groupingChangeEvent.getNextLevel(), gcond );
				// The constructor takes its count from the condition, so it is overwritten with 1
				// because the node was created for this single document.
				sgn.setDocCount( 1 );
				node.addChild( sgn );
				// The parent's whole structure is reported as changed because a child was
				// inserted, not just relabelled.
				dtm.nodeStructureChanged( node );
			}

		} catch( Exception ex ) {
			// Any failure, including SQL errors from getValue, is rethrown unchecked because run
			// cannot declare checked exceptions.
			throw new RuntimeException( ex );
		}
	}

	/**
	 * Grouping classes are resolved on first use and then shared by all updaters. A class that
	 * cannot be found makes getValue throw NoClassDefFoundError.
	 */
	private static Class dayPeriodClass = null;
	private static Class weekPeriodClass = null;
	private static Class monthPeriodClass = null;
	private static Class yearPeriodClass = null;
	private static Class docStateClass = null;
	private static Class docTypeClass = null;
	private static Class orgCreatedClass = null;
	private static Class ownerClass = null;
	/**
	 * Tests the grouping's class against each known kind in a fixed order: day, week, month, year,
	 * document state, type, creating org, owner. The first match decides the result. A kind
	 * matches when the grouping's class is the named class or one of its supertypes. For the four
	 * period kinds it fetches the archive period for the document's archive date. For the other
	 * kinds it wraps the matching document property in GroupingData.
	 */
	IGroupingCondition getValue( Doc doc, Grouping grouping ) throws SQLException {
		IGroupingCondition res = null;

		Class cls = grouping.getClass();
		// The archive date is computed before any test, even when the grouping turns out not to be
		// a period kind.
		Date d = getArchiveDate( doc );
		if( dayPeriodClass == null )
			try {
				dayPeriodClass = Class.forName( "com.priretec.courier.grouping.ByDayArchPeriod" );
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError( e.getMessage() );
			}
		if( cls.isAssignableFrom( dayPeriodClass ) ) {
			try {
				res = ArchPeriodByDay.getArchPeriodByDay( d );
			} catch (EDBObjectNotFound e1) {
				// When the lookup reports no period for the date, a new period is built for it and
				// add() is called before it is returned. The week, month and year branches follow
				// the same pattern.
				ArchPeriodByDay ap = new ArchPeriodByDay( d );
				ap.add();
				res = ap;
			}
		} else {
			if( weekPeriodClass == null )
				try {
					weekPeriodClass = Class.forName( "com.priretec.courier.grouping.ByWeekArchPeriod" );
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError( e.getMessage() );
				}
			if( cls.isAssignableFrom( weekPeriodClass ) ) {
				try {
					res = ArchPeriodByWeek.getArchPeriodByWeek( d );
				} catch (EDBObjectNotFound e1) {
					ArchPeriodByWeek ap = new ArchPeriodByWeek( d );
					ap.add();
					res = ap;
				} 
			} else {
				if( monthPeriodClass == null )
					try {
						monthPeriodClass = Class.forName( "com.priretec.courier.grouping.ByMonthArchPeriod" );
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError( e.getMessage() );
					}
				if( cls.isAssignableFrom( monthPeriodClass ) ) {
					try {
						res = ArchPeriodByMonth.getArchPeriodByMonth( d );
					} catch (EDBObjectNotFound e1) {
						ArchPeriodByMonth ap = new ArchPeriodByMonth( d );
						ap.add();
						res = ap;
					} 
				} else {
					if( yearPeriodClass == null )
						try {
							yearPeriodClass = Class.forName( "com.priretec.courier.grouping.ByYearArchPeriod" );
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError( e.getMessage() );
						}
					if( cls.isAssignableFrom( yearPeriodClass ) ) {
						try {
							// The year-level kind uses the base ArchPeriod lookup by date.
							res = ArchPeriod.getArchPeriodByDate( d );
						} catch (EDBObjectNotFound e1) {
							ArchPeriod ap = new ArchPeriod( d );
							ap.add();
							res = ap;
						} 
					} else {
						if( docStateClass == null )
							try {
								docStateClass = Class.forName( "com.priretec.courier.grouping.ByDocState" );
							} catch (ClassNotFoundException e) {
								throw new NoClassDefFoundError( e.getMessage() );
							}
						// The non-period kinds wrap a document property with a fixed key and 0.
						// The remaining branches differ only in the property and the key.
						if( cls.isAssignableFrom( docStateClass ) )
							res = new GroupingData( doc.getState(), "Doc.State", 0 );
						else {
							if( docTypeClass == null )
								try {
									docTypeClass = Class.forName( "com.priretec.courier.grouping.ByDocType" );
								} catch (ClassNotFoundException e) {
									throw new NoClassDefFoundError( e.getMessage() );
								}
							if( cls.isAssignableFrom( docTypeClass ) )
								res = new GroupingData( doc.getType(), "Doc.DocType", 0 );
							else {
								if( orgCreatedClass == null )
									try {
										orgCreatedClass = Class.forName( "com.priretec.courier.grouping.ByOrgCreated" );
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError( e.getMessage() );
									}
								if( cls.isAssignableFrom( orgCreatedClass ) )
									res = new GroupingData( doc.getOrg(), "Doc.Org", 0 );
								else {
									if( ownerClass == null )
										try {
											ownerClass = Class.forName( "com.priretec.courier.grouping.ByOwner" );
										} catch (ClassNotFoundException e) {
											throw new NoClassDefFoundError( e.getMessage() );
										}
									if( cls.isAssignableFrom( ownerClass ) )
										res = new GroupingData( doc.getOwner(), "Doc.Owner", 0 );
								}
							}
						}
					}
				}
			}
		}

		// The result is still null here when the grouping's class matched none of the eight kinds.
		return res;
	}

	/**
	 * Дата архивации, определяется типом документа.
	 *
	 * @return дата архивирования.
	 */
	private Date getArchiveDate( Doc doc ) {

		// The rule for the archive date comes from the document's type, through that type's
		// archive info.
		return doc.getType().getArchInfo().getArchDate( doc );
	}
}
