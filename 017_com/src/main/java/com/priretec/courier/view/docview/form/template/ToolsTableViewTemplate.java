/*
 * Table template that places the table inside a tools panel whose buttons come from table action
 * classes. On first insertion it turns actions, or a default set of five, into button templates,
 * and wraps each action in a ProxyTableLink collected in linkList. The buttons, followed by this
 * template, become the views of a ToolsPanelViewTemplate. Inserting that panel leads back to
 * addViewTo while container is set, which then takes the TableViewTemplate path. configureTable
 * passes the toolbar position and the link list to the DocTableView.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.action.docedit.ProxyTableLink;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.DocTableView;
import com.priretec.parser.EParseError;
import com.priretec.parser.Parser;
import com.priretec.ui.UITools;
import com.priretec.ui.action.AbstractTableAction;
import com.priretec.ui.action.ITableAction;
import com.priretec.util.Msg;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JTable;

public class ToolsTableViewTemplate
    extends TableViewTemplate {

  /** типы аргументов конструктора действий таблицы */
  private static Class[] argType = {
      JTable.class};

  /** позиция панели инструментов */
  private String position = "East";
  /** список шаблонов видов, отображаемых на панели */
  private List views;
  /** список прокси-линков действий таблицы */
  private List linkList;

  /**
   * Created on the first addViewTo and reused for later insertions.
   */
  private ToolsPanelViewTemplate toolsPanel;
  /**
   * Separate from the private field of the same name in TableViewTemplate; it is set only while
   * the tools panel is being inserted.
   */
  private ITemplatedPane container;

  public ToolsTableViewTemplate() {
  }

  /** Вставить представление в заданное место */
  public void addViewTo(ITemplatedPane pane) {
    if (toolsPanel == null) {
      createToolsPanel();
    }
    if (container == null) {
      // Outer call: the panel's configureView adds each view, including this template. That nested
      // addViewTo sees container set and runs the table path, and container is cleared afterwards.
      container = pane;
      toolsPanel.addViewTo(pane);
      container = null;
    }
    else {
      super.addViewTo(pane);
    }
  }

  /**
   * Left empty so setActions is never called; the actions appear as tool buttons instead.
   */
  protected void addActions(DocTableView view) {

  }

  protected void configureTable(DocTableView view) {
    view.setTollBarPosition(position);
    // linkList is filled while the buttons are created, which happens before the panel, and so
    // this table, is configured.
    if (linkList != null) {
      view.setLinkList(linkList);
    }
    super.configureTable(view);
  }


  protected void createViews() {
    views = new Vector();
    // With no TableLink entries, the five default row actions are used.
    if(actions == null || actions.size() == 0) {
      createDefaultTableActions();
    }
    for (Iterator it = actions.iterator(); it.hasNext(); ) {
      String name = (String) it.next();
      ButtonViewTemplate button = null;
      try {
        button = createButton(name);
        if (button != null) {
          views.add(button);
        }
      }
      catch (Exception ex) {
        Msg.message(Msg.ALERT,
                    "Неизвестный линк таблицы: " + name);
        Msg
            .logStackTrace(ex);
        ex.printStackTrace(System.out);
      }
    }
    // и добавляем сами себя
    views.add(this);
  }
  private ButtonViewTemplate createButton(String actionClassName) throws Exception {
    Class c = Class.forName(actionClassName);
    ProxyTableLink proxy = null;
    Icon icon = null;
    String cmd = null;
    String name = null;
    // AbstractTableAction subclasses need a constructor taking a JTable and receive the shared
    // static table. The command is actionName() followed by this template's name: "add" and "T1"
    // give "addT1".
    if (AbstractTableAction.class.isAssignableFrom(c)) {
      if (table == null) {
        createTable();
      }
      Constructor constructor = c.getDeclaredConstructor(argType);
      Object[] args = {table};
      AbstractTableAction instance = (AbstractTableAction)constructor.
          newInstance(args);
      icon = (Icon)instance.getValue(Action.SMALL_ICON);
      cmd = instance.actionName() + getName();
      name = (String)instance.getValue(Action.NAME);
      proxy = new ProxyTableLink(instance, getName(), cmd);
    }
    else if (ITableAction.class.isAssignableFrom(c)) {
      ITableAction action = (ITableAction) c.newInstance();
      icon = UITools.loadImageIcon(action.getIconName());
      cmd = action.toString() + getName();
      name = action.getLabel();
      proxy = new ProxyTableLink(action, getName(), cmd);
    }
    else {
      // Caught in createViews, which then skips this name.
      throw new IllegalArgumentException(actionClassName);
    }
    // The proxy and the button share the same command string; the button uses it as its name.
    addLink(proxy);
    ButtonViewTemplate button = new ButtonViewTemplate();
    button.setIcon(icon);
    button.setText(name);
    button.setName(cmd);
    return button;
  }

  private void addLink(Object link) {
    if (linkList == null) {
      linkList = new Vector();
    }
    linkList.add(link);
  }

  private void createToolsPanel() {
    toolsPanel = new ToolsPanelViewTemplate(position);
    toolsPanel.setPos(getPos());
    if (views == null) {
      createViews();
    }
    toolsPanel.setViews(views);
    BorderTemplate border = getBorder();
    if (border != null) {
      toolsPanel.setBorder(border);
      setBorder(null);
    }
  }

  public void parseAttrib(String name,
                          IContainerTemplate owner, Parser parser) throws
      IOException, EParseError {
    if (name.equals("ToolBarPosition")) {
      String word = parser.currToken().word.trim();
      // Unknown words fall back to East; unlike the tools panel template, HIDDEN is not recognised
      // here.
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
    }
    else {
      super.parseAttrib(name, owner, parser);
    }
  }

  /**
   * Shared by all instances and created on first need with an empty DocTableModel; in this class
   * it is only passed to action constructors.
   */
  private static JTable table;
  private void createTable() {
    table = new JTable(new DocTableModel());
  }

  private void createDefaultTableActions() {
    if(actions == null) {
      actions = new Vector();
    }
    actions.add("com.priretec.ui.action.AddRowTableAction");
    actions.add("com.priretec.ui.action.CopyRowTableAction");
    actions.add("com.priretec.ui.action.RemoveRowTableAction");
    actions.add("com.priretec.ui.action.MoveUpRowTableAction");
    actions.add("com.priretec.ui.action.MoveDnRowTableAction");
  }
}
