/*
 * Flags mail whose origin resolves to a blocked country-code domain, and maps between country-code
 * suffixes and country names through the TLDS table. The filter entry point accept skips friends
 * and messages with no Received header. It then asks isHostDisallowed, which finds the originating
 * IP, reverse-resolves it to a host name, reduces it with getDomain and compares the result by
 * suffix against the configured disallowed list. On a match it hands the message to
 * invokeHandleRule, raises the expunge flag and stamps spam headers. The static helpers share no
 * mutable state; each catches every Throwable, logs it and falls back to null or false.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.holder.BooleanHolder;

import java.net.InetAddress;

import javax.mail.Message;

/**
 * This class checks the country code (TLD) of the host a message originated
 * from against the disallowed TLD list.
 * 
 */
public class TldFilter extends DnsFilter {
    public TldFilter() {
        // Hands the filter's key to DnsFilter; the class keeps no instance state of its own, since
        // all its checks are static.
        super("mailicep.filter.tld");
    }

    /**
     * Get the country name for a top level domain
     * 
     * @return the country name, or null if the TLD is unknown
     */
    public static String getCountry(String tld) {
        // Linear, case-insensitive scan of the first column. The argument must carry the leading
        // dot, so ".DE" or ".de" gives "Germany" while "de" gives null.
        try {
            for (int i = 0; i < TLDS.length; i++) {
                if (tld.equalsIgnoreCase(TLDS[i][0])) {
                    return TLDS[i][1];
                }
            }

        } catch (Throwable t) {
            // A null argument throws NullPointerException at equalsIgnoreCase and lands here, so
            // the caller still just sees null.
            ApplicationModel.getInstance().log(
                    "TldFilter.getCountry("
                            + tld
                            + ") failed: "
                            + t);

        }
        return null;
    }

    /**
     * Get the top level domain for a country name
     * 
     * @return the TLD, or null if the country is unknown
     */
    public static String getCountryCode(String tld) {
        // Mirror of getCountry: the argument is matched case-insensitively against the country
        // names in the second column, and the code from the first column is returned, so "germany"
        // gives ".de". The name must be spelled exactly as in the table, e.g. "Czech Republic",
        // and a shorter form finds nothing.
        try {
            for (int i = 0; i < TLDS.length; i++) {
                if (tld.equalsIgnoreCase(TLDS[i][1])) {
                    return TLDS[i][0];
                }
            }

        } catch (Throwable t) {
            // As in getCountry, a null argument ends up here and the method returns null.
            ApplicationModel.getInstance().log(
                    "TldFilter.getCountryCode("
                            + tld
                            + ") failed: "
                            + t);

        }
        return null;
    }

    /**
     * Get the top level domain the message originated from
     * 
     * @return the TLD, or null if none is found
     */
    public static String getCountryCode(Message message) {
        try {
            // getOriginatingIp needs a holder to write into; its value is not read by this method.
            final BooleanHolder manualReplyRequired = new BooleanHolder();
            InetAddress ipAddr = getOriginatingIp(
                    message,
                    manualReplyRequired);
            // With no originating IP the method gives up at once, so the sender's address is not
            // tried either.
            if (ipAddr == null) {
                return null;
            }
            // InetAddress.getHostName performs a reverse DNS lookup and returns the address in
            // textual form if that fails; getDomain then reduces the name, and a null from it also
            // ends the search without the email fallback.
            String hostname = getDomain(ipAddr.getHostName());
            if (hostname == null) {
                return null;
            }

            // Case-sensitive suffix test in table order, where the first entry that fits wins. The
            // leading dot keeps label boundaries: "mx.example.de" matches ".de", but "mx.node"
            // does not, since the character before "de" is 'o'.
            for (int i = 0; i < TLDS.length; i++) {
                if (hostname.endsWith(TLDS[i][0])) {
                    return TLDS[i][0];
                }
            }

            // If the host name matches no TLD then try the sender's email
            // address

            final String replyEmail = SmtpUtil.getEmail(message.getFrom());
            // The domain of the address SmtpUtil.getEmail derives from the From header is tried
            // only when the host name matched nothing. If that domain is null, endsWith throws,
            // the catch below logs it and null is returned.
            hostname = AbstractFilter.getDomain(replyEmail);
            // Same table walk as above, so a domain such as "example.co.uk" yields ".uk"; it does
            // not end with ".co", so that earlier entry is passed over.
            for (int i = 0; i < TLDS.length; i++) {
                if (hostname.endsWith(TLDS[i][0])) {
                    return TLDS[i][0];
                }
            }
        } catch (Throwable t) {
            // Any failure, including a MessagingException from getFrom, is logged and reported as
            // no country.
            ApplicationModel.getInstance().log(
                    "TldFilter.getCountryCode failed: " + t);
        }
        return null;
    }

