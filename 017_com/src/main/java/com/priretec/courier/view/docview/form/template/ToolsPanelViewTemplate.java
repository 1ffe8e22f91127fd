/*
 * Template for a panel that shows a toolbar of buttons next to one main view. Parsing admits any
 * number of Button and MultiButton blocks and at most one Panel or Table; ToolsTableViewTemplate
 * fills the list through setViews instead. addViewTo creates a DocToolsPanelView, sets its default
 * border and toolbar position, then adds every child template to it in list order.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.DocToolsPanelView;
import com.priretec.courier.view.docview.form.IDocContentView;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ToolsPanelViewTemplate
    extends StyledViewTemplate
    implements
    IContainerTemplate {

  protected BorderTemplate defBorder;

  /** список шаблонов видов, отображаемых на панели */
  private List views = new Vector();
 /** признак использования основной компоненты преставления */
 private boolean hasMain = false;
 /** позиция панели инструментов */
 private String position = "East";

  public ToolsPanelViewTemplate() {
  }

  public ToolsPanelViewTemplate(String pos) {
    this();
    this.position = pos;
  }

  /**
   * Replaces the contents by copying the element references into this panel's own list; later
   * changes to the argument list do not reach this one.
   */
  void setViews(List views) {
    this.views.clear();
    for (Iterator it = views.iterator(); it.hasNext(); ) {
      this.views.add(it.next());
    }
  }

  /** Вставить представление в заданное место */
  public void addViewTo(ITemplatedPane pane) {
    IDocContentView view = ComponentFactory.newDocToolsPanelView();
    configureView(view);
    pane.addContentView(view, getPos());
  }

  protected void configureView(IDocContentView view) {
    super.configureView(view);
    if (defBorder != null) {
      view.setDefaultBorder(defBorder.getBorder());
    }
    ( (DocToolsPanelView) view).setTollBarPosition(position);

    Iterator it = views.iterator();
    // Each child inserts itself with the new panel view as its pane.
    for (; it.hasNext(); ) {
      ViewTemplate template = (ViewTemplate) it.next();
      template.addViewTo(view);
    }
  }

  public void parseNested(String name, IContainerTemplate owner, Parser parser) throws
      IOException, EParseError {
    checkNested(name, parser);
    // Class lookup is shared with PanelViewTemplate.
    ViewTemplate view = PanelViewTemplate.getNested(name);
    if (view == null) {
      super.parseNested(name, this, parser);
    }
    else {
      view.parse(this, parser);
      views.add(view);
    }
  }

  private void checkNested(String viewName, Parser parser) throws EParseError {
    // Buttons are unlimited. The first Panel or Table sets hasMain, and a second one, or any other
    // name, is a syntax error; Panel, Button, Table fails at Table.
    if ("Button".equals(viewName) || "MultiButton".equals(viewName)) {
      return;
    }
    if ("Panel".equals(viewName) || "Table".equals(viewName)) {
      if (!hasMain) {
        hasMain = true;
        return;
      }
    }
    throw new ESyntaxError(parser.getLoc());
  }

  public void parseAttrib(String name, IContainerTemplate owner, Parser parser) throws
      IOException, EParseError {
    if (name.equals("DefaultBorder")) {
      defBorder = parseBorder(parser);
    }
    else if (name.equals("ToolBarPosition")) {
      String word = parser.currToken().word.trim();
      // Starts from East so that an unrecognised word keeps the right-hand position. TOP, RIGHT,
      // BOTTOM and LEFT, in any case, map to the BorderLayout constraint names North, East, South
      // and West; HIDDEN is kept as its own marker.
      this.position = "East";
      if (word.equalsIgnoreCase("TOP")) {
        this.position = "North";
      }
      else if (word.equalsIgnoreCase("RIGHT")) {
        this.position = "East";
      }
      else if (word.equalsIgnoreCase("BOTTOM")) {
        this.position = "South";
      }
      else if (word.equalsIgnoreCase("LEFT")) {
        this.position = "West";
      }
      else if (word.equalsIgnoreCase("HIDDEN")) {
        this.position = "HIDDEN";
      }
    }
    else {
      super.parseAttrib(name, owner, parser);
    }
    // Same naming rule as in TextViewTemplate: a template still without a name gets a generated
    // one.
    if (getName() == null) {
      setName("" + this + "" + this.getNextCount());
    }
  }

  public LayoutTemplate getLayout() {
    return null;
  }
}
