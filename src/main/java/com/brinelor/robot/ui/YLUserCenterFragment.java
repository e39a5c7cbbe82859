/*
 * Shows the signed-in user's profile (nickname, account number, avatar, gender, birthday and star
 * sign) and links to the screens for profile, password, email, about and messages. On each resume
 * it uses the user info cached by YLUserInfoUtils when that info has an account. Otherwise it
 * fetches the info over HTTP, and the shared okCallBack caches the first returned record and
 * redraws the views through updateView. Logging out, from the confirm popup or after a password
 * change, clears the stored token, user info and device id, signs out of the chat client and opens
 * the login screen. The host activity captured in onAttach is used throughout, so every method
 * expects the fragment to be attached.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLCircleImageView;
import com.hyphenate.chat.EMClient;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registers itself as the click listener for every tappable row, and onClick routes them by view
 * id.
 */
public class YLUserCenterFragment extends YLBaseFragment {
    private static final String TAG = "YLUserCenterFragment";
    private ImageView img_left;
    private ImageView img_right;
    private TextView text_title;

    private TextView tv_sex, mTvConstellation, mTvBirthday;
    private ImageView iv_sex, mIvConstellation;
    private TextView mTvBirthdayValue;
    private YLCircleImageView mImgUserAvatar;
    private TextView mTextUserNickname;
    private TextView mTextUserPhonenum;
    private RelativeLayout mRlChangePassword;
    private Button mBtnLogOut;
    private RelativeLayout mRlAboutMe;
    /**
     * Set in onAttach and used for preferences, toasts and navigation; it stays null until the
     * fragment is attached.
     */
    protected Activity mActivity;
    /**
     * Serves as the request tag for cancelling in onDestroy and as the serialTag that onResponse
     * checks before handling a reply.
     */
    private final String GETUSERINFO = "get_user_info";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.yl_fragment_user_center, container, false);
        initLayout(view);
        return view;
    }


    private void initLayout(View view) {
        img_left = (ImageView) view.findViewById(R.id.img_left);
        // The back arrow is hidden since this screen is a top-level page.
        img_left.setVisibility(View.GONE);

        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText(getString(R.string.user_center));
        text_title.setTextColor(getResources().getColor(R.color.color_main_blue));

        img_right = (ImageView) view.findViewById(R.id.img_right);
        img_right.setImageDrawable(getResources().getDrawable(R.drawable.yl_icon_mail));
        img_right.setOnClickListener(this);
        // The mail icon gets a click listener but is hidden, so the img_right branch of onClick
        // only runs if something makes it visible again.
        img_right.setVisibility(View.GONE);

        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        mTvConstellation = (TextView) view.findViewById(R.id.tv_constellation);
        mTvBirthday = (TextView) view.findViewById(R.id.tv_birthday);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        mIvConstellation = (ImageView) view.findViewById(R.id.iv_constellation);
        mTvBirthdayValue = (TextView) view.findViewById(R.id.tv_birthday_value);

        mImgUserAvatar = (YLCircleImageView) view.findViewById(R.id.img_user_avatar);
        mImgUserAvatar.setBorderWidth(2);
        mImgUserAvatar.setBorderColor(Color.parseColor("#696969"));

        mTextUserNickname = (TextView) view.findViewById(R.id.text_user_nickname);
        mTextUserPhonenum = (TextView) view.findViewById(R.id.text_user_phonenum);
        mRlChangePassword = (RelativeLayout) view.findViewById(R.id.rl_change_password);
        mRlChangePassword.setOnClickListener(this);

        // The bind-email row is used only for clicks, so it is not kept in a field.
        view.findViewById(R.id.rl_bind_email).setOnClickListener(this);

        mBtnLogOut = (Button) view.findViewById(R.id.btn_log_out);
        mBtnLogOut.setOnClickListener(this);

        mRlAboutMe = (RelativeLayout) view.findViewById(R.id.rl_about_me);
        mRlAboutMe.setOnClickListener(this);

        view.findViewById(R.id.rl_user_info).setOnClickListener(this);


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the base class and adds no behaviour.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged GETUSERINFO when the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached info counts as usable only when its karAccount is non-null, and anything else
        // triggers a network fetch.
        YLUserInfo userInfo = YLUserInfoUtils.getUserInfo(mActivity);
        if(userInfo!=null&&userInfo.getKarAccount()!=null){
            updateView(YLUserInfoUtils.getUserInfo(mActivity));
        }else{
            getUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 1000 matches the change-password launch in onClick, and a result code of
        // 1001 from that screen logs the user out.
        if (requestCode == 1000 && resultCode == 1001)
            logout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_info:
                Intent intent = new Intent(mActivity, YLUserInfoActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                break;
            case R.id.rl_change_password:
                Intent change_password_intent = new Intent(mActivity, YLResetPasswordActivity.class);
                // The "type" extra of 1 is passed to the reset-password screen.
                change_password_intent.putExtra("type", 1);
                // Uses the fragment's own startActivityForResult so the result comes back to
                // onActivityResult here.
                startActivityForResult(change_password_intent, 1000);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                break;
            case R.id.rl_bind_email:
                Intent bind_email_intent = new Intent(mActivity, YLBindEmailActivity.class);
                startActivity(bind_email_intent);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                break;
            case R.id.rl_about_me:
                Intent about_intent = new Intent(mActivity, YLAboutActivity.class);
                mActivity.startActivity(about_intent);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                break;
            case R.id.btn_log_out:
                showLogoutDialog();
                break;
            case R.id.img_right:
                Intent intentSystemMessage = new Intent(mActivity, YLSystemMessageActivity.class);
                startActivity(intentSystemMessage);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                break;
            default:
                break;
        }
    }


    private void logout() {
        Log.d(TAG, "logout ");
        // Blanks the refresh token and zeroes its timestamp in the same preference file that
        // updateView reads the phone number from.
        SharedPreferences preferences = mActivity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        preferences.edit().putString("flushToken", "").commit();
        preferences.edit().putLong("flushToken_timestamp", 0).commit();
        // Overwrites the cached user with an empty YLUserInfo, so the next onResume sees no
        // karAccount and fetches again.
        YLUserInfoUtils.setUserInfo(mActivity, new YLUserInfo());
        SharedPreferencesUtils.setUserUdid(mActivity,"");
		// Signs out of the chat client before the login screen opens.
		EMClient.getInstance().logout(true);//登出环信

        Intent logout_intent = new Intent(mActivity, YLLoginActivity.class);
        // Flags the login screen to show the user name.
        logout_intent.putExtra("show_user_name", true);
        startActivity(logout_intent);
        // Finishes the host activity so back does not return to the signed-in screens.
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
    }

    /**
     * Only onResponse does anything, so a failed request shows no message and leaves the views
     * unchanged.
     */
    private OkHttpUtils.OkCallBack okCallBack=new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object serialTag){

        }

        @Override
        public void onAfter(Object serialTag){

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object serialTag){

        }

        @Override
        public void onResponse(Object response, Object serialTag){
            // Handles a reply only when its serialTag is GETUSERINFO.
            if(serialTag.toString().equals(GETUSERINFO)){
                YLUserInfoBean userInfoBean=YLJsonParseUtil.json2Object(response.toString(),YLUserInfoBean.class);
                // The reply must parse and hold at least one user record. Only the first record is
                // cached and shown, and any other outcome shows a short failure toast.
                if(userInfoBean!=null && userInfoBean.getUserInfo()!=null && userInfoBean.getUserInfo().size()>0){
                    YLUserInfoUtils.setUserInfo(mActivity,userInfoBean.getUserInfo().get(0));
                    updateView(userInfoBean.getUserInfo().get(0));
                }else {
                    YLToaster.showShortToast(mActivity,"获取用户信息失败");
                }
            }
        }
    };

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Runs asynchronously, and the result arrives in okCallBack.onResponse.
        HttpUtils.getUserInfo(mActivity, GETUSERINFO, okCallBack);
    }

    private String mixPhoneNum(String phoneNum) {
        // Builds the account label, a full-width colon and then the number, e.g. the label
        // followed by "：12345".
        return getString(R.string.account) + "：" + phoneNum;
    }

    private void updateView(YLUserInfo userInfo) {
        SharedPreferences preferences = mActivity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        // Shows "KAR User" when the nickname is null, but an empty nickname is shown as it is.
        mTextUserNickname.setText(userInfo.getNickName() == null ? "KAR User" : userInfo.getNickName());
        // The phone number comes from the stored preference and not from userInfo. If the key is
        // missing, the default "" goes through mixPhoneNum, so the label still shows.
        mTextUserPhonenum.setText(preferences.getString("phone_num", "") == null ? "" : mixPhoneNum(preferences.getString("phone_num", "")));

        // The avatar is loaded from its URL, with the default avatar drawable as the fallback
        // image.
        YLImageLoaderUtils.getInstance().getImgFromNetByUrl(userInfo.getAvatarURL(), mImgUserAvatar, R.drawable.yl_icon_avatar1);

        // Only these two gender values change the icon and text. Any other value, or none, keeps
        // whatever was shown before.
        if ("男".equals(userInfo.getGender())) {
            iv_sex.setImageResource(R.drawable.yl_icon_center_boy);
            tv_sex.setText("男生");
        } else if ("女".equals(userInfo.getGender())) {
            iv_sex.setImageResource(R.drawable.yl_icon_center_girl);
            tv_sex.setText("女生");
        }

        // A null or empty birthday leaves the birthday and star-sign views as they were.
        if(userInfo.getBirthday()!=null && !userInfo.getBirthday().equals("")) {
            // Expects year-month-day, e.g. "1990-03-21" splits into "1990", "03", "21". Any other
            // number of parts is ignored.
            String[] birthStrings = userInfo.getBirthday().split("-");
            if (birthStrings.length == 3) {
                // The day ("21") goes into the date badge, and the month and day ("03.21") go into
                // the birthday label.
                mTvBirthdayValue.setText(birthStrings[2]);
                mTvBirthdayValue.setBackgroundResource(R.drawable.yl_icon_center_date);
                mTvBirthday.setText(birthStrings[1] + "." + birthStrings[2]);

                // Integer.parseInt turns "03" and "21" into 3 and 21 for the star lookup, so both
                // parts must be plain digits or parseInt throws.
                mIvConstellation.setImageResource(YLUtils.getStar(Integer.parseInt(birthStrings[1]), Integer.parseInt(birthStrings[2])));
                String constellation = YLUtils.getStarName(Integer.parseInt(birthStrings[1]), Integer.parseInt(birthStrings[2]));
                // When the Taiwan language setting is on, the star-sign name is converted to
                // traditional characters before it is shown.
                if(SharedPreferencesUtils.isTWLanguage(mActivity)){
                    constellation= Utils.s2t(constellation);
                }
                mTvConstellation.setText(constellation);
            }
        }
    }


    // 注销dialog
    private void showLogoutDialog() {
        // Reuses the wifi dialog layout and replaces its title and button texts with the logout
        // wording.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.yl_dialog_wifi_unable, null);
        final PopupWindow dialog = new PopupWindow(view);

        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.logout_dialog_sure);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs logout, which starts the login screen and finishes the activity, then
                // dismisses the popup.
                logout();
                dialog.dismiss();
            }
        });

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.logout_dialog_title);

        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.logout_dialog_cancel);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A touch anywhere on the full-screen root that no button consumes dismisses the popup,
        // and returning true consumes the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        // The popup fills the window, so its root view covers the whole screen behind the dialog
        // content.
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        // Making it focusable lets it take key events such as back.
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(00000000);
        // Setting a background drawable is what lets PopupWindow dismiss on outside touches and
        // back presses.
        dialog.setBackgroundDrawable(dw);
        // Shown centred over the activity's decor view with no offset.
        dialog.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }




}
