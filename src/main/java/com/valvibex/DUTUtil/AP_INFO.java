/*
 * Declares an empty type marked Cloneable, with no fields or methods.
 */
package com.valvibex.DUTUtil;

public class AP_INFO implements Cloneable{
}
