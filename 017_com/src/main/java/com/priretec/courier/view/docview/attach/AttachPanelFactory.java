package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachType;

import java.lang.reflect.Constructor;

/**
 * Фабрика для соеднинения объектов
 * вложений с формами просмотра и редактирования
 * данных вложений.
 */
public class AttachPanelFactory {

	protected final static String VIEW_PACKAGE_NAME =
        "com.priretec.courier.view.docview.attach.";

	private static AttachPanelFactory instance;
	
	/**
	 * The instance is created on first call and reused afterwards.
	 */
	public static AttachPanelFactory getInstance() {
		if(instance==null) {
			instance = new AttachPanelFactory();
		}
		return instance;
	}
	
	public DefaultAttachPanel createAttachPanel(AttachType type) {
		AttachData data = new AttachData(type);
		return createAttachPanel(data);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends DefaultAttachPanel> T createAttachPanel(AttachData data) {
		T result;
		try {
			// The class name comes from the type's base system name. Example: base name "Text"
			// gives com.priretec.courier.view.docview.attach.TextPanel. The class needs a public
			// constructor taking AttachData.
			Class<T> panelClass = (Class<T>)Class
                    .forName(VIEW_PACKAGE_NAME+data.getType().getBaseSystemName()+"Panel"); 
			Constructor<T> ctr = panelClass.getConstructor(AttachData.class);
			result = ctr.newInstance(data);
		} catch (Exception ex) {
			// Any failure, including a missing class or constructor, falls back to a plain name and comment panel.
			result = (T)new DefaultAttachPanel(data) {};
		}
		return result;
	}
	
	
}
