/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.belmetro.activity;

public class AskUrl {
}
