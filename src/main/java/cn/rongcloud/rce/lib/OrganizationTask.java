/*
 * Keeps a local SQLite copy of an organization tree of companies, departments and staff, syncs it
 * from the server and answers tree queries against it. Sync starts from onPrepareSyncData and from
 * update command messages routed in onInit. In each case diffDepartment and diffOrganization fetch
 * changes since a stored version, write t_depart or t_organization_member in one transaction each,
 * and then store the server timestamp as the next version. Callback-taking reads of the local
 * tables post their work to the dispatcher's work handler, while the FromDb-style methods query
 * synchronously on the calling thread. Each membership row stores its ancestry as an encoded path
 * string, which encodePathInfo writes and decodePathInfo turns back into named
 * OrganizationPathInfo levels. The remaining methods forward requests to HTTP endpoints and relay
 * the result to the callback.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rce.lib.config.UpdateBean;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.GsonUtils;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.lib.model.DepartmentMemberDetailInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationStaffMemberPath;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationApplyBean;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationApplyPageBean;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationHomeTipBean;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationQRCodeBean;
import cn.rongcloud.rce.lib.model.WOrganization.TeamAddDepattmentBean;
import cn.rongcloud.rce.lib.model.internal.InternalDepartmentList;
import cn.rongcloud.rce.lib.model.internal.InternalDepartmentMemberListInfo;
import cn.rongcloud.rce.lib.model.internal.InternalDiffOrganizationList;
import cn.rongcloud.rce.lib.model.internal.InternalOrganizationNodeInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.DateUtils;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * taskDispatcher is not declared here and comes from ITask. Every local query, the work handler
 * and the HTTP client are reached through it. Most database methods check getDbHelper() for null
 * first and then fall back to an empty, zero or null result.
 */
public class OrganizationTask extends ITask {
    private static final String TAG = "WMZOrganizationTask";
    /**
     * Relative endpoint templates whose %s slots are filled by String.format. For example,
     * DEPARTMENTS_DIFF with version 0 becomes /departments/diff/0, and
     * DEPARTMENTS_MEMBER_DETAIL_INFO takes the department id and then the member id.
     */
    private static final String DEPARTMENTS_INFO = "/departments/%s";//获取某个部门的信息
    private static final String DEPARTMENTS_MEMBERS = "/departments/%s/branches";//获取某个部门 下的成员列表
    private static final String DEPARTMENTS_MEMBER_DETAIL_INFO = "/departments/%s/members/%s";//获取部门中某个成员的详细信息
    private static final String DEPARTMENTS_DIFF = "/departments/diff/%s";//获取增量部门信息
    private static final String DEPARTMENTS_TREE = "/departments/tree";//获取组织架构树
    private static final String ORGANIZATION_DIFF = "/organization/diff/%s";//获取更新组织架构成员信息
    private static final String DEPARTMENTS_ROOT_MEMBERS = "/departments/root";//获取组织架构root成员列表

    /**
     * Separates the levels of an encoded path, written root first by encodePathInfo.
     * decodePathInfo and the LIKE prefix filters rely on this exact token.
     */
    public static final String ORGANIZATION_PATH_SPLIT = ";;;";
    /**
     * Separates a level's numeric type from its id, as in "t;;d1". Because this token is shorter
     * than ORGANIZATION_PATH_SPLIT, a path must be split into levels first and only then each
     * level, which is the order decodePathInfo uses.
     */
    public static final String ORGANIZATION_INFO_SPLIT = ";;";

    //公司信息类型
    private final int ROOT_COMPANY_INDEX = 0;
    private final int INDEPENDENT_COMPANY_INDEX = 1;
    /**
     * The type number that decodePathInfo reads as a company level. The joins in the queries
     * likewise match t_company only when t_organization_member.type = 2.
     */
    private final int ORGANIZATION_COMPANY_TYPE = 2;
    /**
     * Holds the delayed sync runnables posted from onInit, so that a later command message can
     * remove the pending one before posting its own. A run of messages arriving less than a second
     * apart therefore ends in one department fetch and one member fetch.
     */
    private Runnable departmentRunnable; //组织架构接受到消息开启
    private Runnable memberRunnable; //组织架构成员接受到消息开启

    /**
     * Private, so the only instance is the one held by SingleTonHolder.
     */
    private OrganizationTask() {
    }

    /**
     * Holder idiom: sIns is created when getInstance first touches this class. JVM class
     * initialization guarantees the creation happens once, even with concurrent callers.
     */
    private static class SingleTonHolder {
        private static OrganizationTask sIns = new OrganizationTask();
    }

