/*
 * Holds five private static int fields, each starting at zero.
 */
package calnelin.buildinfo;

public final class SizeConstants {

    private static int sizeA;
    private static int sizeB;
    private static int sizeC;
    private static int sizeD;
    private static int sizeE;
}
