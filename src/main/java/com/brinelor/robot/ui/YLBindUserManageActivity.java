/*
 * Shows the members bound to a device, identified by the udid and dAppkey intent extras, and lets
 * the device administrator remove some of them. onCreate inflates the body into the base layout
 * and requests the member list. One shared callback routes each response by its request tag: list
 * responses build the adapter with the administrator moved to the front, and a successful removal
 * triggers a refetch. The right header button either opens a bottom menu or, in remove mode,
 * confirms or abandons the adapter's selection. Pending requests for both tags are cancelled in
 * onDestroy.
 */
package com.brinelor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLBindUserManageAdapter;
import com.brinelor.robot.model.YLBindUserInfo;
import com.brinelor.robot.model.YLBindUserInfoBean;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLPopupWindowCommon;
import com.brinelor.robot.view.YLPopupWindowCommonFromBottom;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.JsonParseUtil;
import com.unisound.unikar.karlibrary.util.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLBindUserManageActivity extends YLBaseActivity {
    /**
     * Request tags; okCallBack compares them to route a response, and onDestroy cancels by them.
     */
    private final String BIND_USER_MANAGE = "bind_user_manage"; //管理绑定的成员
    private final String BIND_USER_REMOVE = "bind_user_remove"; //移除绑定的成员

    /**
     * Both come from intent extras and are passed unchanged to the list and removal requests;
     * getStringExtra gives null if the extra is absent.
     */
    private String mUdid;
    private String mdAppkey;
    private ImageView mImgRight;
    private TextView mTextRight;


    /**
     * Replaced on every successful list response and handed to a freshly built adapter.
     */
    private List<YLBindUserInfo> mBindUserInfoList;
    private ListView mLvMember;

    private RelativeLayout mRlRight;
    private YLPopupWindowCommon mPopupView;
    private YLBindUserManageAdapter mBindUserManageAdapter;
    /**
     * Decides what a click on rl_right does, and is kept in step with which right view (icon or
     * remove text) is visible.
     */
    private boolean mIsRemoveMode = false; //是否处于移除绑定用户状态，默认为false
    //菜单选项窗口
    private YLPopupWindowCommonFromBottom managePopupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the XML root's layout params are not applied; that is
        // why full-size params are built below.
        View bodyView = getLayoutInflater().inflate(R.layout.yl_activity_bind_user_manage, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(bodyView, params); //添加body布局
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        // Stays hidden until a list response shows that the logged-in user is the administrator.
        mRlRight.setVisibility(View.GONE);
        findViewById(R.id.rl_right).setOnClickListener(this);
        mUdid = getIntent().getStringExtra("udid");
        mdAppkey = getIntent().getStringExtra("dAppkey");
        mIsRemoveMode = false;
        initView();
        getBindUser();//获取绑定用户列表
    }


    private void initView() {
        setTitle(getString(R.string.bind_user_manage_title));
        mImgRight = (ImageView) findViewById(R.id.img_right);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setImageResource(R.drawable.yl_icon_more);
        // Remove button, visible only in remove mode; setRemoveTitle rewrites its text with the
        // selection count.
        mTextRight = (TextView) findViewById(R.id.text_right);
        mTextRight.setVisibility(View.GONE);
        mTextRight.setText("移除");
        mTextRight.setTextSize(15);
        mTextRight.setTextColor(getResources().getColor(R.color.color_white));
        mTextRight.setBackgroundResource(R.drawable.yl_red_oval_bg);//此处设置按钮背景为圆角按钮
        // Built from the current params so existing margins carry over, then switched to wrap
        // content so the rounded background fits the text.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mTextRight.getLayoutParams());
        margin.width = ViewGroup.LayoutParams.WRAP_CONTENT;//宽度随文字自适应
        margin.height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度随文字自适应
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        mTextRight.setLayoutParams(layoutParams);
        mLvMember = (ListView) findViewById(R.id.lv_member);
    }

    /**
     * 获取绑定用户列表
     */
    private void getBindUser(){
        // The answer arrives in okCallBack under the BIND_USER_MANAGE tag.
        HttpUtils.getBindUserByUdid(this, mUdid, mdAppkey, BIND_USER_MANAGE, okCallBack);
    }


    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(BIND_USER_MANAGE)) {
                //绑定用户管理
                YLBindUserInfoBean bindUserInfoBean = JsonParseUtil.json2Object(response.toString(), YLBindUserInfoBean.class);
                // An unparseable response gives a null bean and is dropped without feedback.
                if (bindUserInfoBean != null) {
                    if (bindUserInfoBean.getErrorCode() == 0) {
                        mBindUserInfoList = bindUserInfoBean.getResult();
                        // A success with no result still yields an empty list, so the size check
                        // and adapter below never see null.
                        if (mBindUserInfoList == null) {
                            mBindUserInfoList = new ArrayList<>();
                        }
                        // 将管理员移到列表首位
                        for (YLBindUserInfo bindUserInfo : mBindUserInfoList) {
                            if (bindUserInfo.getAuthType() == 0) {
                                mBindUserInfoList.remove(bindUserInfo);
                                mBindUserInfoList.add(0, bindUserInfo);
                                break;
                            }
                        }
                        // The account is turned into a string to compare it with the logged-in
                        // user's account. The button is shown only when the first entry is that
                        // user and is the administrator, and nothing here hides it again.
                        if (mBindUserInfoList.size() > 0 && String.valueOf(mBindUserInfoList.get(0).getKarAccount()).equals(UserInfoUtils.getUserInfo(YLBindUserManageActivity.this).getKarAccount()) && mBindUserInfoList.get(0).getAuthType() == 0) {
                            mRlRight.setVisibility(View.VISIBLE);
                        }
                        // A new adapter on each load resets any remove flag and selection the old
                        // one held.
                        mBindUserManageAdapter = new YLBindUserManageAdapter(YLBindUserManageActivity.this, mBindUserInfoList);
                        mLvMember.setAdapter(mBindUserManageAdapter);
                    } else {
                        YLToaster.showShortToast(YLBindUserManageActivity.this, bindUserInfoBean.getMessage());
                    }
                }
            } else if (tag.toString().equals(BIND_USER_REMOVE)) {
                //绑定用户批量移除
                YLResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                if (responseCommonBean != null) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        // Reload so the list shows the removal.
                        getBindUser();//获取绑定用户列表
                    } else {
                        YLToaster.showShortToast(YLBindUserManageActivity.this, responseCommonBean.getMessage());
                    }
                }
            }
        }

        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight for either tag.
        OkHttpUtils.getInstance().cancelTag(BIND_USER_MANAGE);
        OkHttpUtils.getInstance().cancelTag(BIND_USER_REMOVE);
    }

    /**
     * 移除绑定的用户
     */
    private void removeBindUser() {
        // Ends without a request when there is no adapter yet or nothing is selected.
        List<String> karAccount = new ArrayList<>();
        if (mBindUserManageAdapter != null) {
            karAccount = mBindUserManageAdapter.getRemoveList();
        }
        if (karAccount == null || karAccount.size() == 0) {
            return;
        }
        HttpUtils.manageBindUser(this, mUdid,mdAppkey , karAccount,BIND_USER_REMOVE,okCallBack);
    }

    @Override
    protected void receivedMsg(String json) {

    }

    @Override
    public void onClick(View v) {
        // Also takes clicks from the popup windows, which are built with this activity as an
        // argument.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            // Cancel in the bottom menu; closes the menu only.
            case R.id.tv_cancel:
                if (managePopupView != null) {
                    managePopupView.dismiss();
                }
                break;
            case R.id.rl_right:
                // Outside remove mode this opens the menu. In remove mode, a non-empty selection
                // asks for confirmation, while an empty one just leaves remove mode and restores
                // the icon.
                if (!mIsRemoveMode) {
                    showManageDialog();
                } else {
                    if (mBindUserManageAdapter != null && mBindUserManageAdapter.getRemoveList().size() > 0) {
                        showRemoveDialog();
                    } else {
                        mIsRemoveMode = false;
                        if (mBindUserManageAdapter != null) {
                            mBindUserManageAdapter.setRemove(false);
                            mBindUserManageAdapter.clearRemoveList();
                            mBindUserManageAdapter.notifyDataSetChanged();
                        }
                        mImgRight.setVisibility(View.VISIBLE);
                        mTextRight.setVisibility(View.GONE);
                    }
                }
                break;
            // Menu option that enters remove mode with an empty selection, and swaps the icon for
            // the remove text.
            case R.id.tv_other:
                if (managePopupView != null) {
                    managePopupView.dismiss();
                }
                if (mBindUserManageAdapter != null) {
                    mBindUserManageAdapter.setRemove(true);
                    mBindUserManageAdapter.clearRemoveList();
                    mBindUserManageAdapter.notifyDataSetChanged();
                }

                mImgRight.setVisibility(View.GONE);
                mTextRight.setVisibility(View.VISIBLE);
                mIsRemoveMode = true;
                break;
            case R.id.btn_set:
                if (mPopupView != null) {
                    mPopupView.dismiss();
                }
                mIsRemoveMode = false;
                // This must run before clearRemoveList() below, because removeBindUser reads the
                // adapter's current selection.
                removeBindUser();
                // The UI leaves remove mode right away, without waiting for the result; a success
                // then reloads the list.
                if (mBindUserManageAdapter != null) {
                    mBindUserManageAdapter.setRemove(false);
                    mBindUserManageAdapter.clearRemoveList();
                    mBindUserManageAdapter.notifyDataSetChanged();
                }

                mImgRight.setVisibility(View.VISIBLE);
                mTextRight.setVisibility(View.GONE);
                break;
            // Cancel in the confirmation dialog; remove mode and the selection are kept.
            case R.id.text_back:
                if (mPopupView != null) {
                    mPopupView.dismiss();
                }
                break;
        }
    }

    /**
     * 显示移除已选用户对话框
     */
    private void showRemoveDialog() {
        // Any confirmation popup still showing is closed before the reference is replaced, so an
        // old one is never left open.
        if (mPopupView != null && mPopupView.isShowing()) {
            mPopupView.dismiss();
        }
        mPopupView = new YLPopupWindowCommon(this, this, R.string.sure, R.string.cancel, R.string.bind_user_remove_title);
        mPopupView.showPopupView(this.getWindow().getDecorView());
    }

    /**
     * Zero shows the plain label; a count of 3, for example, gives "移除(3)".
     */
    public void setRemoveTitle(int num) {
        if(num == 0){
            mTextRight.setText("移除");
        }else {
            mTextRight.setText("移除(" + String.valueOf(num) + ")");
        }
    }

    /**
     * 显示管理列表对话框
     */
    private void showManageDialog() {
        // Same pattern as showRemoveDialog, for the bottom menu.
        if (managePopupView != null && managePopupView.isShowing()) {
            managePopupView.dismiss();
        }
        managePopupView = new YLPopupWindowCommonFromBottom(this, this, R.string.cancel, R.string.bind_user_remove_member);
        managePopupView.showPopupView(this.getWindow().getDecorView());
    }
}
