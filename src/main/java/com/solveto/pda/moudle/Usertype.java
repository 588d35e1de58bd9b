/*
 * Carries a single package-private int id with no accessors.
 */
package com.solveto.pda.moudle;

public class Usertype {
int id;
}
