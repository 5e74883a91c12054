package cn.rongcloud.rce.lib.model;

/**
 * Result of GET /user/get_image_token (passed through).
 */
public class MediaTokenInfo {

}
