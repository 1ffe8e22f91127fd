/*
 * Sends notifications by running an external command built from a MessageFormat pattern. The
 * address fills {0} and the message, cut to 2050 characters, fills {1}. The command's result
 * decides success: zero passes, and anything else raises ESendFailed.
 */
package ru.priretec.notify.transport;

import com.priretec.util.Executor;

import java.text.MessageFormat;
import java.util.Properties;

class NotifyByExec extends NotifyTransport {

  private static final int MESSAGE_LENGTH = 2050;

  private MessageFormat cmdLineFormat;

  NotifyByExec(String systemName, String name, String cmdLine) {
    super(systemName, name);
    cmdLineFormat = new MessageFormat(cmdLine);
  }

  private int execSend(String address, String message) throws ESendFailed {
    try {
      Object[] args = new Object[] {
          address, getMessage(message) };
      String cmd = cmdLineFormat.format(args);
      // Executor is given System.out for both streams, and its return value is treated as the exit
      // status.
      return new Executor(System.out, System.out).exec(cmd);
    } catch (Exception ex) {
      throw new ESendFailed("Отправка сообщения завершилась с ошибкой: " + ex, ex);
    }
  }

  /**
   * @param message
   * @return сообщение, обрезанное до MESSAGE_LENGTH символов
   */
  private String getMessage(String message) {
    String messageToSend;
    // A 3000-character message becomes its first 2050 characters; null passes through, and
    // MessageFormat prints it as "null".
    if (message != null && message.length() > MESSAGE_LENGTH) {
      messageToSend = message.substring(0, MESSAGE_LENGTH);
    } else {
      messageToSend = message;
    }
    return messageToSend;
  }

  public void init(Properties prop) {}

  @Override
  public void send(String address, String message) throws ESendFailed {
    int res = execSend(address, message);
    if (res != 0) {
      throw new ESendFailed("Отправка сообщения завершилась с ошибкой: " + res);
    }
  }

}
