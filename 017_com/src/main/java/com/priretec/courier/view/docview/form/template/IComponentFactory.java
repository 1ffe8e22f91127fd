/*
 * Names the kinds of document views as string constants and declares one factory method that turns
 * a view name and a component name into an IStyledView. The interface holds no state, and
 * implementations decide which names they accept.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.form.IStyledView;

public interface IComponentFactory {
    String _DocBorderView = "DocBorderView";
    String _DocContentView = "DocContentView";
    String _DocToolsPanelView = "DocToolsPanelView";

    String _DocSplitView = "DocSplitView";

    String _DocButtonView = "DocButtonView";
    String _DocMultiButtonView = "DocMultiButtonView";

    String _DocFieldView = "DocFieldView";
    String _DocPrintFieldView = "DocPrintFieldView";
    String _DocPageView = "DocPageView";
    String _DocTextView = "DocTextView";
    /**
     * The field-type and combo-box constants hold short values without the Doc prefix, unlike the
     * view constants around them.
     */
    String _CheckField = "Check";
    String _RadioField = "Radio";
    String _LongCharField = "LongChar";

    String _DocComboBoxView = "ComboBox";

    String _DocTableView = "DocTableView";
    String _DocPrintTable = "DocPrintTable";
    String _DocTableColumnView = "TableColumnView";

    String _DocSectionView = "DocSectionView";

    String _DocScrollPaneView = "DocScrollPaneView";

    String _DocToolBarView = "DocToolBarView";
    String _DocScrollPanelView = "DocScrollPanelView";

    String DOC_TABBED_VIEW = "DocTabbedView";


    IStyledView newComponentView(String viewName, String name);
}
