/*
 * Lets a signed-in user change their alias and head image, and log out. The confirm menu item
 * starts a chain of steps. confirm sends an alias change through ModifyAliasAsyncTask when the
 * trimmed text differs from the stored name, and the task's callback calls confirm2. confirm2
 * uploads the cropped image through UploadImageAsyncTask if one is pending, then calls
 * successToast with which changes were tried and which succeeded. To pick an image, the user goes
 * from the select dialog to the camera or picture selector, then through the system crop activity,
 * which writes into the shared temp file that onActivityResult decodes. Logging out starts
 * LogoutAsyncTask without waiting for it and clears local user data at once.
 */
package com.alnora.yndl.total.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.CameraUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.pictureselector.PictureSelectActivity;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.UserObject;
import com.alnora.yndl.total.network.ConnectServerObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改别名和头像
 * 
 *
 */
public class ModifyInfomationActivity extends MyActivity implements View.OnClickListener,DialogInterface.OnClickListener{

    /**
     * Starts as the default drawable, is replaced by the rounded downloaded head image, and later
     * by the rounded cropped preview.
     */
    private ImageView iv_head_image;
    private EditText et_user_name;

    /**
     * Shown first in initData and again when the head image download fails.
     */
    private Drawable defaultDrawable;

    /**
     * The positive button is labelled cancel and the negative one exit; the dialog's onClick logs
     * out only on BUTTON_NEGATIVE.
     */
    private AlertDialog logoutAlertDialog;

    /**
     * Loaded in initData; confirm, confirm2, deleteOldFile and logout all read it, so it must be
     * non-null once the activity has not finished.
     */
    private UserObject userObject;

    public static final String pic_name = "tmp_pic";
    /**
     * Sits in the app's external cache dir and is shared by two steps: startPhotoZoom asks the
     * crop activity to write here, and UploadImageAsyncTask sends this file. It is deleted only
     * after an upload with status 1000.
     */
    private File tmp_File;

    /**
     * Non-null means a cropped image is waiting. confirm2 uses it only as the "upload needed" flag
     * and for the preview; the bytes sent come from tmp_File.
     */
    private Bitmap prepareToUploadHeadImage;
    /**
     * The name shown when the screen opened; confirm compares the edit text against userObject's
     * current name instead.
     */
    private String orgName;


    /**
     * Request codes that onActivityResult switches on, next to the literal codes 10001 (picture
     * selector) and 10022.
     */
    public static final int OPEN_GALLERY = 11111;
    public static final int OPEN_CAMERA = 11112;
    public static final int CROP_PICTURE = 11113;

    /**
     * Last image URI chosen by camera, gallery or selector; it is passed on to startPhotoZoom.
     */
    private Uri uriImageData ;

    private Dialog selectPictureAlertDialog;

    private ProgressDialog uploadProgressDialog;
    private ProgressDialog modifyAliasProgressDialog;

    String TAG = "ModifyInfomationActivity";

    /**
     * Modify success
     */
    public static final int RESULT_MODIFY_IMAGE_OK = 2321;

