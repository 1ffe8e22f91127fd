/*
 * Template for the root input form. The source must start with the word "Form", after which
 * parsing continues as for a panel. Caching follows the "CacheDescription" setting. "auto" (the
 * default) lets the form's Cached attribute decide, "false" disables caching, and any other value
 * enables it. An InputLocale attribute is applied to a DocContentView pane after the panel view is
 * added.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.DocContentView;
import com.priretec.parser.EParseError;
import com.priretec.parser.EUnknownNameInSource;
import com.priretec.parser.Parser;
import com.priretec.util.ConfigProp;

import java.io.IOException;

/**
 * Шаблон окна ввода данных
 */
public class FormViewTemplate extends PanelViewTemplate {
  public FormViewTemplate() {
    String paramCache = ConfigProp.getDefaultConfig().getProperty(
        "CacheDescription", "auto"); //$NON-NLS-1$
    automode = paramCache.equalsIgnoreCase("auto");
    // For example, "FALSE" gives `cached` = false and "yes" gives true. In both cases any Cached
    // attribute is then ignored.
    if (!automode) {
      cached = !paramCache.equalsIgnoreCase("false");
    }
  }

  public boolean isCached() {
    return cached;
  }

  public void addViewTo(ITemplatedPane pane) {
    super.addViewTo(pane);
    // Only DocContentView panes receive the locale. It stays null when no InputLocale was given.
    if (pane instanceof DocContentView) {
      ((DocContentView)pane).setInputLocale(localeName);
    }
  }

  public void addViewTo(DocContentView form) {
    // Applies this template's configuration directly to an existing form without adding a new view
    // to a pane.
    configureView(form);
  }

  public void parse(IContainerTemplate owner, Parser p) throws IOException,
      EParseError {
    String name = p.currToken().word;
    // Any other leading word is reported as an unknown name at the parser's location.
    if (!name.equals("Form"))
      throw new EUnknownNameInSource(p.getLoc(), "вложение " + name);

    p.getToken();

    super.parse(owner, p);
  }

  public void parseAttrib(String name, IContainerTemplate owner, Parser p) throws IOException, EParseError {
    if (name.equals("Cached")) { //$NON-NLS-1$
      // Outside auto mode the attribute is accepted but its value is not read here, so the
      // configured setting stays in effect.
      if (automode) {
        cached = parseBoolean(p);
      }
    } else if (name.equals("InputLocale")) { //$NON-NLS-1$
      localeName = parseText(p);
    } else {
      super.parseAttrib(name, owner, p);
    }
  }

  private boolean automode = false;
  private boolean cached = true;
  private String localeName = null;
}
