/*
 * Global build switches; release is computed once, from debug's starting value.
 */
package it.open.androidlab.flags;

public abstract class Flags {

    public static boolean debug = false;
    public static boolean trace = false;
    public static boolean release = !debug;
}
