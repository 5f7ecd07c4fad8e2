/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.alnora.yndl.service;

public class BaiduLocation {
}
