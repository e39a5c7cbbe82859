/*
 * Shows an interaction history as rows of question, answer, nickname, avatar and time. A day
 * header is added when a row's hour string differs from the row above. Rows are recycled through a
 * ViewHolder. Tapping an answer opens a full-screen bottom popup with the question and a
 * scrollable answer, but only when the answer text in the row was cut off with an ellipsis. The
 * popup is kept in mDetailPopBottom so its cancel and touch handlers can dismiss it.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLUdidMoment;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLUtils;

import java.util.List;

public class YLInteractAdapter extends BaseAdapter {
    private Context mContext;
    private List<YLUdidMoment> mList;
    /**
     * Holds the most recently shown detail popup. Each call to showDetailPop replaces it, and the
     * dismiss handlers read the field when they run.
     */
    PopupWindow mDetailPopBottom;


    public YLInteractAdapter(Context context, List<YLUdidMoment> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final YLUdidMoment mContent = mList.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.yl_fragment_chat_history_item, null);
            viewHolder.tv_day_yl = (TextView) view.findViewById(R.id.tv_day);
            viewHolder.tv_time_yl = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_question_yl = (TextView) view.findViewById(R.id.tv_question);
            viewHolder.tv_name_yl = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.img_user_avatar_yl = (ImageView) view.findViewById(R.id.img_user_avatar);
            viewHolder.tv_anwser_yl = (TextView) view.findViewById(R.id.tv_anwser);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Header visibility is set in both branches so a recycled row does not keep a header from
        // its earlier position.
        if (isShowDay(position)) {
            viewHolder.tv_day_yl.setVisibility(View.VISIBLE);
            viewHolder.tv_day_yl.setText(YLUtils.longToDateStr(mContent.getTime()));
        } else {
            viewHolder.tv_day_yl.setVisibility(View.GONE);
        }
        viewHolder.tv_time_yl.setText(YLUtils.hourTominuteStr(mContent.getTime()));
        viewHolder.tv_question_yl.setText(mContent.getReq());
        viewHolder.tv_anwser_yl.setText(mContent.getResp());
        viewHolder.tv_name_yl.setText(mContent.getNickname());
        // Loads the avatar by URL, with yl_icon_avatar1 as the default image.
        YLImageLoaderUtils.getInstance().getImgFromNetByUrl(mContent.getUri(), viewHolder.img_user_avatar_yl, R.drawable.yl_icon_avatar1);

        // A new listener on each bind ties the tap to the item now shown in this row.
        viewHolder.tv_anwser_yl.setOnClickListener(new ViewClick(mContent));

        return view;
    }

    /**
     * 该item是否显示时间
     *
     * @param position
     * @return
     */
    private boolean isShowDay(int position) {
        boolean isShow = true;
        if (position == 0) {
            isShow = true;
        } else {
            // Compares the times of the previous and current items as formatted by longToHourStr.
            // Equal strings hide the header, so consecutive items that format to the same string
            // sit under the first one's header. Row 0 always shows it.
            String curTime = YLUtils.longToHourStr(mList.get(position - 1).getTime());
            String nextTime = YLUtils.longToHourStr(mList.get(position).getTime());
            if (curTime.equals(nextTime)) {
                isShow = false;
            } else {
                isShow = true;
            }
        }
        return isShow;
    }

    static final class ViewHolder {
        TextView tv_day_yl;
        TextView tv_time_yl;
        TextView tv_question_yl;
        TextView tv_name_yl;
        ImageView img_user_avatar_yl;
        TextView tv_anwser_yl;
    }

    private void showDetailPop(View v, YLUdidMoment mContent) {
        // Inflated new for each tap. The answer gets a scrolling movement method so long text can
        // scroll inside the popup.
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_dialog_interact_detail, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tv_anwser = (TextView) view.findViewById(R.id.tv_anwser);
        TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
        tv_anwser.setText(mContent.getResp());
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(mContent.getReq());
        mDetailPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailPopBottom.dismiss();
            }
        });
        // Any touch on the popup's root view dismisses it and consumes the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetailPopBottom.dismiss();
                return true;
            }
        });
        // Matching the parent in both directions makes the popup fill the screen.
        mDetailPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mDetailPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mDetailPopBottom.setTouchable(true);
        mDetailPopBottom.setFocusable(true);
        mDetailPopBottom.setOutsideTouchable(true);
        // Colour value 0 is fully transparent, so only the dialog layout's own content shows.
        ColorDrawable dw = new ColorDrawable(0);
        mDetailPopBottom.setBackgroundDrawable(dw);

        // 设置动画
        mDetailPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // Anchored at the bottom centre of the window that holds v, with no offset.
        mDetailPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Holds the row's item so the popup shows that item's question and answer.
     */
    class ViewClick implements View.OnClickListener {
        private YLUdidMoment mContent;

        public ViewClick(YLUdidMoment mContent) {
            this.mContent = mContent;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_anwser:
                    TextView anwserView = (TextView)view;
                    // getLayout is null until the text view has been laid out, and in that case
                    // the tap does nothing.
                    Layout layout = anwserView.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0)
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                showDetailPop(view, mContent);
                            }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
