package com.priretec.util.xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.priretec.clf.Log;

/**
 * Этот класс, используя JAXB технологию, загружает и сохраняет объекты в XML представлении.
 * 
 *
 */
public class XMLPersistence {
    
    /**
     * Logs every event that is not a warning at info level and always returns true. Unmarshalling
     * therefore goes on past errors as far as the provider allows.
     */
    static class XMLValidationEventHandler implements ValidationEventHandler {
        
        @Override
        public boolean handleEvent(ValidationEvent ve) {
            if(ve.getSeverity() != ValidationEvent.WARNING) {
                ValidationEventLocator vel = ve.getLocator();
                Log.getLogger(XMLPersistence.class).info(
                	"[Line: " + vel.getLineNumber() + 
                	"Col:" + vel.getColumnNumber() +	 
                	"]: " + ve.getMessage());
            }
            // Returning false would make the unmarshaller stop and throw on the first reported
            // event.
            return true;
        }
        
    }
	
	/**
	 * Owns the file stream and closes it after saving, also on failure.
	 */
	public static void save(Object obj, String file, String encoding) throws Exception {
		
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		try {
			save(obj, os, encoding);
		} finally {
			os.close();
		}
		
	}

	/**
	 * Leaves os open for the caller and only flushes it, also when marshalling fails. A new
	 * JAXBContext is built from the runtime class of obj on every call.
	 */
	public static void save(Object obj, OutputStream os, String encoding) throws Exception {
		
		JAXBContext jc = JAXBContext.newInstance(obj.getClass());
		try {
		    Marshaller marshaller = jc.createMarshaller();
		    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		    marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
		    marshaller.marshal(obj, os);
		} finally {
			os.flush();
		}
		
	}

	@SuppressWarnings("unchecked")
	public static <T> T load(Class<T> cls, String file) throws Exception {
		
		// The name is tried first as a classpath resource of the context class loader, then as a
		// file system path. A name found in neither fails with FileNotFoundException.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream is = loader.getResourceAsStream(file);
		if (is == null) {
			is = new BufferedInputStream(new FileInputStream(file));
		}
		// Whichever stream was opened above is closed here.
		try {
			return load(cls, is);
		} finally {
			is.close();
		}
		
	}

	@SuppressWarnings("unchecked")
	public static <T> T load(Class<T> cls, InputStream is) throws Exception {
		
		// The class is required. This method doesn't close is; the caller owns the stream.
		if (cls == null) {
			throw new IllegalArgumentException();
		}

		JAXBContext jc = JAXBContext.newInstance(cls);
		
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		// The default JAXB 2 handler would stop on the first error; this one only logs it.
		unmarshaller.setEventHandler(new XMLValidationEventHandler());
		return (T) unmarshaller.unmarshal(new InputSource(is));
		
	}

	@SuppressWarnings("unchecked")
	public static <T> T load(Class<T> cls, Element element) throws Exception {
		
		JAXBContext jc = JAXBContext.newInstance(cls);
		
		Unmarshaller unmarshaller = jc.createUnmarshaller();
        unmarshaller.setEventHandler(new XMLValidationEventHandler());
		return (T) unmarshaller.unmarshal(element);
		
	}

