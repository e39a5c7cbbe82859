/*
 * Outer fragment for group chat. It sets up a header with a back image, a group-detail icon and a
 * fixed title. It hosts a YLChatFragment in its child container under the tag "FatherChat",
 * handing it the hosting activity's intent extras as arguments. The inflated view is cached, so
 * later onCreateView calls return the same view without being set up again. The detail icon opens
 * YLGroupDetailActivity for the child's chat user name, and back is passed on to the child.
 */
package com.brinelor.robot.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.ui.chat.YLChatFragment;
import com.brinelor.robot.ui.chat.YLGroupDetailActivity;
import com.hyphenate.util.EasyUtils;

/**
 * 外层Fragment
 */
public class YLFatherChatFragment extends YLBaseFragment implements View.OnClickListener {

    private ImageView mImgeLeft;
    private ImageView mImgRight;

    /**
     * Child chat fragment; it is created once, together with the cached view, or restored with
     * this fragment.
     */
    private YLChatFragment fragment;
    /**
     * Root view kept after the first inflation, which is why initLayout and the child setup run
     * once per instance.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.yl_father_conversation_list_fragment, container, false);

            initLayout(view);
        }
        return view;
    }

    private void initLayout(View view) {
        view.findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        mImgeLeft = (ImageView) view.findViewById(R.id.iv_back);
        view.findViewById(R.id.text_right).setVisibility(View.GONE);

        mImgRight = (ImageView) view.findViewById(R.id.img_right);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setImageResource(R.drawable.yl_icon_chat_group);
        mImgRight.setOnClickListener(this);
        mImgeLeft.setOnClickListener(this);

        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setTextColor(getResources().getColor(R.color.color_main_blue));
        text_title.setText("群组聊天");
        // A restored fragment gets its chat fragment back from the child fragment manager; only a
        // fresh one adds it.
        fragment = (YLChatFragment) getChildFragmentManager().findFragmentByTag("FatherChat");
        if (fragment != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragment = new YLChatFragment();
        fragment.setArguments(getActivity().getIntent().getExtras());
        fragmentTransaction.add(R.id.layout_fragment, fragment, "FatherChat");
        // The add is recorded on the child back stack. commitAllowingStateLoss lets it proceed
        // even after state was saved, at the cost that this add may then not be restored.
        fragmentTransaction.addToBackStack("FatherChat");
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right: {
                Intent intentRight = new Intent(getActivity(), YLGroupDetailActivity.class);
                // fragment is assigned in initLayout, so it is set before this icon can be tapped.
                intentRight.putExtra("groupId", fragment.getChatUsername());
                startActivityForResult(intentRight, 1000);
                getActivity().overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
            }
            break;
            case R.id.iv_back:
                // When EasyUtils.isSingleActivity reports true, YLHomeActivity is started before
                // the back handling and the slide transition.
                if (EasyUtils.isSingleActivity(getActivity())) {
                    Intent intent = new Intent(getActivity(), YLHomeActivity.class);
                    startActivity(intent);
                }
                onBackPressed();
                getActivity().overridePendingTransition(R.anim.yl_push_right_in, R.anim.yl_push_right_out);
                break;
        }
    }

        /**
         * Forwards back handling to the chat fragment and does nothing while it is unset.
         */
        public void onBackPressed () {
            if(fragment != null){
                fragment.onBackPressed();
            }
        }
    }
