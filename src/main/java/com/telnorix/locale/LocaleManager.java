package com.telnorix.locale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up the program's texts in resource bundles for one locale. Bundles are named like
 * classes ("resources.mailicepResources" is resources/mailicepResources.properties on the class
 * path, or a locale variant of it such as resources/mailicepResources_de.properties).
 */
public class LocaleManager {
    protected Locale locale;

    public LocaleManager(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * The text of the key in the bundle.
     *
     * @throws java.util.MissingResourceException
     *             if the bundle or the key is missing
     */
    public String getString(String bundleName, String key) {
        // The bundle is fetched on every call, so setLocale() takes effect at the next lookup. A
        // missing locale variant falls back to the base bundle.
        return ResourceBundle.getBundle(bundleName, locale).getString(key);
    }

    /**
     * The text of the key in the bundle, used as a MessageFormat pattern with the arguments:
     * "Found {0} domains" with {new Integer(3)} gives "Found 3 domains".
     */
    public String messageFormat(String bundleName, String key, Object[] args) {
        return messageFormat(getString(bundleName, key), args);
    }

    /**
     * Formats the MessageFormat pattern with the arguments, for this locale.
     */
    public String messageFormat(String pattern, Object[] args) {
        // In a MessageFormat pattern a single quote starts quoted text, so a literal apostrophe
        // must be written ''. Numbers follow the locale: 1234 gives "1,234" in English.
        return new MessageFormat(pattern, locale).format(args);
    }
}
