package com.priretec.util.bin2ascii;

import java.io.IOException;

/**
 * Конец декодируемого потока
 */

public class CEStreamExhausted extends IOException {


}