    public static OrganizationTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /**
     * Registers a receive router with IMTask. The router returns true for every
     * UpdateStatusMessage, including other command types and the case where no database exists,
     * and false for any other message content.
     */
    @Override
    public void onInit(Context context, final TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);

        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {

            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                if (message.getContent() instanceof UpdateStatusMessage) {
                    //区分是不是指令消息的状态
                    UpdateStatusMessage updateStatusMessage = (UpdateStatusMessage) (message.getContent());
                    if (updateStatusMessage.getCommandType() == UpdateStatusMessage.CommandType.Depart_Member_Updated) {
                        // Without a database neither version can be read, so the message is
                        // answered with true and nothing is scheduled.
                        if (taskDispatcher.getDbHelper() == null) {
                            RceLog.e(TAG, "onReceived db is not init");
                            return true;
                        }
                        // Versions hold the server timestamps saved after each diff, so a command
                        // sent after the stored value means local departments may be behind. For
                        // example, a stored 1000 with sentTime 1500 schedules a fetch, while
                        // sentTime 900 does not.
                        if (VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT) < message.getSentTime()) {
                            // removeCallbacks drops the runnable still waiting in the handler
                            // queue before the field is replaced. Without it, every message in a
                            // burst would run its own fetch.
                            if (departmentRunnable != null) {
                                taskDispatcher.getWorkHandler().removeCallbacks(departmentRunnable);
                            }
                            departmentRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Version -1 asks for the full department list, and the
                                    // private diffDepartment clears t_depart for any version at or
                                    // below 0. A command message therefore always reloads all
                                    // departments, unlike the member diff below, which uses the
                                    // stored version.
                                    diffDepartment(-1, new Callback<List<DepartmentInfo>>() {
                                        @Override
                                        public void onSuccess(List<DepartmentInfo> data) {
                                        }

                                        @Override
                                        public void onFail(RceErrorCode errorCode) {
                                            RceLog.e(TAG, "diffDepartment failed errorCode : " + errorCode.getValue());
                                        }
                                    });
                                }
                            };
                            // The one-second delay is the window in which a further message can
                            // replace this runnable.
                            taskDispatcher.getWorkHandler().postDelayed(departmentRunnable, 1000);
                        }
                        // Read once here and captured as final, so the delayed member diff uses
                        // the version stored when the message arrived, not the one stored when the
                        // runnable runs.
                        final long version = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT_MEMBER);
                        if (version < message.getSentTime()) {
                            if (memberRunnable != null) {
                                taskDispatcher.getWorkHandler().removeCallbacks(memberRunnable);
                            }
                            memberRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    diffOrganization(version, new Callback<List<InternalOrganizationNodeInfo>>() {
                                        @Override
                                        public void onSuccess(List<InternalOrganizationNodeInfo> data) {
                                        }

                                        @Override
                                        public void onFail(RceErrorCode errorCode) {
                                            RceLog.e(TAG, "diffOrganization failed errorCode : " + errorCode.getValue());
                                        }
                                    });
                                }
                            };
                            taskDispatcher.getWorkHandler().postDelayed(memberRunnable, 1000);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns how many sync results onPrepareSyncData reports: two, one from the department diff
     * and one from the member diff. A VISITOR user gets 0.
     */
    @Override
    public int onSyncDataCount(UserType userType) {
        // 访客身份不同步公司和部门数据
        if (UserType.VISITOR.equals(userType)) {
            return 0;
        }
        return 2;
    }

    /**
     * Starts both diffs back to back without waiting, so their responses may arrive in either
     * order. Each one reports once through handleSyncResult and posts its own SyncCompleteEvent,
     * DATA_DEPARTMENT or DATA_ORGANIZATION, carrying the success flag.
     */
    @Override
    public void onPrepareSyncData(UserType userType, final SyncDataResultCallback callback) {
        Log.d("LoadingDataActivityAAA", "organization进入");

        // With no database, a single failure is reported, with version 0 and UNKNOWN, together
        // with a failed DATA_DEPARTMENT event.
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "onPrepareSyncData db is not init");
            EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT, false));
            taskDispatcher.handleSyncResult(callback, this, 0, RceErrorCode.UNKNOWN);
            return;
        }
        // Both versions are read before either request is sent. The values later passed to
        // handleSyncResult are therefore the versions from before the sync, not the timestamps
        // each diff stores.
        final long departVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT);
        final long departMemberVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT_MEMBER);//获取成员版本号

        System.out.println("time--开始diffDepartment: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        RLog.d("diff", "time--开始diffDepartment: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        diffDepartment(departVersion, new Callback<List<DepartmentInfo>>() {
            @Override
            public void onSuccess(List<DepartmentInfo> data) {
                RceLog.d(TAG, "diffDepartment, size = " + data.size());
                taskDispatcher.handleSyncResult(callback, OrganizationTask.this, departVersion, RceErrorCode.SUCCESS);
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT, true));
                RceLog.d(TAG, "Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT-onSuccess");
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT, false));
                taskDispatcher.handleSyncResult(callback, OrganizationTask.this, departVersion, errorCode);
                RceLog.d(TAG, "Event.SyncCompleteEvent.DataType.DATA_DEPARTMENT-onFail");
            }
        });
        System.out.println("time--开始diffOrganization: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        RceLog.e("diff", "time--开始diffOrganization: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        //获取组织架构的成员
        diffOrganization(departMemberVersion, new Callback<List<InternalOrganizationNodeInfo>>() {
            @Override
            public void onSuccess(List<InternalOrganizationNodeInfo> data) {
                taskDispatcher.handleSyncResult(callback, OrganizationTask.this, departMemberVersion, RceErrorCode.SUCCESS);
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_ORGANIZATION, true));
                RceLog.d(TAG, "Event.SyncCompleteEvent.DataType.DATA_ORGANIZATION-onSuccess");
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_ORGANIZATION, false));
                taskDispatcher.handleSyncResult(callback, OrganizationTask.this, departMemberVersion, errorCode);
                RceLog.d(TAG, "Event.SyncCompleteEvent.DataType.DATA_ORGANIZATION-onFail");
            }
        });
    }

    /**
     * Only defers to ITask; no organization data is cleared here.
     */
    @Override
    public void onLogout() {
        super.onLogout();
    }


    /**
     * Chooses the endpoint in getDepartmentMembersFromServer. DIRECT requests one department's
     * branches; ALL requests the root members list and ignores the department id.
     */
    private enum MemberConstraint {
        ALL, DIRECT
    }

    /**
     * Loads every direct child of id with relation_type 0 on the work handler, using offset 0 and
     * limit Integer.MAX_VALUE, and passes the list, possibly empty, to callback. The Log lines
     * only record which thread each step runs on.
     */
    public void getBasicDirectOrgMembers(final String id, final SimpleResultCallback<List<BaseOrgMemberInfo>> callback) {
        Log.d("wmzcurrentThread 11", Thread.currentThread().getName());
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d("wmzcurrentThread 22", Thread.currentThread().getName());
                List<BaseOrgMemberInfo> result = getBasicDirectOrgMembersFromDb(id, 0, Integer.MAX_VALUE);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Runs getDirectOrganizationMembersFromDb on the work handler with withDependent false, so
     * independent companies directly under id are left out of the result.
     */
    public void getDirectOrganizationMembers(final String id, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> result = getDirectOrganizationMembersFromDb(id, 0, Integer.MAX_VALUE, false);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * The result handed to callback is null, not an empty list, when id has no
     * t_organization_member row.
     */
    public void getAllOrganizationMembers(final String id, final List<OrganizationType> organizationTypes, final boolean withDependent, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> result = getAllOrganizationMembersFromDb(id, organizationTypes, withDependent);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Runs synchronously. It counts staff rows (type 0) whose path starts with organizationPath
     * and whose member_id is one of staffIds. count(*) counts matching rows rather than distinct
     * ids.
     */
    public int countStaffInOrganizationByPath(String organizationPath, Collection<String> staffIds) {
        String sql;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "countStaffInOrganizationByPath db is not init");
            return 0;
        }
        int result = 0;
        // toSqlInList inlines staffIds as escaped literals, and an empty collection still produces
        // a valid IN list. The path prefix is the only bound argument.
        sql = "SELECT count(*) as count from t_organization_member"
                + " WHERE type = 0 and path LIKE ?"
                + " and member_id in " + toSqlInList(staffIds);

        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql
                , new String[]{organizationPath + "%"});

        // count(*) always returns one row; the moveToNext check only guards the read.
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }

        cursor.close();

        return result;
    }

    /**
     * A null callback returns before anything is queued, so no query runs.
     */
    public void getStaffPaths(final String staffId, final SimpleResultCallback<List<OrganizationStaffMemberPath>> callback) {
        if (callback == null) {
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationStaffMemberPath> ret = getStaffPaths(staffId);
                callback.onSuccess(ret);
            }
        });
    }

    //获取部门或公司的成员总数
    public int getDepartOrCompanyTotalCount(String companyId) {
        // Reads only the first row for companyId. The joins fill dmember_count for a department
        // row and cmember_count for a company row. Any other type, a missing row or a missing
        // database returns 0.
        int cnt = 0;
        // The CASE expressions have no ELSE. For a row of another type the join condition is NULL,
        // so the joined columns come back NULL.
        String sql = "SELECT t_organization_member.type,"
                + " t_depart.member_count as dmember_count,"
                + " t_company.member_count as cmember_count"
                + " FROM \nt_organization_member left join t_depart on CASE \n"
                + "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id\n"
                + "          END "
                + " left join t_company on CASE \n"
                + "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n"
                + "          END "
                + "  WHERE t_organization_member.member_id = ?";
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getDepartOrCompanyTotalCount db is not init");
            return 0;
        }
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql
                , new String[]{companyId});

        // A member under several parents has several rows. The count comes from t_depart or
        // t_company keyed by the member itself, so any of those rows gives the same value.
        if (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            if (type == OrganizationType.DEPARTMENT.getValue()) {
                cnt = cursor.getInt(cursor.getColumnIndex("dmember_count"));
            } else if (type == OrganizationType.NORMAL_COMPANY.getValue()) {
                cnt = cursor.getInt(cursor.getColumnIndex("cmember_count"));
            }
        }
        cursor.close();
        return cnt;
    }

    /**
     * 第一个参数organizationId,树查询路径
     * 中间的两个参数是 需要加载的员工id，和需要排除的员工id
     * limit 不为0时限制查找的人数，超出时返回null
     *
     * @param organizationId
     * @param toLoadStaffIds
     * @param excludeStaffIds
     * @param limit
     * @param callback
     */
    public void getStaffPathsInOrganization(final String organizationId, final List<String> toLoadStaffIds, final List<String> excludeStaffIds, final int limit, final SimpleResultCallback<List<OrganizationStaffMemberPath>> callback) {
        // A null callback returns before queuing. The list, or null when the limit is exceeded, is
        // produced by the private overload on the work handler.
        if (callback == null) {
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationStaffMemberPath> ret = getStaffPathsInOrganization(organizationId, toLoadStaffIds, excludeStaffIds, limit);
                callback.onSuccess(ret);
            }
        });
    }

    /**
     * Anti-join: LEFT JOIN t_friends keeps every staff row with executive_level 1, and f.uid IS
     * NULL keeps only those with no friends row. Ids arrive in no defined order.
     */
    public void getAllExecutiveIdsExceptFriends(final SimpleResultCallback<List<String>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery("SELECT s.uid FROM t_staff s LEFT JOIN t_friends f ON s.uid=f.uid WHERE s.executive_level=1 AND f.uid is null", null);
                List<String> ids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
                cursor.close();
                callback.onSuccess(ids);
            }
        });
    }

    /**
     * Produces one entry per staff path row (type 0), so a staff member placed in two departments
     * yields two entries. executive is true only when the joined t_staff row has executive_level
     * 1.
     */
    private List<OrganizationStaffMemberPath> getStaffPaths(String staffId) {
        List<OrganizationStaffMemberPath> ret = new ArrayList<>();
        String sql = "select member_id, path, t_staff.executive_level"
                + " from t_organization_member"
                + " left join t_staff on t_staff.uid = t_organization_member.member_id"
                + " where type = 0 and member_id = ?";

        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getStaffPaths db is not init");
            return ret;
        }
        Cursor c = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{staffId});

        while (c.moveToNext()) {
            OrganizationStaffMemberPath staffPath = new OrganizationStaffMemberPath();
            staffPath.setId(c.getString(0));
            staffPath.setDepartPath(c.getString(1));
            staffPath.setExecutive(c.getInt(2) == 1);
            ret.add(staffPath);
        }

        c.close();

        return ret;
    }


    //获得组织架构的路径
    public void getrganizationPath(final String organizationId, final SimpleResultCallback<List<String>> callback) {
        // Callback wrapper for getOrganizationPath, run on the work handler.
        if (callback == null) {
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> ret = getOrganizationPath(organizationId);
                callback.onSuccess(ret);
            }
        });
    }

    //根据组织架构的id 获得该组织架构在总的树形的大路径（如果组织机构从属两个公司，两条路径）
    public List<String> getOrganizationPath(String memberId) {
        // Returns the raw encoded path strings, undecoded, one per membership row of memberId and
        // in no defined order. An unknown id or a missing database gives an empty list.
        List<String> ret = new ArrayList<>();
        String sql = "select path from t_organization_member"
                + " where member_id = ?";

        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getOrganizationPath db is not init");
            return ret;
        }
        Cursor c = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{memberId});

        while (c.moveToNext()) {
            //一个member可能有多条路径（添加兼职的情况下）
            ret.add(c.getString(0));
        }

        c.close();
        return ret;
    }

    /**
     * Works in two modes. With toLoadStaffIds set, it looks up exactly those ids and keeps staff
     * whose path text contains organizationId anywhere. Otherwise it takes organizationId's direct
     * children, keeps staff, and recurses into child departments; child companies are neither kept
     * nor descended into. excludeStaffIds drops staff in both modes. The final query returns every
     * path row of each kept staff member, so one person can appear more than once.
     */
    private List<OrganizationStaffMemberPath> getStaffPathsInOrganization(String organizationId, List<String> toLoadStaffIds, List<String> excludeStaffIds, int limit) {
        List<OrganizationStaffMemberPath> ret = new ArrayList<>();
        Set<String> allMemberIdsInOrg = new HashSet<>();
        // A limit of 0 means no cap. Otherwise the method returns null as soon as the distinct
        // staff collected so far exceed limit.
        boolean needLimit = limit != 0;
        int needCnt;
        boolean needLoadSpecific = toLoadStaffIds != null;
        boolean needExclude =
                excludeStaffIds != null && excludeStaffIds.size() > 0;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getStaffPathsInOrganization db is not init");
            return ret;
        }

        // A non-null but empty toLoadStaffIds returns an empty list at once, without querying.
        if (toLoadStaffIds != null) {
            if (toLoadStaffIds.size() == 0) {
                RceLog.e(TAG, "getStaffPathsInOrganization toLoadStaffIds size is 0");
                return ret;
            }
        }
        RceLog.d(TAG, "getStaffPathsInOrg - initial");
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        String memberSql = "select member_id, type , path"
                + " from t_organization_member where ";
        if (needLoadSpecific) {
            memberSql += "member_id in " + toSqlInList(toLoadStaffIds);
        } else {
            memberSql += "parent_id = ?";
        }
        RceLog.d(TAG, "getStaffPathsInOrg - select all member in org:" + organizationId + " start");
        long start = System.currentTimeMillis();
        // Only the parent_id form has a placeholder. The IN form carries its values as literals,
        // so no bind arguments are passed for it.
        Cursor c = db.rawQuery(memberSql, needLoadSpecific ? null : new String[]{organizationId});
        List<String> departmentsUnderSearchRoot = new ArrayList<>();
        while (c.moveToNext()) {
            String member_id = c.getString(0);
            int member_type = c.getInt(1);
            String path = c.getString(2);
            if (member_type == OrganizationType.STAFF.ordinal()) {
                // contains() is a plain substring test on the encoded path. A staff row passes
                // when organizationId appears in any level of that row's path, not only as the
                // direct parent.
                boolean valid = !needLoadSpecific || path.contains(organizationId);
                if (valid && needExclude) {
                    valid = !excludeStaffIds.contains(member_id);
                }
                if (valid) {
                    allMemberIdsInOrg.add(member_id);
                }

            } else if (member_type == OrganizationType.DEPARTMENT.ordinal()) {
                departmentsUnderSearchRoot.add(member_id);
            }
        }
        c.close();
        RceLog.d(TAG, "getStaffPathsInOrg - select member only in org end:" + (System.currentTimeMillis() - start) + ",member count:" + allMemberIdsInOrg.size());
        if (needLimit && allMemberIdsInOrg.size() > limit) {
            return null;
        }
        start = System.currentTimeMillis();
        RceLog.d(TAG, "getStaffPathsInOrg - select member in department start:" + ",department count:" + departmentsUnderSearchRoot.size());
        // Each recursive call gets only the remaining allowance. Example with limit 10: four
        // direct staff leave needCnt at 6, and a first sub-department adding five new ids leaves
        // 1. A second sub-department holding three staff then exceeds its own limit of 1 and
        // returns null, which propagates up.
        needCnt = needLimit ? limit - allMemberIdsInOrg.size() : 0;
        if (!needLoadSpecific) {
            for (String departmentId : departmentsUnderSearchRoot) {
                List<OrganizationStaffMemberPath> subRet = getStaffPathsInOrganization(departmentId, toLoadStaffIds, excludeStaffIds, needCnt);
                // A null from any level means the cap was exceeded somewhere below, so it is
                // passed straight up without further queries.
                if (subRet == null) {
                    return null;
                }
                // Ids go into a set, so a staff member found under two sub-departments counts once
                // against the limit.
                for (OrganizationStaffMemberPath staffPath : subRet) {
                    allMemberIdsInOrg.add(staffPath.getId());
                }
                if (needLimit) {
                    if (allMemberIdsInOrg.size() > limit) {
                        return null;
                    }
                    needCnt = limit - allMemberIdsInOrg.size();
                }
            }
        }
        RceLog.d(TAG, "getStaffPathsInOrg - select all member in org:" + organizationId + " end:" + (System.currentTimeMillis() - start) + ",member count:" + allMemberIdsInOrg.size());

        RceLog.d(TAG, "getStaffPathsInOrg - select member in organizationId:" + organizationId + " 's all path  start");
        start = System.currentTimeMillis();

        // Fetches all staff path rows of the collected ids, including paths outside
        // organizationId. This is why ret can hold more entries than allMemberIdsInOrg has ids.
        String sql = "select member_id, path from t_organization_member where member_id in "
                + toSqlInList(allMemberIdsInOrg) + " and type=0";

        c = db.rawQuery(sql, null);

        while (c.moveToNext()) {
            String member_id = c.getString(0);
            String path = c.getString(1);
            OrganizationStaffMemberPath staffPath = new OrganizationStaffMemberPath();
            staffPath.setDepartPath(path);
            staffPath.setId(member_id);
            ret.add(staffPath);
        }

        c.close();
        RceLog.d(TAG, "getStaffPathsInOrg - select member in organizationId:" + organizationId + " 's all path  end" + (System.currentTimeMillis() - start) + ",member count:" + allMemberIdsInOrg.size() + ", path count:" + ret.size());
        return ret;
    }

    /**
     * A null callback skips the work. Otherwise the synchronous overload's result, possibly null,
     * is delivered from the work handler.
     */
    public void getOrganizationInfo(final String id,
                                    final SimpleResultCallback<OrganizationMemberInfo> callback) {

        if (callback == null) {
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                OrganizationMemberInfo ret = getOrganizationInfo(id);
                callback.onSuccess(ret);
            }
        });
    }

/**
 * Reads the first row for id. The department join takes the member's own t_depart row for a
 * department and the parent's row otherwise; t_company is joined only for a company row. Staff
 * rows get only id, dates and type. A company whose ctype is INDEPENDENT is reported as
 * INDEPENDENT_COMPANY. Returns null when id has no row or there is no database.
 */
