package com.telnorix.domain.util;

/**
 * The stop flag of a long search; the implementation is the mail library's.
 */
public class TaskAborter extends com.telnorix.mail.icep.util.TaskAborter {
}
