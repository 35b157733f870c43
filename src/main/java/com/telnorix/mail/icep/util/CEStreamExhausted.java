/*
 * IOException subtype with no message and no added state or behaviour.
 */
package com.telnorix.mail.icep.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
