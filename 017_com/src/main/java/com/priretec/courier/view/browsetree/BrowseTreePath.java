/*
 * A browse tree TreePath subtype adding no behavior; its constructor forwards parent and last
 * element to TreePath.
 */
package com.priretec.courier.view.browsetree;

import javax.swing.tree.TreePath;

public class BrowseTreePath extends TreePath
{
  private static final long serialVersionUID = -3314160561954089579L;

  public BrowseTreePath(TreePath parent, Object lastElement)
  {
    super(parent, lastElement);
  }
}
