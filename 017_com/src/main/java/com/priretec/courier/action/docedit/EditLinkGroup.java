/*
 * Builds, for each document type, the list of field handlers read from its XML edit-link
 * descriptor, and runs them on edit events. getEditLinkGroup first looks in a soft-reference cache
 * keyed by type id. On a miss it parses the descriptor: named shared procedures are instantiated
 * once and then resolved by the links that refer to them. The group is cached unless configuration
 * or the descriptor turns caching off. Dispatch matches each link's event mask, and for field
 * events also its field name.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.util.ConfigProp;
import com.priretec.util.SoftHashtable;
import com.priretec.util.xml.DOMTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * содержит вспомогательный список связей между полями.
 * Каждый элемент - это EditLink
 */
public class EditLinkGroup {
  private static final String ATTR_PACKAGE = "package";
  private static final String TAG_SHAREDPROC = "sharedproc";
  private static final String TAG_LINK = "link";
  private static final String ATTR_CACHED= "cached";
  private static final String ATTR_PROC= "proc";
  private static final String ATTR_NAME= "name";
  private static final String PARAMETER_AUTO = "auto";

  /** список описаний документов для сохранения в кэше */
  private static Map GROUPS = new SoftHashtable();

  private DocType type;

  public static EditLinkGroup getEditLinkGroup(DocType docType)
      throws Exception
  {
    // A hit skips all parsing. On a miss with caching off, every call reads and instantiates the
    // handlers again.
    EditLinkGroup lg = (EditLinkGroup)GROUPS.get(docType.getID());
    if (lg == null)
    {
      InputStream inputStream
          = DescriptorReader.getInstance(docType).getEditLink(docType.getID());
      try
      {
        lg = readXml(docType, inputStream);
      }
      finally
      {
        // The stream is closed even when parsing or creating a handler throws.
        inputStream.close();
      }
    }
    return  lg;
  }

  private static EditLinkGroup readXml(DocType docType, InputStream inputStream)
      throws Exception
  {
    Document xdoc = DOMTools.createDocument(false, inputStream);
    Element xroot = xdoc.getDocumentElement();
    String pkg = xroot.getAttribute(ATTR_PACKAGE);
    // Shared procedures are built before the links, because a link that names an unknown shared
    // procedure throws.
    Map splist = getSharedProcs(pkg, xroot.getElementsByTagName(TAG_SHAREDPROC));
    NodeList xlinklist = xroot.getElementsByTagName(TAG_LINK);

    EditLinkGroup lg = new EditLinkGroup( docType );
    // Links keep descriptor order, and that is the order in which matching handlers are invoked.
    for(int i = 0, n = xlinklist.getLength();i < n;i++) {
      lg.addLink(new EditLink(splist, pkg, (Element)xlinklist.item(i)));
    }

    boolean useCache = isUseCache(xroot);
    if(useCache)
    {
      GROUPS.put(docType.getID(), lg);
    }
    return lg;
  }

  /** возвращает, кэшируется ли описание данного документа */
  private static boolean isUseCache(Element xroot)
  {
    String paramCache =
        ConfigProp.getDefaultConfig().getProperty("CacheDescription", PARAMETER_AUTO);
    // The global setting CacheDescription overrides the descriptor unless it is "auto" (any case),
    // which is also the default.
    if(PARAMETER_AUTO.compareToIgnoreCase(paramCache) == 0)
    {
      paramCache = xroot.getAttribute(ATTR_CACHED);
    }
    if(paramCache == null || paramCache.length() == 0)
    {
      // An absent or empty cached attribute means caching is on.
      paramCache = Boolean.TRUE.toString();
    }
    // Only "true" in any case enables caching: config "auto" with cached="" gives true, and config
    // "yes" gives false.
    return Boolean.valueOf(paramCache).booleanValue();
  }

  private static Map getSharedProcs(String pkg, NodeList xsplist)
                                    throws Exception {
    // создать proc
    Map result = new HashMap();
    for (int i = 0, n = xsplist.getLength(); i < n; i++) {
      Element xsp = (Element) xsplist.item(i);
      String p = xsp.getAttribute(ATTR_PACKAGE);
      // A shared procedure with no package of its own uses the package of the root element.
      if (p.length()==0)
        p = pkg;
      String className = p + '.' + xsp.getAttribute(ATTR_PROC);
      IEditProc proc = (IEditProc) Class.forName(className).newInstance();
      proc.init(xsp);
      // Instances are keyed by their name attribute, so a repeated name keeps the later instance.
      result.put(xsp.getAttribute(ATTR_NAME), proc);
    }
    return result;
  }



  private List links = new ArrayList();

  EditLinkGroup( DocType type )
  {
    this.type = type;
  }

  /** добавить линк */
  void addLink(EditLink link) {
    links.add(link);
  }

  /** возвращает все линки для редактируемого поля */
  public List getLinks()
  {
    // Returns the internal list itself, not a copy.
    return links;
  }

  /** получить число обработчиков событий при редактировании */
  public int getLinkCount()
  {
    return getLinks().size();
  }

  /** получить линк по позиции в списке */
  public EditLink getLinkAt(int index)
  {
    return (EditLink) getLinks().get(index);
  }

  /**
   * Возвращает тип документа для описания
   * обработчиков событий
   */
  public DocType getDocType() {
    return type;
  }

  /** выполняет все процедуры для редактируемого поля */
  public boolean processDocForField(IEditActionAccess acc, DocContent dc, EditPosition pos)
  {
    return processDocForField(acc, dc, pos, EditLink.S_ON_EDIT);
  }

  /** выполняет все процедуры для редактируемого поля */
  public boolean processDocForField(IEditActionAccess acc, DocContent dc, EditPosition pos, String swhen)
  {
    // Reports whether any link matched and ran, not whether the content actually changed.
    boolean changed = false;
    for (Iterator it = getEditLinks(pos.toString(), swhen).iterator(); it.hasNext(); )
    {
      EditLink link = (EditLink) it.next();
      link.invoke(acc, dc,pos, swhen);
      changed = true;
    }

    return changed;
  }

  Collection getEditLinks(String name, String swhen)
  {
    Collection result = new ArrayList();
    // An unknown event name yields code 0, which matches no link, so nothing is returned.
    int when = EditLink.getCode(swhen);
    for (Iterator it = links.iterator(); it.hasNext(); )
    {
      EditLink link = (EditLink) it.next();
      if (link.callAt(when))
      {
        String linkField = link.getFieldName();
        // A null name selects every field; otherwise the match is exact and case-sensitive.
        if ( name == null || name.compareTo(linkField) == 0)
        {
          result.add(link);
        }
      }
    }
    return result;
  }

  /**
   * выполняет все внешние обработчики
   * возвращает true если выполнились обработчики событий
   */
  public boolean processDocOnEvent(IEditActionAccess acc, DocContent dc, String event)
  {
    boolean result = false;
    int when = EditLink.getCode(event);
    // Event dispatch ignores the field name: every link registered for the event runs, each at the
    // position of its own field.
    for (Iterator it = links.iterator(); it.hasNext(); ) {
      EditLink editLink = (EditLink) it.next();
      if(editLink.callAt(when)) {
        editLink.invoke(acc, dc, event);
        result = true;
      }
    }
    return result;
  }
}
