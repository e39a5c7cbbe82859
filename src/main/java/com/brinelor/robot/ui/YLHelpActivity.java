/*
 * Help screen with four collapsible sections that behave like an accordion, so at most one detail
 * text is open at a time. onCreate inflates the help layout into the body container that
 * super.onCreate provides, hides the header's right area, and initLayout wires each section header
 * to onClick. The visibility of each detail text is the only open/closed state, and onClick reads
 * it. Each show or hide helper changes three things together: the title colour, the header's
 * selected flag and the detail visibility, so they stay in sync. Both the header back button and
 * the system back key finish the screen with the leftToRight transition.
 */
package com.brinelor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.brinelor.robot.R;

/**
 * 
 * 帮助
 * 
 */
public class YLHelpActivity extends YLBaseActivity{
	
	private LinearLayout   btn_back;
	private TextView   text_title;
    /**
     * Each section has a clickable RelativeLayout header, a TextView title that is recoloured, and
     * a detail TextView whose visibility marks the section as open.
     */
    private RelativeLayout mLayoutHelpThree;   
    private RelativeLayout mLayoutHelpOne;
    private TextView mTextHelpTwoDetail;
    private RelativeLayout mLayoutHelpTwo;
    private TextView mTextHelpThreeDetail;
    private RelativeLayout mLayoutHelpFour;
    private TextView mTextHelpFourDetail;
    private TextView mTvHelpOne;
    private TextView mTvHelpTwo;
    private TextView mTvHelpThree;
    private TextView mTvHelpFour;
    private TextView mTextHelpOneDetail;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Inflated with a null parent, so the XML root's layout params are dropped. MATCH_PARENT
    	// params are supplied instead when the view is added to rl_body.
    	View contentView = this.getLayoutInflater().inflate(
    			R.layout.yl_activity_help, null);
    	// rl_body is looked up after super.onCreate, which must already have set a layout that
    	// contains it, or this lookup fails.
    	RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout_body.addView(contentView, params);
		
		findViewById(R.id.rl_right).setVisibility(View.GONE);

