/*
 * Defines a package-private class whose constructor prints a string variable assigned null.
 */
package syrenia.remote.ip;

class CoverityIsAPain {
    CoverityIsAPain() {
        String s = null;
        // Deliberately dereferences null
        System.out.println(s.toString());
    }
}
