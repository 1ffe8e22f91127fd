package ru.priretec.gz.tools.util;

/**
 * Dynamic byte list.
 * When the list is full, it automatically resizes its internal array.
 * 
 */
public class ByteList
{
	/**
	 * Only the first size bytes are meaningful; slots beyond size keep stale bytes after clear or
	 * removal.
	 */
	protected byte[] data;
	
	protected int size;
	
	public ByteList()
	{
		this(10);
	}
	
	public ByteList(int initialCapacity)
	{
		data = new byte[initialCapacity];
		
		size = 0;
	}
	
	public ByteList(ByteList byteList)
	{
		// The copy keeps the source's capacity, not just its size, so it can grow as far before
		// reallocating.
		data = new byte[byteList.data.length];
		size = byteList.size;
		System.arraycopy(byteList.data, 0, data, 0, byteList.size);
	}
	
	/**
	 * Append the specified element to the end of the list.
	 * @param value element to be appended to the list
	 */
	public void add(byte value)
	{
		// Grows by half plus one: a full list of 10 grows to 16, and a zero-capacity list grows to
		// 1, so the write below is always in range.
		if (size == data.length)
			setCapacity(((size * 3) / 2) + 1);
		data[size++] = value;
	}

	/**
	 * Replace the element at the specified position in the list with the specified element.
	 * @param index index of the element to replace
	 * @param value element to be stored at the specified position
	 * @throws ArrayIndexOutOfBoundsException if the index is out of range
	 */
	public void set(int index, byte value)
	{
		if (index < 0 || index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		data[index] = value;
	}
	
	/**
	 * Returns the element at the specified position in the list.
	 * @param index index of the element to retrieve
	 * @return element at the given position
	 * @throws ArrayIndexOutOfBoundsException if the index is out of range
	 */
	public byte get(int index)
	{
		if (index < 0 || index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		return data[index];
	}
	
	/**
	 * Clear the list.
	 */
	public void clear()
	{
		// Only the size is reset; the array keeps its capacity and old contents.
		size = 0;
	}
	
	/**
	 * Set capacity equals to size.
	 */
	public void trimToSize()
	{
		// Reallocates the array to exactly size bytes; the next add grows it again.
		setCapacity(size);
	}
	
	/**
	 * Size of list.
	 * @return size of this list.
	 */
	public int size()
	{
		return size;
	}

	/**
	 * Copies the elements of list to a newly allocated array.
	 * @return the list items copied to a new array.
	 */
	public byte[] toByteArray()
	{
		byte[] newdata = new byte[size];
		System.arraycopy(data, 0, newdata, 0, size);
		return newdata;
	}
	
	/**
	 * Remove beginning of the list.
	 * @param toPosition final position in the list
	 * @throws ArrayIndexOutOfBoundsException if the index is out of range
	 */
	public void removeBeginning(int toPosition)
	{
		// Removes positions 0 to toPosition inclusive: for a list of 5 and toPosition 1, the last
		// 3 bytes move to the front.
		if (toPosition == size - 1)
			clear();
		else if (toPosition > size - 1)
			throw new ArrayIndexOutOfBoundsException(toPosition);
		else
		{
			int newsize = size - toPosition - 1;
			// System.arraycopy handles overlapping ranges, so shifting within the same array is
			// allowed.
			System.arraycopy(data, toPosition + 1, data, 0, newsize);
			size = newsize;
		}
	}
	
	/**
	 * Remove ending of the list.
	 * @param fromPosition final position of list to be truncated
	 * @throws ArrayIndexOutOfBoundsException if the index is out of range
	 */
	public void removeEnding(int fromPosition)
	{
		if (fromPosition == 0)
			clear();
		else if (fromPosition < 0 || fromPosition > size)
			throw new ArrayIndexOutOfBoundsException(fromPosition);
		else
			size = fromPosition;
	}

	/**
	 * Check if list starts with the specified prefix.
	 * @param prefix the prefix to be checked
	 * @return will yes the list starts with the specified prefix
	 */
	public boolean startsWith(byte[] prefix)
	{
		return startsWith(prefix, prefix.length);
	}
	
	/**
	 * Check if list starts with the specified prefix.
	 * @param prefix the prefix to be checked
	 * @return will yes the list starts with the specified prefix
	 */
	public boolean startsWith(ByteList prefix)
	{
		// Passes the backing array with the used size, so bytes beyond size never take part in the
		// comparison.
		return startsWith(prefix.data, prefix.size());
	}
	
	/**
	 * Check if list ends with the specified suffix.
	 * @param suffix the suffix to be checked
	 * @return will yes the list ends with the specified suffix
	 */
	public boolean endsWith(byte[] suffix)
	{
		return endsWith(suffix, suffix.length);
	}
	
	/**
	 * Check if list ends with the specified suffix.
	 * @param suffix the suffix to be checked
	 * @return will yes the list ends with the specified suffix
	 */
	public boolean endsWith(ByteList suffix)
	{
		return endsWith(suffix.data, suffix.size());
	}

	/**
	 * Returns whether the objects are equal
	 * @param object the object to be compared to the list
	 * @return value true if this objects are equal,
	 * and false otherwise
	 */
	public boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (!(object instanceof ByteList))
			return false;

		final ByteList byteList = (ByteList)object;
		if (size != byteList.size)
			return false;
		// only the used part of the arrays is compared, capacities may differ
		for (int i = 0; i < size; i++)
			if (data[i] != byteList.data[i])
				return false;

		return true;
	}
	
	/**
	 * Returns a hash code value for the object.
	 * @return a hash code value for this object.
	 */
	public int hashCode()
	{
		// Agrees with equals: only used bytes feed the hash, so equal contents with different
		// capacities hash alike. Overflow just wraps.
		int code = 1;
		for (int i = 0; i < size; i++)
			code = code * 997 + data[i];
		return code;
	}
	
	/**
	 * Returns a string representation of the list.
	 * @return a string representation of the list.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i < size; i++)
		{
			if (i != 0)
				buffer.append(", ");
			buffer.append(data[i]);
		}
		buffer.append("]");
		return buffer.toString();
	}
	
	/**
	 * Sets the capacity to be at least <tt>capacity</tt>.
	 * If <tt>capacity</tt> is less than the current size, the call has no effect.
	 * @param capacity the desired minimum capacity.
	 */
	protected void setCapacity(int capacity)
	{
		// Requests below size are ignored so no element is lost; otherwise the array becomes
		// exactly capacity long.
		if (capacity < size)
			return;
		byte[] newdata = new byte[capacity];
		System.arraycopy(data, 0, newdata, 0, size);
		data = newdata;
	}

	/**
	 * Check if list starts with the specified prefix.
	 * @param prefix the prefix to be checked
	 * @param prefixSize the prefix size
	 * @return will yes the list starts with the specified prefix
	 */
	protected boolean startsWith(byte[] prefix, int prefixSize)
	{
		// A prefix longer than the list never matches; an empty prefix always matches.
		if (size < prefixSize)
			return false;
		for (int i = 0; i < prefixSize; i++)
			if (prefix[i] != data[i])
				return false;
		return true;
	}
	
	/**
	 * Check if list ends with the specified suffix.
	 * @param suffix the suffix to be checked
	 * @param suffixSize the suffix size
	 * @return will yes the list ends with the specified suffix
	 */
	protected boolean endsWith(byte[] suffix, int suffixSize)
	{
		if (size < suffixSize)
			return false;
		// Walks backwards from both ends, so the last suffix byte is compared with the last list
		// byte.
		for (int i = 0; i < suffixSize; i++)
			if (suffix[suffixSize - i - 1] != data[size - i - 1])
				return false;
		return true;
	}
}