    /**
     * initView must run before initData, because initData writes into the views that initView
     * looks up.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();//初始化界面
        initData();//初始化数据
    }

    private void initView() {
        setContentView(R.layout.activity_modifyinfomation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.user_info));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_head_image = (ImageView)findViewById(R.id.iv_head_image);
        iv_head_image.setOnClickListener(this);
        defaultDrawable = getResources().getDrawable(R.drawable.btn_user_userdefault);

        et_user_name = (EditText)findViewById(R.id.et_user_name);

        LinearLayout ll_logout =(LinearLayout)findViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);

        logoutAlertDialog = new AlertDialog.Builder(this,R.style.total_material_design_alert_dialog).setTitle(getString(R.string.hint))
            .setMessage(getString(R.string.logout_hint))
            .setPositiveButton(getString(R.string.cancel),this)
            .setNegativeButton(getString(R.string.exit),this)
            .create();

        // A fixed path, so each new crop overwrites the previous pending image.
        tmp_File = new File(MyApp.getInstance().getExternalCacheDir()+"/"+pic_name);

        uploadProgressDialog = getProgressBar(getString(R.string.upload_image_wait));
        modifyAliasProgressDialog = getProgressBar(getString(R.string.modify_alias_wait));

        // Built once and reused; each tap on the head image shows the same dialog.
        selectPictureAlertDialog = initSelectPictureDialog();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single confirm action with id 0; its listener calls confirm, which starts the
        // save chain.
        final MenuItem menuItem = menu.add(0,0,0,getString(R.string.ok));

        menuItem.setIcon(R.drawable.btn_confirm);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if(item.equals(menuItem)){
                    confirm();
                    return true;
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 确定按钮
     */
    private void confirm(){
        // Trimmed, so input made only of spaces counts as empty and skips the alias step.
        final String newAlias = et_user_name.getText().toString().trim();
        // Example: stored name "Amy", typed " Amy " trims to "Amy", which is equal, so no request
        // is sent and confirm2(false,false) goes straight to the image step.
        if(!newAlias.isEmpty() && !newAlias.equals(userObject.getUser_name())){
            // When offline only the toast is shown and confirm2 is never reached, so a pending
            // head image is not uploaded either.
            if(MyApp.getInstance().checkNetWorkConnected()) {
                // The first argument 1 is passed as the user type; the phone number and stored
                // password act as the credentials.
                new ModifyAliasAsyncTask(1, userObject.getUser_phone()/**用户类型 用户名 密码 新别名*/, userObject.getPw(), newAlias,
                        modifyAliasProgressDialog, new ServerConnectionReturn(){
                    @Override public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        boolean isModifyAliasSuccess = false;
                        // 111 is the transport-level status checked before the JSON body is read;
                        // any other value is treated as a connection error.
                        if (ioStatusObject.getStatus() == 111) {
                            final String raw = ioStatusObject.getRaw();
                            // Stays -1 if the body is not JSON or has no "status" field, which
                            // falls into the failure toast.
                            int status = -1; //状态int值 默认状态为-1
                            try {
                                status = new JSONObject(raw).getInt("status");//返回码
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only 160 counts as success. The new alias is then written into
                            // userObject and saved through MyApp, so later reads of the user see
                            // it.
                            if (status == 160) {
                                isModifyAliasSuccess = true;
                                userObject.setUser_name(newAlias);
                                MyApp.getInstance().saveUserObject(userObject);
                            } else {
                                Toast.makeText(ModifyInfomationActivity.this,ModifyInfomationActivity.this.
                                    getString(R.string.modify_failed),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ModifyInfomationActivity.this,ModifyInfomationActivity.this.
                                getString(R.string.server_connect_error),Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every outcome of the request, so a failed alias change still
                        // lets the image upload go ahead.
                        confirm2(true,isModifyAliasSuccess);
                    }
                }).execute();
            }else{
                Toast.makeText(this,getString(R.string.modify_network_disconnected),Toast.LENGTH_SHORT).show();
            }
        }else{
            confirm2(false,false);
        }
    }

    /**
     * 修改好别名之后
     */
    private void confirm2(final boolean isModifyAlias,final boolean isModifySuccess){
        // The cropped bitmap is the only signal that a new head image is waiting; without it the
        // chain ends in successToast with no upload.
        if(prepareToUploadHeadImage!=null){
            Log.e("test","需要上传图片");
                Log.e("test",userObject.getUser_id()+"");
                new UploadImageAsyncTask(1, userObject.getUser_phone()/**用户类型 用户名 密码 文件本地名称*/,userObject.getPw(), tmp_File,
                        new ServerConnectionReturn(){
                    @Override public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        boolean isUploadSuccess = false;
                        if ( ioStatusObject.getStatus() == 111) {
                            final String raw = ioStatusObject.getRaw();
                            int status = -1;//状态int值  默认是-1
                            try {
                                status = new JSONObject(raw).getInt("status");//变int值 方便做if   status：返回码
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The codes 105, 1000 and 1001 are read from the JSON "status" field;
                            // every code except 1000 leaves isUploadSuccess false.
                            if (status == 105) {//105：参数错误
                                Log.e("test", "参数错误");
                            }else if (status == 1000) {//1000：上传成功
                                // Cleared so that confirming again does not send the same image
                                // twice.
                                prepareToUploadHeadImage = null;//准备上传图片=null
                                isUploadSuccess = true;//是否上传成功=true
                                Log.e("test", "上传成功");
                                // After the upload the temp file is removed and the old local head
                                // image is dropped, then RESULT_MODIFY_IMAGE_OK tells the calling
                                // screen the image changed before the activity closes.
                                tmp_File.delete();//删除已经上传过的图片
                                //从文件系统删除掉旧的图片
                                deleteOldFile();
                                setResult(RESULT_MODIFY_IMAGE_OK);//成功修改图片
                                finish();
                            } else if (status == 1001) {//1001：上传失败
                                Log.e("etst", "上传失败");
                                Toast.makeText(ModifyInfomationActivity.this,ModifyInfomationActivity.this.getString(R.string.server_connect_error)
                                    ,Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(ModifyInfomationActivity.this,ModifyInfomationActivity.this.getString(R.string.server_connect_error)
                                    ,Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ModifyInfomationActivity.this,ModifyInfomationActivity.this.getString(R.string.server_connect_error)
                                ,Toast.LENGTH_SHORT).show();
                        }
                        // Still runs after finish() on success, because the toast is shown right
                        // after and finish does not stop this callback.
                        successToast(isModifyAlias,isModifySuccess,true,isUploadSuccess);
                    }
                },uploadProgressDialog).execute();
        }else{
            successToast(isModifyAlias,isModifySuccess,false,false);
        }
    }

    /**
     * 从文件系统删除掉旧的图片
     */
    private void deleteOldFile(){
        String path = DefinitionAdv.getUrlImageSavePath(String.format(
            ConnectServerObject.BASE_URL + "tour/user/%d/" + "head.jpg",
            userObject.getUser_id()));
        Bitmap bitmap2 = ImageDownLoader.getInstance().showCacheBitmap(path);
        // The isRecycled check avoids recycling a bitmap twice.
        if ( bitmap2 != null &&  ! bitmap2.isRecycled() ) {
            bitmap2.recycle();
        }
        final File file = new File(path);
        if (file.exists()) file.delete();
    }

    /**
     * 修改成功的提示
     * @param isModifyAlias 是否修改了别名
     * @param isModifySuccess 修改别名结果  成功or失败
     * @param isUploadImage 是否修改了头像
     * @param isUploadSuccess 修改头像结果  成功or失败
     */
    private void successToast(final boolean isModifyAlias,final boolean isModifySuccess,
        final boolean isUploadImage,final boolean isUploadSuccess){
        String success = getString(R.string.modify_xx_success);
        String failed =  getString(R.string.modify_xx_failed);
        StringBuilder successString = new StringBuilder();
        StringBuilder failedString = new StringBuilder();
        Log.e("test",isModifyAlias+","+isModifySuccess+","+isUploadImage+","+isUploadSuccess);
        if(isModifyAlias){
            if(isModifySuccess) successString.append(getString(R.string.alias));
            else failedString.append(getString(R.string.alias));
        }
        if(isUploadImage){
            if(isUploadSuccess){
                // The separator is added only when the alias is already in the list, so a lone
                // head image item has no leading "、".
                if(!successString.toString().isEmpty()) successString.append("、");
                successString.append(getString(R.string.headimage));
            }else{
                if(!failedString.toString().isEmpty()) failedString.append("、");
                failedString.append(getString(R.string.headimage));
            }
        }
        String result = "";
        String f_s = failedString.toString();
        String s_s = successString.toString();
        if(!s_s.isEmpty()) result =String.format(success,s_s);
        if(!f_s.isEmpty()) {
            // Joins the success part and the failure part when both are present.
            if (!result.isEmpty()) result += "、";
            result = result +  String.format(failed, f_s);
        }
        // When neither change was attempted (unchanged name and no new image), nothing is shown.
        if(isModifyAlias||isUploadImage){ //如果对应的项目被修改了，这里给出结果的提示，没有 则不提示
            Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读取登录保存的数据
     */
    private void initData(){
        // With no saved login there is nothing to edit, so the screen closes and returns before
        // any view uses userObject.
        userObject = MyApp.getInstance().getUserObject();
        if(userObject==null) {
            finish();
            return;
        }
        iv_head_image.setImageDrawable(defaultDrawable);
        // The download callback may not come back on the UI thread, so onSuccess posts the
        // drawable update through runOnUiThread.
        MyApp.getInstance().downloadHeadImage(userObject.getUser_id(), null, new OnImageDownloadedReturn() {
            @Override public void onSuccess(Bitmap bitmap,Object tag, ImageView view,boolean isFileExist){
                Log.e("tester","接到回调:"+tag);
                final Drawable drawable = MyApp.getInstance().getRoundedDrawable(bitmap);
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        iv_head_image.setImageDrawable(drawable);
                    }
                });
            }
            @Override public void onFailed() {
                iv_head_image.setImageDrawable(defaultDrawable);
            }
        });
        orgName = userObject.getUser_name();
        et_user_name.setText(orgName);
        // Moves the cursor to the end of the name; the empty catch covers a null name, whose
        // length() would throw.
        try {
            et_user_name.setSelection(orgName.length());
        }catch (Exception e){}
    }

    @Override public void onClick(View v) {
        // Both clickable views share this listener; the switch picks the dialog by view id.
        switch (v.getId()){
            case R.id.iv_head_image:
                selectPictureAlertDialog.show();
                break;
            case R.id.ll_logout:
                //登出dialog弹出
                logoutAlertDialog.show();
                break;
        }
    }

    /**
     * 从相册中选择头像
     */
    private void openAlbum(){
        // Opens the in-app picture selector in single-select mode; its result comes back under
        // request code 10001 with the chosen paths in the "list" extra.
        Intent intent2 = new Intent(this, PictureSelectActivity.class);
        Bundle bundle = new Bundle(); //用于传递 key-value
        bundle.putBoolean("SINGLE_SELECT" /**flag*/, true/**是否只选择一张照片*/);
        intent2.putExtras(bundle); //包装 key-value 到 Intent中
        startActivityForResult(intent2, 10001);//启动Intent
    }

    /**
     * 打开相机
     */
    private void openCamera(){
        // The camera is started by CameraUtil; onActivityResult reads the photo path back from
        // CameraUtil.getCurrentImgPath in the 10022 branch.
        CameraUtil.startCameraNative(this);
    }

    /**
     * 页面返回的结果
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch ends up in startPhotoZoom with a URI, except the crop branch, which reads
        // the finished image. Results that are not RESULT_OK are ignored.
        if (requestCode == OPEN_CAMERA && resultCode == RESULT_OK) {
            // The "data" extra bitmap is used only when the result has no URI: it is inserted into
            // MediaStore to get a URI that the crop activity can read.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if(data.getData()!=null){
                uriImageData = data.getData();
            }else{
                try {
                    // Needs storage access; if the insert fails, a toast is shown and uriImageData
                    // keeps its earlier value.
                    uriImageData = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),getString(R.string.cannot_read_extra_storage),
                        Toast.LENGTH_LONG).show();
                }
            }
            if(uriImageData!=null){
                startPhotoZoom(uriImageData);
            }
        } else if (requestCode == OPEN_GALLERY && resultCode == RESULT_OK) {
            uriImageData = data.getData();
            if(uriImageData!=null){
                startPhotoZoom(uriImageData);
            }
        } else if(requestCode == 10001 && resultCode == RESULT_OK) {
            //取得选择的Image的路径
            Bundle bundle = data.getExtras();
            ArrayList<String> stringList = bundle.getStringArrayList("list");

            Log.e(TAG,"PICTURESELECT_ADDCOVER returned"+1);
            // Only the first path is used, matching the single-select mode requested in openAlbum.
            if(stringList!=null && stringList.size()>=1) {
                String strFilePath = stringList.get(0);
                Log.e(TAG,"PICTURESELECT_ADDCOVER strFilePath = "+strFilePath);
                uriImageData = Uri.fromFile(new File(strFilePath));
                if (uriImageData != null) {
                    startPhotoZoom(uriImageData);
                }
            }
        } else if (requestCode == CROP_PICTURE && resultCode == RESULT_OK) {
            // The crop activity wrote its output into tmp_File through EXTRA_OUTPUT, so the result
            // Intent is not read here.
            if(tmp_File.exists()&&tmp_File.isFile()) {
                // Setting this field is what marks an upload as pending for confirm2; a file that
                // fails to decode leaves it null and shows no preview.
                prepareToUploadHeadImage = BitmapFactory.decodeFile(tmp_File.toString());
                if (prepareToUploadHeadImage != null) showHeadImage(prepareToUploadHeadImage);
            }
        } else if (requestCode == 10022 && resultCode == RESULT_OK) {
            // This path is read from CameraUtil, so it must still point at the photo that was just
            // taken.
            String IMAGE_FILE_NAME = CameraUtil.getCurrentImgPath();
            Uri uri = Uri.fromFile(new File(IMAGE_FILE_NAME));
            if(uri!=null){
                startPhotoZoom(uri);
            }
        }
        // Called after every branch, so the base activity also sees each result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将已经生成的头像显示
     */
    private void showHeadImage(Bitmap bitmap){
        // Shows the bitmap with rounded corners, the same rendering as the downloaded head image
        // in initData.
        iv_head_image.setImageDrawable(MyApp.getInstance().getRoundedDrawable(bitmap));
        Log.e("test",prepareToUploadHeadImage.toString());
    }

    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop","true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp_File));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_PICTURE);
    }

