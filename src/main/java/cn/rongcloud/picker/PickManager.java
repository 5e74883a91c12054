/*
 * Holds the picker's selection in a process-wide singleton: init resets the checked ids, locked
 * ids and limit, checkStaff and checkOrganization change the checked set, and the status getters
 * turn it into CheckStatus values for rows. Every change goes out to the registered listeners with
 * the id of the staff or organization that changed, so adapters can redraw that row. Organization
 * checks load members asynchronously and apply them on the UI thread, while the organization
 * status getter queries the database synchronously.
 */
package cn.rongcloud.picker;

import cn.rongcloud.picker.organization.CheckStatus;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The staff picked in the running picker screen. Uncheckable staff keep the state they started
 * with; at most maxLimit staff can be checked.
 */
public class PickManager {
    /**
     * Created eagerly and never replaced, so one picker's state stays until the next init.
     */
    private static final PickManager INSTANCE = new PickManager();

    /**
     * Insertion order is the order staff were checked, which getCheckedStaffIds exposes.
     */
    private final Set<String> checkedStaffIds = new LinkedHashSet<>();
    private final Set<String> uncheckableIds = new HashSet<>();
    private final List<OnCheckStatusUpdateListener> listeners = new ArrayList<>();
    private int maxLimit = Integer.MAX_VALUE;
    private OnOverLimitListener overLimitListener;

    public interface OnCheckStatusUpdateListener {
        void onCheckStatusUpdate(String memberId);
    }

    public interface OnOverLimitListener {
        void onPickStaffOverMaxLimit(int checkedTotalCount);
    }

    public static PickManager getInstance() {
        return INSTANCE;
    }

    /**
     * Listeners are not cleared here. A limit of 0 or below means no limit; a limit of 5 allows
     * five checked ids, the initial ones included.
     */
    public void init(Collection<String> initialCheckedIds, Collection<String> uncheckable, int limit, OnOverLimitListener listener) {
        checkedStaffIds.clear();
        uncheckableIds.clear();
        if (initialCheckedIds != null) {
            checkedStaffIds.addAll(initialCheckedIds);
        }
        if (uncheckable != null) {
            uncheckableIds.addAll(uncheckable);
        }
        maxLimit = limit > 0 ? limit : Integer.MAX_VALUE;
        overLimitListener = listener;
    }

    public void registerOnCheckStatusUpdateListener(OnCheckStatusUpdateListener listener) {
        // Registering the same listener twice is ignored, so it is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterOnCheckStatusUpdateListener(OnCheckStatusUpdateListener listener) {
        listeners.remove(listener);
    }

    public void checkStaff(String staffId, boolean checked) {
        if (uncheckableIds.contains(staffId)) {
            return;
        }
        // Only a new id counts against the limit: with maxLimit 3 and three ids checked, checking
        // a fourth reports 4 and changes nothing, while re-checking one of the three passes.
        if (checked && !checkedStaffIds.contains(staffId) && checkedStaffIds.size() >= maxLimit) {
            overLimit(checkedStaffIds.size() + 1);
            return;
        }
        if (checked) {
            checkedStaffIds.add(staffId);
        } else {
            checkedStaffIds.remove(staffId);
        }
        // Listeners are told even when the set did not change, such as when unchecking an id that
        // was not checked.
        notifyUpdate(staffId);
    }

    /**
     * Checks or unchecks every staff under the organization (all levels).
     */
    public void checkOrganization(final String organizationId, final boolean checked) {
        OrganizationTask.getInstance().getAllOrganizationMembers(organizationId, Collections.singletonList(OrganizationType.STAFF), false,
                new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationMemberInfo> members) {
                        if (members == null) {
                            return;
                        }
                        Set<String> ids = new LinkedHashSet<>();
                        for (OrganizationMemberInfo member : members) {
                            // Locked staff keep their state even when their organization is
                            // toggled.
                            if (!uncheckableIds.contains(member.getId())) {
                                ids.add(member.getId());
                            }
                        }
                        if (checked) {
                            // All or nothing: with limit 10 and 7 checked, an organization
                            // bringing 3 new ids fills the picker, while 4 new ids reports 11 and
                            // adds none.
                            ids.removeAll(checkedStaffIds);
                            if (checkedStaffIds.size() + ids.size() > maxLimit) {
                                overLimit(checkedStaffIds.size() + ids.size());
                                return;
                            }
                            checkedStaffIds.addAll(ids);
                        } else {
                            checkedStaffIds.removeAll(ids);
                        }
                        // Listeners get the organization id, not the individual staff ids.
                        notifyUpdate(organizationId);
                    }
                });
    }

    public CheckStatus getStaffCheckStatus(String staffId) {
        boolean checked = checkedStaffIds.contains(staffId);
        if (uncheckableIds.contains(staffId)) {
            return checked ? CheckStatus.UN_CHECKABLE : CheckStatus.DISABLED;
        }
        return checked ? CheckStatus.CHECKED : CheckStatus.UN_CHECKED;
    }

    /**
     * From the count of checked staff under the organization against its member count; reads the
     * database on the calling thread.
     */
    public CheckStatus getOrganizationMemberCheckStatus(OrganizationMemberInfo info) {
        // No members or nothing checked returns before the database query.
        if (info == null || info.getMemberCount() == 0 || checkedStaffIds.isEmpty()) {
            return CheckStatus.UN_CHECKED;
        }
        // The path lists each ancestor as type;;id joined by ;;; and ends with the node itself, so
        // a department under one company reads companyType;;companyId;;;deptType;;deptId.
        StringBuilder path = new StringBuilder();
        List<OrganizationPathInfo> ancestors = info.getPath() != null ? info.getPath() : new ArrayList<OrganizationPathInfo>();
        for (OrganizationPathInfo node : ancestors) {
            path.append(typeValue(node.getType())).append(";;").append(node.getId()).append(";;;");
        }
        path.append(typeValue(info.getType())).append(";;").append(info.getId());
        int count = OrganizationTask.getInstance().countStaffInOrganizationByPath(path.toString(), checkedStaffIds);
        // With 4 members of which 2 are checked the result is PART_CHECKED; 4 or more is CHECKED.
        if (count >= info.getMemberCount()) {
            return CheckStatus.CHECKED;
        }
        return count > 0 ? CheckStatus.PART_CHECKED : CheckStatus.UN_CHECKED;
    }

    /**
     * A null type is mapped to the company value too.
     */
    private static int typeValue(OrganizationType type) {
        // the stored paths know companies as NORMAL_COMPANY only
        return type == OrganizationType.INDEPENDENT_COMPANY || type == null
                ? OrganizationType.NORMAL_COMPANY.getValue() : type.getValue();
    }

    public void setCompanyCheckedStaffIds(String companyId, Set<String> staffIds) {
        // Adds to the checked set without replacing or removing anything already in it.
        checkedStaffIds.addAll(staffIds);
        notifyUpdate(companyId);
    }

    public Set<String> getCheckedStaffIds() {
        // Returns the live set, not a copy; callers that change it change the selection.
        return checkedStaffIds;
    }

    private void overLimit(int count) {
        if (overLimitListener != null) {
            overLimitListener.onPickStaffOverMaxLimit(count);
        }
    }

    private void notifyUpdate(String memberId) {
        // Iterates over a copy, so a listener may unregister itself while being notified.
        for (OnCheckStatusUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onCheckStatusUpdate(memberId);
        }
    }
}
