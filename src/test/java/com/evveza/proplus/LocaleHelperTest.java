/*
 * Checks that LocaleHelper applies the saved language to a Context, and that picking Hindi in
 * onboarding shows the next step in Hindi once the activity is recreated.
 */
package com.evveza.proplus;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {
    @Test
    public void savedLanguageIsApplied() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved yet, the localized Context falls back to English.
        assertEquals("en", LocaleHelper.setLocale(context).getResources().getConfiguration().getLocales().get(0).getLanguage());
        LocaleHelper.saveLanguage(context, "Hindi", LocaleHelper.getLanguageCode("Hindi"));
        Context localized = LocaleHelper.setLocale(context);
        assertEquals("hi", localized.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The saved code maps back to the same display name.
        assertEquals("Hindi", LocaleHelper.getLanguageName(LocaleHelper.getSavedLanguageCode(context)));
    }

    @Test
    public void hindiChosenOnOnboardingShowsHindiStepTwo() {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        controller.get().findViewById(R.id.btn_next_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1); // Hindi
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Recreation is needed because the chosen language is applied to the Context the activity
        // is created with.
        controller.recreate();
        TextView step = controller.get().findViewById(R.id.step_indicator);
        assertEquals("2 में से चरण 2", step.getText().toString());
    }
}
