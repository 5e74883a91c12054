/*
 * Shows one team join application, or a batch of them, and lets the reviewer pick which of the
 * team's departments the applicant joins before approving or rejecting. initView parses the intent
 * extras and builds the head of the list in getData. It then loads the department tree level by
 * level through getDepartmentData, whose asynchronous callbacks insert each department under its
 * parent. The beans in dataSource carry the select flags, and every toggle goes through
 * changeSelectData, which redraws the list and has changeBottomData rebuild selectDataSource, the
 * chip row and the button states. handelAction sends the team plus the chosen departments with a
 * status and closes the screen on success.
 */
package cn.rongcloud.group.groupmanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.log.GsonUtils;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationApplyBean;
import cn.rongcloud.rce.lib.model.WOrganization.TeamAddDepattmentBean;
import cn.rongcloud.widget.LoadingDialog;

import com.bit.adapter.rvadapter.CommonRvAdapter;
import com.bit.adapter.rvadapter.MultiItemTypeAdapter;
import com.bit.adapter.rvadapter.ViewHolderRv;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so the bottom buttons, the header and confirmButton all
 * route to onClick.
 */
public class TeamApplyDetailActivity extends BaseActivity implements View.OnClickListener{
    //data
    List<TeamApplyDetailBaseBean> dataSource;
    /**
     * The team row starts selected, and while it stays selected the action buttons remain enabled
     * even with no department chosen.
     */
    TeamApplyDetailBaseBean orgApplyBaseBean;//大团队的bean
    OrganizationApplyBean organizationApplyBean;//model
    /**
     * Application uids for a batch action, parsed from the "ids" extra; when this is null or
     * empty, handelAction falls back to the model's single apply uid.
     */
    List<String> ids;

    /**
     * Selected department beans in list order. changeBottomData replaces this list on every
     * change, and both the chip adapter and its click handler read the current one.
     */
    List<TeamApplyDetailBaseBean> selectDataSource;
    //view
    LinearLayout ll_group;//底部群集合ll
    LinearLayout ll_select;//底部的LL
    LinearLayout ll_head;//下拉LL
    TextView ll_head_name;//下拉展示的内容
    ImageView ll_head_iv;//下拉箭头
    LinearLayout ll_bottom;//普通验证的布局
    RecyclerView selectRecycleView;//选中组织
    //adapter
    CommonRvAdapter rvAdapter;
    CommonRvAdapter selectAdapter;

