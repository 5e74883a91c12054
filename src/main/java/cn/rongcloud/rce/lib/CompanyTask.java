/*
 * Keeps a local t_company table in step with the server and answers company queries from it. A
 * sync reads the stored company version, asks the server for changes since that version, writes
 * them in one transaction and then stores the response timestamp as the new version. Reads come in
 * two forms: direct calls that query the database on the caller's thread, and callback overloads
 * that post the same query to the dispatcher's work handler. A single-company lookup falls back to
 * the server only when the row is missing. Search builds LIKE patterns over the name and the
 * pinyin columns that saving filled in.
 */
package cn.rongcloud.rce.lib;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.db.adapter.SQLiteStatement;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.InternalCompanyList;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Process-wide singleton. Every method reaches the database and HTTP client through the inherited
 * taskDispatcher, and nearly all of them return early when its DbHelper is null.
 */
public class CompanyTask extends ITask {
    private static final String TAG = "WMMZITASK";
    private static final int ROOT_COMPANY_INDEX = 0;
    private static final int INDEPENDENT_COMPANY_INDEX = 1;
    /**
     * The %s is filled with the stored version; a version of 0 gives "/companies/diff/0", and
     * saveCompanyInfos treats any version at or below 0 as a full list.
     */
    private static final String COMPANY_DIFF = "/companies/diff/%s";
    /**
     * The %s is filled with the requested company id.
     */
    private static final String COMPANY_INFO = "/companies/%s";

    /**
     * The holder class is initialised on the first getInstance call, so the instance is built
     * lazily, and JVM class initialisation makes that creation happen once.
     */
    private static class SingleTonHolder {
        static CompanyTask sIns = new CompanyTask();
    }

    public static CompanyTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private CompanyTask() {

    }

    /**
     * Company sync counts as a single unit of work for every user type.
     */
    @Override
    protected int onSyncDataCount(UserType userType) {
        return 1;
    }

