/*
 * Shows the members and devices of one chat group, chosen by the "groupId" extra, and lets the
 * user leave or delete the group, manage its devices or show its QR code. Startup reads the group
 * from the local Hyphenate cache. A worker thread then refreshes it from the server and passes a
 * comma-joined account list to getUserInfo, which sends one device query and several batched
 * user-info queries. Every response arrives in okCallBack, which fills the shared two-part list
 * mGroupMemberInfo (members, then devices) and refreshes mAdapter. Screens started with request
 * code 1000 that answer 1001 cause the whole list to be rebuilt.
 */
package com.brinelor.robot.ui.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLGroupMemberAdapter;
import com.brinelor.robot.model.YLBaseResponseBean;
import com.brinelor.robot.model.YLGroupDeviceInfoBean;
import com.brinelor.robot.model.YLGroupMemberInfo;
import com.brinelor.robot.model.YLQRCodeInfo;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.ui.YLBaseActivity;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLQRCodeUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils.OkCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 群组详情界面
 */
public class YLGroupDetailActivity extends YLBaseActivity implements OnClickListener {

	// 群成员列表
	private ListView mLvMember;
	/**
	 * Replaced on each updateGroupInfo call; the response handlers create one only if it is still
	 * null.
	 */
	private YLGroupMemberAdapter mAdapter;
	// 查询群组设备
	private final String QUERY_DEVICE = "query_device";
	// 群组id
	private String mGroupId;
	/**
	 * One tag is shared by every user-info batch, so onDestroy can cancel them all with a single
	 * call.
	 */
	private final String GETUSERINFO = "get_user_info";
	// 群组信息
	private EMGroup mGroup;
	// 群成员信息
	// 0：群成员 1：群设备
	private List<List<YLGroupMemberInfo>> mGroupMemberInfo = new ArrayList<>();
	// 群设备列表
	private List<String> mDevice_list = new ArrayList<>();
	// 删除群接口
	private final String DELETEGROUP = "delete_group";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = getLayoutInflater().inflate(R.layout.yl_em_activity_group_detail, null);
		// rl_body is looked up after super.onCreate, so the base activity's window must already
		// contain it; the group screen is added into it at full size.
		RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutBody.addView(contentView, params);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
		// A missing or empty id, or an id not in the local group cache, finishes the screen before
		// any view is wired, so initView only runs with a cached group.
		mGroupId = getIntent().getStringExtra("groupId");
		if (mGroupId != null && !mGroupId.equals("")) {
			mGroup = EMClient.getInstance().groupManager().getGroup(mGroupId);
			if (mGroup == null) {
				finish();
			} else {
				initView();
			}
		} else {
			finish();
		}
	}

	/**
	 * Wires the title, the edit icon, the back button and the exit button, then starts the first
	 * load.
	 */
	private void initView() {
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getText(R.string.group_member));
		mLvMember = (ListView) findViewById(R.id.lv_member);
		ImageView img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setVisibility(View.VISIBLE);
		img_right.setImageResource(R.drawable.yl_icon_edit);
		img_right.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		Button btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		// The owner gets the delete label and everyone else the exit label; showExitDialog and
		// exitGroup repeat the same owner check.
		if (EMClient.getInstance().getCurrentUser().equals(mGroup.getOwner())) {
			btn_exit.setText(getString(R.string.group_delete));
		} else {
			btn_exit.setText(getString(R.string.group_exit));
		}
		updateGroupInfo();
	}

	private void updateGroupInfo() {
		// Recreates the two empty sub-lists, so index 0 (members) and index 1 (devices) exist
		// before any response handler calls get(0) or get(1).
		mGroupMemberInfo.clear();
		mGroupMemberInfo.add(new ArrayList<YLGroupMemberInfo>());
		mGroupMemberInfo.add(new ArrayList<YLGroupMemberInfo>());
		mAdapter = new YLGroupMemberAdapter(this, mGroupMemberInfo);
		mLvMember.setAdapter(mAdapter);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// On failure the exception is only printed and mGroup keeps its previous copy,
					// so the account list is still built.
					mGroup = EMClient.getInstance().groupManager().getGroupFromServer(mGroupId);
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				// The owner comes first, followed by each member; for example, owner a with
				// members b and c gives "a,b,c".
				String karAccount = mGroup.getOwner();
				if (mGroup.getMemberCount() > 0) {
					for (String item : mGroup.getMembers()) {
						karAccount += "," + item;
					}
				}
				// Called on this worker thread, so the HTTP requests are issued from it and not
				// from the UI thread.
				getUserInfo(karAccount);
			}
		}).start();
	}

	private void getUserInfo(String karAccount) {
		// The device query is sent once per load, ahead of the user batches, and uses the same
		// callback under its own tag.
		HttpUtils.queryDevice(this, QUERY_DEVICE, mGroupId, okCallBack);
		if (karAccount != null) {
			// 每次查询100个数据
			String[] karAccount_list = karAccount.split(",");
			if (karAccount_list != null && karAccount_list.length > 0) {
				// Ceiling division: 250 accounts give (250+99)/100 = 3 batches, holding 100, 100
				// and 50 accounts.
				int count = (karAccount_list.length + 99) / 100;
				for (int i = 0; i < count; i++) {
					String karAccount_info = "";
					for (int j = 0; j < 100; j++) {
						// The end of the array can only be reached in the last batch, which then
						// stops early.
						if (i * 100 + j < karAccount_list.length) {
							karAccount_info += karAccount_list[i * 100 + j] + ",";
						} else {
							break;
						}
					}
					// Drops the trailing comma. Each batch index i satisfies i*100 < length, so
					// every batch holds at least one account and the string is never empty here.
					karAccount_info = karAccount_info.substring(0, karAccount_info.length() - 1);
					HttpUtils.searchUserInfo(this, GETUSERINFO, karAccount_info, okCallBack);
				}
			}
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁http任务
		OkHttpUtils.getInstance().cancelTag(QUERY_DEVICE);
		// Cancels the device and user-info requests still pending under these two tags.
		OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
	}

	// http请求返回数据
	private OkCallBack okCallBack = new OkCallBack() {

		@Override
		public void onResponse(Object response, Object tag) {
			// Dispatches on the request tag, because one callback serves the device query, every
			// user-info batch and the delete request.
			if (tag.toString().equals(QUERY_DEVICE)) {
				YLGroupDeviceInfoBean groupDeviceInfoBean = YLJsonParseUtil.json2Object(response.toString(),
						YLGroupDeviceInfoBean.class);
				if (groupDeviceInfoBean != null && groupDeviceInfoBean.getResult() != null) {
					YLGroupDeviceInfoBean.Group group = null;
					// The udid list is rebuilt from each device response, so it matches what was
					// last shown to the add and remove screens.
					mDevice_list.clear();
					for (YLGroupDeviceInfoBean.Group item : groupDeviceInfoBean.getResult()) {
						// The response may list several groups; only the first one whose id
						// matches this screen's group is used.
						if (item.getGroupId().equals(mGroupId)) {
							group = item;
							break;
						}
					}
					if (group != null) {
						for (YLGroupDeviceInfoBean.Group.GroupInfo item : group.getDevices()) {
							YLGroupMemberInfo groupMemberInfo = new YLGroupMemberInfo();
							groupMemberInfo.setAvatarURL(item.getIcon());
							String device_nick_name = item.getNickname();
							// Falls back to the device label plus the last four characters of the
							// udid when the nickname is empty or equals the udid; for example, a
							// udid ending in "7f3a" gives that label followed by "7f3a".
							if (TextUtils.isEmpty(device_nick_name) || item.getNickname().equals(item.getUdid())) {
								device_nick_name = getString(R.string.device)
										+ item.getUdid().substring(item.getUdid().length() - 4);
							}
							groupMemberInfo.setNickName(device_nick_name);
							mDevice_list.add(item.getUdid());
							mGroupMemberInfo.get(1).add(groupMemberInfo);
						}
					}
					// The device part ends with one empty entry when no device was added, and with
					// two empty entries otherwise.
					if (mGroupMemberInfo.get(1).size() == 0) {
						mGroupMemberInfo.get(1).add(new YLGroupMemberInfo());
					} else {
						mGroupMemberInfo.get(1).add(new YLGroupMemberInfo());
						mGroupMemberInfo.get(1).add(new YLGroupMemberInfo());
					}
					// updateGroupInfo has normally set mAdapter already, so this branch usually
					// just notifies it.
					if (mAdapter == null) {
						mAdapter = new YLGroupMemberAdapter(YLGroupDetailActivity.this, mGroupMemberInfo);
						mLvMember.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}else {
					// A response that cannot be parsed or has no result still gives the device
					// part a single empty entry.
					mGroupMemberInfo.get(1).add(new YLGroupMemberInfo());
					if (mAdapter == null) {
						mAdapter = new YLGroupMemberAdapter(YLGroupDetailActivity.this, mGroupMemberInfo);
						mLvMember.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			} else if (tag.toString().equals(GETUSERINFO)) {
				YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(),
						YLUserInfoBean.class);
				if (userInfoBean != null && userInfoBean.getUserInfo() != null
						&& userInfoBean.getUserInfo().size() > 0) {
					// Removes the empty entry that the previous batch appended, so after each
					// successful batch the member part ends with exactly one empty entry. The
					// first batch finds the list empty and removes nothing.
					if (mGroupMemberInfo.get(0).size() > 0) {
						mGroupMemberInfo.get(0).remove(mGroupMemberInfo.get(0).size() - 1);
					}
					for (YLUserInfo item : userInfoBean.getUserInfo()) {
						YLGroupMemberInfo groupMemberInfo = new YLGroupMemberInfo();
						groupMemberInfo.setAvatarURL(item.getAvatarURL());
						groupMemberInfo.setNickName(item.getNickName());
						// The owner is inserted at the front; every other user keeps the order of
						// the response.
						if (mGroup.getOwner().equals(item.getKarAccount())) {
							// 群主
							mGroupMemberInfo.get(0).add(0, groupMemberInfo);
						} else {
							mGroupMemberInfo.get(0).add(groupMemberInfo);
						}
					}
					mGroupMemberInfo.get(0).add(new YLGroupMemberInfo());
					if (mAdapter == null) {
						mAdapter = new YLGroupMemberAdapter(YLGroupDetailActivity.this, mGroupMemberInfo);
						mLvMember.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty or unparseable batch leaves the member part unchanged and only
					// shows a toast.
					YLToaster.showShortToast(YLGroupDetailActivity.this, "获取成员信息失败");
				}
			} else if (tag.toString().equals(DELETEGROUP)) {
				YLBaseResponseBean bean = YLJsonParseUtil.json2Object(response.toString(), YLBaseResponseBean.class);
			}
		}

		@Override
		public void onError(Call call, Response response, Exception e, Object tag) {

		}

		@Override
		public void onBefore(Request request, Object tag) {

		}

		@Override
		public void onAfter(Object tag) {

		}
	};

	@Override
	protected void receivedMsg(String arg) {

	}

	@Override
	public void onClick(View view) {
		// btn_back and img_right use slide transitions from the base activity; img_right opens the
		// group info screen for the same id.
		switch (view.getId()) {
		case R.id.btn_exit:
			showExitDialog();
			break;
		case R.id.btn_back:
			finish();
			leftToRight();
			break;
		case R.id.img_right:
			Intent intent = new Intent(this, YLGroupInfoActivity.class);
			intent.putExtra("groupId", mGroupId);
			startActivity(intent);
			rightToLeft();
			break;
		}
	}

	/**
	 * Shows a full-screen confirm popup whose title depends on whether the current user owns the
	 * group.
	 */
	private void showExitDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_wifi_unable, null);
		final PopupWindow dialog = new PopupWindow(view);
		Button btn_set = (Button) view.findViewById(R.id.btn_set);
		btn_set.setText(R.string.exit_dialog_sure);
		btn_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a non-owner announces leaving to the group, using the locally stored
				// nickname, before exitGroup runs; the owner's group is destroyed instead.
				if (!EMClient.getInstance().getCurrentUser().equals(mGroup.getOwner())) {
					sendTextMessage(YLUserInfoUtils.getUserInfo(YLGroupDetailActivity.this).getNickName() + "退出了群组", mGroup);
				}
				exitGroup();
				dialog.dismiss();
			}
		});
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		if (EMClient.getInstance().getCurrentUser().equals(mGroup.getOwner())) {
			tv_title.setText(R.string.delete_dialog_title);
		} else {
			tv_title.setText(R.string.exit_dialog_title);
		}
		TextView text_back = (TextView) view.findViewById(R.id.text_back);
		text_back.setText(R.string.exit_dialog_cancel);
		// 返回（取消）
		text_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Any touch on the full-screen root that no child button consumes dismisses the popup.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return true;
			}
		});
		// Full-screen, focusable and fully transparent, shown centred over the decor view.
		dialog.setWidth(LayoutParams.MATCH_PARENT);
		dialog.setHeight(LayoutParams.MATCH_PARENT);
		dialog.setTouchable(true);
		dialog.setFocusable(true);
		dialog.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		dialog.setBackgroundDrawable(dw);
		dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Runs the blocking Hyphenate call on a worker thread: the owner destroys the group and anyone
	 * else leaves it. If that call fails, the method shows a toast and returns before setResult,
	 * finish and the server-side delete request. On success it returns 1001, finishes, and then
	 * sends the delete request tagged DELETEGROUP.
	 */
	private void exitGroup() {
		// 如果是群主，则删除群 否则 退出群
		new Thread(new Runnable() {
			public void run() {
				if (EMClient.getInstance().getCurrentUser().equals(mGroup.getOwner())) {
					try {
						EMClient.getInstance().groupManager().destroyGroup(mGroupId);
					} catch (HyphenateException e) {
						e.printStackTrace();
						exitFailed("删除群组失败");
						return;
					}
					// Result 1001 is returned only once the client call has succeeded.
					setResult(1001);
					finish();
				} else {
					try {
						EMClient.getInstance().groupManager().leaveGroup(mGroupId);
					} catch (HyphenateException e) {
						e.printStackTrace();
						exitFailed("退出群组失败");
						return;
					}
					setResult(1001);
					finish();
				}
				// 服务器退出群组
				HttpUtils.deleteGroup(YLGroupDetailActivity.this, DELETEGROUP, mGroupId, okCallBack);
			}
		}).start();
	}

	/**
	 * The group is still there: the screen stays open and tells the user.
	 */
	private void exitFailed(final String text) {
		// Posts to the UI thread, because exitGroup calls this from its worker thread and toasts
		// need the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				YLToaster.showShortToast(YLGroupDetailActivity.this, text);
			}
		});
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            消息内容
	 * @param mEMGroup
	 *            目标群组
	 */
	protected void sendTextMessage(String content, EMGroup mEMGroup) {
		// 创建一条文本消息
		EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
		// Custom attributes: an empty nickName and the type "cmd_cg".
		message.setAttribute("nickName", "");
		message.setAttribute("type", "cmd_cg");
		// 发送消息
		if (message != null) {
			// The chat type is set before sending so the message goes to the group and is not
			// treated as a one-to-one chat with the group id.
			message.setChatType(ChatType.GroupChat);
			EMClient.getInstance().chatManager().sendMessage(message);
		}
	}

	/**
	 * Kept as a field so every click handler built in managePopup can dismiss it.
	 */
	AlertDialog mManage;

	private void managePopup() {
		mManage = new AlertDialog.Builder(this).create();
		mManage.show();
		// 得到当前窗口的对象
		Window window = mManage.getWindow();
		// The window is fetched after show() and its content is replaced with the manage layout,
		// placed at the top of the screen.
		window.setGravity(Gravity.TOP);
		// 设置当前窗口的样式
		window.setContentView(R.layout.yl_em_group_manage);
		Button btn_complete = (Button) window.findViewById(R.id.btn_complete);
		btn_complete.setText(R.string.complete);
		btn_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mManage.dismiss();
			}
		});
		// Tapping the background area closes the menu, just as the complete button does.
		window.findViewById(R.id.ll_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mManage.dismiss();
			}
		});
		RelativeLayout rl_invite = (RelativeLayout) window.findViewById(R.id.rl_invite);
		rl_invite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YLGroupDetailActivity.this, YLInviteActivity.class);
				intent.putExtra("groupId", mGroupId);
				startActivity(intent);
				rightToLeft();
				mManage.dismiss();
			}
		});
		RelativeLayout rl_add = (RelativeLayout) window.findViewById(R.id.rl_add);
		rl_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YLGroupDetailActivity.this, YLManagerDeviceActivity.class);
				intent.putExtra("groupId", mGroupId);
				intent.putExtra("type", 0);
				// The cast holds because mDevice_list is created as an ArrayList and is only
				// cleared, never reassigned.
				intent.putStringArrayListExtra("device_list", (ArrayList<String>) mDevice_list);
				startActivityForResult(intent, 1000);
				rightToLeft();
				mManage.dismiss();
			}
		});
		RelativeLayout rl_remove = (RelativeLayout) window.findViewById(R.id.rl_remove);
		rl_remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YLGroupDetailActivity.this, YLManagerDeviceActivity.class);
				intent.putExtra("groupId", mGroupId);
				// Type 1 opens the device screen for removal, while type 0 above opens it for
				// adding; both use request code 1000 so onActivityResult can reload the list.
				intent.putExtra("type", 1);
				intent.putStringArrayListExtra("device_list", (ArrayList<String>) mDevice_list);
				startActivityForResult(intent, 1000);
				rightToLeft();
				mManage.dismiss();
			}
		});
	}

	/**
	 * Performs the same navigation as the invite entry in managePopup, without the dialog.
	 */
	public void inviteMember() {
		Intent intent = new Intent(YLGroupDetailActivity.this, YLInviteActivity.class);
		intent.putExtra("groupId", mGroupId);
		startActivity(intent);
		rightToLeft();
	}

	public void addDevice() {
		Intent intent = new Intent(YLGroupDetailActivity.this, YLManagerDeviceActivity.class);
		intent.putExtra("groupId", mGroupId);
		intent.putExtra("type", 0);
		intent.putStringArrayListExtra("device_list", (ArrayList<String>) mDevice_list);
		// Request code 1000 lets onActivityResult rebuild the list when the device screen answers
		// 1001.
		startActivityForResult(intent, 1000);
		rightToLeft();
	}

	public void removeDevice() {
		Intent intent = new Intent(YLGroupDetailActivity.this, YLManagerDeviceActivity.class);
		intent.putExtra("groupId", mGroupId);
		intent.putExtra("type", 1);
		intent.putStringArrayListExtra("device_list", (ArrayList<String>) mDevice_list);
		startActivityForResult(intent, 1000);
		rightToLeft();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 1001 answer to a 1000 request reloads the list, which resets both parts and
		// fetches everything again.
		if (requestCode == 1000 && resultCode == 1001) {
			updateGroupInfo();
		}
	}

	/**
	 * 二维码弹出框
	 */
	public void showQRDialog() {
		// The popup is shown at once with the group name, and the QR image is filled in later by
		// the worker thread.
		View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_qr_code, null);
		final PopupWindow qr_dialog = new PopupWindow(view);
		TextView tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
		tv_group_name.setText(mGroup.getGroupName());
		final ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The payload holds version "1.0.0", data type "groupInfo", the group name as
				// content and the group id, serialised to JSON before encoding.
				YLQRCodeInfo qRCodeInfo = new YLQRCodeInfo();
				qRCodeInfo.setVersion("1.0.0");
				qRCodeInfo.setDataType("groupInfo");
				YLQRCodeInfo.QRCodeData qrCodeData = new YLQRCodeInfo.QRCodeData();
				qrCodeData.setContent(mGroup.getGroupName());
				qrCodeData.setGroupId(mGroupId);
				qRCodeInfo.setData(qrCodeData);
				// Builds a 200 by 200 image off the UI thread; the ImageView is updated on the UI
				// thread and only when a bitmap was produced.
				final Bitmap bitmap = YLQRCodeUtil.createQRImage(YLJsonParseUtil.object2Json(qRCodeInfo), 200, 200,
						null);
				if (bitmap != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iv_qr.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
		// Any touch on the popup's root view closes it, including before the image has appeared.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				qr_dialog.dismiss();
				return true;
			}
		});
		qr_dialog.setWidth(LayoutParams.MATCH_PARENT);
		qr_dialog.setHeight(LayoutParams.MATCH_PARENT);
		qr_dialog.setTouchable(true);
		qr_dialog.setFocusable(true);
		qr_dialog.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		qr_dialog.setBackgroundDrawable(dw);
		qr_dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
