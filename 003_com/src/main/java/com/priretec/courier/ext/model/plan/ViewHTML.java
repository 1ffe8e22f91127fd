/*
 * Renders the model's payment list as text by writing each row map into a small XML document and
 * running an XSL transform over it. The caller sets the factory and the rule reader, then calls
 * parse, which consumes the reader in a single transform. useSaxon selects the Saxon factory;
 * otherwise the JAXP default is used.
 */
package com.priretec.courier.ext.model.plan;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;

import ru.priretec.clf.Log;

 class ViewHTML {
	
	private Log logger = Log.getLogger(ViewHTML.class.toString());
	private ModelFactory factory;
	private Reader ruleReader;
	private boolean useSaxon = false;
	
	public ViewHTML(){
	}
	
	public void setFactory(ModelFactory factory) {
		this.factory = factory;
	}
	
	public void setRuleReader(Reader ruleReader) {
		this.ruleReader = ruleReader;
	}

	public boolean isUseSaxon() {
		return useSaxon;
	}

	public void setUseSaxon(boolean useSaxon) {
		this.useSaxon = useSaxon;
	}

	/**
	 * Both the generated input and the transform output are logged at finest level when debug
	 * logging is enabled.
	 */
	public StringBuffer parse() throws Exception{
		StringBuffer buffer = writeListMapToXML();
		StringReader reader = new StringReader(buffer.toString());
		StreamSource source = new StreamSource(reader);

		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);

		StreamSource rule = new StreamSource(ruleReader);
		TransformerFactory trFactory = getTransformFactory();
		final Transformer transformer = trFactory.newTransformer(rule);
	    transformer.transform(source, result);
		
		buffer = writer.getBuffer();
		if(logger.isDebugEnabled()){
			logger.finest("output: "+buffer.toString());
		}
		return buffer;
	}
	
	private StringBuffer writeListMapToXML() throws Exception{
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		// Without a factory, the buffer stays empty and no view element is written.
		if(factory == null) return writer.getBuffer();
		List<Map<String,Object>> list = factory.getListData();
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<view>");
		for(Iterator<Map<String,Object>> it=list.iterator();it.hasNext();){
			final Map<String,Object> map = it.next();
			out.print("<row>");
			// Each map becomes one row element holding a c element per entry, named by its key;
			// entries with a null key or null value are omitted.
			for(Map.Entry<String, Object> entry : map.entrySet()){
				if(entry.getKey() == null || entry.getValue() == null) continue;
				out.println("<c n=\""+escapeXML(entry.getKey())+"\">"+escapeXML(entry.getValue().toString())+"</c>");
			}
			out.println("</row>");
		}
		out.println("</view>");
		StringBuffer buffer = writer.getBuffer();
		if(logger.isDebugEnabled()){
			logger.finest("input: "+buffer.toString());
		}
		return buffer;
	}
	
	/**
	 * Escapes XML markup characters in text and attribute values.
	 */
	private String escapeXML(String text){
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again; for example, a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private TransformerFactory getTransformFactory() {
		return isUseSaxon() ? new TransformerFactoryImpl() : 
			TransformerFactory.newInstance();
	}
	
}
