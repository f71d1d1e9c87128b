/*
 * Shows the signed-in user's profile (avatar, nickname, login name and bound phone) and lets the
 * user change the nickname and avatar. The nickname is edited either inline, where the edit icon
 * unlocks the field and the keyboard's Done action submits it, or through a slide-up popup; both
 * paths send the change through NicknameUpdateTask. A new avatar comes from the camera or the
 * gallery, goes through the system crop screen into a fixed cache file, is uploaded by
 * FileUploader, and the returned URL is then saved by HeadUploadTask. The user field,
 * App.currentUser, lastNickname and the nicknameSaving and headUploading flags are shared between
 * the click handlers, the touch handling and both tasks.
 */
package com.vellavik.dwzb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.FileUploader;
import com.vellavik.dwzb.model.RespModel;
import com.vellavik.dwzb.model.RespUserInfo;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.view.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * One onClick switch handles every view registered with this activity, choosing the action by view
 * id.
 */
public class PersonActivity extends BaseActivity implements OnClickListener {
    /**
     * Must be assigned before initViews runs, because initViews registers this reference as the
     * click listener on most views.
     */
    private PersonActivity activity;

    private View back;// 返回
    private View clickPhoto;// 点击编辑头像
    private ImageView photo;// 头像
    private ClearEditText nickname;// 昵称
    private TextView username;// 用户名
    private View clickNickname;// 点击编辑昵称
    private View clickUsername;// 点击跳转到绑定账号页

    private ImageView  clickNicknameEdit;// 点击昵称编辑按钮

    private View nicknamePanel; // 昵称编辑布局

    private TextView userId; //用户ID

    private ImageView  clickNicknameClose;

    /**
     * Copy of App.currentUser taken in initViews and replaced after a successful nickname save;
     * when it is null the views keep their layout defaults.
     */
    private UserModel user;

    /**
     * Shared mask behind both popups: shown when either popup opens, hidden when it closes, and a
     * tap on it closes whichever popup is visible.
     */
    private View          popCeng;//整个弹出层,下面做了个半透明

    // 换头像
    private View popLayerPhoto;
    private View popClosePhoto;

