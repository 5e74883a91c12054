// Stands in for the IM SDK's kit: the language the app runs in (Chinese or English).
package io.rong.imkit.utils.language;

import android.content.Context;

public class LangUtils {
    public enum RCLocale {
        LOCALE_CHINA("zh"), LOCALE_US("en");

        private final String value;

        RCLocale(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public static RCLocale getCurrentLanguage(Context context) {
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return "zh".equals(language) ? RCLocale.LOCALE_CHINA : RCLocale.LOCALE_US;
    }
}
