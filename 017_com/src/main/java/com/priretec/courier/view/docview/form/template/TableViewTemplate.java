/*
 * Describes a document table view that is read from a template block and later built into a
 * DocTableView. Parsing fills the fields: parseAttrib handles attributes, parseLinks handles the
 * TableLink block, and nested Column templates are appended to views in source order. When placed
 * on a pane, the template first wraps itself in a ScrollPanelViewTemplate and hands that panel the
 * target pane. The table component is created only on a call whose pane is a scroll panel, or
 * while container is still set from the first call. configureTable then pushes columns, sizes,
 * style, grid, actions, editability and filtering into the view and its model.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.DocTableView;
import com.priretec.courier.view.docview.form.FieldViewTable;
import com.priretec.courier.view.docview.form.template.layout.FlowLayoutTemplate;
import com.priretec.parser.EParseError;
import com.priretec.parser.ESyntaxError;
import com.priretec.parser.Parser;
import com.priretec.ui.action.ITableAction;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Vector;

public class TableViewTemplate
    extends StyledViewTemplate
    implements IContainerTemplate {

  protected BorderTemplate defBorder;

  /**
   * Returned by getLayout; no code here replaces the flow layout.
   */
  private LayoutTemplate layout = new FlowLayoutTemplate();
  /** список шаблонов видов */
  Vector views = new Vector();
  /** список имен действий */
  Vector actions = new Vector();
  /** признак таблицы фиксированного размера */
  boolean fixed = false;
  /** признак отображения таблицы с линиями решетки */
  boolean showGrid = true;
  /** признак добавления новой строки при заполнении последней */
  boolean autoInsert = true;
  /** признак таблицы с элементами, доступными для ввода */
  boolean editable = true;
  /** длина таблицы */
  int size = -1;
  /** высота строк таблицы */
  int height = -1;
  /** минимальная высота строк таблицы */
  int minHeight = 20;
  /** число строк таблицы*/
  int viewRows = 0;
  /** число столбцов таблицы */
  int viewColumns = 0;

  /** действие добавления */
  ITableAction addRowAction = null;
  /** действие копирования */
  ITableAction copyRowAction = null;

  /**
   * Created on the first addViewTo with a non-scroll pane; it takes over this template's position
   * and border.
   */
  private ScrollPanelViewTemplate scrollPanel;
  /**
   * Pane remembered between the two phases of addViewTo. It is set when the scroll panel is
   * inserted or when the pane itself is a scroll panel, and cleared once the table view has been
   * added.
   */
  private ITemplatedPane container;
  /** признак включения фильтра в модели таблицы */
  private boolean enableFilter = true;

  public TableViewTemplate() {
  }

  /** Вставить представление в заданное место */
  public void addViewTo(ITemplatedPane pane) {
    // A scroll-panel pane means this is the inner call, so the table is built straight into it.
    if (pane instanceof ScrollPanelViewTemplate) {
      container = pane;
    }
    else if (scrollPanel == null) {
      createScrollPanel();
    }
    // Outer call: the pane is remembered and the scroll panel is inserted there. A later call made
    // while container is set takes the else branch, builds the table and resets container to null.
    if (container == null) {
      container = pane;
      scrollPanel.addViewTo(pane);
    }
    else {
      DocTableView view = (DocTableView) ComponentFactory.newDocTableView();
      configureTable(view);
      ( (DocTableModel) view.getModel()).setAutoInsert(autoInsert);
      pane.addTableView(view, null);
      // Reset so that the next insertion of this template starts again from the outer phase.
      container = null;
    }
  }

  protected void configureTable(DocTableView view) {
    // setupView receives the column templates together with length, fixed flag, row height and
    // minimum row height before any other setting is applied.
    view.setupView(views, size, fixed, height, minHeight);
    // Width is the column count and height the row count: ViewColumns = 3 and ViewRows = 10 give
    // Dimension(3, 10). Both default to 0.
    view.setViewSize(new Dimension(viewColumns, viewRows));
    configureView(view);
    addActions(view);
    // Also set here, not only in addActions, so editability still applies when a subclass
    // overrides addActions with an empty body.
    view.setEditable(editable);
    DocTableModel tableModel = (DocTableModel) view.getModel();
    // The model is cast to DocTableModel, so the view must use that model type.
    tableModel.setEnableFilter(enableFilter);
  }

  protected void addActions(DocTableView view) {
    view.setActions(addRowAction, copyRowAction, actions);
    view.setEditable(editable);
  }

  /**
   * Adds the grid flag on top of the style settings applied by the superclass.
   */
  protected void configureView(FieldViewTable view) {
    super.configureView(view);
    view.enableGrid(showGrid);
  }

  public void parseAttrib(String name,
                          IContainerTemplate owner, Parser parser) throws
      IOException, EParseError {
    if (name.equals("Grid")) {
      String str = parser.currToken().word.trim();
      // Any value other than OFF, in any letter case, leaves the grid on; Grid = off turns it off.
      showGrid = ! (str.equalsIgnoreCase("OFF"));
    }
    else if (name.equals("Length")) {
      int newSize = parseInt(parser);
      if (size != newSize) {
        size = newSize;
      }
    }
    else if (name.equals("AutoInsert")) {
      autoInsert = parseBoolean(parser);
    }
    else if (name.equals("Editable")) {
      editable = parseBoolean(parser);
    }
    else if (name.equals("Fixed")) {
      fixed = parseBoolean(parser);
    }
    else if (name.equals("MinRowHeight")) {
      minHeight = parseInt(parser, 20);
    }
    else if (name.equals("RowHeight")) {
      String str = parser.currToken().word.trim();
      // Only the exact upper-case word AUTO selects height 0; any other word goes through
      // parseInt.
      if (str.equals("AUTO")) {
        height = 0;
      }
      else {
        height = parseInt(parser, -1);
      }
    }
    else if (name.equals("ViewRows")) {
      viewRows = parseInt(parser, viewRows);
    }
    else if (name.equals("ViewColumns")) {
      viewColumns = parseInt(parser, viewColumns);
    }
    else if (name.equals("AddRowAction")) {
      String actionName = parser.currToken().word.trim();
      // An empty name leaves addRowAction unchanged. Otherwise the word is taken as a class name
      // and instantiated by reflection, and any failure becomes an EParseError at the current
      // location.
      if (actionName != null && !actionName.equals("")) {
        try {
          addRowAction = createAction(actionName);
        }
        catch (Exception ex) {
          throw new EParseError(parser.getLoc(),
                                "Ошибка создания линка добавления: " + ex);

        }
      }
    }
    else if (name.equals("CopyRowAction")) {
      String actionName = parser.currToken().word.trim();
      // Same rule as for AddRowAction: an empty name keeps the current copy action.
      if (actionName != null && !actionName.equals("")) {
        try {
          copyRowAction = createAction(actionName);
        }
        catch (Exception ex) {
          throw new EParseError(parser.getLoc(),
                                "Ошибка создания линка копирования: " + ex);

        }
      }
    }
    else if (name.equals("TableLink")) {
      // Only the action names are recorded here; nothing is instantiated.
      parseLinks(parser);
    }
    else if (name.equals("EnableFilter")) {
      enableFilter = parseBoolean(parser);
    }
    else {
      // Names not handled above are passed up the superclass chain.
      super.parseAttrib(name, owner, parser);
    }
  }

  /**
   * Reads a brace block of names, each followed by a semicolon. TableLink = { A; B; }; appends "A"
   * and then "B" to actions. On return the closing brace is the current token, which
   * Template.parse needs before it reads the trailing semicolon.
   */
  private void parseLinks(Parser parser) throws IOException, EParseError {
    if (!parser.currToken().word.equals("{")) {
      throw new ESyntaxError(parser.getLoc());
    }
    parser.getToken();
    // An empty block {} adds nothing to actions.
    while (!parser.currToken().word.equals("}")) {
      try {
        actions.add(parser.currToken().word);
      }
      catch (Exception ex) {
        throw new EParseError(parser.getLoc(),
                              "Ошибка создания линка: " + ex);

      }
      parser.getToken();
      if (!parser.currToken().word.equals(";")) {
        throw new ESyntaxError(parser.getLoc());
      }
      parser.getToken();
    }
  }

  /**
   * The class must have a public no-argument constructor and implement ITableAction; otherwise the
   * exception reaches the caller.
   */
  private ITableAction createAction(String actionClassName) throws Exception {
    return (ITableAction) Class.forName(actionClassName).newInstance();
  }

  public void parseNested(String name, IContainerTemplate owner, Parser parser) throws
      IOException, EParseError {
    // Only Column templates are recognised. Each is parsed with this template as owner and
    // appended to views, and that order becomes the column order passed to setupView; any other
    // name goes to the superclass.
    ViewTemplate view = getNested(name);
    if (view == null) {
      super.parseNested(name, this, parser);
    }
    else {
      view.parse(this, parser);
      views.addElement(view);
    }
  }

  /**
   * A missing class, or one that cannot be instantiated, yields null, so parseNested falls back to
   * the superclass.
   */
  private static ViewTemplate getNested(String name) {
    if (name.equals("Column")) {
      // For example, Column resolves to
      // com.priretec.courier.view.docview.form.template.ColumnViewTemplate.
      String className = pkgname + name + "ViewTemplate";
      try {
        return (ViewTemplate) Class.forName(className).newInstance();
      }
      catch (Exception ex) {
        return null;
      }
    }
    return null;
  }

  public LayoutTemplate getLayout() {
    return layout;
  }

  /**
   * Создать скролл-панель, содержащую таблицу
   */
  private void createScrollPanel() {
    scrollPanel = new ScrollPanelViewTemplate();
    // The scroll panel takes this template's position and holds this template as its view.
    scrollPanel.setPos(getPos());
    scrollPanel.setViews(this);
    // The border is moved, not copied: the scroll panel gets it and this template's border is
    // cleared, so the table itself no longer carries it.
    BorderTemplate border = getBorder();
    if (border != null) {
      scrollPanel.setBorder(border);
      setBorder(null);
    }
  }
}
