/*
 * Empty class with no fields or methods of its own.
 */
package com.vellavik.dwzb.model;

public class GiftLevelModel {
}
