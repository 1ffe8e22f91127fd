/*
 * Swing tree model whose root node is built from a map of groups; setData rebuilds the root and
 * DefaultTreeModel notifies listeners of the new structure.
 */
package com.priretec.courier.sml;

import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

class UserGroupTreeModel extends DefaultTreeModel
{
    UserGroupTreeModel( Map groups )
    {
        super( new RootTreeNode( groups ), false );
    }
    
    public void setData( Map groups )
    {
        setRoot( new RootTreeNode( groups ) );
    }

}
