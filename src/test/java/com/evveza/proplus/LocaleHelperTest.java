package com.evveza.proplus;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {
    @Test
    public void savedLanguageIsApplied() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("en", LocaleHelper.setLocale(context).getResources().getConfiguration().getLocales().get(0).getLanguage());
        LocaleHelper.saveLanguage(context, "Hindi", LocaleHelper.getLanguageCode("Hindi"));
        Context localized = LocaleHelper.setLocale(context);
        assertEquals("hi", localized.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Hindi", LocaleHelper.getLanguageName(LocaleHelper.getSavedLanguageCode(context)));
    }
}
