/*
 * Authenticator base that makes credential lookup public and leaves it for subclasses to supply.
 */
package com.telnorix.mail.icep.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public abstract class PlexAuthenticator extends Authenticator {

    @Override
    public abstract PasswordAuthentication getPasswordAuthentication();
}
