/*
 * A Swing list model listing the packages, and optionally the classes, inside the chooser's
 * current package. validateClassCache rebuilds nodeCache from the chooser: sub-packages first,
 * then each class the chooser accepts if class selection is enabled. It then clears the split
 * caches and fires a change over the whole list. getClasses and getPackages lazily split nodeCache
 * into two vectors, filled together on the first call after a rebuild. The rebuild swap and the
 * split both lock on nodeCache, and the model rebuilds itself when the chooser reports package,
 * view, filter, hiding or selection changes.
 */
package com.priretec.ui.classchooser;

import com.priretec.util.ClassExplorer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;

/**
 * basic model for node
 */
public class BasicNodeModel
    extends AbstractListModel
    implements PropertyChangeListener
{

    private ClassChooser classchooser = null;
    /**
     * Rows in display order: packages, then accepted classes.
     */
    private Vector nodeCache = new Vector(50);
    /**
     * Both split lists are null after each rebuild and are filled together by getClasses.
     */
    private Vector classes = null;  // only classes
    private Vector packages = null; // only packages

    public BasicNodeModel(ClassChooser classchooser)
    {
        this.classchooser=classchooser;
        // Builds the rows at once; if the chooser has no current package the list starts empty.
        validateClassCache();
    }
    public void propertyChange(PropertyChangeEvent e) {
        // Only the five names below trigger a rebuild; other properties are ignored.
        String prop = e.getPropertyName();
        if (prop == "packageChanged" ||
            prop == "fileViewChanged" ||
            prop == "fileFilterChanged" ||
            prop == "FileHidingChanged" ||
            prop == "fileSelectionChanged") {
            validateClassCache();
        }
    }
    
    /**
     * invalidate all class chache info. no uses yet
     */
    public void invalidateClassCache() {
    return;
    }
    
    public Vector getPackages() {
        synchronized(nodeCache) {
            // Packages are filled as a side effect of getClasses, which splits both lists in one
            // pass.
            if(packages!=null) return packages;

            // this list is not yet valid
            getClasses();

            return packages;
        } // end synchronized
    }
    
    public Vector getClasses() {
        synchronized(nodeCache) {
            if(classes!=null) return classes;
            classes=new Vector();
            packages=new Vector();
            // The lock keeps a rebuild from clearing nodeCache mid-loop; for rows [pkgA, ClassB,
            // pkgC] packages becomes [pkgA, pkgC] and classes [ClassB].
            for(int i=0; i<getSize();i++) {
                ClassExplorer.Node f=(ClassExplorer.Node) nodeCache.get(i);
                if(f.isPackage())
                    packages.add(f);
                else
                    classes.add(f);
                } // end for
            return classes;
        } // end synchronized
    }
    
    public void validateClassCache()
    {
    ClassExplorer.Node currentPackage = classchooser.getCurrentPackage();
    // Returns without touching the rows or caches and without firing any event.
    if(currentPackage == null) {  // nothing to do
        return;
    }
    // Copied into an ArrayList because the list from Arrays.asList is fixed-size and addAll on it
    // would fail.
    ArrayList allValues = new ArrayList(Arrays.asList(currentPackage.getPackages()));
    if(classchooser.isClassSelectionEnabled()) {
        ClassExplorer.Node[] list =currentPackage.getClasses();
        Vector acceptsList = new Vector();
        for(int i = 0; i < list.length; i++) {
            if(classchooser.accept(list[i])) {
                acceptsList.addElement(list[i]);
                }
            } // end for
        allValues.addAll(acceptsList);
        }

    // The new rows are built outside the lock and swapped in under it, and both split caches are
    // cleared so the next read re-splits them.
    synchronized(nodeCache) {
        nodeCache.clear();
        nodeCache.addAll(allValues);
        classes=null;
        packages=null;
    } // end synchronized
    // Fired after the lock is released.
    fireContentsChanged();
    }
    
    public void fireContentsChanged() {
        // Covers indexes 0 to size minus 1, so an empty list reports the range 0 to -1.
        fireContentsChanged(this, 0, getSize()-1);
    }
    
    public int getSize() { return nodeCache.size(); }
    public boolean contains(Object o) { return nodeCache.contains(o); }
    public int indexOf(Object o) { return nodeCache.indexOf(o); }
    public Object getElementAt(int index) { return nodeCache.get(index); }
    public void intervalAdded(ListDataEvent e) { }
    public void intervalRemoved(ListDataEvent e) { }

    /**
     * Nodes that are not classes sort before classes, and nodes of the same kind sort by name;
     * pairs that are not both Nodes compare equal. For example pkgZ comes before ClassA, and
     * ClassA before ClassB.
     */
    class NodeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if((o1 instanceof ClassExplorer.Node) && (o2 instanceof ClassExplorer.Node)) {
                ClassExplorer.Node node1=(ClassExplorer.Node) o1;
                ClassExplorer.Node node2=(ClassExplorer.Node) o2;
                if(node1.isClass()!=node2.isClass())
                    return node1.isClass() ? 1 : -1;
                else
                    return node1.getName().compareTo(node2.getName());
                }
            else
                return 0;
            }
    } // end class
    
    protected void sort(ArrayList list) {
        // Sorts the given list in place.
        Collections.sort(list, new NodeComparator());
        }
}
