/*
 * Shows the users bound to a device, with owner and member section headers, an avatar and a
 * nickname. In remove mode, rows also get a selection toggle. Selected accounts are kept as
 * strings in mRemoveList. A tap toggles the account, redraws through notifyDataSetChanged and
 * reports the count to YLBindUserManageActivity, so the context must be that activity. The caller
 * switches mode with setRemove and reads or empties the selection with getRemoveList and
 * clearRemoveList. Position 0 with authType 0 is treated as the owner.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLBindUserInfo;
import com.brinelor.robot.ui.YLBindUserManageActivity;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.view.YLCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class YLBindUserManageAdapter extends BaseAdapter {

	private List<YLBindUserInfo> mBindUserInfoList;
	private Context mContext;
	/**
	 * When true, rows other than the owner show selection icons.
	 */
	private boolean mIsRemove = false;

	/**
	 * Accounts are stored as strings, so contains and remove compare by value.
	 */
	private List<String> mRemoveList = new ArrayList<>();

	public YLBindUserManageAdapter(Context context,
								   List<YLBindUserInfo> bindUserInfoList) {
		mContext = context;
		mBindUserInfoList = bindUserInfoList;
	}

	@Override
	public int getCount() {
		return mBindUserInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.yl_bind_user_manage_item, parent, false);
		//查找控件
		final YLBindUserInfo bindUserInfo = mBindUserInfoList.get(position);
		View view_bottom = view.findViewById(R.id.view_bottom);
		// Only the last row shows the bottom divider.
		if (position == mBindUserInfoList.size() - 1) {
			view_bottom.setVisibility(View.VISIBLE);
		} else {
			view_bottom.setVisibility(View.GONE);
		}
		RelativeLayout rl_title= (RelativeLayout) view.findViewById(R.id.rl_title);
		TextView name = (TextView) view.findViewById(R.id.name);
		// Only the first two rows can show a header. With [owner, member, member], row 0 gets the
		// owner header, row 1 the member header, and row 2 none. With [member, member], row 0 gets
		// the member header and row 1 matches neither branch, so its header stays hidden.
		if (position < 2) {
			rl_title.setVisibility(View.GONE);
			ImageView iv_title = (ImageView) view.findViewById(R.id.iv_title);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			if ((position == 0 && bindUserInfo.getAuthType() == 0)) {
				rl_title.setVisibility(View.VISIBLE);
				iv_title.setImageResource(R.drawable.yl_administrator);
				tv_title.setText(R.string.bind_manager_own);
				name.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
			} else if ((position == 0 && bindUserInfo.getAuthType() != 0)
					|| (position != 0 && mBindUserInfoList.get(0).getAuthType() == 0)) {
				rl_title.setVisibility(View.VISIBLE);
				iv_title.setImageResource(R.drawable.yl_member);
				tv_title.setText(R.string.bind_manager_member);
				name.setTextColor(mContext.getResources().getColor(R.color.color_black));
			}
		} else {
			rl_title.setVisibility(View.GONE);
		}
		YLCircleImageView avatar = (YLCircleImageView) view.findViewById(R.id.avatar);
		setUserAvatar(bindUserInfo.getAvatarURL(), avatar);
		final ImageView iv_select=(ImageView) view.findViewById(R.id.iv_select);
		//需要判断权限
		if(mIsRemove&&(position>0||(position==0&&bindUserInfo.getAuthType() != 0))){
			iv_select.setVisibility(View.VISIBLE);
			// The icon state is read from mRemoveList, so selections survive redraws and
			// recycling.
			if (mRemoveList.contains(String.valueOf(bindUserInfo.getKarAccount()))) {
				iv_select.setImageResource(R.drawable.yl_device_icon_select2);
			} else {
				iv_select.setImageResource(R.drawable.yl_device_icon_select1);
			}
		}else{
			iv_select.setVisibility(View.GONE);
		}
		// A null nickname leaves the layout's default text in place.
		if (bindUserInfo.getNickName() != null) {
			name.setText(bindUserInfo.getNickName());
		}
		view.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a row that shows its selection icon (remove mode, not the owner) is chosen.
				if (iv_select.getVisibility() != View.VISIBLE) {
					return;
				}
				if (mRemoveList.contains(String.valueOf(bindUserInfo.getKarAccount()))) {
					// The String argument selects remove(Object), so the account is deleted by
					// value, not by index.
					mRemoveList.remove(String.valueOf(bindUserInfo.getKarAccount()));
				} else {
					mRemoveList.add(String.valueOf(bindUserInfo.getKarAccount()));
				}
				// Redraws every row so the icons match the updated selection before the title
				// count is refreshed.
				notifyDataSetChanged();
				((YLBindUserManageActivity) mContext).setRemoveTitle(mRemoveList.size());
			}
		});
		
		return view;
	}
	
    public static void setUserAvatar(String avatarUrl, ImageView iamgeView) {
    	YLImageLoaderUtils.getInstance().getImgFromNetByUrl(avatarUrl, iamgeView,R.drawable.yl_icon_chat_group_face1);
    }
    
    public boolean isRemove() {
        return mIsRemove;
    }
    
    /**
     * Only sets the flag; the rows redraw after the caller triggers a data-set change.
     */
    public void setRemove(boolean mIsRemove) {
        this.mIsRemove=mIsRemove;
    }
    
    /**
     * Returns the live list, so the caller's changes also change which icons show as selected.
     */
    public List<String> getRemoveList() {
        return mRemoveList;
    }
    
    /**
     * Empties the selection without redrawing.
     */
    public void clearRemoveList(){
    	if(mRemoveList!=null){
    		mRemoveList.clear();
    	}
    	else{
    		mRemoveList=new ArrayList<>();
    	}
    }
}
