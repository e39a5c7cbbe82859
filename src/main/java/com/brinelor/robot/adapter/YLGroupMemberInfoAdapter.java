/*
 * Renders one grid of the group settings page, either members (mType 0) or devices (mType 1), from
 * a list whose last one or two positions are drawn as action tiles instead of entries. Entry cells
 * show a nickname and an avatar loaded by URL. Tile cells show a fixed icon and label and get a
 * ViewClick that carries an edit mode. A tap on a tile is forwarded to the hosting
 * YLGroupDetailActivity to invite a member, add a device or remove a device.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLGroupMemberInfo;
import com.brinelor.robot.ui.chat.YLGroupDetailActivity;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.view.YLCircleImageView;

import java.util.List;

public class YLGroupMemberInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<YLGroupMemberInfo> mGroupMemberInfo;
    private int mType; //0-成员, 1-设备

    public YLGroupMemberInfoAdapter(Context context, List<YLGroupMemberInfo> mGroupMemberInfo, int type) {
        this.mContext = context;
        this.mGroupMemberInfo = mGroupMemberInfo;
        this.mType = type;
    }


    @Override
    public int getCount() {
        return mGroupMemberInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new cell on each call. It binds the cell by mType and by where position falls
     * relative to the end of the list.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View info = LayoutInflater.from(mContext).inflate(R.layout.yl_em_group_member_info_item, null);
        YLGroupMemberInfo memberInfo = mGroupMemberInfo.get(position);
        RelativeLayout rl_info = (RelativeLayout) info.findViewById(R.id.rl_info);
        YLCircleImageView avatar = (YLCircleImageView) info.findViewById(R.id.avatar);
        TextView name = (TextView) info.findViewById(R.id.name);

        if (mType == 0) {
            // The colour is chosen before the tile check. With a one-entry list, the lone add tile
            // at position 0 also gets the creator colour.
            if (position == 0){//创建者
                name.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            }else{
                name.setTextColor(mContext.getResources().getColor(R.color.color_black));
            }

            // In member mode only the last position is a tile. With 4 entries, positions 0 to 2
            // are members and position 3 invites.
            if (position == mGroupMemberInfo.size() - 1) {
                avatar.setImageResource(R.drawable.yl_chat_group_add);
                name.setText(R.string.member_add);
                rl_info.setOnClickListener(new ViewClick(0));
            }else{
                //TODO 后期修改为用户个人信息
                if (memberInfo.getNickName() != null){
                    // A null nickname shows an empty label instead of failing on equals.
                    name.setText(memberInfo.getNickName().equals("")?"":memberInfo.getNickName());
                }else{
                    name.setText("");
                }

                setUserAvatar(mContext, memberInfo.getAvatarURL(), avatar);
            }
        }else{
            // In device mode a one-entry list shows only the add tile. Otherwise the last position
            // removes and the one before it adds. With 4 entries, positions 0 and 1 are devices, 2
            // adds and 3 removes. With 2 entries, no device is shown.
            if(mGroupMemberInfo.size() == 1){
                avatar.setImageResource(R.drawable.yl_chat_group_add);
                name.setText(R.string.member_add);
                rl_info.setOnClickListener(new ViewClick(1));
            }else if (position == mGroupMemberInfo.size() - 1) {
                avatar.setImageResource(R.drawable.yl_chat_group_delect);
                name.setText(R.string.member_remove);
                rl_info.setOnClickListener(new ViewClick(2));
            }else if (position == mGroupMemberInfo.size() - 2) {
                avatar.setImageResource(R.drawable.yl_chat_group_add);
                name.setText(R.string.member_add);
                rl_info.setOnClickListener(new ViewClick(1));
            }else{
                //TODO 后期修改为用户个人信息
                setUserAvatar(mContext, memberInfo.getAvatarURL(), avatar);
                if (memberInfo.getNickName() != null){
                    name.setText(memberInfo.getNickName().equals("")?"":memberInfo.getNickName());
                }else{
                    name.setText("");
                }

            }
        }

        return info;
    }

    /**
     * Loads the image at the given URL into the view through the shared image loader, passing a
     * group-face drawable as the default image.
     */
    public static void setUserAvatar(Context context, String imageName, YLCircleImageView imageView) {
        YLImageLoaderUtils.getInstance().getImgFromNetByUrl(imageName, imageView, R.drawable.yl_icon_chat_group_face1);
    }

    /**
     * Maps a tile's edit mode to an activity call: 0 invites a member, 1 adds a device and 2
     * removes a device.
     */
    class ViewClick implements View.OnClickListener{
        private  int editMode;
        public ViewClick(int editMode) {
            this.editMode = editMode;
        }

        @Override
        public void onClick(View view) {
            // Acts only on clicks from the rl_info cell, which is where each ViewClick is
            // attached.
            switch (view.getId()){
                case R.id.rl_info:
                    // Any exception thrown here is caught and dropped, so the click does nothing.
                    // This includes a failed cast when the context is not a YLGroupDetailActivity.
                    try{
                        if (editMode == 0) {//添加成员
                            ((YLGroupDetailActivity)mContext).inviteMember();
                        }else if (editMode == 1) {//添加设备
                            ((YLGroupDetailActivity)mContext).addDevice();
                        }else if (editMode == 2) {//移除设备
                            ((YLGroupDetailActivity)mContext).removeDevice();
                        }
                    }catch(Exception e){

                    }
                    break;
            }
        }
    }
}
