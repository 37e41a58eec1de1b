/*
 * Groups constants in nested holder classes that, like the outer class, have private constructors
 * and cannot be instantiated; ThemeAttrs is the only one with a member, a public int array.
 */
package com.evveza.proplus;

public final class ResourceIds {
    private ResourceIds() {
        // Prevent instantiation
    }

    public static final class ResourceGroupA {
        private ResourceGroupA() {
        }
    }

    public static final class ResourceGroupB {
        private ResourceGroupB() {
        }
    }

    public static final class ResourceGroupC {
        private ResourceGroupC() {
        }
    }

    public static final class ResourceGroupD {
        private ResourceGroupD() {
        }
    }

    public static final class ResourceGroupE {
        private ResourceGroupE() {
        }
    }
    
    public static final class ResourceGroupF {
        private ResourceGroupF() {
        }
    }
    
    public static final class ResourceGroupG {
        private ResourceGroupG() {
        }
    }

    public static final class ResourceGroupH {
        private ResourceGroupH() {
        }
    }

    public static final class ResourceGroupI {
        private ResourceGroupI() {
        }
    }

    public static final class ResourceGroupJ {
        private ResourceGroupJ() {
        }
    }

    public static final class ResourceGroupK {
        private ResourceGroupK() {
        }
    }

    public static final class ResourceGroupL {
        private ResourceGroupL() {
        }
    }

    /**
     * Theme attribute IDs.
     */
    public static final class ThemeAttrs {
        /**
         * Seven ids kept in declared order; code that reads them by index relies on that order,
         * and final fixes only the array reference, not its elements.
         */
        public static final int[] themeAttrIds = {
            2130969522,
            2130969523,
            2130969524,
            2130969525,
            2130969526,
            2130969527,
            2130969528
        };

        private ThemeAttrs() {
        }
    }

    public static final class ResourceGroupN {
        private ResourceGroupN() {
        }
    }
}
