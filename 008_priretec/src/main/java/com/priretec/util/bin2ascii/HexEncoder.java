/*
 * Encodes each byte as two uppercase hex digits, so a full 32-byte line gives 64 characters.
 */
package com.priretec.util.bin2ascii;

import java.io.IOException;
import java.io.Writer;

/**
 * Шестнадцатеричный кодировщик: байт - две цифры, строка - 32 байта.
 */
public class HexEncoder extends CharacterEncoder
{
  private static final char DIGITS[] = "0123456789ABCDEF".toCharArray();

  public HexEncoder()
  {
    super("Hex");
  }

  protected int bytesPerAtom()
  {
    return 1;
  }

  protected int bytesPerLine()
  {
    return 32;
  }

  protected void encodeAtom(Writer out, byte data[], int off, int len) throws IOException
  {
    for (int i = off; i < off + len; i++)
    {
      // The byte is sign-extended, so the mask is needed: for 0xAF, data[i] >> 4 is -6, and -6 &
      // 0x0f is 10, which gives 'A'.
      out.write(DIGITS[(data[i] >> 4) & 0x0f]);
      out.write(DIGITS[data[i] & 0x0f]);
    }
  }
}
