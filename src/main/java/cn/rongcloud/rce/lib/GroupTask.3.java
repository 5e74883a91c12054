package cn.rongcloud.rce.lib;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import cn.rongcloud.common.manager.ThreadManager;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CreateGroupResultInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupJoinStatusInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.cache.RongCache;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 定义分组功能的服务
 *
 */
public class GroupTask extends ITask {
	int requestNum = 0;
    private long favGroupVersion;
    private UserType curUserType;

    private List<String> removedGroupIdArray = new ArrayList<String>();
    private Map<String, GroupInfo.GroupType> groupTypeMap = new HashMap<String, GroupInfo.GroupType>();

    private RongCache<String, String> groupRequestCache = new RongCache<>(20);

    void requestFinish() {
    	requestNum++;
    }

    private void setItemNotificationStatus(final Conversation.ConversationType conversationType
            , final String targetId, final Conversation.ConversationNotificationStatus notificationStatus) {
    	// The interval equals the total time, so onTick does nothing useful and the call happens
    	// once, after 100 ms. The timer's handler runs on the calling thread's Looper.
    	new CountDownTimer(100,100) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Log.e("WMMZITASK","setNotificationStatus onFinish,value:"
						+ notificationStatus + ",targetId:" + targetId);
				RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, notificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
						Log.e("WMMZITASK","setNotificationStatus onSuccess,value:"
								+ notificationStatus + ",targetId:" + targetId);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Log.e("WMMZITASK","setNotificationStatus onError: " + errorCode
								+ ",targetId:" + targetId);
						// Only RC_SETTING_SYNC_FAILED is retried, each time after another 100 ms,
						// for as long as that error repeats. Other errors are only logged.
						if (errorCode == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
							setItemNotificationStatus(conversationType,targetId,notificationStatus);
						}
					}
				});
			}
		}.start();
    }

	private void setItemTopStatus(final Conversation.ConversationType conversationType
			, final String targetId, final boolean isTop, final boolean needCreate) {
		// Same pattern as the notification setter, with a 200 ms delay. Only
		// RC_SETTING_SYNC_FAILED is retried.
		new CountDownTimer(200,200) {
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Log.e("WMMZITASK","setTop onFinish,value:" + isTop + ",targetId:" + targetId);
				RongIM.getInstance().setConversationToTop(conversationType, targetId, isTop, needCreate, new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean aBoolean) {
						Log.e("WMMZITASK","setTop onSuccess,value:" + isTop
								+ ",targetId:" + targetId);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Log.e("WMMZITASK","setTop onError: " + errorCode
								+ ",targetId:" + targetId);
						if (errorCode == RongIMClient.ErrorCode.RC_SETTING_SYNC_FAILED) {
							setItemTopStatus(conversationType,targetId,isTop,needCreate);
						}
					}
				});
			}
		}.start();
	}

    /**
     * Synchronized, so two callbacks for the same group cannot interleave the cache check with the
     * portrait delete. The new portrait URI is set only on the passed object and is not written
     * back to the database here.
     */
    private synchronized void replaceGroupPortrait(final GroupInfo groupInfo) {
        String cachedVersion = groupRequestCache.get("generateGroupPortrait" + groupInfo.getId());
        RceLog.d("WMMZITASK", "replaceGroupPortrait :" + groupInfo.getId() + ", v = " + cachedVersion
                + ", groupVersion = " + groupInfo.getVersion());
        // 记录首次请求生成头像时的群版本
        if (cachedVersion == null) {
            // Only the version seen on the first request is kept. Later calls for the same group
            // never overwrite it. Example: a first call for group g1 at version 3 stores "3", and
            // a later call at version 5 still leaves "3".
            groupRequestCache.put("generateGroupPortrait" + groupInfo.getId(), "" + groupInfo.getVersion());
        }
        // The local portrait is deleted before regeneration starts, so the group has no portrait
        // until generation succeeds. On failure it stays without one.
        PortraitUtils.deleteGroupPortrait(groupInfo.getId());
        generateAndRefreshGroupPortrait(groupInfo, new SimpleResultCallback<Uri>() {
            @Override
            public void onSuccessOnUiThread(Uri uri) {
                groupInfo.setPortraitUrl(uri.toString());
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
            }
        });
    }

    private void updateAndPostGroupName(String groupId, String name) {
        // The row is read before updateGroupName, so groupInfo holds the old name. If the portrait
        // exists, the IM cache is refreshed with the new name directly. Otherwise the stale copy
        // gets the new name and goes through updateAndPostGroupInfo. A missing row leads to a full
        // server fetch.
        GroupInfo groupInfo = getGroupInfoFromDb(groupId);
        updateGroupName(groupId, name);
        if (groupInfo != null && isGroupPortraitExist(groupInfo.getPortraitUrl())) {
            Group group = new Group(groupId, name, Uri.parse(groupInfo.getPortraitUrl()));
            IMTask.IMKitApi.refreshGroupInfoCache(group);
        } else {
            if (groupInfo != null) {
                groupInfo.setName(name);
            }
            updateAndPostGroupInfo(groupId, groupInfo);
        }
        RceLog.i("WMMZITASK", "GroupTask-updateAndPostGroupName-postNameChangeEvent:" + name);
        // The name event is posted in every branch, including when no local row exists.
        EventBus.getDefault().post(new Event.GroupUpdateNameEvent(name));
    }

    public void updateAndPostGroupPortrait(final String groupId) {
        RceLog.d(" updateAndPostGroupPortrait ", "group value:" + groupId);
        // This uses the overload that also fetches members. Failure is only logged, and the IM
        // cache keeps its old entry.
        getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                Group group = new Group(groupId, groupInfo.getName(), Uri.parse(groupInfo.getPortraitUrl()));
                IMTask.IMKitApi.refreshGroupInfoCache(group);
                RceLog.d(" updateAndPostGroupPortrait success", "group value:" + groupInfo.toString());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e("WMMZITASK", "updateGroupPortrait " + errorCode);
                RceLog.d(" updateAndPostGroupPortrait failed", "value:" + errorCode);
            }
        });
    }

    private void getGroupManagerFromServer(final String groupId) {
        getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                // Only the manager id is written here. The event passes true alongside the group
                // info.
                updateGroupManagerToDb(groupInfo.getId(), groupInfo.getManagerId());
                EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo, true));
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.e("WMMZITASK", "getGroupManagerFromServer " + errorCode);
            }
        });
    }

    private void updateAndPostGroupInfo(String groupId, boolean isRequestMembers, GroupInfo groupInfo) {
        updateAndPostGroupInfoBase(groupId, null, isRequestMembers, groupInfo);
    }

    private void updateAndPostGroupInfo(String groupId, GroupInfo groupInfo) {
        updateAndPostGroupInfoBase(groupId, null, true, groupInfo);
    }

    /**
     * With no local info, the version query is -1. A local groupInfo triggers no network request;
     * only a missing portrait is regenerated, and an existing one is left alone. Server failures
     * are ignored.
     */
    private void updateAndPostGroupInfoBase(final String groupId, final Message message, boolean isRequestMember,
            final GroupInfo groupInfo) {
        new HashMap<String, String>();
        int version;
        if (groupInfo != null) {
            version = groupInfo.getVersion();
        } else {
            version = -1;
        }
        Map<String, String> queries = new HashMap<>();
        queries.put("version", "" + version);
        RceLog.i("WMMZITASK", "updateAndPostGroupInfo : groupId = " + groupId + ", groupInfo = " + groupInfo
                + ", v1 = null, v2 = " + version);
        if (groupInfo == null) {
            getGroupInfoFromServer(groupId, queries, isRequestMember, new Callback<GroupInfo>() {
                @Override
                public void onSuccess(GroupInfo serverGroupInfo) {
                    if (!isGroupPortraitExist(serverGroupInfo.getPortraitUrl())) {
                        replaceGroupPortrait(serverGroupInfo);
                    } else {
                        Group group = new Group(groupId, serverGroupInfo.getName(), Uri.parse(serverGroupInfo.getPortraitUrl()));
                        IMTask.IMKitApi.refreshGroupInfoCache(group);
                    }
                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                }
            });
        } else if (!isGroupPortraitExist(groupInfo.getPortraitUrl())) {
            replaceGroupPortrait(groupInfo);
        }
    }

    @Override
    public void onPrepareSyncData(UserType curUserType, final SyncDataResultCallback callback) {
        // Without a database the sync is reported at once as UNKNOWN, with version 0, and nothing
        // else runs.
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "onPrepareSyncData db is not init");
            taskDispatcher.handleSyncResult(callback, this, 0L, RceErrorCode.UNKNOWN);
            return;
        }
        this.curUserType = curUserType;
        favGroupVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.FAV_GROUP);
        getFavGroupsFromServer(favGroupVersion,new Callback<List<FavGroupInfo>>() {
            @Override
            public void onSuccess(List<FavGroupInfo> favGroupInfos) {
                if (favGroupInfos != null) {
                    RceLog.d("WMMZITASK", "getFavGroups : favGroupSize = " + favGroupInfos.size());
                    for (FavGroupInfo groupInfo : favGroupInfos) {
                        // 刷新收藏中的群信息并更新数据库
                        getGroupInfoFromServer(groupInfo.getId(), null, null);
                    }
                }
                // 以获取群成功作为初始化完成的标志
                taskDispatcher.handleSyncResult(callback, GroupTask.this, favGroupVersion, RceErrorCode.SUCCESS);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                RceLog.w("WMMZITASK", "FavGroups : " + errorCode);
                // 以获取群信息失败，则本地数据可能不完整，以此作为初始化完成的标志
                taskDispatcher.handleSyncResult(callback, GroupTask.this, favGroupVersion, errorCode);
            }
        });
        // This starts right after the favourite request is sent and does not wait for its result.
        // Both run concurrently.
        syncLocalGroupInfo();
    }

    public void createGroup(final String groupName, final String portraitUrl, List<String> memberIds, final SimpleResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", groupName);
        params.put("portrait_url", portraitUrl);
        params.put("member_ids", memberIds);
        // The group type is sent as the enum ordinal, so the value depends on the declaration
        // order of GroupType. Reordering its constants changes what the server receives.
        params.put("type", GroupInfo.GroupType.CUSTOM.ordinal());
        taskDispatcher.getHttpClientHelper().post("/groups", params, new HttpClientHelper.Callback<CreateGroupResultInfo>() {
            @Override
            public void onSuccess(CreateGroupResultInfo info) {
                String groupId = info.getId();
                // 抓取新创建的群的相关信息并更新数据库
	            getGroupInfoFromServer(groupId, null, null);
                if (callback != null) {
                    callback.onSuccess(groupId);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    public void deleteGroup(final String groupId, final BooleanResultCallback callback) {
        String path = String.format("/groups/%s", groupId);
        taskDispatcher.getHttpClientHelper().delete(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                // The caller is notified before the local rows are removed, so a database read
                // inside the callback may still see the group.
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);
                removeGroupFromDb(groupId);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    public void quitGroup(final String groupId, final BooleanResultCallback callback) {
        String path = String.format("/groups/%s/quit", groupId);
        taskDispatcher.getHttpClientHelper().post(path, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo gsonBaseInfo) {
                // As with delete, the callback runs before the favourite and group rows are
                // removed.
                if (callback != null) {
                    callback.onSuccess(true);
                }

                removeFavGroupFromDb(groupId);
                removeGroupFromDb(groupId);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    public void getGroupInfo(final String groupId, final Callback<GroupInfo> callback) {
        // The lookup runs on the work handler. A local hit never contacts the server. A miss
        // fetches the group with members. With a null callback, a hit does nothing.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                GroupInfo groupInfo = getGroupInfoFromDb(groupId);
				RceLog.i("WMMZITASK", "groupInfoProvider: getGroupInfo:" + groupId + ", dbIsNull " + (groupInfo == null));
                if (groupInfo == null) {
                    getGroupInfoFromServer(groupId, null, callback);
                } else {
                    if (callback != null) {
                        callback.onSuccess(groupInfo);
	                    RceLog.i("WMMZITASK", "groupInfoProvider: getGroupInfo:" + groupId + ", data:" + groupInfo.toString());

                    }
                }
            }
        });
    }

    /**
     * 1、获取不到群组信息时，尝试从本地获取群组信息作退化处理
     * **/
	public void getGroupInfoFromServerOrDb(final String groupId, final Callback<GroupInfo> callback)
	{
		// The server is always asked first. The database is read only after that request fails.
		ThreadManager.getInstance().runOnWorkThread(new Runnable() {
			@Override
			public void run() {
				getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
					@Override
					public void onSuccess(GroupInfo groupInfo) {
						if(callback != null){
							callback.onSuccess(groupInfo);
						}
					}

					@Override
					public void onFail(RceErrorCode errorCode) {
						// Server failure falls back to the local row and is still reported through
						// onSuccess, so the caller's onFail is never called. The value is null
						// when no row exists.
						GroupInfo groupInfo = getGroupInfoFromDb(groupId);
						if(callback != null){
							callback.onSuccess(groupInfo);
						}
					}
				});
			}
		});
	}

    private int getGroupMemberCount(final String groupId) {
        int memberCount = 0;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "getGroupMemberCount db is not init");
            return memberCount;
        }
        String query = "select count(*) as m_count from t_group_member where group_id = ?";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{groupId});
        if (cursor.moveToFirst()) {
            // count(*) always yields one row, so a group without members gives 0, as does a
            // missing database.
            memberCount = cursor.getInt(cursor.getColumnIndex("m_count"));
        }
        cursor.close();
        return memberCount;
    }

    private boolean containsIn9GroupMemberIds(final String groupId, List<String> memberIds) {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "containsIn9GroupMemberIds db is not init");
            return false;
        }
        // Only the 9 rows with the highest _id are checked, so a member inserted earlier is not
        // found. This returns false for a group with no member rows. memberIds must not be null.
        String query = "select staff_id from t_group_member where group_id = ? order by _id desc limit 9";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{groupId});
        List<String> staffs = new ArrayList<>();
        while (cursor.moveToNext()) {
            staffs.add(cursor.getString(cursor.getColumnIndex("staff_id")));
        }
        boolean isContains = false;
        for (String staff : staffs) {
            if (memberIds.contains(staff)) {
                isContains = true;
                break;
            }
        }
        cursor.close();

        return isContains;
    }

    public void getGroupJoinStatus(final String groupId, final Callback<List<GroupJoinStatusInfo>> callback) {
        String path = String.format("/groups/%s/receiver", groupId);
        taskDispatcher.getHttpClientHelper().get(path, new HttpClientHelper.Callback<List<GroupJoinStatusInfo>>() {
            @Override
            public void onSuccess(List<GroupJoinStatusInfo> groupJoinStatusList) {
                if (callback != null) {
                    callback.onSuccess(groupJoinStatusList);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    public void getGroupInfoFromServer(final String groupId, Map<String, String> queries, final Callback<GroupInfo> callback) {
		getGroupInfoFromServer(groupId, queries, true, callback);
    }

    public void getGroupInfoFromServer(final String groupId, Map<String, String> queries, final boolean isRequestMembers, final Callback<GroupInfo> callback) {
        String path = String.format("/groups/%s", groupId);

        taskDispatcher.getHttpClientHelper().get(path, queries, new HttpClientHelper.Callback<GroupInfo>() {
            @Override
            public void onSuccess(final GroupInfo baseData) {
	            RceLog.i("WMMZITASK", "groupInfoProvider: getGroupInfoFromServer:" + groupId + ", data:" + baseData.toString());
                // The check uses the id returned by the server, not the requested groupId. A group
                // listed in removedGroupIdArray is still passed to the callback; it is only not
                // saved.
                if (!removedGroupIdArray.contains(baseData.getId()))
                    saveGroupInfoToDb(baseData);
                // The group row is saved before members are requested. If the member request
                // fails, the caller gets onFail even though the database already holds the new
                // group info.
                if (isRequestMembers) {
	                getGroupMembersFromServer(groupId, new Callback<List<GroupMemberInfo>>() {
		                @Override
		                public void onSuccess(List<GroupMemberInfo> groupMemberInfos) {
			                baseData.setMembers(groupMemberInfos);
			                if (callback != null) {
				                callback.onSuccess(baseData);
			                }
		                }
		                @Override
		                public void onFail(RceErrorCode errorCode) {
			                if (callback != null) {
				                callback.onFail(errorCode);
			                }
                            // The caller's onFail runs first. The event for code 10655 is posted
                            // afterwards, with a placeholder id instead of the real group id.
                            if(errorCode.getValue() == 10655){
                                GroupInfo groupInfo = new GroupInfo();
                                groupInfo.setId("be_kicked_from_group");
                                EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));

                            }
		                }
	                });
                }
				else{
					if (callback != null) {
						callback.onSuccess(baseData);
					}
				}
                // This runs as soon as the member request starts, not when it finishes. It rescans
                // all of t_group on every successful fetch.
                initGroupTypeMap();
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
	            RceLog.i("WMMZITASK", "groupInfoProvider: getGroupInfoFromServer onFail:" + groupId + ", error:" + errorCode);
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    public void getGroupInfosFromDb(final List<String> groupId, final Callback<List<GroupInfo>> callback) {
        // With a null callback nothing is queried. The two database getters differ only in the
        // boolean passed to getGroupInfosFromDb.
        if (callback != null) {
            taskDispatcher.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    List<GroupInfo> groupInfos = getGroupInfosFromDb(groupId, true);
                    callback.onSuccess(groupInfos);
                }
            });
        }
    }

    public void getGroupBaseInfosFromDb(final List<String> groupId, final Callback<List<GroupInfo>> callback) {
        if (callback != null) {
            taskDispatcher.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
	                List<GroupInfo> groupInfos = getGroupInfosFromDb(groupId, false);
	                callback.onSuccess(groupInfos);
                }
            });
        }
    }

    private void syncLocalGroupInfo() {
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "syncLocalGroupInfo db is not init");
            return;
        }

        String query = "select uid, version from t_group";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        Map<String, Integer> versionMap = new HashMap<>();
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(cursor.getColumnIndex("uid"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            versionMap.put(groupId, version);
        }
        cursor.close();

        List<String> groupIds = new ArrayList<>(versionMap.keySet());
        // Each group is fetched with its own stored version, and the three-argument overload also
        // requests members. Example: 3 groups cause 3 group requests and 3 member requests. The
        // map is keyed by uid, so duplicate uids keep the version of the last row read.
        for (String groupId : groupIds) {
            Map<String, String> queries = new HashMap<>();
            String version = versionMap.get(groupId) + "";
            queries.put("version", version);
            RceLog.d("WMMZITASK", "syncLocalGroupInfo : " + groupId + ", " + version);
            getGroupInfoFromServer(groupId, queries, null);
        }
    }

    public void initGroupTypeMap(){
        if (taskDispatcher == null || taskDispatcher.getDbHelper() == null) {
            RceLog.e("WMMZITASK", "syncLocalGroupInfo db is not init");
            return;
        }

        String query = "SELECT * FROM t_group";
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(cursor.getColumnIndex("uid"));
            // Entries are only added or overwritten, never removed. A group that has left t_group
            // stays in the map.
            GroupInfo.GroupType groupType = GroupInfo.GroupType.valueOf(cursor.getInt(cursor.getColumnIndex("type")));
            groupTypeMap.put(groupId,groupType);
        }

        cursor.close();
    }

}
