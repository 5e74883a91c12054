/*
 * A team management screen that loads the organization's QR-code info for the "companyId" extra,
 * shows its logo and name, and sends taps to invite flows: team code, forwarding an invite link in
 * chat, the apply list, the kouling screen, WeChat sharing and meeting-start permissions. getData
 * fills currentBean, and most flows read it, some only once it is set. Meeting permissions take
 * three steps: a tap fetches the currently permitted ids, a picker opens with request code 9999,
 * and onActivityResult sends the picked list back to the server.
 */
package cn.rongcloud.group;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.base.BaseActivity;
import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.router.From;
import cn.rongcloud.common.share.UMShareActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.contact.R;
import cn.rongcloud.group.groupmanage.TeamApplyListActivity;
import cn.rongcloud.group.groupmanage.TeamCopuKouLingActivity;
import cn.rongcloud.picker.portal.SimpleContactMultiPickActivity;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationQRCodeBean;
import cn.rongcloud.widget.LoadingDialog;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;

public class TeamManageActivity extends BaseActivity

        implements View.OnClickListener {

    ImageView groupImg;
    TextView groupName;
    LinearLayout ly_permission;
     /**
      * Filled from the "manage" extra; only when it is true is the permission section shown.
      */
     boolean manage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_manage);
        manage = getIntent().getBooleanExtra("manage", false);
        initView();
    }


    void initView() {
        ly_permission = findViewById(R.id.ly_permission);
        groupName = findViewById(R.id.group_name);
        groupImg = findViewById(R.id.group_img);
        findViewById(R.id.group_copy).setOnClickListener(this);
        findViewById(R.id.manage_invite_code).setOnClickListener(this);
        findViewById(R.id.manage_invite_firend).setOnClickListener(this);
        findViewById(R.id.manage_invite_new_friend).setOnClickListener(this);
        findViewById(R.id.manage_invite_kouling).setOnClickListener(this);
        findViewById(R.id.manage_invite_wx).setOnClickListener(this);
        findViewById(R.id.manage_invite_video).setOnClickListener(this);
        // Visibility is settled before the data loads, so it does not depend on the request
        // succeeding.
        ly_permission.setVisibility(manage ? View.VISIBLE : View.GONE);
        getData();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.INVISIBLE);
        actionBar.setTitle( "团队信息");
    }

    /**
     * Stays null until the QR-code info loads. The invite-friend, WeChat and video taps do nothing
     * until then; the permission result follows a video tap, so it has the info.
     */
    OrganizationQRCodeBean currentBean;
    void getData() {
        // The dialog is dismissed in both callbacks, so a failed load leaves a toast rather than a
        // stuck spinner.
        LoadingDialog loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        String companyId = getIntent().getStringExtra("companyId");
        OrganizationTask.getInstance().organizationGetQRCodeInfo(companyId, new SimpleResultCallback<OrganizationQRCodeBean>() {
            @Override
            public void onSuccessOnUiThread(OrganizationQRCodeBean qrCodeBean) {
                loadingDialog.dismiss();
                // instanceof is false for null, so a null result leaves currentBean null and the
                // views keep their layout defaults.
                if (qrCodeBean instanceof OrganizationQRCodeBean) {
                    currentBean = qrCodeBean;
                    RceGlideManager.getInstance().loadPortrait(qrCodeBean.getLogo_url(), groupImg, R.drawable.rec_team_tuandui_green);
                    groupName.setText(qrCodeBean.getName());
                    Log.d("TeamManageActivity",String.valueOf(qrCodeBean.getLogo_url()));
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode serverCode) {
                loadingDialog.dismiss();
                ToastUtil.showToast( serverCode.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.group_copy) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the name as it is currently displayed, which is the layout's text until the
            // load succeeds.
            ClipData clip = ClipData.newPlainText(null, groupName.getText().toString());
            cmb.setPrimaryClip(clip);
            ToastUtil.showToast( R.string.rce_user_copy_success);
            return;
        }
        if(view.getId() == R.id.manage_invite_code){
            Intent intent = new Intent();
            // The "id" extra is added only once the info has loaded; otherwise the team code
            // screen is started without it.
            if (currentBean!=null&&currentBean.getId()!=null){
                intent.putExtra("id",currentBean.getId());
            }
            intent.setClassName(this, "cn.rongcloud.rce.kit.ui.group.MyTeamCodeActivity");
            startActivity(intent);
        } else if (view.getId() == R.id.manage_invite_firend && currentBean != null) {

            // With no cached staff info the sender id is empty, giving an empty userUid in the
            // link.
            String from = CacheTask.getInstance().getMyStaffInfo()!=null? CacheTask.getInstance().getMyStaffInfo().getUserId():"";
            // String.replace swaps every "my" in the server base for "mp", then appends the h5
            // path with the organization name, organization id and sender id as query values.
            String url  =    String.format("%s/h5?orgName=%s&orgUid=%s&userUid=%s", CacheManager.getInstance().getServer().replace("my","mp"),currentBean.getName(),currentBean.getId(),from);
            RichContentMessage richContentMessage = new RichContentMessage();
            richContentMessage.setTitle(currentBean.getName());
            richContentMessage.setImgUrl(currentBean.getLogo_url());
            richContentMessage.setUrl(url);
            richContentMessage.setContent(String.format("邀请你加入\n%s", currentBean.getName()));

            Message message = new Message();
            message.setContent(richContentMessage);
            // The message is marked CUSTOMER_SERVICE and handed to the forward screen with
            // fromManage set to true.
            message.setConversationType(Conversation.ConversationType.CUSTOMER_SERVICE);
            Intent intent = new Intent();
            intent.putExtra("message",message);
            intent.putExtra("fromManage",true);

            intent.setClassName(TeamManageActivity.this, "cn.rongcloud.rce.kit.ui.forward.ForwardActivity");
            startActivity(intent);
        } else if (view.getId() == R.id.manage_invite_new_friend) {
            Intent intent = new Intent(this, TeamApplyListActivity.class);
            // The apply list receives the organization id under "code", and only once it has
            // loaded.
            if (currentBean!=null&&currentBean.getId()!=null){
                intent.putExtra("code",currentBean.getId());
            }
            startActivity(intent);
        } else if (view.getId() == R.id.manage_invite_kouling) {
            Intent intent = new Intent(this, TeamCopuKouLingActivity.class);
            // The same conditional "code" extra as the apply list, for the kouling screen.
            if (currentBean!=null&&currentBean.getId()!=null){
                intent.putExtra("code",currentBean.getId());
            }
            startActivity(intent);
        } else if (view.getId() == R.id.manage_invite_wx && currentBean != null) {
            StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
            String from = myStaffInfo != null ? myStaffInfo.getUserId() : "";
            // With no cached staff info the name is empty, so the share title begins directly with
            // the invitation text.
            String fromName = myStaffInfo != null ? myStaffInfo.getName() : "";

            String url = String.format("%s/h5?orgName=%s&orgUid=%s&userUid=%s", CacheManager.getInstance().getServer().replace("my", "mp"), currentBean.getName(), currentBean.getId(), from);
            // The link goes to the clipboard and a toast is shown before the share call, so the
            // link is copied whatever the share does.
            ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, url);
            cmb.setPrimaryClip(clip);
            ToastUtil.showToast("复制成功");
            // shareWeb receives the link, title, description, a fallback logo drawable, the team
            // logo URL and this activity.
            UMShareActivity activity = new UMShareActivity();
            activity.shareWeb(url,
                    String.format("%s邀请你加入%s", fromName, currentBean.getName()),
                    String.format("使用%s的独立App功能，体验更多自建应用", currentBean.getName()),
                    cn.rongcloud.common.R.drawable.rce_ic_logo,currentBean.getLogo_url(),this);
        } else if (view.getId() == R.id.manage_invite_video && currentBean != null) {
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.show();
            // The ids returned here become the picker's preselected entries, and the current user
            // is passed in a separate list.
            OrganizationTask.getInstance().getStartMeetingPermis(currentBean.getId(), new SimpleResultCallback<ArrayList<String>>() {
                @Override
                public void onSuccessOnUiThread(ArrayList<String> pickedids) {
                    loadingDialog.dismiss();
                    ArrayList<String> selfs = new ArrayList<>();
                    selfs.add(CacheManager.getInstance().getUserId());
                    // Request code 9999 is what onActivityResult matches to send the updated
                    // permissions.
                    SimpleContactMultiPickActivity.startMeetingPermisssionPickForResult(TeamManageActivity.this, 9999,
                            currentBean.getId(),
                            pickedids,
                            selfs,
                            99999999,
                            0, "", From.SIMPLE_CONTACT_MANAGE_PERMISSION.getFrom());
                }

                @Override
                public void onFailOnUiThread(RceErrorCode serverCode) {
                    loadingDialog.dismiss();
                    // The parent callback runs first, then the server message is toasted.
                    super.onFailOnUiThread(serverCode);
                    ToastUtil.showToast( serverCode.getMessage());
                }
            });

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 9999) {
                // The picker returns its selection under "pickedIds", and that whole list is sent
                // in the update.
                ArrayList<String> pickedids = data.getStringArrayListExtra("pickedIds");
                LoadingDialog loadingDialog = LoadingDialog.create(this);
                loadingDialog.show();
                OrganizationTask.getInstance().updateStartMeetingPermis(currentBean.getId(), pickedids, new SimpleResultCallback<Object>() {
                    @Override
                    public void onSuccessOnUiThread(Object result) {
                        // Success only closes the dialog; nothing else on screen changes.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode serverCode) {
                        super.onFailOnUiThread(serverCode);
                        loadingDialog.dismiss();
                        ToastUtil.showToast( serverCode.getMessage());
                    }
                });
            } else {
                // Other request codes and non-OK results, including a cancelled picker, fall
                // through to the base activity.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
