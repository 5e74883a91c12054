/*
 * Shows a team's QR code and the user's portrait, and lets the user save the card to the gallery
 * or share it. The company id comes from the "id" extra, or else from the cached StaffInfo.
 * getData fetches the QR info behind a loading dialog and stores it in bean, which updateInfo
 * renders and the share button reads. Both buttons snapshot the view R.id.ly into a bitmap.
 * Sharing sends JPEG bytes and bean's fields to UMShareActivity, and a 9999 result from that
 * screen reloads the data.
 */
package cn.rongcloud.rce.kit.ui.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.common.share.UMShareActivity;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.glide.RceGlideManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.WOrganization.OrganizationQRCodeBean;
import cn.rongcloud.sealmeeting.util.FileUtil;
import cn.rongcloud.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;

/**
 * 我的组织二维码
 */
public class MyTeamCodeActivity extends BaseNoActionbarActivity  implements View.OnClickListener{
    ImageView iv_image;
    ImageView iv_code;
    TextView  iv_name;
    StaffInfo staffInfo;
    /**
     * Stays null until the QR request succeeds; the share button checks it before reading it.
     */
    OrganizationQRCodeBean bean;
    String companyId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team_code);
        initView();
    }

    void initView(){
        staffInfo = CacheTask.getInstance().getMyStaffInfo();
        iv_name =findViewById(R.id.iv_name);
         TextView iv_user = findViewById(R.id.iv_user);
        iv_code=findViewById(R.id.iv_code);
        iv_image=findViewById(R.id.iv_image);
        findViewById(R.id.scanButton).setOnClickListener(this);
        findViewById(R.id.loginButton).setOnClickListener(this);
        companyId = getIntent().getStringExtra("id");
        // The "id" extra takes priority. Without it the company id and portrait come from the
        // cached staff info, which must then be present.
        if(getIntent()!=null && getIntent().getStringExtra("id")!=null){
            companyId= getIntent().getStringExtra("id");
        }else{
            companyId=staffInfo.getCompanyId();
        }
        RceGlideManager.getInstance().loadPortrait(staffInfo.getPortraitUrl(),iv_image,R.drawable.rc_cs_default_portrait);
        findViewById(R.id.rc_action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
    }

    void updateInfo(){
        // The instanceof test here is just a non-null check, since bean is already declared as
        // that type.
        if(bean != null  && bean instanceof OrganizationQRCodeBean) {
            iv_name.setText(bean.getName());
            // The QR image is loaded with the portrait loader from the URL returned by the server.
            RceGlideManager.getInstance().loadPortrait(bean.getQr_url(),iv_code);
        }

    }

    void getData(){
        // The dialog is dismissed in both the success and failure callbacks, so it never outlives
        // the request.
        LoadingDialog loadingDialog = LoadingDialog.create(MyTeamCodeActivity.this);
        loadingDialog.show();
        OrganizationTask.getInstance().organizationGetQRCodeInfo(companyId, new SimpleResultCallback<OrganizationQRCodeBean>() {
            @Override
            public void onSuccessOnUiThread(OrganizationQRCodeBean result) {
                loadingDialog.dismiss();
                if(result  instanceof OrganizationQRCodeBean) {
                    bean=result;
                    updateInfo();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                loadingDialog.dismiss();
                ToastUtil.showToast(errorCode.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v.getId() ==R.id.scanButton){
            // The snapshot captures whatever is on screen now, so a portrait or QR image still
            // loading is missing from the saved picture.
            Bitmap bitmap = viewConversionBitmap(findViewById(R.id.ly));
            if (bitmap!=null){
                //  保存到相册
                FileUtil.saveImageToGallery(this,bitmap);
            }

        }  else  if(v.getId() ==R.id.loginButton && bean != null){
            // The snapshot is taken on every share tap, so it reflects the card at that moment.
            Bitmap bitmap = viewConversionBitmap(findViewById(R.id.ly));

            Intent share = new Intent(this, UMShareActivity.class);
            // Reads the bean set by getData's success callback; until it is set, a tap does nothing.
            share.putExtra("title", bean.getName());
            share.putExtra("id", bean.getId());
            share.putExtra("url", bean.getLogo_url());
            share.putExtra("copy", true);
            if (bitmap!=null){
                share.putExtra("photo_bmp", Bitmap2Bytes(bitmap));
            }
            startActivityForResult(share,9999);
        }
    }

    public Bitmap viewConversionBitmap(View v) {
        // The view must already be laid out: Bitmap.createBitmap throws IllegalArgumentException
        // when the width or height is 0.
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */

        v.layout(0, 0, w, h);
        // Drawing after the white fill gives an opaque image, which keeps the JPEG encoding below
        // free of alpha problems.
        v.draw(c);
        return bmp;
    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at quality 100; the byte array is what reaches the share screen as "photo_bmp".
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 9999 before the QR info is fetched
        // again.
        if(requestCode == 9999 && resultCode == 9999){
            getData();
        }
    }


}
