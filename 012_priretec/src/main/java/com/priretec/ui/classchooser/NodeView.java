/*
 * Default answers for how a ClassExplorer.Node is named, described, typed, drawn and whether it
 * can be opened; each method returns null, so a subclass overrides only the ones it supplies.
 */
package com.priretec.ui.classchooser;

import com.priretec.util.ClassExplorer;

import javax.swing.Icon;

public abstract class NodeView {
    public String getName(ClassExplorer.Node n) { return null; }
    
    public String getDescription(ClassExplorer.Node n) { return null; }
    
    public String getTypeDescription(ClassExplorer.Node n) { return null; }
    
    public Icon getIcon(ClassExplorer.Node n) { return null; }
    
    public Boolean isTraversable(ClassExplorer.Node n) { return null; }
}
