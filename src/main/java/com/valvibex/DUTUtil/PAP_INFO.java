/*
 * Declares an empty Cloneable type with no fields or methods of its own.
 */
package com.valvibex.DUTUtil;

public class PAP_INFO implements Cloneable{
}
