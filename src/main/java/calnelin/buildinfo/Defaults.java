/*
 * Declares an empty final class with no fields or methods.
 */
package calnelin.buildinfo;

public final class Defaults {

}
