/*
 * Shows a single-choice list of pron entries handed over by the launching Intent, and sends the
 * chosen ID to the server when "complete" is tapped. onCreate reads the udid, a PronInfoBean and
 * the current ID from the Intent, then initDatas copies the server entries into local
 * PronListTestBean objects before initView binds MyAdapter to that list. select_id follows the row
 * the user taps, while mCurrentId holds the last confirmed ID and takes select_id only after a
 * success reply. The success popup and the Back key both return mCurrentId to the caller with
 * RESULT_OK.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.unisound.unikar.karlibrary.model.PronInfoBean;
import com.unisound.unikar.karlibrary.model.PronListTestBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLTtsChangeActivity extends YLBaseActivity{
    private static final String TAG = YLTtsChangeActivity.class.getSimpleName();

    /**
     * Read from the Intent and passed unchanged to setPronList; it stays null if the extra is
     * absent.
     */
    private String udid;

    private Context mContext;
    private ListView mLvTtsModelList;


    private TextView text_right;
    private TextView text_title;
    private ImageView img_right;
    private LinearLayout btn_back;
    private static final String SET_PRON_LIST = "set_pron_list";         //更改发音人
    private static final String FLAG_MALE = "male";
    private static final String FLAG_FEMALE = "female";
    //----------数据------------
    private PronInfoBean mPronInfoBean;
    /**
     * Stays null when the bean or its result is null, which leaves the displayed list empty.
     */
    private List<PronInfoBean.ResultBean.PronListBean> mDatas;      //服务器端数据
    /**
     * Created in initDatas and read directly by MyAdapter, so initDatas must run before initView
     * sets the adapter.
     */
    private List<PronListTestBean> mPronListTestBeans;  //本地发音人数据
    private MyAdapter mMyAdapter;
    /**
     * Starts equal to mCurrentId, is changed by row taps, and is the value sent to the server on
     * "complete".
     */
    private int select_id;          //当前选择的发音人ID
    /**
     * Defaults to -1 when the Intent carries no ID, so no row shows as selected unless an entry
     * has that ID.
     */
    private int mCurrentId = -1;           //当前存在发音人ID

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        /*************************************接收数据**********************************************/
        Intent intent = getIntent();
        // With no Intent, every field keeps its default: select_id 0 and mCurrentId -1.
        if (intent != null) {
            udid = intent.getStringExtra("udid");
            mPronInfoBean = (PronInfoBean) intent.getSerializableExtra("datas");
            mCurrentId = intent.getIntExtra("ttsPronouncePersonId", -1);
            select_id = mCurrentId;
        }
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no root; the layout params are supplied when it is added to rl_body below.
        View contentView = inflater.inflate(R.layout.yl_activity_tts_change, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        /************************************加载数据**********************************************/
        initDatas();

        initView();
    }

    private void initView() {
        mLvTtsModelList = (ListView) findViewById(R.id.lvTtsModelList);
        // The header's back area shows the "cancel" text instead of the icon, and the right area
        // shows the "complete" text instead of an image.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.cancel);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.tts_model_nomal));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        img_right = (ImageView) findViewById(R.id.img_right);

        text_right = (TextView) findViewById(R.id.text_right);
        img_right.setVisibility(View.GONE);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getResources().getString(R.string.complete));
        text_right.setOnClickListener(clickListener);

        /***************加载数据********************/
        mMyAdapter = new MyAdapter();
        mLvTtsModelList.setAdapter(mMyAdapter);
    }

    private void initDatas() {
        mPronListTestBeans = new ArrayList<>();
        if (mPronInfoBean != null) {
            if (mPronInfoBean.getResult() != null) {
                mDatas = mPronInfoBean.getResult().getPronList();
            }
        }
        // Only the id and name are copied. For example, server entries with IDs 3 and 7 become two
        // PronListTestBean items with the same IDs and names.
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                PronListTestBean pronListTestBean = new PronListTestBean();
                pronListTestBean.setId(mDatas.get(i).getId());
                pronListTestBean.setName(mDatas.get(i).getName());
                mPronListTestBeans.add(pronListTestBean);
            }
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    /**
     * Caches a row's three child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView heard;
        TextView name;
        ImageView selectIcon;
    }

    public class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mPronListTestBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mPronListTestBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            // Only a fresh row inflates and stores a holder in its tag; a recycled row reads the
            // holder back from the tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.yl_activity_tts_change_item, parent, false);
                mViewHolder.heard = (ImageView) convertView.findViewById(R.id.iv_pron_heard);
                mViewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_pron_select);
                mViewHolder.name = (TextView) convertView.findViewById(R.id.tv_pron_name);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.name.setText(mPronListTestBeans.get(position).getName());

            // The face image depends only on position: row 0 gets the boy face and every other row
            // gets the girl face, whatever the entry holds.
            if (position == 0) {
                mViewHolder.heard.setImageResource(R.drawable.yl_icon_face_boy);
            } else {
                mViewHolder.heard.setImageResource(R.drawable.yl_icon_face_girl);
            }
            // For example, with select_id 7 the row whose entry ID is 7 shows select2, and all
            // other rows show select1.
            if (mPronListTestBeans.get(position).getId() == select_id) {
                mViewHolder.selectIcon.setImageResource(R.drawable.yl_device_icon_select2);
            } else {
                mViewHolder.selectIcon.setImageResource(R.drawable.yl_device_icon_select1);
            }

            // A new listener is attached on every bind so it captures the current position. A tap
            // only moves select_id and redraws the list; nothing is sent until "complete".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select_id = mPronListTestBeans.get(position).getId();
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    leftToRight();
                    finish();
                    break;
                case R.id.text_right:
                    // For example, opened with ID 3 and tapped 7, the IDs differ and a request is
                    // sent. If the user taps back to 3, no request is made and the success popup
                    // is shown directly.
                    if (select_id != mCurrentId) {
                        setPronList(select_id);
                    } else {//一样
                        showResult(getString(R.string.tts_set_success),
                                true);
                    }
                    break;
            }
        }
    };

    /**
     * 弹出设置成功或者不成功
     *
     * @param info
     */
    private void showResult(String info,final boolean skip) {
        // The dialog is shown first, then showResult gets a Runnable that dismisses it and, when
        // skip is true, returns mCurrentId and closes the screen.
        YLPopupWindowUtils.getInstance().showDialog(info,this);
        YLPopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                YLPopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    Intent intent = new Intent();
                    intent.putExtra("ttsPronouncePersonId", mCurrentId);
                    setResult(Activity.RESULT_OK, intent);
                    leftToRight();
                    finish();
                }
            }
        });
    }

    private void setPronList(int pronId) {
        // The SET_PRON_LIST tag is how onResponse recognises this reply.
        HttpUtils.setPronList(udid, mContext, SET_PRON_LIST, pronId, mOkCallBack);
    }

    private OkHttpUtils.OkCallBack mOkCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Replies with any other tag are ignored.
            if (tag.toString().equals(SET_PRON_LIST)) {

                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);

                // An errorCode of 0 means success. mCurrentId is updated before showResult so the
                // Runnable returns the new ID.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    mCurrentId = select_id;
                    mMyAdapter.notifyDataSetChanged();
                    showResult(getString(R.string.tts_set_success),
                            true);
                } else {
                    // On failure mCurrentId stays unchanged. A non-zero errorCode shows the
                    // server's message, and a reply that fails to parse shows the set_tts_model
                    // string.
                    if (responseCommonBean != null) {
                        YLToaster.showShortToast(mContext, responseCommonBean.getMessage());
                    } else {
                        YLToaster.showShortToast(mContext, YLTtsChangeActivity.this.getResources().getString(R.string.set_tts_model));
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // select_id is kept, so the user can press "complete" again to retry.
            YLToaster.showShortToast(mContext, getString(R.string.request_error));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back returns the confirmed ID with RESULT_OK rather than cancelling, and returns false
        // without calling super. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent ttsIntent = new Intent();
            ttsIntent.putExtra("ttsPronouncePersonId", mCurrentId);
            setResult(Activity.RESULT_OK, ttsIntent);
            leftToRight();
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