    /**
     * Whether the department list is expanded; it starts false, and setOpen keeps the views in
     * step with it.
     */
    boolean open;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_apply_detail);
        initView();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.INVISIBLE);
        actionBar.setTitle("详细信息");
    }
    /**
     * Placeholder shown instead of the chip row while no department is selected.
     */
    TextView select_iv;
    RecyclerView recyclerView;
    void initView(){
        // getData replaces this list before any row shows, and the adapter receives the new list
        // through setData.
        dataSource=new ArrayList<>();
        select_iv=findViewById(R.id.select_iv);
        ll_group=findViewById(R.id.ll_group);
        ll_select=findViewById(R.id.ll_select);
        ll_bottom=findViewById(R.id.ll_bottom);
        ll_head=findViewById(R.id.ll_head);
        ll_head_name=findViewById(R.id.ll_head_name);
        ll_head_iv=findViewById(R.id.ll_head_iv);
        recyclerView=findViewById(R.id.recycleView);
        //单个团队最上面的布局
        rvAdapter=new CommonRvAdapter<TeamApplyDetailBaseBean>(TeamApplyDetailActivity.this,R.layout.activity_apply_add_item,dataSource) {
            @Override
            public void convert(ViewHolderRv holder, TeamApplyDetailBaseBean bean, int position) {
                LinearLayout ll_add=holder.itemView.findViewById(R.id.ll_add);
                LinearLayout ll_cate=holder.itemView.findViewById(R.id.ll_cate);
                LinearLayout ll_item=holder.itemView.findViewById(R.id.ll_item);
                if(bean.getType()==0){//添加分组、创建部门
                    ll_add.setVisibility(View.VISIBLE);
                    ll_cate.setVisibility(View.GONE);
                    ll_item.setVisibility(View.GONE);
                    ll_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText inputServer = new EditText(TeamApplyDetailActivity.this);
                            // Department names are capped at 50 characters.
                            inputServer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TeamApplyDetailActivity.this);
                            builder.setTitle("输入部门名称").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String departName = inputServer.getText().toString();
                                    // The entered text is passed as both name arguments, under the
                                    // applicant's team uid.
                                    OrganizationTask.getInstance().createDepartments(departName, departName, organizationApplyBean.getOrgUid(), new SimpleResultCallback<TeamAddDepattmentBean>() {
                                        @Override
                                        public void onSuccessOnUiThread(TeamAddDepattmentBean teamAddDepattmentBean) {
                                            // The new department is appended at the end of the
                                            // list, unselected and with no level set, so it shows
                                            // after all loaded departments.
                                            TeamApplyDetailBaseBean bean=new TeamApplyDetailBaseBean();
                                            bean.setType(2);
                                            bean.setName(departName);
                                            bean.setId(teamAddDepattmentBean.getId());
                                            dataSource.add(bean);
                                            rvAdapter.setData(dataSource);
                                            //更新组织
                                            OrganizationTask.getInstance().diffOrganization(-1, null);
                                        }

                                        @Override
                                        public void onFailOnUiThread(RceErrorCode errorCode) {
                                            super.onFailOnUiThread(errorCode);
                                            // On failure only the error message is shown; the list
                                            // is left unchanged.
                                            ToastUtil.showToast(errorCode.getMessage());
                                        }
                                    });
                                }
                            });
                            builder.show();
                        }
                    });
                }else if(bean.getType()==1){//单个团队时候的选中
                    ll_add.setVisibility(View.GONE);
                    ll_cate.setVisibility(View.VISIBLE);
                    ll_item.setVisibility(View.GONE);
                    TextView textView=holder.itemView.findViewById(R.id.ll_cate_tv);
                    textView.setText(bean.getName());
                    ImageView imageView=holder.itemView.findViewById(R.id.ll_cate_iv);
                    imageView.setImageResource(bean.isSelect()?R.drawable.rce_team_apply_check_select:R.drawable.rce_team_apply_check);
                    ll_cate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the team row's own select flag; every row is redrawn and the
                            // buttons follow the new selection.
                            bean.setSelect(!bean.isSelect());
                            imageView.setImageResource(bean.isSelect()?R.drawable.rce_team_apply_check_select:R.drawable.rce_team_apply_check);
                            changeSelectData(bean);
                        }
                    });
                }else if(bean.getType()==2){//部门如果已有部门名则直接展示，没有的话从网络获取
                    // Selected departments get a tinted background and others white; the text
                    // color and check icon below follow the same flag.
                    ll_item.setBackgroundColor(bean.isSelect()?0xfff1f6f5:0xffffffff);
                    ll_add.setVisibility(View.GONE);
                    ll_cate.setVisibility(View.GONE);
                    ll_item.setVisibility(View.VISIBLE);
                    TextView item_tv=holder.itemView.findViewById(R.id.ll_item_tv);
                    ImageView iv_left=holder.itemView.findViewById(R.id.iv_left);
                    LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) iv_left.getLayoutParams();
                    // The indent grows by 20 per level: level 0 gets a left margin of 20, level 2
                    // gets 60.
                    layoutParams.leftMargin=20*(bean.getLevel()+1);
                    iv_left.setLayoutParams(layoutParams);
                    // The name is fetched until it is known. It is stored on the bean, so later binds
                    // of the same row show it directly; the answer shows only while the row still
                    // holds this bean (the tag), not in a row recycled for another department.
                    item_tv.setTag(bean);
                    if(bean.getName()==null||bean.getName().isEmpty()){
                        item_tv.setText(null);
                        OrganizationTask.getInstance().getDepartmentInfo(bean.getId(), new SimpleResultCallback<DepartmentInfo>() {
                            @Override
                            public void onSuccessOnUiThread(DepartmentInfo departmentInfo) {
                                bean.setName(departmentInfo.getName());
                                if (item_tv.getTag() == bean) {
                                    item_tv.setText(departmentInfo.getName());
                                }
                            }
                        });
                    }else {
                        item_tv.setText(bean.getName());
                    }
                    item_tv.setTextColor(bean.isSelect()?0xff2d7a45:0xff6b6b6b);
                    ImageView imageView=holder.itemView.findViewById(R.id.ll_item_iv);
                    imageView.setImageResource(bean.isSelect()?R.drawable.rce_team_apply_check_select:R.drawable.rce_team_apply_check);
                    ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same toggle as the team row, applied to the department bean; because
                            // that bean is the one held in dataSource, changeBottomData picks it
                            // up for the chip row.
                            bean.setSelect(!bean.isSelect());
                            imageView.setImageResource(bean.isSelect()?R.drawable.rce_team_apply_check_select:R.drawable.rce_team_apply_check);
                            changeSelectData(bean);
                        }
                    });
                }

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(rvAdapter);

        //底部按钮与下拉的点击
        findViewById(R.id.rejectButton).setOnClickListener(this);
        findViewById(R.id.agreeButton).setOnClickListener(this);
        findViewById(R.id.selectButton).setOnClickListener(this);
        findViewById(R.id.ll_head).setOnClickListener(this);

        //选中组织
        selectRecycleView=findViewById(R.id.listView);
        selectDataSource=new ArrayList<>();
        (selectAdapter=new CommonRvAdapter<TeamApplyDetailBaseBean>(this,R.layout.activity_apply_team_son_item,selectDataSource) {
            @Override
            public void convert(ViewHolderRv holder, TeamApplyDetailBaseBean bean, int position) {
                TextView tv_name=holder.itemView.findViewById(R.id.tv_name);
                ImageView iv_close=holder.itemView.findViewById(R.id.iv_close);
                tv_name.setText(bean.getName());
            }
        }).setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                // Reads the field, which changeBottomData swaps together with the adapter's data,
                // so position i matches the chip shown.
                TeamApplyDetailBaseBean bean= selectDataSource.get(i);
                bean.setSelect(false);
                selectAdapter.notifyDataSetChanged();
                // changeSelectData rebuilds the chips without this bean and redraws its row in the
                // main list unchecked.
                changeSelectData(bean);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                return false;
            }
        });
        LinearLayoutManager manager=new LinearLayoutManager(TeamApplyDetailActivity.this,RecyclerView.HORIZONTAL,false);
        selectRecycleView.setLayoutManager(manager);
        selectRecycleView.setAdapter(selectAdapter);

        //页面跳转模式处理
        if(getIntent().getStringExtra("status")!=null){
            // Confirm mode hides the group area and the agree/reject pair and shows confirmButton,
            // which also approves.
            ll_group.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.VISIBLE);
            findViewById(R.id.confirmButton).setVisibility(View.VISIBLE);
            findViewById(R.id.rejectButton).setVisibility(View.GONE);
            findViewById(R.id.agreeButton).setVisibility(View.GONE);
            findViewById(R.id.confirmButton).setOnClickListener(this);

        }
        //ui展示
        if(getIntent().getStringExtra("model")!=null){
            // getData and the department load below both read this model's team uid and name, so
            // it is parsed before they run.
            organizationApplyBean=GsonUtils.fromJson(getIntent().getStringExtra("model"),OrganizationApplyBean.class);
            TextView name=findViewById(R.id.name);
            TextView phone=findViewById(R.id.phone);
            ImageView depart_portrait=findViewById(R.id.depart_portrait);
            TextView teamName=findViewById(R.id.teamName);
            name.setText(organizationApplyBean.getApplicantName());
            phone.setText(organizationApplyBean.getApplicantMobile());
            teamName.setText(organizationApplyBean.getOrgName());
            RceGlideManager.getInstance().loadPortrait(organizationApplyBean.getApplicantPortraitUrl(),depart_portrait,R.drawable.rce_ic_my_organize);
        }
        if(getIntent().getStringExtra("ids")!=null){
            // Parsed from JSON into ids, which handelAction then sends instead of the model's
            // single apply uid.
            ids= GsonUtils.fromJson(getIntent().getStringExtra("ids"),List.class);
        }
        // Order matters here: getData creates orgApplyBaseBean and the list head, the department
        // load adds rows after them, and changeBottomData reads orgApplyBaseBean's flag to set the
        // buttons.
        getData();
        // The load starts at level 0 with the team uid; deeper levels follow from the callbacks.
        getDepartmentData(organizationApplyBean.getOrgUid(),0);
        changeBottomData();
    }

    //逐级加载部门
    void getDepartmentData(String orgid,int level){
        // Fetches the direct members of orgid, keeps only departments with an id, and recurses
        // into each with level+1. Because replies arrive asynchronously, a child's fetch starts
        // only after its parent's row has been handled. Level 0 rows are appended, levels 1 and 2
        // are inserted below their parent, and deeper levels add no row but still recurse.
        OrganizationTask.getInstance().getBasicDirectOrgMembers(orgid, new SimpleResultCallback<List<BaseOrgMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<BaseOrgMemberInfo> baseOrgMemberInfos) {
                for (BaseOrgMemberInfo baseOrgMemberInfo : baseOrgMemberInfos) {
                    if(baseOrgMemberInfo.getType()== OrganizationType.DEPARTMENT){
                        // The level is written onto the member info so the checks below can read
                        // it back.
                        baseOrgMemberInfo.setLevel(level);
                        if(baseOrgMemberInfo.getId()!=null){
                            if(baseOrgMemberInfo.getLevel()==0){
                                TeamApplyDetailBaseBean bean=new TeamApplyDetailBaseBean();
                                bean.setType(2);
                                bean.setParentId(baseOrgMemberInfo.getParentId());
                                bean.level=level;
                                bean.setId(baseOrgMemberInfo.getId());
                                dataSource.add(bean);
                            }else if(baseOrgMemberInfo.getLevel()==1||baseOrgMemberInfo.getLevel()==2){
                                // Finds the first row whose id equals the parent id; if the parent
                                // has no row, this department is skipped, but its own children are
                                // still fetched.
                                int index=-1;
                                for (int i = 0; i < dataSource.size(); i++) {
                                    if(baseOrgMemberInfo.getParentId().equals(dataSource.get(i).getId())&&index==-1){
                                        index=i;
                                    }
                                }
                                if(index!=-1){
                                    TeamApplyDetailBaseBean bean=new TeamApplyDetailBaseBean();
                                    bean.setType(2);
                                    bean.level=level;
                                    bean.setParentId(baseOrgMemberInfo.getParentId());
                                    bean.setId(baseOrgMemberInfo.getId());
                                    // Inserting at index+1 places each child right below its
                                    // parent, so siblings from one reply end up reversed: with
                                    // parent P at index 2 and children A then B, the rows read P,
                                    // B, A.
                                    if(index!=dataSource.size()-1){
                                        dataSource.add(index+1,bean);
                                    }else {
                                        dataSource.add(bean);
                                    }

                                }
                            }
                            // The whole list is handed to the adapter again after each department.
                            rvAdapter.setData(dataSource);
                            getDepartmentData(baseOrgMemberInfo.getId(),level+1);
                        }
                    }
                }
            }
        });
    }
    //部门的选择集合
    void changeSelectData(TeamApplyDetailBaseBean bean){
        // Redraws every row of the main list, then rebuilds the chip row and button states from
        // the current select flags.
        rvAdapter.notifyDataSetChanged();
        changeBottomData();
    }
    //新创建的选中集合
    void changeBottomData(){
        // Collects the selected department rows (type 2) from dataSource, in list order, into a
        // new list; the team row never becomes a chip.
        selectDataSource=new ArrayList<>();
        for (TeamApplyDetailBaseBean teamApplyDetailBaseBean : dataSource) {
            if(teamApplyDetailBaseBean.getType()==2&&teamApplyDetailBaseBean.isSelect()){
                selectDataSource.add(teamApplyDetailBaseBean);
            }
        }
        selectAdapter.setData(selectDataSource);
        // An empty selection shows the placeholder, and the chip list goes INVISIBLE rather than
        // GONE, so it keeps its space.
        if(selectDataSource.isEmpty()){
            select_iv.setVisibility(View.VISIBLE);
            selectRecycleView.setVisibility(View.INVISIBLE);
        }else {
            select_iv.setVisibility(View.GONE);
            selectRecycleView.setVisibility(View.VISIBLE);
        }

        // All three action buttons share one rule: they are enabled while any department is chosen
        // or the team row is still selected, so deselecting everything disables them.
        findViewById(R.id.selectButton).setEnabled(!selectDataSource.isEmpty()||orgApplyBaseBean.isSelect());
        findViewById(R.id.agreeButton).setEnabled(!selectDataSource.isEmpty()||orgApplyBaseBean.isSelect());
        findViewById(R.id.confirmButton).setEnabled(!selectDataSource.isEmpty()||orgApplyBaseBean.isSelect());

    }
    //列表头部：创建部门项与团队项
    void getData(){
        // Starts a fresh list with the create-department row at index 0 and the team row at index
        // 1; departments loaded later come after them.
        dataSource=new ArrayList<>();
        TeamApplyDetailBaseBean addBean=new TeamApplyDetailBaseBean();
        addBean.setType(0);
        dataSource.add(addBean);

        orgApplyBaseBean=new TeamApplyDetailBaseBean();
        orgApplyBaseBean.setName(organizationApplyBean.getOrgName());
        orgApplyBaseBean.setType(1);
        // The team row starts selected, so the buttons are enabled at first.
        orgApplyBaseBean.setSelect(true);
        dataSource.add(orgApplyBaseBean);


        rvAdapter.setData(dataSource);
    }

    boolean allSelect;

    /**
     * Expanded shows the department list and the selection bar, hides ll_bottom and turns the
     * arrow up; collapsed does the reverse.
     */
    public void setOpen(boolean open) {
        this.open = open;
        if(open){
            recyclerView.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
            ll_select.setVisibility(View.VISIBLE);
            ll_head_iv.setImageResource(R.drawable.rce_team_apply_up);
        }else {
            recyclerView.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.VISIBLE);
            ll_select.setVisibility(View.GONE);
            ll_head_iv.setImageResource(R.drawable.rce_team_apply_down);
        }
    }
    //按钮的点击方法
    @Override
    public void onClick(View v) {
        // confirmButton and agreeButton both approve with status "1", while rejectButton sends
        // "2".
        if(v.getId()==R.id.confirmButton){
            handelAction("1");
        }
        if(v.getId()==R.id.agreeButton){
            handelAction("1");
        }
        if(v.getId()==R.id.rejectButton){
            handelAction("2");
        }
        if(v.getId()==R.id.ll_head){
            setOpen(!open);
        }
        // Writes the selected department names into the header through
        // OrganizationTask.List2String with a comma separator, then collapses the list; the team
        // row's name is not included.
        if(v.getId()==R.id.selectButton){
            List<String> title=new ArrayList<>();
            for (TeamApplyDetailBaseBean teamApplyDetailBaseBean : selectDataSource) {
                if(teamApplyDetailBaseBean.isSelect()){
                    title.add(teamApplyDetailBaseBean.getName());
                }
            }
            ll_head_name.setText(OrganizationTask.List2String(title,","));
            setOpen(false);
        }

    }

    //处理同意拒绝逻辑
    public  void handelAction(String status){
        // One request covers every application, and the loading dialog stays up until its callback
        // runs.
        LoadingDialog loadingDialog=LoadingDialog.create(this);
        loadingDialog.show();
        List<String> orgs=new ArrayList<>();
        List<String> names=new ArrayList<>();
        List<String> applyUids=new ArrayList<>();
        // A batch passed through "ids" takes priority; otherwise the single application's uid is
        // used.
        if(ids!=null&&!ids.isEmpty()){
            applyUids.addAll(ids);
        }else {
            applyUids.add(organizationApplyBean.getApplyUid());
        }
        for (TeamApplyDetailBaseBean teamApplyDetailBaseBean : selectDataSource) {
            if(teamApplyDetailBaseBean.isSelect()){
                orgs.add(teamApplyDetailBaseBean.getId());
                names.add(teamApplyDetailBaseBean.getName());
            }
        }
        // The team uid and name are always put first, whatever the team row's flag: with chips D1
        // and D2, orgs becomes [team uid, D1, D2], and names lines up with it index by index.
        orgs.add(0,organizationApplyBean.getOrgUid());
        names.add(0,organizationApplyBean.getOrgName());
        OrganizationTask.getInstance().organizationHandleApply(applyUids, status, orgs, names,new SimpleResultCallback<Object>() {
                    @Override
                    public void onSuccessOnUiThread(Object o) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast("操作成功");
                        // On approval, the info of each chosen department is requested with no
                        // callback, starting at index 1 to skip the team uid.
                        if(status=="1") {
                            if (orgs.size() > 1) {
                                for (int i = 1; i < orgs.size(); i++) {
                                    String departId = orgs.get(i);
                                    OrganizationTask.getInstance().getDepartmentInfo(departId, null);
                                }
                            }
                        }
                        // finish runs before the two diff calls, which are made with no callback.
                        finish();
                        if(status=="1"){
                            //更新组织
                            OrganizationTask.getInstance().diffOrganization(-1, null);
                            //更新部门
                            OrganizationTask.getInstance().diffDepartment(-1, null);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        super.onFailOnUiThread(errorCode);
                        loadingDialog.dismiss();
                        ToastUtil.showToast(errorCode.getMessage());
                    }
                });
    }
}
