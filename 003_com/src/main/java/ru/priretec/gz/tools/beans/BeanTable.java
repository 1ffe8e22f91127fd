/*
 * Swing table over a BeanTableModel. Per-column cell renderers come from the model's property
 * descriptors, and extra default renderers handle columns whose class is a primitive type. The
 * constructor hands the model to the superclass, keeps a typed reference, and only then configures
 * the columns.
 */
package ru.priretec.gz.tools.beans;

import com.priretec.ui.table.AdvancedTable;

import java.beans.PropertyDescriptor;

import javax.swing.UIDefaults;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Отображение данных бинов в таблице.
 * 
 * @param <T>
 *            класс Bean объектов, с которыми работать
 */
public class BeanTable<T extends Bean> extends AdvancedTable
{

    /**
     * модель данных таблицы
     */
    protected BeanTableModel<T> beanTableModel;

    /**
     * Создает таблицу для вывода данных, используется данная модель данных
     * таблицы.
     * 
     * @param beanTableModel
     *            модель данных таблицы
     * @throws Exception
     */
    public BeanTable(BeanTableModel<T> beanTableModel) throws Exception
    {
        super(beanTableModel);

        this.beanTableModel = beanTableModel;

        // Columns are matched to descriptors by index, so descriptor i must describe column i of
        // the column model.
        configureColumns(beanTableModel.getPropertyDescriptors());
    }

    /**
     * Конфигурирование колонок таблицы.
     * 
     * @param propertyDescriptors
     *            дескрипторы свойств выводимых данных
     * @throws Exception
     */
    protected void configureColumns(PropertyDescriptor[] propertyDescriptors) throws Exception
    {
        TableColumnModel tableColumnModel = getColumnModel();

        for (int i = 0; i < propertyDescriptors.length; i++)
        {
            PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
            // A descriptor may name a renderer class under the "TableCellRendererClass" attribute.
            // Descriptors without it keep the renderer chosen by column class.
            Class tableCellRendererClass = (Class) propertyDescriptor.getValue("TableCellRendererClass");
            if (tableCellRendererClass != null)
            {
                // Each configured column gets its own new renderer, built with the no-arg
                // constructor. A class without an accessible one, or one that is not a
                // TableCellRenderer, makes the constructor throw.
                TableCellRenderer tableCellRenderer = (TableCellRenderer) tableCellRendererClass.newInstance();

                TableColumn tableColumn = tableColumnModel.getColumn(i);
                tableColumn.setCellRenderer(tableCellRenderer);
            }
        }
    }

    /**
     * Создает отображающие компоненты по умолчанию.
     */
    protected void createDefaultRenderers()
    {
        super.createDefaultRenderers();

        // JTable's defaults map only wrapper classes like Boolean. These entries let primitive
        // column classes such as boolean.class and int.class use the same checkbox and number
        // renderers. ProxyLazyValue delays creating each renderer until its first lookup.
        defaultRenderersByColumnClass.put(Boolean.TYPE, new UIDefaults.ProxyLazyValue("javax.swing.JTable$BooleanRenderer"));

        // char columns are mapped to the number renderer as well.
        defaultRenderersByColumnClass.put(Character.TYPE, new UIDefaults.ProxyLazyValue("javax.swing.JTable$NumberRenderer"));

        defaultRenderersByColumnClass.put(Byte.TYPE, new UIDefaults.ProxyLazyValue("javax.swing.JTable$NumberRenderer"));

        defaultRenderersByColumnClass.put(Short.TYPE, new UIDefaults.ProxyLazyValue("javax.swing.JTable$NumberRenderer"));

        defaultRenderersByColumnClass.put(Integer.TYPE, new UIDefaults.ProxyLazyValue("javax.swing.JTable$NumberRenderer"));

        defaultRenderersByColumnClass.put(Long.TYPE, new UIDefaults.ProxyLazyValue("javax.swing.JTable$NumberRenderer"));

        defaultRenderersByColumnClass.put(Float.TYPE, new UIDefaults.ProxyLazyValue("javax.swing.JTable$NumberRenderer"));

        defaultRenderersByColumnClass.put(Double.TYPE, new UIDefaults.ProxyLazyValue("javax.swing.JTable$NumberRenderer"));
    }
}
