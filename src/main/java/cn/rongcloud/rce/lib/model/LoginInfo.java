/*
 * Holds the result of a login as deserialized data: a token, a raw user type number, staff
 * details, login status entries, permission lists and retry figures. Gson annotations map the keys
 * staff and 3rd_auth_info onto differently named fields. Getters mostly return fields unchanged,
 * while getUserType converts the stored number on each call and getMobileAccess reads through the
 * staff details.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginInfo {
    private List<LoginStatusEntity> login_status;
    private String token;
    private int user_type;
    @SerializedName("staff")
    private StaffInfo staffInfo;
    @SerializedName("3rd_auth_info")
    private String otherPartyAuthInfo;

    /**
     * Starts at -1. The class has an implicit no-argument constructor that Gson can run, so -1
     * remains whenever the response lacks this key.
     */
    private int password_security = -1;

    private long retry_count;
    private long unlock_expired_time;
    /**
     * Public fields that also have getters and setters, so they may be read or replaced either
     * way.
     */
    public List<String> teamPermissions;
    public List<String> startMeeting;

    public List<String> getTeamPermissions() {
        return teamPermissions;
    }

    public void setTeamPermissions(List<String> teamPermissions) {
        this.teamPermissions = teamPermissions;
    }

    public List<String> getStartMeeting() {
        return startMeeting;
    }

    public void setStartMeeting(List<String> startMeeting) {
        this.startMeeting = startMeeting;
    }

    public List<LoginStatusEntity> getLoginStatus() {
        return login_status;
    }

    public long getUnlockExpiredTime() {
        return unlock_expired_time;
    }

    public long getRetryCount() {
        return retry_count;
    }


    public String getToken() {
        return token;
    }

    public StaffInfo getStaffInfo() {
        return staffInfo;
    }

    public UserType getUserType() {
        return UserType.valueOf(user_type);
    }

    public int getPwdSecurity() {
        return password_security;
    }

    public boolean getMobileAccess() {
        // Requires staffInfo to be non-null, or this throws NullPointerException. It returns true
        // only when the staff value equals 1, and any other value gives false.
        return staffInfo.getMobileAccess() == 1;
    }

    public String getOtherPartyAuthInfo() {
        return otherPartyAuthInfo;
    }

    public void setOtherPartyAuthInfo(String otherPartyAuthInfo) {
        this.otherPartyAuthInfo = otherPartyAuthInfo;
    }

    /**
     * type and targetId are set only through the constructor and have no getters; value and
     * updateDt can be replaced later through their setters.
     */
    public static class LoginStatusEntity {
        private int type;
        private String targetId;
        private String title;
        private String value;
        private long updateDt;

        public LoginStatusEntity(int type, String targetId, String title, String value, long updateDt) {
            this.type = type;
            this.targetId = targetId;
            this.title = title;
            this.value = value;
            this.updateDt = updateDt;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public long getUpdateDt() {
            return updateDt;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setUpdateDt(long updateDt) {
            this.updateDt = updateDt;
        }


    }

}
