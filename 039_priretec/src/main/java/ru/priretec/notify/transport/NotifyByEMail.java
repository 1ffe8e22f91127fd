/*
 * Sends notifications as plain-text email over SMTP, using the shared JavaMail configuration.
 */
package ru.priretec.notify.transport;

import com.priretec.ui.action.IActionAccess;

import javax.mail.Message;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.swing.Action;

public class NotifyByEMail extends NotifyTransport {

  private EMailConfig emailConfig;

  NotifyByEMail(String systemName, String name) {
    super(systemName, name);
  }

  @Override
  public Action getPropertyEditAction(IActionAccess acc) {
    return new EditEmailConfigAction(acc);
  }

  @Override
  public void send(String address, String message) throws ESendFailed {
    try {

      // The config is loaded on the first send unless setEmailConfig supplied one, and is then
      // reused for every later send until replaced.
      if (emailConfig == null) emailConfig = EMailConfig.getDefaultConfig();
      MimeMessage msg = emailConfig.getMessageTemplate(EMailConfig.SMTP_PROTOCOL);
      // The address string is parsed as a comma-separated list, so several recipients may be
      // given.
      msg.setRecipients(Message.RecipientType.TO, address);
      msg.setSubject("Message from " + "SAMPLE MESSENGER");
      msg.setText(message);
      Transport.send(msg);
    } catch (Exception ex) {
      // Any failure, such as an address parse error or an SMTP error, is wrapped with the original
      // kept as the cause.
      throw new ESendFailed("Отправка сообщения завершилась с ошибкой: " + ex, ex);
    }
  }

  public void setEmailConfig(EMailConfig emailConfig) {
    this.emailConfig = emailConfig;
  }

}