    /**
     * 移动端登出
     */
    private void logout(){
        // Sends the logout request in the background without waiting, and any exception while
        // starting it is swallowed. The local user data is deleted whatever the server does.
        try {
            new LogoutAsyncTask(userObject.getUser_phone()/**用户名 密码 设备id*/, userObject.getPw(),
                MyApp.getInstance().getDeviceId_2()).execute();
        }catch (Exception e){}
        MyApp.getInstance().deleteUserData();
        this.finish();
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Only the negative button, labelled exit, logs out; the positive cancel button and any
        // other button just dismiss the dialog.
        switch (which){
            case AlertDialog.BUTTON_NEGATIVE:
                logout();
                break;
        }
        dialog.dismiss();
    }

    /**
     * class UploadImageAsyncTask extends AsyncTask<Void, Integer, Integer>
     * 上传头像
     */
    public class UploadImageAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Filled in doInBackground and handed to the callback on the UI thread in onPostExecute.
         */
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressDialog progressDialog;
        private int u_type;
        private String name;
        private String pw;
        private File tmp_File;

        public UploadImageAsyncTask(final int u_type,final String name,final String pw,
            final File tmp_File,ServerConnectionReturn serverConnectionReturn,
            ProgressDialog progressDialog) {
            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
            this.tmp_File = tmp_File;//文件本地名称
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressDialog = progressDialog;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Only shows the dialog here; onPostExecute dismisses it.
            if(!isCancelled() && progressDialog!=null){
                progressDialog.show();
            }
        }

