/*
 * Lists QR-code info entries as rows, each with a placeholder group avatar, a hidden selection
 * icon and the entry's content text; every row is inflated fresh, with no recycling.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLQRCodeInfo;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.view.YLCircleImageView;

import java.util.List;

public class YLApplyAdapter extends BaseAdapter {

	private Context mContext;
	private List<YLQRCodeInfo> mQRCodeInfoList;
	public YLApplyAdapter(Context context, List<YLQRCodeInfo> QRCodeInfoList){
		this.mContext=context;
		this.mQRCodeInfoList=QRCodeInfoList;
	}
	
	@Override
	public int getCount() {
		return mQRCodeInfoList.size();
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
		// convertView is ignored, so each call inflates a new row. Passing the parent with false
		// applies its layout params without attaching the row.
		View view = LayoutInflater.from(mContext).inflate(R.layout.yl_em_manage_device_item, parent, false);
		//查找控件
		YLQRCodeInfo mQRCodeInfo=mQRCodeInfoList.get(position);
		YLCircleImageView avatar = (YLCircleImageView) view.findViewById(R.id.avatar);
		setUserAvatar("", avatar);
		ImageView iv_select=(ImageView) view.findViewById(R.id.iv_select);
		iv_select.setVisibility(View.GONE);
		TextView name_yl = (TextView) view.findViewById(R.id.name);
		// A null at any step (entry, data or content) gives an empty name, which also clears the
		// text.
		if(mQRCodeInfo!=null&&mQRCodeInfo.getData()!=null&&mQRCodeInfo.getData().getContent()!=null){
			name_yl.setText(mQRCodeInfo.getData().getContent());
		}else{
			name_yl.setText("");
		}
		
		return view;
	}
	
    /**
     * Static helper that loads a URL into the view, with the group drawable as the placeholder.
     */
    public static void setUserAvatar(String avatarUrl, ImageView iamgeView) {
    	YLImageLoaderUtils.getInstance().getImgFromNetByUrl(avatarUrl, iamgeView,R.drawable.yl_chat_im_group);
    }
}
