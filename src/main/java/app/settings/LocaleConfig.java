/*
 * Declares get and set methods for a locale and an enabled flag.
 */
package app.settings;

import java.util.Locale;

public interface LocaleConfig {
    boolean isEnabled();

    void setLocale(Locale newLocale);

    void setEnabled(boolean enabled);

    Locale getLocale();
}