        @Override protected Integer doInBackground(Void... arg0) {
            if(!isCancelled()){
                // The network call runs off the UI thread; the Integer result is always null and
                // is not used.
                ioStatusObject = new ConnectServerObject().head_upload(u_type, name, pw, tmp_File);
            }
            return null;
        }

        @Override protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The callback runs before the dialog is dismissed, so a callback that calls finish()
            // does so while the dialog is still showing.
            if(!isCancelled()){
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * class ModifyAliasAsyncTask extends AsyncTask<Void, Integer, Integer>
     * 修改用户别名
     */
    public class ModifyAliasAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Same layout as UploadImageAsyncTask, but with the alias request and the opposite order
         * in onPostExecute.
         */
        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;
        private ProgressDialog progressDialog;
        private int type;
        private String name;
        private String pw;
        private String newAlias;

        public ModifyAliasAsyncTask(final int u_type,final String name,final String pw,String newAlias,
            ProgressDialog progressDialog,ServerConnectionReturn serverConnectionReturn) {
            // The type value comes from the caller; confirm always passes 1.
            this.type = u_type; //用户类型
            this.name = name; //用户名
            this.pw = pw;//密码
            this.newAlias = newAlias;//新别名
            this.progressDialog = progressDialog;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            if(!isCancelled()&&progressDialog!=null){
                progressDialog.show();
            }
        }

        @Override protected Integer doInBackground(Void... arg0) {
            if(!isCancelled()){
                // Runs off the UI thread; the result is kept for the callback in onPostExecute.
                ioStatusObject = new ConnectServerObject().modifyAlias(type/**用户类型*/, name/**名*/,
                    pw/**密码*/,newAlias/**新别名*/);
            }
            return null;
        }

        @Override protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(!isCancelled()){
                // Dismisses the progress dialog first, so when confirm2 starts the upload task it
                // can show its own progress dialog.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }

    /**
     * Sends the mobile logout request with the user's phone, password and device id. It has no
     * callback, so the caller never sees the outcome.
     */
    public class LogoutAsyncTask extends AsyncTask<Void,Integer,Integer>{

        private String deviceid;
        private String name;
        private String pw;

        public LogoutAsyncTask(final String name,final String pw,final String deviceid) {
            this.name = name;
            this.pw = pw;
            this.deviceid = deviceid;
        }

        @Override protected Integer doInBackground(Void... arg0) {
            try {
                new ConnectServerObject().useMobileLogout(this.name/**用户名*/, this.pw/**密码*/,
                    this.deviceid/**设备id*/);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds the camera, album or cancel chooser. One listener serves all three rows: camera and
     * album start their flows, cancel falls to default, and every tap dismisses the dialog.
     */
    private Dialog initSelectPictureDialog(){
        final Dialog dialog = new Dialog(this,R.style.total_material_design_alert_dialog);
        View view = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
        dialog.setContentView(view);

        LinearLayout ll_camera = (LinearLayout)view.findViewById(R.id.ll_camera);
        LinearLayout ll_album = (LinearLayout)view.findViewById(R.id.ll_album);
        LinearLayout ll_cancel = (LinearLayout)view.findViewById(R.id.ll_cancel);

        View.OnClickListener onclickListener = new View.OnClickListener(){
            @Override public void onClick(View v) {
                switch (v.getId()){
                    case R.id.ll_camera:
                        openCamera();
                        break;
                    case R.id.ll_album:
                        openAlbum();
                        break;
                    default:
                        break;
                }
                // Dismissing after the switch closes the dialog for cancel as well as after
                // starting the camera or album.
                dialog.dismiss();
            }
        };

        ll_camera.setOnClickListener(onclickListener);
        ll_album.setOnClickListener(onclickListener);
        ll_cancel.setOnClickListener(onclickListener);

        return dialog;
    }

}
