package com.priretec.courier.proc.check;

import com.priretec.ui.table.IToolTipedTableModel;
import com.priretec.ui.treetable.DynamicTreeTableModel;
import com.priretec.ui.treetable.TreeTableModel;

import java.lang.reflect.Method;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Tree-table with two columns: the tree itself with the check descriptions, and a checkbox.
 */
public class CheckGroupTreeTableModel extends DynamicTreeTableModel implements IToolTipedTableModel
{
    private static Class[] colClasses;
    private static String[] columnNames;
    private static String[] colTips;
    private static String[] methodNames;
    private static String[] setterMethodNames;
    static
    {
        // The arrays in this block are read by column index. All of them must keep the same length
        // and order.
        colClasses = new Class[]
        {
            TreeTableModel.class,
            Boolean.class
        };

        columnNames = new String[]
        {
            "Проверка",
            "Использовать"
        };

        colTips = new String[]
        {
            "Наименование проверки",
            "Использовать"
        };

        // Getter per column, looked up by name on the node.
        methodNames = new String[] // null, если нет метода
        {
            "getDesc",
            "isEnabled"
        };

        // Setter per column. Column 0 has no setter, so the description cannot be written back.
        setterMethodNames = new String[] // null, если нет устанавливающего метода
        {
            null,
            "setEnabled"
        };
    }

    public CheckGroupTreeTableModel(MutableTreeNode root)
    {
        super( root, columnNames, methodNames, setterMethodNames, colClasses );
    }

    //-- interface IToolTipedTableModel
    public String getColumnToolTip(int col)
    {
        return colTips[col];
    }

    /**
     * Only column 1 can be locked. Every other column stays editable.
     */
    public boolean isCellEditable(Object node, int column)
    {
        if( column==1 )
        {
            try
            {
                // The check or group is the node's user object. getMethod throws when the method
                // is absent, so an object without isCallAlways falls into the catch and stays
                // editable.
                Object obj= ((DefaultMutableTreeNode)node).getUserObject();
                Method m= obj.getClass().getMethod( "isCallAlways", null );
                if( m==null )
                    return true;
                // обязательные проверки отключать нельзя
                return !((Boolean)m.invoke(obj, null)).booleanValue();
            }
            catch( Exception ex )
            {
                // Any reflection failure leaves the checkbox editable.
                return true;
            }
        }
        return true;
    }
}
