/*
 * Public-field holder of times as a String and currentTimes as an int.
 */
package com.vellavik.dwzb.model;

public class PrizesTimes {
    public String times;
    public int currentTimes;
}
