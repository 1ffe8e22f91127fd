package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RootFolder;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Прорисовка элементов в дереве - настройка картинки и состояния
 */
class FolderTreeCellRenderer extends DefaultTreeCellRenderer
{
  /**
   * Признак того, что в данный момент идет процесс отрисовки объекта в дереве
   */
  private boolean painted;
  
  /**
   * Признак того, что узел является узлом корня для текущей организации
   */
  private boolean isRoot;
  
  /**
   * Настраивает визуальные параметры для заданного элемента дерева
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
      int row, boolean nodeHasFocus)
  {
    // Set before super, which reads the font while configuring the label.
    setPreferredFont(tree.getFont());

    ////////////////////////////////////////////////////////////////
    
    // дефолтным считаем, что узел - корень
    isRoot = true;

    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
        nodeHasFocus);
    
    // Only a RootFolder equal to the current organisation's root folder is drawn bold.
    boolean isLeaveBoldFont = false;
    
    // A value that is not an ISelectCriteriaTreeNode ends in the catch with isRoot still true, so
    // it is drawn bold.
    try
    {
      ISelectCriteriaTreeNode node = (ISelectCriteriaTreeNode) value;
      
      
      Folder folder=node.getFolder();
      if (folder != null)
      {
        setToolTipText(folder.getDescription());
        FolderType ftype = folder.getType();
        ImageIcon img = node instanceof FolderTreeNode ? ((FolderTreeNode) node).getImage() : ftype.getImage();
        if (img!=null)
          setIcon(img);
  
        if (folder instanceof RootFolder)
        {
          LocalOrg currOrg = LocalOrg.getCurrentOrg();
          if (currOrg != null) 
            isLeaveBoldFont = folder.equals(currOrg.getRootFolder());
        }
      }
      else
        setToolTipText("");

      // определяем, это корень для текущей организации, если нет, то через метод
      // отрисовки в обычном начертании отобразим
      if (!isLeaveBoldFont || value instanceof SubGroupTreeNode)
      {
        isRoot = false;
      }

    }
    catch (ClassCastException e)
    {
    // ничего не делаем
    }
    return this;
  }

  /**
   * Отрисовка элемента дерева
   * 
   * @param g Graphics
   */
  public void paint(Graphics g)
  {
    // взводим признак - начали отрисовку
    painted = true;
    // перед отрисовкой установим шрифт согласно маткам
    super.setFont(getFont());
    // The font is applied before painting: plain for non-root nodes, bold for the current
    // organisation root.
    super.paint(g);
    // сбросим признак - закончили отрисовку
    painted = false;
  }
  
  /**
   * Для текущей компоненты настраивает font согласно тому отображения, в котором она находится
   * @return Font
   */
  public Font getFont()
  {
    // Outside paint the bold font is always returned, so sizes are measured in bold and plain text
    // always fits.
    Font font = super.getFont();
    Font result = null;
    if (font != null)
    {
      // при отрисовке узла, не являющегося корнем текущей организации, - обычное начертание
      if (!isRoot && painted)
        result = font.deriveFont(Font.PLAIN);
      // иначе - жирное
      else
        result = font.deriveFont(Font.BOLD);
    }
    // Null when the label has no font.
    return result;
  }

  /**
   * Позволяет установить шрифт, являющийся базовым для отображения Root'а
   * @param font Font
   */
  public void setPreferredFont(Font font)
  {
    // The tree font must not be null.
    if (!font.equals(super.getFont()))
    {
      super.setFont(font.deriveFont(Font.BOLD));
    }
  }
}
