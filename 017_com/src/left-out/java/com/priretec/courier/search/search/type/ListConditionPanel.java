/*
 * Edits a field condition by picking one value from a sorted list. read fills the list through the
 * readList hook, which does nothing here, and selects the value of an existing equality
 * comparator. save turns the selection into a single equality comparator.
 */
package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.ConditionPanel;
import com.priretec.courier.search.search.SearchCondition;

import java.awt.BorderLayout;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ListConditionPanel extends ConditionPanel
{
	protected Vector list;
	protected JList    listView;

	public ListConditionPanel( SearchCondition cond )
	{
		super( cond );
	}

	protected void initComponents()
	{
		list = new Vector();
		listView = new JList();

		super.initComponents();

		setLayout( new BorderLayout( 5, 5 ) );
		add( new JScrollPane(listView) );
	}
	protected void readList()
	{
	}

	public void read()
	{
		readList();
		// The TreeSet sorts the values and drops those that compare as equal, so the elements must
		// be mutually Comparable.
		TreeSet sortedList = new TreeSet(list);
		listView.setListData( sortedList.toArray() );
		listView.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		Vector v = condition.getComparatorList();
		if( v.isEmpty() ) return;

		// Only the first comparator is looked at; any others are ignored.
		IComparator c = (IComparator) v.firstElement();
		int oper = c.getCondition();
		// only an equality condition can be shown as a selection
		if( oper != 0 ) return;

		listView.setSelectedValue( c.getSource(), true );
	}
	public void save() throws Exception
	{
		Vector v = new Vector();
		Object src = listView.getSelectedValue();
		if( src == null )
		{
			throw new Exception("Не выбрано ни одно значение");
		}
		IComparator c = condition.getField().getEmptyComparator();
		c.setSource( src );
		// An EBadCondition from setting the code is swallowed, and the comparator is added anyway.
		try
		{	c.setCondition( 0 );
		}
		catch( EBadCondition exc )
		{
		}
		v.add(c);
		condition.setComparatorList( v );
	}
}
