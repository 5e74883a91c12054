package cn.rongcloud.rce.lib.model;

/**
 * Result of POST /user/register (passed through).
 */
public class RegisterInfo {

}
