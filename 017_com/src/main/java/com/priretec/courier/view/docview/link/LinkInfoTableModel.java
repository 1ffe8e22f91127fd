/*
 * Serves a list of Link objects as a seven-column table with two icon columns for direction and
 * presence and five text columns read from each link. Column constants index the parallel static
 * arrays of classes, names and tooltips. The static initializer loads the icons and builds the two
 * IconColumnInfo entries that LinkInfoTable uses to find and decorate its icon columns by name.
 * The list may be null, and the model then reports no rows.
 */
package com.priretec.courier.view.docview.link;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.link.Link;
import com.priretec.ui.UITools;
import com.priretec.ui.table.IToolTipedTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class LinkInfoTableModel extends AbstractTableModel implements IToolTipedTableModel
{
   ////////////////////////////////////////////////////////////////////
   // Константы столбцов таблицы связей
   static final int LINK_FEEDBACK    = 0;
   /**
    * Each constant is both the column index given to getValueAt and the index into colClasses,
    * colNames and colTips.
    */
   static final int LINK_PRESENT     = 1;
   static final int LINK_TYPE        = 2;
   static final int LINK_DOCTYPE     = 3;
   static final int LINK_DOCINFO     = 4;
   static final int LINK_DOCREMOVE   = 5;
   static final int LINK_DESC        = 6;

   private static final String iconPath = "com/priretec/courier/image/";

   /**
    * Entries are evaluated in order: the first loads the ImageIcon class into the cache and later
    * ones reuse it. The cache fields are declared further down without initializers, so the values
    * stored here are kept.
    */
   private static Class[] colClasses = {
      LinkInfoTableModel.imageIconClass == null ? (LinkInfoTableModel.imageIconClass = loadClass("javax.swing.ImageIcon")) : LinkInfoTableModel.imageIconClass, 
      LinkInfoTableModel.imageIconClass == null ? (LinkInfoTableModel.imageIconClass = loadClass("javax.swing.ImageIcon")) : LinkInfoTableModel.imageIconClass, 
      LinkInfoTableModel.stringClass    == null ? (LinkInfoTableModel.stringClass    = loadClass("java.lang.String"))      : LinkInfoTableModel.stringClass, 
      LinkInfoTableModel.stringClass    == null ? (LinkInfoTableModel.stringClass    = loadClass("java.lang.String"))      : LinkInfoTableModel.stringClass, 
      LinkInfoTableModel.stringClass    == null ? (LinkInfoTableModel.stringClass    = loadClass("java.lang.String"))      : LinkInfoTableModel.stringClass, 
      LinkInfoTableModel.stringClass    == null ? (LinkInfoTableModel.stringClass    = loadClass("java.lang.String"))      : LinkInfoTableModel.stringClass, 
      LinkInfoTableModel.stringClass    == null ? (LinkInfoTableModel.stringClass    = loadClass("java.lang.String"))      : LinkInfoTableModel.stringClass};

   /**
    * These names also serve as the default column identifiers, which is how linkColumn and
    * presentColumn locate their columns.
    */
   private static String[] colNames = {"Обратная", "Целостность", "Тип", 
         "Документ", "О документе", "Док-нт удален", "Описание"};

   /**
    * Shared and writable; the first model constructed fills in the first tip.
    */
   static String[] colTips = {"", "Отсутствие связанного документа", "Тип связи", 
         "Название документа", "Информация о документе", "Дата удаления доумента", "Описание связи"};

   static IconColumnInfo linkColumn, presentColumn;

   static ImageIcon feedbackIcon, feedforwardIcon, notPresentIcon, checkIcon;

   static {
      feedbackIcon = UITools.loadImageIcon(iconPath + "linkBack.gif");
      feedforwardIcon = UITools.loadImageIcon(iconPath + "linkFrw.gif");
      notPresentIcon = UITools.loadImageIcon(iconPath + "linkNotFound.gif");
      checkIcon = UITools.loadImageIcon(iconPath + "small/check.gif");

      // Identifiers are the first two column names, matching the identifiers of the table's
      // default columns.
      linkColumn    = new IconColumnInfo(colNames[0], Session.getImageIcon("linkDoc.gif"), colTips[0]);
      presentColumn = new IconColumnInfo(colNames[1], notPresentIcon, colTips[1]);
   }

   private List linkList = new ArrayList();

   public LinkInfoTableModel()
   {
      this(null);
   }

   /////////////////////////////////////////////////////////////////
   public LinkInfoTableModel(List linkList)
   {
      // No listener can be attached yet, so the event fired here reaches nobody and the call only
      // stores the list.
      setData(linkList);
      // The tooltip is built once for all models and embeds the resource URLs of the forward and
      // back icons as HTML images. It is copied into linkColumn because that object was created
      // with the empty tip.
      if (colTips[0].length() == 0)
      {
         colTips[0] = "<html>Направление связи " +
            "<img src=\"" + getClass().getResource("/com/priretec/courier/image/linkFrw.gif") + "\"> " +
            "прямая, " +
            "<img src=\"" + getClass().getResource("/com/priretec/courier/image/linkBack.gif") + "\"> " +
            "обратная</html>";
         linkColumn.toolTip = colTips[0];
      }
   }

   public List getData()
   {
      return linkList;
   }

   /////////////////////////////////////////////////////////////////
   public void setData(List newLinkList)
   {
      // A null list is allowed; the row count then drops to zero and getValueAt returns null.
      linkList = newLinkList;
      fireTableDataChanged();
   }

   public Link getLink(int row)
   {
      if (linkList == null)
         return null;
      // A row outside the list makes List.get throw IndexOutOfBoundsException.
      return (Link) linkList.get(row);
   }

   public int getColumnCount()
   {
      // This must match the lengths of the static column arrays, which are indexed without range
      // checks.
      return 7;
   }

   public int getRowCount()
   {
      return linkList != null ? linkList.size() : 0;
   }

   /////////////////////////////////////////////////////////////////
   public Object getValueAt(int row, int column)
   {
      if (linkList == null)
         return null;

      Link link = (Link) linkList.get(row);

      switch (column)
      {
      // Direction icon: the back icon for feedback links, the forward icon otherwise.
      case LINK_FEEDBACK:  return link.isFeedback() ? feedbackIcon : feedforwardIcon;
      // The cell is empty when the linked document is present and shows checkIcon when it is not.
      case LINK_PRESENT:   return link.isPresentLinkDoc() ? null : checkIcon;
      case LINK_TYPE:      return link.getNameType();
      case LINK_DOCTYPE:
         {
            String text = "--";
            // Any exception while reading the document type, such as a NullPointerException from a
            // null type, leaves "--".
            try { text = link.getLinkDocType().getName(); }
            catch (Exception exc) { }
            return text;
         }
      case LINK_DOCINFO:   return link.getInfo();
      case LINK_DOCREMOVE: return link.getRemoveText();
      case LINK_DESC:      return link.getDescription();
      }

      // Column numbers outside 0 to 6 give null.
      return null;
   }

   public String getColumnToolTip(int column)
   {
      return colTips[column];
   }

   public Class getColumnClass(int columnIndex)
   {
      return colClasses[columnIndex];
   }

   public String getColumnName(int column)
   {
      return colNames[column];
   }

   static Class stringClass;              // кэш класса java.lang.String
   static Class imageIconClass;           // кэш класса javax.swing.ImageIcon

   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         // A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException
         // kept as its cause.
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }
}
