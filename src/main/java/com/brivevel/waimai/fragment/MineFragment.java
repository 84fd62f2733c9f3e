/*
 * Shows the "mine" tab: the signed-in user's name, avatar, balance, red packets, points and
 * unread-notice count, and a seven-row menu that opens account-related screens. The view is built
 * in onCreateView, but onStart decides whether a session exists by reading the saved token from
 * the "userInfo" preferences. If there is one, it shows the cached account values first and then
 * asks the server for fresh ones through request. Clicks are routed through onClick for header
 * widgets and onItemClick for menu rows. Most targets first send signed-out users to the login
 * screen, and logout also clears the order tab's child fragments.
 */
package com.brivevel.waimai.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.MainActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.AboutActivity;
import com.brivevel.waimai.activity.AddressActivity;
import com.brivevel.waimai.activity.BalanceActivity;
import com.brivevel.waimai.activity.CollectActivity;
import com.brivevel.waimai.activity.HelpCenterActivity;
import com.brivevel.waimai.activity.IntegralActivity;
import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.NoticeCenterActivity;
import com.brivevel.waimai.activity.RedpaperActivity;
import com.brivevel.waimai.activity.ShareAboutActivity;
import com.brivevel.waimai.activity.UserActivity;
import com.brivevel.waimai.adapter.MineListAdapter;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.UserInfos;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ListViewForScrollView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @ClassName: MineFragment
 * @Description: 我的页面
 */

