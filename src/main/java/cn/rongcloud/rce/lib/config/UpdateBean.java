package cn.rongcloud.rce.lib.config;

/**
 * Answer of the admin app-version request (OrganizationTask.getNewUpdate); no field of it is read.
 */
public class UpdateBean {
}
