/*
 * Table template whose view uses FilterableDocTableModel as its model class. The class is loaded
 * by name once, cached in a static field, and set on the view before the inherited table
 * configuration runs.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.DocTableView;

/**
 * Шаблон таблицы с возможностью динамической фильтрации данных
 */
public class FilterTableViewTemplate extends TableViewTemplate {
	protected void configureTable(DocTableView view) {
		( view ).setModelClass(filterableDocTableModelClass != null ? filterableDocTableModelClass : (filterableDocTableModelClass = loadClass("com.priretec.courier.view.docview.comp.models.FilterableDocTableModel")) );
				
		// The model class is set first, so the inherited configuration runs with it already in
		// place.
		super.configureTable(view);
	}

	static Class filterableDocTableModelClass;
  static Class loadClass(String className) {
      try {
          return Class.forName(className);
      } catch (ClassNotFoundException e) {
          // A missing model class surfaces as NoClassDefFoundError with the original cause
          // attached.
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
  }

}
