/*
 * Declares an empty class with no members or behavior.
 */
package com.obsalor.nurse.app

class STU
