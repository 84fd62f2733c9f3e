/*
 * Hosts the order screen: two tab buttons, one for orders not yet complete and one for completed
 * orders, swap a child fragment inside order_frame. onCreateView inflates the layout into the view
 * field, and onActivityCreated then wires the title bar and buttons, so initView must run after
 * onCreateView. Each tab click restyles both buttons as a pair and replaces the frame content with
 * the matching fragment held in Global, through the child fragment manager.
 */
package com.raldebex.waimai.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Global;

public class OrderFragment extends Fragment implements View.OnClickListener{
	/**
	 * Set by onCreateView and read by onActivityCreated, which depends on that order.
	 */
	View view;
	private int NUM = 0;
	FragmentManager manager;
	View lineView;
	private Button mToCompleteBtn,mCompleteBtn;
	private FrameLayout frameLayout;
	private TextView mTitleTv;
	ImageView mBackIv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(view);
	}
	private void initView(View view) {
		// Child manager, so the swapped fragments are nested in this fragment and follow its
		// lifecycle.
		manager = getChildFragmentManager();
		mTitleTv = (TextView) view.findViewById(R.id.title_name);
		mTitleTv.setText(R.string.订单);
		mBackIv = (ImageView) view.findViewById(R.id.title_back);
		// The back icon is hidden, so its listener fires only if something makes it visible, and
		// its id then falls to the default case in onClick.
		mBackIv.setVisibility(View.GONE);
		mToCompleteBtn = (Button) view.findViewById(R.id.order_to_complete);
		mCompleteBtn = (Button) view.findViewById(R.id.order_complete);
		mToCompleteBtn.setOnClickListener(this);
		mCompleteBtn.setOnClickListener(this);
		mBackIv.setOnClickListener(this);
		frameLayout = (FrameLayout) view.findViewById(R.id.order_frame);
		lineView = view.findViewById(R.id.line_view);
	}
	/**
	 * 切换函数
	 *
	 */
	@Override
	public void onClick(View v) {	
		// The transaction is begun for every click, but only the two tab cases commit it.
		FragmentTransaction transaction = null;
		transaction = manager.beginTransaction();
		switch (v.getId()) {
		case R.id.order_to_complete: { // 未完成
			mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
			mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
			mToCompleteBtn.setTextColor(getResources().getColor(R.color.white));
			mCompleteBtn.setTextColor(getResources().getColor(R.color.theme_color));
			// Padding is set again after the background swap, since a new background drawable can
			// reset the view's padding.
			mCompleteBtn.setPadding(40, 20, 40, 20);
			mToCompleteBtn.setPadding(40, 20, 40, 20);
			// If the Global fragment does not exist yet, the buttons still change style and an
			// empty transaction is committed, so the frame keeps its content.
			if (Global.toCompleteFragment != null) {
				transaction.replace(R.id.order_frame, Global.toCompleteFragment);
			}
			transaction.commit();
			break;
		}
		case R.id.order_complete: { // 已完成
			mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
			mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
			mToCompleteBtn.setTextColor(getResources().getColor(R.color.theme_color));
			mCompleteBtn.setTextColor(getResources().getColor(R.color.white));
			mCompleteBtn.setPadding(40, 20, 40, 20);
			mToCompleteBtn.setPadding(40, 20, 40, 20);
			if (Global.completeFragment != null) {
				transaction.replace(R.id.order_frame, Global.completeFragment);
			}
			transaction.commit();
			break;
		}
		default:
			break;
		}

	}
	/**
	 * 切换标题按钮样式
	 */
	public class OnTitleClickListener implements View.OnClickListener {
		private int index = 0;

		public OnTitleClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (index == 0) {
				mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
				mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
				mToCompleteBtn.setTextColor(getResources().getColor(R.color.white));
				mCompleteBtn.setTextColor(getResources().getColor(R.color.theme_color));
				mCompleteBtn.setPadding(40, 20, 40, 20);
				mToCompleteBtn.setPadding(40, 20, 40, 20);
			}else{
				mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
				mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
				mToCompleteBtn.setTextColor(getResources().getColor(R.color.theme_color));
				mCompleteBtn.setTextColor(getResources().getColor(R.color.white));
				mCompleteBtn.setPadding(40, 20, 40, 20);
				mToCompleteBtn.setPadding(40, 20, 40, 20);
			}
			
		}
	}
}
