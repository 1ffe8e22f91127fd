/*
 * Builds edit, quick-view and print forms for a document type by parsing form template files from
 * the type's descriptor directories, and lists the print variants found on disk. One lazily
 * created instance keeps parsed templates in a soft-reference map keyed by file, so a template is
 * parsed once unless memory pressure evicts it. Each form gets the template's views added and then
 * its root pane set up.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.DescriptorReader;
import com.priretec.courier.view.docview.form.template.FormViewTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.Parser;
import com.priretec.util.ExtensionFileFilter;
import com.priretec.util.SoftHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FormFactory
{

  private static FormFactory instance;
  /**
   * Holds only templates that report isCached; others are parsed again on each request.
   */
  private Map<File,FormViewTemplate> cache = new SoftHashMap(20);

  public static FormFactory getInstance()
  {
    if (instance == null)
      instance = new FormFactory();

    return instance;
  }

  private FormFactory()
  {
  }

  public DocEditForm getEditForm(DocType type)
      throws Exception
  {
    DocEditForm form = new DocEditForm(type);
    loadForm(form, type, "Edit", ".edit");
    return form;
  }

  private void loadForm(DocRootView form, DocType type, String dir, String ext)
      throws Exception
  {
    // For a type whose system name is Invoice, with dir Edit and ext .edit, the file is
    // Invoice.edit in the type's Edit directory.
    File path = DescriptorReader.getInstance(type)
        .getTypeDir(type.getSystemName(), dir);
    FormViewTemplate template = getTemplate(new File(path, type.getSystemName()+ext));
    template.addViewTo(form);
    form.initRootPane();
  }

  public DocViewForm getQuickViewForm(DocType type)
      throws Exception
  {
    DocViewForm form = new DocViewForm(type);
    loadForm(form, type, "QView", ".qview");
    form.setEditingEnabled(false);
    return form;
  }

  public DocPrintForm getPrintForm(DocType type)
      throws Exception
  {
    return getPrintForm(type, null);
  }

  public DocPrintForm getPrintForm(DocType type, PrintFormVariant printFormVariant)
      throws Exception
  {
    PrintFormVariant formVariant;
    // Without an explicit variant the first listed one is used, and getPrintFormVariants always
    // puts the default variant first.
    if (printFormVariant == null)
    {
      List<PrintFormVariant> list = getPrintFormVariants(type);
      formVariant = list.get(0);
    } else
      formVariant = printFormVariant;

    FormViewTemplate template = getTemplate(formVariant.getFormFile());
    // Only a variant named DEFAULT_NAME maps to DocPrintForm.DEFAULT_VARIANT; every other variant
    // gets a Variant under its own name.
    DocPrintForm form = new DocPrintForm(type, PrintFormVariant.DEFAULT_NAME.equals(formVariant.toString())
        ? DocPrintForm.DEFAULT_VARIANT : new DocPrintForm.Variant(formVariant.toString()));

    template.addViewTo(form);
    form.initRootPane();
    // The page format is loaded last, after the views and root pane exist.
    form.loadPageFormat();

    return form;
  }

  private FormViewTemplate getTemplate(File file)
      throws Exception
  {

    FormViewTemplate template = cache.get(file);
    if (template == null)
    {
      template = loadTemplate(file);
      if (template.isCached())
        cache.put(file,template);
    }

    return template;
  }

  private FormViewTemplate loadTemplate(File file)
      throws IOException, EParseError
  {
    // When Encoding.FormFiles is not set, the platform default charset is used.
    String charsetName = Session.getSession().getConfig().getProperty("Encoding.FormFiles");

    InputStream fis = new FileInputStream(file);
    Reader isr;
    try
    {
      isr = charsetName!=null ? new InputStreamReader(fis, charsetName) : new InputStreamReader(fis);
    }
    catch (IOException e)
    {
      // An unknown charset fails here before any reader owns the stream, so the stream is closed
      // directly.
      fis.close();
      throw e;
    }
    Reader reader = new BufferedReader(isr);

    try
    {
    FormViewTemplate template = new FormViewTemplate();
    template.parse(template, new Parser(reader, file.getPath()));
    return template;
    }
    finally
    {
      // Closing the buffered reader also closes the stream beneath it.
      reader.close();
    }
  }

  public List<PrintFormVariant> getPrintFormVariants(DocType type)
  {
    File path = DescriptorReader.getInstance(type)
        .getTypeDir(type.getSystemName(), "Print");

    // list returns null when the directory is missing or unreadable, and then only the default
    // variant is returned.
    String[] variants = path.list(new ExtensionFileFilter(".print"));
    List<PrintFormVariant> result =
        new ArrayList<>(variants==null ? 0 : variants.length);

    if (variants!=null)
    {
    for (String name : variants)
    {
      // Strips the six characters of .print, so Invoice_short.print gives Invoice_short; the file
      // named after the type itself is skipped because the default added below covers it.
      name = name.substring(0, name.length()-6); // ".print".length()
      if (!name.equalsIgnoreCase(type.getSystemName()))
      result.add(new PrintFormVariant(name, path, name+".print", name+".cfg"));
    }
    Collections.sort(result);
    }

    // Added after sorting, so the default is always first and the list is never empty; it pairs
    // the type's own .print file with PageFormat.cfg.
    result.add(0, new PrintFormVariant(PrintFormVariant.DEFAULT_NAME, path,
                                       type.getSystemName()+".print", "PageFormat.cfg"));
    return result;
  }
}
