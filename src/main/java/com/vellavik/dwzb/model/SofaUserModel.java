/*
 * Adds nothing to UserModel; it only gives these users their own type.
 */
package com.vellavik.dwzb.model;

public class SofaUserModel extends UserModel {
}
