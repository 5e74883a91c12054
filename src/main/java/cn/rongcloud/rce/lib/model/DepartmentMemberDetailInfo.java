package cn.rongcloud.rce.lib.model;

/**
 * A member of a department as GET /departments/{id}/members/{uid} returns it (passed through).
 */
public class DepartmentMemberDetailInfo {

}
