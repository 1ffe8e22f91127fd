/*
 * Builds a tree of reports and nested groups from the report menu description and runs a whole
 * group as one action. setParametersManager and setReportEventListener pass the same object down
 * the tree, because each child group repeats the call for its own children. addToMenu turns the
 * tree into nested JMenus. execute asks once for parameters through the inherited
 * prepareParameters, then hands each direct report its own list from the result. findReportInList
 * walks the tree by titles to reach a single report.
 */
package com.priretec.report;

import com.priretec.report.event.ReportEventListener;
import com.priretec.ui.action.IActionAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JMenu;

/**
 * Группа отчетов: подменю с отчетами и вложенными группами. Группу можно построить
 * целиком - тогда строятся ее отчеты (без вложенных групп) с общим запросом параметров.
 */
public class ReportsGroup extends AbstractReportComponent
{
    private String title;
    /**
     * Holds both reports and groups; the list is returned as is by getChildComponents, and
     * MainReportsBuilder fills it from outside after construction.
     */
    private List childComponents = new ArrayList();

    public ReportsGroup( String title )
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public List getChildComponents()
    {
        return childComponents;
    }

    public boolean isReportGroup()
    {
        return true;
    }

    /**
     * Отчеты группы без вложенных групп, в порядке следования.
     */
    private List getReports()
    {
        // Only direct children that are not groups are taken, so reports inside nested groups
        // never run with this group.
        List result = new ArrayList();
        for ( Iterator it = childComponents.iterator(); it.hasNext(); )
        {
            IReportComponent component = (IReportComponent)it.next();
            if ( !component.isReportGroup() )
                result.add( component );
        }
        return result;
    }

    public boolean hasGuiParameters()
    {
        // Nested groups are not checked: a group whose only reports lie in subgroups answers
        // false.
        for ( Iterator it = getReports().iterator(); it.hasNext(); )
        {
            if ( ( (Report)it.next() ).hasGuiParameters() )
                return true;
        }
        return false;
    }

    public List getBlankParameters()
    {
        List result = new ArrayList();
        // One entry per direct report, each being that report's own list; for reports A and B plus
        // subgroup C the result is [A's list, B's list].
        for ( Iterator it = getReports().iterator(); it.hasNext(); )
            result.add( ( (Report)it.next() ).getBlankParameters() );
        return result;
    }

    public void setParametersManager( ParametersManager parametersManager )
    {
        super.setParametersManager( parametersManager );
        for ( Iterator it = childComponents.iterator(); it.hasNext(); )
            ( (IReportComponent)it.next() ).setParametersManager( parametersManager );
    }

    public void setReportEventListener( ReportEventListener reportEventListener )
    {
        super.setReportEventListener( reportEventListener );
        for ( Iterator it = childComponents.iterator(); it.hasNext(); )
            ( (IReportComponent)it.next() ).setReportEventListener( reportEventListener );
    }

    public void addToMenu( JMenu menu, IActionAccess acc )
    {
        JMenu groupMenu = new JMenu( title );
        // A group made only of subgroups gets no "all reports" item and no separator.
        if ( !getReports().isEmpty() )
        {
            groupMenu.add( createMenuItem( "Все отчеты группы", acc ) );
            groupMenu.addSeparator();
        }
        for ( Iterator it = childComponents.iterator(); it.hasNext(); )
            ( (IReportComponent)it.next() ).addToMenu( groupMenu, acc );
        menu.add( groupMenu );
    }

    /**
     * Строит отчеты группы по очереди, каждый со своим списком параметров и с признаками
     * печати и просмотра группы.
     */
    public void execute( IActionAccess acc ) throws Exception
    {
        Object parameters = prepareParameters( acc );
        // A null result stops the group before any report is built.
        if ( parameters == null )
            return;
        // The list is read in step with getReports, so it must hold one entry per direct report in
        // that order; a shorter list makes next() throw NoSuchElementException.
        Iterator parametersIterator = ( (List)parameters ).iterator();
        for ( Iterator it = getReports().iterator(); it.hasNext(); )
        {
            Report report = (Report)it.next();
            // The group's print and show flags replace each report's own before it runs.
            report.setPrint( isPrint() );
            report.setShow( isShow() );
            report.execute( (List)parametersIterator.next(), acc.getParentComponent() );
        }
    }

    /**
     * Находит отчет по пути из заголовков групп и отчета, разделенных '\',
     * например "Документы\За период"; null, если такого нет.
     */
    public static Report findReportInList( List components, String reportPath )
    {
        List current = components;
        IReportComponent found = null;
        // StringTokenizer skips empty tokens, so a leading or doubled backslash changes nothing;
        // an empty path gives no tokens and the method returns null.
        StringTokenizer st = new StringTokenizer( reportPath, "\\" );
        while ( st.hasMoreTokens() )
        {
            // A path that goes on past a report ends here with null.
            if ( current == null )
                return null;
            String title = st.nextToken();
            found = null;
            // With duplicate titles the first matching component wins.
            for ( Iterator it = current.iterator(); it.hasNext() && found == null; )
            {
                IReportComponent component = (IReportComponent)it.next();
                if ( title.equals( component.getTitle() ) )
                    found = component;
            }
            if ( found == null )
                return null;
            current = found.isReportGroup() ? ( (ReportsGroup)found ).getChildComponents() : null;
        }
        // A path that ends on a group returns null.
        return ( found != null && !found.isReportGroup() ) ? (Report)found : null;
    }
}
