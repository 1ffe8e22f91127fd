package com.priretec.util.bin2ascii;

import com.priretec.util.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * Базовый класс декодеров текстового представления двоичных данных.
 *
 *	@see		CharacterEncoder
 */

public abstract class CharacterDecoder
{

  /** Имя кодировки */
  private String encodingName;

  /**
   * Метод для создания декодера по типу стандартной кодировки
   *@param enc - тип кодировки можно задать в текстовом виде
   *@throws UnsupportedEncodingException
   */
  public static CharacterDecoder getDecoder(String enc) throws UnsupportedEncodingException
  {
    // Names match case-insensitively. An unknown name throws UnsupportedEncodingException.
    if ("Hex".equalsIgnoreCase(enc))
    {
      return new HexDecoder();
    }
    else if ("Base64".equalsIgnoreCase(enc))
    {
      return new BASE64Decoder();
    }
    else if ("UUEncode".equalsIgnoreCase(enc))
    {
      return new UUDecoder();
    }
    else
    {
      throw new UnsupportedEncodingException(Messages.getString("CharacterDecoder.unknownDecoderType") + enc);
    }
  }

  /**
   * Конструктор
   * @param enc - имя кодировки
   */
  protected CharacterDecoder(String enc)
  {
    this.encodingName = enc;
  }

  /**
   * Получить имя кодировки
   * @return
   */
  public String getEncodingName() { return this.encodingName; }

  /**
   * Возвращает число байт в одном атоме.
   *
   */
  protected abstract int bytesPerAtom();

  /**
   * Returns the maximum number of bytes that can be expected
   * to be decodable at one line.
   */
  protected abstract int bytesPerLine();

  /**
   * This method is used to decode the prefix of an input buffer.
   *
   */
  protected void decodeBufferPrefix (Reader reader, OutputStream bStream)
    	throws IOException
  {
  }

  /**
   * This method is used to decode the suffix of an input buffer.
   *
   */
  protected void decodeBufferSuffix (Reader reader, OutputStream bStream)
  	throws IOException
  {
  }

  /**
   * This method is used to decode the line prefix of an input buffer.
   *
   * @return the number of bytes to be decoded
   */
  protected int decodeLinePrefix (Reader reader, OutputStream bStream)
    	throws IOException
  {
    // By default, every line is taken to hold bytesPerLine bytes.
    return (bytesPerLine());
  }

  /**
   * This method is used to decode the line suffix of an input buffer.
   *
   */
  protected void decodeLineSuffix (Reader reader, OutputStream bStream)
    	throws IOException
  {
  }

  /**
   * This method must decode an atom and write it to the OutputStream.
   * The default implementation signals the end of the stream.
   */
  protected void decodeAtom (Reader reader, OutputStream bStream, int l)
    throws IOException
  {
    // Throwing CEStreamExhausted is how decodeBuffer learns that the input has ended. Subclasses
    // throw it at end of input.
    throw new CEStreamExhausted();
  }

  /**
   * Used to read in a buffer of data.
   * <p>
   * It will attempt to fill the buffer, but if it cannot be filled
   * it will return the number of chars that was placed into the buffer.
   * -1 is returned if no data can be read.
   *
   *@param in - входное значение
   *@param buffer - буфер
   *@param offset
   *@param len
   */
  protected int readFully(Reader in, char buffer[], int offset, int len)
    throws IOException
  {
    // Returns -1 only when nothing was read. At end of input it returns fewer than len.
    int i;

    for (i = 0; i < len; i ++)
    {
      int q = in.read();
      if (q == -1)
        return ((i == 0) ? (-1) : i);
      buffer[i + offset] = (char) q;
    }
    return (i);
  }

  /** Метод для декодирования буфера */
  public void decodeBuffer (Reader reader, OutputStream bStream)
  	throws IOException
  {
  	int i = 0, length, totalBytes = 0, atomSize;
    atomSize = bytesPerAtom();
    decodeBufferPrefix(reader, bStream);
  	try
    {
      // There is no normal exit from this loop. CEStreamExhausted from any step ends it and leads
      // to the buffer suffix. Other IOExceptions skip the suffix.
      while (true)
      {
        length = decodeLinePrefix(reader, bStream);
        // The strict < keeps the last atom for the checks below. With atoms of 4 and a line of 10,
        // that gives 4, 4, then 2. A line of 8 gives 4, 4, and a line of 0 gives one atom of
        // length 0.
        for (i = 0; (i + atomSize) < length; i += atomSize)
        {
          decodeAtom(reader, bStream, atomSize);
          totalBytes += atomSize;
        }
        if ((i + atomSize) == length)
        {
          decodeAtom(reader, bStream, atomSize);
          totalBytes += atomSize;
        }
        else
        {
          decodeAtom(reader, bStream, length - i);
          totalBytes += length - i;
        }
        decodeLineSuffix(reader, bStream);
      }
    }
    catch (CEStreamExhausted e)
    {
      decodeBufferSuffix(reader, bStream);
    }
  }

  /** Метод для декодирования строки в байтовый массив */
  public byte decodeBuffer (String inputString)[] throws IOException
  {
    // Wraps the string in a reader and collects the decoded bytes into an array.
    return (decodeBuffer (new StringReader(inputString)));
  }

  /** Метод для декодирования потока в байтовый массив */
  public byte[] decodeBuffer (Reader in) throws IOException
  {
  	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    decodeBuffer (in, outStream);
    return (outStream.toByteArray());
  }
}
