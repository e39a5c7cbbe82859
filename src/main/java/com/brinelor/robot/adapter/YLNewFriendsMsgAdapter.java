/*
 * Lists stored invitation messages (friend invitations, group applications and group invitations)
 * with a header separating unread from read entries. Each row also has an agree button driven by
 * the message status and a long-press delete popup. The first mUnRead items are labelled unread,
 * so the list must be ordered unread first. Agreeing calls the chat SDK on a worker thread, saves
 * the new status through the DAO, then updates the button on the UI thread; this needs the Context
 * to be an Activity. Deleting removes the entry from the DAO and from the adapter.
 */
package com.brinelor.robot.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelor.robot.R;
import com.brinelor.robot.dao.chat.YLInviteMessgeDao;
import com.brinelor.robot.model.YLInviteMessage;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLCircleImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.unisound.unikar.karlibrary.model.UserInfo;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.UserInfoUtils;
import com.unisound.unikar.karlibrary.util.Utils;

import java.util.List;

public class YLNewFriendsMsgAdapter extends ArrayAdapter<YLInviteMessage> {
    private Context mContext;
    /**
     * Used by acceptInvitation and refuseInvitation to save status changes. The delete path builds
     * its own DAO instance instead.
     */
    private YLInviteMessgeDao mMessgeDao;
    /**
     * Number of unread entries at the front of the list. 0 means every entry is read.
     */
    private int mUnRead = 0;