    /**
     * One sync round. It reports the version read before the request, not the server timestamp
     * stored afterwards, and posts a SyncCompleteEvent with the success flag after the dispatcher
     * has been told.
     */
    @Override
    protected void onPrepareSyncData(UserType userType, final SyncDataResultCallback callback) {
        // Without a database there is no version to diff from, so the sync is reported as UNKNOWN
        // right away and no request is sent.
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"onPrepareSyncData db is not init");
            taskDispatcher.handleSyncResult(callback, this, 0, RceErrorCode.UNKNOWN);
            return;
        }
        final long ver = VersionHelper.getVersion(taskDispatcher.getDbHelper(),
                VersionHelper.ServiceType.COMPANY_VERSION);

        diffCompanyInfo(ver, new Callback<List<CompanyInfo>>() {
            @Override
            public void onSuccess(List<CompanyInfo> entity) {
                taskDispatcher.handleSyncResult(callback, CompanyTask.this, ver, RceErrorCode.SUCCESS);
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_COMPANY, true));
            }

            @Override
            public void onFail(RceErrorCode errCode) {
                taskDispatcher.handleSyncResult(callback, CompanyTask.this, ver, errCode);
                EventBus.getDefault().post(new Event.SyncCompleteEvent(Event.SyncCompleteEvent.DataType.DATA_COMPANY, false));
            }
        });
    }

    /**
     * Runs the same diff as a sync but ignores the outcome; the only effect is the rows and
     * version written by diffCompanyInfo.
     */
    public void updateData() {
        long ver = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.COMPANY_VERSION);
        diffCompanyInfo(ver, new Callback<List<CompanyInfo>>() {
            @Override
            public void onSuccess(List<CompanyInfo> entity) {
            }

            @Override
            public void onFail(RceErrorCode errCode) {
            }
        });
    }



    /**
     * Fetches changes since version, saves them and then advances the stored version. If the
     * DbHelper is null it returns before any request, and the callback is never called.
     */
    public void diffCompanyInfo(long version, final Callback<List<CompanyInfo>> callback) {
        String strUrl = String.format(COMPANY_DIFF, version);
        RceLog.i(TAG,"Load testing - COMPANY_DIFF - initial:" + strUrl);

        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"diffCompanyInfo db is not init");
            return;
        }
        RceLog.d("wmzSave",strUrl);
        taskDispatcher.getHttpClientHelper().get(strUrl,
                new HttpClientHelper.Callback<InternalCompanyList>() {
                    @Override
                    public void onSuccess(final InternalCompanyList entity) {
                        RceLog.i(TAG,"Load testing - COMPANY_DIFF - response - onSuccess.");

                        // The version is set from entity.getTimestamp() even when the list is
                        // empty or null, so the next diff starts from the server's time and not
                        // from the old version.
                        if (entity != null) {
                            List<CompanyInfo> resultList = entity.getData();
                            if (resultList != null && resultList.size() > 0) {
                                // Passes the requested version, not the new timestamp, so a
                                // request made from version 0 or below becomes a full table
                                // replace.
                                saveCompanyInfos(resultList, version);
                                RceLog.i(TAG,"Load testing - COMPANY_DIFF - storage - onFinish.");
                            }
                            RceLog.d("wmzSave",entity.getTimestamp()+"");
                            VersionHelper.setVersion(taskDispatcher.getDbHelper(),
                                    VersionHelper.ServiceType.COMPANY_VERSION, entity.getTimestamp());

                            if (callback != null) {
                                // resultList may be null here if the response carried no data
                                // list.
                                callback.onSuccess(resultList);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(new ArrayList<CompanyInfo>());
                            }
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errCode) {
                        RceLog.i(TAG,"Load testing - COMPANY_DIFF - response - onFail.");
                        if (callback != null) {
                            callback.onFail(errCode);
                        }
                    }
                });
    }

    /**
     * Writes a diff in one transaction. Rows with state 2 are deleted by uid, and all others are
     * inserted or replace the row that has the same uid. The list is applied in order, so if a uid
     * appears twice the later entry wins.
     */
    private void saveCompanyInfos(List<CompanyInfo> companyInfos, long version) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"saveCompanyInfos db is not init");
            return;
        }
        final SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        // The 21 placeholders follow the column list in order, and the bind indexes below must
        // stay aligned with it.
        final SQLiteStatement insertSql = db
                .compileStatement("INSERT OR REPLACE INTO t_company (" +
                        "uid, name, full_name, address, version, " +
                        "portrait_url, email, phone, member_count, " +
                        "parent_id, group_id, group_manager_id, level, " +
                        "hidden, int_p1, int_p2, vchar_p3, type, " +
                        "name_pinyin_initial, name_pinyin_full, uniacid) " +
                        " VALUES(?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, " +
                        "?, ?, ?)");

        // The statements are compiled once and reused for each row, with clearBindings between
        // rows.
        final SQLiteStatement deleteSql = db
                .compileStatement("DELETE FROM t_company WHERE uid = ?");
        final SQLiteStatement deleteAllSql = db
                .compileStatement("DELETE FROM t_company");
        // Everything after this point commits together at setTransactionSuccessful and
        // endTransaction.
        db.beginTransaction();

        if (companyInfos.size() > 0) {
            for (CompanyInfo companyInfo : companyInfos) {
                Log.d("wmzSave",companyInfo.getName());
            }
        }


        // A full list (version <= 0) first wipes the whole table, so t_company then holds only the
        // rows of this list that are not state 2. A diff since a version changes only its rows.
        if (version <= 0) {
            deleteAllSql.executeUpdateDelete();
        }

        for (CompanyInfo companyInfo : companyInfos) {
            if (companyInfo.getState() == 2) {
                // clearBindings matters here. Without it, a row could carry the previous row's
                // values.
                deleteSql.clearBindings();
                deleteSql.bindString(1, companyInfo.getId());
                deleteSql.executeUpdateDelete();
            } else {
                insertSql.clearBindings();
                insertSql.bindString(1, companyInfo.getId());
                insertSql.bindString(2, companyInfo.getName());
                insertSql.bindString(3, companyInfo.getFullName());
                // Optional text columns are bound only when non-empty. After clearBindings an
                // unbound parameter is NULL, so an empty address, portrait, email or similar value
                // is stored as NULL rather than "".
                if (!TextUtils.isEmpty(companyInfo.getAddress())) {
                    insertSql.bindString(4, companyInfo.getAddress());
                }
                insertSql.bindLong(5, companyInfo.getVersion());
                if (!TextUtils.isEmpty(companyInfo.getPortraitUrl())) {
                    insertSql.bindString(6, companyInfo.getPortraitUrl());
                }
                if (!TextUtils.isEmpty(companyInfo.getEmail())) {
                    insertSql.bindString(7, companyInfo.getEmail());
                }
                if (!TextUtils.isEmpty(companyInfo.getPhone())) {
                    insertSql.bindString(8, companyInfo.getPhone());
                }
                insertSql.bindLong(9, companyInfo.getMemberCount());
                if (!TextUtils.isEmpty(companyInfo.getParentId())) {
                    insertSql.bindString(10, companyInfo.getParentId());
                }
                if (!TextUtils.isEmpty(companyInfo.getGroupId())) {
                    insertSql.bindString(11, companyInfo.getGroupId());
                }
                if (!TextUtils.isEmpty(companyInfo.getGroupManagerId())) {
                    insertSql.bindString(12, companyInfo.getGroupManagerId());
                }
                insertSql.bindLong(13, companyInfo.getLevel());
                insertSql.bindLong(14, companyInfo.getHidden());
                insertSql.bindLong(15, companyInfo.getExtra1());
                insertSql.bindLong(16, companyInfo.getExtra2());
                if (!TextUtils.isEmpty(companyInfo.getExtra3())) {
                    insertSql.bindString(17, companyInfo.getExtra3());
                }
                // The enum's numeric value is stored; readers convert it back with
                // CompanyType.getCompanyType.
                insertSql.bindLong(18, companyInfo.getCompanyType().getValue());
                // When the server sends no pinyin keywords, they are derived from the name through
                // SearchUtils, so searches can still match by pinyin.
                insertSql.bindString(19, TextUtils.isEmpty(companyInfo.getName_keyword_initial()) ?
                        SearchUtils.initialSearchableString(companyInfo.getName()) :
                        companyInfo.getName_keyword_initial());
                insertSql.bindString(20, TextUtils.isEmpty(companyInfo.getName_keyword_full()) ?
                        SearchUtils.fullSearchableString(companyInfo.getName()) :
                        companyInfo.getName_keyword_full());
                insertSql.bindLong(21, companyInfo.getUniacid());

                insertSql.executeInsert();
            }
        }
        if (!companyInfos.isEmpty()) {
            deleteAllSql.close();
        }
        deleteSql.close();
        insertSql.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Loads the rows whose uid is in companyIDs, in the order of that list. It returns null, not
     * an empty list, when the database is missing or the list is null or empty. Ids with no row
     * are simply absent from the result.
     */
    private List<CompanyInfo> getCompanyInfosFromDb(final List<String> companyIDs) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"getCompanyInfosFromDb db is not init");
            return null;
        }
        if (null == companyIDs || companyIDs.size() == 0) {
            return null;
        }

        List<CompanyInfo> companys = new ArrayList<>();
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();

        // Builds one placeholder per id; three ids give "(?,?,?)".
        String placeholders = "(";
        for(int i=0 ;i < companyIDs.size() ;i++){
            if(i>0)
                placeholders += ",";
            placeholders += "?";
        }
        placeholders += ")";

        String sql = "SELECT uid, name, full_name, address, version, " +
                "portrait_url, email, phone, member_count, " +
                "parent_id, group_id, group_manager_id, level, " +
                "hidden, int_p1, int_p2, vchar_p3, type, uniacid " +
                " FROM t_company where uid IN" + placeholders;

        // The CASE gives each uid its list position. For ids [a, b] it reads "CASE uid WHEN ? THEN
        // 1 WHEN ? THEN 2 END", so the rows come back as a then b. A duplicate id still yields one
        // row, ranked by its first position.
        String orderByPosition = " ORDER BY CASE uid \n";
        for (int i = 0; i < companyIDs.size(); i++) {
            orderByPosition += ("WHEN ?" + " THEN " + (i + 1) + "\n");
        }
        orderByPosition += "END";
        sql += orderByPosition;

        // ids are bound twice: once for the IN list, once for the ORDER BY case
        String[] args = new String[companyIDs.size() * 2];
        for (int i = 0; i < companyIDs.size(); i++) {
            args[i] = companyIDs.get(i);
            args[companyIDs.size() + i] = companyIDs.get(i);
        }

        final Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            CompanyInfo companyInfo = new CompanyInfo();
            companyInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            companyInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            companyInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            companyInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            companyInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            companyInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            companyInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            companyInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            companyInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            companyInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            companyInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            companyInfo.setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            companyInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            companyInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            companyInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            companyInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            companyInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            companyInfo.setUniacid(cursor.getInt(cursor.getColumnIndex("uniacid")));
            companyInfo.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
            companys.add(companyInfo);
        }
        cursor.close();
        return companys;
    }

    /**
     * Checks the local table on the work handler and calls the server only on a miss. A server
     * result goes to the callback without being written to t_company.
     */
    public void getCompanyInfo(final String companyId, final SimpleResultCallback<CompanyInfo> callback) {

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                CompanyInfo companyInfo = getCompanyInfoFromDb(companyId);
                if (null == companyInfo) {
                    getCompanyInfoFromServer(companyId, callback);
                } else {
                    if (null != callback) {
                        callback.onSuccess(companyInfo);
                    }
                }
            }
        });
    }

    /**
     * Plain GET of one company, passed straight through to the callback. When the DbHelper is null
     * it returns without making the request or calling the callback.
     */
    public void getCompanyInfoFromServer(String companyId,final Callback<CompanyInfo> callback) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"getCompanyInfoFromServer db is not init");
            return;
        }
        String strUrl = String.format(COMPANY_INFO, companyId);

        taskDispatcher.getHttpClientHelper().get(strUrl,
                new HttpClientHelper.Callback<CompanyInfo>() {
                    @Override
                    public void onSuccess(CompanyInfo entity) {
                        if (callback != null) {
                            callback.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errCode) {
                        if (callback != null) {
                            callback.onFail(errCode);
                        }
                    }
                });
    }

    /**
     * Returns the first row whose uid matches, or null when there is none.
     */
    public CompanyInfo getCompanyInfoFromDb(String companyId) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"getCompanyInfoFromDb db is not init");
            return null;
        }
        final Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT uid, name, full_name, address, version, " +
                        "portrait_url, email, phone, member_count, " +
                        "parent_id, group_id, group_manager_id, level, " +
                        "hidden, int_p1, int_p2, vchar_p3, type, uniacid" +
                        " FROM t_company where uid = ?",
                new String[]{companyId});
        CompanyInfo companyInfo = null;
        if (cursor.moveToFirst()) {
            companyInfo = new CompanyInfo();
            companyInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            companyInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            companyInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            companyInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            companyInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            companyInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            companyInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            companyInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            companyInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            companyInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            companyInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            companyInfo.setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            companyInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            companyInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            companyInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            companyInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            companyInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            companyInfo.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
            companyInfo.setUniacid(cursor.getInt(cursor.getColumnIndex("uniacid")));
        }
        cursor.close();
        return companyInfo;
    }

    /**
     * Same mapping as getCompanyInfoFromDb, keyed by group_id. If several companies share the
     * group, only the first row the cursor returns is used.
     */
    public CompanyInfo getCompanyInfoByGroupFromDb(final String groupId) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"getCompanyInfoByGroupFromDb db is not init");
            return null;
        }
        final Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT uid, name, full_name, address, version, " +
                        "portrait_url, email, phone, member_count, " +
                        "parent_id, group_id, group_manager_id, level, " +
                        "hidden, int_p1, int_p2, vchar_p3, type, uniacid " +
                        " FROM t_company where group_id = ?",
                new String[]{groupId});
        CompanyInfo companyInfo = null;
        if (cursor.moveToFirst()) {
            companyInfo = new CompanyInfo();
            companyInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            companyInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            companyInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            companyInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            companyInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            companyInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            companyInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            companyInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            companyInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            companyInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            companyInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            companyInfo.setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            companyInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            companyInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            companyInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            companyInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            companyInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            companyInfo.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
            companyInfo.setUniacid(cursor.getInt(cursor.getColumnIndex("uniacid")));
        }
        cursor.close();
        return companyInfo;
    }

    /**
     * Calls callback.onSuccess without a null check, and the value may be null when the DbHelper
     * is missing or the user has no member rows.
     */
    public void getStaffCompanyInfos(final String userId,final SimpleResultCallback<List<CompanyInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<CompanyInfo> companyInfos = getStaffCompanyInfos(userId);
                callback.onSuccess(companyInfos);
            }
        });
    }

    /**
     * Finds the companies a user belongs to. Each t_organization_member path with type 0 for this
     * member is reduced to one company id, and those ids are loaded in path order through
     * getCompanyInfosFromDb.
     */
    public List<CompanyInfo> getStaffCompanyInfos(final String userId) {
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"getStaffCompanyInfos db is not init");
            return null;
        }
        final Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(
                "select path from t_organization_member where type = 0 and member_id = ?",
                new String[]{userId});
        List<String> companyIDList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // A path whose segment has no ";;" makes substring throw in getCompanyId; that path is
            // logged and skipped, and the rest are still read.
            try {
                String companyID = getCompanyId(cursor.getString(0));
                companyIDList.add(companyID);
            }catch (StringIndexOutOfBoundsException e){
                RceLog.e(TAG,e.toString());
            }

        }
        cursor.close();
        return CompanyTask.getInstance().getCompanyInfosFromDb(companyIDList);
    }

    /**
     * A path is a list of segments joined by ";;;", and each segment has the form "<type>;;<id>".
     * If the second segment's type equals OrganizationType.DEPARTMENT's value, the company is the
     * first segment; otherwise it is the second. For example, with "5;;c1;;;7;;d2", the result is
     * c1 if 7 is DEPARTMENT's value and d2 if it is not. A single-segment path returns that
     * segment's id.
     */
    private String getCompanyId(String path) {
        String[] list = path.split(";;;");
        String info = "";
        if (list.length > 1) {
            String secondStr = list[1];
            String secondType = secondStr.substring(0, secondStr.indexOf(";;"));
            int type = Integer.parseInt(secondType);
            if (type == OrganizationType.DEPARTMENT.getValue()) {
                // 二级是部门
                info = list[0];
            } else {
                // 二级是公司
                info = list[1];
            }
        } else if (list.length > 0) {
            info = list[0];
        }
        // Takes the text after the first ";;", so "5;;c1" gives "c1". If the segment has no ";;",
        // indexOf returns -1 and only the first character is dropped.
        return info.substring(info.indexOf(";;") + 2);
    }

    public void getAllRootCompaniesFromDb(final SimpleResultCallback<List<CompanyInfo>> callback) {

        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<CompanyInfo> companyInfos = getAllRootCompaniesFromDb();
                if (null != callback) {
                    callback.onSuccess(companyInfos);
                }
            }
        });
    }

    /**
     * Returns companies with no parent_id plus any company of type INDEPENDENT. The list is empty,
     * not null, when the DbHelper is missing.
     */
    public List<CompanyInfo> getAllRootCompaniesFromDb() {
        List<CompanyInfo> companyInfos = new ArrayList<>();
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"getAllRootCompaniesFromDb db is not init");
            return companyInfos;
        }
        // Because this is a LEFT JOIN on member_id, a company with no membership row still
        // appears, with a NULL dorder, which SQLite sorts first in ascending order. A company with
        // several membership rows appears once per row. full_name and uniacid are not selected, so
        // those fields are left unset on the results.
        final Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT uid, name, full_name, address, version, " +
                        "portrait_url, email, phone, member_count, " +
                        "group_id, group_manager_id, level, " +
                        "hidden, int_p1, int_p2, vchar_p3, t_company.parent_id as parent_id, t_company.type as type, " +
                        "t_organization_member.dorder " +
                        "FROM t_company left join t_organization_member ON t_company.uid = t_organization_member.member_id " +
                        "where t_company.parent_id is null OR t_company.type = ? order by t_organization_member.dorder, type",
                new String[]{String.valueOf(CompanyType.INDEPENDENT.getValue())});
        while (cursor.moveToNext()) {
            CompanyInfo companyInfo = new CompanyInfo();
            companyInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
            companyInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            companyInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            companyInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            companyInfo.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            companyInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            companyInfo.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            companyInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            companyInfo.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            companyInfo.setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            companyInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            companyInfo.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            companyInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            companyInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            companyInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            companyInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            companyInfo.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
            companyInfos.add(companyInfo);
        }
        cursor.close();
        return companyInfos;
    }

    /**
     * Counts matches with the same filter searchCompanyFromDb uses. It returns 0 when the DbHelper
     * is missing or the keyword is empty.
     */
    public int searchTotalCompanyFromDb(final String keywordString, final boolean hasReceivable){
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"searchCompanyFromDb db is not init");
            return 0;
        }
        if (TextUtils.isEmpty(keywordString)) {
            return 0;
        }
        // The escaped keyword is bound three times: to name, name_pinyin_initial and
        // name_pinyin_full. The full-pinyin pattern is '%$' || ? || '%', so it matches only where
        // the keyword directly follows a '$' in that column.
        String escped = escapeLikePattern(keywordString);
        if (TextUtils.isEmpty(escped))
            return 0;
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        String sql = hasReceivable ?
                "SELECT count(*) from t_company" +
                        " WHERE member_count > 0 AND (name LIKE '%' || ? || '%' ESCAPE '/' OR name_pinyin_initial LIKE '%' || ? || '%' ESCAPE '/' OR name_pinyin_full LIKE '%$' || ? || '%' ESCAPE '/');" :
                "SELECT count(*) from t_company" +
                        " WHERE (name LIKE '%' || ? || '%' ESCAPE '/' OR name_pinyin_initial LIKE '%' || ? || '%' ESCAPE '/' OR name_pinyin_full LIKE '%$' || ? || '%' ESCAPE '/');";
        sql += " ORDER BY full ASC, uid ASC";
        final Cursor cursor = db.rawQuery(sql, new String[]{escped, escped, escped});

        cursor.moveToPosition(0);
        // count(*) always returns exactly one row, so reading position 0 does not depend on there
        // being any matches.
        int count = (int) cursor.getLong(0);
        cursor.close();
        return count;
    }

    /**
     * Searches names and pinyin for keywordString. Results are sorted by the full pinyin with '|'
     * removed, then by uid so ties keep a stable order. A limit of -1 returns every match; any
     * other value pages with the given offset.
     */
    public List<SearchOrganizationInfo> searchCompanyFromDb(final String keywordString, final boolean hasReceivable,int limit,int offset) {
        List<SearchOrganizationInfo> companyInfoList = new ArrayList<SearchOrganizationInfo>();
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"searchCompanyFromDb db is not init");
            return companyInfoList;
        }
        if (TextUtils.isEmpty(keywordString)) {
            return companyInfoList;
        }
        String escped = escapeLikePattern(keywordString);
        if (TextUtils.isEmpty(escped))
            return companyInfoList;

        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        // hasReceivable adds member_count > 0, which keeps out companies with no members.
        String sql = hasReceivable ?
                "SELECT uid, name, member_count, portrait_url, REPLACE(name_pinyin_full,'|','') as full, type from t_company" +
                        " WHERE member_count > 0 AND (name LIKE '%' || ? || '%' ESCAPE '/' OR name_pinyin_initial LIKE '%' || ? || '%' ESCAPE '/' OR name_pinyin_full LIKE '%$' || ? || '%' ESCAPE '/')" :
                "SELECT uid, name, member_count, portrait_url, REPLACE(name_pinyin_full,'|','') as full, type from t_company" +
                        " WHERE (name LIKE '%' || ? || '%' ESCAPE '/' OR name_pinyin_initial LIKE '%' || ? || '%' ESCAPE '/' OR name_pinyin_full LIKE '%$' || ? || '%' ESCAPE '/')";
        sql += " ORDER BY full ASC, uid ASC";
        if(limit != -1){
            sql += " Limit "+limit+" Offset "+offset;
        }
        final Cursor cursor = db.rawQuery(sql, new String[]{escped, escped, escped});

        while (cursor.moveToNext()) {
            SearchOrganizationInfo companyInfo = new SearchOrganizationInfo();
            companyInfo.setId(cursor.getString(0));
            String name = cursor.getString(1);
            companyInfo.setName(name);
            companyInfo.setCount(cursor.getInt(2));
            companyInfo.setPortraitUrl(cursor.getString(3));
            companyInfo.setNamePinYinFull(cursor.getString(4));

            if (null != name) {
                // The highlight range is found in the display name using the unescaped keyword.
                // The stored end is range.getEnd() + 1, so a range of 2..3 is stored as start 2
                // and end 4.
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(name, keywordString);
                if (null != range) {
                    companyInfo.setNameMatchStart(range.getStart());
                    companyInfo.setNameMatchEnd(range.getEnd() + 1);
                }
            }
            // Only INDEPENDENT maps to INDEPENDENT_COMPANY; every other company type is reported
            // as NORMAL_COMPANY.
            CompanyType companyType = CompanyType.getCompanyType(cursor.getInt(5));
            if(companyType == CompanyType.INDEPENDENT){
                companyInfo.setOrganizationType(OrganizationType.INDEPENDENT_COMPANY);
            }else {
                companyInfo.setOrganizationType(OrganizationType.NORMAL_COMPANY);
            }
            companyInfoList.add(companyInfo);
        }
        cursor.close();
        return companyInfoList;
    }

    /**
     * Puts '/' before each '/', '%' and '_', to match the ESCAPE '/' clause in the queries, so
     * user input is matched literally. For example, "5%_a/b" becomes "5/%/_a//b".
     */
    private static String escapeLikePattern(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '/' || c == '%' || c == '_') {
                sb.append('/');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Uids of companies whose member_count is exactly 0. The TreeSet keeps them sorted and removes
     * duplicates, and the set is empty when the DbHelper is missing.
     */
    public Set<String> getZeroMemberCompanySet() {
        Set<String> companySet = new TreeSet<>();
        if (null == taskDispatcher.getDbHelper()) {
            RceLog.e(TAG,"getZeroMemberCompanySet db is not init");
            return companySet;
        }
        final Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT uid FROM t_company WHERE member_count = 0", null);
        while (cursor.moveToNext()) {
            companySet.add(cursor.getString(0));
        }
        cursor.close();
        return companySet;
    }
}
