// Stand-in for the Printooth Bluetooth printer library, which no registry here serves: written from
// the app's calls.
package com.mazenrashed.printooth.data.printer;

/**
 * The printer settings the app names, with their ESC/POS values. The stand-in printer does not use
 * them.
 */
public class DefaultPrinter {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public int getALIGNMENT_CENTER() {
            return 1;
        }

        public int getCHARCODE_PC858() {
            return 19;
        }

        public int getEMPHASIZED_MODE_BOLD() {
            return 8;
        }

        public int getFONT_SIZE_LARGE() {
            return 48;
        }
    }
}
