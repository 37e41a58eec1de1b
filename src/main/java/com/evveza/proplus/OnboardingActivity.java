/*
 * Runs a two-step first-launch flow: the user first picks a language, then grants runtime
 * permissions. Progress is kept in the "onboarding_prefs" SharedPreferences file, so a restarted
 * activity resumes at the right step. onCreate checks the completion flag and forwards straight on
 * if it is set; otherwise it reads the language flag to choose step 1 or step 2. Confirming a
 * language saves it and recreates the activity, and the re-run onCreate then lands on step 2. Only
 * when every requested permission is granted is the completion flag written, after which
 * proceedToMainActivity sends the user to the home or login screen and finishes.
 */
package com.evveza.proplus;

import android.content.DialogInterface;
import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class OnboardingActivity extends AppCompatActivity {
    
    /**
     * One preferences file holds every onboarding flag, and the static
     * isOnboardingComplete(Context) reads the same file, so other screens see the same state.
     */
    private static final String PREF_ONBOARDING = "onboarding_prefs";
    private static final String KEY_LANGUAGE_SELECTED = "language_selected";
    private static final String KEY_ONBOARDING_COMPLETE = "onboarding_complete";
    private static final String KEY_PERMISSIONS_GRANTED = "permissions_granted";
     
    /**
     * Written only by showStep; onBackPressed reads it to decide whether back is blocked or
     * returns to step 1.
     */
    private int currentStep = 1;
    
    // Step 1 - Language selection
    private LinearLayout stepLanguageLayout;
    private boolean languageSelected = false;
    /**
     * Holds the dialog choice between a radio click and Submit; -1 until the dialog first opens
     * and sets it to the preselected index.
     */
    private int selectedLanguageIndex = -1;
   
    // Step 2 - Permissions
    private LinearLayout stepPermissionsLayout;
    private CardView btnNextLanguage;
    private CardView btnNextPermissions;
    private TextView stepIndicator;
    private TextView titleText;
    private TextView descriptionText;
    private TextView btnNextLanguageText;
    private TextView btnNextPermissionsText;
    /**
     * Matched in onRequestPermissionsResult so that only the result of this activity's own request
     * is handled.
     */
    private static final int REQUEST_ALL_PERMISSIONS = 2001;
    
    private static final String TAG = "OnboardingActivity";
    
    /**
     * The context returned by LocaleHelper.setLocale becomes this activity's base, so every
     * getString here resolves through it; this must happen before resources are first read.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // Apply locale to OnboardingActivity
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        
        // Check if onboarding already completed
        if (isOnboardingComplete()) {
            // Returning here skips view setup, because proceedToMainActivity has already started
            // the next screen and finished this one.
            proceedToMainActivity();
            return;
        }
        
        // Initialize views
        initializeViews();
        
        // Resume at the permissions step if a language was already chosen
        SharedPreferences prefs = getSharedPreferences(PREF_ONBOARDING, MODE_PRIVATE);
        // This flag is written by onLanguageConfirm before recreate(), so the re-run onCreate
        // takes the step 2 branch instead of showing the language step again.
        boolean languageDone = prefs.getBoolean(KEY_LANGUAGE_SELECTED, false);
        
        if (languageDone) {
            showStep(2);
            setupStep2Permissions();
        } else {
            showStep(1);
            setupStep1Language();
        }
    }
    
    /**
     * Must run before showStep or any setup method, since those write to these fields.
     */
    private void initializeViews() {
        stepLanguageLayout = findViewById(R.id.step_language_layout);
        stepPermissionsLayout = findViewById(R.id.step_permissions_layout);
        
        btnNextLanguage = findViewById(R.id.btn_next_language);
        btnNextPermissions = findViewById(R.id.btn_next_permissions);
        stepIndicator = findViewById(R.id.step_indicator);
        titleText = findViewById(R.id.onboarding_title);
        descriptionText = findViewById(R.id.onboarding_description);
        
        // Find text views inside CardViews
        btnNextLanguageText = findViewById(R.id.btn_next_language_text);
        btnNextPermissionsText = findViewById(R.id.btn_next_permissions_text);
    }
    
    /**
     * Only swaps visibility and header texts; click listeners are attached separately by the
     * matching setup method. Any value other than 1 is shown as step 2.
     */
    private void showStep(int step) {
        currentStep = step;
        
        if (step == 1) {
            // Show language selection step
            stepLanguageLayout.setVisibility(View.VISIBLE);
            stepPermissionsLayout.setVisibility(View.GONE);
            stepIndicator.setText(getString(R.string.step_1_of_2));
            titleText.setText(getString(R.string.welcome_to_app));
            descriptionText.setText(getString(R.string.select_your_language_description));
        } else {
            // Show permissions step
            stepLanguageLayout.setVisibility(View.GONE);
            stepPermissionsLayout.setVisibility(View.VISIBLE);
            stepIndicator.setText(getString(R.string.step_2_of_2));
            titleText.setText(getString(R.string.allow_permissions_title));
            descriptionText.setText(getString(R.string.allow_permissions_description));
        }
    }
    
    /**
     * Each click on the card reopens the dialog; nothing advances until a language is confirmed in
     * it.
     */
    private void setupStep1Language() {
        languageSelected = false;
        btnNextLanguageText.setText(getString(R.string.select_your_language));
        
        // Make the CardView clickable
        btnNextLanguage.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showLanguageSelectionDialog();
            }
        });
    }
    
    /**
     * The order of the languages array fixes the index mapping, which must match both the if chain
     * below and the one in onLanguageConfirm. For example, a saved "Tamil" gives index 4, the
     * fifth entry.
     */
    private void showLanguageSelectionDialog() {
        // Native names of each language (shown in their own script)
        final String[] languages = {
            "English",
            getNativeLanguageName("hi"),   // Hindi
            getNativeLanguageName("ur"),   // Urdu
            getNativeLanguageName("kn"),   // Kannada
            getNativeLanguageName("ta"),   // Tamil
            getNativeLanguageName("te"),   // Telugu
            getNativeLanguageName("mr"),   // Marathi
            getNativeLanguageName("gu")    // Gujarati
        };
        
        // Get currently saved language
        String currentLanguage = LocaleHelper.getSavedLanguage(this);
        int selectedIndex = -1;
        
        // Map to find current selection
        if (currentLanguage != null && !currentLanguage.isEmpty()) {
            // The saved value is compared against English names, not against the native labels
            // shown in the list.
            if (currentLanguage.equals("English")) selectedIndex = 0;
            else if (currentLanguage.equals("Hindi")) selectedIndex = 1;
            else if (currentLanguage.equals("Urdu")) selectedIndex = 2;
            else if (currentLanguage.equals("Kannada")) selectedIndex = 3;
            else if (currentLanguage.equals("Tamil")) selectedIndex = 4;
            else if (currentLanguage.equals("Telugu")) selectedIndex = 5;
            else if (currentLanguage.equals("Marathi")) selectedIndex = 6;
            else if (currentLanguage.equals("Gujarati")) selectedIndex = 7;
        }
        
        // Preselect English when no language was saved
        if (selectedIndex == -1) {
            // Any saved name that matches none of the eight also falls back to English.
            selectedIndex = 0;
        }

        // Syncs the field with the preselection so that pressing Submit without touching the list
        // confirms the highlighted item.
        selectedLanguageIndex = selectedIndex;
         
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_your_language));
        // A radio click only records the index; nothing is saved or applied until Submit.
        builder.setSingleChoiceItems(languages, selectedIndex, (dialog, which) -> {
            selectedLanguageIndex = which;
        });
        
        // The same array is passed along so the confirmation toast can show the native label of
        // the chosen entry.
        builder.setPositiveButton(getString(R.string.submit), (dialog, which) -> onLanguageConfirmClicked(this, languages, dialog, which));
        
        // Cancel saves nothing, so the user stays on step 1 with the button still opening the
        // dialog.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        
        builder.setCancelable(true);
        builder.show();
    }
    
    /**
     * Returns the language name written in that language's own script.
     */
    private String getNativeLanguageName(String languageCode) {
        // Temporarily get the resource for that locale to retrieve the correct string
        android.content.res.Configuration conf = new android.content.res.Configuration(getResources().getConfiguration());
        // The target locale is set on a copy of this activity's configuration, and a separate context is
        // built from it so the string below resolves in that language. "English" and unknown codes
        // return the fixed text "English".
        java.util.Locale locale;
        switch (languageCode) {
            case "hi": locale = new java.util.Locale("hi"); break;
            case "ur": locale = new java.util.Locale("ur"); break;
            case "kn": locale = new java.util.Locale("kn"); break;
            case "ta": locale = new java.util.Locale("ta"); break;
            case "te": locale = new java.util.Locale("te"); break;
            case "mr": locale = new java.util.Locale("mr"); break;
            case "gu": locale = new java.util.Locale("gu"); break;
            default: locale = java.util.Locale.ENGLISH; break;
        }
        conf.setLocale(locale);
        // createConfigurationContext returns a separate context, so this activity's own
        // configuration and displayed language stay unchanged.
        android.content.Context localizedContext = createConfigurationContext(conf);
        android.content.res.Resources res = localizedContext.getResources();
        // The same code selects the string resource, which is read from the locale-specific
        // resources built above.
        switch (languageCode) {
            case "hi": return res.getString(R.string.hindi);
            case "ur": return res.getString(R.string.urdu);
            case "kn": return res.getString(R.string.kannada);
            case "ta": return res.getString(R.string.tamil);
            case "te": return res.getString(R.string.telugu);
            case "mr": return res.getString(R.string.marathi);
            case "gu": return res.getString(R.string.gujarati);
            default: return "English";
        }
    }
    
    /**
     * Persists the language flag before switching views, so a restart at this point resumes on
     * step 2.
     */
    private void moveToStep2() {
        SharedPreferences prefs = getSharedPreferences(PREF_ONBOARDING, MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_LANGUAGE_SELECTED, true).apply();
        
        showStep(2);
        setupStep2Permissions();
    }
    
    /**
     * The label only reflects the current state; a click always goes through
     * requestAllPermissions, which completes immediately if nothing is missing.
     */
    private void setupStep2Permissions() {
        btnNextPermissions.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                requestAllPermissions();
            }
        });
        
        // Update button text based on current permission state
        if (areAllPermissionsGranted()) {
            btnNextPermissionsText.setText(getString(R.string.continue_text));
        } else {
            btnNextPermissionsText.setText(getString(R.string.allow_permissions));
        }
    }
    
    /**
     * Builds a list of only the permissions not yet granted. On API 33 and above these are
     * notifications and media images; below that, external storage; phone state is checked on
     * every version. Example: on API 32 with storage granted and phone state denied, the list is
     * [READ_PHONE_STATE].
     */
    private void requestAllPermissions() {
        java.util.ArrayList<String> permissionsNeeded = new java.util.ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        
        // With nothing missing there is no system prompt and no callback, so completion happens
        // here directly.
        if (permissionsNeeded.isEmpty()) {
            completeOnboarding();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsNeeded.toArray(new String[0]),
                    REQUEST_ALL_PERMISSIONS
            );
        }
    }
    
    /**
     * Checks the same version-dependent set as requestAllPermissions and returns false at the
     * first one not granted; the two methods need to stay in step.
     */
    private boolean areAllPermissionsGranted() {
        // Check notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        
        // Check phone state
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, 
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Results carrying other request codes are ignored here.
        if (requestCode == REQUEST_ALL_PERMISSIONS) {
            boolean allGranted = grantResults.length > 0;
            // A single denial blocks completion. An empty grantResults array leaves allGranted
            // false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            
            if (allGranted) {
                Log.d(TAG, "All permissions granted!");
                btnNextPermissionsText.setText(getString(R.string.permission_granted));
                completeOnboarding();
            } else {
                Log.w(TAG, "Some permissions denied");
                Toast.makeText(this, getString(R.string.all_permissions_required), Toast.LENGTH_LONG).show();
                // Update button text
                btnNextPermissionsText.setText(getString(R.string.allow_permissions_retry));
            }
        }
    }
    
    /**
     * Both flags go in one editor commit; apply() updates the in-memory preferences at once, so
     * isOnboardingComplete sees true immediately even though the disk write finishes later.
     */
    private void completeOnboarding() {
        // Mark onboarding complete
        SharedPreferences prefs = getSharedPreferences(PREF_ONBOARDING, MODE_PRIVATE);
        prefs.edit()
            .putBoolean("onboarding_complete", true)
            .putBoolean(KEY_PERMISSIONS_GRANTED, true)
            .apply();
        
        Log.d(TAG, "Onboarding completed!");
        
        // Proceed to main activity
        proceedToMainActivity();
    }
    
     private boolean isOnboardingComplete() {
        return isOnboardingComplete(this);
    }

    /**
     * Static so code without this activity instance can check the flag; it reads the same key that
     * completeOnboarding writes.
     */
    public static boolean isOnboardingComplete(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ONBOARDING, MODE_PRIVATE);
        return prefs.getBoolean("onboarding_complete", false);
    }
    
    /**
     * Routes to HomeActivity only when AuthManager reports both a login and a valid session,
     * otherwise to LoginActivity. finish() removes onboarding from the back stack.
     */
    private void proceedToMainActivity() {
        // Check if user is already logged in
        AuthManager authManager = AuthManager.getInstance(this);
        
         Intent intent;
        if (authManager.isLoggedIn() && authManager.isSessionValid()) {
             intent = new Intent(OnboardingActivity.this, HomeActivity.class);
        } else {
             intent = new Intent(OnboardingActivity.this, LoginActivity.class);
        }
        
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // On step 1 back is swallowed and the activity never closes. Going back from step 2 does
        // not clear the language flag, so a recreated activity still opens on step 2.
        if (currentStep == 1) {
            // Can't go back from first step
            Toast.makeText(this, getString(R.string.language_selection_required), Toast.LENGTH_SHORT).show();
        } else {
            // Go back to step 1
            showStep(1);
            setupStep1Language();
        }
    }

    /**
     * Maps the dialog index back to the English name used for storage. Any in-range index above 6
     * yields "Gujarati", and an out-of-range index skips saving but still dismisses the dialog.
     */
    private void onLanguageConfirm(String[] languages, DialogInterface dialog, int which) {
            // Apply selected language
            if (selectedLanguageIndex >= 0 && selectedLanguageIndex < languages.length) {
                String selectedName;
                if (selectedLanguageIndex == 0) selectedName = "English";
                else if (selectedLanguageIndex == 1) selectedName = "Hindi";
                else if (selectedLanguageIndex == 2) selectedName = "Urdu";
                else if (selectedLanguageIndex == 3) selectedName = "Kannada";
                else if (selectedLanguageIndex == 4) selectedName = "Tamil";
                else if (selectedLanguageIndex == 5) selectedName = "Telugu";
                else if (selectedLanguageIndex == 6) selectedName = "Marathi";
                else selectedName = "Gujarati";
                // The language is applied, then saved by both name and code through LocaleHelper,
                // before the onboarding flag is written.
                String languageCode = LocaleHelper.getLanguageCode(selectedName);
                LocaleHelper.setLocale(this, languageCode);
                LocaleHelper.saveLanguage(this, selectedName, languageCode);
                
                // Save that language was selected
                SharedPreferences prefs = getSharedPreferences(PREF_ONBOARDING, MODE_PRIVATE);
                prefs.edit().putBoolean(KEY_LANGUAGE_SELECTED, true).apply();
                
                // Recreate activity to apply language
                recreate();
                
                // The toast label comes from the native-name array, so it shows the language in
                // its own script.
                Toast.makeText(this, getString(R.string.language_changed, languages[selectedLanguageIndex]), Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }

    /**
     * A static bridge that the Submit lambda uses to hand the dialog result back to this activity
     * instance.
     */
    public static void onLanguageConfirmClicked(OnboardingActivity activity, String[] languages, DialogInterface dialog, int which) {
        activity.onLanguageConfirm(languages, dialog, which);
    }
}
