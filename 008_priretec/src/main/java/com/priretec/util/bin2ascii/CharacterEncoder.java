package com.priretec.util.bin2ascii;

import com.priretec.util.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Базовый класс кодировщиков двоичных данных в текст.
 * Данные кодируются строками по bytesPerLine() байт, строка - атомами по
 * bytesPerAtom() байт. encode пишет строки подряд, encodeBuffer разделяет их
 * переводом строки.
 *
 *	@see		CharacterDecoder
 */
public abstract class CharacterEncoder
{
  /** Разделитель строк encodeBuffer */
  protected static final String LINE_SEPARATOR = "\n";

  /** Имя кодировки */
  private String encodingName;

  /**
   * Конструктор
   * @param enc - имя кодировки (то же, что понимает CharacterDecoder.getDecoder)
   */
  protected CharacterEncoder(String enc)
  {
    this.encodingName = enc;
  }

  /**
   * Получить имя кодировки
   */
  public String getEncodingName() { return this.encodingName; }

  /** Число байт в одном атоме. */
  protected abstract int bytesPerAtom();

  /** Число байт в одной строке. */
  protected abstract int bytesPerLine();

  /** Начало закодированных данных. */
  protected void encodeBufferPrefix(Writer out) throws IOException
  {
  }

  /** Конец закодированных данных. */
  protected void encodeBufferSuffix(Writer out) throws IOException
  {
  }

  /** Начало строки из len байт. */
  protected void encodeLinePrefix(Writer out, int len) throws IOException
  {
  }

  /** Конец строки. */
  protected void encodeLineSuffix(Writer out) throws IOException
  {
    out.write(LINE_SEPARATOR);
  }

  /** Закодировать атом из len байт data, начиная с off. */
  protected abstract void encodeAtom(Writer out, byte data[], int off, int len) throws IOException;

  /**
   * Прочитать в буфер сколько войдёт.
   * @return число прочитанных байт (0 в конце потока)
   */
  protected int readFully(InputStream in, byte buffer[]) throws IOException
  {
    int total = 0;
    while (total < buffer.length)
    {
      int n = in.read(buffer, total, buffer.length - total);
      if (n == -1)
        break;
      total += n;
    }
    return total;
  }

  private void encode(InputStream in, Writer out, boolean lines) throws IOException
  {
    byte lineBuffer[] = new byte[bytesPerLine()];
    int atomSize = bytesPerAtom();
    encodeBufferPrefix(out);
    int numBytes;
    while ((numBytes = readFully(in, lineBuffer)) > 0)
    {
      encodeLinePrefix(out, numBytes);
      for (int i = 0; i < numBytes; i += atomSize)
      {
        encodeAtom(out, lineBuffer, i, Math.min(atomSize, numBytes - i));
      }
      if (lines)
        encodeLineSuffix(out);
      if (numBytes < lineBuffer.length)
        break;
    }
    encodeBufferSuffix(out);
    out.flush();
  }

  /** Закодировать поток одной строкой. */
  public void encode(InputStream in, Writer out) throws IOException
  {
    encode(in, out, false);
  }

  /** Закодировать поток одной строкой (символы пишутся в ASCII). */
  public void encode(InputStream in, OutputStream out) throws IOException
  {
    encode(in, new OutputStreamWriter(out, "US-ASCII"), false);
  }

  /** Закодировать массив одной строкой. */
  public String encode(byte data[])
  {
    StringWriter out = new StringWriter();
    try
    {
      encode(new ByteArrayInputStream(data), out, false);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(Messages.getString("CharacterEncoder.encodeInternalError"), e);
    }
    return out.toString();
  }

  /** Закодировать поток, разбивая на строки. */
  public void encodeBuffer(InputStream in, Writer out) throws IOException
  {
    encode(in, out, true);
  }

  /** Закодировать поток, разбивая на строки (символы пишутся в ASCII). */
  public void encodeBuffer(InputStream in, OutputStream out) throws IOException
  {
    encode(in, new OutputStreamWriter(out, "US-ASCII"), true);
  }

  /** Закодировать массив, разбивая на строки. */
  public String encodeBuffer(byte data[])
  {
    StringWriter out = new StringWriter();
    try
    {
      encode(new ByteArrayInputStream(data), out, true);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(Messages.getString("CharacterEncoder.encodeBufferInternalError"), e);
    }
    return out.toString();
  }
}
