/*
 * Adds nothing to RespLoginInfo; it only gives this response its own type.
 */
package com.vellavik.dwzb.model;

public class ResetPwdRsp extends RespLoginInfo {
}
