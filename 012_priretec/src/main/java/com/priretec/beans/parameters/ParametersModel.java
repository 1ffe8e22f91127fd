package com.priretec.beans.parameters;

import com.priretec.beans.views.IPropertyView;
import com.priretec.ui.treetable.TreeTableModel;

import javax.swing.tree.DefaultTreeModel;

/**
* Tree-table model of the parameters: column 0 is the tree of parameter names, column 1 the
* property view that edits each value.
*/
public class ParametersModel extends DefaultTreeModel implements TreeTableModel
{
private static final long serialVersionUID = -1468530101566851848L;

protected static final String[] COLUMN_NAMES = { "Свойство", "Значение" };

protected Parameters parameters;

public ParametersModel()
{
	super( null );
}

public ParametersModel( Parameters parameters )
{
	this();
	init( parameters );
}

public void init( Parameters parameters )
{
	// This also registers the model with parameters, so the two refer to each other.
	this.parameters = parameters;
	parameters.setModel( this );
	setRoot( parameters.getRoot() );
}

public void addNodeTo( Object parentRow, Object newChildRow )
{
	((Parameter)parentRow).add( (Parameter)newChildRow );
}

public void removeNodeFrom( Object parentRow, Object childRow )
{
	((Parameter)parentRow).remove( (Parameter)childRow );
}

public int getColumnCount()
{
	return COLUMN_NAMES.length;
}

public String getColumnName( int column )
{
	return COLUMN_NAMES[column];
}

public Class<?> getColumnClass( int column )
{
	return column == 0 ? TreeTableModel.class : IPropertyView.class;
}

public Object getValueAt( Object row, int column )
{
	Parameter param = (Parameter)row;
	return column == 0 ? param.getName() : param.getEditor();
}

/**
* The tree column is editable so that it receives the clicks that expand nodes.
*/
public boolean isCellEditable( Object row, int column )
{
	return column == 0 || ((Parameter)row).getEditor() != null;
}

/**
* The property view keeps the edited value itself, so nothing is stored here.
*/
public void setValueAt( Object value, Object row, int column )
{
}

public void fireTreeNodesChanged( Object source, Object[] path, int[] childIndices, Object[] children )
{
	super.fireTreeNodesChanged( source, path, childIndices, children );
}

public void fireTreeNodesInserted( Object source, Object[] path, int[] childIndices, Object[] children )
{
	super.fireTreeNodesInserted( source, path, childIndices, children );
}

public void fireTreeNodesRemoved( Object source, Object[] path, int[] childIndices, Object[] children )
{
	super.fireTreeNodesRemoved( source, path, childIndices, children );
}
}
