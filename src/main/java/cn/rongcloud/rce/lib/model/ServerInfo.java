package cn.rongcloud.rce.lib.model;

/**
 * Result of GET /misc/version (passed through).
 */
public class ServerInfo {

}
