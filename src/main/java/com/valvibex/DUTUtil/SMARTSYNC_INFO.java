/*
 * Declares an empty type marked Cloneable, with no fields or methods.
 */
package com.valvibex.DUTUtil;

public class SMARTSYNC_INFO implements Cloneable{
}
