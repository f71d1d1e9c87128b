/*
 * Adds nothing to UserModel; it only gives ranking entries their own type.
 */
package com.vellavik.dwzb.model;

public class UserRankList extends UserModel {
}