    /**
     * This method loads JAXB class from XML file.
     * Note: the method create own JAXBContext for the given instance of class cls only.
     * @param cls - class of object to be unmarshalled
     * @param xmlFileName - file with XML definition of the object
     * @param xmlSchemaFile - external XML Schema file
     * @return instance of the cls class
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	public static <T> T load(Class<T> cls, String xmlFileName, String xmlSchemaFile) 
        throws Exception {

        T result = null;
        // The XML file name is required. The schema file may be null, which only logs a warning
        // and skips validation.
        if (xmlFileName == null) {
            throw new IllegalArgumentException();
        }
        //create own JAXBContext
        JAXBContext jaxbContext = JAXBContext.newInstance(cls);
		result = unmarshall(cls, xmlFileName, xmlSchemaFile, jaxbContext);
		return result;
	}

    /**
     * This method loads JAXB class from XML file.
     * Note: the method create own JAXBContext for the given context path and 
     * jaxb.index exists in the context path.
     * @param cls - class of object to be unmarshalled
     * @param contextPath - JAXBContext path
     * @param xmlFileName - file with XML definition of the object
     * @param xmlSchemaFile - external XML Schema file
     * @return instance of the cls class
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	public static <T> T load(Class<T> cls, String contextPath, String xmlFileName, String xmlSchemaFile) 
        throws Exception {

        T result = null;
        if (xmlFileName == null) {
            throw new IllegalArgumentException();
        }

        // contextPath names one or more packages separated by colons. Each package needs an
        // ObjectFactory or a jaxb.index listing its classes.
        if (contextPath == null) {
            throw new IllegalArgumentException();
        }
        
        //create own JAXBContext for given contextPath
        JAXBContext jaxbContext = JAXBContext.newInstance(contextPath);
                
		result = unmarshall(cls, xmlFileName, xmlSchemaFile, jaxbContext);
		return result;
		
	}

    @SuppressWarnings("unchecked")
	private static <T> T unmarshall(Class<T> cls, String xmlFileName, String xmlSchemaFile, JAXBContext jaxbContext) 
        throws JAXBException {
        
		// The schema is set before unmarshal. Validation errors then reach the event handler and
		// are logged rather than thrown.
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        //Note: setSchema is not in JAXB1.0 spec
        setSchema(unmarshaller, xmlSchemaFile);
        unmarshaller.setEventHandler(new XMLValidationEventHandler());
        // Reads the file system path directly, unlike load(Class, String), which tries the
        // classpath first.
        Object o = unmarshaller.unmarshal(new File(xmlFileName));
        return (T) o;
        
    }

    /**
     * Sets the XML Schema from the given file on the unmarshaller,
     * or logs a warning and leaves validation off when it can't be used.
     * @param unmarshaller - unmarshaller to configure
     * @param xmlSchemaFile - XML Schema file, may be null
     */
    private static void setSchema(Unmarshaller unmarshaller, String xmlSchemaFile) {
        //validate if xmlSchemaFile is exists
        if(xmlSchemaFile != null){
            File fileXSD = new File(xmlSchemaFile);
            // A schema path that doesn't exist leaves validation off with only a warning, not an
            // error.
            if(fileXSD.exists()){
                try {
                    Schema newSchema = javax.xml.validation.SchemaFactory.newInstance(
                            XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(fileXSD);
                    unmarshaller.setSchema(newSchema);
                } catch (NullPointerException npe) {
                    Log.getLogger(XMLPersistence.class).warning("XML Schema validation will be disabled because null argument was provided for SchemaFactory.newInstance method.");
                    // Any failure to build the schema also leaves validation off, and
                    // unmarshalling proceeds without it.
                    unmarshaller.setSchema(null);
                } catch (IllegalArgumentException iae) {
                    Log.getLogger(XMLPersistence.class).warning("XML Schema validation will be disabled because illegal argument was provided for SchemaFactory.newInstance method.");
                    unmarshaller.setSchema(null);
                } catch (UnsupportedOperationException uoe) {
                    Log.getLogger(XMLPersistence.class).warning("Unsupported Operation Exception:%nUnmarshaller created from a JAXBContext referencing JAXB 1.0 mapped classes%nSchema validation will not be used.");
                    unmarshaller.setSchema(null);
                } catch (SAXException saxe) {
                    Log.getLogger(XMLPersistence.class).warning("SAX Exception. SAX error occurs during parsing provided XML Schema document.%nSchema validation will not be used.");
                    unmarshaller.setSchema(null);
                }
            } else {
                Log.getLogger(XMLPersistence.class).warning("XML Schema validation will not be performed because the schema-file provided to the method is not exists.");
            }
        } else {
            Log.getLogger(XMLPersistence.class).warning("XML Schema validation will not be performed because the required schema-file was not provided to the method.");
        }
    }
    
    /**
     * This method creates XML Schema as the result of inner analysis of classes present in the classes param.
     * See javax.xml.bind.JAXBContext.generateSchema(SchemaOutputResolver) for more details about this method behavior.
     * @param outputFile - schema to be written out
     * @param classes - array of Classes to be analyzed during the schema creation
     * @throws Exception
     */
    public void createSchema(final File outputFile, Class<?>... classes) throws Exception {
        // The first namespace URI is written to outputFile, further ones to their suggested file
        // names beside it. The system id lets generated schemas refer to each other by URL.
        SchemaOutputResolver outputResolver = new SchemaOutputResolver() {
            private boolean first = true;

            @Override
            public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
                File file = outputFile;
                if (!first) {
                    file = new File(outputFile.getAbsoluteFile().getParentFile(), suggestedFileName);
                    if (file.equals(outputFile.getAbsoluteFile())) {
                        file = new File(file.getParentFile(), "_" + suggestedFileName);
                    }
                }
                first = false;
                StreamResult result = new StreamResult(file);
                result.setSystemId(file.toURI().toURL().toString());
                return result;
            }
        };
        JAXBContext context = JAXBContext.newInstance(classes);
        context.generateSchema(outputResolver);
    }

}