    public YLNewFriendsMsgAdapter(Context context, int textViewResourceId, List<YLInviteMessage> objects, int unRead) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mUnRead = unRead;
        mMessgeDao = new YLInviteMessgeDao(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.yl_em_row_invite_msg, null);
            holder.ll_body_yl = (RelativeLayout) convertView.findViewById(R.id.ll_body);
            holder.avator_yl = (YLCircleImageView) convertView.findViewById(R.id.avatar);
            holder.reason_yl = (TextView) convertView.findViewById(R.id.message);
            holder.name_yl = (TextView) convertView.findViewById(R.id.name);
            holder.tv_title_yl = (TextView) convertView.findViewById(R.id.tv_title);
            holder.agree_yl = (Button) convertView.findViewById(R.id.agree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The header starts hidden on every bind, because a recycled row may have shown a header
        // for a different position.
        holder.tv_title_yl.setVisibility(View.GONE);

        // Trace with mUnRead = 3: position 0 gets the unread header, position 3 gets the read
        // header, and positions 1, 2, 4 and onward get none. With mUnRead = 0, only position 0
        // shows the read header.
        if (mUnRead == 0) {
            if (position == 0) {
                holder.tv_title_yl.setText(R.string.had_read);
                holder.tv_title_yl.setVisibility(View.VISIBLE);
            } else {
                holder.tv_title_yl.setText("");
                holder.tv_title_yl.setVisibility(View.GONE);
            }
        } else {
            if (position == 0) {
                holder.tv_title_yl.setText(R.string.unread);
                holder.tv_title_yl.setVisibility(View.VISIBLE);
            } else if (position == mUnRead) {
                holder.tv_title_yl.setText(R.string.had_read);
                holder.tv_title_yl.setVisibility(View.VISIBLE);
            } else {
                holder.tv_title_yl.setText("");
                holder.tv_title_yl.setVisibility(View.GONE);
            }
        }

        final YLInviteMessage msg = getItem(position);
        if (msg != null) {
            // Only the three pending statuses get an enabled, coloured button with a listener.
            // Agreed, refused, accepted and declined statuses get a disabled grey button labelled
            // agreed or expired.
            if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.BEAGREED) {
                holder.agree_yl.setText(R.string.had_agree);
                holder.agree_yl.setEnabled(false);
                holder.agree_yl.setBackgroundDrawable(null);
                holder.agree_yl.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
            } else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.BEINVITEED ||
                    msg.getStatus() == YLInviteMessage.InviteMesageStatus.BEAPPLYED ||
                    msg.getStatus() == YLInviteMessage.InviteMesageStatus.GROUPINVITATION) {
                holder.agree_yl.setEnabled(true);
                holder.agree_yl.setBackgroundResource(R.drawable.yl_button_invite);
                holder.agree_yl.setTextColor(mContext.getResources().getColor(R.color.color_white));
                holder.agree_yl.setText(R.string.operate_agree);
                // The listener captures this bind's holder button and message, so tapping agrees
                // to the item the row shows now.
                holder.agree_yl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        acceptInvitation(holder.agree_yl, msg);
                    }
                });

            } else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.AGREED) {
                holder.agree_yl.setText(R.string.had_agree);
                holder.agree_yl.setEnabled(false);
                holder.agree_yl.setBackgroundDrawable(null);
                holder.agree_yl.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));

            } else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.REFUSED) {
                holder.agree_yl.setText(R.string.had_expired);
                holder.agree_yl.setEnabled(false);
                holder.agree_yl.setBackgroundDrawable(null);
                holder.agree_yl.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
            } else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.GROUPINVITATION_ACCEPTED) {
                holder.agree_yl.setText(R.string.had_agree);
                holder.agree_yl.setEnabled(false);
                holder.agree_yl.setBackgroundDrawable(null);
                holder.agree_yl.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
            } else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.GROUPINVITATION_DECLINED) {
                holder.agree_yl.setText(R.string.had_expired);
                holder.agree_yl.setEnabled(false);
                holder.agree_yl.setBackgroundDrawable(null);
                holder.agree_yl.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
            }

            String reason = msg.getReason();

            // The language setting is checked on every bind, and both the reason and the group
            // name go through Utils.s2t when isTWLanguage is true.
            if (SharedPreferencesUtils.isTWLanguage(mContext)){
                reason = Utils.s2t(reason);
            }

            holder.reason_yl.setText(reason);
            String name = msg.getGroupName();
           if (SharedPreferencesUtils.isTWLanguage(mContext)){
               name = Utils.s2t(name);
           }
            holder.name_yl.setText(name);
            // The avatar is fetched from the URL in getGroupInviter, with a default group drawable
            // id passed in for the image view.
            YLImageLoaderUtils.getInstance().getImgFromNetByUrl(msg.getGroupInviter(), holder.avator_yl, R.drawable.yl_icon_chat_group_face1);
        }

        // A long press tints the row and opens the delete popup. Returning true consumes the
        // press, so no ordinary click follows.
        holder.ll_body_yl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setBackgroundColor(mContext.getResources().getColor(R.color.color_home_line));
                showDeleteDialog(v, position);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Shows a small menu anchored below the pressed row. Whatever closes it, a tap on the delete
     * item or any other touch on the menu, the dismiss listener restores the row's white
     * background.
     */
    private void showDeleteDialog(final View view, final int pos) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = mInflater.inflate(R.layout.yl_dialog_delete, null);
        // The row passed here is replaced as content by mMenuView through setContentView further
        // down.
        final PopupWindow delete_dialog = new PopupWindow(view);

        //触摸任意地方退出
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                delete_dialog.dismiss();
                return true;
            }
        });

        TextView tv_delete = (TextView) mMenuView.findViewById(R.id.tv_delete);

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DAO entry is deleted by group id and sender before the item is removed.
                // After remove, getItem(pos) would return the next item. pos is the position
                // captured when the popup opened.
                new YLInviteMessgeDao(mContext).deleteMessage(getItem(pos).getGroupId(),getItem(pos).getFrom());
                remove(getItem(pos));
                notifyDataSetChanged();
                delete_dialog.dismiss();
            }
        });

        delete_dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            }
        });

        delete_dialog.setContentView(mMenuView);
        delete_dialog.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        delete_dialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        delete_dialog.setFocusable(true);
        // A transparent background, so only the menu layout is drawn.
        ColorDrawable dw = new ColorDrawable(0);
        delete_dialog.setBackgroundDrawable(dw);
        delete_dialog.setFocusable(true);

        // The x offset is half the row width minus half of dip2px(90). For example, with a
        // 720-pixel row and 180 returned, the menu's left edge sits 360 - 90 = 270 pixels in,
        // centring a 180-wide menu under the row.
        delete_dialog.showAsDropDown(view, view.getWidth() / 2 - YLUtils.dip2px(mContext, 90) / 2, 0);

        delete_dialog.update();
    }

    private static class ViewHolder {
        RelativeLayout ll_body_yl;
        YLCircleImageView avator_yl;
        TextView reason_yl;
        TextView name_yl;
        Button agree_yl;
        TextView tv_title_yl;
    }

    /**
     * 同意好友请求或者群申请
     *
     * @param buttonAgree
     * @param msg
     */
    private void acceptInvitation(final Button buttonAgree, final YLInviteMessage msg) {
        // The dialog cannot be dismissed by an outside touch. It is closed on both the success and
        // the failure path.
        final ProgressDialog pd = new ProgressDialog(mContext);
        final String agreeing = mContext.getResources().getString(R.string.Are_agree_with);
        mContext.getResources().getString(R.string.Has_agreed_to);
        final String agreeFailed = mContext.getResources().getString(R.string.Agree_with_failure);
        pd.setMessage(agreeing);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        new Thread(new Runnable() {
            public void run() {
                // 调用sdk的同意方法
                try {
                    // The status picks the SDK call: a friend invitation accepts by sender, a
                    // group application passes the applicant and the group id, and a group
                    // invitation passes the group id and the inviter.
                    if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.BEINVITEED) {
                        EMClient.getInstance().contactManager().acceptInvitation(msg.getFrom());
                    } else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.BEAPPLYED) {
                        EMClient.getInstance().groupManager().acceptApplication(msg.getFrom(), msg.getGroupId());
                    } else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.GROUPINVITATION) {
                        EMClient.getInstance().groupManager().acceptInvitation(msg.getGroupId(), msg.getFrom());
                    }

                    // The old status is kept before it is overwritten, because the UI runnable
                    // uses it to choose the announced name.
                    final YLInviteMessage.InviteMesageStatus status = msg.getStatus();
                    msg.setStatus(YLInviteMessage.InviteMesageStatus.AGREED);
                    // 更新db
                    ContentValues values = new ContentValues();
                    // The status is stored as its enum ordinal, so reordering the
                    // InviteMesageStatus constants changes the meaning of rows already saved.
                    values.put("status", msg.getStatus().ordinal());
                    // If the SDK call throws, neither the status change nor this write happens.
                    // The catch block shows a toast, and the button keeps its enabled state.
                    mMessgeDao.updateMessage(msg.getId(), values);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            EMGroup group = EMClient.getInstance().groupManager().getGroup(msg.getGroupId());
                            UserInfo userInfo = UserInfoUtils.getUserInfo(mContext);
                            String nick = "KAR User";

                            // For a group application the announced name is the group name.
                            // Otherwise it is the user's nickname, falling back to the default
                            // when there is no user info or no nickname.
                            if(status == YLInviteMessage.InviteMesageStatus.BEAPPLYED){
                                nick = msg.getGroupName();
                            }else{
                                if (userInfo != null) {
                                    if (userInfo.getNickName() == null) {
                                        nick = "KAR User";
                                    } else {
                                        nick = userInfo.getNickName();
                                    }
                                }
                            }
                            // Announces the join to the group as a text message marked as a
                            // command (see sendTextMessage). A friend request names no group, so
                            // it has none to announce to.
                            if (group != null) {
                                sendTextMessage(nick + "加入了群组", group);
                            }
                            pd.dismiss();
                            buttonAgree.setText(R.string.had_agree);
                            buttonAgree.setBackgroundDrawable(null);
                            buttonAgree.setEnabled(false);
                            buttonAgree.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
                        }
                    });
                } catch (final Exception e) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // The exception message is appended directly to the failure text.
                            Toast.makeText(mContext, agreeFailed + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds a text message addressed to the group's id, sets the nickName attribute to empty and
     * the type attribute to cmd_ap, and sends it as a group chat through the chat manager.
     */
    protected void sendTextMessage(String content, EMGroup mEMGroup) {
        EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
        message.setAttribute("nickName", "");
        message.setAttribute("type", "cmd_ap");
        if (message != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(message);

        }
    }

    /**
     * 拒绝好友请求或者群申请
     *
     * @param buttonRefuse
     * @param msg
     */
    private void refuseInvitation(final Button buttonAgree, final Button buttonRefuse, final YLInviteMessage msg) {
        // Follows the same thread and UI-thread sequence as acceptInvitation but saves REFUSED. On
        // success it labels the refuse button with the refused text and makes the agree button
        // invisible, which keeps its layout space.
        final ProgressDialog pd = new ProgressDialog(mContext);
        final String refusing = mContext.getResources().getString(R.string.Are_refuse_with);
        final String refused = mContext.getResources().getString(R.string.Has_refused_to);
        final String refuseFailed = mContext.getResources().getString(R.string.Refuse_with_failure);
        pd.setMessage(refusing);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                // 调用sdk的拒绝方法
                try {
                    if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.BEINVITEED){
                        EMClient.getInstance().contactManager().declineInvitation(msg.getFrom());
                    }else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.BEAPPLYED){ //拒绝群组申请
                        // Both group declines pass an empty reason string.
                        EMClient.getInstance().groupManager().declineApplication(msg.getFrom(), msg.getGroupId(), "");
                    }else if (msg.getStatus() == YLInviteMessage.InviteMesageStatus.GROUPINVITATION){//拒绝群邀请
                        EMClient.getInstance().groupManager().declineInvitation(msg.getGroupId(), msg.getFrom(), "");
                    }
                    msg.setStatus(YLInviteMessage.InviteMesageStatus.REFUSED);
                    // 更新db
                    ContentValues values = new ContentValues();
                    values.put("status", msg.getStatus().ordinal());
                    mMessgeDao.updateMessage(msg.getId(), values);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            buttonRefuse.setText(refused);
                            buttonRefuse.setBackgroundDrawable(null);
                            buttonRefuse.setEnabled(false);
                            buttonAgree.setVisibility(View.INVISIBLE);
                            buttonAgree.setTextColor(mContext.getResources().getColor(R.color.color_text_gray));
                        }
                    });

                } catch (final Exception e) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(mContext, refuseFailed + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });
                }

            }
        }).start();
    }
}
