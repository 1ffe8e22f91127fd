/*
 * Applies parsed virtual-field definitions to fields already in the shared Repository for one doc
 * type. Shared procedures are built up from groups, parameters, sources and a valute, and are kept
 * by name in sharedProcedures; makeField then attaches a named procedure to an existing virtual
 * field. State follows element nesting: the current group and shared procedure scope later calls,
 * parameterStack tracks nested parameters, and text arrives in pieces through addParameterValue
 * and addValuteString and is applied by the matching drop call.
 */
package com.priretec.courier.doc.model;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FieldSet;
import com.priretec.courier.doc.VDocFieldInfo;
import com.priretec.courier.doc.contents.Content;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.KeyFields;
import com.priretec.courier.doc.vfield.Procedure;
import com.priretec.courier.doc.vfield.Source;
import com.priretec.courier.stdproc.vfield.ValuteInfo;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class VFieldBuilder
{
	private Repository repository;
	private int docTypeID;
	/**
	 * Package used by procedures that give none; cleared by dropGroup.
	 */
	private String currentGroup;
	private Procedure currentSharedProcedure;
	private ValuteInfo currentValute;
	private StringBuffer currentValuteString;
	/**
	 * Procedures by their declared name, looked up by makeField.
	 */
	private Hashtable sharedProcedures;
	private Stack parameterStack;
	/**
	 * Text collected per open parameter name, applied and removed when that parameter is dropped.
	 */
	private Hashtable parameterValues;

	public VFieldBuilder(DocType docType)
	{
		repository = Repository.getInstance();
		docTypeID = docType.getDBID();
		sharedProcedures = new Hashtable();
		parameterStack = new Stack();
		parameterValues = new Hashtable();
	}

	public void makeGroup(String pakage)
	{
		currentGroup = pakage;
	}

	public void makeSharedProcedure(String name, String proc, String pakage, String source, String ndsvalue, String locale)
	{
		Procedure procedure = new Procedure();
		procedure.setName(proc);
		procedure.setPackage(pakage == null ? currentGroup : pakage);
		procedure.setSrc(source);
		procedure.setNDSValue(ndsvalue);
		procedure.setLocale(locale);
		addSharedProcedure(name, procedure);
	}

	public void makeParameter(String par_name)
	{
		Parameter parameter = new Parameter(par_name);
		addParameter(parameter);
	}

	public void makeSource(String super_name, String name)
	{
		Source source = new Source(name, super_name);
		addSource(source);
	}

	public void makeValute(String refName)
	{
		ValuteInfo valuteInfo = new ValuteInfo();
		valuteInfo.setRefName(refName);
		addValute(valuteInfo);
	}

	public void makeKeyFields(String field, String text)
	{
		KeyFields keyFields = new KeyFields(field, text);
		addKeyFields(keyFields);
	}

	/**
	 * A sharedProc name not yet made yields null, so the field gets no procedure; an unknown field
	 * is only logged.
	 */
	public void makeField(String fname, String sharedProc)
	{
		try
		{
			VDocFieldInfo field = findField(fname);
			Procedure procedure = (Procedure)sharedProcedures.get(sharedProc);
			field.setProcedure(procedure);
		}
		catch(ObjectNotFoundException e)
		{
			Msg.logMessage(e.getMessage());
		}
	}

	public void dropGroup()
	{
		currentGroup = null;
	}

	public void dropSharedProcedure()
	{
		currentSharedProcedure = null;
	}

	/**
	 * Pops the innermost open parameter and gives it the joined text, if any was collected.
	 */
	public void dropParameter()
	{
		Parameter parameter = (Parameter)parameterStack.pop();
		String par_name = parameter.getName();
		StringBuffer value = (StringBuffer)parameterValues.get(par_name);
		if(value != null)
			parameter.setValue(value.toString());
		parameterValues.remove(par_name);
	}

	public void dropValute()
	{
		if(currentValuteString != null)
			currentValute.setValuteString(currentValuteString.toString());
		currentValute = null;
		currentValuteString = null;
	}

	/**
	 * Requires an open parameter. Pieces are joined with newlines: "a" then "b" gives "a\nb".
	 */
	public void addParameterValue(String str)
	{
		Parameter parameter = (Parameter)parameterStack.peek();
		String par_name = parameter.getName();
		StringBuffer value = (StringBuffer)parameterValues.get(par_name);
		if(value == null)
			value = new StringBuffer(str);
		else
			value.append("\n").append(str);
		parameterValues.put(par_name, value);
	}

	public void addValuteString(String str)
	{
		if(currentValuteString == null)
			currentValuteString = new StringBuffer(str);
		else
			currentValuteString.append("\n").append(str);
	}

	private void addSharedProcedure(String name, Procedure procedure)
	{
		currentSharedProcedure = procedure;
		sharedProcedures.put(name, procedure);
	}

	/**
	 * Top-level parameters belong to the current shared procedure, nested ones to the enclosing
	 * parameter; pushing makes this one the parent of any parameter made before its drop.
	 */
	private void addParameter(Parameter parameter)
	{
		if(parameterStack.empty())
		{
			ArrayList parameterList = currentSharedProcedure.getParametres();
			parameterList = addObjectToList(parameterList, parameter);
			currentSharedProcedure.setParametres(parameterList);
		} else
		{
			Parameter super_parameter = (Parameter)parameterStack.peek();
			ArrayList parameterList = super_parameter.getParametres();
			parameterList = addObjectToList(parameterList, parameter);
			super_parameter.setParametres(parameterList);
		}
		parameterStack.push(parameter);
	}

	private void addSource(Source source)
	{
		ArrayList sources = currentSharedProcedure.getSources();
		sources = addObjectToList(sources, source);
		currentSharedProcedure.setSources(sources);
	}

	/**
	 * Starts a fresh text buffer for the new valute.
	 */
	private void addValute(ValuteInfo valuteInfo)
	{
		currentSharedProcedure.setValute(valuteInfo);
		currentValute = valuteInfo;
		currentValuteString = null;
	}

	/**
	 * Requires an open valute.
	 */
	private void addKeyFields(KeyFields keyFields)
	{
		ArrayList keyFieldsList = currentValute.getKeyFields();
		keyFieldsList = addObjectToList(keyFieldsList, keyFields);
		currentValute.setKeyFields(keyFieldsList);
	}

	/**
	 * A "content.field" name searches that content's field set, any other name the default set:
	 * "items.sum" looks for "sum" in the set of content "items". A dot at index 0 is not split.
	 * The result is cast, so the found field must be virtual.
	 */
	private VDocFieldInfo findField(String name)
		throws ObjectNotFoundException
	{
		int contentID;
		int pointIndex = name.indexOf('.');
		if(pointIndex > 0)
		{
			String contentName = name.substring(0, pointIndex);
			name = name.substring(pointIndex + 1);
			Content content = repository.findContentByName(docTypeID, contentName);
			contentID = content.getFieldSetID();
		} else
		{
			FieldSet fieldSet = repository.findFieldSetByName(docTypeID, "default");
			contentID = fieldSet.getID();
		}
		return (VDocFieldInfo)repository.findFieldByName(contentID, name);
	}

	/**
	 * Creates the list when the owner has none yet, so callers must store the returned list back.
	 */
	private ArrayList addObjectToList(ArrayList list, Object object)
	{
		if(list == null)
			list = new ArrayList();
		list.add(object);
		return list;
	}
}
