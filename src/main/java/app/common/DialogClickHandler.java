/*
 * One dialog click listener shared by many screens. selector picks which screen's static callback
 * receives the click. target is cast to that screen's class, and payload is cast to the type that
 * callback takes. The dialog and the index of the clicked item or button are then passed on.
 * selector, target type and payload type must agree, or onClick throws ClassCastException.
 */
package app.common;

import android.content.DialogInterface;

import com.evveza.proplus.AllInOneActivity;
import com.evveza.proplus.ChoicePanaSpDpTpActivity;
import com.evveza.proplus.DoublePanaActivity;
import com.evveza.proplus.DoublePanaBoxActivity;
import com.evveza.proplus.DoublePanaBulkActivity;
import com.evveza.proplus.DpMotorActivity;
import com.evveza.proplus.OddEvenActivity;
import com.evveza.proplus.OnboardingActivity;
import com.evveza.proplus.PanelGroupActivity;
import com.evveza.proplus.PaymentWebViewActivity;
import com.evveza.proplus.RootDialog;
import com.evveza.proplus.SecurityThreatActivity;
import com.evveza.proplus.SettingsActivity;
import com.evveza.proplus.SingleAnkActivity;
import com.evveza.proplus.SingleDigitBoxActivity;
import com.evveza.proplus.SingleDigitBulkActivity;
import com.evveza.proplus.SinglePanaActivity;
import com.evveza.proplus.SinglePanaBoxActivity;
import com.evveza.proplus.SinglePanaBulkActivity;
import com.evveza.proplus.SpDpTpActivity;
import com.evveza.proplus.SpMotorActivity;
import com.evveza.proplus.SplashActivity;
import com.evveza.proplus.TriplePanaActivity;
import com.evveza.proplus.TriplePanaBoxActivity;
import com.evveza.proplus.TwoDigitPanelActivity;
import com.evveza.proplus.UniversalBettingActivity;

