/*
 * Gson maps the JSON answer onto these fields by their @SerializedName keys, or by the plain field
 * name where none is given. Because the nested objects are created in field initializers, a key
 * that is absent leaves them non-null, while the String fields stay null. The nested classes group
 * the feature flags, the media limit and the conversation setting. Most are read through getters,
 * but Features has none and is read by FeatureConfigManager through package access.
 */
package cn.rongcloud.rce.lib.config;

import cn.rongcloud.rce.lib.config.model.Password;
import cn.rongcloud.rce.lib.config.model.RongIMInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Result of GET /configuration/all. Parts the server leaves out keep their empty defaults.
 */
public class ConfigInfo {

    /**
     * Absent flags stay false because Features has no initial values of its own.
     */
    private Features features = new Features();
    private Password password = new Password();
    @SerializedName("rong_im")
    private RongIMInfo rongIM = new RongIMInfo();
    @SerializedName("media_server")
    private MediaServerInfo mediaServer = new MediaServerInfo();
    /**
     * This field and the two robot ids have no default object, so they are null until the server
     * sends them.
     */
    @SerializedName("public_key")
    private String publicKey;
    @SerializedName("file_transfer_robot_id")
    private String fileTransferRobotId;
    @SerializedName("approval_robot_id")
    private String approvalRobotId;
    @SerializedName("conversation_setting")
    private ConversationSetting conversationSetting = new ConversationSetting();

    public Features getFeatures() {
        return features;
    }

    public Password getPassword() {
        return password;
    }

    public RongIMInfo getRongIM() {
        return rongIM;
    }

    public MediaServerInfo getMediaServer() {
        return mediaServer;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getFileTransferRobotId() {
        return fileTransferRobotId;
    }

    public String getApprovalRobotId() {
        return approvalRobotId;
    }

    public ConversationSetting getConversationSetting() {
        return conversationSetting;
    }

    public static class Features {
        @SerializedName("lock_account")
        boolean lockAccount;
        @SerializedName("water_mark_enable")
        boolean waterMarkEnable;
        @SerializedName("sms_enable")
        boolean smsEnable;
        boolean registration;
        @SerializedName("org_structure")
        boolean orgStructure;
    }

    public static class MediaServerInfo {
        /**
         * Stays 0 when the server omits max_size.
         */
        @SerializedName("max_size")
        private int maxSize;

        public int getMaxSize() {
            return maxSize;
        }
    }

    public static class ConversationSetting {
        @SerializedName("conversation_status")
        private boolean conversationStatus;

        public boolean isConversationStatus() {
            return conversationStatus;
        }
    }
}
