/*
 * Declares an empty class with no members or behavior.
 */
package kr.co.calnevik.mobile;

public class Readme {}
