/*
 * Static entry point that creates document views by component name. Each `new…` method forwards to
 * the current IComponentFactory, passing an optional field type, and casts the result to the
 * expected view interface. `setFactory` lets an editing factory replace the default view factory
 * and restores the previous one when called with null. The `forPrint` flag switches content views
 * to the bordered print variant. All of this state is static and shared by every caller.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IDocButtonView;
import com.priretec.courier.view.docview.form.IDocContentView;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.IDocPageView;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.courier.view.docview.form.IDocTextView;
import com.priretec.courier.view.docview.form.IStyledView;
import com.priretec.courier.view.docview.form.ITableColumn;

public abstract class ComponentFactory implements IComponentFactory {
	public static final int VIEW = 0;
	public static final int EDIT = 1;
	
	public static void createForPrint(boolean forPrint) {
		ComponentFactory.forPrint = forPrint;
	}
	
	public static IComponentFactory getFactory() {
		return factory;
	}
	
	/**
	 * Trace: starting in VIEW with the view factory, `setFactory(edit)` saves the view factory and
	 * switches to EDIT. Further non-null calls replace only the current factory.
	 * `setFactory(null)` then restores the saved view factory and returns to VIEW. A null call
	 * made while already in VIEW leaves the factory unchanged.
	 */
	public static void setFactory(IComponentFactory factory) {
		if (mode == VIEW) {
			ComponentFactory.oldFactory = ComponentFactory.factory;
			ComponentFactory.factory = factory;
		} else {
			ComponentFactory.factory = factory;
		}
		
		if (ComponentFactory.factory == null) {
			mode = VIEW;
			ComponentFactory.factory = oldFactory;
		} else {
			mode = EDIT;
		}
	}
	
	public static IDocContentView newDocContentView() {
		// Only content views depend on the print flag. Every other `new…` method ignores it.
		if (forPrint) {
			return (IDocContentView)newComponent("DocBorderView");
		}
		return (IDocContentView)newComponent("DocContentView");
	}
	
	public static IDocContentView newDocScrollPanelView() {
		return (IDocContentView)newComponent("DocScrollPanelView");
	}
	
	public static IDocContentView newDocToolsPanelView() {
		return (IDocContentView)newComponent("DocToolsPanelView");
	}
	
	public static IDocButtonView newDocButtonView() {
		return (IDocButtonView)newComponent("DocButtonView");
	}
	
	public static IDocButtonView newDocMultiButtonView() {
		return (IDocButtonView)newComponent("DocMultiButtonView");
	}
	
	public static IDocFieldView newDocFieldView(String type) {
		// The field type is forwarded so the factory can choose a view for that type.
		return (IDocFieldView)newComponent("DocFieldView", type);
	}
	
	public static IDocFieldView newDocPrintFieldView(String type) {
		return (IDocFieldView)newComponent("DocPrintFieldView", type);
	}
	
	public static IDocPageView newDocPageView() {
		return (IDocPageView)newComponent("DocPageView");
	}
	
	public static IDocPageView newDocSectionView() {
		return (IDocPageView)newComponent("DocSectionView");
	}
	
	public static IDocTextView newDocTextView() {
		return (IDocTextView)newComponent("DocTextView");
	}
	
	public static IDocTableView newDocTableView() {
		return (IDocTableView)newComponent("DocTableView");
	}
	
	public static IDocTableView newDocPrintTable() {
		return (IDocTableView)newComponent("DocPrintTable");
	}
	
	public static ITableColumn newTableColumn() {
		return (ITableColumn)newComponent("TableColumnView");
	}
	
	public static IDocContentView newDocSplitView() {
		return (IDocContentView)newComponent("DocSplitView");
	}
	
	public static IDocContentView newDocScrollPaneView() {
		return (IDocContentView)newComponent("DocScrollPaneView");
	}
	
	public static IDocContentView newDocTabbedView() {
		return (IDocContentView)newComponent("DocTabbedView");
	}
	
	public static IStyledView newDocToolBarView() {
		return newComponent("DocToolBarView");
	}
	
	public static IStyledView newComponent(String componentName) {
		return newComponent(componentName, null);
	}

	/**
	 * Without a factory every `new…` method returns null, so callers must handle a null view.
	 */
	public static IStyledView newComponent(String componentName, String type) {
		if (factory != null)
			return factory.newComponentView(componentName, type);
		return null; 
	}
	
	private static int mode = VIEW;
	private static IComponentFactory factory = new ViewComponentFactory();
	private static IComponentFactory oldFactory = null;
	private static boolean forPrint = false;
}
