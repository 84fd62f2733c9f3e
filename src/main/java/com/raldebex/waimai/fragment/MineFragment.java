/*
 * Drives the account tab: a header showing login state, balance, red packets, points and
 * new-message count, plus a seven-row menu list. Each time the fragment starts it reads the saved
 * token from the "userInfo" preferences, shows the cached AccountInfo values at once and then
 * requests member/info to refresh them. Taps on the header counters and on most list rows open the
 * matching screen when a login is present and otherwise open LoginActivity. Logout clears the
 * token in the preferences, in Global and in AccountInfo, removes the order page's child fragments
 * and resets the header to its logged-out texts. The list positions must stay aligned with titles,
 * imags and the cases in onItemClick.
 */
package com.raldebex.waimai.fragment;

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

import com.raldebex.waimai.MainActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.AboutActivity;
import com.raldebex.waimai.activity.AddressActivity;
import com.raldebex.waimai.activity.BalanceActivity;
import com.raldebex.waimai.activity.CollectActivity;
import com.raldebex.waimai.activity.HelpCenterActivity;
import com.raldebex.waimai.activity.IntegralActivity;
import com.raldebex.waimai.activity.LoginActivity;
import com.raldebex.waimai.activity.NoticeCenterActivity;
import com.raldebex.waimai.activity.RedpaperActivity;
import com.raldebex.waimai.activity.ShareAboutActivity;
import com.raldebex.waimai.activity.UserActivity;
import com.raldebex.waimai.adapter.MineListAdapter;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.UserInfos;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ListViewForScrollView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * mRightTv is the title's right-hand view used as the logout control; onStart only shows it
     * and gives it a click listener when a saved token exists.
     */
    private TextView mRightTv, title_name;
    private TextView mLoginStatusTv; // 没登录显示立即登录已登录显示昵称
    private TextView mIntegral;
    private TextView mBalance;
    private TextView mRedpaper;
    /**
     * Found by the same R.id.title_msg id as title_msg, so both fields refer to one TextView
     * holding the new-message count.
     */
    private TextView mNotice;
    private ListViewForScrollView mListView;
    private MineListAdapter adapter;
    private ImageView mHandpic, title_notice;
    private TextView title_msg;
    /**
     * Menu labels filled in initView; entry i must match icon imags[i] and the case i handled in
     * onItemClick.
     */
    String[] titles = new String[7];
    int[] imags = new int[]{R.mipmap.icon_evaluate, R.mipmap.icon_address, R.mipmap.icon_collect, R.mipmap.icon_mall, R.mipmap.icon_share, R.mipmap.icon_about, R.mipmap.icon_help_center};
    /**
     * Assigned in onStart. The logout branch of onClick writes through it, and that branch can
     * only fire after onStart, because the logout listener is registered there after this field is
     * set.
     */
    SharedPreferences userInfo;
    /**
     * Token read from the preferences on each onStart; it is an empty string when no login is
     * stored, and it is sent with the member/info request.
     */
    String token;
    RelativeLayout mTitleRl;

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

    private void initView(View view) {
        mRightTv = (TextView) view.findViewById(R.id.title_right);
        title_name = (TextView) view.findViewById(R.id.title_name);
        title_name.setText("我的");
        mHandpic = (ImageView) view.findViewById(R.id.mine_head_pic);
        title_msg = (TextView) view.findViewById(R.id.title_msg);
        mNotice = (TextView) view.findViewById(R.id.title_msg);
        title_notice = (ImageView) view.findViewById(R.id.title_notice);
        mLoginStatusTv = (TextView) view.findViewById(R.id.mine_login_status);
        mBalance = (TextView) view.findViewById(R.id.mine_mymoney);
        mRedpaper = (TextView) view.findViewById(R.id.mine_myredpaper);
        mIntegral = (TextView) view.findViewById(R.id.mine_myintegral);
        mTitleRl = (RelativeLayout) view.findViewById(R.id.mine_title);
        mListView = (ListViewForScrollView) view
                .findViewById(R.id.mine_listview);
        // The adapter starts with tag "1". request() later replaces the tag with the server's
        // order_comment_count and refreshes the list.
        adapter = new MineListAdapter(getActivity());
        adapter.setTag("1");
        adapter.setInfos(titles);
        adapter.setImags(imags);
        mListView.setAdapter(adapter);
        // The version name from getVersion(), or "0" if it could not be read, is handed to the
        // list adapter.
        adapter.setVersion(getVersion());

        // Entries are written in menu order. A row's position here is the position value
        // onItemClick switches on.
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
        mListView.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all branches; each branch sets its target class only when it is
        // about to start it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mine_mymoney:
                //余额
                if (AccountInfo.getInstance().isLogin()) {
                    intent.setClass(getActivity(), BalanceActivity.class);
                    startActivity(intent);
                } else {
                    getLogin();
                }
                break;
            case R.id.mine_myredpaper:
                //红包
                if (Global.token == null) {
                    getLogin();
                } else {
                    intent.setClass(getActivity(), RedpaperActivity.class);
                    // The same "type"="mine" extra is also sent to AddressActivity from the menu
                    // list.
                    intent.putExtra("type", "mine");
                    startActivity(intent);
                }
                break;
            case R.id.mine_myintegral:
                //积分
                if (Global.token == null) {
                    getLogin();
                } else {
                    intent.setClass(getActivity(), IntegralActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.mine_title:
                //用户信息页面
                if (Global.token == null) {
                    getLogin();
                } else {
                    intent.setClass(getActivity(), UserActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.title_notice:
                //通知
                if (AccountInfo.getInstance().isLogin()) {
                    intent.setClass(getActivity(), NoticeCenterActivity.class);
                    startActivity(intent);
                } else {
                    getLogin();
                }
                break;
            case R.id.title_right:
                // 退出
                Global.token = null;
                SharedPreferences.Editor editor = userInfo.edit();
                editor.putString("token", "");
                // commit() writes synchronously, so the next onStart reads "" and takes the
                // logged-out branch.
                editor.commit();
                AccountInfo.getInstance().loadAccount().token = null;
                AccountInfo.getInstance().clearAccount();

                ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
                // Asks the pager's adapter for the page at position 2, the order page; its child
                // fragment manager holds the completed and to-complete order lists.
                Fragment orderFragment = (Fragment) (viewPager.getAdapter()).instantiateItem(viewPager, 2);
                FragmentManager manager = orderFragment.getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Either order list may never have been created, so each is removed only when its
                // Global reference is non-null.
                if (Global.completeFragment != null) {
                    transaction.remove(Global.completeFragment);
                }
                if (Global.toCompleteFragment != null) {
                    transaction.remove(Global.toCompleteFragment);
                }
                transaction.commit();
                // Resets the header to the same values as the logged-out branch of onStart. Here
                // the login prompt comes from a string resource, and the avatar goes back to the
                // default image.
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
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void onStart() {
        super.onStart();
        Log.d("123123", "MineFragment---onStart");
        // The preferences are read on every start, so a login or logout done in another activity
        // shows up when the user returns to this tab.
        userInfo = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        token = userInfo.getString("token", "");
        // Global.token is only overwritten when a token is stored; with none stored, Global.token
        // keeps whatever value it already had.
        if (!Utils.isEmpty(token)) {
            Global.token = token;
        }
        if (!TextUtils.isEmpty(token)) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(this);
            // The request is asynchronous. The cached AccountInfo values set just below are shown
            // first and are replaced when member/info answers.
            request("member/info");
            mLoginStatusTv.setText(AccountInfo.getInstance().loadAccount().nickname);
            mIntegral.setText(AccountInfo.getInstance().loadAccount().jifen);
            mBalance.setText(AccountInfo.getInstance().loadAccount().money);
            mNotice.setText(AccountInfo.getInstance().loadAccount().msg_new_count);
            mRedpaper.setText(AccountInfo.getInstance().loadAccount().hongbao_count);

            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(this);
        } else {
            mRightTv.setVisibility(View.GONE);
            mLoginStatusTv.setText("立即登录");
            mIntegral.setText("0分");
            mBalance.setText("0.00元");
            mNotice.setVisibility(View.GONE);
            mRedpaper.setText("0个");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Positions follow the order of titles set in initView.
        switch (position) {
            case 0:
                //待评价
                if (AccountInfo.getInstance().isLogin()) {
                    // Switches the pager to the order page, then shows the completed-orders
                    // fragment in order_frame, if one exists, so the list of orders to review is
                    // visible.
                    ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
                    viewPager.setCurrentItem(2);
                    Fragment orderFragment = (Fragment) (viewPager.getAdapter()).instantiateItem(viewPager, 2);
                    FragmentManager manager = orderFragment.getChildFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    if (Global.completeFragment != null) {
                        transaction.replace(R.id.order_frame, Global.completeFragment);
                    }
                    transaction.commit();
                    // The two tab buttons are looked up through the activity's view tree, so the
                    // order page's layout must already be attached.
                    Button order_complete = (Button) orderFragment.getActivity().findViewById(R.id.order_complete);
                    Button to_order_complete = (Button) orderFragment.getActivity().findViewById(R.id.order_to_complete);

                    // Restyles the two buttons so the completed tab looks selected: blue on the
                    // right, white on the left.
                    to_order_complete.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
                    order_complete.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
                    to_order_complete.setTextColor(getResources().getColor(R.color.theme_color));
                    order_complete.setTextColor(getResources().getColor(R.color.white));
                    // Padding is set after the backgrounds because assigning a new background
                    // drawable can change a view's padding.
                    order_complete.setPadding(40, 20, 40, 20);
                    to_order_complete.setPadding(40, 20, 40, 20);
                } else {
                    getLogin();
                }
                break;
            //收货地址
            case 1:
                if (AccountInfo.getInstance().isLogin()) {
                    intent.putExtra("type", "mine");
                    intent.setClass(getActivity(), AddressActivity.class);
                    startActivity(intent);
                } else {
                    getLogin();
                }
                break;
            //我的收藏
            case 2:
                if (AccountInfo.getInstance().isLogin()) {
                    intent.setClass(getActivity(), CollectActivity.class);
                    startActivity(intent);
                } else {
                    getLogin();
                }
                break;
            //积分商城
            case 3:
                // The points shop row is handled by MainActivity.instance, with no login check
                // here.
                MainActivity.instance.cc();
                break;
            //分享有奖
            case 4:
                if (AccountInfo.getInstance().isLogin()) {
                    intent.setClass(getActivity(), ShareAboutActivity.class);
                    startActivity(intent);
                } else {
                    getLogin();
                }
                break;
            // 关于
            case 5:
                // About and Help rows open without any login check.
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            // 帮助
            case 6:
                intent.setClass(getActivity(), HelpCenterActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Opens LoginActivity from every guarded action when no login is present; after the login
     * screen closes, onStart runs again and reloads the token.
     */
    private void getLogin() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
    }

    private void request(String api) {
        ApiModule.apiService().requestData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0", token,
                Global.city_id,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // The cookie string is captured from the first successful response only;
                        // later responses leave WaiMaiApplication.cookieStore unchanged.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils
                                    .getCookieString(response);
                        }

                        // An error value of "0" means success; the header fields are then
                        // overwritten with the fresh member data.
                        if (jhRepo.error.equals("0")) {
                            Log.e("++++++++++", "2222222");
                            mLoginStatusTv.setText(jhRepo.data.nickname);
                            mIntegral.setText(jhRepo.data.jifen);
                            mBalance.setText(jhRepo.data.money);
                            mNotice.setText(jhRepo.data.msg_new_count);
                            mRedpaper.setText(jhRepo.data.hongbao_count);
                            // The server's order_comment_count becomes the adapter tag, replacing
                            // the initial "1".
                            adapter.setTag(jhRepo.data.order_comment_count);
                            adapter.notifyDataSetChanged();
                            title_msg.setVisibility(View.VISIBLE);
                            // With no face value the default avatar is shown. Otherwise the face
                            // path is saved into the stored account and loaded from the image host
                            // under attachs/.
                            if (Utils.isEmpty(jhRepo.data.face)) {
                                mHandpic.setImageResource(R.mipmap.headimg);
                            } else {
                                Log.e("++++++++++", "33333333");
                                UserInfos userInfos = AccountInfo.getInstance().loadAccount();
                                userInfos.face = jhRepo.data.face;
                                AccountInfo.getInstance().saveAccount(userInfos);
                                Utils.displayImage("http://img.example/attachs/" + jhRepo.data.face, mHandpic);
                            }

                        } else {
                            // The callback can arrive after the fragment is detached, so the
                            // server's message toast is only shown while an activity is attached.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), jhRepo.message, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    // On failure nothing changes, and the cached values set in onStart stay on
                    // screen.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

    }

    /**
     * Returns the app's versionName from the package manager.
     */
    public String getVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;

            return version;

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, for example when no activity is attached, yields "0" instead of a
            // version name.
            return "0";
        }
    }
}
