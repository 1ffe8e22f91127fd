/*
 * Base node for a folder tree stored through DBMSObject: each folder keeps a name, a description,
 * a parent and an ordered list of child folders. The add and remove methods keep the child's
 * parent link in step with that list. Parent and children are transient, so Java serialization
 * carries only the name and description. containsSystem walks the subtree depth-first for a folder
 * whose isSystem override returns true.
 */
package com.priretec.courier.basic;

import com.priretec.util.DBMSObject;

import java.util.Iterator;
import java.util.List;

public class AbstractFolder extends DBMSObject implements IFolder {
    protected String name;
    protected String description;
    protected transient IFolder parent;
    protected transient List subFolders;
    
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public IFolder getParentFolder() {
        return parent;
    }

    public int getChildCount() {
        return subFolders == null ? 0 : subFolders.size();
    }

    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    public IFolder getChildAt(int childIndex) {
        return subFolders == null ? null : (AbstractFolder)subFolders.get(childIndex);
    }

    public int getIndex(IFolder childFolder) {
        return subFolders == null ? -1 : subFolders.indexOf(childFolder);
    }
    
    public String toString(){
        return getName();
    }
    
    public void addFolderAfter( IFolder folder, IFolder after ) {
        // The new index is one past the position of after. For example, after at index 2 gives
        // index 3. An after that is not a child keeps -1, which appends.
        int index = getIndex( after );
        addFolder( index < 0 ? index : index + 1, folder );
    }
    
    public void addFolder( int index, IFolder folder ) {
        // Any index outside 0..childCount-1, including -1 and childCount itself, appends. For
        // example, with 3 children, index 3 appends at the end and index 1 inserts before the old
        // second child.
        if ( index >= 0 && index < getChildCount() )
            subFolders.add(index, folder);
        else
            subFolders.add( folder );
        ((AbstractFolder)folder).parent = this;
    }
    
    public void removeFolder( IFolder folder ) {
        subFolders.remove( folder );
        ((AbstractFolder)folder).parent = null;
    }
    
    public boolean isSystem() {
        return false;
    }
    
    public boolean containsSystem() {
        if ( !isSystem() ) {
            if ( subFolders != null )
                for ( Iterator it=subFolders.iterator(); it.hasNext(); )
                    if ( ((AbstractFolder)it.next()).containsSystem() )
                        return true;
            return false;
        } else 
            return true;
    }
    
    /**
     * Проверяет, находится ли данный объект в базе данных.
     *
     * @return  <code>true</code>, если объект находится в базе данных.
     */
    public boolean atDB() {
        return idExist;
    }
        
    protected boolean canBeSaved( Class cls ) {
        // Returns false only when cls is AbstractFolder itself, so that base class is never saved
        // on its own.
        return cls != AbstractFolder.class;
    }

}
