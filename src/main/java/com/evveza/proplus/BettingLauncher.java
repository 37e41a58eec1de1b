/*
 * Opens UniversalBettingActivity for a chosen panel and market, so callers never build the Intent
 * themselves. Each of the 31 shortcut methods forwards to launchPanel with one fixed
 * PanelType.Panel constant. The activity receives the constant's name() under "panel_type" and the
 * market name under "market_name", so these keys must stay in step with what the activity reads.
 */
package com.evveza.proplus;

import android.content.Context;
import android.content.Intent;

public class BettingLauncher {

    /**
     * panelType must not be null, since name() is called on it; a null marketName is simply stored
     * as a null extra. Callers should pass an Activity context, because starting an activity from
     * another context without FLAG_ACTIVITY_NEW_TASK, which this Intent lacks, throws.
     */
    public static void launchPanel(Context context, PanelType.Panel panelType, String marketName) {
        Intent intent = new Intent(context, UniversalBettingActivity.class);
        // Sends the constant's name as a string rather than the enum value; for example,
        // launchDpMotor puts "DP_MOTOR". Renaming a constant therefore changes what the activity
        // receives.
        intent.putExtra("panel_type", panelType.name());
        intent.putExtra("market_name", marketName);
        context.startActivity(intent);
    }

    /**
     * The shortcuts differ only in the constant they pass. Adding a panel means a new constant in
     * PanelType.Panel and, if wanted, a shortcut here.
     */
    public static void launchAllInOne(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.ALL_IN_ONE, marketName);
    }
    public static void launchChoicePanaSpDp(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.CHOICE_PANA_SP_DP, marketName);
    }
    public static void launchDigitBaseJodi(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.DIGIT_BASE_JODI, marketName);
    }
    public static void launchDoublePana(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.DOUBLE_PANA, marketName);
    }
    public static void launchDoublePanaBox(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.DOUBLE_PANA_BOX, marketName);
    }
    public static void launchDoublePanaBulk(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.DOUBLE_PANA_BULK, marketName);
    }
    public static void launchDpMotor(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.DP_MOTOR, marketName);
    }
    public static void launchFamilyJodi(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.FAMILY_JODI, marketName);
    }
    public static void launchFullSangam(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.FULL_SANGAM, marketName);
    }
    public static void launchFullSangamFamily(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.FULL_SANGAM_FAMILY, marketName);
    }
    public static void launchHalfSangamClose(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.HALF_SANGAM_CLOSE, marketName);
    }
    /**
     * The A and B variants are separate constants, so the activity sees "HALF_SANGAM_FAMILY_A" and
     * "HALF_SANGAM_FAMILY_B" as distinct panel types.
     */
    public static void launchHalfSangamFamilyA(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.HALF_SANGAM_FAMILY_A, marketName);
    }
    public static void launchHalfSangamFamilyB(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.HALF_SANGAM_FAMILY_B, marketName);
    }
    public static void launchHalfSangamOpen(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.HALF_SANGAM_OPEN, marketName);
    }
    public static void launchJodiBulk(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.JODI_BULK, marketName);
    }
    public static void launchJodiDigit(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.JODI_DIGIT, marketName);
    }
    public static void launchJodiDigitBox(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.JODI_DIGIT_BOX, marketName);
    }
    public static void launchOddEven(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.ODD_EVEN, marketName);
    }
    public static void launchPanelFamilyGroup(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.PANEL_FAMILY_GROUP, marketName);
    }
    public static void launchRedBracket(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.RED_BRACKET, marketName);
    }
    public static void launchSingleAnk(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.SINGLE_ANK, marketName);
    }
    /**
     * Bulk variants are separate constants too: this sends "SINGLE_ANK_BULK", not "SINGLE_ANK".
     */
    public static void launchSingleAnkBulk(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.SINGLE_ANK_BULK, marketName);
    }
    public static void launchSingleDigitBox(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.SINGLE_DIGIT_BOX, marketName);
    }
    public static void launchSinglePana(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.SINGLE_PANA, marketName);
    }
    public static void launchSinglePanaBox(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.SINGLE_PANA_BOX, marketName);
    }
    public static void launchSinglePanaBulk(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.SINGLE_PANA_BULK, marketName);
    }
    public static void launchSpDpTp(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.SP_DP_TP, marketName);
    }
    public static void launchSpMotor(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.SP_MOTOR, marketName);
    }
    public static void launchTriplePana(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.TRIPLE_PANA, marketName);
    }
    public static void launchTriplePanaBox(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.TRIPLE_PANA_BOX, marketName);
    }
    /**
     * Last of the shortcuts, which are ordered alphabetically by method name, so a missing or
     * duplicated panel is easy to spot.
     */
    public static void launchTwoDigitPanel(Context context, String marketName) {
        launchPanel(context, PanelType.Panel.TWO_DIGIT_PANEL, marketName);
    }
}
