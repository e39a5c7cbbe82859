/*
 * Runs a group chat screen. It hosts the chat fragment and, on creation and on each resume,
 * rebuilds a two-part member list for the chat id it was opened with. A worker thread loads the
 * group from the chat server. The main thread then sends one device query and batched user-info
 * queries, and both answers return through one shared callback that tells them apart by tag.
 * updateGroupInfo must reset groupMemberInfo before any answer arrives, because the callback
 * indexes both inner lists directly. onNewIntent restarts the screen when an intent for another
 * chat id arrives.
 */
package com.brinelor.robot.ui.chat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLGroupDeviceInfoBean;
import com.brinelor.robot.model.YLGroupMemberInfo;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.ui.YLFatherChatFragment;
import com.brinelor.robot.ui.YLHomeActivity;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLStatusBarUtil;
import com.brinelor.robot.util.YLToaster;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EasyUtils;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLChatActivity extends YLBaseChatActivity {

    /**
     * Shows the conversation; onBackPressed hands each back press to it first.
     */
    private YLFatherChatFragment mChatFragment;
    /**
     * Id of the group or user being chatted with, read from the "userId" extra; the group load,
     * the device query and the device match in the callback all use it.
     */
    String mToChatUsername;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance.
     */
    public static YLChatActivity mActivityInstance;

    /**
     * Written by the worker thread in updateGroupInfo and read by the user-info branch of the
     * callback to find the owner; it stays null until a group load succeeds.
     */
    private EMGroup group;

    /**
     * Index 0 holds people and index 1 devices; the callback appends blank entries after the real
     * ones in each list.
     */
    private List<List<YLGroupMemberInfo>> groupMemberInfo=new ArrayList<List<YLGroupMemberInfo>>();

    /**
     * Request tags: the callback branches on them, and updateGroupInfo cancels pending requests by
     * them.
     */
    private final String QUERY_DEVICE="query_device";
    private final String GETUSERINFO="get_user_info";
    /**
     * Counts the fetches; only the latest one sends its requests.
     */
    private int mFetch;


    /**
     * Shared by every request this screen sends; only onResponse does any work.
     */
    private OkHttpUtils.OkCallBack okCallBack=new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {

            // Device answer: finds the entry whose group id equals mToChatUsername and adds one
            // member entry to list 1 for each of its devices.
            if(tag.toString().equals(QUERY_DEVICE)){
                YLGroupDeviceInfoBean groupDeviceInfoBean= YLJsonParseUtil.json2Object(response.toString(), YLGroupDeviceInfoBean.class);
                if(groupDeviceInfoBean!=null&&groupDeviceInfoBean.getResult()!=null){
                    YLGroupDeviceInfoBean.Group group=null;
                    for(YLGroupDeviceInfoBean.Group groupItem:groupDeviceInfoBean.getResult()){
                        if(groupItem.getGroupId().equals(mToChatUsername)){
                            group=groupItem;
                            break;
                        }
                    }

                    if(group!=null){
                        for(YLGroupDeviceInfoBean.Group.GroupInfo groupInfo:group.getDevices()){
                            YLGroupMemberInfo groupMemberInfoItem=new YLGroupMemberInfo();
                            groupMemberInfoItem.setAvatarURL(groupInfo.getIcon());
                            String device_nick_name="";
                            // A device with no nickname, or with its udid as nickname, is labelled
                            // with the device string plus the last four udid characters; udid
                            // "AB12CD34" gives that label followed by "CD34".
                            if(TextUtils.isEmpty(groupInfo.getNickname())||groupInfo.getNickname().equals(groupInfo.getUdid())){
                                device_nick_name=YLChatActivity.this.getString(R.string.device)+groupInfo.getUdid().substring(groupInfo.getUdid().length()-4);
                            }else{
                                device_nick_name=groupInfo.getNickname();
                            }
                            groupMemberInfoItem.setNickName(device_nick_name);
                            groupMemberInfo.get(1).add(groupMemberInfoItem);
                        }
                    }

                    // With no devices, one blank entry follows; with at least one device, two
                    // follow. An unparsable answer or a null result also adds one blank.
                    if(groupMemberInfo.get(1).size()==0){
                        groupMemberInfo.get(1).add(new YLGroupMemberInfo());
                    }else{
                        groupMemberInfo.get(1).add(new YLGroupMemberInfo());
                        groupMemberInfo.get(1).add(new YLGroupMemberInfo());
                    }
                }else{
                    groupMemberInfo.get(1).add(new YLGroupMemberInfo());
                }
            }else if(tag.toString().equals(GETUSERINFO)){
                YLUserInfoBean userInfoBean=YLJsonParseUtil.json2Object(response.toString(),YLUserInfoBean.class);
                if(userInfoBean!=null&&userInfoBean.getUserInfo()!=null&&userInfoBean.getUserInfo().size()>0){

                    if(groupMemberInfo.get(0).size()>0){
                        groupMemberInfo.get(0).remove(groupMemberInfo.get(0).size()-1);
                    }

                    for(YLUserInfo userInfoItem:userInfoBean.getUserInfo()){
                        YLGroupMemberInfo groupMemberInfoItem=new YLGroupMemberInfo();
                        groupMemberInfoItem.setAvatarURL(userInfoItem.getAvatarURL());
                        groupMemberInfoItem.setNickName(userInfoItem.getNickName());

                        // The owner goes to the front and everyone else to the back, so users from
                        // later batches land after the owner.
                        if(group.getOwner().equals(userInfoItem.getKarAccount())){
                            groupMemberInfo.get(0).add(0,groupMemberInfoItem);
                        }else{
                            groupMemberInfo.get(0).add(groupMemberInfoItem);
                        }
                    }
                    groupMemberInfo.get(0).add(new YLGroupMemberInfo());
                }else{
                    YLToaster.showShortToast(YLChatActivity.this,"获取成员信息失败");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yl_em_activity_chat);

        // The result of the light status bar call picks the background: 0 selects black, any other
        // value the header colour.
        int result=YLStatusBarUtil.StatusBarLightMode(this);
        RelativeLayout ll_parent=(RelativeLayout) findViewById(R.id.ll_home_parent);
        if(result==0){
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        }else{
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
        mActivityInstance=this;

        //get user id or group id
        mToChatUsername = getIntent().getExtras().getString("userId");

        // Runs again in onResume, so a first launch fetches twice. Each call resets both member
        // lists and drops what an earlier fetch still has on the way.
        updateGroupInfo();

        // The fragment gets the same extras the activity was started with, including "userId".
        mChatFragment = new YLFatherChatFragment();
        //pass parameters to chat fragment
        mChatFragment.setArguments(getIntent().getExtras());
        updateFragment(mChatFragment);

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateGroupInfo();
    }

    private void updateFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        //add 自定义的页面切换动画
        overridePendingTransition(R.anim.yl_push_right_in, R.anim.yl_push_right_out);
        transaction.commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a chat screen started for another id may already have taken the reference
        if (mActivityInstance == this) {
            mActivityInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String username = intent.getStringExtra("userId");
        // The same id is handled normally. A different id ends this screen and starts a new one
        // with the new intent, so one chat screen stays open.
        if (mToChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment handles the press first. If this activity is the only one in its task, the
        // home screen is started as well.
        mChatFragment.onBackPressed();
        if (EasyUtils.isSingleActivity(this)) {
            Intent intent = new Intent(this, YLHomeActivity.class);
            startActivity(intent);
        }

    }

    public String getToChatUsername(){
        return mToChatUsername;
    }

    /**
     * Clears and refills both inner lists, cancels pending requests, takes a new fetch number, and
     * then loads the group on a worker thread.
     */
    private void updateGroupInfo(){
        groupMemberInfo.clear();
        groupMemberInfo.add(new ArrayList<YLGroupMemberInfo>());
        groupMemberInfo.add(new ArrayList<YLGroupMemberInfo>());
        // The answers of an earlier fetch would fill these new lists too.
        OkHttpUtils.getInstance().cancelTag(QUERY_DEVICE);
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
        // Captured so the main thread can compare it later. If onCreate starts fetch 1 and
        // onResume starts fetch 2 before fetch 1's group load returns, fetch 1 finds 1 != 2 and
        // sends nothing.
        final int fetch = ++mFetch;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // getGroupFromServer is a network call, so it runs off the main thread. If it
                // throws, the user is told and nothing is fetched.
                try {
                    group= EMClient.getInstance().groupManager().getGroupFromServer(mToChatUsername);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            YLToaster.showShortToast(YLChatActivity.this, "获取成员信息失败");
                        }
                    });
                    return;
                }
                if(group!=null){
                    // Builds a comma-separated account string that starts with the owner: owner
                    // "a" with members "b" and "c" gives "a,b,c".
                    String karAccount=group.getOwner();
                    if(group.getMemberCount()>0){
                        for(String item:group.getMembers()){
                            karAccount=karAccount+","+item;
                        }
                    }
                    final String accounts=karAccount;
                    // Sent from the main thread, where a newer fetch cannot start in between.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(fetch==mFetch){
                                getUserInfo(accounts);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void getUserInfo(String karAccount){
        // One device query is sent per call, before the user-info batches.
        HttpUtils.queryDevice(YLChatActivity.this,QUERY_DEVICE,mToChatUsername,okCallBack);

        if(karAccount!=null){
            String[] karAccount_list=karAccount.split(",");
            if(karAccount_list!=null&&karAccount_list.length>0){
                // query accounts in batches of 100
                int count=(karAccount_list.length+99)/100;
                for(int i=0;i<count;i++){
                    String karAccount_info="";
                    for(int j=0;j<100&&(i*100)+j<karAccount_list.length;j++){
                        karAccount_info=karAccount_info+karAccount_list[i*100+j]+",";
                    }
                    // Drops the comma added after the last account of the batch.
                    karAccount_info=karAccount_info.substring(0,karAccount_info.length()-1);
                    // Every batch uses the same tag, so cancelTag stops all of them at once and
                    // each answer goes to the same callback branch.
                    HttpUtils.searchUserInfo(this,GETUSERINFO,karAccount_info,okCallBack);
                }
            }
        }
    }
}
