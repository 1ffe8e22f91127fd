/*
 * A list condition editor for organizations that allows several to be chosen. The list is loaded
 * from the external and then the local organizations. read selects every entry equal to the source
 * of an equality comparator, and save makes one equality comparator per selected organization.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.SearchCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import ru.priretec.clf.Log;

public class OrgConditionPanel extends ListConditionPanel
{
	public OrgConditionPanel( SearchCondition cond )
	{
		super( cond );
	}
	/**
	 * If loading fails, the error is logged and list keeps what it held: empty, or only the
	 * external organizations when adding the local ones fails.
	 */
	protected void readList()
	{
		try
		{
			// The external list object itself becomes list, and the local organizations are
			// appended to it.
			list = ExternalOrg.getExternalOrgList();
			list.addAll( LocalOrg.getLocalOrgList() );
		}
		catch( Exception exc )
		{
			Log.getLogger( getClass() ).severe( "Ошибка получения списка организаций", exc );
		}
	}

	public void read()
	{
		readList();
		TreeSet sortedList = new TreeSet(list);
		listView.setListData( sortedList.toArray() );
		listView.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		List conditionList = condition.getComparatorList();

		if( conditionList.isEmpty() ) return;

		List selected = new ArrayList();
		for( Iterator it=conditionList.iterator(); it.hasNext(); )
		{
			IComparator iComparator = (IComparator)it.next();
			int oper = iComparator.getCondition();
			// only equality conditions are shown as selections
			if( oper != 0 ) continue;
			ListModel model = listView.getModel();
			// Every model index whose element equals the source is collected, so one comparator
			// can select more than one row.
			for( int i=0; i<model.getSize(); i++ )
			{
				Object org = model.getElementAt( i );
				if( iComparator.getSource().equals(org) )
				{
					selected.add( new Integer(i) );
				}
			}
		}
		// The collected Integer indices are unboxed into the int array that setSelectedIndices
		// expects.
		int[] indices = new int[selected.size()];
		int i = 0;
		for( Iterator it=selected.iterator(); it.hasNext(); )
		{
			indices[i++] = ((Integer)it.next()).intValue();
		}
		listView.setSelectedIndices( indices );
	}
	public void save() throws Exception
	{
		Vector v = new Vector();
		Object[] src = listView.getSelectedValues();
		if( src == null || src.length == 0 )
		{
			throw new Exception("Не выбрано ни одно значение");
		}
		// Comparators follow the order of the selected values, and an EBadCondition from setting
		// the code is swallowed.
		for( int i=0; i<src.length; i++ )
		{
			IComparator c = condition.getField().getEmptyComparator();
			c.setSource( src[i] );
			try
			{	c.setCondition( 0 );
			}
			catch( EBadCondition exc )
			{
			}
			v.add(c);
		}
		condition.setComparatorList( v );
	}
}
