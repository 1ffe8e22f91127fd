/*
 * Runs an external registration command built from a configured template, filling in the login and
 * password supplied by a helper, and shows any failure in an error message box. init must run
 * first, because it reads the template and the expected exit code from the XML element's
 * attributes.
 */
package com.priretec.util;

import com.priretec.ui.MsgBox;

import org.w3c.dom.Element;

public class RegisterOnCSCPServer {
    private static final String LOGIN_PARAM_NOTATION = "${LOGIN}";
    private static final String PASSWORD_PARAM_NOTATION = "${PASSWORD}";
    private String exec_param;
    private String return_fine_code;

    public void init(Element xnode) {
        exec_param = xnode.getAttribute("exec");
        return_fine_code = xnode.getAttribute("code_fine");
    }

    public void invoke(RegisterOnCSCPHelper registerHepler) {
        try {
            // Every occurrence of each placeholder is replaced literally, not as a regular
            // expression.
            String command = exec_param.replace(LOGIN_PARAM_NOTATION, registerHepler.getLogin())
                    .replace(PASSWORD_PARAM_NOTATION, registerHepler.getPassword());
            Executor exec = new Executor(System.out, System.out);
            int exitValue = exec.exec(command);
            // A blank or absent code_fine turns off the exit check. Otherwise any different exit
            // value is an error: code_fine 0 with exit 1 shows the message. A non-numeric code
            // throws NumberFormatException, which is shown the same way.
            if (return_fine_code != null && !return_fine_code.matches("[\\s]*")
                    && Integer.valueOf(return_fine_code) != exitValue) {
                throw new Exception("Программа регистрации на CSCP вернула код ошибки " + exitValue);
            }
        } catch (Exception e) {
            MsgBox.showErrorMessage("Ошибка регистрации на CSCP сервере", e);
        }
    }

    public interface RegisterOnCSCPHelper {
        public String getLogin();

        public String getPassword();
    }
}
