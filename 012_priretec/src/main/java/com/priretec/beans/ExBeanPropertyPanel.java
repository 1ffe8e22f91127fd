/*
 * Property panel that combines the OK permission of its child panels. Each child that implements
 * ActionAccess is subscribed to. Whenever any child reports a change, OK is recomputed as the
 * conjunction over all children, and the result is broadcast to this panel's own listeners. Cancel
 * is always allowed.
 */
package com.priretec.beans;

import com.priretec.beans.editors.ArrayListEditor;
import com.priretec.ui.ActionAccess;
import com.priretec.ui.ActionAccessEvent;
import com.priretec.ui.ActionAccessListener;

import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;

public class ExBeanPropertyPanel extends BeanPropertyPanel
  implements ActionAccess, ActionAccessListener
{
  private static final long serialVersionUID = -5069020842161536646L;

  /**
   * Registers the editor with the JDK-wide PropertyEditorManager when this class is loaded. The
   * registration therefore affects every ArrayList property editor lookup in the JVM.
   */
  static
  {
    PropertyEditorManager.registerEditor(ArrayList.class, ArrayListEditor.class);
  }

  protected List<ActionAccess> components = new ArrayList();
  protected List<ActionAccessListener> actionAccessListeners = new ArrayList();

  protected boolean state = false;

  public ExBeanPropertyPanel(Object bean)
    throws Exception
  {
    this(bean, false);
  }

  public ExBeanPropertyPanel(Object bean, boolean creationTime) throws Exception {
    super(bean, creationTime);
    init();
  }

  /**
   * After subscribing, the panel sends itself a CANCEL event. That sets state true and then polls
   * every child's OK access, because the invoker matches no child, which computes the initial
   * state.
   */
  protected void init() {
    for (int i = 0; i < this.panelList.size(); i++) {
      Object object = this.panelList.get(i);
      if (ActionAccess.class.isInstance(object)) {
        ActionAccess component = (ActionAccess)object;
        this.components.add(component);
        component.addActionAccessListener(this);
      }

    }

    stateChanged(new ActionAccessEvent(this, ActionAccess.CANCEL, true));
  }

  /**
   * Any action id other than OK is always permitted.
   */
  public boolean actionAccess(int actionId) {
    return actionId == ActionAccess.OK ? this.state : true;
  }

  public void addActionAccessListener(ActionAccessListener listener)
  {
    this.actionAccessListeners.add(listener);
  }

  public void removeActionAccessListener(ActionAccessListener listener)
  {
    this.actionAccessListeners.remove(listener);
  }

  public void fireActionAccessChange()
  {
    for (int i = 0; i < this.actionAccessListeners.size(); i++)
      (this.actionAccessListeners.get(i)).stateChanged(new ActionAccessEvent(this, ActionAccess.OK, actionAccess(ActionAccess.OK)));
  }

  /**
   * A child's OK event seeds the state with that child's value, and any other event seeds it with
   * true. The other children are then polled and the loop stops at the first refusal. For example,
   * with children A and B, A reports true and B refuses, so the state becomes false. The result is
   * always broadcast, even when unchanged.
   */
  public void stateChanged(ActionAccessEvent e)
  {
    Object invoker = e.getSource();
    this.state = (e.getActionId() == ActionAccess.OK ? e.isAccess() : true);
    for (int i = 0; (this.state) && (i < this.components.size()); i++) {
      ActionAccess component = this.components.get(i);
      if (!invoker.equals(component))
        this.state = component.actionAccess(ActionAccess.OK);
    }
    fireActionAccessChange();
  }
}
