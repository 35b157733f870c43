/*
 * Orders messages so that higher contact priority comes first and, among equal priorities, the
 * newer received date comes first. Priority counts only when both messages sit in folders that
 * MessageUtils.isPlexFolder accepts; otherwise both stay at -1 and only dates decide.
 */
package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.ApplicationModel;

import java.util.Comparator;
import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * This is a comparator for mail messages
 */
public class MessageSorter implements Comparator {

    public MessageSorter() {
        super();
    }

    /**
	 * @see java.util.Comparator#compare(Object, Object)
	 */
    public int compare(Object o1, Object o2) throws ClassCastException {
        try {
            Message msg1 = (Message) o1;
            Message msg2 = (Message) o2;
            // A message with no address book entry keeps -1, because the NullPointerException from
            // the chained lookup is swallowed.
            int priority1 = -1;
            int priority2 = -1;
            
            if (MessageUtils.isPlexFolder(msg1.getFolder()) && MessageUtils.isPlexFolder(msg2.getFolder())) {
	            try {
	                priority1 = ApplicationModel.getInstance()
	                            .getAddressBook()
	                            .getByEmail(msg1)
	                            .getPriority();
	            } catch (NullPointerException nex) {
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	            try {
	                priority2 = ApplicationModel.getInstance()
	                            .getAddressBook()
	                            .getByEmail(msg2)
	                            .getPriority();
	            } catch (NullPointerException nex) {
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
            }
            // Higher priority sorts earlier: priorities 2 and 5 return 1, which puts msg2 first.
            if (priority1 < priority2) {
                return 1;
            } 
            if (priority1 > priority2) {
                return -1;
            }
            Date date1 = MessageUtils.getReceivedDate(msg1);
            Date date2 = MessageUtils.getReceivedDate(msg2);

            // A positive delta means msg2 was received later, so returning 1 places msg2 before
            // msg1.
            long delta = date2.getTime() - date1.getTime();

            if (delta == 0) {
                return 0;
            } 
            if (delta > 0) {
                return 1;
            }
        } catch (MessagingException e) {
            // A failed folder or date read is logged and puts msg1 first.
            ApplicationModel.getInstance().log(this.getClass().getName() + 
                    ".compare() failed", e);
            return -1;
        }
        return -1;
    }
    
    public static final MessageSorter MESSAGE_CMP  = new MessageSorter(); 
}