public class MineFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView mRightTv;
    private ImageView mHandpic;
    private TextView mLoginStatusTv;
    private ListViewForScrollView mListView;
    private MineListAdapter adapter;
    private TextView mBalance;
    private TextView mRedpaper;
    private TextView mIntegral;
    /**
     * Menu labels; each index equals the list row position handled in onItemClick, and there are
     * seven entries to match the seven icons in imags.
     */
    String[] titles = new String[7];
    /**
     * Icons for the menu rows, in the same order as titles.
     */
    int[] imags = {R.mipmap.icon_evaluate, R.mipmap.icon_address,
            R.mipmap.icon_collect, R.mipmap.icon_mall, R.mipmap.icon_share,
            R.mipmap.icon_about, R.mipmap.icon_help_center};
    private TextView mNotice;
    private ImageView title_notice;
    private TextView title_msg;
    private TextView title_name;
    RelativeLayout mTitleRl;
    /**
     * Both are assigned in onStart, so code that reads them, such as logout in onClick or the
     * token passed by request, relies on onStart having run first.
     */
    SharedPreferences userInfo;
    String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the header and summary widgets, wires the menu adapter, and registers this fragment as
     * the click listener for every tappable item except the logout text, which is only wired in
     * onStart when a token exists.
     */
    private void initView(View view) {
        mRightTv = (TextView) view.findViewById(R.id.title_right);
        title_name = (TextView) view.findViewById(R.id.title_name);
        title_name.setText("我的");
        mHandpic = (ImageView) view.findViewById(R.id.mine_head_pic);
        // title_msg and mNotice are both looked up with R.id.title_msg, so they refer to the same
        // TextView.
        title_msg = (TextView) view.findViewById(R.id.title_msg);
        mNotice = (TextView) view.findViewById(R.id.title_msg);
        title_notice = (ImageView) view.findViewById(R.id.title_notice);
        mLoginStatusTv = (TextView) view.findViewById(R.id.mine_login_status);
        mBalance = (TextView) view.findViewById(R.id.mine_mymoney);
        mRedpaper = (TextView) view.findViewById(R.id.mine_myredpaper);
        mIntegral = (TextView) view.findViewById(R.id.mine_myintegral);
        mTitleRl = (RelativeLayout) view.findViewById(R.id.mine_title);
        mListView = (ListViewForScrollView) view.findViewById(R.id.mine_listview);
        adapter = new MineListAdapter(getActivity());
        // The adapter starts with the tag "1"; a successful member/info response later replaces it
        // with the user's order_comment_count.
        adapter.setTag("1");
        adapter.setInfos(titles);
        adapter.setImags(imags);
        mListView.setAdapter(adapter);
        // getVersion needs getActivity(), which is available here because onCreateView runs after
        // the fragment is attached.
        adapter.setVersion(getVersion());
        // The labels are written into the array after it has been passed to setInfos; they are
        // filled before this method returns the view.
        titles[0] = getString(R.string.titles);
        titles[1] = getString(R.string.Title_收货地址);
        titles[2] = getString(R.string.Title_我的收藏);
        titles[3] = getString(R.string.积分商城);
        titles[4] = getString(R.string.分享有奖);
        titles[5] = getString(R.string.关于);
        titles[6] = getString(R.string.服务中心);
        title_notice.setOnClickListener(this);
        mTitleRl.setOnClickListener(this);
        mBalance.setOnClickListener(this);
        mRedpaper.setOnClickListener(this);
        mIntegral.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Clearing focusability keeps the embedded list from taking focus inside its scrolling
        // parent.
        mListView.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mine_mymoney:
                // Balance and notices test AccountInfo.isLogin(), while points, profile and red
                // packets test Global.token, so the two kinds of check can disagree after the
                // session state changes.
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                    return;
                }
                intent.setClass(getActivity(), BalanceActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_myintegral:
                if (Global.token == null) {
                    getLogin();
                    return;
                }
                intent.setClass(getActivity(), IntegralActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_title:
                if (Global.token == null) {
                    getLogin();
                    return;
                }
                intent.setClass(getActivity(), UserActivity.class);
                startActivity(intent);
                break;
            // Logout clears the session in three places: the static Global.token, the persisted
            // "token" (set to an empty string so onStart treats it as signed out), and the
            // AccountInfo cache.
            case R.id.title_right:
                Global.token = null;
                SharedPreferences.Editor editor = userInfo.edit();
                editor.putString("token", "");
                editor.commit();
                AccountInfo.getInstance().loadAccount().token = null;
                AccountInfo.getInstance().clearAccount();
                // The order screen is page 2 of the activity's ViewPager. instantiateItem returns
                // that page's fragment, so its child manager can drop the completed and
                // to-complete order fragments that were built for the departed user.
                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
                Fragment orderFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
                FragmentManager manager = orderFragment.getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                if (Global.completeFragment != null) {
                    transaction.remove(Global.completeFragment);
                }
                if (Global.toCompleteFragment != null) {
                    transaction.remove(Global.toCompleteFragment);
                }
                transaction.commit();
                // Resets the header to the signed-out values that onStart also uses, and restores
                // the default avatar.
                mRightTv.setVisibility(View.GONE);
                mLoginStatusTv.setText(getString(R.string.立即登录));
                mIntegral.setText("0分");
                mBalance.setText("0.00元");
                mNotice.setVisibility(View.GONE);
                mRedpaper.setText("0个");
                mHandpic.setImageResource(R.mipmap.headimg);
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
                Toast.makeText(getActivity(), R.string.退出登录成功, Toast.LENGTH_SHORT).show();
                break;
            case R.id.mine_myredpaper:
                if (Global.token == null) {
                    getLogin();
                    return;
                }
                intent.setClass(getActivity(), RedpaperActivity.class);
                // The "mine" extra tells the red packet screen how it was opened.
                intent.putExtra("type", "mine");
                startActivity(intent);
                break;
            case R.id.title_notice:
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                    return;
                }
                intent.setClass(getActivity(), NoticeCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These lifecycle overrides only log under the tag "123123" before or after delegating to
        // the superclass.
        Log.d("123123", "MineFragment---onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("123123", "MineFragment---onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("123123", "MineFragment---onActivityCreated");
    }

    /**
     * onStart runs on every return to this tab or activity, so the login state and member data are
     * refreshed each time, not only when the view is first created.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("123123", "MineFragment---onStart");
        userInfo = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // A missing key yields "", which both emptiness checks below treat as signed out.
        token = userInfo.getString("token", "");
        // Global.token is only overwritten when a token is stored; with no stored token it keeps
        // whatever value it already had.
        if (!Utils.isEmpty(token)) {
            Global.token = token;
        }
        if (!TextUtils.isEmpty(token)) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(this);
            // The request is asynchronous. The lines after it show the cached account values right
            // away, and the success callback later overwrites them with the server's data.
            request("member/info");
            mLoginStatusTv.setText(AccountInfo.getInstance().loadAccount().nickname);
            mIntegral.setText(AccountInfo.getInstance().loadAccount().jifen);
            mBalance.setText(AccountInfo.getInstance().loadAccount().money);
            mNotice.setText(AccountInfo.getInstance().loadAccount().msg_new_count);
            mRedpaper.setText(AccountInfo.getInstance().loadAccount().hongbao_count);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(this);
        } else {
            // Signed-out placeholders: zero points, zero balance, zero red packets, and the notice
            // badge hidden.
            mRightTv.setVisibility(View.GONE);
            mLoginStatusTv.setText("立即登录");
            mIntegral.setText("0分");
            mBalance.setText("0.00元");
            mNotice.setVisibility(View.GONE);
            mRedpaper.setText("0个");
        }

    }

    /**
     * position indexes the titles array: 0 orders, 1 address, 2 collect, 3 points mall, 4 share, 5
     * about and 6 service center. Rows 3, 5 and 6 open without a login check.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        switch (position) {
            case 1:
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                    return;
                }
                // The same "mine" type extra used for red packets is passed to the address screen.
                intent.putExtra("type", "mine");
                intent.setClass(getActivity(), AddressActivity.class);
                startActivity(intent);
                break;

            case 2:
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                    return;
                }
                intent.setClass(getActivity(), CollectActivity.class);
                startActivity(intent);
                break;
            case 3:
                MainActivity.instance.cc();
                break;
            case 4:
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                    return;
                }
                intent.setClass(getActivity(), ShareAboutActivity.class);
                startActivity(intent);
                break;
            case 5:
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case 6:
                intent.setClass(getActivity(), HelpCenterActivity.class);
                startActivity(intent);
                break;
            // Row 0 jumps to the order page (ViewPager item 2), swaps its order_frame container to
            // Global.completeFragment when one exists, and restyles that page's two tab buttons so
            // "complete" looks selected.
            case 0:
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                    return;
                }
                //跳转到订单界面直接渲染完成订单的界面
                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
                viewPager.setCurrentItem(2);
                // instantiateItem gives the fragment the adapter uses for page 2, whose child
                // fragment manager owns order_frame.
                Fragment orderFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
                FragmentManager manager = orderFragment.getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                if (Global.completeFragment != null) {
                    transaction.replace(R.id.order_frame, Global.completeFragment);
                }
                transaction.commit();
                // The buttons are found through the activity's view tree, so they must already be
                // inflated there when this row is tapped.
                Button order_complete = (Button) orderFragment.getActivity().findViewById(R.id.order_complete);
                Button to_order_complete = (Button) orderFragment.getActivity().findViewById(R.id.order_to_complete);
                // Colors are swapped so the completed tab has a blue background and white text,
                // and the to-complete tab a white background and theme-colored text.
                to_order_complete.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
                order_complete.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
                to_order_complete.setTextColor(getResources().getColor(R.color.theme_color));
                order_complete.setTextColor(getResources().getColor(R.color.white));
                // The padding values are in pixels. They are set after the backgrounds because
                // setting a background drawable can replace a view's padding with the drawable's
                // own.
                order_complete.setPadding(40, 20, 40, 20);
                to_order_complete.setPadding(40, 20, 40, 20);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the login screen without waiting for a result; the fragment's onStart re-reads the
     * stored token when the user comes back.
     */
    private void getLogin() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
    }

    /**
     * Sends the given API path with client type, platform, the fixed "1.0" string, the stored
     * token and the current city. The callback fills the summary widgets from the reply.
     */
    private void request(String api) {
        ApiModule.apiService().requestData(api,
                Global.CUSTOM, Global.ANDROID, "1.0", token, Global.city_id,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // The cookie string is captured from the first response that arrives while
                        // cookieStore is null, and later responses leave it unchanged.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // An error code of "0" means success; any other code shows the server's
                        // message instead.
                        if (jhRepo.error.equals("0")) {
                            Log.e("++++++++++", "2222222");
                            mLoginStatusTv.setText(jhRepo.data.nickname);
                            mIntegral.setText(jhRepo.data.jifen);
                            mBalance.setText(jhRepo.data.money);
                            mNotice.setText(jhRepo.data.msg_new_count);
                            mRedpaper.setText(jhRepo.data.hongbao_count);
                            // The adapter tag changes from the initial "1" to the server's order
                            // comment count, and notifyDataSetChanged redraws the rows with it.
                            adapter.setTag(jhRepo.data.order_comment_count);
                            adapter.notifyDataSetChanged();
                            title_msg.setVisibility(View.VISIBLE);
                            // An empty face value resets to the default avatar. Otherwise the face
                            // path is saved into the cached account before the image is loaded
                            // from the media host, so the cached profile keeps the latest avatar.
                            if (Utils.isEmpty(jhRepo.data.face)) {
                                mHandpic.setImageResource(R.mipmap.headimg);
                            } else {
                                Log.e("++++++++++", "33333333");
                                UserInfos userInfos = AccountInfo.getInstance().loadAccount();
                                userInfos.face = jhRepo.data.face;
                                AccountInfo.getInstance().saveAccount(userInfos);
                                Utils.displayImage("http://media.example/attachs/" + jhRepo.data.face, mHandpic);

                            }
                        } else {
                            // Because the reply can arrive after the fragment has detached, the
                            // toast is only shown while getActivity() is non-null.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), jhRepo.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Returns the installed package's versionName, which is passed to the menu adapter. Any
     * exception, including a missing activity, is logged and yields "0".
     */
    public String getVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
}
