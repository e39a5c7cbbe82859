/*
 * Shows the group conversation list as a child fragment under a header bar that has a title and an
 * add image on the right. The root view is inflated once and cached, so the header setup and the
 * child fragment are created only on the first onCreateView. Tapping the add image opens a
 * group-management popup. setUnread and refresh pass straight through to the child list once it
 * exists.
 */
package com.brinelor.robot.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.ui.chat.YLConversationListFragment;
import com.brinelor.robot.view.YLPopupWindowGroupManage;

public class YLFatherConversationListFragment extends YLBaseFragment implements View.OnClickListener {

	private View view;
	private ImageView mImgRight;
	/**
	 * Stays null until initLayout runs, which is why both forwarding methods check it first.
	 */
	private YLConversationListFragment fragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Later calls return the same cached view, so the child fragment is never added a second
		// time.
		if (view == null) {
			view = inflater.inflate(R.layout.yl_father_conversation_list_fragment, container, false);
			initLayout(view);
		}
		return view;
	}

	private void initLayout(View view) {

		view.findViewById(R.id.btn_back).setVisibility(View.GONE);
		view.findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

		view.findViewById(R.id.text_right).setVisibility(View.GONE);

		mImgRight = (ImageView) view.findViewById(R.id.img_right);
		mImgRight.setVisibility(View.VISIBLE);
		mImgRight.setImageResource(R.drawable.yl_group_manage_add);
		mImgRight.setOnClickListener(this);

		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		text_title.setText(getString(R.string.home_group));
		text_title.setTextColor(getResources().getColor(R.color.color_main_blue));

		// The child fragment manager ties the list to this fragment's lifecycle.
		// commitAllowingStateLoss lets the commit go ahead even after state has been saved, but
		// the add may then be lost when the state is restored.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragment = new YLConversationListFragment();
		fragmentTransaction.add(R.id.layout_fragment, fragment, "Father");
		fragmentTransaction.addToBackStack("Father");
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.img_right://群组管理
				// The popup gets this fragment as its second argument and is anchored on the
				// cached root view, centred horizontally. It is made focusable before it is shown
				// so it can take input.
				YLPopupWindowGroupManage groupManagePopup = new YLPopupWindowGroupManage(getActivity(), this);
				groupManagePopup.setFocusable(true);
				groupManagePopup
						.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
				groupManagePopup.update();
				break;
			default:
			break;
		}
	}

	/**
	 * Does nothing if the child list has not been created yet.
	 */
	public void setUnread(){
		if (fragment != null) {
			fragment.setUnread();
		}
	}

	public void refresh(){
		if (fragment != null) {
			fragment.refresh();
		}
	}
}
