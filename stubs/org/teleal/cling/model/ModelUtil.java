/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.ModelUtil (Cling is not served).
 */
package org.teleal.cling.model;

public class ModelUtil {

    /** This build never runs on the emulator's network. */
    public static final boolean ANDROID_EMULATOR = false;
}
