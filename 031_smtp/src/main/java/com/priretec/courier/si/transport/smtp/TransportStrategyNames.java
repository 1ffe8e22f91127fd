/*
 * Lists the connection choices shown to the user. Each choice maps to a pair of strategies, one
 * for POP3 receiving and one for SMTP sending. toString returns the description, so editors that
 * list the constants show that text rather than the constant name.
 */
package com.priretec.courier.si.transport.smtp;

/**
 * Отображение способов соединения с почтовым сервером
 */
public enum TransportStrategyNames {

    NO_SSL() {
        @Override
        String getDescription() {
            return "Не защищенное соединение";
        }

        @Override
        public TransportStrategy getPOPTransportStrategy() {
            return TransportStrategy.POP3_PLAIN;
        }

        @Override
        public TransportStrategy getSMTPTransportStrategy() {
            return TransportStrategy.SMTP_PLAIN;
        }

       @Override
       public boolean isSsl() {
            return false;
        }

    },
    SSL() {
        @Override
        String getDescription(){
            return "SSL";
        }

        @Override
        public TransportStrategy getPOPTransportStrategy() {
            return TransportStrategy.POP3_SSL;
        }

        @Override
        public TransportStrategy getSMTPTransportStrategy() {
            return TransportStrategy.SMTP_SSL;
        }

        @Override
        public boolean isSsl() {
            return true;
        }
    },
    /**
     * Picks the STARTTLS strategies, not the smtps and pop3s ones that SSL picks; isSsl is still
     * true.
     */
    SSL_TLS() {
        @Override
        String getDescription(){
            return "SSL/TLS";
        }

        @Override
        public TransportStrategy getPOPTransportStrategy() {
            return TransportStrategy.POP3_TLS;
        }

        @Override
        public TransportStrategy getSMTPTransportStrategy() {
            return TransportStrategy.SMTP_TLS;
        }

        @Override
        public boolean isSsl() {
            return true;
        }
    };

    /**
     * Returns the description, so NO_SSL is shown as its Russian text and SSL_TLS as "SSL/TLS".
     */
    @Override
    public String toString(){
        return getDescription();
    }

    abstract String getDescription();

    abstract TransportStrategy getPOPTransportStrategy();
    abstract TransportStrategy getSMTPTransportStrategy();

    abstract boolean isSsl();
}