public OrganizationMemberInfo getOrganizationInfo(String id) {
    RceLog.i(TAG, "Load testing - getOrganizationInfo - 1");
    String path;
    int type = -1;
    OrganizationMemberInfo ret = null;
    String sql =  "SELECT t_organization_member.type, member_id, path," +
            " t_depart.parent_id as d_parent_id," +
            " t_company.parent_id as c_parent_id," +
            " t_depart.portrait_url as dportrait_url," +
            "t_company.portrait_url as cportrait_url," +
            " t_depart.member_count as dmember_count," +
            " t_company.member_count as cmember_count," +
            "t_depart.name as dname, t_company.name as cname," +
            " t_company.type as ctype," +
            " t_organization_member.create_dt," +
            " t_organization_member.update_dt " +
            "from t_organization_member" +
            " left join t_depart on CASE \n" +
            "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id \n" +
            "                    ELSE t_depart.uid = t_organization_member.parent_id \n" +
            "          END " +
            " left join t_company on CASE \n" +
            "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n" +
            "          END " +
            " where t_organization_member.member_id = ? ";
    if (taskDispatcher.getDbHelper() == null) {
        RceLog.e(TAG, "getOrganizationInfo db is not init");
        return null;
    }

    Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
            .rawQuery(sql, new String[]{id});

    if (cursor.moveToNext()) {
        ret = new OrganizationMemberInfo();
        ret.setId(cursor.getString(cursor.getColumnIndex("member_id")));
        ret.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
        ret.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        // values()[type] maps the stored number by ordinal position. A stored number outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        ret.setType(OrganizationType.values()[type]);
        if (type == OrganizationType.DEPARTMENT.getValue()) {
            ret.setMemberCount(cursor.getInt(cursor.getColumnIndex("dmember_count")));
            ret.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
            ret.setName(cursor.getString(cursor.getColumnIndex("dname")));
            ret.setPortraitUrl(cursor.getString(cursor.getColumnIndex("dportrait_url")));
            //部门去掉层级的最顶级公司路径 公司不去掉
            path = cursor.getString(cursor.getColumnIndex("path"));
            // Departments are decoded without the root-company level above an independent company,
            // while companies (below) keep it.
            ret.setPath(decodePathInfo(path, false));
        } else if (type == OrganizationType.NORMAL_COMPANY.getValue()) {
            // The type set above came from the raw number. Here it is replaced for independent
            // companies, while companyType is recorded for both kinds.
            CompanyType companyType = CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype")));
            ret.setCompanyType(companyType);
            if (companyType == CompanyType.INDEPENDENT) {
                //独立公司 这里改变了公司信息type
                ret.setType(OrganizationType.INDEPENDENT_COMPANY);
            }
            ret.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype"))));
            ret.setMemberCount(cursor.getInt(cursor.getColumnIndex("cmember_count")));
            ret.setParentId(cursor.getString(cursor.getColumnIndex("c_parent_id")));
            ret.setName(cursor.getString(cursor.getColumnIndex("cname")));
            ret.setPortraitUrl(cursor.getString(cursor.getColumnIndex("cportrait_url")));
            //部门去掉层级的最顶级公司路径 公司不去掉
            path = cursor.getString(cursor.getColumnIndex("path"));
            ret.setPath(decodePathInfo(path, true));
        }
    }

    //非高管用户统计该组织下的高管人数
    if (!CacheTask.getInstance().getMyStaffInfo().isExecutive() && ret != null) {
        // For a viewer who is not an executive, each organization with members costs one more
        // getExecutiveCnt query. Staff rows and organizations with a member count of 0 skip that
        // query.
        if ((ret.getType().equals(OrganizationType.DEPARTMENT) || ret.getType().equals(OrganizationType.NORMAL_COMPANY) || ret.getType().equals(OrganizationType.INDEPENDENT_COMPANY))) {
            if (ret.getMemberCount() > 0) {
                int cnt = getExecutiveCnt(ret.getId());
                ret.setExecutiveCount(cnt);
            }
        }

    }
    cursor.close();
    RceLog.i(TAG, "Load testing - getOrganizationInfo - 2");
    return ret;
}

    /**
     * Finds every descendant of id at any depth by path prefix. The filter is the node's own full
     * path: its stored path, the level separator, then its type and id. For example, department d1
     * with stored path "A" gives "A;;;t;;d1", where t is its type, and every row whose path starts
     * with that string is returned. Name, executive flag and portrait come only from the t_staff
     * join, so they are filled for staff rows.
     */
    private List<OrganizationMemberInfo> getAllOrganizationMembersFromDb(String id, List<OrganizationType> organizationTypes, final boolean withDependent) {
        String sql;
        List<OrganizationMemberInfo> result = new ArrayList<>();
        String pathFilter = "";
        String orgTypesFilter;//过滤类型


        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getAllOrganizationMembersFromDb db is not init");
            return result;
        }

        Cursor filterCursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery("SELECT path, type FROM t_organization_member WHERE member_id = ?",
                new String[]{id});
        if (filterCursor.moveToNext()) {
            String nodePath = filterCursor.getString(filterCursor.getColumnIndex("path"));
            int nodeType = filterCursor.getInt(filterCursor.getColumnIndex("type"));
            StringBuilder pathBuilder = new StringBuilder();
            // An empty stored path gives a filter that starts directly with the node's own type
            // and id, without a leading separator.
            if (!TextUtils.isEmpty(nodePath)) {
                pathBuilder.append(nodePath);
                pathBuilder.append(ORGANIZATION_PATH_SPLIT);
            }
            pathBuilder.append(nodeType);
            pathBuilder.append(ORGANIZATION_INFO_SPLIT);
            pathBuilder.append(id);
            pathFilter = pathBuilder.toString();
        }
        filterCursor.close();
        // An empty filter means the node's row was missing, and the result is then null rather
        // than an empty list.
        if (TextUtils.isEmpty(pathFilter)) {
            RceLog.e(TAG, "Can't find the organization node.");
            return null;
        }

        String orgTypesStr = "";
        // Builds the IN list by hand, appending the closing parenthesis after the last value. For
        // example, two types with values 1 and 0 produce " WHERE type IN (1,0)". With no types
        // given, department, staff, normal company and independent company are all selected.
        if (organizationTypes != null && organizationTypes.size() != 0) {
            for (int i = 0; i < organizationTypes.size(); i++) {
                orgTypesStr += Integer.toString(organizationTypes.get(i).getValue());
                if (i < organizationTypes.size() - 1) {
                    orgTypesStr += ",";
                } else if (i == organizationTypes.size() - 1) {
                    orgTypesStr += ")";
                }
            }
            orgTypesFilter = " WHERE type IN (" + orgTypesStr;
        } else {
            orgTypesFilter = " WHERE type IN (" + Integer.toString(OrganizationType.DEPARTMENT.getValue())
                    + "," + Integer.toString(OrganizationType.STAFF.getValue())
                    + "," + Integer.toString(OrganizationType.NORMAL_COMPANY.getValue())
                    + "," + Integer.toString(OrganizationType.INDEPENDENT_COMPANY.getValue())
                    + ") ";
        }

        // DISTINCT drops rows that are identical in every selected column.
        sql = "SELECT DISTINCT member_id, parent_id, parent_type, path,"
                + " t_staff.name as name, "
                + "t_staff.executive_level as executive, "
                + " t_staff.portrait_url as portrait"
                + " \nFROM t_organization_member"
                + " LEFT JOIN t_staff"
                + " ON t_staff.uid = t_organization_member.member_id\n"
                + orgTypesFilter
                + " and path like ?";

        Cursor c = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{pathFilter + "%"});

        while (c.moveToNext()) {
            OrganizationMemberInfo m = new OrganizationMemberInfo();
            m.setId(c.getString(c.getColumnIndex("member_id")));
            m.setName(c.getString(c.getColumnIndex("name")));
            m.setParentId(c.getString(c.getColumnIndex("parent_id")));
            m.setParentType(c.getInt(c.getColumnIndex("parent_type")));
            m.setPath(decodePathInfo(c.getString(c.getColumnIndex("path")),false));
            m.setExecutive(c.getInt(c.getColumnIndex("executive")) == 1);
            m.setPortraitUrl(c.getString(c.getColumnIndex("portrait")));
            result.add(m);
        }

        c.close();
        return result;
    }


    //统计某个组织下的高管人数
    protected int getExecutiveCnt(String department) {
        // Counts distinct executive staff whose path contains department anywhere ('%id%'), so
        // executives in all nested departments count. The executive ids come from UserTask and are
        // inlined into the IN list. Example: executive e1 with two paths under the department and
        // executive e2 elsewhere give 1.
        String sql;
        int cnt;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getExecutiveCnt db is not init");
            return 0;
        }

        sql = "SELECT DISTINCT member_id from t_organization_member WHERE type=0 AND path Like ?"
                + " AND member_id IN "
                + toSqlInList(UserTask.getInstance().getAllExecutiveIdsFromDb());

        Cursor c = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{"%" + department + "%"});
        // getCount is the number of distinct member_id rows, which is the count itself; no column
        // is read.
        cnt = c.getCount();
        c.close();

        return cnt;
    }

    /**
     * Renders values as a parenthesised list of quoted literals for an IN clause.
     * DatabaseUtils.appendEscapedSQLString wraps each value in single quotes and doubles inner
     * quotes, so ["a", "b'c"] becomes ('a','b''c'). String.valueOf turns a null element into the
     * text null. An empty iterable yields ('') so the clause stays valid SQL.
     */
    private static String toSqlInList(Iterable<String> values) {
        StringBuilder builder = new StringBuilder("(");
        boolean first = true;
        for (String value : values) {
            if (!first) {
                builder.append(',');
            }
            DatabaseUtils.appendEscapedSQLString(builder, String.valueOf(value));
            first = false;
        }
        if (first) {
            builder.append("''");
        }
        return builder.append(')').toString();
    }

    /**
     * @param parentId 上级ID
     * @param offset   起始位置
     * @param limit    查询条目
     * @return 简化版的组织成员信息
     */
    private List<BaseOrgMemberInfo> getBasicDirectOrgMembersFromDb(String parentId, int offset, int limit) {
        // A lighter query for one level: the type and id of each direct child with relation_type
        // 0, ordered by dorder and paged by limit and offset. An empty parentId or a missing
        // database returns an empty list.
        String sql;
        Log.d("wmzcurrentThread 33", Thread.currentThread().getName());
        List<BaseOrgMemberInfo> result = new ArrayList<>();


        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getBasicDirectOrgMembersFromDb db is not init");
            return result;
        }
        if (TextUtils.isEmpty(parentId)) {
            return result;
        }
        sql = "SELECT type, member_id"
                + " from t_organization_member"
                + " where parent_id = ? AND relation_type = 0 order by dorder limit ? " + "offset ?";
        RceLog.w(TAG, "Load testing - Simplified - getDirectOrgMembersFromDb - 1");
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                .rawQuery(sql,
                        new String[]{parentId, limit + "", offset + ""});
        //循环取得数据库的所有值
        if (cursor.moveToFirst()) {

            do {
                BaseOrgMemberInfo m = new BaseOrgMemberInfo(parentId);
                m.setType(cursor.getInt(cursor.getColumnIndex("type")));
                m.setId(cursor.getString(cursor.getColumnIndex("member_id")));
                result.add(m);
            } while (cursor.moveToNext());
        }

        cursor.close();
        RceLog.w(TAG, "Load testing - Simplified - getDirectOrgMembersFromDb - 2");
        return result;
    }

    /**
     * @param parentId 上级ID
     * @param offset   起始位置
     * @param limit    查询条目
     * @return OrganizationMemberInfo
     */

    private List<OrganizationMemberInfo> getDirectOrganizationMembersFromDb(String parentId, int offset, int limit, boolean withDependent) {
        String sql;
        int type = -1;
        List<OrganizationMemberInfo> result = new ArrayList<>();


        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getDirectOrganizationMembersFromDb db is not init");
            return result;
        }
        if (TextUtils.isEmpty(parentId)) {
            return result;
        }
        sql = "SELECT t_organization_member.type,"
                + " member_id, path,"
                + " t_depart.parent_id as d_parent_id,"
                + " t_company.parent_id as c_parent_id,"
                + " t_depart.portrait_url as dportrait_url,"
                + " t_staff.portrait_url as sportrait_url,"
                + "t_company.portrait_url as cportrait_url,"
                + " t_depart.member_count as dmember_count,"
                + " t_company.member_count as cmember_count,"
                + "t_depart.name as dname, "
                + " t_staff.name as sname, "
                + "t_company.name as cname,"
                + " t_company.type as ctype,"
                + " t_staff.alias as salias,"
                + " t_staff.executive_level as executive_level,"
                + " t_organization_member.create_dt,"
                + " t_organization_member.update_dt"
                + " from t_organization_member"
                + " left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id \n" +
                "                    ELSE t_depart.uid = t_organization_member.parent_id \n" +
                "          END " +
                " left join t_staff on t_staff.uid = t_organization_member.member_id"
                + " left join t_company on CASE \n" +
                "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n" +
                "          END " +
                " where t_organization_member.parent_id = ?" + " order by t_organization_member.dorder limit ? " + "offset ? ";
        RceLog.w(TAG, "Load testing - getDirectOrganizationMembersFromDb - 1");
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase()
                .rawQuery(sql,
                        new String[]{parentId, limit + "", offset + ""});//连接查询
        //循环取得数据库的所有值
        if (cursor.moveToFirst()) {

            do {
                OrganizationMemberInfo m = new OrganizationMemberInfo();
                m.setId(cursor.getString(cursor.getColumnIndex("member_id")));
                m.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
                m.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));

                type = cursor.getInt(cursor.getColumnIndex("type"));
                // Uses the same ordinal mapping as getOrganizationInfo. A company row keeps
                // NORMAL_COMPANY unless it is reclassified below.
                m.setType(OrganizationType.values()[type]);
                if (type == OrganizationType.STAFF.getValue()) {
                    m.setDepartmentName(cursor.getString(cursor.getColumnIndex("dname")));//所在部门的名称
                    m.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    m.setName(cursor.getString(cursor.getColumnIndex("sname")));
                    m.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                    m.setPortraitUrl(cursor.getString(cursor.getColumnIndex("sportrait_url")));
                    m.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1);
                } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                    m.setMemberCount(cursor.getInt(cursor.getColumnIndex("dmember_count")));
                    m.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    m.setName(cursor.getString(cursor.getColumnIndex("dname")));
                    m.setPortraitUrl(cursor.getString(cursor.getColumnIndex("dportrait_url")));
                    //去掉根公司层级路径
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    m.setPath(decodePathInfo(path, false));
                } else if (type == OrganizationType.NORMAL_COMPANY.getValue()) {
                    //有可能是 下属公司和独立公司（通过companyType区分）
                    CompanyType companyType = CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype")));
                    m.setMemberCount(cursor.getInt(cursor.getColumnIndex("cmember_count")));
                    m.setParentId(cursor.getString(cursor.getColumnIndex("c_parent_id")));
                    m.setName(cursor.getString(cursor.getColumnIndex("cname")));
                    m.setPortraitUrl(cursor.getString(cursor.getColumnIndex("cportrait_url")));
                    //去掉根公司层级路径
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    m.setPath(decodePathInfo(path, false));
                    m.setCompanyType(companyType);
                    if (companyType.equals(CompanyType.INDEPENDENT)) {
                        //独立公司 这里改变了公司类型
                        if (!withDependent) continue;
                        m.setType(OrganizationType.INDEPENDENT_COMPANY);
                    }

                }
                result.add(m);
            } while (cursor.moveToNext());
        }

        cursor.close();

        //非高管用户统计各下属组织的高管人数
        if (!CacheTask.getInstance().getMyStaffInfo().isExecutive()) {
            for (OrganizationMemberInfo member : result) {
                if ((member.getType().equals(OrganizationType.DEPARTMENT) || member.getType().equals(OrganizationType.NORMAL_COMPANY) || member.getType().equals(OrganizationType.INDEPENDENT_COMPANY))) {
                    if (member.getMemberCount() > 0) {
                        int cnt = getExecutiveCnt(member.getId());
                        member.setExecutiveCount(cnt);
                    }
                }
            }
        }
        RceLog.w(TAG, "Load testing - getDirectOrganizationMembersFromDb - 2");
        return result;
    }

    /**
     * Requests one server page of members. url starts as the root list and is replaced only for
     * DIRECT. offset and limit are sent as text parameters. A null body calls neither onSuccess
     * nor onFail, and callback must not be null.
     */
    public void getDepartmentMembersFromServer(final String departmentId,
                                               final MemberConstraint type,
                                               int offset,
                                               int limit,
                                               final SimpleResultCallback<List<OrganizationMemberInfo>>
                                                       callback) {
        String url;

        url = DEPARTMENTS_ROOT_MEMBERS;
        switch (type) {
            case DIRECT:
                url = String.format(DEPARTMENTS_MEMBERS, departmentId);
                break;
            case ALL:
                break;
        }

        Map<String, String> params = new HashMap<>();
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);

        taskDispatcher.getHttpClientHelper().get(url, params, new HttpClientHelper
                .Callback<InternalDepartmentMemberListInfo>() {

            @Override
            public void onSuccess(final InternalDepartmentMemberListInfo result) {
                if (result != null) {

                    //查询部门或者直属员工
                    callback.onSuccess(result.getData());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * 获取部门信息
     * 1、优先从本地数据库获取要查询的数据结果
     * 2、服务器查询，获取最新的数据
     */
    public void getDepartmentInfo(final String id, final SimpleResultCallback<DepartmentInfo>
            callback) {
        // Cache first: a local row is delivered at once, and a server fetch then refreshes
        // t_depart with no callback. When there is no local row, the server result or failure goes
        // to callback. A caller with a cached row therefore sees the old values, and only later
        // reads see the refresh.
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                DepartmentInfo ret = getDepartmentInfoFromDb(id);
                if (ret != null) {
                    if (callback != null) {
                        callback.onSuccess(ret);
                    }
                    getDepartmentInfoFromServer(id, null);
                } else {
                    getDepartmentInfoFromServer(id, callback);
                }

            }
        });
    }

    /**
     * On success the row is saved before the callback runs, so a later getDepartmentInfoFromDb
     * sees it. A null callback turns this into a silent refresh.
     */
    private void getDepartmentInfoFromServer(final String id, final SimpleResultCallback<DepartmentInfo>
            callback) {
        String url = String.format(DEPARTMENTS_INFO, id);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<DepartmentInfo>
                () {

            @Override
            public void onSuccess(DepartmentInfo result) {
                saveDepartmentInfoToDb(result);
                if (callback != null) {
                    callback.onSuccess(result);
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

    //保存部门信息到本地数据库
    private void saveDepartmentInfoToDb(DepartmentInfo info) {

        // Writes one department row with INSERT OR REPLACE. The pinyin search columns are filled
        // from SearchUtils when the server sent none.
        String sql;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "saveDepartmentInfoToDb db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();
        sql = "INSERT OR REPLACE INTO t_depart (uid, name, parent_id, "
                + "manager_id, portrait_url, depart_path, full_name,"
                + " company_id, member_count, create_dt, update_dt,"
                + " int_p1, int_p2, vchar_p3, name_pinyin_initial, "
                + "name_pinyin_full)  "
                + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindString(1, info.getId());
        stmt.bindString(2, info.getName());
        // An empty parent id is stored as "0", the same value the diff writers use.
        stmt.bindString(3, TextUtils.isEmpty(info.getParentId()) ? "0" : info.getParentId());
        stmt.bindString(4, info.getManagerId());
        stmt.bindString(5, info.getPortraitUrl());
        stmt.bindString(6, info.getDepartPath());
        stmt.bindString(7, info.getFullName());
        stmt.bindString(8, info.getCompanyId());
        stmt.bindLong(9, info.getMemberCount());
        stmt.bindLong(10, info.getCreateDt());
        stmt.bindLong(11, info.getUpdateDt());
        stmt.bindLong(12, info.getExtra1());
        stmt.bindLong(13, info.getExtra2());
        // When extra3 is empty, parameter 14 is left unbound, and SQLite stores an unbound
        // parameter as NULL.
        if (!TextUtils.isEmpty(info.getExtra3())) {
            stmt.bindString(14, info.getExtra3());
        }
        String name = info.getName();
        // Prefers the server's initial-letter and full pinyin keywords. Otherwise SearchUtils
        // derives them from the name, so the search queries can still match this row.
        stmt.bindString(15, TextUtils.isEmpty(info
                .getName_keyword_initial()) ? SearchUtils.initialSearchableString(name) : info.getName_keyword_initial());

        stmt.bindString(16, TextUtils.isEmpty(info
                .getName_keyword_full()) ? SearchUtils.fullSearchableString(name) : info.getName_keyword_full());

        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.executeInsert();
        stmt.close();
    }

    /**
     * Returns the department's first row, or null when id is unknown or there is no database.
     * Member count and the three extra fields are read too, which cursor2DepartmentInfo does not
     * set.
     */
    private DepartmentInfo getDepartmentInfoFromDb(String id) {
        String sql;
        DepartmentInfo ret = null;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getDepartmentInfoFromDb db is not init");
            return null;
        }

        sql = "SELECT "
                + "`name`, `parent_id`, `create_dt`, `update_dt`, `manager_id`, `depart_path`, `full_name`, `company_id`, `member_count`, "
                + "int_p1, int_p2, vchar_p3 "
                + "FROM t_depart "
                + "WHERE `uid` = ?";

        Cursor c = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, new String[]{id});
        if (c.moveToFirst()) {
            ret = new DepartmentInfo();
            ret.setId(id);
            ret.setName(c.getString(c.getColumnIndex("name")));
            ret.setParentId(c.getString(c.getColumnIndex("parent_id")));
            ret.setCreateDt(c.getLong(c.getColumnIndex("create_dt")));
            ret.setUpdateDt(c.getLong(c.getColumnIndex("update_dt")));
            ret.setManagerId(c.getString(c.getColumnIndex("manager_id")));
            ret.setDepartPath(c.getString(c.getColumnIndex("depart_path")));
            ret.setFullName(c.getString(c.getColumnIndex("full_name")));
            ret.setCompanyId(c.getString(c.getColumnIndex("company_id")));
            ret.setMemberCount(c.getInt(c.getColumnIndex("member_count")));
            //预留字段
            ret.setExtra1(c.getInt(c.getColumnIndex("int_p1")));
            ret.setExtra2(c.getInt(c.getColumnIndex("int_p2")));
            ret.setExtra3(c.getString(c.getColumnIndex("vchar_p3")));

        }

        c.close();
        return ret;
    }

    /**
     * Loads several departments in one query with one placeholder per id; three ids give "IN
     * (?,?,?)" bound to the array in order. Returns null, not an empty list, for null or empty ids
     * and when no row matches.
     */
    private List<DepartmentInfo> getDepartmentInfos(String[] ids) {
        String sql;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getDepartmentInfos db is not init");
            return null;
        }
        if (ids == null || ids.length == 0) {
            return null;
        }
        List<DepartmentInfo> departmentInfoList = null;

        sql = "SELECT `uid`, `name`, `parent_id`, `create_dt`, `update_dt`, `manager_id`, `depart_path`,"
                + " `full_name`, `company_id`, `member_count` FROM"
                + " t_depart WHERE `uid` IN (" + TextUtils.join
                (",", Collections.nCopies(ids.length, "?"));
        sql += ")";

        Cursor c = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql, ids);
        if (c.moveToFirst()) {
            departmentInfoList = new ArrayList<>();
            do {
                departmentInfoList.add(cursor2DepartmentInfo(c));
            }
            while (c.moveToNext());
        }

        c.close();
        return departmentInfoList;
    }

    /**
     * Maps the current cursor row. The cursor must carry all nine columns read here, since
     * getColumnIndex returns -1 for a missing one.
     */
    private DepartmentInfo cursor2DepartmentInfo(Cursor c) {
        DepartmentInfo info = new DepartmentInfo();
        info.setId(c.getString(c.getColumnIndex("uid")));
        info.setName(c.getString(c.getColumnIndex("name")));
        info.setParentId(c.getString(c.getColumnIndex("parent_id")));
        info.setCreateDt(c.getLong(c.getColumnIndex("create_dt")));
        info.setUpdateDt(c.getLong(c.getColumnIndex("update_dt")));
        info.setManagerId(c.getString(c.getColumnIndex("manager_id")));
        info.setDepartPath(c.getString(c.getColumnIndex("depart_path")));
        info.setFullName(c.getString(c.getColumnIndex("full_name")));
        info.setCompanyId(c.getString(c.getColumnIndex("company_id")));
        return info;
    }


    /**
     * Passes the server's detail record or error straight to callback, which must not be null;
     * nothing is cached.
     */
    public void getDepartmentUserMemberDetailInfo(String departmentId, String userMemberId,
                                                  final SimpleResultCallback<DepartmentMemberDetailInfo>
                                                          callback) {
        String url = String.format(DEPARTMENTS_MEMBER_DETAIL_INFO, departmentId, userMemberId);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper
                .Callback<DepartmentMemberDetailInfo>() {

            @Override
            public void onSuccess(DepartmentMemberDetailInfo result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }

        });
    }


    /**
     * Argument errors are reported before any work is queued. The member's rows are decoded
     * without the root company above an independent one, so for a path through an independent
     * company the first level compared is that company. Only rows whose first-level id equals
     * companyInfo's id are kept.
     */
    public void getOrganizationInfoUnderCompany(final String id, final CompanyInfo companyInfo,
                                                final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(id) || companyInfo == null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> result = getInstance()
                        .getAllOrganizationInfoFromDb(id, false);
                List<OrganizationMemberInfo> ret = new ArrayList<>();
                for (OrganizationMemberInfo item : result) {
                    // Rows with an empty decoded path cannot be placed under a company and are
                    // skipped.
                    if (item.getPath() == null || item.getPath().size() <= 0) {
                        continue;
                    }
                    if (item.getPath().get(0).getId().equals(companyInfo.getId())) {
                        ret.add(item);
                    }
                }
                callback.onSuccess(ret);
            }
        });
    }

    /**
     * Work-handler wrapper; the map is built by the private overload below.
     */
    public void getOrganizationInfoWithCompany(final String id, final SimpleResultCallback<HashMap<CompanyInfo,
            List<OrganizationMemberInfo>>> callback) {
        if (callback == null) {
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<CompanyInfo, List<OrganizationMemberInfo>> ret = getOrganizationInfoWithCompany(id);
                callback.onSuccess(ret);
            }
        });
    }

    /**
     * Groups every membership row of id by the first level of its decoded path. A new CompanyInfo
     * is built per row as the map key. Rows therefore share a list only as far as CompanyInfo's
     * equals and hashCode treat two instances with the same id and name as equal.
     */
    private HashMap<CompanyInfo, List<OrganizationMemberInfo>> getOrganizationInfoWithCompany(String id) {
        HashMap<CompanyInfo, List<OrganizationMemberInfo>> result = new HashMap<>();
        List<OrganizationMemberInfo> subRet = getInstance()
                .getAllOrganizationInfoFromDb(id, false);
        for (OrganizationMemberInfo item : subRet) {
            if (item.getPath() == null || item.getPath().size() <= 0) {
                continue;
            }
            CompanyInfo company = new CompanyInfo();
            company.setId(item.getPath().get(0).getId());
            company.setName(item.getPath().get(0).getName());
            if (result.get(company) == null) {
                result.put(company, new ArrayList<OrganizationMemberInfo>());
            }
            result.get(company).add(item);
        }
        return result;
    }

    /**
     * Synchronous form of the company filter. A null or empty lookup result is returned as is, and
     * companyInfo must not be null when rows exist.
     */
    public List<OrganizationMemberInfo> getOrganizationInfoUnderCompany(String id,
                                                                        CompanyInfo companyInfo) {
        List<OrganizationMemberInfo> result = getInstance()
                .getAllOrganizationInfoFromDb(id, false);
        if (result == null || result.size() == 0) {
            return result;
        }
        List<OrganizationMemberInfo> ret = new ArrayList<>();
        for (OrganizationMemberInfo item : result) {
            if (item.getPath() == null || item.getPath().size() <= 0) {
                continue;
            }
            if (item.getPath().get(0).getId().equals(companyInfo.getId())) {
                ret.add(item);
            }
        }
        return ret;

    }

    /**
     * isIncludeRootPath 组织架构path是否保留最顶层公司层级
     *
     * @param memberId
     * @param isIncludeRootPath
     * @param callback
     */
    public void getAllOrganizationInfo(final String memberId, final boolean isIncludeRootPath, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        // Work-handler wrapper around getAllOrganizationInfoFromDb. callback always receives a
        // list, never null.
        if (callback == null) {
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> ret = getAllOrganizationInfoFromDb(memberId, isIncludeRootPath);
                callback.onSuccess(ret);
            }
        });
    }

    /**
     * isIncludeRootPath 组织架构path是否保留最顶层公司层级
     *
     * @param memberId
     * @param isIncludeRootPath
     * @return
     */
    public List<OrganizationMemberInfo> getAllOrganizationInfoFromDb(String memberId, boolean isIncludeRootPath) {
        // Returns one entry per membership row of memberId, so someone placed under two parents
        // yields two entries with different paths. Here the department join matches only a
        // department row itself, so staff entries get no department name or parent id, unlike in
        // getDirectOrganizationMembersFromDb. Any type other than staff or department is read as a
        // company.
        List<OrganizationMemberInfo> result = new ArrayList<>();
        String sql;
        int type = -1;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getAllOrganizationInfoFromDb db is not init");
            return result;
        }

        sql = "SELECT t_organization_member.type,"
                + " member_id, path,"
                + " t_depart.parent_id as d_parent_id,"
                + " t_company.parent_id as c_parent_id,"
                + " t_depart.portrait_url as dportrait_url,"
                + " t_staff.portrait_url as sportrait_url,"
                + "t_company.portrait_url as cportrait_url,"
                + " t_depart.member_count as dmember_count,"
                + " t_company.member_count as cmember_count,"
                + "t_depart.name as dname, "
                + " t_staff.name as sname, "
                + "t_company.name as cname,"
                + " t_company.type as ctype,"
                + " t_staff.alias as salias,"
                + " t_staff.executive_level as executive_level,"
                + " t_organization_member.create_dt,"
                + " t_organization_member.update_dt"
                + " from t_organization_member"
                + " left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id \n" +
                "          END " +
                " left join t_staff on CASE \n " +
                "                    WHEN t_organization_member.type = 0 THEN t_staff.uid = t_organization_member.member_id \n " +
                "          END " +
                " left join t_company on CASE \n" +
                "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n" +
                "          END " +
                " " +
                " WHERE member_id = ? ";

        Cursor c = taskDispatcher.getDbHelper().getReadableDatabase()
                .rawQuery(sql,
                        new String[]{memberId});
        if (!c.isClosed()) {
            if (c.moveToFirst()) {
                result = new ArrayList<>(c.getCount());
                type = -1;
                do {
                    // decodePathInfo on each row looks up the name of every level in the company,
                    // department or staff store, so each row costs several extra queries.
                    OrganizationMemberInfo m = new OrganizationMemberInfo();
                    m.setId(c.getString(c.getColumnIndex("member_id")));
                    m.setCreateDate(c.getLong(c.getColumnIndex("create_dt")));
                    m.setUpdateDate(c.getLong(c.getColumnIndex("update_dt")));
                    //根据isIncludeRootPath决定path要不要去掉最根的公司信息
                    m.setPath(decodePathInfo(c.getString(c.getColumnIndex("path")), isIncludeRootPath));
                    type = c.getInt(c.getColumnIndex("type"));
                    if (type == OrganizationType.STAFF.getValue()) {
                        m.setDepartmentName(c.getString(c.getColumnIndex("dname")));//所在部门的名称
                        m.setParentId(c.getString(c.getColumnIndex("d_parent_id")));
                        m.setName(c.getString(c.getColumnIndex("sname")));
                        m.setAlias(c.getString(c.getColumnIndex("salias")));
                        m.setPortraitUrl(c.getString(c.getColumnIndex("sportrait_url")));
                        m.setExecutive(c.getInt(c.getColumnIndex("executive_level")) == 1);
                        m.setType(OrganizationType.STAFF);
                    } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                        m.setMemberCount(c.getInt(c.getColumnIndex("dmember_count")));
                        m.setParentId(c.getString(c.getColumnIndex("d_parent_id")));
                        m.setName(c.getString(c.getColumnIndex("dname")));
                        m.setPortraitUrl(c.getString(c.getColumnIndex("dportrait_url")));
                        m.setType(OrganizationType.DEPARTMENT);
                    } else {
                        boolean isIndependentCompany = CompanyType.getCompanyType(c.getInt(c.getColumnIndex("ctype"))).equals((CompanyType.INDEPENDENT));
                        if (isIndependentCompany) {
                            m.setType(OrganizationType.INDEPENDENT_COMPANY);
                        } else {
                            m.setType(OrganizationType.NORMAL_COMPANY);
                        }
                        m.setCompanyType(CompanyType.getCompanyType(c.getInt(c.getColumnIndex("ctype"))));
                        m.setMemberCount(c.getInt(c.getColumnIndex("cmember_count")));
                        m.setParentId(c.getString(c.getColumnIndex("c_parent_id")));
                        m.setName(c.getString(c.getColumnIndex("cname")));
                        m.setPortraitUrl(c.getString(c.getColumnIndex("cportrait_url")));
                    }
                    result.add(m);
                } while (c.moveToNext());
            }
        }
        c.close();
        return result;
    }


    //通过staffId获取StaffInfo及最重要的第一个公司的主路径
    public List<StaffInfo> getStaffInfoWithMainPathFromDb(List<String> staffIds) {
        // Works in two passes. The first loads each id's t_staff row. The second scans the staff
        // path rows oldest first by create_dt and gives each staff member the first path whose
        // text contains their company id. Example: paths created at time 10 under c2 and at time
        // 20 under c1 give a c1 employee the second path. Ids with no t_staff row are left out.
        List<StaffInfo> staffInfos = new ArrayList<>();
        String sql;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getStaffInfoWithMainPathFromDb db is not init");
            return staffInfos;
        }
        sql = "SELECT t_staff.uid,"
                + " t_staff.email,\n"
                + "       t_staff.name,\n"
                + "       t_staff.mobile,\n"
                + "       t_staff.tel,\n"
                + "       t_staff.portrait_url,\n"
                + "       t_staff.duty,\n"
                + "       t_staff.version,\n"
                + "       t_staff.executive_level,\n"
                + "       t_staff.company_id\n"
                + "FROM t_staff"
                + " WHERE uid in " + toSqlInList(staffIds);
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor c;
        c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StaffInfo m = new StaffInfo();
            m.setId(c.getString(0));
            m.setEmail(c.getString(1));
            m.setName(c.getString(2));
            m.setMobile(c.getString(3));
            m.setTel(c.getString(4));
            m.setPortraitUrl(c.getString(5));
            m.setDuty(c.getString(6));
            m.setVersion(c.getInt(7));
            m.setExecutive(c.getInt(8) == 1);
            m.setCompanyId(c.getString(9));
            staffInfos.add(m);
        }
        c.close();

        sql = "select member_id, path from t_organization_member where type = 0 and member_id in " +
                "  " +
                toSqlInList(staffIds) + " ";
        Cursor cursor = db.rawQuery(sql + " order by create_dt asc", null);

        while (cursor.moveToNext()) {
            String staffId = cursor.getString(0);
            String memberPath = cursor.getString(1);
            for (StaffInfo item : staffInfos) {
                // The isEmpty test makes the first matching path win; later rows for the same
                // staff member are ignored.
                if (item.getUserId().equals(staffId) && TextUtils.isEmpty(item.getDepartPath()) &&
                        memberPath.contains(item.getCompanyId())) {
                    item.setDepartPath(memberPath);
                    break;
                }
            }
        }
        cursor.close();
        return staffInfos;
    }

    /**
     * 获取组织架构主路径：
     * 仅有一个路径时直接返回
     * 人员同时处于多个公司时，返回其所属公司下的路径
     *
     * @param memberId
     */
    public void getOrganizationChiefPath(final String memberId, final OrganizationType type,
                                         final SimpleResultCallback<List<OrganizationPathInfo>> callback) {
        // Picks one decoded path, with the root above an independent company removed. No rows
        // fails with EAB_DEPART_NOT_FOUND. A single row, or any non-staff type, returns the first
        // row's path. A staff member with several rows also needs their StaffInfo from UserTask.
        if (callback == null) {
            return;
        }

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                //根据id查询来获取path
                final List<OrganizationMemberInfo> memberInfos = getAllOrganizationInfoFromDb(memberId, false);
                // memberInfos is never null here, because getAllOrganizationInfoFromDb returns an
                // empty list when nothing matches.
                if (memberInfos.size() == 0) {
                    callback.onFail(RceErrorCode.EAB_DEPART_NOT_FOUND);
                } else if (memberInfos.size() > 1 && type.equals(OrganizationType.STAFF)) {
                    // This branch answers from inside the UserTask callback's onSuccessOnUiThread
                    // and onFailOnUiThread, not directly from the work-handler runnable.
                    UserTask.getInstance().getStaffInfo(memberId, new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo staffInfo) {
                            if (staffInfo != null) {
                                for (OrganizationMemberInfo item : memberInfos) {
                                    List<OrganizationPathInfo> subPath = item.getPath();
                                    if (subPath.size() > 0 && subPath.get(0).getId().equals(staffInfo.getCompanyId())) {
                                        callback.onSuccess(item.getPath());
                                        return;
                                    }
                                }
                            }
                            // No path under the staff's own company: the first path, as for a single one
                            callback.onSuccess(memberInfos.get(0).getPath());
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode errorCode) {
                            callback.onFail(errorCode);
                        }
                    });
                } else {
                    callback.onSuccess(memberInfos.get(0).getPath());
                }
            }
        });
    }

    /**
     * A node of the in-memory department tree built by buildAndSaveDepartTree. parent is the link
     * the path walk follows up to the root.
     */
    private static class DepartNode {
        OrganizationMemberInfo organizationMemberInfo;
        DepartNode parent;
        List<DepartNode> children;
    }

    //根据部门的上下级关系重新计算每个部门的depart_path并写回数据库
    private void buildAndSaveDepartTree(SQLiteDatabase db) {
        // Recomputes depart_path for every row of t_depart from parent_id alone. A parent id that
        // matches no department row makes that department a root. Each path lists ids from the
        // root down to the department, each followed by the level separator. For example, d3 under
        // d2 under d1 gives "d1;;;d2;;;d3;;;", with no type part, unlike the membership paths.
        Cursor cursor = db.rawQuery("SELECT uid, parent_id FROM t_depart", null);
        List<OrganizationMemberInfo> departInfos = new ArrayList<>();

        while (cursor.moveToNext()) {
            OrganizationMemberInfo departInfo = new OrganizationMemberInfo();
            departInfo.setId(cursor.getString(0));
            departInfo.setParentId(cursor.getString(1));
            departInfos.add(departInfo);
        }
        cursor.close();

        // An empty table leaves nothing to update, so no statement is compiled.
        if (departInfos.isEmpty()) {
            return;
        }

        List<DepartNode> nodes = new ArrayList<>();
        for (OrganizationMemberInfo departInfo : departInfos) {
            DepartNode node = new DepartNode();
            node.organizationMemberInfo = departInfo;
            nodes.add(node);
        }
        for (int i = 0; i < nodes.size(); ++i) {
            DepartNode navi = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); ++j) {
                final DepartNode naviSlave = nodes.get(j);
                // The first test makes navi the parent of naviSlave, and the second test the
                // reverse. Checking both directions lets each unordered pair be visited once,
                // whatever the table order of parents and children.
                if (navi.organizationMemberInfo.getId().equals(naviSlave.organizationMemberInfo.getParentId())) {
                    naviSlave.parent = navi;
                    if (navi.children == null) {
                        navi.children = new ArrayList<>();
                    }
                    navi.children.add(naviSlave);
                }
                if (naviSlave.organizationMemberInfo.getId().equals(navi.organizationMemberInfo.getParentId())) {
                    navi.parent = naviSlave;
                    if (naviSlave.children == null) {
                        naviSlave.children = new ArrayList<>();
                    }
                    naviSlave.children.add(navi);
                }
            }
        }
        String updateSql = "UPDATE t_depart SET depart_path = ? WHERE uid = ?";
        SQLiteStatement statement = db.compileStatement(updateSql);
        List<String> paths = new ArrayList<>();
        for (DepartNode naviRoot : nodes) {
            // The list is reused for each node, so it must be cleared before each walk.
            paths.clear();
            paths.add(naviRoot.organizationMemberInfo.getId());
            DepartNode parent = naviRoot;
            // Walks parent links to the top, collecting ids with the child first and the root
            // last.
            while (null != parent.parent) {
                paths.add(parent.parent.organizationMemberInfo.getId());
                parent = parent.parent;
            }
            // The loop reads the list backwards so the root is written first.
            int paddingIndex = paths.size() - 1;
            String path = "";
            for (int j = paddingIndex; j >= 0; --j) {
                path += paths.get(j) + ORGANIZATION_PATH_SPLIT;
            }
            statement.clearBindings();
            statement.bindString(1, path);
            statement.bindString(2, naviRoot.organizationMemberInfo.getId());
            statement.executeUpdateDelete();
        }
        statement.close();
    }


    /**
     * GET /organization/diff/<version> returns the member rows changed since that version. A
     * non-empty list is written through saveOrganizationMemberInfoToDb, which treats a version at
     * or below 0 as a full reload. callback gets the list as sent, which may be null. With no
     * database the method logs and returns without calling callback.
     */
    public void diffOrganization(long departmentMemberVersion, final Callback<List<InternalOrganizationNodeInfo>> callback) {
        System.out.println("time--开始diffOrganization: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        RceLog.e("diff", "time--开始diffOrganization: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        String url;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "diffOrganization db is not init");
            return;
        }

        url = String.format(ORGANIZATION_DIFF, departmentMemberVersion);
        RceLog.i(TAG, "Load testing - ORGANIZATION_DIFF - initial:" + url);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<InternalDiffOrganizationList>() {
            @Override
            public void onSuccess(final InternalDiffOrganizationList result) {
                System.out.println("time--diffOrganization onSuccess: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
                RceLog.e("diff", "time--diffOrganization onSuccess: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
                RceLog.i(TAG, "Load testing - ORGANIZATION_DIFF - response - onSuccess.");
                // getDeptMemberList gives the changed nodes. A null or empty list skips the
                // database write but still advances the version.
                final List<InternalOrganizationNodeInfo> diff = result.getDeptMemberList();
                if (diff != null && diff.size() > 0) {
                    CacheTask.getInstance().isLoadingInActivity();
                    saveOrganizationMemberInfoToDb(diff, departmentMemberVersion);
                    RceLog.i(TAG, "Load testing - ORGANIZATION_DIFF - storage - onFinish, diff size:" + diff.size());
                }

                // The timestamp is stored after the write. If the write throws, the old version
                // stays, and the next diff asks for the same changes again.
                VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType
                        .DEPARTMENT_MEMBER, result.getTimestamp());
                if (callback != null) {
                    callback.onSuccess(diff);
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

    /**
     * 指定集合按照自定义份数分配
     */
    private <T> List<List<T>> averageAssign(List<T> source, int n) {
        // Splits source into n consecutive sublists whose sizes differ by at most one, with the
        // extra items going to the first lists. For 10 items and n = 3, the quotient is 3 and the
        // remainder 1, giving [0,4), [4,7) and [7,10). With more lists than items the last ones
        // are empty. n must be positive because it is used as a divisor. The sublists are views
        // backed by source.
        List<List<T>> result = new ArrayList<>();
        int remaider = source.size() % n;  //(先计算出余数)
        int number = source.size() / n;  //然后是商
        int offset = 0;//偏移量
        for (int i = 0; i < n; i++) {
            List<T> value;
            if (remaider > 0) {
                // offset counts the extra items already handed out, shifting every later start by
                // one for each earlier, longer list.
                value = source.subList(i * number + offset, (i + 1) * number + offset + 1);
                remaider--;
                offset++;
            } else {
                value = source.subList(i * number + offset, (i + 1) * number + offset);
            }
            result.add(value);
        }
        return result;
    }


    /**
     * Applies member nodes in one transaction. A DELETED node removes only its row under that
     * parent, so the member's rows under other parents stay. Any other state inserts or replaces
     * the row with its encoded path.
     */
    private void saveOrganizationMemberInfoToDb(List<InternalOrganizationNodeInfo> nodes, long version) {
        String sql;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "saveOrganizationMemberInfoToDb db is not init");
            return;
        }
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        sql = "DELETE FROM t_organization_member WHERE member_id = ? and parent_id = ?";
        // All three statements are compiled before the transaction starts and reused for every
        // node.
        SQLiteStatement statement = db.compileStatement(sql);
        sql = "INSERT OR REPLACE INTO t_organization_member (parent_id, type,"
                + " member_id, dorder, create_dt, update_dt, path, parent_type,  relation_type) "
                + " VALUES(?, ?, ?, ?, ?, ?, ?,?,? )";
        SQLiteStatement updateStatement = db.compileStatement(sql);

        SQLiteStatement deleteAllStatement = db.compileStatement("DELETE FROM t_organization_member");

        db.beginTransaction();

        // A full batch (version <= 0) first clears the whole table inside the transaction; a diff
        // since a version only changes the nodes it lists.
        if (version <= 0) {
            deleteAllStatement.executeUpdateDelete();
        }

        for (int i = 0; i < nodes.size(); i++) {
            InternalOrganizationNodeInfo node = nodes.get(i);
            // An empty parent uid is written and matched as "0" in both branches, so a delete
            // finds the row an earlier insert wrote.
            if (node.getMemberState().equals(InternalOrganizationNodeInfo.MemberState.DELETED)) {
                //删除节点
                statement.clearBindings();
                statement.bindString(1, node.getMemberUid());
                String parentUid = TextUtils.isEmpty(node.getParentUid()) ? "0" : node.getParentUid();
                statement.bindString(2, parentUid);
                statement.executeUpdateDelete();
            } else {
                //新增或更新节点
                updateStatement.clearBindings();
                String parentUid = TextUtils.isEmpty(node.getParentUid()) ? "0" : node.getParentUid();
                updateStatement.bindString(1, parentUid);//parent_id
                updateStatement.bindLong(2, node.getMemberType().getValue());
                updateStatement.bindString(3, node.getMemberUid());
                updateStatement.bindLong(4, node.getOrder());
                updateStatement.bindLong(5, node.getCreateDt());
                updateStatement.bindLong(6, node.getUpdateDt());
                // encodePathInfo stores the server's path root first, the same string the LIKE
                // filters and decodePathInfo read.
                updateStatement.bindString(7, encodePathInfo(node.getPath()));
                updateStatement.bindLong(8, node.getParentType().getValue());
                updateStatement.bindLong(9, node.getRelationType());
                updateStatement.executeInsert();
            }
        }

        updateStatement.close();
        statement.close();

        if (!nodes.isEmpty()) {
            deleteAllStatement.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * GET /departments/diff/<version>. A null body reports success with an empty list and leaves
     * the stored version unchanged. Otherwise, non-empty data is written by the private overload,
     * the server timestamp becomes the DEPARTMENT version, and callback gets the list as sent,
     * possibly null or empty. With no database the method returns without calling callback.
     */
    public void diffDepartment(long version,
                               final Callback<List<DepartmentInfo>> callback) {
        System.out.println("time--开始diffDepartment: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        RLog.d("diff", "time--开始diffDepartment: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        String url;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "diffDepartment db is not init");
            return;
        }

        url = String.format(DEPARTMENTS_DIFF, version);
        RceLog.i(TAG, "Load testing - DEPARTMENTS_DIFF - initial:" + url);
        taskDispatcher.getHttpClientHelper().get(url,
                new HttpClientHelper.Callback<InternalDepartmentList>() {
                    @Override
                    public void onSuccess(final InternalDepartmentList result) {
                        System.out.println("time--diffDepartment onSuccess: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
                        RLog.d("diff", "time--diffDepartment onSuccess: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
                        RceLog.i(TAG, "Load testing - DEPARTMENTS_DIFF - response - onSuccess.");
                        if (result != null) {
                            final List<DepartmentInfo> departments = result.getData();
                            if (departments != null && departments.size() > 0) {
                                diffDepartment(departments, version);
                                RceLog.i(TAG, "Load testing - DEPARTMENTS_DIFF - storage - onFinish.");
                            }
                            VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT, result.getTimestamp());
                            if (callback != null) {
                                callback.onSuccess(departments);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(new ArrayList<DepartmentInfo>());
                            }
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {
                        RceLog.i(TAG, "Load testing - DEPARTMENTS_DIFF - response - onFail.");
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
    }

    /**
     * diff差异更新部门数据
     *
     * @param departmentInfoList
     */
    private void diffDepartment(List<DepartmentInfo> departmentInfoList, long version) {
        // Writes a department batch in one transaction. A state of 2 deletes by uid, and any other
        // state is inserted or replaced. As in saveOrganizationMemberInfoToDb, a full batch
        // first clears t_depart, and depart_path is then recomputed by buildAndSaveDepartTree.
        String sql;

        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "diffDepartment db is not init");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        sql = "INSERT OR REPLACE INTO t_depart (uid, name, parent_id, manager_id, portrait_url,"
                + " depart_path, full_name, company_id, member_count, create_dt, update_dt, "
                + "version, int_p1, int_p2, vchar_p3, name_pinyin_initial, name_pinyin_full) "
                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);
        sql = "DELETE FROM t_depart WHERE uid = ?";
        SQLiteStatement deleteStatement = db.compileStatement(sql);
        SQLiteStatement deleteAllStatement = db.compileStatement("DELETE FROM t_depart");

        System.out.println("time--diffDepartment insert database start: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        RLog.d("diff", "time--diffDepartment insert database start: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));

        db.beginTransaction();

        if (version <= 0) {
            deleteAllStatement.executeUpdateDelete();
        }

        for (DepartmentInfo info : departmentInfoList) {

            if (info.getState() == 2) {
                //delete
                deleteStatement.clearBindings();
                deleteStatement.bindString(1, info.getId());
                deleteStatement.executeUpdateDelete();
            } else {
                // clearBindings matters here. When the next department has no extra3, parameter 15
                // is not rebound, and without clearing it would keep the previous department's
                // value.
                statement.clearBindings();
                statement.bindString(1, info.getId());
                statement.bindString(2, info.getName());
                statement.bindString(3, TextUtils.isEmpty(info.getParentId()) ? "0" : info.getParentId());
                statement.bindString(4, info.getManagerId());
                statement.bindString(5, info.getPortraitUrl());
                statement.bindString(6, info.getDepartPath());
                statement.bindString(7, info.getFullName());
                statement.bindString(8, info.getCompanyId());
                statement.bindLong(9, info.getMemberCount());
                statement.bindLong(10, info.getCreateDt());
                statement.bindLong(11, info.getUpdateDt());
                statement.bindLong(12, info.getVersion());
                statement.bindLong(13, info.getExtra1());
                statement.bindLong(14, info.getExtra2());
                if (!TextUtils.isEmpty(info.getExtra3())) {
                    statement.bindString(15, info.getExtra3());
                }
                statement.bindString(16, TextUtils.isEmpty(info
                        .getName_keyword_initial()) ? SearchUtils.initialSearchableString(info
                        .getName()) : info
                        .getName_keyword_initial());

                statement.bindString(17, TextUtils.isEmpty(info
                        .getName_keyword_full()) ? SearchUtils.fullSearchableString(info
                        .getName()) : info.getName_keyword_full());
                statement.executeInsert();
            }
        }
        // Runs on the same connection inside the open transaction, so the recomputed paths commit
        // together with the batch. It scans the whole table, not only the departments in this
        // batch, and replaces the depart_path bound above.
        buildAndSaveDepartTree(db);
        db.setTransactionSuccessful();

        db.endTransaction();
        deleteStatement.close();
        statement.close();
        if (!departmentInfoList.isEmpty()) {
            deleteAllStatement.close();
        }
        System.out.println("time--diffDepartment insert database end: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        RceLog.e("diff", "time--diffDepartment insert database end: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
    }

    /**
     * 搜索部门和公司
     *
     * @param keyword
     * @param callback
     */

    public void searchOrganization(final String keyword, final SimpleResultCallback<List<SearchOrganizationInfo>> callback) {
        // An empty keyword fails at once with ARGUMENT_ERROR. Otherwise the search runs unpaged on
        // the work handler. A null callback still queues the runnable, which then does nothing.
        if (TextUtils.isEmpty(keyword)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    List<SearchOrganizationInfo> infos = searchOrganizationFromDb(keyword, -1, 0);
                    callback.onSuccess(infos);
                }
            }
        });
    }

    /**
     * 搜索部门和公司
     *
     * @param keyword
     * @param pageSize
     * @param pageOffset
     * @param callback
     */
    public void searchOrganization(final String keyword, final int pageSize, final int pageOffset,
                                   final SimpleResultCallback<List<SearchOrganizationInfo>> callback) {
        // Paged form. Companies are included only on the page with offset 0, so later pages hold
        // departments alone.
        if (TextUtils.isEmpty(keyword)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    List<SearchOrganizationInfo> infos = searchOrganizationFromDb(keyword, pageSize, pageOffset);
                    callback.onSuccess(infos);
                }
            }
        });
    }


    /**
     * The count is passed to a raw Callback as an Integer, and callback must not be null.
     */
    public void searchOrganizationTotalCount(final String keyword,
                                             final boolean isCheckable,
                                             final Callback callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                final int count = searchTotalOrganizationFromDb(keyword, isCheckable);
                callback.onSuccess(count);
            }
        });
    }

    /**
     * Counts departments matching keyword in name, initial pinyin or full pinyin, then adds the
     * company count from CompanyTask. isCheckable limits departments to those with members. The
     * LEFT JOIN makes a department count once per membership row, like the department rows
     * searchOrganizationFromDb returns.
     */
    private int searchTotalOrganizationFromDb(String keyword, boolean isCheckable) {
        String sql;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "searchOrganizationFromDb db is not init");
            return 0;
        }

        if (TextUtils.isEmpty(keyword)) {
            return 0;
        }

        // The escaped form is what the LIKE ... ESCAPE '/' patterns expect. If escaping leaves
        // nothing, 0 is returned.
        keyword = DbHelper.sqliteEscape(keyword);
        if (TextUtils.isEmpty(keyword)) {
            return 0;
        }


        if (isCheckable) {
            sql = "SELECT count(*)"
                    + " FROM t_depart left join t_organization_member " +
                    " on t_depart.uid = t_organization_member.member_id"
                    + " WHERE t_depart.member_count > 0"
                    + " AND (t_depart.name LIKE ? ESCAPE '/'"
                    + " OR t_depart.name_pinyin_initial LIKE ? ESCAPE '/'"
                    + " OR t_depart.name_pinyin_full LIKE ? ESCAPE '/');";
        } else {
            sql = "SELECT count(*)"
                    + " FROM t_depart left join t_organization_member " +
                    " on t_depart.uid = t_organization_member.member_id"
                    + " WHERE (t_depart.name LIKE ? ESCAPE '/'"
                    + " OR t_depart.name_pinyin_initial LIKE ? ESCAPE '/'"
                    + " OR t_depart.name_pinyin_full LIKE ? ESCAPE '/');";
        }

        // The third pattern puts '$' before the keyword, so name_pinyin_full matches only where
        // the keyword follows a '$' in the stored value. count(*) always yields one row, so
        // moveToPosition(0) succeeds.
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql,
                new String[]{"%" + keyword + "%", "%" + keyword + "%", "%$" + keyword + "%"});
        cursor.moveToPosition(0);
        long count = cursor.getLong(0);
        count += CompanyTask.getInstance().searchTotalCompanyFromDb(keyword, isCheckable);
        cursor.close();
        return (int) count;
    }


    /**
     * Companies come from CompanyTask and are added only when pageOffset is 0. The unpaged
     * overload passes pageSize -1 and offset 0, so it returns all matching departments and
     * companies. Departments are paged in SQL when pageSize is not -1. The executive count costs
     * one query per department row.
     */
    private List<SearchOrganizationInfo> searchOrganizationFromDb(String keyword, int pageSize, int pageOffset) {
        List<SearchOrganizationInfo> result = new ArrayList<>();
        String sql;
        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "searchOrganizationFromDb db is not init");
            return result;
        }

        List<SearchOrganizationInfo> companyList = CompanyTask.getInstance().searchCompanyFromDb(keyword, false, pageSize, pageOffset);

        if (pageOffset == 0) {
            result.addAll(companyList);
        }

        if (TextUtils.isEmpty(keyword)) {
            return result;
        }

        String escapedKeyword = DbHelper.sqliteEscape(keyword);
        if (TextUtils.isEmpty(escapedKeyword)) {
            return result;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();

        // Orders by full pinyin with '|' removed, then by uid, so LIMIT and OFFSET page through a
        // stable order. A department with several t_organization_member rows comes back once per
        // row, each with its own path.
        sql = "SELECT t_depart.uid"
                + " , t_depart.name"
                + " ,"
                + " t_depart.member_count"
                + " , t_depart.portrait_url"
                + " , REPLACE(t_depart.name_pinyin_full,'|','') as full,"
                + " t_organization_member.path"
                + " FROM t_depart"
                + " left join t_organization_member "
                + " on t_depart.uid = t_organization_member.member_id"
                + " WHERE (t_depart.name LIKE ? ESCAPE '/'"
                + " OR t_depart.name_pinyin_initial LIKE ? ESCAPE '/'"
                + " OR t_depart.name_pinyin_full LIKE ? ESCAPE '/')";

        sql += " ORDER BY full ASC, t_depart.uid ASC";

        // A pageSize of -1 adds no LIMIT clause. Any other value is concatenated into the SQL
        // together with the offset.
        if (pageSize != -1) {
            sql += (" Limit " + pageSize + " Offset " + pageOffset);
        }

        Cursor c = db.rawQuery(sql, new String[]{"%" + escapedKeyword + "%",
                "%" + escapedKeyword + "%", "%$" + escapedKeyword + "%"});
        while (c.moveToNext()) {
            SearchOrganizationInfo info = new SearchOrganizationInfo();
            info.setId(c.getString(0));
            String orgName = c.getString(1);
            info.setName(orgName);
            info.setCount(c.getInt(2));
            info.setPortraitUrl(c.getString(3));
            info.setNamePinYinFull(c.getString(4));
            if (orgName != null) {
                // The match range is taken from the raw keyword, not the escaped one, against the
                // stored name.
                SearchUtils.Range matchRange = SearchUtils.rangeOfKeyword(orgName, keyword);
                if (matchRange != null) {
                    // 匹配了的情况下将起始end加1(因为匹配结果区间是闭区间[start,end])
                    info.setNameMatchStart(matchRange.getStart());
                    info.setNameMatchEnd(matchRange.getEnd() + 1);
                }
            }
            info.setOrganizationType(OrganizationType.DEPARTMENT);
            int cnt = getExecutiveCnt(info.getId());
            info.setExcutiveCount(cnt);
            info.setPath(decodePathInfo(c.getString(5), false));
            result.add(info);
        }

        c.close();
        // The final sort mixes companies and departments by full pinyin, case-insensitively, with
        // id as the tie-breaker. When paging, it reorders only the current page.
        Collections.sort(result, new Comparator<SearchOrganizationInfo>() {
            @Override
            public int compare(SearchOrganizationInfo o1, SearchOrganizationInfo o2) {
                int result = String.CASE_INSENSITIVE_ORDER.compare(o1.getNamePinYinFull(), o2.getNamePinYinFull());
                if (result == 0) {
                    result = o1.getId().compareTo(o2.getId());
                }

                return result;
            }
        });
        return result;
    }

    /**
     * Encodes a path root first. Each level is its type ordinal, ORGANIZATION_INFO_SPLIT and its
     * id, and levels are joined by ORGANIZATION_PATH_SPLIT with none trailing. Company c1 then
     * department d1 give "tc;;c1;;;td;;d1", where tc and td are the two ordinals. A null or empty
     * list gives "".
     */
    public String encodePathInfo(List<OrganizationPathInfo> path) {
        StringBuilder builder;
        builder = new StringBuilder();
        if (path != null && path.size() > 0) {
            //这里path下标0的数据是最根的公司信息
            for (int i = 0; i < path.size(); i++) {
                OrganizationPathInfo info = path.get(i);
                builder.append(info.getType().ordinal());
                builder.append(ORGANIZATION_INFO_SPLIT);
                builder.append(info.getId());
                if (i < path.size() - 1) {
                    builder.append(ORGANIZATION_PATH_SPLIT);
                }
            }
        }
        return builder.toString();
    }


    /**
     * isIncludeRootPath为false时去掉独立公司之上的根公司信息
     *
     * @param pathStr
     * @param isIncludeRootPath
     * @return
     */
    public List<OrganizationPathInfo> decodePathInfo(String pathStr, boolean isIncludeRootPath) {
        // Decodes a stored path into levels and resolves each name with one lookup. Company levels
        // (type 2) come from CompanyTask, which also decides normal or independent; department
        // levels come from t_depart; any other type is read as staff through UserTask. When
        // isIncludeRootPath is false, the first independent company found removes the first
        // decoded level once. For example, company levels root and ind followed by department d1
        // decode to [ind, d1], or to [root, ind, d1] with the flag true.
        List<OrganizationPathInfo> paths;
        boolean deleted = false;
        paths = new ArrayList<>();
        // Null or empty text gives an empty list, never null.
        if (TextUtils.isEmpty(pathStr)) {
            return paths;
        }
        // split takes a regular expression, but ';' has no special meaning in one, so the
        // separators split literally.
        String[] pathComponents = pathStr.split(ORGANIZATION_PATH_SPLIT);

        int i;
        for (i = 0; i < pathComponents.length; ++i) {
            OrganizationPathInfo info = new OrganizationPathInfo();
            // 路径的表示为 0;;id;;;0;;id;;;1;;id
            String[] componets = pathComponents[i].split(ORGANIZATION_INFO_SPLIT);
            int type = 0;
            try {
                // componets[0] is the type number. A parse failure logs and skips that level
                // instead of aborting the whole path.
                type = Integer.parseInt(componets[0]);
            } catch (NumberFormatException e) {
                RceLog.e(TAG, e.getMessage());
                continue;
            }
            // A level with no id after the type separator cannot be resolved, so it is skipped.
            if (componets.length == 1) {
                continue;
            }

            info.setId(componets[1]);

            if (type == ORGANIZATION_COMPANY_TYPE) {
                //转换成具体的类型 独立公司/下属公司还有下面的部门/人员
                CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(info.getId());
                // A company missing from the local table keeps no name or type and never triggers
                // the root removal.
                if (companyInfo != null) {
                    info.setName(companyInfo.getName());
                    boolean independentCompany = companyInfo.getCompanyType().equals(CompanyType.INDEPENDENT);
                    if (independentCompany) {
                        info.setType(OrganizationType.INDEPENDENT_COMPANY);
                    } else {
                        info.setType(OrganizationType.NORMAL_COMPANY);
                    }
                    //独立公司不需要根节点path
                    if (independentCompany) {
                        // The size check leaves an independent company at the very first level in
                        // place, since nothing sits above it.
                        if (paths.size() > 0) {
                            if (!isIncludeRootPath) {
                                if (!deleted) {
                                    paths.remove(0);
                                    deleted = true;//只移除一次根公司
                                }
                            }
                        }
                    }
                }

            } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                //转换成具体的类型
                DepartmentInfo departmentInfo = getDepartmentInfoFromDb(info.getId());
                if (departmentInfo != null) {
                    info.setName(departmentInfo.getName());
                }

                info.setType(OrganizationType.DEPARTMENT);
            } else {
                // Any type number that is neither company nor department is read as staff.
                StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(info.getId());
                if (staffInfo != null) {
                    info.setName(staffInfo.getName());
                }
                info.setType(OrganizationType.STAFF);
            }

            paths.add(info);
        }

        return paths;
    }

    /**
     * Returns the ids of departments whose stored member_count is 0, in a TreeSet so they come
     * back sorted and without duplicates.
     */
    public Set<String> getZeroMemberDeptSet() {
        Set<String> zeroMemberDeptSet = new TreeSet<>();

        if (taskDispatcher.getDbHelper() == null) {
            RceLog.e(TAG, "getZeroMemberDeptSet db is not init");
            return zeroMemberDeptSet;
        }

        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery("SELECT uid FROM t_depart WHERE member_count = 0", null);
        while (cursor.moveToNext()) {
            zeroMemberDeptSet.add(cursor.getString(0));
        }

        cursor.close();

        return zeroMemberDeptSet;
    }


    /**
     * Requests one page of join applications. componyId and status are sent only when non-null,
     * under the parameter names as spelled. With no dispatcher it returns without calling
     * callback.
     */
    public void organizationGetApplyList(final String componyId, final int pageNum, final int pageSize, final String status,
                                         final SimpleResultCallback<OrganizationApplyPageBean> callback) {
        if (taskDispatcher == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (componyId != null) {
            params.put("componyId", componyId);
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        if (status != null) {
            params.put("status", status);
        }

        taskDispatcher.getHttpClientHelper().get("/organization/getApplyList", params,
                new HttpClientHelper.Callback<OrganizationApplyPageBean>() {

                    @Override
                    public void onSuccess(OrganizationApplyPageBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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

    /**
     * code is formatted into the path as given, with no encoding.
     */
    public void organizationGetQRCodeInfo(String code,
                                          final SimpleResultCallback<OrganizationQRCodeBean>
                                                  callback) {

        String url = String.format("/companies/%s", code);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper
                .Callback<OrganizationQRCodeBean>() {

            @Override
            public void onSuccess(OrganizationQRCodeBean result) {
                if (callback != null) {
                    callback.onSuccess(result);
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


    /**
     * Posts a join application. orgUid, applicantName and applicantMobile are always sent, the
     * rest only when non-null. Success reports true to callback rather than the server's body.
     */
    public void applyJoinCompany(String companyId, String reallyName, String mobile, String remark,
                                 String inviteCode, String registerUId, final SimpleResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();

        params.put("orgUid", companyId);
        params.put("applicantName", reallyName);
        params.put("applicantMobile", mobile);
        if (remark != null) {
            params.put("applicationReason", remark);
        }
        if (inviteCode != null) {
            params.put("verifyCode", inviteCode);
        }
        if (registerUId != null) {
            params.put("applicantUid", registerUId);
        }
        taskDispatcher.getHttpClientHelper().post("/organization/applyJoinCompany", params,
                new HttpClientHelper.Callback<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        if (callback != null) {
                            callback.onSuccess(true);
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


    /**
     * applyUids goes as an array. Department ids and staff ids are each joined with commas by
     * List2String, with the staff ids under the key agreeOrgNames. Success reports true.
     */
    public void organizationHandleApply(List<String> applyId, String status, List<String> departmentIds, List<String> staffIds, final SimpleResultCallback<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("applyUids", applyId.toArray(new String[applyId.size()]));
        params.put("status", status);
        if (departmentIds != null) {
            params.put("agreeOrgUids", List2String(departmentIds, ","));
        }
        if (staffIds != null) {
            params.put("agreeOrgNames", List2String(staffIds, ","));
        }
        taskDispatcher.getHttpClientHelper().post("/organization/handleApply", params,
                new HttpClientHelper.Callback<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        if (callback != null) {
                            callback.onSuccess(true);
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

    /**
     * Joins list items with split between them, so ["a", "b", "c"] with "," gives "a,b,c". A
     * single item is returned as is, and a null or empty list gives "".
     */
    public static String List2String(List<String> list, String split) {
        if (list == null || list.size() == 0) {
            return "";
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0, len = list.size(); i < len; i++) {
            stringBuilder.append(list.get(i));
            if (i < len - 1) {
                stringBuilder.append(split);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Sends a JSON body built by GsonUtils, with with_group fixed to false. "admin-api" is passed
     * through to HttpClientHelper.post as its first argument.
     */
    public void createDepartments(String name, String full_name, String parentId,
                                  final SimpleResultCallback<TeamAddDepattmentBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("full_name", full_name);
        params.put("parent_org_id", parentId);
        params.put("with_group", false);

        taskDispatcher.getHttpClientHelper().post("admin-api", "/departments", GsonUtils.toJson(params),
                new HttpClientHelper.Callback<TeamAddDepattmentBean>() {

                    @Override
                    public void onSuccess(TeamAddDepattmentBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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

    /**
     * Fetches one application by its uid; the result or error goes straight to callback.
     */
    public void getApplyInfo(String applyId, final SimpleResultCallback<OrganizationApplyBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("applyUid", applyId);
        taskDispatcher.getHttpClientHelper().get("/organization/getApplyInfo", params,
                new HttpClientHelper.Callback<OrganizationApplyBean>() {

                    @Override
                    public void onSuccess(OrganizationApplyBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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

    /**
     * uids travels as an Object array built by toArray, and the server's body is passed to
     * callback unchanged.
     */
    public void updateStartMeetingPermis(String companyUid, List<String> uids, final SimpleResultCallback<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("companyUid", companyUid);
        params.put("uids", uids.toArray());
        taskDispatcher.getHttpClientHelper().post("/permission/updateStartMeetingPermis", params,
                new HttpClientHelper.Callback<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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

    /**
     * Returns the server's list of ids as an ArrayList of strings.
     */
    public void getStartMeetingPermis(String companyUid, final SimpleResultCallback<ArrayList<String>> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("companyUid", companyUid);
        taskDispatcher.getHttpClientHelper().get("/permission/getStartMeetingPermis", params,
                new HttpClientHelper.Callback<ArrayList<String>>() {

                    @Override
                    public void onSuccess(ArrayList<String> result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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

    /**
     * 用户版本升级检测接口
     *
     * @param callback
     */
    public void getNewUpdate(SimpleResultCallback<UpdateBean> callback) {
        // Posts an empty map serialized by GsonUtils as the body. The UpdateBean from the server
        // goes to callback as is.
        Map<String, Object> params = new HashMap<>();
        taskDispatcher.getHttpClientHelper().post("admin-api", "/appversion", GsonUtils.toJson(params),
                new HttpClientHelper.Callback<UpdateBean>() {

                    @Override
                    public void onSuccess(UpdateBean result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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

    /**
     * With no dispatcher it returns without calling callback.
     */
    public void getUnshowedApply(final SimpleResultCallback<ArrayList<OrganizationHomeTipBean>> callback) {
        if (taskDispatcher == null) {
            return;
        }
        taskDispatcher.getHttpClientHelper().get("/organization/getUnshowedApply",
                new HttpClientHelper.Callback<ArrayList<OrganizationHomeTipBean>>() {

                    @Override
                    public void onSuccess(ArrayList<OrganizationHomeTipBean> organizationHomeTipBeans) {
                        if (callback != null) {
                            callback.onSuccess(organizationHomeTipBeans);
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

    /**
     * The id list itself, serialized as a JSON array, is the request body.
     */
    public void updateApplyShowed(List<String> idList, final SimpleResultCallback<Object> callback) {
        String params = GsonUtils.toJson(idList);
        taskDispatcher.getHttpClientHelper().post("/organization/updateApplyShowed", params,
                new HttpClientHelper.Callback<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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


    /**
     * orgUid is always sent; quitType and remark only when non-null.
     */
    public void quitGroupTeam(final String id, String quitType, String remark,
                              SimpleResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orgUid", id);
        if (quitType != null) {
            params.put("quitType", quitType);
        }
        if (remark != null) {
            params.put("remark", remark);
        }
        taskDispatcher.getHttpClientHelper().post("/organization/quitTeam",
                params, new HttpClientHelper.Callback<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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

    /**
     * 请求转换成服务可以识别的url
     */
    public void dealURL(final String url,  SimpleResultCallback<String> callback) {
        // The url string itself is the body of the post. With no dispatcher it returns without
        // calling callback.
        if (taskDispatcher == null) {
            return;
        }

        taskDispatcher.getHttpClientHelper().post("/apps/handleUrl", url, new HttpClientHelper.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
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

    /**
     * Unlike the other calls here, it passes HttpClientHelper.post a leading true flag and its own
     * base address. The JSON body carries content as topic_id.
     */
    public void getURLData(final String content, SimpleResultCallback<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("topic_id", content);
        taskDispatcher.getHttpClientHelper().post(true, "https://console.example", "/addons/dg_chat/getTopicDetail.php", GsonUtils.toJson(params),
                new HttpClientHelper.Callback<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        if (callback != null) {
                            callback.onSuccess(result);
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
}
