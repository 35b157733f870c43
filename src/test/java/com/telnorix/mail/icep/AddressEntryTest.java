package com.telnorix.mail.icep;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** An address entry read back from the vCard that it writes. */
public class AddressEntryTest {
    /** Each part of the work address comes back in its own field, with no organization given. */
    @Test
    public void vcardAddressReadsBackIntoItsFields() throws Exception {
        AddressEntry entry = new AddressEntry("Ann Lee", "ann@bluefrog.net");
        entry.setWorkAddress(new AddressEntry.SnailAddress(AddressEntry.TAG_WORK_ADDRESS,
                "1 Main St", "Springfield", "62701", "IL", "USA"));
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("ann@bluefrog.net", "Ann Lee"));
        message.setContent(entry.toVcard().toString(), "text/x-vcard");
        message.saveChanges();

        AddressEntry.SnailAddress read = AddressEntry.parseFrom(message)[0].getWorkAddress();
        assertEquals("1 Main St|Springfield|IL|62701|USA", read.getStreet() + "|" + read.getCity()
                + "|" + read.getState() + "|" + read.getZip() + "|" + read.getCountry());
    }
}
