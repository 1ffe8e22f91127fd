package com.priretec.courier.admin.rule;

import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.rule.RouteType;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;

import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

/**
 * Список типов маршрута
 *
 */
class RouteTypeListView extends ExternalBeanListEditView<RouteType> {
    private static final long serialVersionUID = 2086114933453418798L;

    public RouteTypeListView(DBMS dbms) throws Exception {
        super(RouteType.class, dbms);
    }

	/**
	 * Удаление типа маршрута
	 * @param bean удаляемый бин
	 *  
	 * @throws Exception
	 */
	@Override
	protected boolean deleteBean(RouteType bean) throws Exception {
		// A route type the rule manager reports as in use is refused. The error is shown, false is
		// returned, and the base delete is not called.
		if (Session.getCommonManager().getRuleManager().isUsageRoute(bean)) {
			String	msg = Messages.getString("ROUTE_IN_USE");				
			JOptionPane.showMessageDialog(this, msg, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}		
		
		return super.deleteBean(bean);
	}
	
    /**
     * Создание диалога редактирования
     * 
     * @param parent родительское окно
     * @param bean редактируемый бин
     * @return диалог редактирования
     * @throws Exception
     */
    @Override
    protected OKCancelDlg createEditDlg(Window parent, RouteType bean, HelpBroker HB) throws Exception {
        // Both dialogs are editable. The creation flag is false for edit and true for add, and
        // each uses its own help ID.
        return new RouteTypeEditDlg(parent, bean, true, false, "com.priretec.courier.admin.rule.RouteTypeEditDlg.Edit", HB);
    }

    /**
     * Создание диалога добавления
     * 
     * @param parent родительское окно
     * @param bean добавляемый бин
     * @return диалог добавления
     * @throws Exception
     */
    @Override
    protected OKCancelDlg createAddDlg(Window parent, RouteType bean, HelpBroker HB) throws Exception {
        return new RouteTypeEditDlg(parent, bean, true, true, "com.priretec.courier.admin.rule.RouteTypeEditDlg.Add", HB);
    }

}
