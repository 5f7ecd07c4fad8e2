/*
 * Landscape-named subclass of DetailActivity that adds no members and inherits all behaviour.
 */
package com.alnora.yndl.total;

public class DetailActivityLandscape extends DetailActivity {
}
