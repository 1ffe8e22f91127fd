/*
 * Loads the report menu tree from an XML file into one static list that the rest of the program
 * reads. initReportComponents builds a fresh list and swaps it in only at the end. addComponents
 * recurses into each group element and fills that group's child list.
 */
package com.priretec.report.builder;

import com.priretec.report.IReportComponent;
import com.priretec.report.ReportsGroup;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Строит отчеты меню отчетов из файла, названного ключом ReportsDesc
 * (по умолчанию Config/reports.xml):
 * <pre>
 * &lt;reports&gt;
 *   &lt;group title="Документы"&gt;
 *     &lt;report title="За период" fileName="Reports/docs.rpt"&gt;...&lt;/report&gt;
 *   &lt;/group&gt;
 *   &lt;report .../&gt;
 * &lt;/reports&gt;
 * </pre>
 * Без файла список отчетов пуст.
 */
public class MainReportsBuilder
{
    /**
     * Empty until initReportComponents succeeds, so early callers get an empty list rather than
     * null.
     */
    private static List<IReportComponent> reportComponents = new ArrayList<IReportComponent>();

    public static void initReportComponents( Properties prop ) throws Exception
    {
        List<IReportComponent> result = new ArrayList<IReportComponent>();
        // A relative path resolves against the process working directory.
        File reportsFile = new File( prop.getProperty( "ReportsDesc", "Config/reports.xml" ) );
        if ( reportsFile.exists() )
            addComponents( DOMTools.createDocument( false, reportsFile ).getDocumentElement(), result );
        // Assigned last, so a parse failure leaves the previous list in place.
        reportComponents = result;
    }

    public static List<IReportComponent> getReportComponents()
    {
        return reportComponents;
    }

    private static void addComponents( Element xParent, List components )
    {
        NodeList nodes = xParent.getChildNodes();
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
            Node node = nodes.item( i );
            // Text, whitespace and comment nodes between elements are skipped.
            if ( node.getNodeType() != Node.ELEMENT_NODE )
                continue;
            Element xChild = (Element)node;
            // Elements other than report and group are ignored; document order is kept.
            if ( "report".equals( xChild.getNodeName() ) )
                components.add( new ReportBuilder().create( xChild ) );
            else if ( "group".equals( xChild.getNodeName() ) )
            {
                ReportsGroup group = new ReportsGroup( xChild.getAttribute( "title" ) );
                // Children are filled before the group is added, so groups nest to any depth.
                addComponents( xChild, group.getChildComponents() );
                components.add( group );
            }
        }
    }
}
