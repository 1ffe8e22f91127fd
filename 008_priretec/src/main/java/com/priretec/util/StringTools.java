package com.priretec.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.UnsupportedEncodingException;

public class StringTools
{
	//-------------------------------------------------------------------------
	public static String padLeft (String src, int count, char pad)
	{
		//---------------------------------------------------------------------
		int len = src.length();

		
		//---------------------------------------------------------------------
		if (len >= count)
		{
			return src;
		}
		
		
		//---------------------------------------------------------------------
		char[] buf = new char[count];
		
		for (int loop = 0; loop < (count - len); loop++)
		{
			buf[loop] = pad;
		}
		
		src.getChars(0, len, buf, (count - len));
		return new String(buf);
	}
	
	//-------------------------------------------------------------------------
	public static String padRight (String src, int count, char pad)
	{
		//---------------------------------------------------------------------
		int len = src.length();


		//---------------------------------------------------------------------
		if (len >= count)
		{
			return src;
		}
		
		
		//---------------------------------------------------------------------
		char[] buf = new char[count];
		src.getChars(0, len, buf, 0);
		
		for (int loop = len; loop < count; loop++)
		{
			buf[loop] = pad;
		}
		
		return new String(buf);
	}
	
	//-------------------------------------------------------------------------
	public static String replace (String src, String substr, String newStr)
	{
		//---------------------------------------------------------------------
		StringBuffer result = new StringBuffer();
		int lastPos  = 0;
		int pos      = 0;
		int substrLen = substr.length();
		char[] charBuf = src.toCharArray();

		
		//---------------------------------------------------------------------
		while ((pos = src.indexOf(substr, lastPos)) >= 0)
		{
			//-----------------------------------------------------------------
			if (lastPos != pos)
			{
				//-------------------------------------------------------------
				result.append(charBuf, lastPos, pos - lastPos);
			}
			
			//-----------------------------------------------------------------
			result.append(newStr);
			lastPos = pos + substrLen;
		}
		
		
		//---------------------------------------------------------------------
		if (lastPos < charBuf.length)
		{
			result.append(charBuf, lastPos, charBuf.length - lastPos);
		}
		
		
		//---------------------------------------------------------------------
		return result.toString();
	}
	
	//-------------------------------------------------------------------------
	public static String PadLeft (String src, int count, char pad)
	{
		return padLeft(src, count, pad);
	}
	
	//-------------------------------------------------------------------------
	public static String PadRight (String src, int count, char pad)
	{
		return padRight(src, count, pad);
	}
	
	//-------------------------------------------------------------------------
	public static String Replace (String src, String substr, String newStr)
	{
		return replace(src, substr, newStr);
	}
	
	// ------------------------------------------------------------------------
	// Конвертирует ESC-строку в нормальную
	// ------------------------------------------------------------------------
	public static String compile (String str)
	{
		if (str == null) { return null; }
		
		StringBuffer buf = new StringBuffer();
		int n = str.length();
		
		for (int loop = 0; loop < n; loop++)
		{
			char c = str.charAt(loop);
			
			if (c == '\\')
			{
				loop++;
				c = str.charAt(loop);
				
				switch (c)
				{
					case 'f': c = '\f'; break;
					case 'n': c = '\n'; break;
					case 'r': c = '\r'; break;
					case 't': c = '\t'; break;
					case 'u':
						c = (char) (Integer.parseInt(
									str.substring(loop + 1, loop + 5), 16));
						loop += 4;
					break;
				}
			}
			
			buf.append(c);
		}
		
		return buf.toString();
	}
	
	// ------------------------------------------------------------------------
	public static String decompile (String str)
	{
		return decompile(str, null);
	}

	// ------------------------------------------------------------------------
	public static String decompile (String str, String validEscs)
	{
		if (str == null) { return null; }
		
		StringBuffer buf = new StringBuffer();
		int n = str.length();
		
		for (int loop = 0; loop < n; loop++)
		{
			char c = str.charAt(loop);		// Возьмем текущий символ
			
			switch (c)
			{
				case '\r': c = 'r'; buf.append('\\'); break;
				case '\n': c = 'n'; buf.append('\\'); break;
				case '\f': c = 'f'; buf.append('\\'); break;	// Form Feed
				case '\t': c = 't'; buf.append('\\'); break;
				case '\\': buf.append('\\'); break;
				
				default:
					if (c < 0x20)
					{
						buf.append('\\').append('u').append(formatNumber(c, 16, 4));
						continue;
					}
					else
					if (validEscs != null && validEscs.indexOf(c) != -1)
					{
						buf.append('\\');
					}
				break;
			}
			
			buf.append(c);
		}
		
		return buf.toString();
	}
	
	// ------------------------------------------------------------------------
	public static String removeSpaces (String str)
	{
		char[] input = str.trim().toCharArray();
		char[] result = new char[input.length];
		int in = input.length;
		int out = 0;
		
		for (int loop = 0; loop < in;)
		{
			result[out++] = input[loop++];
			
			if (Character.isWhitespace(input[loop - 1]))
			{
				while (loop < in && Character.isWhitespace(input[loop]))
				{
					loop++;
				}
			}
		}
		
		return new String(result, 0, out);
	}
	
	// ------------------------------------------------------------------------
	// Удаляет все пробелы в строке
	// ------------------------------------------------------------------------
	public static String removeAllSpaces (String str)
	{
		char[] input = str.trim().toCharArray();
		char[] result = new char[input.length];
		int in = input.length;
		int out = 0;
		
		for (int loop = 0; loop < in; loop++)
		{
			if (! Character.isWhitespace(input[loop]))
			{
				result[out++] = input[loop];
			}
		}
		
		return new String(result, 0, out);
	}
	
