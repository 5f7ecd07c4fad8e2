/*
 * Declares a second activity class that inherits all of SplashActivity's behaviour without
 * overriding anything.
 */
package com.alnora.yndl;

public class SplashActivityLandscape extends SplashActivity {

}
