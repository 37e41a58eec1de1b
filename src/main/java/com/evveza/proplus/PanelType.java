package com.evveza.proplus;

/**
 * The betting panels (games). A panel travels between screens as its name() under the
 * "panel_type" extra.
 */
public class PanelType {

    public enum Panel {
        SINGLE_DIGIT_BOX("Single Digit BOX"),
        JODI_DIGIT_BOX("Jodi Digit BOX"),
        SINGLE_PANA_BOX("Single Pana BOX"),
        DOUBLE_PANA_BOX("Double Pana BOX"),
        TRIPLE_PANA_BOX("Triple Pana BOX"),
        ALL_IN_ONE("All In One"),
        SINGLE_ANK("Single Ank"),
        SINGLE_ANK_BULK("Single Ank Bulk"),
        ODD_EVEN("ODD EVEN"),
        RED_BRACKET("Red Bracket"),
        JODI_DIGIT("Jodi Digit"),
        JODI_BULK("Jodi Bulk"),
        FAMILY_JODI("Family Jodi (Group)"),
        DIGIT_BASE_JODI("Digit Base Jodi"),
        SINGLE_PANA("Single Pana"),
        SINGLE_PANA_BULK("Single Pana Bulk"),
        DOUBLE_PANA("Double Pana"),
        DOUBLE_PANA_BULK("Double Pana Bulk"),
        TRIPLE_PANA("Triple Pana"),
        PANEL_FAMILY_GROUP("Panel Family Group"),
        SP_DP_TP("SP-DP-TP"),
        CHOICE_PANA_SP_DP("Choice Pana SP-DP"),
        SP_MOTOR("SP Motor"),
        DP_MOTOR("DP Motor"),
        TWO_DIGIT_PANEL("Two Digit Panel (CP Panel)"),
        FULL_SANGAM("Full Sangam"),
        HALF_SANGAM_OPEN("Half Sangam - Open"),
        HALF_SANGAM_CLOSE("Half Sangam - Close"),
        HALF_SANGAM_FAMILY_A("Half Sangam Family A"),
        HALF_SANGAM_FAMILY_B("Half Sangam Family B"),
        FULL_SANGAM_FAMILY("Full Sangam Family");

        /** The name PanelListActivity shows on the game's card. */
        public final String title;

        Panel(String title) {
            this.title = title;
        }

        /**
         * Games that need both halves of the result (jodi and sangam): placed before the open
         * result only, with no OPEN/CLOSE choice.
         */
        public boolean isBothHalves() {
            switch (this) {
                case JODI_DIGIT: case JODI_DIGIT_BOX: case JODI_BULK: case RED_BRACKET:
                case FAMILY_JODI: case DIGIT_BASE_JODI: case FULL_SANGAM: case HALF_SANGAM_OPEN:
                case HALF_SANGAM_CLOSE: case HALF_SANGAM_FAMILY_A: case HALF_SANGAM_FAMILY_B:
                case FULL_SANGAM_FAMILY:
                    return true;
                default:
                    return false;
            }
        }
    }
}