    // 换昵称
    private View popLayerNickname;
    private View popCloseNickname;
    private EditText  popNickname;
    private View      popSetNickname;
    private View      paizhao;
    private View      xiangce;
    /**
     * Set true in NicknameUpdateTask.onPreExecute and false when its result arrives; only the
     * popup save button checks it.
     */
    private boolean nicknameSaving = false;//是否正在保存昵称,如果是,则不让重新保存.
    /**
     * True while the cropped file uploads and again while HeadUploadTask runs; the camera and
     * gallery buttons refuse to start while it is set.
     */
    private boolean headUploading = false;//头像是否正在上传中...
    /**
     * Value that a touch outside the focused field writes back into the nickname field; set at
     * start-up, after a successful save, and by the close icon.
     */
    private String lastNickname;//当失去焦点时候,还原到上次的昵称
    private String headingPath = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person);

        activity = this;

        initViews();
    }



    /** 初始化视图 */
    private void initViews() {

        back = findViewById(R.id.view_btn_back);

        back.setOnClickListener(this);// 返回


        clickPhoto = findViewById(R.id.person_click_photo);
        clickNickname = findViewById(R.id.person_click_nickname);
        clickNicknameEdit = (ImageView) findViewById(R.id.click_nickname_edit);
        clickNicknameClose = (ImageView) findViewById(R.id.click_nickname_close);
        clickUsername = findViewById(R.id.person_click_username);
        userId = (TextView) findViewById(R.id.person_userId);

        clickPhoto.setOnClickListener(activity);
        clickNicknameEdit.setOnClickListener(activity);
        clickNicknameClose.setOnClickListener(activity);
        clickUsername.setOnClickListener(activity);

        photo = (ImageView) findViewById(R.id.person_photo);
        nickname = (ClearEditText) findViewById(R.id.person_nickname);
        // Done handler for inline editing: validates the text, returns the field to read-only
        // display, and sends an update only when the text differs from the stored nickname.
        nickname.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String nick = nickname.getText().toString().trim();
                    if (TextUtils.isEmpty(nick)){
                        CommonUtil.alert("请输入昵称信息");
                        // Returning true consumes the action, so the field stays editable and the
                        // user can correct the input.
                        return true;
                    }
                    if(CommonUtil.hasEmojiOrFFChar(nick)){
                        Toast.makeText(activity, "含有非法字符", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    nickname.setEnabled(false);
                    nickname.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    nickname.setBackgroundColor(Color.TRANSPARENT);
                    nickname.setClearIconVisible(false);
                    clickNicknameEdit.setVisibility(View.VISIBLE);
                    // With no user loaded the request is always sent; otherwise an unchanged
                    // nickname causes no network call.
                    if(user == null || !nick.equals(user.getNickname())){
                        new NicknameUpdateTask(nick).execute(new Void[0]);
                    }
                    CommonUtil.hideCurrActivitySoftInput(activity);
                }
                // A valid Done and every other action both return false, leaving the event to the
                // default editor handling.
                return false;
            }
        });
        nickname.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        nicknamePanel = findViewById(R.id.person_nickname_panel);//昵称编辑布局
        username = (TextView) findViewById(R.id.person_username);

        // Placeholder until onResume fills in the bound phone.
        username.setText("未绑定");



        popCeng = findViewById(R.id.person_pop_ceng);
        popLayerPhoto = findViewById(R.id.person_pop_layer_photo);
        popLayerNickname = findViewById(R.id.person_pop_layer_nickname);
        popCeng.setOnClickListener(activity);

        popClosePhoto = findViewById(R.id.person_pop_close_photo);
        popCloseNickname = findViewById(R.id.person_pop_close_nickname);
        popClosePhoto.setOnClickListener(activity);
        popCloseNickname.setOnClickListener(activity);
        popNickname = (EditText) findViewById(R.id.person_pop_nickname);
        popSetNickname = findViewById(R.id.person_pop_setnickname);
        popSetNickname.setOnClickListener(activity);
        paizhao =  findViewById(R.id.person_getphoto_paizhao);
        xiangce =  findViewById(R.id.person_getphoto_xiangce);
        paizhao.setOnClickListener(activity);
        xiangce.setOnClickListener(activity);
        user = App.currentUser;
        if (user != null) {
            // Avatar URL is the image server prefix followed by the user's small head path; the
            // default head drawable shows until it loads or if loading fails.
            ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + user.getSmall_head_url(), photo, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
            nickname.setText(TextUtils.isEmpty(user.getNickname()) ? "游客" : user.getNickname());
            // Mirrors the displayed value, fallback label included, so a later touch outside
            // restores exactly what was shown.
            this.lastNickname = TextUtils.isEmpty(user.getNickname()) ? "游客" : user.getNickname();
            userId.setText(TextUtils.isEmpty(user.getLogin_name()) ? "" : user.getLogin_name());
        }


    }
    /**
     * 在绑定账号页面返回获取账号后刷新
     */
    @Override
    protected void onResume() {
        // Runs on every return to this page, for example from the phone binding screen, but reads
        // the user object held here, so the label changes only if that object was updated
        // meanwhile.
        super.onResume();
        if (user != null) {
            username.setText(TextUtils.isEmpty(user.getMobilephone()) ? "未绑定" : user.getMobilephone());
        }else{
            username.setText("未绑定");
        }
    }

    /** 点击事件响应 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_btn_back:
                back(activity);
                break;
            case R.id.person_click_photo:
                togglePhotoPopup();
                break;
            case R.id.person_click_nickname:
                toggleNicknamePopup();
                break;
            case R.id.click_nickname_edit:
                // Switches the inline field into edit mode: enabled, focused, keyboard shown,
                // left-aligned on the input background with the clear icon, edit icon hidden, Done
                // as the IME action.
                nickname.setEnabled(true);
                nickname.requestFocus();
                nickname.setFocusableInTouchMode(true);
                InputMethodManager manager = (InputMethodManager) nickname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(nickname, 0);

                nickname.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                nickname.setBackgroundResource(R.drawable.bg_edit_input);
                nickname.setInit(true);
                nickname.setClearIconVisible(true);
                clickNicknameEdit.setVisibility(View.GONE);
                nickname.setImeOptions(EditorInfo.IME_ACTION_DONE);
                nickname.setInputType(InputType.TYPE_CLASS_TEXT);
                // Puts the cursor after the last character; for a five-character nickname the
                // selection goes to 5.
                nickname.setSelection(nickname.getText().toString().length());
                break;

            case R.id.click_nickname_close://关闭时不保存数据
                // Stores the current text before clearing, so a later touch outside the field
                // restores the text that was present when close was tapped.
                this.lastNickname=nickname.getText().toString();
                nickname.setText("");

                break;

            case R.id.person_click_username:
                // 如果绑定了账号  就跳转到绑定账号的页面(可修改)
                // 如果没绑定账号  就跳转到绑定新账号的页面

                Intent intentBindPhone = new Intent();
                // No user, or a user with no phone, goes to the new-phone binding page; a user
                // with a phone goes to the page for the existing binding.
                if (user != null) {
                    if (TextUtils.isEmpty(user.getMobilephone())) {
                        intentBindPhone.setClass(activity, BindNewPhoneActivity.class);
                    } else {
                        intentBindPhone.setClass(activity, BindPhoneActivity.class);
                    }
                } else {
                    intentBindPhone.setClass(activity, BindNewPhoneActivity.class);
                }
                // Records an analytics event under this key before navigating.
                MobclickAgent.onEvent(this, "Mine_Bind_Phone_Click");
                next(intentBindPhone);
                break;

            case R.id.person_pop_ceng:
                //点击遮罩层时关闭弹出层,不保存数据
                if(popLayerNickname.getVisibility()==View.VISIBLE){
                    // The nickname popup is checked first, so if both were visible only it would
                    // close on this tap.
                    toggleNicknamePopup();

                }else if(popLayerPhoto.getVisibility() == View.VISIBLE){
                    togglePhotoPopup();
                }
                break;
            case R.id.person_getphoto_xiangce:
                // The popup closes first in both picker cases; the picker opens only when no
                // avatar upload is running.
                togglePhotoPopup();
                if (!headUploading) {
                    pickPhoto();
                } else {
                    CommonUtil.alert("头像正在上传中...");
                }
                break;

            case R.id.person_getphoto_paizhao:
                togglePhotoPopup();
                if (!headUploading) {
                    takePhoto();
                } else {
                    CommonUtil.alert("头像正在上传中...");
                }
                break;

            case R.id.person_pop_close_photo:
                togglePhotoPopup();
                break;


            case R.id.person_pop_setnickname:
                if (!nicknameSaving) {
                    // Local variable shadowing the nickname field; it holds the trimmed popup
                    // text.
                    String nickname = popNickname.getText().toString().trim();
                    if (TextUtils.isEmpty(nickname)) {
                        CommonUtil.alert("请填写 昵称 信息!");
                        // Empty or whitespace-only input clears the box, refocuses it and returns,
                        // leaving the popup open.
                        popNickname.setText("");
                        popNickname.requestFocus();
                        return;
                    } else {
                        if (!nickname.equals(user.getNickname())) {
                            new NicknameUpdateTask(nickname).execute(new Void[0]);
                        }
                    }
                    // Reached after a valid entry whether or not a request was sent, so an
                    // unchanged nickname just closes the popup.
                    toggleNicknamePopup();
                } else {
                    CommonUtil.alert("正在保存昵称!");
                }
                break;
            case R.id.person_pop_close_nickname:
                toggleNicknamePopup();
                break;
        }
    }



    /** 打开或关闭头像更改页 */
    private void togglePhotoPopup() {
        Animation anim;
        // Visible layer: play the slide-out and hide the mask at once, making the layer GONE only
        // when the animation ends so it stays on screen while sliding. Hidden layer: show mask and
        // layer, then slide in.
        if (popLayerPhoto.getVisibility() == View.VISIBLE) {
            anim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_out);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding here rather than before startAnimation keeps the slide-out visible.
                    popLayerPhoto.setVisibility(View.GONE);
                    popLayerPhoto.clearAnimation();
                }
            });


            popCeng.setVisibility(View.GONE);
            popLayerPhoto.startAnimation(anim);
        } else {
            anim = AnimationUtils.loadAnimation(activity, R.anim.push_top_in);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popLayerPhoto.clearAnimation();
                }
            });

            popCeng.setVisibility(View.VISIBLE);
            // The layer must be VISIBLE before startAnimation or the slide-in would not be seen.
            popLayerPhoto.setVisibility(View.VISIBLE);
            popLayerPhoto.startAnimation(anim);
        }
    }



    /** 打开或关闭昵称 页 */
    private void toggleNicknamePopup() {
        Animation anim;
        // Same open/close sequence as togglePhotoPopup, applied to the nickname layer.
        if (popLayerNickname.getVisibility() == View.VISIBLE) {
            anim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_out);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popLayerNickname.setVisibility(View.GONE);
                    popLayerNickname.clearAnimation();
                }
            });

            popCeng.setVisibility(View.GONE);
            popLayerNickname.startAnimation(anim);
        } else {
            // Each opening refills the popup box with the stored nickname, discarding text left
            // from an earlier opening.
            popNickname.setText(user.getNickname());
            anim = AnimationUtils.loadAnimation(activity, R.anim.push_top_in);
            anim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popLayerNickname.clearAnimation();
                }
            });

            popCeng.setVisibility(View.VISIBLE);
            popLayerNickname.setVisibility(View.VISIBLE);
            popLayerNickname.startAnimation(anim);
        }
    }


    /** 拍照换头像 */
    private void takePhoto() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to temp.img in the cache directory; the handler for
        // request 11 reads the same path.
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(App.cacheDir + "temp.img")));
        // Request codes route results in onActivityResult: 11 camera, 22 gallery, 33 crop.
        startActivityForResult(takeIntent, 11);
    }



    /** 选择照片换头像 */
    private void pickPhoto() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, 22);
    }

    /**
     * Asks the system crop screen to cut the image at uri to an aspectX:aspectY ratio scaled to
     * defWidth by defHeight, writing a JPEG to heading.img; return-data false means the result is
     * read from that file rather than from the intent. Both callers pass 1, 1, 400, 400, giving a
     * 400 by 400 square.
     */
    private void cropImage(Uri uri, int ratio, int ratioY, int defWidth, int defHeight) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", ratio);// 比例
        intent.putExtra("aspectY", ratioY);
        intent.putExtra("outputX", defWidth);
        intent.putExtra("outputY", defHeight);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(App.cacheDir + "heading.img")));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 33);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception while handling a result, for example when no activity accepts the crop
        // intent, is caught and shown as a generic avatar failure. Results other than RESULT_OK
        // fall through with no action.
        try {
            if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                String path = App.cacheDir + "temp.img";
                cropImage(Uri.fromFile(new File(path)), 1, 1, 400, 400);// 拍照后剪切
            } else if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
                // The gallery returns the chosen image as the data URI of the result intent.
                Uri uri = data.getData();
                cropImage(uri, 1, 1, 400, 400); // 选择照片后剪切
            } else if (requestCode == 33 && resultCode == Activity.RESULT_OK) {

                //上传头像到服务器，并获取到返回的新的url,并显示...
                headingPath = App.cacheDir + "heading.img";
                showWaitDialog("正在上传头像,请稍后...", false);
                // Set before the upload starts and cleared in the callback; HeadUploadTask then
                // sets it again for the second request.
                headUploading = true;
                FileUploader.upload(headingPath, new FileUploader.UploadCallback() {
                    @Override
                    public void onUploadFinished(int respCode, String s) {
                        headUploading = false;
                        closeWaitDialog();
                        // On 200, s is treated as the new head path and saved on the server; any
                        // other code shows s with the failure message.
                        if (respCode == 200) {
                            //根据返回的s,请求服务器
                            new HeadUploadTask(s).execute(new Void[0]);
                        } else {
                            CommonUtil.alert("文件上传失败! " + s);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.alert("头像设定失败!");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup, nickname popup before photo popup, and consumes the
        // key; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popLayerNickname.getVisibility() == View.VISIBLE) {
                toggleNicknamePopup();
                return true;
            }
            if (popLayerPhoto.getVisibility() == View.VISIBLE) {
                togglePhotoPopup();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void normalClick(View v) {
    }


    /**
     * 点击输入框以外的区域时隐藏键盘,并还原昵称的显示
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // On ACTION_DOWN outside the focused EditText, the keyboard is hidden and the inline
        // nickname field returns to read-only display, discarding unsaved edits. The event is then
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Focus may be on the popup box; the inline field is still reset in that case.
            if (isTouchOutside(v, ev)) {
                // 隐藏键盘
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // An empty lastNickname leaves whatever text is currently in the field.
                    if(!TextUtils.isEmpty(lastNickname)){
                        nickname.setText(lastNickname);
                    }
                    nickname.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    nickname.setBackgroundColor(Color.TRANSPARENT);
                    nickname.setEnabled(false);
                    nickname.setInit(true);
                    nickname.setClearIconVisible(false);
                    clickNicknameEdit.setVisibility(View.VISIBLE);
                }
            }
            result = super.dispatchTouchEvent(ev);
        } else {
            // Any other action goes to the window first and falls back to onTouchEvent if no view
            // consumed it.
            result = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return result;
    }
    /** 判断触摸点是否在当前获得焦点的EditText之外 */
    public boolean isTouchOutside(View v, MotionEvent ev) {
        // Returns false when nothing is focused or the focused view is not an EditText. Bounds
        // come from the view's window position; the strict comparisons count a point on the edge
        // as outside. Example: a field at left 100, top 200, 300 by 50: a touch at (250, 220) is
        // inside and gives false, while x of exactly 100 gives true.
        if ((v != null) && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left +
                    v.getWidth();
            if ((ev.getX() > left) && (ev.getX() < right) && (ev.getY() > top) && (ev.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 修改昵称请求
     */
    private class NicknameUpdateTask extends AsyncTask {

       /**
        * The nickname to send, fixed when the task is created.
        */
       String nickname;
        public NicknameUpdateTask(String nickname) {
            this.nickname = nickname;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the popup save button is
            // blocked for the whole request.
            nicknameSaving = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Callers pass new Void[0], which arrives as the params array itself, so this cast
            // holds.
            return requestNicknameUpdate((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onNicknameResult((ResultModel) o);
        }

        protected ResultModel<RespUserInfo> requestNicknameUpdate(Void...v){
            ResultModel<RespUserInfo> resultModel = null;
            try {
                // Exceptions are swallowed and leave null, which onNicknameResult reports as a
                // network failure.
                resultModel = ServerApi.updateNick(nickname);
            } catch (Exception e) {
            }
            return resultModel;
        }

        /**
         * Code 200 with a user replaces both the activity's user and App.currentUser and refreshes
         * the field and lastNickname; 200 without a user alerts and returns before the success
         * message; other codes show the server message, where appending an empty string turns a
         * null message into the text null.
         */
        protected void onNicknameResult (ResultModel<RespUserInfo> resultModel) {
            super.onPostExecute(resultModel);
            // Cleared before any branch, so a failed save also allows another attempt.
            nicknameSaving = false;
            if (resultModel != null) {
                if (resultModel.getErrorCode() == 200) {
                    UserModel user = resultModel.getResult().getUser();
                    if(user != null){
                        activity.user = user;
                        App.currentUser = activity.user;
                        PersonActivity.this.nickname.setText(activity.user.getNickname());
                        PersonActivity.this.lastNickname = activity.user.getNickname();
                    }else{
                        CommonUtil.alert("未查询到该用户,请尝试稍后重新登录!");
                        return;
                    }

                    CommonUtil.alert("昵称 设定成功!");

                }else{
                    CommonUtil.alert(resultModel.getErrorMessage()+"");
                }
            } else {
                CommonUtil.alert("昵称保存失败!请检查网络!");
            }
        }
    }


    /**
     * 修改头像请求
     */
    private class HeadUploadTask extends AsyncTask {

        /**
         * Head path returned by the file upload; sent to the server and, on success, stored as the
         * user's small head URL.
         */
        private String headUrl;
        public HeadUploadTask(String headUrl) {
            this.headUrl = headUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            headUploading = true;
            // A second wait dialog covers the server update, after the upload callback closed the
            // first one.
            showWaitDialog("准备设定头像,请稍后...", true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSetHead((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSetHeadResult((RespModel) o);
        }

        protected RespModel requestSetHead(Void... v) {
            ResultModel resultModel = null;
            try {
                // ResultModel is returned as a RespModel; an exception leaves null, reported as a
                // network failure.
                resultModel = ServerApi.updateHead(headUrl);
            } catch (Exception e) {
            }
            return resultModel;
        }

        protected void onSetHeadResult(RespModel resultModel) {
            super.onPostExecute(resultModel);
            // Cleared before the result is checked, so a failure also allows another avatar
            // change.
            headUploading = false;
            closeWaitDialog();
            if (resultModel != null) {
                if (resultModel.getErrorCode() == 200) {
                    // Updates App.currentUser directly and reloads the avatar from the image
                    // server prefix plus the new path.
                    App.currentUser.setSmall_head_url(headUrl);
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + App.currentUser.getSmall_head_url(), photo, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                } else {
                    CommonUtil.alert("头像设定失败," + resultModel.getErrorMessage());
                }
            } else {
                CommonUtil.alert("头像设定失败,请检查网络!");
            }
        }
    }
}