    /**
     * Checks the host of the message's originating IP against the disallowed list; friends are
     * exempt and get false before any lookup.
     */
    public static boolean isHostDisallowed(final Message message) {
        try {
            if (FriendsFilter.isFriend(message)) {
                return false;
            }
            // As in getCountryCode, the holder is only a required output slot for getOriginatingIp
            // and is not read here.
            final BooleanHolder manualReplyRequired = new BooleanHolder();
            final InetAddress ipAddr = getOriginatingIp(
                    message,
                    manualReplyRequired);
            // When no originating IP is found, getHostName on null throws and the catch returns
            // false, so an unresolved origin never counts as disallowed.
            return isHostDisallowed(ipAddr.getHostName());
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(
                    "TldFilter.isHostDisallowed failed: " + t);
        }
        return false;
    }

    /**
     * Suffix test of a host name's domain against the configured disallowed entries. A null host,
     * an empty list or a null domain all give false.
     */
    public static boolean isHostDisallowed(final String hostname) {
        try {
            if (hostname != null) {
                final String[] disalowed = ApplicationModel.getConfig()
                        .getTldDisallowed();
                // An empty list returns before getDomain is called, so no further work is done
                // when nothing is blocked.
                if (disalowed.length == 0) {
                    return false;
                }
                final String tld = getDomain(hostname);
                if (tld == null) {
                    return false;
                }
                for (int i = 0; i < disalowed.length; i++) {
                    // Plain, case-sensitive endsWith, and the first matching entry ends the loop;
                    // an entry ".ru" matches the domain "example.ru". Whether a match can fall
                    // inside a label depends on whether the configured entry includes its leading
                    // dot.
                    if (tld.endsWith(disalowed[i])) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            // Any error is logged and treated as not disallowed, so the filter lets the message
            // through when the check itself fails.
            ApplicationModel.getInstance().log(
                    "TldFilter.isHostDisallowed failed: " + t);
        }
        return false;
    }

    /**
     * Determines whether the message is accepted. If it is not accepted it
     * should be rejected.
     * 
     * @param message mail message to filter.
     * @param expungeFlag true if mail message has to be expunged, otherwise
     *            false.
     * @return true if the message is accepted, otherwise false.
     */
    @Override
    public boolean accept(Message message, final BooleanHolder expungeFlag) {
        // Cleared first so that every path that does not match, including early returns and
        // exceptions, leaves the caller with no expunge request.
        expungeFlag.setValue(false);
        try {
            // Friends and messages without any Received header are returned false before any
            // lookup; JavaMail's getHeader returns null when the header is absent.
            if (FriendsFilter.isFriend(message)) {
                return false;
            }
            if (message.getHeader("Received") == null) {
                return false;
            }

            if (isHostDisallowed(message)) {
                // No Rule object exists for this check, so null is passed with the fixed label
                // "TLD LIST". Whether to report the spammer and the reply text both come from the
                // application settings.
                invokeHandleRule(
                        null,
                        message,
                        "TLD LIST",
                        ApplicationModel.getConfig().isReportSpammers(),
                        ApplicationModel.getInstance().getTldReply());
                // Every TLD match requests expunging; there is no per-rule purge setting on this
                // path.
                expungeFlag.setValue(true);

                // Header edits get their own try so that a failure, such as JavaMail refusing to
                // change a message from a read-only folder, is only logged at debug level. The
                // match still returns true with the expunge flag set.
                try {
                    AbstractFilter.setSpamRank(message, "tld");
                    final String[] previous = message.getHeader("X-SPAM-Status");
                    // An existing X-SPAM-Status value is kept; "Unknown" is written only when the
                    // header is absent or has no values.
                    if (previous == null || previous.length == 0) {
                        message.setHeader("X-SPAM-Status", "Unknown");
                    }
                    // Overwrites any earlier X-Filter-Matched value, so the last filter to match
                    // decides what it says.
                    message.setHeader("X-Filter-Matched", "Country-Code");
                } catch (Throwable t) {
                    ApplicationModel.getInstance().debug(
                            getClass().getName()
                                    + ".accept failed to set header",
                            t);
                }
                // This is the only path that returns true, and it always comes with the expunge
                // flag raised.
                return true;
            }
        } catch (Throwable t) {
            // Errors outside the header block go to the dispatcher's error event rather than the
            // log. The method then falls through to false with the expunge flag still cleared.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".accept failed",
                    t);
        }
        return false;
    }

    /**
     * Country code TLDs and their country names
     */
    public final static String[][] TLDS = {
            { ".ac",
                    "Ascension Island" },
            { ".ad",
                    "Andorra" },
            { ".ae",
                    "United Arab Emirates" },
            { ".af",
                    "Afghanistan" },
            { ".ag",
                    "Antigua and Barbuda" },
            { ".ai",
                    "Anguilla" },
            { ".al",
                    "Albania" },
            { ".am",
                    "Armenia" },
            { ".an",
                    "Netherlands Antilles" },
            { ".ao",
                    "Angola" },
            { ".aq",
                    "Antarctica" },
            { ".ar",
                    "Argentina" },
            { ".as",
                    "American Samoa" },
            { ".at",
                    "Austria" },
            { ".au",
                    "Australia" },
            { ".aw",
                    "Aruba" },
            { ".az",
                    "Azerbaijan" },
            { ".ba",
                    "Bosnia and Herzegovina" },
            { ".bb",
                    "Barbados" },
            { ".bd",
                    "Bangladesh" },
            { ".be",
                    "Belgium" },
            { ".bf",
                    "Burkina Faso" },
            { ".bg",
                    "Bulgaria" },
            { ".bh",
                    "Bahrain" },
            { ".bi",
                    "Burundi" },
            { ".bj",
                    "Benin" },
            { ".bm",
                    "Bermuda" },
            { ".bn",
                    "Brunei Darussalam" },
            { ".bo",
                    "Bolivia" },
            { ".br",
                    "Brazil" },
            { ".bs",
                    "Bahamas" },
            { ".bt",
                    "Bhutan" },
            { ".bv",
                    "Bouvet Island" },
            { ".bw",
                    "Botswana" },
            { ".by",
                    "Belarus" },
            { ".bz",
                    "Belize" },
            { ".ca",
                    "Canada" },
            { ".cc",
                    "Cocos (Keeling) Islands" },
            { ".cd",
                    "Congo, Democratic Republic of the" },
            { ".cf",
                    "Central African Republic" },
            { ".cg",
                    "Congo, Republic of" },
            { ".ch",
                    "Switzerland" },
            { ".ci",
                    "Cote d'Ivoire" },
            { ".ck",
                    "Cook Islands" },
            { ".cl",
                    "Chile" },
            { ".cm",
                    "Cameroon" },
            { ".cn",
                    "China" },
            { ".co",
                    "Colombia" },
            { ".cr",
                    "Costa Rica" },
            { ".cu",
                    "Cuba" },
            { ".cv",
                    "Cap Verde" },
            { ".cx",
                    "Christmas Island" },
            { ".cy",
                    "Cyprus" },
            { ".cz",
                    "Czech Republic" },
            { ".de",
                    "Germany" },
            { ".dj",
                    "Djibouti" },
            { ".dk",
                    "Denmark" },
            { ".dm",
                    "Dominica" },
            { ".do",
                    "Dominican Republic" },
            { ".dz",
                    "Algeria" },
            { ".ec",
                    "Ecuador" },
            { ".ee",
                    "Estonia" },
            { ".eg",
                    "Egypt" },
            { ".eh",
                    "Western Sahara" },
            { ".er",
                    "Eritrea" },
            { ".es",
                    "Spain" },
            { ".et",
                    "Ethiopia" },
            { ".fi",
                    "Finland" },
            { ".fj",
                    "Fiji" },
            { ".fk",
                    "Falkland Islands (Malvina)" },
            { ".fm",
                    "Micronesia, Federal State of" },
            { ".fo",
                    "Faroe Islands" },
            { ".fr",
                    "France" },
            { ".ga",
                    "Gabon" },
            { ".gd",
                    "Grenada" },
            { ".ge",
                    "Georgia" },
            { ".gf",
                    "French Guiana" },
            { ".gg",
                    "Guernsey" },
            { ".gh",
                    "Ghana" },
            { ".gi",
                    "Gibraltar" },
            { ".gl",
                    "Greenland" },
            { ".gm",
                    "Gambia" },
            { ".gn",
                    "Guinea" },
            { ".gp",
                    "Guadeloupe" },
            { ".gq",
                    "Equatorial Guinea" },
            { ".gr",
                    "Greece" },
            { ".gs",
                    "South Georgia and the South Sandwich Islands" },
            { ".gt",
                    "Guatemala" },
            { ".gu",
                    "Guam" },
            { ".gw",
                    "Guinea-Bissau" },
            { ".gy",
                    "Guyana" },
            { ".hk",
                    "Hong Kong" },
            { ".hm",
                    "Heard and McDonald Islands" },
            { ".hn",
                    "Honduras" },
            { ".hr",
                    "Croatia/Hrvatska" },
            { ".ht",
                    "Haiti" },
            { ".hu",
                    "Hungary" },
            { ".id",
                    "Indonesia" },
            { ".ie",
                    "Ireland" },
            { ".il",
                    "Israel" },
            { ".im",
                    "Isle of Man" },
            { ".in",
                    "India" },
            { ".io",
                    "British Indian Ocean Territory" },
            { ".iq",
                    "Iraq" },
            { ".ir",
                    "Iran (Islamic Republic of)" },
            { ".is",
                    "Iceland" },
            { ".it",
                    "Italy" },
            { ".je",
                    "Jersey" },
            { ".jm",
                    "Jamaica" },
            { ".jo",
                    "Jordan" },
            { ".jp",
                    "Japan" },
            { ".ke",
                    "Kenya" },
            { ".kg",
                    "Kyrgyzstan" },
            { ".kh",
                    "Cambodia" },
            { ".ki",
                    "Kiribati" },
            { ".km",
                    "Comoros" },
            { ".kn",
                    "Saint Kitts and Nevis" },
            { ".kp",
                    "Korea, Democratic People's Republic" },
            { ".kr",
                    "Korea, Republic of" },
            { ".kw",
                    "Kuwait" },
            { ".ky",
                    "Cayman Islands" },
            { ".kz",
                    "Kazakhstan" },
            { ".la",
                    "Lao People's Democratic Republic" },
            { ".lb",
                    "Lebanon" },
            { ".lc",
                    "Saint Lucia" },
            { ".li",
                    "Liechtenstein" },
            { ".lk",
                    "Sri Lanka" },
            { ".lr",
                    "Liberia" },
            { ".ls",
                    "Lesotho" },
            { ".lt",
                    "Lithuania" },
            { ".lu",
                    "Luxembourg" },
            { ".lv",
                    "Latvia" },
            { ".ly",
                    "Libyan Arab Jamahiriya" },
            { ".ma",
                    "Morocco" },
            { ".mc",
                    "Monaco" },
            { ".md",
                    "Moldova, Republic of" },
            { ".mg",
                    "Madagascar" },
            { ".mh",
                    "Marshall Islands" },
            { ".mk",
                    "Macedonia, Former Yugoslav Republic" },
            { ".ml",
                    "Mali" },
            { ".mm",
                    "Myanmar" },
            { ".mn",
                    "Mongolia" },
            { ".mo",
                    "Macau" },
            { ".mp",
                    "Northern Mariana Islands" },
            { ".mq",
                    "Martinique" },
            { ".mr",
                    "Mauritania" },
            { ".ms",
                    "Montserrat" },
            { ".mt",
                    "Malta" },
            { ".mu",
                    "Mauritius" },
            { ".mv",
                    "Maldives" },
            { ".mw",
                    "Malawi" },
            { ".mx",
                    "Mexico" },
            { ".my",
                    "Malaysia" },
            { ".mz",
                    "Mozambique" },
            { ".na",
                    "Namibia" },
            { ".nc",
                    "New Caledonia" },
            { ".ne",
                    "Niger" },
            { ".nf",
                    "Norfolk Island" },
            { ".ng",
                    "Nigeria" },
            { ".ni",
                    "Nicaragua" },
            { ".nl",
                    "Netherlands" },
            { ".no",
                    "Norway" },
            { ".np",
                    "Nepal" },
            { ".nr",
                    "Nauru" },
            { ".nu",
                    "Niue" },
            { ".nz",
                    "New Zealand" },
            { ".om",
                    "Oman" },
            { ".pa",
                    "Panama" },
            { ".pe",
                    "Peru" },
            { ".pf",
                    "French Polynesia" },
            { ".pg",
                    "Papua New Guinea" },
            { ".ph",
                    "Philippines" },
            { ".pk",
                    "Pakistan" },
            { ".pl",
                    "Poland" },
            { ".pm",
                    "St. Pierre and Miquelon" },
            { ".pn",
                    "Pitcairn Island" },
            { ".pr",
                    "Puerto Rico" },
            { ".ps",
                    "Palestinian Territories" },
            { ".pt",
                    "Portugal" },
            { ".pw",
                    "Palau" },
            { ".py",
                    "Paraguay" },
            { ".qa",
                    "Qatar" },
            { ".re",
                    "Reunion Island" },
            { ".ro",
                    "Romania" },
            { ".ru",
                    "Russian Federation" },
            { ".rw",
                    "Rwanda" },
            { ".sa",
                    "Saudi Arabia" },
            { ".sb",
                    "Solomon Islands" },
            { ".sc",
                    "Seychelles" },
            { ".sd",
                    "Sudan" },
            { ".se",
                    "Sweden" },
            { ".sg",
                    "Singapore" },
            { ".sh",
                    "St. Helena" },
            { ".si",
                    "Slovenia" },
            { ".sj",
                    "Svalbard and Jan Mayen Islands" },
            { ".sk",
                    "Slovak Republic" },
            { ".sl",
                    "Sierra Leone" },
            { ".sm",
                    "San Marino" },
            { ".sn",
                    "Senegal" },
            { ".so",
                    "Somalia" },
            { ".sr",
                    "Suriname" },
            { ".st",
                    "Sao Tome and Principe" },
            { ".sv",
                    "El Salvador" },
            { ".sy",
                    "Syrian Arab Republic" },
            { ".sz",
                    "Swaziland" },
            { ".tc",
                    "Turks and Caicos Islands" },
            { ".td",
                    "Chad" },
            { ".tf",
                    "French Southern Territories" },
            { ".tg",
                    "Togo" },
            { ".th",
                    "Thailand" },
            { ".tj",
                    "Tajikistan" },
            { ".tk",
                    "Tokelau" },
            { ".tm",
                    "Turkmenistan" },
            { ".tn",
                    "Tunisia" },
            { ".to",
                    "Tonga" },
            { ".tp",
                    "East Timor" },
            { ".tr",
                    "Turkey" },
            { ".tt",
                    "Trinidad and Tobago" },
            { ".tv",
                    "Tuvalu" },
            { ".tw",
                    "Taiwan" },
            { ".tz",
                    "Tanzania" },
            { ".ua",
                    "Ukraine" },
            { ".ug",
                    "Uganda" },
            { ".uk",
                    "United Kingdom" },
            { ".um",
                    "US Minor Outlying Islands" },
            { ".us",
                    "United States" },
            { ".uy",
                    "Uruguay" },
            { ".uz",
                    "Uzbekistan" },
            { ".va",
                    "Holy See (City Vatican State)" },
            { ".vc",
                    "Saint Vincent and the Grenadines" },
            { ".ve",
                    "Venezuela" },
            { ".vg",
                    "Virgin Islands (British)" },
            { ".vi",
                    "Virgin Islands (USA)" },
            { ".vn",
                    "Vietnam" },
            { ".vu",
                    "Vanuatu" },
            { ".wf",
                    "Wallis and Futuna Islands" },
            { ".ws",
                    "Western Samoa" },
            { ".ye",
                    "Yemen" },
            { ".yt",
                    "Mayotte" },
            { ".yu",
                    "Yugoslavia" },
            { ".za",
                    "South Africa" },
            { ".zm",
                    "Zambia" },
            { ".zw",
                    "Zimbabwe" },

    };
}
