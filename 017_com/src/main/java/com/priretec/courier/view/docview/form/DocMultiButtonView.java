/*
 * Builds a single button offering several actions, made from a list of button templates, and wraps
 * it in a panel. Each entry, when chosen, forwards an "OnEdit" event carrying an EditPosition with
 * the template's name to the link action. The button list, default name, icon and link action must
 * be set before getComponent runs, because it reads them and then caches the panel.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.view.docview.form.template.ButtonViewTemplate;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.action.MultiActionButton;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class DocMultiButtonView extends DocButtonView implements IDocMultiButtonView
{
  private String defaultButtonName;
  private List bList;
  private Icon icon;
  private Action linkAction;
  private MultiActionButton multiActionButton;
  private JComponent buttonPanel;
  
  public DocMultiButtonView()
  {
  }
  
  public void setEditingEnabled(boolean enabled)
  {
    // This works only after getComponent has run, since multiActionButton is created there.
    multiActionButton.setEnabled(enabled);
  }
  
  public void setLinkAction(Action action)
  {
    linkAction = action;
  }
  
  public JComponent getComponent()
  {
    // The panel is built once, so changes to the button list, default name or icon made after the
    // first call have no effect.
    if (buttonPanel != null) return buttonPanel;
    multiActionButton = new MultiActionButton();
    ActionList actionList = new ActionList();
    MultiAction multiAction = new MultiAction(getText(), getToolTipText(),
                                              actionList);
    Iterator it = bList.iterator();
    while (it.hasNext())
    {
      ButtonViewTemplate buttonViewTemplate = (ButtonViewTemplate)it.next();
      Action action = new DocAction(buttonViewTemplate);
      actionList.addAction(action);
      // Example: with templates "A" and "B" and default name "B", B's action becomes current and
      // B's icon is used unless setIcon supplied one. If no name matches, no current action is
      // set. If several names match, the last one wins.
      if (buttonViewTemplate.getName().equals(defaultButtonName))
      {
        if (icon == null) icon = buttonViewTemplate.getIcon();
        multiAction.setCurrentAction(action);
      }
    }
    multiActionButton.setName(getName());
    multiActionButton.setAction(multiAction);
    multiActionButton.setIcon(icon);
    buttonPanel = new MultiActionButtonPanel(multiActionButton);
    return buttonPanel;
  }

  public void setDefaultButtonName(String name)
  {
    defaultButtonName = name;
  }
  
  public void setIcon(Icon _icon)
  {
    icon = _icon;
  }
  
  public void setButtonList(List templates)
  {
    bList = templates;
  }
 
  
  class DocAction extends IconAction
  {
    DocAction(ButtonViewTemplate template)
    {
      super(template.getText(), template.getToolTip(), template.getIcon());
      aName = template.getName();
      putValue(ACTION_COMMAND_KEY, aName);
    }

    public void actionPerformed(ActionEvent evt)
    {
      // The template name travels as the event source inside an EditPosition, and the original
      // modifiers are kept.
      ActionEvent e = new ActionEvent(new EditPosition(aName), 
                ActionEvent.ACTION_PERFORMED, "OnEdit", evt.getModifiers());
      // setLinkAction must have been called before any entry is fired.
      linkAction.actionPerformed(e);
    }
    
    String aName;
  }
}
