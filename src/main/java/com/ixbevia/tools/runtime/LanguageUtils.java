/*
 * Builds a lower-case language tag from the default locale.
 */
package com.ixbevia.tools.runtime;

import java.util.Locale;

public class LanguageUtils {

    /**
     * The default locale as language and country, lower case: "en-us", or "en" with no country.
     */
    public static String getLocaleDefaultToLowerCase() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String tag = country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
        // Locale.ROOT keeps lower-casing the same on every device; under a Turkish default, "I"
        // would otherwise become a dotless i.
        return tag.toLowerCase(Locale.ROOT);
    }
}
