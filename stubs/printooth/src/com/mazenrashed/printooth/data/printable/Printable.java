// Stand-in for the Printooth Bluetooth printer library, which no registry here serves: written from
// the app's calls.
package com.mazenrashed.printooth.data.printable;

/**
 * Something the printer prints. The stand-in prints text only.
 */
public interface Printable {

    /**
     * Text only, where the library's printables produce printer command bytes.
     */
    String getText();
}