import java.io.File;
import java.io.Serializable;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    // Picks which screen's callback receives the click.
    public final int selector;
    /**
     * Typed as Serializable so one field can carry, depending on selector, a String[] of options,
     * a single String, a StringBuilder or a File.
     */
    public final Serializable payload;
    /**
     * The screen instance; its runtime class must be the one that the selector's case casts it to.
     */
    public final Object target;

    public DialogClickHandler(Object obj, Serializable payload, int selector) {
        // Stored as given with no range check, so a bad selector surfaces only through the casts
        // in onClick.
        this.selector = selector;
        this.target = obj;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the list position for item clicks. For dialog buttons it is one of
        // DialogInterface's negative BUTTON_ constants, such as -1 for the positive button.
        switch (this.selector) {
            // Selector 0 passes its String[] of options together with which to the screen's option
            // handler; most of the cases below follow this same shape.
            case 0: {
                String[] options = (String[]) this.payload;
                AllInOneActivity.onOptionSelected((AllInOneActivity) this.target, options, dialogInterface, which);
                return;
            }
            // Selectors 1 through 6 repeat the pattern of 0, each casting target to a different
            // screen class.
            case 1: {
                String[] options = (String[]) this.payload;
                ChoicePanaSpDpTpActivity.onOptionSelected((ChoicePanaSpDpTpActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 2: {
                String[] options = (String[]) this.payload;
                DoublePanaActivity.onOptionSelected((DoublePanaActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 3: {
                String[] options = (String[]) this.payload;
                DoublePanaBoxActivity.onOptionSelected((DoublePanaBoxActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 4: {
                String[] options = (String[]) this.payload;
                DoublePanaBulkActivity.onOptionSelected((DoublePanaBulkActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 5: {
                String[] options = (String[]) this.payload;
                DpMotorActivity.onOptionSelected((DpMotorActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 6: {
                String[] options = (String[]) this.payload;
                OddEvenActivity.onOptionSelected((OddEvenActivity) this.target, options, dialogInterface, which);
                return;
            }
            // Selector 7 also carries a String[], but routes to the onboarding language-confirm
            // callback rather than an option handler.
            case 7:
                OnboardingActivity.onLanguageConfirmClicked((OnboardingActivity) this.target, (String[]) this.payload, dialogInterface, which);
                return;
            case 8: {
                String[] options = (String[]) this.payload;
                PanelGroupActivity.onOptionSelected((PanelGroupActivity) this.target, options, dialogInterface, which);
                return;
            }
            // Selector 9 hands its String[] to the payment web view's app-selected callback, with
            // the same index convention.
            case 9: {
                String[] options = (String[]) this.payload;
                PaymentWebViewActivity.callPaymentAppSelected((PaymentWebViewActivity) this.target, options, dialogInterface, which);
                return;
            }
            // Selectors 10 and 12 carry a single String rather than an array.
            case 10:
                RootDialog.onDialogButtonClicked((RootDialog) this.target, (String) this.payload, dialogInterface, which);
                return;
            // Selector 11 passes its StringBuilder through as-is, without converting it to a
            // String.
            case 11:
                SecurityThreatActivity.onThreatDialogClicked((SecurityThreatActivity) this.target, (StringBuilder) this.payload, dialogInterface, which);
                return;
            case 12:
                SettingsActivity.onSettingsDialogClicked((SettingsActivity) this.target, (String) this.payload, dialogInterface, which);
                return;
            case 13: {
                String[] options = (String[]) this.payload;
                SingleAnkActivity.onOptionSelected((SingleAnkActivity) this.target, options, dialogInterface, which);
                return;
            }
            // Selectors 14, 15, 17 and 24 go to status-selection callbacks whose names differ per
            // screen, but all of them take a String[] and which.
            case 14:
                SingleDigitBoxActivity.statusItemSelected((SingleDigitBoxActivity) this.target, (String[]) this.payload, dialogInterface, which);
                return;
            case 15: {
                String[] options = (String[]) this.payload;
                SingleDigitBulkActivity.onStatusChosen((SingleDigitBulkActivity) this.target, options, dialogInterface, which);
                return;
            }
            // Selectors 16 and 18 through 20 follow the same option-handler shape as 0.
            case 16: {
                String[] options = (String[]) this.payload;
                SinglePanaActivity.onOptionSelected((SinglePanaActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 17: {
                String[] options = (String[]) this.payload;
                SinglePanaBoxActivity.invokeOnStatusSelected((SinglePanaBoxActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 18: {
                String[] options = (String[]) this.payload;
                SinglePanaBulkActivity.onOptionSelected((SinglePanaBulkActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 19: {
                String[] options = (String[]) this.payload;
                SpDpTpActivity.onOptionSelected((SpDpTpActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 20: {
                String[] options = (String[]) this.payload;
                SpMotorActivity.onOptionSelected((SpMotorActivity) this.target, options, dialogInterface, which);
                return;
            }
            // Selectors 21 and 22 both target the splash screen, so only the payload type tells
            // them apart: a String for the update prompt, a File for the install-permission
            // prompt.
            case 21:
                SplashActivity.onSimpleUpdateClicked((SplashActivity) this.target, (String) this.payload, dialogInterface, which);
                return;
            case 22:
                SplashActivity.onSimpleInstallPermissionClicked((SplashActivity) this.target, (File) this.payload, dialogInterface, which);
                return;
            // Selectors 23 and 25 are option handlers again; 24 is a status callback.
            case 23: {
                String[] options = (String[]) this.payload;
                TriplePanaActivity.onOptionSelected((TriplePanaActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 24: {
                String[] options = (String[]) this.payload;
                TriplePanaBoxActivity.onStatusSelected((TriplePanaBoxActivity) this.target, options, dialogInterface, which);
                return;
            }
            case 25: {
                String[] options = (String[]) this.payload;
                TwoDigitPanelActivity.onOptionSelected((TwoDigitPanelActivity) this.target, options, dialogInterface, which);
                return;
            }
            // Every selector not listed above, including negatives and anything above 25, lands
            // here. Here target is cast to the universal betting screen, so a wrong selector fails
            // only at that cast.
            default: {
                String[] options = (String[]) this.payload;
                UniversalBettingActivity.onOptionSelected((UniversalBettingActivity) this.target, options, dialogInterface, which);
                return;
            }
        }
    }
}