	// ------------------------------------------------------------------------
	public static byte[] fromHexString (String str)
	{
		char[] chars = str.toCharArray();
		int outSize = chars.length / 2;
		byte[] out = new byte[outSize];
		
		for (int loop = 0; loop < outSize; loop++)
		{
			int c1 = Character.digit(chars[loop * 2], 16);
			int c2 = Character.digit(chars[loop * 2 + 1], 16);
			
			if (c1 == -1 || c2 == -1)
			{
				throw new NumberFormatException(new String(chars, loop * 2, 2));
			}
			
			out[loop] = (byte) ((c1 << 4) | c2);
		}
		
		return out;
	}

	//-------------------------------------------------------------------------
	public static String toHexString (byte[] bytes)
	{
		int outSize = bytes.length * 2;
		char[] out = new char[outSize];
		
		for (int loop = 0; loop < bytes.length; loop++)
		{
			int b = bytes[loop] & 0xFF;
			
			out[loop * 2]     = Character.forDigit((b >> 4), 16);
			out[loop * 2 + 1] = Character.forDigit((b & 0x0F), 16);
			
		}
		
		return new String(out);
	}
	
	// Номерной формат вывода внутр. переменной в виде HEX
	public static String toHexGroups (byte[] bytes, int maxHexPerGroup)
	{
		maxHexPerGroup >>= 1;	// И на 1 разряд вправо
		StringBuffer s = new StringBuffer();
		
		for (int loop = 0; loop < bytes.length; loop++)
		{
			if (loop != 0 && maxHexPerGroup != 0 && loop % maxHexPerGroup == 0)
			{
				s.append(' ');		// Разделитель
			}
			
			int b = bytes[loop] & 0xFF;
			
			s.append(Character.forDigit((b >> 4), 16));
			s.append(Character.forDigit((b & 0x0F), 16));
		}
		
		 return s.toString();
	}

	// Выводит строку, разбитую на группы по maxGroups символов
	public static String toGroups (String str, int maxGroups)
	{
		StringBuffer s = new StringBuffer();
		
		for (int loop = 0; loop < str.length(); loop++)
		{
			if (loop != 0 && maxGroups != 0 && loop % maxGroups == 0)
			{
				s.append(' ');		// Разделитель
			}
			
			s.append(str.charAt(loop));	// Добавим основную строку
		}
		
		 return s.toString();
	}
	
	// Заносит строку в null-terminated строку
	// Возвращает закодированную строку (будет добавлен \0 символ!)
	public static byte[] getCString (String str)
	{
		if (str == null) { return null; }
		return (str + '\u0000').getBytes();
	}
	
	// Возвращает строку до первого встреченного \0
	public static String fromCString (byte[] str)
	{
		return fromCString(str, 0, str.length);
	}
	
	// Возвращает строку до первого встреченного \0
	public static String fromCString (byte[] str, int offs, int len)
	{
		for (int loop = 0; loop < len; loop++)
		{
			if (str[offs + loop] == 0)
			{
				return new String(str, offs, loop);
			}
		}
		
		return new String(str, offs, len);
	}
	
	// Возвращает закодированную строку (будет добавлен \0 символ!)
	public static byte[] getCString (String str, String encoding)
	{
		if (str == null) { return null; }
		
		try
		{
			return (str + '\u0000').getBytes(encoding);
		}
		catch (UnsupportedEncodingException ex)
		{
			// Fallback: default coding
			return getCString(str);
		}
	}
	
	// Возвращает строку до первого встреченного \0 в заданной кодировке
	public static String fromCString (byte[] str, String encoding)
	{
		return fromCString(str, 0, str.length, encoding);
	}
	
	// Возвращает строку до первого встреченного \0 в заданной кодировке
	public static String fromCString (byte[] str, int offs, int len,
				String encoding)
	{
		try
		{
			for (int loop = 0; loop < len; loop++)
			{
				if (str[offs + loop] == 0)
				{
					return new String(str, offs, loop, encoding);
				}
			}
			
			return new String(str, offs, len, encoding);
		}
		catch (UnsupportedEncodingException ex)
		{
			// Fallback: default coding
			return fromCString(str, offs, len);
		}
	}
	
	// ------------------------------------------------------------------------
	public static String formatNumber (int number, int radix, int digits)
	{
		return StringTools.padLeft(Integer.toString(number, radix),
					digits, '0');
	}
	
	// Вырезает строку длиной maxLength, дополняя в конце ...
	public static String trim (String str, int maxLength)
	{
		if (str != null && str.length() > maxLength)
		{
			return str.substring(0, (maxLength - 3)) + "...";
		}
		
		return str;
	}

	// Положить строку в системный буфер обмена
	public static void copyToSystemClipboard (String str)
	{
		StringSelection ss = new StringSelection(str);
		
		Toolkit.getDefaultToolkit().getSystemClipboard()
			.setContents(ss, null);
	}
	
	// Взять строку из системного буфера обмена
	public static String pasteFromSystemClipboard ()
	{
		String result = null;
		
		try
		{
			// Read from clipboard
			final Clipboard systemClipboard = Toolkit.getDefaultToolkit()
						.getSystemClipboard();
			Object tmp = systemClipboard.getContents(null)
				.getTransferData(DataFlavor.stringFlavor);
			
			if (tmp != null)
			{
				result = tmp.toString();
			}
		}
		catch (Exception ignore)
		{
			// Mute
		}
		
		return result;
	}
}
