/*
 * Empty base type for host capability interfaces, so castTo can target them.
 */
package it.open.androidlab.activity.base;

public interface Marker {}
