/*
 * Declares an empty class with no fields or methods.
 */
package com.xyz.rtmobi.fragments;

public class Setting {
}
