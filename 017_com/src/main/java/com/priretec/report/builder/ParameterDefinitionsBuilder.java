/*
 * Turns the parameter elements of one report element into ParameterDefinition objects, in document
 * order. The type attribute chooses the class: LIST, TABLE_FIELD and SQL get their subclasses with
 * extra attributes, and any other number gets a plain ParameterDefinition. Attributes common to
 * all types are applied afterwards. getChildElements serves both the parameter and value lookups.
 */
package com.priretec.report.builder;

import com.priretec.report.definitions.parameter.ListParameterDefinition;
import com.priretec.report.definitions.parameter.ParameterDefinition;
import com.priretec.report.definitions.parameter.SQLParameterDefinition;
import com.priretec.report.definitions.parameter.TableFieldParameterDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Читает описания параметров из элементов parameter, вложенных в элемент отчета:
 * <pre>
 * &lt;parameter name="DateFrom" label="С" type="1" default="" visible="true" multi="false" range="false"/&gt;
 * &lt;parameter name="Kind" label="Вид" type="3"&gt;&lt;value&gt;А&lt;/value&gt;&lt;value&gt;Б&lt;/value&gt;&lt;/parameter&gt;
 * &lt;parameter name="Org" label="Организация" type="8" table="Org" field="Name" sort="ASC"/&gt;
 * &lt;parameter name="Kod" label="Код" type="9" query="SELECT Kod FROM ..." showEmpty="false" config=""/&gt;
 * </pre>
 * Типы - константы ParameterDefinition.
 */
public class ParameterDefinitionsBuilder
{
    public List<ParameterDefinition> createParameterDefinitions( Element xReport )
    {
        List<ParameterDefinition> result = new ArrayList<ParameterDefinition>();
        for ( Element xParameter : getChildElements( xReport, "parameter" ) )
            result.add( createParameterDefinition( xParameter ) );
        return result;
    }

    private ParameterDefinition createParameterDefinition( Element xParameter )
    {
        String name = xParameter.getAttribute( "name" );
        String label = xParameter.getAttribute( "label" );
        // DOM returns an empty string for a missing attribute, so a parameter without type, or
        // with a non-numeric one, throws NumberFormatException.
        int type = Integer.parseInt( xParameter.getAttribute( "type" ).trim() );

        ParameterDefinition result;
        if ( type == ParameterDefinition.LIST )
        {
            // Each value element gives its text content as a string, in document order.
            List values = new ArrayList();
            for ( Element xValue : getChildElements( xParameter, "value" ) )
                values.add( xValue.getTextContent() );
            result = new ListParameterDefinition( name, label, values );
        }
        else if ( type == ParameterDefinition.TABLE_FIELD )
            result = new TableFieldParameterDefinition( name, label, xParameter.getAttribute( "table" ),
                                                        xParameter.getAttribute( "field" ), xParameter.getAttribute( "sort" ) );
        else if ( type == ParameterDefinition.SQL )
            result = new SQLParameterDefinition( name, label, xParameter.getAttribute( "query" ),
                                                 "true".equalsIgnoreCase( xParameter.getAttribute( "showEmpty" ) ),
                                                 xParameter.getAttribute( "config" ) );
        else
            result = new ParameterDefinition( name, label, type );

        // A missing default becomes an empty string, which ParameterDefinition treats as having no
        // default.
        result.setDefaultDefinition( xParameter.getAttribute( "default" ) );
        // Only the literal "false", in any case, hides the parameter; a missing value or "no"
        // leaves it visible.
        result.setVisible( !"false".equalsIgnoreCase( xParameter.getAttribute( "visible" ) ) );
        // Unlike visible, multi and range are off unless the attribute is "true" in any case.
        result.setMultiplyValuesAllowed( "true".equalsIgnoreCase( xParameter.getAttribute( "multi" ) ) );
        result.setRange( "true".equalsIgnoreCase( xParameter.getAttribute( "range" ) ) );
        return result;
    }

    /**
     * Непосредственно вложенные элементы с данным именем, в порядке следования.
     */
    static List<Element> getChildElements( Element xParent, String tagName )
    {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = xParent.getChildNodes();
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
            Node node = nodes.item( i );
            // Only direct children match, and the comparison uses the node name, so a prefixed
            // name such as "x:value" does not match.
            if ( node.getNodeType() == Node.ELEMENT_NODE && tagName.equals( node.getNodeName() ) )
                result.add( (Element)node );
        }
        return result;
    }
}
