/*
 * Builds JavaMail settings for one connection mode. Each constant returns a fresh Properties with
 * its protocol selected and, for TLS modes, STARTTLS switched on. It also names the keys under
 * which host, port, user name, authentication and timeouts belong for its protocol. SMTP constants
 * set mail.transport.protocol and POP3 constants set mail.store.protocol, so one constant covers
 * only sending or only receiving. SSL constants use the smtps and pop3s key prefix, while TLS
 * constants keep the plain prefix because their connection starts unencrypted and is then
 * upgraded.
 */
package com.priretec.courier.si.transport.smtp;

import java.util.Properties;

/**
 *  Варианты соединений
 */
public enum TransportStrategy {
    /**
     * Plain SMTP with keys under mail.smtp and no encryption.
     */
    SMTP_PLAIN(){
        @Override
        public Properties generateProperties() {
            // Builds on the base method's empty Properties, so each call returns a new object the
            // caller may change.
            Properties props = super.generateProperties();
            props.put("mail.transport.protocol", "smtp");
            return props;
        }

        @Override
        String propertyNameHost(){
            return "mail.smtp.host";
        }

        @Override
        String propertyNamePort(){
            return "mail.smtp.port";
        }

        @Override
        String propertyNameUsername(){
            return "mail.smtp.username";
        }

        @Override
        String propertyNameAuthenticate() {
            return "mail.smtp.auth";
        }

        @Override
        String propertyNameTimeout(){
            return "mail.smtp.timeout";
        } 

        @Override
        String propertyNameConnectionTimeout() {
            return "mail.smtp.connectiontimeout";
        } 

    },SMTP_SSL(){

        // Selecting smtps makes JavaMail encrypt from the start and read its settings from
        // mail.smtps keys, which is why every key below uses that prefix.
        @Override
        public Properties generateProperties() {
            final Properties props = super.generateProperties();
            props.put("mail.transport.protocol", "smtps");
            return props;
        }

        @Override
        String propertyNameHost(){
            return "mail.smtps.host";
        }

        @Override
        String propertyNamePort(){
            return "mail.smtps.port";
        }

        @Override
        String propertyNameUsername(){
            return "mail.smtps.username";
        }

        @Override
        String propertyNameAuthenticate(){
            return "mail.smtps.auth";
        }

        @Override
        String propertyNameTimeout(){
            return "mail.smtps.timeout";
        }

        @Override
        String propertyNameConnectionTimeout() {
            return "mail.smtps.connectiontimeout";
        }
    },SMTP_TLS(){

        @Override
        public Properties generateProperties() {
            final Properties props = super.generateProperties();
            props.put("mail.transport.protocol", "smtp");
            // With starttls.required the connection fails when the server offers no STARTTLS,
            // instead of going on unencrypted.
            props.put("mail.smtp.starttls.enable", Boolean.TRUE.toString());
            props.put("mail.smtp.starttls.required", Boolean.TRUE.toString());
            // checkserveridentity makes JavaMail compare the server host name with its
            // certificate.
            props.put("mail.smtp.ssl.checkserveridentity", Boolean.TRUE.toString());

            return props;
        }

        // Same keys as SMTP_PLAIN, since STARTTLS runs over the ordinary smtp protocol.
        @Override
        String propertyNameHost(){
            return "mail.smtp.host";
        }

        @Override
        String propertyNamePort(){
            return "mail.smtp.port";
        }

        @Override
        String propertyNameUsername(){
            return "mail.smtp.username";
        }

        @Override
        String propertyNameAuthenticate(){
            return "mail.smtp.auth";
        }

        @Override
        String propertyNameTimeout(){
            return "mail.smtp.timeout";
        }

        @Override
        String propertyNameConnectionTimeout() {
            return "mail.smtp.connectiontimeout";
        }
    },POP3_PLAIN() {
        @Override
        public Properties generateProperties() {
            final Properties props = super.generateProperties();
            // POP3 modes set the store protocol, which is used for reading mail, rather than the
            // transport protocol.
            props.put("mail.store.protocol", "pop3");
            return props;
        }

        @Override
        String propertyNameHost(){
            return "mail.pop3.host";
        }

        @Override
        String propertyNamePort(){
            return "mail.pop3.port";
        }

        @Override
        String propertyNameUsername(){
            return "mail.pop3.username";
        }

        @Override
        String propertyNameAuthenticate(){
            return "mail.pop3.auth";
        }
        @Override
        String propertyNameTimeout(){
            return "mail.pop3.timeout";
        }

        @Override
        String propertyNameConnectionTimeout() {
            return "mail.pop3.connectiontimeout";
        }
    },POP3_SSL(){
        @Override
        public Properties generateProperties() {
            final Properties props = super.generateProperties();
            // Like smtps, pop3s encrypts from the start and reads its settings from mail.pop3s
            // keys.
            props.put("mail.store.protocol", "pop3s");
            return props;
        }

        @Override
        String propertyNameHost(){
            return "mail.pop3s.host";
        }

        @Override
        String propertyNamePort(){
            return "mail.pop3s.port";
        }

        @Override
        String propertyNameUsername(){
            return "mail.pop3s.username";
        }

        @Override
        String propertyNameAuthenticate(){
            return "mail.pop3s.auth";
        }

        @Override
        String propertyNameTimeout(){
            return "mail.pop3s.timeout";
        }

        @Override
        String propertyNameConnectionTimeout() {
            return "mail.pop3s.connectiontimeout";
        }
    },POP3_TLS() {
        @Override
        public Properties generateProperties() {
            final Properties props = super.generateProperties();
            props.put("mail.store.protocol", "pop3");
            // Same STARTTLS settings as SMTP_TLS, here under the pop3 prefix.
            props.put("mail.pop3.starttls.enable", Boolean.TRUE.toString());
            props.put("mail.pop3.starttls.required", Boolean.TRUE.toString());
            props.put("mail.pop3.ssl.checkserveridentity", Boolean.TRUE.toString());

            return props;
        }

        @Override
        String propertyNameHost(){
            return "mail.pop3.host";
        }

        @Override
        String propertyNamePort(){
            return "mail.pop3.port";
        }

        @Override
        String propertyNameUsername(){
            return "mail.pop3.username";
        }

        @Override
        String propertyNameAuthenticate(){
            return "mail.pop3.auth";
        }
        @Override
        String propertyNameTimeout(){
            return "mail.pop3.timeout";
        }

        @Override
        String propertyNameConnectionTimeout() {
            return "mail.pop3.connectiontimeout";
        }
    };

    /**
     * Base for each constant's override; it always returns a new empty set, so settings never
     * carry over between calls or constants.
     */
    public Properties generateProperties(){
        return new Properties();
    }

    /**
     * Each constant returns the key for its own protocol prefix; for example SMTP_SSL gives
     * mail.smtps.host and POP3_TLS gives mail.pop3.host.
     */
    abstract String propertyNameHost();
    abstract String propertyNamePort();
    abstract String propertyNameUsername();
    abstract String propertyNameAuthenticate();
    abstract String propertyNameTimeout();
    abstract String propertyNameConnectionTimeout();
}
