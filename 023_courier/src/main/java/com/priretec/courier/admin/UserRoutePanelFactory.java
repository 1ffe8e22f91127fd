/*
 * Supplies the user routing panel to the admin screen, creating a single UserRouteView on first
 * request and reusing it afterwards. getPanel must run before loadData or
 * registerPropertyChangeListener, since both use the view that getPanel creates.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.tab.IChangeComponent;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Панель для маршутизации документов по пользователям
 *
 */
public class UserRoutePanelFactory implements AdminPanelFactory {
	
	protected UserRouteView userRouteView;

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public Component getPanel(IChangeComponent parent) throws Exception {
		// The view is created once, and later calls return the same instance with its cached
		// routes.
		if(userRouteView == null)
			userRouteView = new UserRouteView();
		
		return userRouteView;
	}

	@Override
	public String getTitle() {
		return "\u041c\u0430\u0440\u0448\u0440\u0443\u0442\u0438\u0437\u0430\u0446\u0438\u044f"; //$NON-NLS-1$
	}

	@Override
	public String getTooltip() {
		return "\u041c\u0430\u0440\u0448\u0440\u0443\u0442\u0438\u0437\u0430\u0446\u0438\u044f \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u0432 \u043f\u043e \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f\u043c"; //$NON-NLS-1$
	}

	@Override
	public String getHelpID() {
		return "Topic_206"; //$NON-NLS-1$
	}

	@Override
	public void loadData() throws Exception {
		// The user list loads here on the calling thread, and the same load is queued again on the
		// Swing event thread; a failure in the queued load is rethrown unchecked there.
		userRouteView.setMainList(Session.getCoreManager().getUserManager().getUserList());
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					userRouteView.setMainList(Session.getCoreManager().getUserManager().getUserList());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});		
	}
	
	/**
	 * Forwards user appends and deletions from the given component to the view, so its user list
	 * and route cache follow changes made elsewhere.
	 */
	@Override
	public void registerPropertyChangeListener(Component propertyChangeSupport) {
		propertyChangeSupport.addPropertyChangeListener("beanAppended", userRouteView); //$NON-NLS-1$
		propertyChangeSupport.addPropertyChangeListener("beanDeleted", userRouteView);		 //$NON-NLS-1$		
	}
}
