/*
 * Pairs two public mutable strings, which stay empty unless the two-argument constructor sets
 * them.
 */
package calnelin.weike.bluetooth;

public final class StringPair {
    public String first = "";
    public String second = "";

    public StringPair() // constructor for "nil" string pair
    {
        first = "";
        second = "";
    }

    public StringPair(String f, String s) {
        first = f;
        second = s;
    }
}
