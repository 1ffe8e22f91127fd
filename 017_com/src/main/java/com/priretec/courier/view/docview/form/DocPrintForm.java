/*
 * Loads a print form for a document type from a template file in the type's Print directory,
 * groups its pages into sections and hands them to printing as a Pageable. A form variant selects
 * both the template file and the config file for the page format. getPrintForm creates the form,
 * attaches the template's views, initialises the root pane and only then loads the page format,
 * which is pushed to every section. Page count, per-page format and printable pages are answered
 * by asking the sections in order. Copies, linked copies and printer name are stored in the same
 * config file as the page format.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.courier.view.docview.form.template.FormViewTemplate;
import com.priretec.courier.view.docview.form.template.ITemplatedBook;
import com.priretec.util.ConfigProp;
import com.priretec.util.ExtensionFileFilter;

import java.awt.FlowLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class DocPrintForm extends DocViewForm implements ITemplatedBook, Pageable
{
  // Пути
  protected static File getPath(DocType type)
  {
    return DescriptorReader.getInstance(type).getTypeDir(type.getID(), "Print");
  }
  
  static public class Variant implements Comparable
  {
    public Variant(String _name) { name = _name; }
    
    public String toString() { return name; }
    
    /**
     * Matching is by name, ignoring case, against any object's toString, so a null argument
     * throws.
     */
    public boolean equals(Object obj) { return name.equalsIgnoreCase(obj.toString()); }
    
    public int compareTo(Object o)
    {
      if (this == o) return 0;
      // The default variant sorts before every other variant; the rest sort by name, ignoring
      // case.
      if (this == DEFAULT_VARIANT) return -1;
      if (o == DEFAULT_VARIANT) return +1;
      Variant v = (Variant)o;
      return name.compareToIgnoreCase(v.name);
    }
    
    public File getFormFile(DocType type)
    {
      File path = getPath(type);
      // Example: for type ID "Invoice" the default variant uses Invoice.print and PageFormat.cfg,
      // while a variant named "Short" uses Short.print and Short.cfg.
      if (this == DEFAULT_VARIANT) return new File(path, type.getID() + ".print");
      return new File(path, name + ".print");
    }
    
    public File getConfigFile(DocType type)
    {
      File path = getPath(type);
      if (this == DEFAULT_VARIANT) return new File(path, "PageFormat.cfg");
      return new File(path, name + ".cfg");
    }
    
    private String name;
  }
  
  public static final Variant DEFAULT_VARIANT = 
                                              new Variant("По умолчанию");
  
  public static DocPrintForm getPrintForm(DocType type) throws Exception
  {
    return getPrintForm(type, DEFAULT_VARIANT);
  }
  
  public static List getPrintFormVariants(DocType type)
  {
    File path = getPath(type);
    String[] variants = path.list(new ExtensionFileFilter(".print"));
    // File.list returns null when the directory is missing or unreadable, which gives an empty
    // list here.
    if (variants == null) return new ArrayList(0);
    
    List list  = new ArrayList(variants.length);
    for (int i=0; i<variants.length; i++)
    {
      String s = variants[i];
      // Strips the six-character ".print" extension. A file named after the type ID, in any case,
      // maps to the default variant.
      s = s.substring(0, s.length() - 6);
      if (s.equalsIgnoreCase(type.getID())) list.add(DEFAULT_VARIANT);
      else list.add(new Variant(s));
    }
    
    Collections.sort(list);
    
    return list;
  }
  
  public static DocPrintForm getPrintForm(DocType type, Variant formVariant)
                                                                   throws Exception
  {
    if (formVariant == null) formVariant = DEFAULT_VARIANT;
    FormViewTemplate template = getTemplate(formVariant.getFormFile(type));
    DocPrintForm form = new DocPrintForm(type, formVariant);
    // Loading the page format after the views are attached means every section existing at that
    // point receives it.
    template.addViewTo(form);
    form.initRootPane();
    form.loadPageFormat();
    return form;
  }
  
  public DocPrintForm(DocType _type, Variant _formVariant)
  {
    super(_type);
    formVariant = _formVariant;
    getComponent().setLayout(new FlowLayout(FlowLayout.LEFT));
  }

  // Формат страницы
  private File getPageFormatFile()
  {
    return formVariant.getConfigFile(type);
  }

  /**
   * Загружает информацию о формате страницы.
   */
  public void loadPageFormat() throws IOException
  {
    // Each missing key falls back to the value of a fresh PageFormat. If the config file is not
    // found, the default format is applied and the copy counts and printer name keep their current
    // values.
    PageFormat pf = new PageFormat(); 

    try
    {
      ConfigProp prop = new ConfigProp(getPageFormatFile());

      int orient = prop.getProperty("Orientation", pf.getOrientation());
      pf.setOrientation(orient);
      
      Paper p = pf.getPaper();
      double pageWidth = prop.getProperty("PageWidth", p.getWidth());
      double pageHeight = prop.getProperty("PageHeight", p.getHeight());
      p.setSize(pageWidth, pageHeight);

      double x = prop.getProperty("ImageableX", p.getImageableX());
      double y = prop.getProperty("ImageableY", p.getImageableY());
      double width = prop.getProperty("ImageableWidth", p.getImageableWidth());
      double height = prop.getProperty("ImageableHeight", p.getImageableHeight());
      p.setImageableArea(x, y, width, height);

      pf.setPaper(p);
      numOfCopies = prop.getProperty("NumberOfCopy", 1);
      numOfCopiesAsLink = prop.getProperty("NumberOfCopyAsLink", 0);
      printerName = prop.getProperty("PrinterName");
    }
    catch (FileNotFoundException ignore) {}
    
    setPageFormat(pf);
  }

  /**
   * Сохраняет информацию о формате страницы.
   */
  public void savePageFormat() throws IOException
  {
    // If no format has been set yet, the default page format is saved.
    PageFormat pf = pageFormat;
    if (pf == null) pf = new PageFormat();
    ConfigProp prop = new ConfigProp();
    prop.put("Orientation", "" + pf.getOrientation());

    Paper p = pf.getPaper();
    prop.put("PageWidth", "" + p.getWidth());
    prop.put("PageHeight", "" + p.getHeight());
    prop.put("ImageableX", "" + p.getImageableX());
    prop.put("ImageableY", "" + p.getImageableY());
    prop.put("ImageableWidth", "" + p.getImageableWidth());
    prop.put("ImageableHeight", "" + p.getImageableHeight());
    prop.put("NumberOfCopy", "" + numOfCopies);
    prop.put("NumberOfCopyAsLink", "" + numOfCopiesAsLink);
    // The printer name is written only when it is non-empty, so a blank name leaves the key out.
    if (printerName != null && printerName.length()!=0) 
                           prop.put("PrinterName", printerName);
    File cfgFile = getPageFormatFile();
    prop.save(cfgFile.getPath(), null);
  }

  /**
   * Возвращает значение формата страницы.
   */
  public PageFormat getPageFormat()
  {
    return pageFormat;
  }

  /**
   * Устанавливает значение формата страницы.
   */
  public void setPageFormat(PageFormat pf)
  {
    pageFormat = pf;
    // Every section receives the same format.
    Enumeration e = sections.elements();
    while (e.hasMoreElements())
    {
      ((Section)e.nextElement()).setPageFormat(pf);
    }
  }

  // Данные для формата
  public int getNumberOfPages()
  {
    // The total is the sum of the sections' page counts, which is zero when there are no sections.
    int count = 0;
    Enumeration e = sections.elements();
    while (e.hasMoreElements())
    {
      count += ((Section)e.nextElement()).getNumberOfPages();
    }
    return count;
  }

  /**
   * The first section containing the global page index supplies its format; otherwise the
   * form-wide format is returned.
   */
  public PageFormat getPageFormat(int index)
  {
    Enumeration e = sections.elements();
    while (e.hasMoreElements())
    {
      Section sv = (Section)e.nextElement();
      if (sv.containPage(index)) return sv.getPageFormat(index);
    }
    return pageFormat;
  }

  public Printable getPrintable(int index)
  {
    return getPage(index);
  }

  /**
   * Sections are asked in insertion order for the page at the global index. The first non-null
   * result wins, else Section.getNullPage is used.
   */
  public Printable getPage(int index)
  {
    Enumeration e = sections.elements();

    while (e.hasMoreElements())
    {
      Printable p = ((Section)e.nextElement()).getPrintable(index);
      if (p != null) return p;
    }

    return Section.getNullPage(index);
  }

  public Pageable getPageable()
  {
    return this;
  }

  // Дополнительные методы
  public int getNumOfCopies() { return numOfCopies; }
  public void setNumOfCopies(int n) { numOfCopies = n; }
  public int getNumOfCopiesAsLink() { return numOfCopiesAsLink; }
  public void setNumOfCopiesAsLink(int n) { numOfCopiesAsLink = n; }
  public String getPrinterName() { return printerName; }
  public void setPrinterName(String name) { printerName = name; }

  public void addPageView(IDocPageView page, Object pos)
  {
    // A section view becomes its own section and closes the open implicit one. Example: pages P1,
    // P2, then section S, then P3 give the sections [P1,P2], [S], [P3].
    if (page instanceof DocSectionView)
    {
      currSection = null;
      sections.add(new Section((DocSectionView)page));
    }
    else
    {
        if (currSection == null)
	{
	  currSection = new Section();
	  sections.add(currSection);
	}
	// Any page that is not a section view must be a DocPageView, or this cast throws.
	currSection.addPage((DocPageView)page);
    }
    addContentView(page, pos);
  }
  
  public void setDocContent(DocContent dc)
  {
    super.setDocContent(dc);
    // The current page format is pushed to the sections again after new content is set.
    setPageFormat(pageFormat);
  }

  private int numOfCopies     = 1;
  private int numOfCopiesAsLink = 0;
  private String printerName;
  /**
   * Holds the sections in insertion order. currSection is the open implicit section that collects
   * plain pages, or null.
   */
  private Vector sections     = new Vector();
  private Section currSection = null;
  private PageFormat pageFormat;
  private Variant formVariant;
}
