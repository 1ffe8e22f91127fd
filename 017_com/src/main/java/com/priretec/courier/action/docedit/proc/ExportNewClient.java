/*
 * Writes a client card to a text file. init reads the output folder, file name, charset and
 * docField mappings from an XML element. invoke writes labelled document field values, then
 * labelled values from every row of each configured table. Before writing, getFullPath resolves
 * the target file, creates missing folders and an empty file, and can put one document field value
 * into the folder path. isInside checks that the resulting folder stays under the fixed part of
 * the path; if it does not, invoke gets null and writes nothing.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExportNewClient extends AbstractEditProc 
{
	// -- Объявление переменных --
	protected Element xnode;
	private String path;					// Путь к папке с файлом
	private String file;					// Имя файла
	private String coding;					// Кодировка файла с экспортируемым клиентом
	/**
	 * Keys are document field names and values are the labels written before each value;
	 * LinkedHashMap keeps the configured order in the output.
	 */
	private Map doc_field;					// Map с полями, значения которых будут записаны в файл
	/**
	 * Keys are table names in configured order. Each value is a HashMap from row column name to
	 * label, so column order within a row follows HashMap iteration, not the configuration.
	 */
	private Map table_field;				// Map с полями, данные которых будут записаны в файл
	
	
	// {{ Конструктор
    public ExportNewClient()
    {
		super("Экспорт карточки клиента в текстовый файл");		
    }
    // }} 


	// {{ Инициализация 
	public void init( Element element )
    {
		doc_field   = new LinkedHashMap();		
		table_field = new LinkedHashMap();
		
		xnode  = element;
		
		coding = xnode.getAttribute("coding");	
		
		path = xnode.getAttribute("path");
		file = xnode.getAttribute("file");
		// A relative path without a colon is taken as relative to the working directory, e.g. "out"
		// becomes user.dir + "/out". An absolute path, or one with a drive letter, is used as is.
		path = (path.indexOf(":") == -1 && !new File(path).isAbsolute() ? System.getProperty("user.dir") + File.separator + path : path);
		
		HashMap field;	
		NodeList xlist = xnode.getElementsByTagName("docField");			
		for (int i=0; i< xlist.getLength(); i++)
		{
			Element el = (Element) xlist.item(i);
				
			// getAttribute returns an empty string for a missing attribute, so a docField without
			// a table attribute goes to doc_field.
			if (el.getAttribute("table") == null || el.getAttribute("table").length() == 0)
			{		
				doc_field.put(el.getAttribute("doc"), el.getAttribute("text"));						
			}				
			else	
			{										
				// Entries for the same table build up in one inner map; a repeated doc name within
				// a table keeps only its last label.
				if ( (field = (HashMap)table_field.get(el.getAttribute("table"))) == null )
				{	
					field = new HashMap();						
				}				
		
				field.put(el.getAttribute("doc"), el.getAttribute("text"));
							
				table_field.put(el.getAttribute("table"), field);
			}	
		}		
	}
	// }} 
	

	/** Обработка. */
    public void invoke(IEditActionAccess acc, DocContent doc, String fieldName) 
	{
		PrintWriter writer = null; 
		File fullPath = getFullPath(path, file, doc);				
		try 
		{
			// A null from getFullPath means the substituted folder left the base directory;
			// throwing here sends that case to the catch below, which only prints the stack trace.
			if (fullPath == null) throw new FileNotFoundException(path);
			// Append is false, so each run replaces the previous contents. coding must name a
			// charset Java supports, or UnsupportedEncodingException is thrown here.
			writer = new PrintWriter( new OutputStreamWriter( new FileOutputStream(fullPath, false), coding ));		
			
			// -- выбираем все поля и их значения, и записываем в файл
			writer.write("<---- Реквизиты клиента: ----------------------->\r\n");
			writer.write("\r\n");												
			Set keySet = doc_field.keySet();  								  // считываем(обрабатываем) все поля
			for ( Iterator iterator = keySet.iterator(); iterator.hasNext(); )
			{
				String docfield = (String) iterator.next();
				System.out.println(); 
				// Label and value are joined with no separator and end in CRLF, e.g. label "Name:
				// " and value "Ivan" give "Name: Ivan".
				writer.write(doc_field.get(docfield)  + "" + doc.getField(docfield).getValue()  + "\r\n"); 			
			} 				
			
			// -- выбираем все поля таблицы и их значения, записываем в файл -- 
			keySet = table_field.keySet();							
			for ( Iterator iterator = keySet.iterator(); iterator.hasNext(); )
			{
				String tableName = (String) iterator.next();
				IDocTable tab = doc.getTable(tableName);
				
				writer.write("\r\n");
				writer.write("<---- Данные из таблицы:  \"" + doc.getType().getTableInfo(tableName).getDesc() + "\" ----------------------->" + "\r\n");
				writer.write("\r\n");
				
				HashMap field = (HashMap)table_field.get(tableName);								
				
				// Each row writes one line per mapped column and then a blank line, so an empty
				// table produces only its heading.
				for(Iterator rows = tab.getRows(); rows.hasNext();)
				{
					ITableRow current = (ITableRow)rows.next();
					Set keySet2 = field.keySet();
					for ( Iterator iterator2 = keySet2.iterator(); iterator2.hasNext(); )
					{
						String docfield = (String) iterator2.next();
						writer.write(field.get(docfield)  + "" + current.getValue(docfield)  + "\r\n"); 
					} 					
					writer.write("\r\n");
				}				
			}		
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}

		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		finally
		{
			// Closing also flushes the buffered text; writer stays null when opening failed.
			if (writer != null) writer.close();			
		}

	}
	
	
	private File getFullPath(String _path, String _file, DocContent _dc)
	{
		// Without a brace the path is used literally. With braces, only the first {name} pair is
		// replaced by that document field's value, e.g. "C:\out\{ID}" with ID "42" gives
		// "C:\out\42".
		if (_path.indexOf("{")==-1)
		{
			
			if (!new File(_path).exists()) new File(_path).mkdirs();
			
			File patch = new File(_path+File.separator+_file);
		
			// The empty file exists from this point even if invoke fails before writing; an
			// IOException from createNewFile is ignored.
			if(!patch.exists())           
			{
				patch.delete();   
				try							
				{
					patch.createNewFile();  
				}
				catch(IOException ex) {} 			   
			}	
			return patch;
		}
		else
		{
			String patchNew = 
				_path.substring(0, _path.indexOf("{")) + 
				_dc.getField(_path.substring(_path.indexOf("{") + 1, _path.indexOf("}"))).getValue() +
				_path.substring(_path.indexOf("}")+1);
			
			// The base is the text before the brace, e.g. "C:\out\" for "C:\out\{ID}"; a field
			// value such as "..\x" resolves outside C:\out and yields null.
			if (!isInside(_path.substring(0, _path.indexOf("{")), patchNew + File.separator + _file)) return null;
			
			if (!new File(patchNew).exists()) new File(patchNew).mkdirs();
						
			File patch = new File(patchNew+File.separator+_file);
			
			if(!patch.exists())           
			{
				patch.delete();   
				try							
				{
					patch.createNewFile();  
				}
				catch(IOException ex) {} 			   
			}
			return patch;
		}
	}
	
	
	static boolean isInside(String _base, String _target)
	{
		try
		{
			// A base ending in a separator is itself the directory; otherwise its parent is used,
			// e.g. "C:\out\client_" gives C:\out. If there is no parent, the base itself is used.
			File baseDir = (_base.endsWith("\\") || _base.endsWith("/"))
				? new File(_base)
				: new File(_base).getAbsoluteFile().getParentFile();
			if (baseDir == null) baseDir = new File(_base).getAbsoluteFile();
			String b = baseDir.getCanonicalPath();
			String t = new File(_target).getCanonicalPath();
			// Canonical paths resolve ".." and links. The trailing separator stops "C:\outside"
			// from matching base "C:\out". An IOException counts as not inside.
			return t.equals(b) || t.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		}
		catch(IOException ex)
		{
			return false;
		}
	}
	
}
