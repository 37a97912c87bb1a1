/*
 * Holds three sort spelling strings, each starting empty, not null.
 */
package com.belmetro.country;

public class CountrySortToken {
    //简拼
    public String simpleSpell = "";
    //全拼
    public String wholeSpell = "";
    //汉字
    public String chName = "";

    public CountrySortToken() {
    }
}
