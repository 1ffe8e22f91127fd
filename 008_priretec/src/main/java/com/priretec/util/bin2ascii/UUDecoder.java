package com.priretec.util.bin2ascii;

import com.priretec.util.Messages;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Декодер формата uuencode: строка "begin &lt;режим&gt; &lt;имя&gt;", строки данных
 * (первый символ - число байт строки, далее по 4 символа на 3 байта),
 * строка "end".
 */
public class UUDecoder extends CharacterDecoder
{
  /** Имя файла из строки begin */
  public String bufferName;
  /** Режим файла из строки begin */
  public int mode;

  public UUDecoder()
  {
    super("UUEncode");
  }

  protected int bytesPerAtom()
  {
    return 3;
  }

  protected int bytesPerLine()
  {
    return 45;
  }

  /** Прочитать строку без перевода строки; null - конец входа. */
  private static String readLine(Reader reader) throws IOException
  {
    StringBuffer line = new StringBuffer();
    int c;
    while ((c = reader.read()) != -1 && c != '\n')
    {
      if (c != '\r')
        line.append((char) c);
    }
    return (c == -1 && line.length() == 0) ? null : line.toString();
  }

  /** Читает строку begin (перед ней допустимы пустые строки). */
  protected void decodeBufferPrefix(Reader reader, OutputStream bStream) throws IOException
  {
    String line;
    do
    {
      line = readLine(reader);
      if (line == null)
        throw new CEFormatException(Messages.getString("UUDecoder.noBeginLine"));
      line = line.trim();
    }
    while (line.length() == 0);
    if (!line.startsWith("begin"))
      throw new CEFormatException(Messages.getString("UUDecoder.noBeginLine"));
    String parts[] = line.split("\\s+", 3);
    if (parts.length < 3)
      throw new CEFormatException(Messages.getString("UUDecoder.malformedBeginLine"));
    try
    {
      mode = Integer.parseInt(parts[1], 8);
    }
    catch (NumberFormatException e)
    {
      throw new CEFormatException(Messages.getString("UUDecoder.malformedBeginLine"));
    }
    bufferName = parts[2];
  }

  /**
   * Читает символ длины строки; строка "end" завершает данные.
   * @return число байт в строке
   */
  protected int decodeLinePrefix(Reader reader, OutputStream bStream) throws IOException
  {
    int c;
    do
    {
      c = reader.read();
    }
    while (c == '\r' || c == '\n');
    if (c == -1)
      throw new CEFormatException(Messages.getString("UUDecoder.missingEndLine"));
    if (c == 'e')
    {
      String rest = readLine(reader);
      if (rest != null && rest.trim().equals("nd"))
        throw new CEStreamExhausted();
      throw new CEFormatException(Messages.getString("UUDecoder.missingEndLine"));
    }
    int len = (c - ' ') & 0x3f;
    if (len > bytesPerLine())
      throw new CEFormatException(Messages.getString("UUDecoder.badLineLength"));
    return len;
  }

  /** Читает 4 символа и пишет l (не более 3) байт. */
  protected void decodeAtom(Reader reader, OutputStream bStream, int l) throws IOException
  {
    if (l == 0)
      return;
    int v[] = new int[4];
    for (int i = 0; i < 4; i++)
    {
      int c = reader.read();
      if (c == -1 || c == '\r' || c == '\n')
        throw new CEFormatException(Messages.getString("UUDecoder.shortBuffer"));
      v[i] = (c - ' ') & 0x3f;
    }
    int bits = (v[0] << 18) | (v[1] << 12) | (v[2] << 6) | v[3];
    bStream.write((bits >> 16) & 0xff);
    if (l > 1) bStream.write((bits >> 8) & 0xff);
    if (l > 2) bStream.write(bits & 0xff);
  }

  /** Пропускает остаток строки. */
  protected void decodeLineSuffix(Reader reader, OutputStream bStream) throws IOException
  {
    int c;
    while ((c = reader.read()) != -1 && c != '\n')
    {
    }
  }
}
