/*
 * Backs a list of favorite items, one row each, with a highlight on the row at mSelectedIndex and
 * a per-row menu button that opens a bottom popup. Choosing the collect entry in that popup
 * records the row in mPosition and sends a delete-favorite request. The shared callback shows a
 * loading dialog while the request runs. On a zero error code it removes the row, keeps the
 * highlight on the same item, and tells the fragment when the list becomes empty. The list
 * reference comes from the caller, can be replaced through updateListView, and is changed in place
 * when a row is removed.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLFavoriteContent;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.model.YLSelectStoryData;
import com.brinelor.robot.ui.YLCollectionFragment;
import com.brinelor.robot.util.YLDialogUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLPopupWindowCollectionFromBottom;
import com.unisound.unikar.karlibrary.model.MusicCommonInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLCollectionAdapter extends BaseAdapter implements SectionIndexer {

    public List<YLFavoriteContent> mList = null; // 歌对象集合
    private Context mContext; // 上下文对象
    /**
     * Row to highlight as playing; -1 means none. It is set through setSelectedIndex and shifted
     * when a row above it is deleted.
     */
    private int mSelectedIndex = -1;
    private YLCollectionFragment mCollectionFragment;
    private YLPopupWindowCollectionFromBottom mPopupView;
    /**
     * Row whose delete request is in flight. ViewClick writes it just before the request, and
     * onResponse reads it back to find the item to drop.
     */
    private int mPosition;
    /**
     * Request tag passed to deleteFavorite and checked in onResponse, so the callback only acts on
     * this request type.
     */
    private final String DELETE_FAVORITE = "delete_favorite";

    public YLCollectionAdapter(Context mContext, List<YLFavoriteContent> list, YLCollectionFragment collectionFragment) {
        this.mContext = mContext;
        this.mList = list;
        this.mCollectionFragment = collectionFragment;
    }

    /**
     * Swaps in a new list reference and redraws; later removals change the new list, not the old
     * one.
     */
    public void updateListView(List<YLFavoriteContent> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled row's ViewHolder when there is one, then resets every visibility and
     * color, because a recycled row may still carry the highlighted state of another position.
     */
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final YLFavoriteContent mContent = mList.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.yl_fragment_collection_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvLin = (TextView) view.findViewById(R.id.tvLin);
            viewHolder.tv_bottom_line = (TextView) view.findViewById(R.id.tv_bottom_line);
            viewHolder.imPlayIcon = (ImageView) view.findViewById(R.id.imPlayIcon);
            viewHolder.iv_more = (ImageView) view.findViewById(R.id.iv_more);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The letter header and divider are always hidden here, since this list has no sections.
        viewHolder.tvLetter.setVisibility(View.GONE);
        viewHolder.tvLin.setVisibility(View.GONE);
        viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
        viewHolder.iv_more.setVisibility(View.VISIBLE);
        viewHolder.tvTitle.setText(this.mList.get(position).getName());
        // A fresh listener is bound on every call, so the popup gets this position and item rather
        // than those of the row the view was recycled from.
        viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupView = new YLPopupWindowCollectionFromBottom(mContext, new ViewClick(position), mContent);
                mPopupView.setFocusable(false);
                mPopupView.showPopupView(v);
            }
        });
        // 如果是当前选中的item
        if (position == mSelectedIndex) {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            viewHolder.imPlayIcon.setVisibility(View.VISIBLE);
            viewHolder.imPlayIcon.setImageResource(R.drawable.yl_icon_play);
            viewHolder.tvTitle.setSelected(true);
        } else {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_black));
            viewHolder.imPlayIcon.setVisibility(View.GONE);
            viewHolder.tvTitle.setSelected(false);
        }
        return view;
    }

    /**
     * Click handler handed to the popup; it remembers the row position captured when the popup was
     * opened.
     */
    class ViewClick implements View.OnClickListener {
        private int pos = 0;

        public ViewClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_collect:
                    // This must be set before the request, because the response callback reads
                    // mPosition instead of being given the position.
                    mPosition = pos;
                    operateFav(mList.get(pos));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Highlights the given row and redraws; pass -1 to clear the highlight.
     */
    public void setSelectedIndex(int index) {
        this.mSelectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int arg0) {
        // Sections are not used, so the indexer reports none.
        return -1;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 取消收藏
     */
    private void operateFav(YLFavoriteContent mContent) {
        // Builds the delete request from the item's fID and name plus the current device udid from
        // shared preferences, with the fixed type tb, an empty rp and user type 1.
        String udid = SharedPreferencesHelper.getUdId(mContext);
        MusicCommonInfo request = new MusicCommonInfo();
        request.setfID(mContent.getfID());
        request.setName(mContent.getName());
        request.setType("tb");
        request.setUid(udid);
        request.setRp("");
        request.setUserType(1);
        HttpUtils.deleteFavorite(mContext, DELETE_FAVORITE, request, mOkCallBack);
    }

    /**
     * One callback shared by every delete request this adapter sends.
     */
    private OkHttpUtils.OkCallBack mOkCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
            YLDialogUtils.showDialog(mContext, "");
        }

        @Override
        public void onAfter(Object tag) {
            // Runs after success or failure alike, so the dialog and the popup close either way.
            YLDialogUtils.dismissDialog();
            if (mPopupView != null) {
                mPopupView.dismiss();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            YLToaster.showShortToast(mContext, mContext.getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.equals(DELETE_FAVORITE)) {
                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                // Only an error code of 0 counts as success. A parsed bean with another code shows
                // its server message, and a reply that does not parse shows the generic error
                // text.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
                    String story_json = sharedPreferences.getString("select_program", "");
                    YLSelectStoryData data = YLJsonParseUtil.json2Object(story_json, YLSelectStoryData.class);
                    // This check runs before the removal because afterwards mPosition points at a
                    // different item. If the removed item is the stored "select_program", the
                    // highlight is cleared; a row removed above it moves the highlight up one.
                    if (data != null && mList.get(mPosition).getfID() == data.getfID()) {
                        mSelectedIndex = -1;
                    } else if (mPosition < mSelectedIndex) {
                        mSelectedIndex--;
                    }
                    if (mList != null) {
                        mList.remove(mPosition);
                    }
                    notifyDataSetChanged();
                    // Once the last favorite is gone, the fragment is told to switch its view.
                    if (mList != null && mList.size() == 0) {
                        mCollectionFragment.updateView(false);
                    }
                } else {
                    if (responseCommonBean != null) {
                        YLToaster.showShortToast(mContext, responseCommonBean.getMessage());
                    } else {
                        YLToaster.showShortToast(mContext, mContext.getString(R.string.request_error));
                    }
                }
            }
        }
    };

    /**
     * Holds a row's child views, so findViewById runs only when the row is first inflated.
     */
    static final class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView tvLin;
        TextView tv_bottom_line;
        ImageView imPlayIcon;
        ImageView iv_more;
    }
}
