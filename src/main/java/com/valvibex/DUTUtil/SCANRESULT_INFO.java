/*
 * Declares an empty type marked Cloneable, with no fields or methods.
 */
package com.valvibex.DUTUtil;

public class SCANRESULT_INFO implements Cloneable{
}
