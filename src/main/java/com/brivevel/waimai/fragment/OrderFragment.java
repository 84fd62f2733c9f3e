/*
 * Shows the order screen, where two buttons at the top act as a toggle and each swaps a child
 * fragment into the order_frame container. onCreateView only inflates the layout and keeps its
 * root. onActivityCreated then looks up the child views and attaches the listeners, so clicks are
 * handled only after that step. A click on either button gives the chosen one a blue background
 * with white text and gives the other a white background with theme-coloured text. It then
 * replaces the frame's content with a fragment read from a static Global field, provided that
 * field is set. The inner listener class repeats only the restyling, chosen by an index.
 */
package com.brivevel.waimai.fragment;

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

import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Global;

public class OrderFragment extends Fragment implements View.OnClickListener {

    private TextView mTitleTv;
    ImageView mBackIv;
    private Button mToCompleteBtn;
    private Button mCompleteBtn;
    private FrameLayout frameLayout;
    /**
     * Child fragment manager, set in initView, so the swapped-in fragments live inside this
     * fragment's lifecycle.
     */
    FragmentManager manager;
    private int NUM = 0;
    /**
     * Root view kept from onCreateView so that initView can look up its children later, in
     * onActivityCreated.
     */
    View view;
    View lineView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not applied.
        view = inflater.inflate(R.layout.fragment_order, null);
        return view;

    }

    private void initView(View view) {
        manager = getChildFragmentManager();
        mTitleTv = (TextView) view.findViewById(R.id.title_name);
        mTitleTv.setText(R.string.订单);
        mBackIv = (ImageView) view.findViewById(R.id.title_back);
        // The title bar's back arrow is hidden on this screen; onClick has no case for its id.
        mBackIv.setVisibility(View.GONE);
        mToCompleteBtn = (Button) view.findViewById(R.id.order_to_complete);
        mCompleteBtn = (Button) view.findViewById(R.id.order_complete);


        mToCompleteBtn.setOnClickListener(this);
        mCompleteBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        frameLayout = (FrameLayout) view.findViewById(R.id.order_frame);
        lineView = view.findViewById(R.id.line_view);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and listeners are wired here, after the activity exists, rather than in
        // onCreateView.
        initView(view);
    }

    @Override
    public void onClick(View v) {

        // A transaction is begun on every click, and each case below commits it.
        FragmentTransaction transaction = manager.beginTransaction();
        switch (v.getId()) {
            case R.id.order_to_complete:
                mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
                mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
                mToCompleteBtn.setTextColor(getResources().getColor(R.color.white));
                mCompleteBtn.setTextColor(getResources().getColor(R.color.theme_color));
                // Setting a new background drawable can replace the view's padding with the
                // drawable's own, so the 40/20 px padding is applied again afterwards.
                mCompleteBtn.setPadding(40, 20, 40, 20);
                mToCompleteBtn.setPadding(40, 20, 40, 20);
                // If the Global fragment is null, the commit goes out with no operations and the
                // frame keeps whatever it shows.
                if (Global.toCompleteFragment != null) {

                    transaction.replace(R.id.order_frame, Global.toCompleteFragment);
                }
                transaction.commit();
                break;
            case R.id.order_complete:

                // Mirror of the case above: "complete" becomes blue with white text and "to
                // complete" becomes white.
                mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
                mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
                mToCompleteBtn.setTextColor(getResources().getColor(R.color.theme_color));
                mCompleteBtn.setTextColor(getResources().getColor(R.color.white));
                mCompleteBtn.setPadding(40, 20, 40, 20);
                mToCompleteBtn.setPadding(40, 20, 40, 20);
                if (Global.completeFragment != null)
                    transaction.replace(R.id.order_frame, Global.completeFragment);
                transaction.commit();
                break;
        }

    }

    /**
     * 己点订单标题点击事件
     */
    public class OnTitleClickListener implements View.OnClickListener {

        /**
         * 0 selects the "to complete" styling; any other value selects the "complete" styling.
         */
        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Only restyles the buttons; unlike onClick above, no fragment is swapped.
            if (index == 0) {
                mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
                mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
                mToCompleteBtn.setTextColor(getResources().getColor(R.color.white));
                mCompleteBtn.setTextColor(getResources().getColor(R.color.theme_color));
                mCompleteBtn.setPadding(40, 20, 40, 20);
                mToCompleteBtn.setPadding(40, 20, 40, 20);


            } else {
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
