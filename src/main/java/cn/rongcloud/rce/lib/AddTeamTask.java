/*
 * Wraps two server calls about teams: searching companies by name and asking to join one. Both
 * build a JSON body, send it through the dispatcher's HTTP helper and map the typed reply onto a
 * small listener interface. One shared instance is reached through getInstance. In both calls a
 * JSONException is only printed, and then no listener method is called.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.util.Log;

import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.rce.lib.model.AddTeamInfo;
import cn.rongcloud.rce.lib.model.AddTeamResultInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTeamTask extends ITask {
    private static final String SEARCH_BY_NAME_LIST_PAGE = "/companies/searchByNameWithPage";
    private static final String ADD_TEAM_FUN = "/staffs/%s";

    public interface QueryListener {
        void onSuccess(List<AddTeamInfo.RowsBean> list);

        void onFail();
    }

    public interface AddListener {
        void onSuccess(AddTeamResultInfo addTeamResultInfo);

        void onFail();
    }

    /**
     * Holder idiom: the instance is made when getInstance first touches this class, and the JVM's
     * class initialization makes that thread-safe.
     */
    private static class SingleTonHolder {
        private static AddTeamTask sIns = new AddTeamTask();
    }

    public static AddTeamTask getInstance() {
        return SingleTonHolder.sIns;
    }

    private AddTeamTask() {
    }

    @Override
    protected void onInit(Context context, TaskDispatcher taskDispatcher) {
        super.onInit(context, taskDispatcher);
    }

    /**
     * 查询团队列表
     *
     * @param query   查询名称
     * @param pageNo  页数
     * @param callback   响应
     */
    public void queryByName(String query, int pageNo, final QueryListener callback) {
        try {
            JSONObject root = new JSONObject();
            // The page size is fixed at 10000, so one page usually holds every match and pageNo
            // mostly selects page 1.
            root.put("pageSize", 10000);
            root.put("pageNum", pageNo);
            // The server expects keywords as an array; the single query string is its only entry.
            JSONArray keywordsArray = new JSONArray();
            keywordsArray.put(query);
            root.put("keywords", keywordsArray);
            taskDispatcher.getHttpClientHelper().post(SEARCH_BY_NAME_LIST_PAGE, root.toString(), new HttpClientHelper.Callback<AddTeamInfo>() {
                public void onSuccess(AddTeamInfo addTeamInfo) {
                    if (callback != null) {
                        if (addTeamInfo != null) {
                            callback.onSuccess(addTeamInfo.getRows());
                        } else {
                            callback.onFail();
                        }
                    }
                }

                public void onFail(RceErrorCode errorInfo) {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加团队
     *
     * @param id          团队ID
     * @param name        团队名称
     * @param applyReason 申请理由
     * @param listener    响应
     */
    public void addTeamById(String id, String name, String applyReason, final AddListener listener) {
        try {
            String urlString = String.format(ADD_TEAM_FUN, CacheManager.getInstance().getUserId());
            JSONObject root = new JSONObject();
            JSONArray idsArray = new JSONArray();
            idsArray.put(id);

            root.put("org_ids", idsArray);
            root.put("name", name);
            root.put("applyReason", applyReason);

            taskDispatcher.getHttpClientHelper().put(urlString, root.toString(), new HttpClientHelper.Callback<AddTeamResultInfo>() {
                public void onSuccess(AddTeamResultInfo addTeamResultInfo) {
                    if (listener != null) {
                        // The reply is passed on as is, even if null.
                        listener.onSuccess(addTeamResultInfo);
                    }
                }

                public void onFail(RceErrorCode errorInfo) {
                    // The error code is logged but not passed on; the listener only learns that
                    // the request failed.
                    Log.i("Test", "errorCode=" + errorInfo);
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
