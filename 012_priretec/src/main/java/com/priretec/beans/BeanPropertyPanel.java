/*
 * Builds a property panel for any bean by walking its BeanInfo descriptor chain. For each
 * BeanDescriptor it creates the declared customizer, or a BeanInfoPropertyPanel when none is
 * declared, then follows ParentBeanDescriptor and ParentProperties to the next level. A single
 * customizer fills the panel with a titled border; several are placed on tabs. Apply and rollback
 * go to every customizer in chain order, while refresh, saveState and restoreState reach only
 * those implementing the matching interface.
 */
package com.priretec.beans;

import com.priretec.ui.IStateable;

import java.awt.BorderLayout;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** 
 *	Панель со списком кастомизаторов для бина
 *	Несколько кастомизаторов показываются на закладках
 *	Поддерживает обновление (IRefreshableBeanCustomizer) и состояние (IStateable)
 */

public class BeanPropertyPanel extends JPanel implements IStateable {
	//----------------- constants
	private static final long serialVersionUID = 8286224886433867508L;

	//----------------- variables
	protected List<IBeanCustomizer> panelList = new ArrayList<IBeanCustomizer>(1);
	
	//----------------- constructors
	public BeanPropertyPanel(Object bean) throws Exception {
		this(bean, false);
	}
	
	public BeanPropertyPanel(Object bean, boolean creationTime) throws Exception {
		super(new BorderLayout());
		BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
		BeanDescriptor beanDesc = beanInfo.getBeanDescriptor();
		PropertyDescriptor[] propDesc = getProperties(beanInfo); 
		while(beanDesc != null){
			Class<?> customizerClass = beanDesc.getCustomizerClass();
			if(customizerClass == null){
				customizerClass = BeanInfoPropertyPanel.class;
			}
			// The customizer class needs a public no-argument constructor and must implement
			// IBeanCustomizer; otherwise the exception ends construction.
			IBeanCustomizer customizer = (IBeanCustomizer)customizerClass.newInstance();
			customizer.init(bean, beanDesc, propDesc, creationTime);
			panelList.add(customizer);
			// Each parent level receives the array stored under ParentProperties rather than its
			// own introspection. The loop ends at the first descriptor without
			// ParentBeanDescriptor.
			propDesc = (PropertyDescriptor[])beanDesc.getValue("ParentProperties");
			beanDesc = (BeanDescriptor)beanDesc.getValue("ParentBeanDescriptor");
		}
		insertViews();
	}
	
	//----------------- protected methods
	protected PropertyDescriptor[] getProperties(BeanInfo beanInfo) {
		return beanInfo.getPropertyDescriptors();
	}
	
	//----------------- public methods
	public void setEditable(boolean editable){
		// Only BeanInfoPropertyPanel customizers are affected; declared custom customizers keep
		// their own editability.
		for(IBeanCustomizer customizer : panelList){
			if(customizer instanceof BeanInfoPropertyPanel){
				((BeanInfoPropertyPanel)customizer).setEditable(editable);
			}
		}
	}
	
	public void setEditable(String propertyName, boolean editable) {
		for(IBeanCustomizer customizer : panelList){
			if(customizer instanceof BeanInfoPropertyPanel){
				((BeanInfoPropertyPanel)customizer).setEditable(propertyName, editable);
			}
		}
	}
	
	public void setValue(String propertyName, Object value) {
		for(IBeanCustomizer customizer : panelList){
			if(customizer instanceof BeanInfoPropertyPanel){
				((BeanInfoPropertyPanel)customizer).setValue(propertyName, value);
			}
		}
	}
	
	private void insertViews() {
		if(panelList.size() == 1){
			IBeanCustomizer p = panelList.get(0);
			p.setBorderTitle();
			add(p.getComponent(), BorderLayout.CENTER);
		}
		else {
			JTabbedPane tabView = new JTabbedPane();
			for(IBeanCustomizer beanCustomizer : panelList){
				tabView.addTab(beanCustomizer.getTitle(), beanCustomizer.getComponent());
			}
			add(tabView, BorderLayout.CENTER);
		}
	}
	
	public void applyChanges(Object bean) throws Exception{
		for(IBeanCustomizer beanCustomizer : panelList){
			beanCustomizer.applyChanges(bean);
		}
	}

	public void rollbackChanges(Object bean) throws Exception {
		for(IBeanCustomizer beanCustomizer : panelList){
			beanCustomizer.rollbackChanges(bean);
		}
	}
	
	public void refresh(Object bean) throws Exception {
		@SuppressWarnings("rawtypes")
		Iterator i = panelList.iterator();
		while(i.hasNext()){
			Object panel = (i.next());
			if(panel instanceof IRefreshableBeanCustomizer){
				IRefreshableBeanCustomizer p = (IRefreshableBeanCustomizer)panel;
				p.refresh(bean);
			}
		}		
	}
	
	/**
	 * Every customizer receives the same part name, so their keys are kept apart only by the names
	 * they add themselves.
	 */
	public void saveState(Properties prop, String part) {
		@SuppressWarnings("rawtypes")
		Iterator i = panelList.iterator();
		while(i.hasNext()){
			Object p = (i.next());
			if(p instanceof IStateable){			
				((IStateable)p).saveState(prop, part);
			}
		}				
	}

	public void restoreState(Properties prop, String part) {
		@SuppressWarnings("rawtypes")
		Iterator i = panelList.iterator();
		while(i.hasNext()){
			Object p = (i.next());
			if(p instanceof IStateable){			
				((IStateable)p).restoreState(prop, part);
			}
		}				
	}
}
