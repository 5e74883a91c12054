package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.UserType;
import io.rong.imkit.widget.cache.RongCache;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTask extends ITask {
    public interface GroupActionObserver {
        void onDismissed(GroupNotifyMessage groupNotifyMessage);
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the singleton is created
     * lazily, and JVM class initialization makes that creation thread-safe without locking.
     */
    private static class SingleTonHolder {
        private static GroupTask sIns = new GroupTask();
    }

    /**
     * A private constructor leaves getInstance as the only way to obtain the shared instance.
     */
    private GroupTask() {
    }

    public static GroupTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /*接口 path*/
    private static final String GROUP_SEARCH = "/groups/search";
    /**
     * The arguments are filled in order as offset, limit and type. The two %d slots need integral
     * values, because String.format throws IllegalFormatConversionException for any other type.
     */
    private static final String GROUP_LIST = "/groups/mine?offset=%d&limit=%d&type=%s";
    private static final String GROUP_INFO = "/groups/%s";
    private static final String GROUP_MEMBER_LIST = "/groups/%s/members";
    private static final String GROUP_CLEAR_APPROVAL_LIST = "/groups/clear_receiver";
    private static final String GROUP_GET_RECEIVERS = "/groups/receivers";
    /**
     * The two %s slots are filled in argument order, so swapping the arguments builds a different
     * path without raising an error.
     */
    private static final String GROUP_PASS_APPROVAL = "/groups/%s/approve_receiver/%s";
    private static final String GROUP_JOIN = "/groups/%s/join";
    private static final String GROUP_CREATE = "/groups";
    private static final String GROUP_DELETE = "/groups/%s";
    private static final String GROUP_INVITE = "/groups/%s/invite";
    private static final String GROUP_QUIT = "/groups/%s/quit";
    private static final String GROUP_MEMBER = "/groups/%s/members/%s";
    private static final String GROUP_REMOVE_MEMBER = "/groups/%s/remove";
    private static final String GROUP_JOIN_STATUS = "/groups/%s/receiver";
    private static final String GROUP_JOIN_RECEIVER_UNREAD_COUNT = "/groups/receiver_unread";
    private static final String GROUP_CLEAR_APPROVE_UNREAD_COUNT = "/groups/clear_receiver_unread";
    private static final String GROUP_GET_NOTICE = "/groups/%s/notice";
    private static final String GROUP_CLEAR_NOTICE = "/groups/%s/notice/delete";
    private static final String GROUP_NOTICE_PUBLISH = "/groups/%s/notice/publish";
    private static final String GROUP_UPDATE_ALIAS = "/groups/%s/members/%s/alias";
    private static final String GROUP_TRANSFER_OWNER = "/groups/%s/transfer_manager";
    private static final String GROUP_UPDATE_NAME = "/groups/%s/name";
    private static final String GROUP_UPDATE_PERMISSION = "/groups/%s/permission";
    private static final String GROUP_UPDATE_PORTRAIT = "/groups/%s/portrait";
    /**
     * These three paths are identical, so the constant name is the only thing that tells the
     * actions apart.
     */
    private static final String FAV_GROUP_DELETE = "/favgroups";
    private static final String FAV_GROUP_ADD = "/favgroups";
    private static final String FAV_GROUP_LIST = "/favgroups";
    private static final String GROUP_SET_MEMBER_MUTE_STATUS = "/groups/%s/gag/set_member_mute";
    private static final String GROUP_SET_ALL_MUTE_STATUS = "/groups/%s/gag/set_all_mute";

    private static final String BE_KICKED_FROM_GROUP = "be_kicked_from_group";

    private static final String generateGroupPortrait = "generateGroupPortrait";
    private static final String updateGroupInfo = "updateAndPostGroupInfo";

    private static final int GROUP_PORTRAIT_COMPOSITE_MAX_NUMBER = 9;
    private static final int GROUP_PORTRAIT_SIZE = 75;
    private UserType curUserType;
    private long favGroupVersion;
    private List<GroupActionObserver> observerList;
    private long connectedTime = 0L;
    private boolean updateing = false;
    int requestNum = 0;
    private List<String> removedGroupIdArray = new ArrayList<>();
    private Map<String, GroupInfo.GroupType> groupTypeMap = new HashMap<>();
    private RongCache<String, String> groupRequestCache = new RongCache<>(20);
}
