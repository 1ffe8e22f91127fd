/*
 * Class loader that defines a class itself from its .class resource bytes instead of first
 * delegating to the parent. The parent is still used to find the resource. stickyLoadClass returns
 * a class this loader has already defined when there is one; otherwise it reads the bytes through
 * loadClassData and defines them here.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.util.StreamPump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class StickyClassLoader extends ClassLoader {
  StickyClassLoader(ClassLoader parent){
    super(parent);
  }

	public Class stickyLoadClass(String name) throws ClassNotFoundException {
  	try{
    	Class cls = findLoadedClass(name);
    	if(cls != null) return cls;
    	byte[] b = loadClassData(name);
    	// A missing resource and an IOException while reading are both reported as
    	// ClassNotFoundException.
    	if(b == null){
    		throw new ClassNotFoundException(name);
    	}													 
    	cls = defineClass(name, b, 0, b.length);
    	return cls;
  	} catch(IOException ex){
  		throw new ClassNotFoundException(name, ex);
  	}
	}

	private byte[] loadClassData(String name) throws IOException{
		// Example: a.b.C becomes a/b/C.class.
		String resourceName = name.replace('.', '/').concat(".class");
		InputStream is = getResourceAsStream(resourceName);
		if(is == null){
			return null;
		}
		try{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamPump.pumpStreams(is, baos);
			return baos.toByteArray();
		}	finally{
			// Closes the stream whether or not copying succeeds.
			is.close();
		}
	}

}
