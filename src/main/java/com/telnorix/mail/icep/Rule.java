/*
 * Models one mail-filtering rule: a list of conditions over message tags, a set of actions (target
 * mailbox, reply, copies, header edits, purge, flag and so on), and an order. It also converts the
 * rule to and from XML attributes. Each Condition holds one or more tag codes, an operator code
 * and one or more expressions. Its toString form joins alternatives with OR_SEPARATOR and quotes
 * the expressions; toXml stores that form under Condition, and Condition.parse reads it back
 * through tokenize. newRule builds a Rule from an XmlMetaData.Attribute by reading each property
 * on its own, so a missing property keeps its default, then hands everything to the full
 * constructor, which normalizes attachments, header pairs and the purge flag.
 */
package com.telnorix.mail.icep;

import com.telnorix.util.IOHelper;
import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData;

import java.util.Comparator;
import java.util.Vector;

public class Rule implements Cloneable {
	/**
	 * Sorts rules by ascending order number by subtracting one order from the other: orders 3 and
	 * 5 give -2, so the rule with order 3 comes first. Rules left at the default -1 sort ahead of
	 * every rule with order 0 or more.
	 */
	public static class OrderCmp implements Comparator {
		public int compare(Object a, Object b) {
			Rule link_a = (Rule) a;
			Rule link_b = (Rule) b;
			int ret = -1;
			try {
				ret = link_a.getOrder() - link_b.getOrder();
			} catch (Exception ex) {
			}
			return ret;
		}
	}

	/**
	 * Sorts rules alphabetically by their condition summary string. If building either summary
	 * throws, for example when a rule's conditions array is null, the comparison reports -1
	 * instead of failing.
	 */
	public static class CondCmp implements Comparator {
		public int compare(Object a, Object b) {
			Rule link_a = (Rule) a;
			Rule link_b = (Rule) b;
			int ret = -1;
			try {
				ret = link_a.getConditionSummary().compareTo(
						link_b.getConditionSummary());
			} catch (Exception ex) {
			}
			return ret;
		}
	}

	/**
	 * One test within a rule: the tags are alternatives, the expressions are alternatives, and a
	 * single operator relates them. When the first tag is boolean, parse leaves the operator at 0
	 * and the expressions empty.
	 */
	public static class Condition implements Cloneable {
		int[] tags;
		int operator;
		String[] expressions;

		public Condition() {
			// Empty tags and expressions make isEmpty report true until both are set.
			this(new int[0], 0, new String[0]);
		}

		public Condition(int[] t, int op, String[] nms) {
			tags = t;
			operator = op;
			expressions = nms;
		}

		/**
		 * Builds the text form that parse reads back. Example: tags FROM and SUBJECT, operator
		 * CONTAINS, and expressions win and prize give FROM:-OR-:SUBJECT CONTAINS
		 * "win:-OR-:prize". The operator and quoted expressions are written unless every tag is
		 * boolean, so a condition with only SPAMMERS prints just SPAMMERS.
		 */
		public String toString() {
			StringBuffer ret = new StringBuffer(128);
			boolean isBoolean = true;
			for (int i = 0; i < tags.length; i++) {
				ret.append(getTagName(tags[i]));
				if (i < tags.length - 1) {
					ret.append(OR_SEPARATOR);
				}
				// One non-boolean tag is enough to make the operator and expressions appear.
				if (!isBooleanTag(tags[i])) {
					isBoolean = false;
				}
			}
			if (!isBoolean) {
				ret.append(' ');
				ret.append(getOperatorName(operator));
				ret.append(' ');
				// The quotes keep expressions that contain spaces together as one token when
				// tokenize reads the string back.
				ret.append('"');
				for (int i = 0; i < expressions.length; i++) {
					ret.append(expressions[i]);
					if (i < expressions.length - 1) {
						ret.append(OR_SEPARATOR);
					}
				}
				ret.append('"');
			}
			return ret.toString();
		}

		/**
		 * Parses the toString form. tokenize splits it into words or quoted strings, and the first
		 * token gives the tags. A non-boolean first tag requires exactly three tokens: the second
		 * is an operator name and the third the expressions. Example: FROM CONTAINS "a b" yields
		 * tags {TAG_FROM}, operator OPERATOR_CONTAINS and expressions {a b}. Every failure
		 * surfaces as IllegalArgumentException, with checked errors wrapped so callers catch one
		 * type.
		 */
		public static Condition parse(String s) {
			try {
				String[] stk = Rule.tokenize(s);
				if (stk == null || stk.length == 0) {
					throw new IllegalArgumentException("No tokens for " + s);
				}
				int[] tags = parseTags(stk[0]);
				if (tags == null || tags.length == 0) {
					throw new IllegalArgumentException("Token [" + stk[0]
							+ "] not found in " + s);
				}
				int op = 0;
				String[] nms = new String[0];
				// Only the first tag decides whether an operator and expressions are read, so
				// after a boolean first tag any remaining tokens are ignored.
				if (!isBooleanTag(tags[0])) {
					if (stk == null || stk.length != 3) {
						throw new IllegalArgumentException(
								"Not enough tokens ("
										+ (stk == null ? -1 : stk.length)
										+ ") for " + s);
					}
					// getOperator matches names case-insensitively and returns -1 when nothing
					// matches.
					op = Rule.getOperator(stk[1]);
					if (op == -1) {
						throw new IllegalArgumentException("Operator ["
								+ stk[1] + "] not found in " + s);
					}
					nms = parseExpressions(stk[2]);
					if (nms == null) {
						throw new IllegalArgumentException(
								"Illegal Expression [" + stk[2] + "] in " + s);
					}
				}
				return new Condition(tags, op, nms);
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new IllegalArgumentException(ex.toString());
			}
		}

		public int[] getTags() {
			return tags;
		}

		/**
		 * Gives the same tag text that opens toString, without the operator or expressions.
		 */
		public String getTagsAsString() {
			StringBuffer ret = new StringBuffer(128);
			for (int i = 0; i < tags.length; i++) {
				ret.append(getTagName(tags[i]));
				if (i < tags.length - 1) {
					ret.append(OR_SEPARATOR);
				}
			}
			return ret.toString();
		}

		public String getExpressionsAsString() {
			StringBuffer ret = new StringBuffer(128);
			for (int i = 0; i < expressions.length; i++) {
				ret.append(expressions[i]);
				if (i < expressions.length - 1) {
					ret.append(OR_SEPARATOR);
				}
			}
			return ret.toString();
		}

		public void setTags(int[] value) {
			tags = value;
		}

		public int getOperator() {
			return operator;
		}

		public void setOperator(int value) {
			operator = value;
		}

		public String[] getExpressions() {
			return expressions;
		}

		public void setExpressions(String[] value) {
			expressions = value;
		}

		/**
		 * A condition whose first tag is boolean counts as complete with no expressions. Any other
		 * condition needs at least one tag and one expression. Rule.isEmpty relies on this to
		 * decide whether a rule has a usable condition.
		 */
		public boolean isEmpty() {
			if (tags != null && tags.length > 0 && isBooleanTag(tags[0])) {
				return false;
			}
			return tags == null || tags.length == 0 || expressions == null
					|| expressions.length == 0;
		}

