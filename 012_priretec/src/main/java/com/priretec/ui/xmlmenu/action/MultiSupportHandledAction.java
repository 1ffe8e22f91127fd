/*
 * Child item of a multi-action. It wraps one object, shows that object's icon when the object
 * supplies one, and passes the object to the handler as the second constructor argument. Before
 * its handler runs, it marks itself as the parent's current action.
 */
package com.priretec.ui.xmlmenu.action;

import com.priretec.ui.IImageAble;
import com.priretec.ui.action.MultiAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class MultiSupportHandledAction extends HandledAction
{
    private static final long serialVersionUID = 6523599736450272925L;

    private MultiAction parentAction;
    
    public MultiSupportHandledAction(MultiAction _parentAction, 
                                     Object obj, 
                                     String _handlerName, 
                                     String _handlerPath, 
                                     Class<?>[] _handClasses, 
                                     Object[] _handArgs)
    {
        super(obj.toString(), "");
        
        // Определяем и показываем иконку для итема.
        // При ошибке приведения типов ничего страшного - нет иконки (даже на кнопке)
        try
        {
            ImageIcon icon = ((IImageAble)obj).getImage();
            this.putValue(Action.SMALL_ICON, icon);
            this.putValue(Action.LARGE_ICON_KEY, icon); 
        }
        catch (ClassCastException ex){}
        
        fullName = _handlerPath + '.' + _handlerName;
        // Keeps only the first type and argument and appends Object and the item. For example, [A]
        // and [a] become [A, Object] and [a, obj], so the handler class needs a matching
        // two-parameter constructor. Empty arrays pass through unchanged, and the item is then not
        // passed.
        clss = _handClasses.length > 0 ? new Class[] { _handClasses[0], Object.class } : _handClasses;
        args = _handArgs.length > 0 ? new Object[] {_handArgs[0], obj } : _handArgs;  
        
        parentAction = _parentAction;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Runs before the handler, so the parent already points at this item when execute is
        // called.
        parentAction.setCurrentAction(this);
        super.actionPerformed(e);
    }
}
