package com.priretec.courier.admin.rule;

import com.priretec.beans.BeanEditDlg;
import com.priretec.courier.rule.RouteType;

import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

/**
 * Редактирование типа маршрута
 *
 */
public class RouteTypeEditDlg extends BeanEditDlg {
    private static final long serialVersionUID = -2349615761341672226L;

    public static final String ROUTE_TYPE_EDIT_DEFAULT_HELP_ID = "com.priretec.courier.admin.rule.RouteTypeEditDlg.helpID";
    
    private RouteType routeType;
    
    /**
     * Конструктор
     * 
     * @param parent родительское окно
     * @param _bean редактируемый (добавляемый) бин
     * @param editable признак возможности редактирования полей
     * @param creation признак состояния добавление(true) или редактирование(false)
     * @param helpID идентификатор темы справки
     * @param HB помощник вызова и навигации по теме справки
     * @throws Exception
     */
	public RouteTypeEditDlg(Window parent, Object _bean, boolean editable, boolean creation, String helpID, HelpBroker HB) throws Exception {
		super(parent, _bean, editable, creation, helpID, HB);
    }

	@Override
	protected void init(boolean editable, boolean creation) throws Exception {
    	// A null name becomes empty, so checkFields can call length() without a null check. This
    	// is done before super.init, so the bean already holds the value then.
    	routeType = (RouteType)bean;
        if ( routeType.getName() == null) routeType.setName("");
    	
    	super.init(editable, creation);
	}

	@Override
	protected boolean checkFields() {
        // The name is checked before the executor, and an empty or null executor is rejected. The
        // first failure shows one message and stops. The base checks run only after both of these
        // pass.
        if ( routeType.getName().length() == 0 ) {
            JOptionPane.showMessageDialog(
                    this,
                    "Вы забыли указать Наименование!",
                    "Ошибка",
                    JOptionPane.ERROR_MESSAGE );
            return false;
        }
        if (routeType.getExecutor() == null || routeType.getExecutor().length() == 0 ) {
            JOptionPane.showMessageDialog(
                    this,
                    "Вы забыли указать Объект обработчика!",
                    "Ошибка",
                    JOptionPane.ERROR_MESSAGE );
            return false;
        }
       
        return super.checkFields();
	}
	
}