		/**
		 * Deep copy: new tag and expression arrays are made, so edits to the clone's arrays do not
		 * reach the original. The operator comes across through super.clone.
		 */
		public Object clone() {
			try {
				Condition cln = (Condition) super.clone();
				if (tags != null) {
					cln.tags = new int[tags.length];
					for (int i = 0; i < tags.length; i++) {
						cln.tags[i] = tags[i];
					}
				}
				if (expressions != null) {
					cln.expressions = new String[expressions.length];
					for (int i = 0; i < expressions.length; i++) {
						cln.expressions[i] = new String(expressions[i]);
					}
				}
				return cln;
			} catch (CloneNotSupportedException ex) {
				throw new RuntimeException(
						"Unexpected CloneNotSupportedException: " + ex);
			}
		}

		/**
		 * Splits on OR_SEPARATOR, trims each part and converts names to tag codes. A part followed
		 * by a separator is kept only if getTag knows it. Example: FROM:-OR- bogus :-OR-:TO gives
		 * {TAG_FROM, TAG_TO}, because bogus is dropped.
		 */
		public static int[] parseTags(String s) {
			Vector v = new Vector();
			s = s.trim();
			int k;
			while ((k = s.indexOf(OR_SEPARATOR)) != -1) {
				String t = s.substring(0, k).trim();
				if (getTag(t) != -1) {
					v.addElement(t);
				}
				s = s.substring(k + OR_SEPARATOR.length()).trim();
			}
			if (s.length() > 0) {
				v.addElement(s);
			}
			int[] is = new int[v.size()];
			for (int i = 0; i < v.size(); i++) {
				is[i] = getTag((String) v.elementAt(i));
			}
			return is;
		}

