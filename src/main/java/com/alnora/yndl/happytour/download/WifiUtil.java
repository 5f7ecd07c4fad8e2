/*
 * Declares a utility class that has no fields or methods.
 */
package com.alnora.yndl.happytour.download;

public class WifiUtil {

}
