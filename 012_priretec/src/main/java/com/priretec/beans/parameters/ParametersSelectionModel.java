package com.priretec.beans.parameters;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
* Single-selection tree model that keeps the selected parameter of
* its Parameters in sync.
*/
public class ParametersSelectionModel extends DefaultTreeSelectionModel
{

protected Parameters parameters;

public ParametersSelectionModel() {}

public ParametersSelectionModel( Parameters parameters )
{
	this();
	init( parameters );
}

public void init( Parameters parameters )
{
	// This also registers the model with parameters, so the two refer to each other.
	this.parameters = parameters;
	parameters.setSelectionModel( this );
	setSelectionMode( SINGLE_TREE_SELECTION );
}

public void clearSelection()
{
	super.clearSelection();
	// Clearing the tree selection always clears the selected parameter too.
	parameters.setSelected( null );
}

/**
* Replaces the current selection with p.
*/
public void addSelectionPath( TreePath p )
{
	setSelectionPath( p );
}

/**
* Makes <I>p</I> the current selection. If p is already selected,
* the selection is cleared first so that it is set again.
*/
public void setSelectionPath( TreePath p )
{
	TreePath path = getSelectionPath();
	// Setting the same path again, or null over null, clears first so the selection is applied
	// anew.
	if( p == null && path == null || p != null && p.equals( path ) )
	{
		clearSelection();
	}
	super.setSelectionPath( p );
	// The last path component must be a Parameter.
	if( p != null )
		parameters.setSelected( (Parameter)p.getLastPathComponent() );
	else
		parameters.setSelected( null );
}

/**
* Returns the first selected path and updates the selected parameter.
*/
public TreePath getSelectionPath()
{
	// Even a plain read pushes the current selection into parameters.
	TreePath path = super.getSelectionPath();
	if( path != null )
		parameters.setSelected( (Parameter)path.getLastPathComponent() );
	else
		parameters.setSelected( null );
	return path;
}
 
}