    	initLayout();
	
    }  
    
	private void initLayout() {

		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getString(R.string.help));
		
		mTextHelpTwoDetail = (TextView) findViewById(R.id.text_help_two_detail);
		mLayoutHelpThree = (RelativeLayout) findViewById(R.id.layout_help_three);    
		mLayoutHelpThree.setOnClickListener(this);
		mLayoutHelpOne = (RelativeLayout) findViewById(R.id.layout_help_one);
		mLayoutHelpOne.setOnClickListener(this);
		mTextHelpOneDetail = (TextView) findViewById(R.id.text_help_one_detail);
		// This is overridden straight away by hideHelpOne below, so the screen opens with every
		// section collapsed.
		mTextHelpOneDetail.setVisibility(View.VISIBLE);
	    mLayoutHelpTwo = (RelativeLayout) findViewById(R.id.layout_help_two);
	    mLayoutHelpTwo.setOnClickListener(this);
	    mTextHelpThreeDetail = (TextView) findViewById(R.id.text_help_three_detail);
	    mLayoutHelpFour = (RelativeLayout) findViewById(R.id.layout_help_four);
	    mLayoutHelpFour.setOnClickListener(this);
	    mTextHelpFourDetail = (TextView) findViewById(R.id.text_help_four_detail);
	    mTvHelpOne = (TextView) findViewById(R.id.tv_help_one);
	    mTvHelpTwo = (TextView) findViewById(R.id.tv_help_two);
	    mTvHelpThree = (TextView) findViewById(R.id.tv_help_three);
	    mTvHelpFour = (TextView) findViewById(R.id.tv_help_four);
	    
	    // Sets the starting state: all titles black, no header selected and every detail hidden.
	    hideHelpOne();
	    hideHelpTwo();
		hideHelpThree();
		hideHelpFour();
	   
	}
    
	@Override
	public void onClick(View v) {
		// Each section case follows the same rule. Tapping an open section collapses all of them.
		// Tapping a closed one opens it and closes the other three. For example, if section two is
		// open, tapping three hides two and shows three, and tapping three again leaves none open.
		switch (v.getId()) {
		case R.id.layout_help_one:
			if(mTextHelpOneDetail.getVisibility()==View.VISIBLE){
				hideHelpOne();
				hideHelpTwo();
				hideHelpThree();
				hideHelpFour();
			}else{
				showHelpOne();
				hideHelpTwo();
				hideHelpThree();
				hideHelpFour();
			}
			break;
		case R.id.layout_help_two:
			if(mTextHelpTwoDetail.getVisibility()==View.VISIBLE){
				hideHelpOne();
				hideHelpTwo();
				hideHelpThree();
				hideHelpFour();
			}else{
				hideHelpOne();
				showHelpTwo();
				hideHelpThree();
				hideHelpFour();
			}
			break;
		case R.id.layout_help_three:
			if(mTextHelpThreeDetail.getVisibility()==View.VISIBLE){
				hideHelpOne();
				hideHelpTwo();
				hideHelpThree();
				hideHelpFour();
			}else{
				hideHelpOne();
				hideHelpTwo();
				showHelpThree();
				hideHelpFour();
			}
			break;
		case R.id.layout_help_four:
			if(mTextHelpFourDetail.getVisibility()==View.VISIBLE){
				hideHelpOne();
				hideHelpTwo();
				hideHelpThree();
				hideHelpFour();
			}else{
				hideHelpOne();
				hideHelpTwo();
				hideHelpThree();
				showHelpFour();
			}
			break;
		// finish comes first, then leftToRight runs the exit transition as the activity closes.
		case R.id.btn_back:
			finish();
			leftToRight();
			break;
		default:
			break;
		}

	}

	@Override
	protected void receivedMsg(String msg) {

	}

	/**
	 * Every show helper marks its section open: yellow title, selected header and visible detail.
	 * The hide helpers reverse all three.
	 */
	private void showHelpOne(){
		mTvHelpOne.setTextColor(getResources().getColor(R.color.color_yellow));
		mLayoutHelpOne.setSelected(true);
		mTextHelpOneDetail.setVisibility(View.VISIBLE);
	}
	private void showHelpThree(){
		mTvHelpThree.setTextColor(getResources().getColor(R.color.color_yellow));
		mLayoutHelpThree.setSelected(true);
		mTextHelpThreeDetail.setVisibility(View.VISIBLE);
	}
	private void hideHelpThree(){
		mTvHelpThree.setTextColor(getResources().getColor(R.color.color_black));
		mLayoutHelpThree.setSelected(false);
		mTextHelpThreeDetail.setVisibility(View.GONE);
	}

	private void hideHelpOne(){
		mTvHelpOne.setTextColor(getResources().getColor(R.color.color_black));
		mLayoutHelpOne.setSelected(false);
		mTextHelpOneDetail.setVisibility(View.GONE);
	}

	private void showHelpFour(){
		mTvHelpFour.setTextColor(getResources().getColor(R.color.color_yellow));
		mLayoutHelpFour.setSelected(true);
		mTextHelpFourDetail.setVisibility(View.VISIBLE);
	}
	private void hideHelpFour(){
		mTvHelpFour.setTextColor(getResources().getColor(R.color.color_black));
		mLayoutHelpFour.setSelected(false);
		mTextHelpFourDetail.setVisibility(View.GONE);
	}
	private void showHelpTwo(){
		mTvHelpTwo.setTextColor(getResources().getColor(R.color.color_yellow));
		mLayoutHelpTwo.setSelected(true);
		mTextHelpTwoDetail.setVisibility(View.VISIBLE);
	}
	private void hideHelpTwo(){
		mTvHelpTwo.setTextColor(getResources().getColor(R.color.color_black));
		mLayoutHelpTwo.setSelected(false);
		mTextHelpTwoDetail.setVisibility(View.GONE);
	}


	@Override
    public void onBackPressed() {
		// The caller gets RESULT_OK only on the system back key. The header back button closes the
		// screen without setting a result.
		setResult(RESULT_OK);
		super.onBackPressed();
		leftToRight();
    }
}
