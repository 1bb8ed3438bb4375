/*
 * Holds four private static int fields, each starting at zero.
 */
package calnelin.buildinfo;

public final class PenConstants {

    private static int valueA;
    private static int valueB;
    private static int valueC;
    private static int valueD;
}
