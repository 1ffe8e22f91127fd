/*
 * Maps Serializable objects onto a flat binary layout in a ByteBuffer. The static sizeOf methods
 * count the bytes an object occupies, and loadStructure fills an object's fields from the buffer.
 * Both walk superclass fields before subclass fields, skip static and transient fields, and
 * recurse into nested structures and arrays. Fields are taken in the order getDeclaredFields
 * returns them, so that order is the byte layout. Serializable acts only as a marker that a class
 * may be mapped.
 */
package com.priretec.util.struct;

import com.priretec.util.Messages;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.text.MessageFormat;

public class StructReader
{
    /**
     * Every field read advances this buffer's position and uses its byte order, so the caller sets
     * both beforehand.
     */
    private ByteBuffer buf;
    public StructReader(ByteBuffer _buf)
    {
        buf = _buf;
    }
    /**
     * Arrays are refused because their length exists only in an instance. Any other non-primitive
     * class is built through its no-argument constructor, so its array fields count with the
     * lengths that constructor gives them.
     */
    public static long sizeOf(Class<?> cls) throws InvalidClassException, NotSerializableException
    {
        if (cls.isArray())
            throw new InvalidClassException(cls.getName(), Messages.getString("StructReader.arraySizeIsUnknown"));

        if (cls.isPrimitive())
            return sizeOfPrimitive(cls);
        try
        {
            return sizeOf(cls, cls.newInstance());
        }
        catch (InstantiationException ex)
        {
            // Reflective failures, such as a missing or inaccessible no-argument constructor,
            // become InvalidClassException with the original exception as cause.
            throw (InvalidClassException)new InvalidClassException(cls.getName(), ex.toString()).
                    initCause(ex);
        }
        catch (IllegalAccessException ex)
        {
            throw (InvalidClassException)new InvalidClassException(cls.getName(), ex.toString()).
                    initCause(ex);
        }
    }
    public static long sizeOf(Object obj) throws InvalidClassException, NotSerializableException
    {
        return sizeOf(obj.getClass(), obj);
    }
    /**
     * Widths match the ByteBuffer read for each type; boolean counts one byte because the loader
     * reads it as a single byte. The only primitive that can reach the throw is void.
     */
    private static long sizeOfPrimitive(Class<?> cls) throws InvalidClassException
    {
        if (cls.equals(byte.class))
            return 1;
        if (cls.equals(short.class))
            return 2;
        if (cls.equals(int.class))
            return 4;
        if (cls.equals(long.class))
            return 8;
        if (cls.equals(float.class))
            return 4;
        if (cls.equals(double.class))
            return 8;
        if (cls.equals(char.class))
            return 2;
        if (cls.equals(boolean.class))
            return 1;
        throw new InvalidClassException(Messages.getString("StructReader.unknownPrimitiveType")+cls);
    }
    private static long sizeOf(Class<?> cls, Object obj) throws InvalidClassException,
            NotSerializableException
    {
        // Size is length times element width, so an int[5] counts 5*4 = 20. For arrays of
        // structures the element size comes from a fresh instance of the component class, not from
        // the elements.
        if (cls.isArray())
            return Array.getLength(obj)*sizeOf(cls.getComponentType());

        if (cls.isPrimitive())
            return sizeOfPrimitive(cls);
        if (!Serializable.class.isAssignableFrom(cls))
            throw new NotSerializableException(cls.getName());

        long size = 0;
        /* analyze superclass */
        Class<?> superClass = cls.getSuperclass();
        // Superclass fields are counted first, recursing up to Object, in the same order
        // loadStructure reads them.
        if (!superClass.equals(Object.class))
            size += sizeOf(superClass, obj);

        Field f = null;
        Field[] fields = cls.getDeclaredFields();
        for (int fi=0; fi<fields.length; fi++)
        {
            f = fields[fi];
            int fm = f.getModifiers();

            if (Modifier.isTransient(fm) || Modifier.isStatic(fm))
                continue;

            Class<?> fc = f.getType();
            if (fc.isPrimitive())
                size += sizeOfPrimitive(fc);
            else
            {
                try
                {
                    // The declared type fc, not the runtime class of o, drives the recursion.
                    f.setAccessible(true);
                    Object o = f.get(obj);
                    size += sizeOf(fc, o);
                }
                catch (Exception ex)
                {
                    // Any failure on a reference field, such as a null array field or a
                    // non-Serializable nested type, is reported as InvalidClassException naming
                    // the field.
                    throw (InvalidClassException)new InvalidClassException(cls.getName(),
                            Messages.getString("StructReader.errorAnalyzingField") + f).initCause(ex);
                }
            }
        }
        return size;
    }
    /**
     * Nested structure fields and object-array elements get their values here: a new instance from
     * the no-argument constructor, filled from the buffer.
     */
    private Object readStructure(Class<?> cls) throws IOException, InvalidClassException
    {
		try
        {
            Object obj = cls.newInstance();
			loadStructure(cls, obj);
			return obj;
		}
        catch (InstantiationException ex)
        {
			throw (InvalidClassException)new InvalidClassException(ex.toString()).initCause(ex);
		}
        catch (IllegalAccessException ex)
        {
			throw (InvalidClassException)new InvalidClassException(ex.toString()).initCause(ex);
		}
	}
    /**
     * Fills an existing object in place from the current buffer position. Array fields must
     * already be allocated, because their lengths decide how many elements are read.
     */
    public void loadStructure(Object obj) throws IOException, InvalidClassException
    {
        loadStructure(obj.getClass(), obj);
    }
    private void loadStructure(Class<?> cls, Object obj) throws IOException, InvalidClassException
    {
        if (cls.isArray())
        {
            loadArray(cls.getComponentType(), obj);
            return;
        }
        // A primitive cannot be filled in place through a reference, so it is refused.
        if (cls.isPrimitive())
            throw new InvalidClassException(Messages.getString("StructReader.primitiveTypeIsImmutable")+cls);
        if (!Serializable.class.isAssignableFrom(cls))
            throw new NotSerializableException(cls.getName());
        /* analyze superclass */
        Class<?> superClass = cls.getSuperclass();
        // Superclass fields are read first, so they precede this class's fields in the byte
        // stream.
        if (!superClass.equals(Object.class))
            loadStructure(superClass, obj);

        Field[] fields = cls.getDeclaredFields();
        for (int fi=0; fi<fields.length; fi++)
        {
            Field f = fields[fi];
            int fm = f.getModifiers();
            if (Modifier.isTransient(fm) || Modifier.isStatic(fm))
                continue;

            try
            {
                f.setAccessible(true);
                // Primitive fields are read at their type's width; a boolean takes one byte, and
                // any non-zero value counts as true.
                Class<?> fc = f.getType();
                Object o = null;
                // An array field is filled inside the array it already holds; a null one has no
                // length to read, so it is an error.
                if (fc.isArray())
                {
                    o = f.get(obj);
                    if (o == null)
                        throw new InvalidClassException(cls.getName(),
                               MessageFormat.format(Messages.getString("StructReader.fieldShouldBeInitialized"),
                                (Object[])new String[] { f.getName() }));
                    loadArray(fc.getComponentType(), o);
                }
                else if (!fc.isPrimitive())
                {
                    if (!Serializable.class.isAssignableFrom(fc))
                        throw new NotSerializableException(fc.getName());
                    // A nested structure field is always replaced by a newly read instance,
                    // discarding the object it held.
                    o = readStructure(fc);
                }
                else if (fc.equals(byte.class))
                    o = new Byte(buf.get());
                else if (fc.equals(short.class))
                    o = new Short(buf.getShort());
                else if (fc.equals(int.class))
                    o = new Integer(buf.getInt());
                else if (fc.equals(long.class))
                    o = new Long(buf.getLong());
                else if (fc.equals(float.class))
                    o = new Float(buf.getFloat());
                else if (fc.equals(double.class))
                    o = new Double(buf.getDouble());
                else if (fc.equals(char.class))
                    o = new Character(buf.getChar());
                else if (fc.equals(boolean.class))
                    o = buf.get() == 0 ? Boolean.FALSE : Boolean.TRUE;

                f.set(obj, o);
            }
            catch (Exception ex)
            {
                // Every failure on a field, including BufferUnderflowException when the buffer
                // runs out, surfaces as IOException naming the field, with the original exception
                // attached.
                throw (IOException)new IOException(Messages.getString("StructReader.errorReadingField") + f).
                        initCause(ex);
            }
        }
    }
    /**
     * Fills arrayObj in place for component class cls; the array's own length sets how many items
     * are read, and an empty array consumes nothing.
     */
    private void loadArray(Class<?> cls, Object arrayObj) throws IOException, InvalidClassException
    {
        if (!cls.isPrimitive())
        {
            // Each element becomes a new structure from readStructure, so the component class
            // needs a no-argument constructor.
            Object[] value = (Object[])arrayObj;
            for (int i=0; i<value.length; i++)
            {
                value[i] = readStructure(cls);
            }
            return;
        }
        
        if (cls.equals(byte.class))
        {
            buf.get((byte[])arrayObj);
            return;
        }
        
        if (cls.equals(short.class))
        {
            short[] value = (short[])arrayObj;
            for (int i=0; i<value.length; i++)
                value[i] = buf.getShort();
            return;
        }
        
        if (cls.equals(int.class))
        {
            int[] value = (int[])arrayObj;
            for (int i=0; i<value.length; i++)
                value[i] = buf.getInt();
            return;
        }
        
        if (cls.equals(long.class))
        {
            long[] value = (long[])arrayObj;
            for (int i=0; i<value.length; i++)
                value[i] = buf.getLong();
            return;
        }
        
        if (cls.equals(float.class))
        {
            float[] value = (float[])arrayObj;
            for (int i=0; i<value.length; i++)
                value[i] = buf.getFloat();
            return;
        }
        
        if (cls.equals(double.class))
        {
            double[] value = (double[])arrayObj;
            for (int i=0; i<value.length; i++)
                value[i] = buf.getDouble();
            return;
        }
        
        if (cls.equals(char.class))
        {
            char[] value = (char[])arrayObj;
            for (int i=0; i<value.length; i++)
                value[i] = buf.getChar();
            return;
        }
            
        if (cls.equals(boolean.class))
        {
            boolean[] value = (boolean[])arrayObj;
            // Booleans are read in bulk, one byte each, into a scratch array; bytes 0, 1 and 7
            // give false, true and true.
            byte[] b = new byte[value.length];
            buf.get(b);
            for (int i=0; i<value.length; i++)
                value[i] = b[i] == 0 ? false : true;
            return;
        }
    }
}