		/**
		 * Splits on OR_SEPARATOR, trims each part and drops empty ones. Example: a :-OR-::-OR-: b
		 * gives {a, b}. A blank string gives an empty array.
		 */
		public static String[] parseExpressions(String s) {
			Vector v = new Vector();
			s = s.trim();
			int k;
			while ((k = s.indexOf(OR_SEPARATOR)) != -1) {
				String t = s.substring(0, k).trim();
				if (t.length() > 0) {
					v.addElement(t);
				}
				s = s.substring(k + OR_SEPARATOR.length()).trim();
			}
			if (s.length() > 0) {
				v.addElement(s);
			}
			String[] ss = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				ss[i] = (String) v.elementAt(i);
			}
			return ss;
		}
	}

	/**
	 * Joins alternative tags, and alternative expressions, in a condition's text form; parseTags
	 * and parseExpressions split on it.
	 */
	public static final String OR_SEPARATOR = ":-OR-:";
	public static final String EXPR_SEPARATOR = ":-EXPR-:";
	/**
	 * cdata wraps condition, description and URL text in these markers when toXml writes them.
	 */
	public static final String CDATA_PRE = "<![CDATA[";
	public static final String CDATA_SUF = "]]>";

	/** tags */
	public static final String TAGNAMES[] = { "FROM", "SUBJECT", "TO",
			"REPLY-TO", "CC", "BCC", "DATE", "SIZE", "CONTENT",
			"CONTENT-TYPE", "HAS-ATTACHMENT", "RESENT-BY", "RECIPIENTS",
			"NUM-RECIPIENTS", "RECEIVED", "SAME-FROM-TO", "FRIENDS",
			"SPAMMERS", "JESIP", "DSSL", "ORBS", "RBL", "DUL", "RSS",
			"BULK-MESSAGE", "X-MAILER", "X-UIDL", "X-REPLY-TO", "COMMENTS",
			"ANY-HEADER", "HEADER-", "MESSAGE-ID", "X-ORIGINATING-IP",
			"FLAGGED", "FORGED-ROUTE", "FORGED-MESSAGE-ID",
			"FORGED-FROM-ADDRESS", "RECIPIENT-FOR", "IGNORANT", "WIN-EXEC",
			"ATTACHMENT-NAME", "VIRUS", "SBL", "BLACKHOLE", "COUNTRY-CODE",
			"DSBL", "DNSBL", "SPEWS", "SPAMCOP", "MONKEYS", "FIVETEN",
			"RFC-IGNORANT", "VISI-RSL", "MBIT2", "RAZOR", "FROM-NAME",
			"ADULT-WORDS", "SPAM-PHRASES", "ATTACHMENT-DESC", "CONTENT-LENGTH",
			"ONLY-IMAGES" };

	/**
	 * getTag and getTagName pair TAGNAMES[i] with TAGS[i] by position. A new tag must therefore go
	 * at the same position in TAGNAMES, TAGS and these constants. TAG_TLD pairs with the name
	 * COUNTRY-CODE.
	 */
	public static final int TAG_FROM = 0;
	public static final int TAG_SUBJECT = 1;
	public static final int TAG_TO = 2;
	public static final int TAG_REPLYTO = 3;
	public static final int TAG_CC = 4;
	public static final int TAG_BCC = 5;
	public static final int TAG_DATE = 6;
	public static final int TAG_SIZE = 7;
	public static final int TAG_CONTENT = 8;
	public static final int TAG_CONTENT_TYPE = 9;
	public static final int TAG_HAS_ATTACHMENT = 10;
	public static final int TAG_RESENT_BY = 11;
	public static final int TAG_RECIPIENTS = 12;
	public static final int TAG_NUM_RECIPIENTS = 13;
	public static final int TAG_RECEIVED = 14;
	public static final int TAG_SAME_FROM_TO = 15;
	public static final int TAG_FRIENDS = 16;
	public static final int TAG_SPAMMERS = 17;
	public static final int TAG_JESIP = 18;
	public static final int TAG_DSSL = 19;
	public static final int TAG_ORBS = 20;
	public static final int TAG_RBL = 21;
	public static final int TAG_DUL = 22;
	public static final int TAG_RSS = 23;
	public static final int TAG_BULK_MESSAGE = 24;
	public static final int TAG_X_MAILER = 25;
	public static final int TAG_X_UIDL = 26;
	public static final int TAG_X_REPLYTO = 27;
	public static final int TAG_COMMENTS = 28;
	public static final int TAG_ANY_HEADER = 29;
	public static final int TAG_HEADER_ = 30;
	public static final int TAG_MESSAGE_ID = 31;
	public static final int TAG_X_ORIGINATING_IP = 32;
	public static final int TAG_FLAGGED = 33;
	public static final int TAG_FORGED_ROUTE = 34;
	public static final int TAG_FORGED_MESSAGE_ID = 35;
	public static final int TAG_FORGED_FROM_ADDRESS = 36;
	public static final int TAG_RECIPIENT_FOR = 37;
	public static final int TAG_IGNORANT = 38;
	public static final int TAG_WIN_EXEC = 39;
	public static final int TAG_ATTACHMENT_NAME = 40;
	public static final int TAG_VIRUS = 41;
	public static final int TAG_SBL = 42;
	public static final int TAG_BLACKHOLE = 43;
	public static final int TAG_TLD = 44;
	public static final int TAG_DSBL = 45;
	public static final int TAG_DNSBL = 46;
	public static final int TAG_SPEWS = 47;
	public static final int TAG_SPAMCOP = 48;
	public static final int TAG_MONKEYS = 49;
	public static final int TAG_FIVETEN = 50;
	public static final int TAG_RFC_IGNORANT = 51;
	public static final int TAG_VISI_RSL = 52;
	public static final int TAG_MBIT2 = 53;
	public static final int TAG_RAZOR = 54;
	public static final int TAG_FROM_NAME = 55;
	public static final int TAG_ADULT_WORDS = 56;
	public static final int TAG_SPAM_PHRASES = 57;
	public static final int TAG_ATTACHMENT_DESC = 58;
	public static final int TAG_CONTENT_LENGTH = 59;
	public static final int TAG_ONLY_IMAGES = 60;

	/**
	 * Parallel to TAGNAMES; both lookups walk the two arrays together by index.
	 */
	public static final int TAGS[] = { TAG_FROM, TAG_SUBJECT, TAG_TO,
			TAG_REPLYTO, TAG_CC, TAG_BCC, TAG_DATE, TAG_SIZE, TAG_CONTENT,
			TAG_CONTENT_TYPE, TAG_HAS_ATTACHMENT, TAG_RESENT_BY,
			TAG_RECIPIENTS, TAG_NUM_RECIPIENTS, TAG_RECEIVED,
			TAG_SAME_FROM_TO, TAG_FRIENDS, TAG_SPAMMERS, TAG_JESIP, TAG_DSSL,
			TAG_ORBS, TAG_RBL, TAG_DUL, TAG_RSS, TAG_BULK_MESSAGE, TAG_X_MAILER,
			TAG_X_UIDL, TAG_X_REPLYTO, TAG_COMMENTS, TAG_ANY_HEADER,
			TAG_HEADER_, TAG_MESSAGE_ID, TAG_X_ORIGINATING_IP, TAG_FLAGGED,
			TAG_FORGED_ROUTE, TAG_FORGED_MESSAGE_ID, TAG_FORGED_FROM_ADDRESS,
			TAG_RECIPIENT_FOR, TAG_IGNORANT, TAG_WIN_EXEC,
			TAG_ATTACHMENT_NAME, TAG_VIRUS, TAG_SBL, TAG_BLACKHOLE, TAG_TLD,
			TAG_DSBL, TAG_DNSBL, TAG_SPEWS, TAG_SPAMCOP, TAG_MONKEYS,
			TAG_FIVETEN, TAG_RFC_IGNORANT, TAG_VISI_RSL, TAG_MBIT2, TAG_RAZOR,
			TAG_FROM_NAME, TAG_ADULT_WORDS, TAG_SPAM_PHRASES,
			TAG_ATTACHMENT_DESC, TAG_CONTENT_LENGTH, TAG_ONLY_IMAGES

	};

	/** operators */

	public static final int OPERATOR_EQ = 0;
	public static final int OPERATOR_NE = 1;
	public static final int OPERATOR_LT = 2;
	public static final int OPERATOR_LE = 3;
	public static final int OPERATOR_GT = 4;
	public static final int OPERATOR_GE = 5;
	public static final int OPERATOR_CONTAINS = 6;
	public static final int OPERATOR_NOT_CONTAINS = 7;
	public static final int OPERATOR_STARTS_WITH = 8;
	public static final int OPERATOR_ENDS_WITH = 9;
	public static final int OPERATOR_NOT_STARTS_WITH = 10;
	public static final int OPERATOR_NOT_ENDS_WITH = 11;
	public static final int OPERATOR_UNDEFINED = 12;

	/**
	 * Names paired by position with OPERATORS; a condition's text form uses these names, and
	 * getOperator matches them case-insensitively.
	 */
	public static final String OPERATOR_LITERALS[] = { "EQ", "NE", "LT", "LE",
			"GT", "GE", "CONTAINS", "NOT_CONTAINS", "STARTS_WITH", "ENDS_WITH",
			"NOT_STARTS_WITH", "NOT_ENDS_WITH", "UNDEFINED", };

	/**
	 * Subsets of the operators grouped for text tags and for integer tags. The integer set holds
	 * the equality and ordering comparisons; the text set holds equality, the substring tests and
	 * UNDEFINED.
	 */
	public static final String TEXT_OPERATOR_LITERALS[] = { "EQ", "NE",
			"CONTAINS", "NOT_CONTAINS", "STARTS_WITH", "ENDS_WITH",
			"NOT_STARTS_WITH", "NOT_ENDS_WITH", "UNDEFINED" };

	public static final String INTEGER_OPERATOR_LITERALS[] = { "EQ", "NE",
			"LT", "LE", "GT", "GE" };

	public static final int OPERATORS[] = { OPERATOR_EQ, OPERATOR_NE,
			OPERATOR_LT, OPERATOR_LE, OPERATOR_GT, OPERATOR_GE,
			OPERATOR_CONTAINS, OPERATOR_NOT_CONTAINS, OPERATOR_STARTS_WITH,
			OPERATOR_ENDS_WITH, OPERATOR_NOT_STARTS_WITH,
			OPERATOR_NOT_ENDS_WITH, OPERATOR_UNDEFINED, };

	public static final int TEXT_OPERATORS[] = { OPERATOR_EQ, OPERATOR_NE,
			OPERATOR_CONTAINS, OPERATOR_NOT_CONTAINS, OPERATOR_STARTS_WITH,
			OPERATOR_ENDS_WITH, OPERATOR_NOT_STARTS_WITH,
			OPERATOR_NOT_ENDS_WITH, OPERATOR_UNDEFINED, };

	public static final int INTEGER_OPERATORS[] = { OPERATOR_EQ, OPERATOR_NE,
			OPERATOR_LT, OPERATOR_LE, OPERATOR_GT, OPERATOR_GE, };

	/** properties */

	public static final String TAG_RULE = "Rule";
	/**
	 * XML element names shared by toXml and newRule. They must stay in step, since newRule looks
	 * up each property by these exact names. TAG_SENDTO is written as CC and carries the cc
	 * addresses.
	 */
	public static final String TAG_RULE_ID = "RuleID";
	public static final String TAG_CONDITION = "Condition";
	public static final String TAG_MAILBOX = "Mailbox";
	public static final String TAG_REPLY_FILE = "ReplyFile";
	public static final String TAG_REPLY_TEXT = "ReplyText";
	public static final String TAG_ATTACHMENT = "Attachment";
	public static final String TAG_ORDER = "Order";
	public static final String TAG_STOP_PROCESSING_FURTHER_RULES = "StopProcessingFurtherRules";
	public static final String TAG_NEW_SUBJECT = "NewSubject";
	public static final String TAG_HEADER_KEYS = "HeaderKeys";
	public static final String TAG_HEADER_VALUES = "HeaderValues";
	public static final String TAG_SENDTO = "CC";
	public static final String TAG_REPLY = "Reply";
	public static final String TAG_REPORT = "Report";
	public static final String TAG_POST = "Post";
	public static final String TAG_PURGE = "Purge";
	public static final String TAG_IGNORE = "Ignore";
	public static final String TAG_AND = "And";
	public static final String TAG_NOT = "Not";
	public static final String TAG_FLAG = "Flag";
	public static final String TAG_FAKE_UNKNOWN_USER_REPLY = "SendFakeUnknownUserReply";
	public static final String TAG_DESCRIPTION = "Description";
	public static final String TAG_URL = "URL";

	/** Rule data members start here */

	private Condition[] conditions;
	private String id;
	private String mailbox;
	private String replyFile;
	private String replyText;
	private String[] attachments;
	private String newSubject;
	private String[] headerKeys;
	private String[] headerValues;
	private boolean stopProcessingFurtherRules;
	private String cc[];
	/**
	 * Position among rules, compared by OrderCmp. The value -1 means unset, and toXml omits order
	 * when it is negative.
	 */
	private int order;
	private boolean reply;
	private boolean report;
	private boolean post;
	/**
	 * Forced to true while report is true, through the constructor, setReport(true) and setPurge.
	 */
	private boolean purge;
	private boolean ignore;
	private boolean not;
	/**
	 * Chooses whether getConditionSummary joins conditions with AND or OR. It defaults to true in
	 * both short constructors and in newRule.
	 */
	private boolean and;
	private boolean flag;
	private boolean sendFakeUnknownUserReply;
	private String description;
	private String url;

	/**
	 * Constructor for rule
	 */
	public Rule(Condition[] cond) {
		// Delegates with empty defaults: no actions, order -1 (unset), and true so that conditions
		// join with AND.
		this(cond, "", // ruleID

				"", // mailbox
				"", // replyFile
				"", // replyText
				new String[0],// attachmentNames
				"", // newSubject
				new String[0],// headerKeys
				new String[0],// headerValues
				false,// stopProcessingFurtherRules

				-1, // order
				new String[0],// cc
				false,// reply
				false,// report
				false,// post
				false,// purge
				false,// ignore
				false,// not
				true, // and
				false,// flag
				false, // sendFakeUnknownUserReply
				"", // description
				"" // URL
		);
	}

	/**
	 * Same defaults as above but with no conditions, so isEmpty reports true until conditions and
	 * an action are added.
	 */
	public Rule() {
		this(new Condition[0],
				"", // ruleID

				"", // mailbox
				"", // replyFile
				"", // replyText
				new String[0],// attachmentNames
				"", // newSubject
				new String[0],// headerKeys
				new String[0],// headerValues
				false,// stopProcessingFurtherRules
				-1, // order
				new String[0],// cc
				false,// reply
				false,// report
				false,// post
				false,// purge
				false,// ignore
				false,// not
				true, // and
				false,// flag
				false, // sendFakeUnknownUserReply
				"", // description
				"" // URL
		);
	}

	/**
	 * Constructor for rule
	 */
	public Rule(Condition[] cond, String id, String m, String rf, String rt,
			String a[], String ns, String hk[], String hv[],
			boolean stopProcessingFurtherRules, int o, String cc[],
			boolean repl, boolean rprt, boolean post, boolean purge,
			boolean ignore, boolean not, boolean and, boolean flag,
			boolean sendFakeUnknownUserReply, String descr, String url) {
		// Stores cond as given, so later edits to the caller's array show through in this rule.
		this.conditions = cond;
		this.id = id;
		this.mailbox = m;
		this.replyFile = rf;
		this.replyText = rt;
		// Attachment names are trimmed inside the caller's array itself, and null or blank entries
		// are dropped: {" a.txt ", null, ""} becomes {a.txt}.
		if (a != null) {
			Vector trimmedAttachments = new Vector();
			for (int i = 0; i < a.length; i++) {
				if (a[i] != null) {
					a[i] = a[i].trim();
					if (a[i].length() > 0) {
						trimmedAttachments.addElement(a[i]);
					}
				}
			}
			this.attachments = new String[trimmedAttachments.size()];
			trimmedAttachments.copyInto(this.attachments);
		} else {
			this.attachments = new String[0];
		}
		this.newSubject = ns;
		this.headerKeys = hk == null ? new String[0] : hk;
		this.headerValues = hv == null ? new String[0] : hv;
		// Keys and values pair by index, so the longer array is cut to the shorter length: 3 keys
		// and 2 values leave the first 2 pairs.
		if (headerKeys.length != headerValues.length) {
			int l = Math.min(headerKeys.length, headerValues.length);
			String kz[] = new String[l];
			String vz[] = new String[l];
			for (int i = 0; i < l; i++) {
				kz[i] = headerKeys[i];
				vz[i] = headerValues[i];
			}
			this.headerKeys = kz;
			this.headerValues = vz;
		}
		this.stopProcessingFurtherRules = stopProcessingFurtherRules;
		this.order = o;
		// cc is stored as given, so it is null if the caller passes null, unlike the attachment
		// and header arrays, which fall back to empty arrays.
		this.cc = cc;
		this.reply = repl;
		this.report = rprt;
		this.post = post;
		// Here report is the field set just above, so a reporting rule also purges. This
		// assignment must stay after the one to report.
		this.purge = purge || report;
		this.ignore = ignore;
		this.not = not;
		this.and = and;
		this.flag = flag;
		this.sendFakeUnknownUserReply = sendFakeUnknownUserReply;
		// Null description and URL become empty strings, so hasURL and toXml can use them
		// directly.
		this.description = descr != null ? descr : "";
		this.url = url != null ? url : "";
	}

	/**
	 * Case-insensitive linear lookup that returns the tag code, or -1 for an unknown name. A null
	 * name throws NullPointerException from equalsIgnoreCase.
	 */
	public static int getTag(String nm) {
		for (int i = 0; i < TAGNAMES.length; i++) {
			if (nm.equalsIgnoreCase(TAGNAMES[i])) {
				return TAGS[i];
			}
		}
		return -1;
	}

	/**
	 * Reverse lookup; returns null for a code not in TAGS, such as the -1 that getTag gives for
	 * unknown names.
	 */
	public static String getTagName(int m) {
		int k = -1;
		for (int i = 0; i < TAGS.length; i++) {
			if (TAGS[i] == m) {
				k = i;
				break;
			}
		}
		return k == -1 ? null : TAGNAMES[k];
	}

	public static boolean isDisplayableTag(String t) {
		return isDisplayableTag(getTag(t));
	}

	/**
	 * Every tag except RESENT-BY, X-UIDL, X-REPLY-TO and HEADER- is displayable. The -1 that an
	 * unknown name maps to gives false.
	 */
	public static boolean isDisplayableTag(int t) {
		switch (t) {
		case TAG_FROM:
		case TAG_SUBJECT:
		case TAG_TO:
		case TAG_REPLYTO:
		case TAG_CC:
		case TAG_BCC:
		case TAG_DATE:
		case TAG_SIZE:
		case TAG_CONTENT:
		case TAG_CONTENT_TYPE:
		case TAG_CONTENT_LENGTH:
		case TAG_HAS_ATTACHMENT:
		case TAG_RECIPIENTS:
		case TAG_NUM_RECIPIENTS:
		case TAG_RECEIVED:
		case TAG_SAME_FROM_TO:
		case TAG_FRIENDS:
		case TAG_SPAMMERS:
		case TAG_JESIP:
		case TAG_DSSL:
		case TAG_ORBS:
		case TAG_RBL:
		case TAG_DUL:
		case TAG_RSS:
		case TAG_BULK_MESSAGE:
		case TAG_X_MAILER:
		case TAG_COMMENTS:
		case TAG_ANY_HEADER:
		case TAG_MESSAGE_ID:
		case TAG_X_ORIGINATING_IP:
		case TAG_FLAGGED:
		case TAG_FORGED_ROUTE:
		case TAG_FORGED_MESSAGE_ID:
		case TAG_FORGED_FROM_ADDRESS:
		case TAG_RECIPIENT_FOR:
		case TAG_IGNORANT:
		case TAG_WIN_EXEC:
		case TAG_ATTACHMENT_NAME:
		case TAG_VIRUS:
		case TAG_SBL:
		case TAG_BLACKHOLE:
		case TAG_TLD:
		case TAG_DSBL:
		case TAG_DNSBL:
		case TAG_SPEWS:
		case TAG_SPAMCOP:
		case TAG_MONKEYS:
		case TAG_FIVETEN:
		case TAG_RFC_IGNORANT:
		case TAG_VISI_RSL:
		case TAG_MBIT2:
		case TAG_RAZOR:
		case TAG_FROM_NAME:
		case TAG_ADULT_WORDS:
		case TAG_SPAM_PHRASES:
		case TAG_ATTACHMENT_DESC:
		case TAG_ONLY_IMAGES:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True if any tag of any condition is FRIENDS. conditions and every condition's tag array must
	 * be non-null here.
	 */
	public boolean isFriendTag() {
		for (int i = 0; i < conditions.length; i++) {
			for (int j = 0; j < conditions[i].tags.length; j++) {
				if (isFriendTag(conditions[i].tags[j])) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isFriendTag(int t) {
		return t == TAG_FRIENDS;
	}

	/**
	 * True if any tag of any condition passes the static isSpamTag. It has the same non-null
	 * requirements as isFriendTag.
	 */
	public boolean isSpamTag() {
		for (int i = 0; i < conditions.length; i++) {
			for (int j = 0; j < conditions[i].tags.length; j++) {
				if (isSpamTag(conditions[i].tags[j])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Spam tags are a subset of the boolean tags. HAS-ATTACHMENT, FRIENDS, FLAGGED, WIN-EXEC and
	 * ONLY-IMAGES are boolean but not spam.
	 */
	public static boolean isSpamTag(int t) {
		switch (t) {
		case TAG_SPAMMERS:
		case TAG_ORBS:
		case TAG_RBL:
		case TAG_DUL:
		case TAG_RSS:
		case TAG_BULK_MESSAGE:
		case TAG_JESIP:
		case TAG_DSSL:
		case TAG_IGNORANT:
		case TAG_FORGED_ROUTE:
		case TAG_FORGED_MESSAGE_ID:
		case TAG_FORGED_FROM_ADDRESS:
		case TAG_SAME_FROM_TO:
		case TAG_SBL:
		case TAG_BLACKHOLE:
		case TAG_DSBL:
		case TAG_DNSBL:
		case TAG_SPEWS:
		case TAG_SPAMCOP:
		case TAG_MONKEYS:
		case TAG_FIVETEN:
		case TAG_RFC_IGNORANT:
		case TAG_VISI_RSL:
		case TAG_MBIT2:
		case TAG_RAZOR:
		case TAG_VIRUS:
		case TAG_ADULT_WORDS:
		case TAG_SPAM_PHRASES:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Case-insensitive, so contains and CONTAINS both give OPERATOR_CONTAINS; unknown names give
	 * -1.
	 */
	public static int getOperator(String nm) {
		for (int i = 0; i < OPERATOR_LITERALS.length; i++) {
			if (nm.equalsIgnoreCase(OPERATOR_LITERALS[i])) {
				return OPERATORS[i];
			}
		}
		return -1;
	}

	/**
	 * Returns null for a code that is not in OPERATORS.
	 */
	public static String getOperatorName(int op) {
		int k = -1;
		for (int i = 0; i < OPERATORS.length; i++) {
			if (op == OPERATORS[i]) {
				k = i;
				break;
			}
		}
		return k == -1 ? null : OPERATOR_LITERALS[k];
	}

	public static boolean isTextTag(String t) {
		return isTextTag(getTag(t));
	}

	/**
	 * Every tag code falls in exactly one of the text, integer and boolean sets. Only SIZE, DATE,
	 * CONTENT-LENGTH and NUM-RECIPIENTS are integer, and this text set holds 24 tags.
	 */
	public static boolean isTextTag(int t) {
		return t == Rule.TAG_FROM || t == Rule.TAG_FROM_NAME
				|| t == Rule.TAG_SUBJECT || t == Rule.TAG_TO
				|| t == Rule.TAG_REPLYTO || t == Rule.TAG_CC
				|| t == Rule.TAG_BCC || t == Rule.TAG_CONTENT
				|| t == Rule.TAG_CONTENT_TYPE || t == Rule.TAG_ANY_HEADER
				|| t == Rule.TAG_HEADER_ || t == Rule.TAG_RECIPIENTS
				|| t == Rule.TAG_RECEIVED || t == Rule.TAG_MESSAGE_ID
				|| t == Rule.TAG_TLD || t == Rule.TAG_X_MAILER
				|| t == Rule.TAG_X_UIDL || t == Rule.TAG_X_REPLYTO
				|| t == Rule.TAG_COMMENTS || t == Rule.TAG_RESENT_BY
				|| t == Rule.TAG_X_ORIGINATING_IP
				|| t == Rule.TAG_ATTACHMENT_NAME
				|| t == Rule.TAG_ATTACHMENT_DESC
				|| t == Rule.TAG_RECIPIENT_FOR;
	}

	public static boolean isIntegerTag(String t) {
		return isIntegerTag(getTag(t));
	}

	public static boolean isIntegerTag(int t) {
		return t == Rule.TAG_SIZE || t == Rule.TAG_DATE
				|| t == Rule.TAG_CONTENT_LENGTH || t == TAG_NUM_RECIPIENTS;
	}

	public static boolean isBooleanTag(String t) {
		return isBooleanTag(getTag(t));
	}

	/**
	 * Boolean tags take no operator or expression; Condition.parse, Condition.toString and
	 * Condition.isEmpty all branch on this.
	 */
	public static boolean isBooleanTag(int t) {
		return t == Rule.TAG_HAS_ATTACHMENT || t == Rule.TAG_FORGED_ROUTE
				|| t == Rule.TAG_FORGED_MESSAGE_ID
				|| t == Rule.TAG_FORGED_FROM_ADDRESS || t == Rule.TAG_FRIENDS
				|| t == Rule.TAG_SPAMMERS || t == Rule.TAG_BULK_MESSAGE
				|| t == Rule.TAG_JESIP || t == Rule.TAG_IGNORANT
				|| t == Rule.TAG_DSSL || t == Rule.TAG_BLACKHOLE
				|| t == Rule.TAG_SBL || t == Rule.TAG_DSBL
				|| t == Rule.TAG_DNSBL || t == Rule.TAG_SPEWS
				|| t == Rule.TAG_RAZOR || t == Rule.TAG_FIVETEN
				|| t == Rule.TAG_RFC_IGNORANT || t == Rule.TAG_VISI_RSL
				|| t == Rule.TAG_MBIT2 || t == Rule.TAG_SPAMCOP
				|| t == Rule.TAG_MONKEYS || t == Rule.TAG_ORBS
				|| t == Rule.TAG_RBL || t == Rule.TAG_DUL || t == Rule.TAG_RSS
				|| t == Rule.TAG_FLAGGED || t == Rule.TAG_WIN_EXEC
				|| t == Rule.TAG_VIRUS || t == Rule.TAG_ADULT_WORDS
				|| t == Rule.TAG_SPAM_PHRASES || t == Rule.TAG_ONLY_IMAGES
				|| t == Rule.TAG_SAME_FROM_TO;
	}

	/**
	 * Concatenates each condition's text form without separators. equals and hashCode use this
	 * key, so two rules with the same conditions in the same order are equal whatever their
	 * actions, id or order.
	 */
	public String getKey() {
		StringBuffer ret = new StringBuffer(256);
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			ret.append(conditions[i].toString());
		}
		return ret.toString();
	}

	public boolean equals(Object o) {
		Rule r = (Rule) o;
		return this.getKey().equals(r.getKey());
	}

	public int hashCode() {
		return this.getKey().hashCode();
	}

	/**
	 * Writes each property as a child attribute under Rule, using the names newRule reads back.
	 * Conditions, description and URL are wrapped in CDATA. Null id, mailbox, reply file and reply
	 * text are skipped, newSubject is written only when non-empty, and order only when it is 0 or
	 * more. The booleans are always written as true or false. Repeated properties such as
	 * attachments, header keys, header values and cc become one child per entry.
	 */
	public XmlMetaData.Attribute toXml() {
		XmlMetaData.Attribute rule = new XmlMetaData.Attribute(TAG_RULE, "");
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_CONDITION,
					cdata(conditions[i].toString())));
		}
		if (id != null) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_RULE_ID, id));
		}
		if (mailbox != null) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_MAILBOX, mailbox));
		}
		if (replyFile != null) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_REPLY_FILE,
					replyFile));
		}
		if (replyText != null) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_REPLY_TEXT,
					replyText));
		}
		for (int i = 0; attachments != null && i < attachments.length; i++) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_ATTACHMENT,
					attachments[i]));
		}
		if (newSubject != null && newSubject.length() > 0) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_NEW_SUBJECT,
					newSubject));
		}
		// Keys and values are written as separate lists, so their pairing on reading depends on
		// position. The constructor then cuts the longer list to match.
		for (int i = 0; headerKeys != null && i < headerKeys.length; i++) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_HEADER_KEYS,
					headerKeys[i]));
		}
		for (int i = 0; headerValues != null && i < headerValues.length; i++) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_HEADER_VALUES,
					headerValues[i]));
		}
		rule.addAttribute(new XmlMetaData.Attribute(
				TAG_STOP_PROCESSING_FURTHER_RULES, String
						.valueOf(stopProcessingFurtherRules)));
		if (order >= 0) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_ORDER, String
					.valueOf(order)));
		}
		for (int i = 0; cc != null && i < cc.length; i++) {
			rule.addAttribute(new XmlMetaData.Attribute(TAG_SENDTO, cc[i]));
		}
		rule
				.addAttribute(new XmlMetaData.Attribute(TAG_REPLY,
						new Boolean(reply).toString()));
		rule.addAttribute(new XmlMetaData.Attribute(TAG_REPORT, new Boolean(
				report).toString()));
		rule
				.addAttribute(new XmlMetaData.Attribute(TAG_POST, new Boolean(
						post).toString()));
		rule.addAttribute(new XmlMetaData.Attribute(TAG_PURGE, new Boolean(
				purge).toString()));
		rule.addAttribute(new XmlMetaData.Attribute(TAG_IGNORE, new Boolean(
				ignore).toString()));
		rule
				.addAttribute(new XmlMetaData.Attribute(TAG_NOT, new Boolean(
						not).toString()));
		rule.addAttribute(new XmlMetaData.Attribute(TAG_AND,
				new Boolean(and).toString()));
		rule.addAttribute(new XmlMetaData.Attribute(TAG_FAKE_UNKNOWN_USER_REPLY,
				new Boolean(sendFakeUnknownUserReply).toString()));
		// Replaces a null field with an empty string before writing, which changes the rule's own
		// state.
		if (description == null) {
			description = "";
		}
		rule.addAttribute(new XmlMetaData.Attribute(TAG_DESCRIPTION,
				cdata(description)));
		if (url == null) {
			url = "";
		}
		rule.addAttribute(new XmlMetaData.Attribute(TAG_URL, cdata(url)));
		rule.addAttribute(new XmlMetaData.Attribute(TAG_FLAG, new Boolean(flag)
				.toString()));
		return rule;
	}

	/**
	 * Renders the toXml tree through its toString(int), called here with 2.
	 */
	public String toString() {
		return toXml().toString(2);
	}

	/**
	 * Reads each property independently. A lookup that throws leaves that property at its default
	 * (order -1, and true, everything else false, null or empty), so partial XML still yields a
	 * rule. Condition texts are the exception: one that fails to parse aborts the whole call with
	 * IllegalArgumentException.
	 */
	public static Rule newRule(XmlMetaData.Attribute a)
			throws IllegalArgumentException {
		if (a == null) {
			throw new IllegalArgumentException("null attribute");
		}
		try {
			Condition[] cond = null;
			String id = null;
			String m = null;
			String rf = null;
			String rt = null;
			String[] attachments = null;
			String ns = null;
			String[] hk = null;
			String[] hv = null;
			boolean stop = false;
			int order = -1;
			String[] cc = null;
			boolean repl = false;
			boolean rprt = false;
			boolean post = false;
			boolean purge = false;
			boolean ignore = false;
			boolean not = false;
			boolean and = true;
			boolean flag = false;
			boolean sendFakeUnknownUserReply = false;
			String descr = "";
			String url = "";
			String s[] = null;
			// A missing Condition list gives a rule with no conditions, which isEmpty then reports
			// as empty.
			try {
				s = a.getStrings(TAG_CONDITION);
			} catch (Throwable ex) {
				s = new String[0];
			}
			cond = new Condition[s.length];
			for (int i = 0; i < s.length; i++) {
				cond[i] = Condition.parse(s[i]);
			}
			try {
				// id, mailbox, reply file, reply text and new subject stay null when absent, and
				// toXml then leaves them out.
				id = a.getString(TAG_RULE_ID);
			} catch (Throwable ex) {
			}
			try {
				m = a.getString(TAG_MAILBOX);
			} catch (Throwable ex) {
			}
			try {
				rf = a.getString(TAG_REPLY_FILE);
			} catch (Throwable ex) {
			}
			try {
				rt = a.getString(TAG_REPLY_TEXT);
			} catch (Throwable ex) {
			}
			try {
				attachments = a.getStrings(TAG_ATTACHMENT);
			} catch (Throwable ex) {
				attachments = new String[0];
			}
			try {
				ns = a.getString(TAG_NEW_SUBJECT);
			} catch (Throwable ex) {
			}
			try {
				hk = a.getStrings(TAG_HEADER_KEYS);
			} catch (Throwable ex) {
				hk = new String[0];
			}
			try {
				hv = a.getStrings(TAG_HEADER_VALUES);
			} catch (Throwable ex) {
				hv = new String[0];
			}
			try {
				cc = a.getStrings(TAG_SENDTO);
			} catch (Throwable ex) {
				cc = new String[0];
			}
			try {
				// -1 marks the order as unset, matching the short constructors.
				order = a.getInteger(TAG_ORDER);
			} catch (Throwable ex) {
				order = -1;
			}
			try {
				stop = a.getBoolean(TAG_STOP_PROCESSING_FURTHER_RULES);
			} catch (Throwable ex) {
			}
			try {
				repl = a.getBoolean(TAG_REPLY);
			} catch (Throwable ex) {
			}
			try {
				rprt = a.getBoolean(TAG_REPORT);
			} catch (Throwable ex) {
			}
			try {
				post = a.getBoolean(TAG_POST);
			} catch (Throwable ex) {
			}
			try {
				// Even if Purge reads false, a true Report makes the constructor set purge.
				purge = a.getBoolean(TAG_PURGE);
			} catch (Throwable ex) {
			}
			try {
				ignore = a.getBoolean(TAG_IGNORE);
			} catch (Throwable ex) {
			}
			try {
				not = a.getBoolean(TAG_NOT);
			} catch (Throwable ex) {
			}
			try {
				and = a.getBoolean(TAG_AND);
			} catch (Throwable ex) {
				and = true;
			}
			try {
				flag = a.getBoolean(TAG_FLAG);
			} catch (Throwable ex) {
			}
			try {
				sendFakeUnknownUserReply = a.getBoolean(TAG_FAKE_UNKNOWN_USER_REPLY);
			} catch (Throwable ex) {
			}
			// The constructor turns a null result into an empty string.
			try {
				descr = a.getString(TAG_DESCRIPTION);
			} catch (Throwable ex) {
				descr = "";
			}
			try {
				url = a.getString(TAG_URL);
			} catch (Throwable ex) {
				url = "";
			}
			// All collected values go through the full constructor, which applies the attachment
			// trimming, the header pairing and the purge rule.
			return new Rule(cond, id, m, rf, rt, attachments, ns, hk, hv, stop,
					order, cc, repl, rprt, post, purge, ignore, not, and, flag,
					sendFakeUnknownUserReply, descr, url);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new IllegalArgumentException(ex.toString());
		}
	}

	/**
	 * Splits on whitespace, except that text between double quotes stays one token with the quotes
	 * removed. Example: FROM CONTAINS "a b" gives FROM, CONTAINS and a b. Empty quotes yield an
	 * empty token, and an unclosed quote takes the rest of the string. Null input gives null and a
	 * blank string gives an empty array.
	 */
	private static String[] tokenize(String val) {
		Vector v = new Vector();
		if (val == null) {
			return null;
		}
		val = val.trim();
		if (val.length() == 0) {
			return new String[0];
		}
		while (val != null && val.length() > 0) {
			int k = 0;
			// Skip the whitespace left between the previous token and this one.
			for (; k < val.length() && Character.isWhitespace(val.charAt(k)); k++) {
			}
			boolean quotes = false;
			int k1 = k;
			if (k < val.length() && val.charAt(k) == '"') {
				quotes = true;
				k++;
				k1++;
				for (; k1 < val.length() && val.charAt(k1) != '"'; k1++) {
				}
			} else {
				for (; k1 < val.length() && !Character.isWhitespace(val.charAt(k1)); k1++) {
				}
			}
			if (k1 > k) {
				v.addElement(val.substring(k, k1));
			} else {
				v.addElement("");
			}
			// Step past the closing quote so it is not read as the start of the next token.
			if (quotes) {
				k1++;
			}
			if (k1 < val.length()) {
				val = val.substring(k1);
			} else {
				val = null;
			}
		}
		String ret[] = new String[v.size()];
		v.copyInto(ret);
		return ret;
	}

	public Condition[] getConditions() {
		return conditions;
	}

	/**
	 * Joins conditions with " && " whatever the and flag says, unlike getConditionSummary.
	 */
	public String getConditionsAsString() {
		Condition[] conds = getConditions();
		StringBuffer ret = new StringBuffer();
		for (int i = 0; conds != null && i < conds.length; i++) {
			ret.append(conds[i].toString());
			if (i < conds.length - 1) {
				ret.append(" && ");
			}
		}
		return ret.toString();
	}

	public void setConditions(Condition[] t) {
		conditions = t;
	}

	public String getMailbox() {
		return mailbox;
	}

	public void setMailbox(String v) {
		// Trims non-null values; null is stored as null.
		mailbox = v == null ? v : v.trim();
	}

	public String getRuleID() {
		return id;
	}

	public void setRuleID(String v) {
		id = v == null ? v : v.trim();
	}

	public void setReplyFile(String v) {
		replyFile = v == null ? v : v.trim();
	}

	/**
	 * Joins getReply's lines with newlines; getReply returns at most one element.
	 */
	public String getReplyText() {
		return StringHelper.join(getReply(), "\n");
	}

	/**
	 * When a reply file is named, its contents are loaded into replyText on every call, with the
	 * path built by the application configuration. If loading throws, the previous replyText is
	 * kept. Returns the text as a one-element array, or an empty array when there is no text.
	 */
	public String[] getReply() {
		if (replyFile != null && replyFile.trim().length() > 0) {
			try {
				replyText = IOHelper.fileToString(ApplicationModel.getConfig()
						.makeFilename(replyFile));
			} catch (Throwable ex) {
			}
		}
		if (replyText == null) {
			return new String[0];
		} else {
			return new String[] { replyText };
		}
	}

	public void setReplyText(String t) {
		replyText = t == null ? t : t.trim();
	}

	public String[] getAttachments() {
		return attachments;
	}

	public void setAttachments(String[] t) {
		attachments = t;
	}

	public String getNewSubject() {
		return newSubject;
	}

	public void setNewSubject(String v) {
		newSubject = v;
	}

	public String[] getHeaderKeys() {
		return headerKeys;
	}

	/**
	 * Puts one non-empty key on each line, each followed by a newline. Null and empty entries are
	 * skipped, so line positions may not line up with getHeaderValuesAsString.
	 */
	public String getHeaderKeysAsString() {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; headerKeys != null && i < headerKeys.length; i++) {
			String t = headerKeys[i];
			if (t == null || t.length() == 0) {
				continue;
			}
			ret.append(t + "\n");
		}
		return ret.toString();
	}

	public void setHeaderKeys(String[] v) {
		headerKeys = v;
	}

	/**
	 * Splits the multi-line form produced by getHeaderKeysAsString back into entries, using
	 * StringHelper.split on newline.
	 */
	public void setHeaderKeysAsString(String c) {
		headerKeys = StringHelper.split(c, "\n");
	}

	public boolean isStopProcessingFurtherRules() {
		return stopProcessingFurtherRules;
	}

	public void setStopProcessingFurtherRules(boolean stopProcessingFurtherRules) {
		this.stopProcessingFurtherRules = stopProcessingFurtherRules;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Shifts the rule's position by one with no bound applied.
	 */
	public void incrOrder() {
		this.order++;
	}

	public void decrOrder() {
		this.order--;
	}

	public String[] getHeaderValues() {
		return headerValues;
	}

	public String getHeaderValuesAsString() {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; headerValues != null && i < headerValues.length; i++) {
			String t = headerValues[i];
			if (t == null || t.length() == 0) {
				continue;
			}
			ret.append(t + "\n");
		}
		return ret.toString();
	}

	public void setHeaderValues(String[] v) {
		headerValues = v;
	}

	public void setHeaderValuesAsString(String c) {
		headerValues = StringHelper.split(c, "\n");
	}

	public String[] getCc() {
		return cc;
	}

	public void setCc(String[] c) {
		cc = c;
	}

	/**
	 * Passes comma, semicolon, colon, space, tab, CR and LF as the delimiter set to
	 * StringHelper.split; null clears the list.
	 */
	public void setCc(String c) {
		if (c == null) {
			cc = new String[0];
		} else {
			cc = StringHelper.split(c, ",;: \t\r\n");
		}
	}

	public boolean isReply() {
		return reply;
	}

	public void setReply(boolean b) {
		reply = b;
	}

	public boolean isPost() {
		return post;
	}

	public void setPost(boolean b) {
		post = b;
	}

	public boolean isReport() {
		return report;
	}

	/**
	 * Turning report on also turns purge on; turning report off leaves purge as it was.
	 */
	public void setReport(boolean b) {
		report = b;
		if (report)
			purge = true;
	}

	public boolean isPurge() {
		return purge;
	}

	/**
	 * purge cannot be cleared while report is true.
	 */
	public void setPurge(boolean b) {
		purge = b || report;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean b) {
		ignore = b;
	}

	public boolean isNot() {
		return not;
	}

	public void setNot(boolean b) {
		not = b;
	}

	public boolean isAnd() {
		return and;
	}

	public void setAnd(boolean b) {
		and = b;
	}

	public boolean isSendFakeUnknownUserReply() {
		return sendFakeUnknownUserReply;
	}

	public void setSendFakeUnknownUserReply(boolean b) {
		sendFakeUnknownUserReply = b;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		description = s != null ? s : "";
	}

	public boolean hasURL() {

		return url != null && url.length() > 0;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String s) {
		url = s != null ? s : "";
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean b) {
		flag = b;
	}

	/**
	 * Restores defaults in place, but order becomes 0 rather than the constructors' -1, and
	 * newSubject becomes null rather than empty.
	 */
	public void reset() {
		conditions = new Condition[0];
		id = "";
		mailbox = "";
		replyFile = "";
		replyText = "";
		attachments = new String[0];
		newSubject = null;
		headerKeys = new String[0];
		headerValues = new String[0];
		stopProcessingFurtherRules = false;
		order = 0;
		cc = new String[0];
		reply = false;
		report = false;
		post = false;
		purge = false;
		ignore = false;
		not = false;
		and = true;
		flag = false;
		sendFakeUnknownUserReply = false;
		description = "";
		url = "";
	}

	/**
	 * Deep copies the conditions and the string arrays, so edits to the clone's arrays or
	 * conditions leave the original alone. The booleans, order, newSubject, description and url
	 * come from the field copy made by super.clone.
	 */
	public Object clone() {
		try {
			Rule cln = (Rule) super.clone();
			if (conditions != null) {
				// The array clone alone would share the Condition objects, so each slot is then
				// replaced with a cloned Condition.
				cln.conditions = conditions.clone();
				for (int i = 0; i < conditions.length; i++) {
					cln.conditions[i] = (Condition) conditions[i].clone();
				}
			}
			if (id != null) {
				cln.id = new String(id);
			}
			if (mailbox != null) {
				cln.mailbox = new String(mailbox);
			}
			if (replyFile != null) {
				cln.replyFile = new String(replyFile);
			}
			if (replyText != null) {
				cln.replyText = new String(replyText);
			}
			if (attachments != null) {
				cln.attachments = attachments.clone();
				for (int i = 0; i < attachments.length; i++) {
					cln.attachments[i] = new String(attachments[i]);
				}
			}
			cln.newSubject = this.newSubject;
			if (headerKeys != null) {
				cln.headerKeys = headerKeys.clone();
				for (int i = 0; i < headerKeys.length; i++) {
					cln.headerKeys[i] = new String(headerKeys[i]);
				}
			}
			if (headerValues != null) {
				cln.headerValues = headerValues.clone();
				for (int i = 0; i < headerValues.length; i++) {
					cln.headerValues[i] = new String(headerValues[i]);
				}
			}
			cln.stopProcessingFurtherRules = this.stopProcessingFurtherRules;
			cln.order = this.order;
			if (cc != null) {
				cln.cc = cc.clone();
				for (int i = 0; i < cc.length; i++) {
					cln.cc[i] = new String(cc[i]);
				}
			}
			return cln;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException("Unexpected CloneNotSupportedException: "
					+ ex);
		}
	}

	/**
	 * Joins condition texts with -- AND -- or -- OR -- according to isAnd. Example: conditions
	 * SPAMMERS and SIZE GT "1000" with and false give SPAMMERS -- OR -- SIZE GT "1000". CondCmp
	 * sorts on this string and hasCondition checks that it is non-blank. conditions must be
	 * non-null.
	 */
	public String getConditionSummary() {
		StringBuffer ret = new StringBuffer(128);
		for (int i = 0; i < conditions.length; i++) {
			ret.append(conditions[i].toString());
			if (i < conditions.length - 1) {
				if (isAnd()) {
					ret.append(" -- AND -- ");
				} else {
					ret.append(" -- OR -- ");
				}
			}
		}
		return ret.toString();
	}

	/**
	 * Used by toXml for conditions, description and URL.
	 */
	public static String cdata(String s) {
		return CDATA_PRE + s + CDATA_SUF;
	}

	/**
	 * Returns true if the rule has no non-empty condition or no action
	 */
	public boolean isEmpty() {

		// A rule is empty when it has no conditions, when every condition is empty by
		// Condition.isEmpty, or when hasAction finds no action.
		if (!hasCondition()) {
			return true;
		}
		boolean empty = true;

		for (int j = 0; j < conditions.length; j++) {
			if (!conditions[j].isEmpty()) {
				empty = false;
				break;
			}
		}
		if (empty) {
			return true;
		}
		if (!hasAction()) {
			return true;
		}
		return false;
	}

	// returns true if rule has at least one condition and a non-blank condition summary
	public boolean hasCondition() {

		// The summary is built before the null test below, so conditions must already be non-null.
		String condsumm = getConditionSummary();
		if (conditions != null && conditions.length > 0 && condsumm != null
				&& condsumm.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any one of these counts as an action: a mailbox, a non-empty new subject, header keys, cc
	 * addresses, or reply, report, post, purge, flag, fake unknown-user reply or stop processing
	 * being set. Reply text, attachments, ignore and not do not count on their own, so a rule with
	 * only those is empty per isEmpty.
	 */
	public boolean hasAction() {

		if (mailbox != null && mailbox.length() > 0) {
			return true;
		}
		if (newSubject != null && newSubject.length() > 0) {
			return true;
		}
		// Any header key entry counts, even a blank one.
		if (headerKeys != null && headerKeys.length > 0) {
			return true;
		}
		if (cc != null && cc.length > 0) {
			return true;
		}
		if (reply)
			return true;
		if (report)
			return true;
		if (post)
			return true;
		if (purge)
			return true;
		if (flag)
			return true;
		if (sendFakeUnknownUserReply) {
			return true;
		}
		if (stopProcessingFurtherRules)
			return true;

		return false;
	}
}
