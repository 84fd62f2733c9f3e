/*
 * Lets the user pay for a run-errand order with one of three methods, each listed with an icon.
 * onCreate picks the amount from the intent extras and reads the order id, and initView then fills
 * the header and the method list. When the pay button is pressed, Global.position decides the
 * route. A value of 0 shows a prompt, while 1 and 2 hand the amount to the inherited
 * RunPayActivity.pay with that number as the type. Any other value asks the server to start a
 * balance payment, which a dialog then completes. Each successful route closes the page.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.OrderPayAdapter;
import com.raldebex.waimai.dialog.PayBalanceDialog;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.RunPay;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 跑腿订单支付页面
 */
    public class RunOrderPayActivity extends RunPayActivity implements View.OnClickListener{

    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mDiscountTv;
    private TextView mOrderidTv;
    ListView mListView;
    Button mPayBtn;
    String[] infos = new String [3];
    /**
     * The icons line up by index with infos: Alipay, WeChat, then balance.
     */
    int imags[]=new int[]{R.mipmap.icon_zhifubao,R.mipmap.icon_wechat,R.mipmap.icon_pay_balance}; // 图片ID
    OrderPayAdapter orderPayAdapter;
    String paotui_id;
    /**
     * Order amount that is shown and paid. It is read as a double and narrowed to the float tmoney
     * at pay time.
     */
    double total_price;
    float tmoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpay);
        Intent i = getIntent();
        String type =i.getExtras().getString("type");
        System.out.println("type ="+type+"????????????");


        // The type extra must be present. "total" reads total_price, any other value reads
        // extra_price, and a missing amount key gives the Bundle default of 0.0.
        if(type.equals("total")){
             total_price=i.getExtras().getDouble("total_price");
            System.out.println("total_price   "+total_price+"????????????");
        }else {
             total_price=i.getExtras().getDouble("extra_price");
            System.out.println("total_price   "+total_price+"????????????");
        }



        paotui_id=i.getExtras().getString("paotui_id");

        initView();
    }

    private void initView() {
        infos[0]=getString(R.string.支付宝);
        infos[1]=getString(R.string.微信);
        infos[2]=getString(R.string.pay余额);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mDiscountTv = (TextView)findViewById(R.id.order_pay_discount);
        mOrderidTv = (TextView)findViewById(R.id.order_pay_orderid);
        mListView = (ListView)findViewById(R.id.order_pay_listview);
        mPayBtn = (Button)findViewById(R.id.order_pay_btn);
        mTitleTv.setText(getString(R.string.订单支付));
        // The order number label is built by plain concatenation, for example the 订单编号 text
        // followed by the paotui_id from the extras.
        mOrderidTv.setText(getString(R.string.订单编号)+paotui_id);
        mDiscountTv.setText("¥"+total_price);
        // This second setText replaces the 订单支付 title set a few lines above.
        mTitleTv.setText(getString(R.string.支付订单));
        orderPayAdapter = new OrderPayAdapter(RunOrderPayActivity.this,infos);
        orderPayAdapter.setImags(imags);
        mListView.setAdapter(orderPayAdapter);
        mBackIv.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.order_pay_btn:

                if (Global.position==0){
                    Toast.makeText(this, getString(R.string.选择支付方式), Toast.LENGTH_SHORT).show();
                }else if(Global.position==1){
                    // Converting through the decimal string turns the double into the float that
                    // Pay takes, for example 12.5 becomes "12.5" and then 12.5f.
                    tmoney = Utils.toFloat(""+total_price);
                    Pay(tmoney,1);
                }else if(Global.position==2){
                    tmoney = Utils.toFloat(""+total_price);
                    Pay(tmoney,2);
                }else{
                    // A balance payment first needs a trade created on the server, so request
                    // sends paotui_id with code "money" instead of calling Pay.
                    request("payment/paotui",paotui_id,"money");//pay余额支付
                }
                break;
        }
    }
    /**
     * Only a success sets Global.SHOPCART_REFRESH and closes the page. On failure the user stays
     * here and can choose again.
     */
    private void Pay(float tmoney,int type){
        System.out.println("paotui_id="+paotui_id);
        pay(paotui_id, tmoney, type, new RunPay.OnPayListener() {
            @Override
            public void onFinish(boolean success) {
                if(success){
                    Global.SHOPCART_REFRESH = true;
                    finish();
                }
            }
        });
    }

    /**
     * Posts {"paotui_id": order_id, "code": code} as the JSON body string. A JSONException is only
     * logged, so the request is still sent with whatever the object holds.
     */
    private void request(String api,String order_id,String code){
        JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id",order_id);
            obj.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",Global.token,Global.city_id,str,new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // The cookie string is saved only the first time, when none is stored yet.
                if(WaiMaiApplication.cookieStore==null){
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                // Error "0" means the trade was created, and its trade_no and amount open
                // PayBalanceDialog, which finishes this page only when it reports success. Any
                // other error shows the server's message.
                if (jhRepo.error.equals("0")){
                    PayBalanceDialog payBalanceDialog = new PayBalanceDialog(RunOrderPayActivity.this,jhRepo.data.trade_no,""+jhRepo.data.amount, new PayBalanceDialog.OnPayListener() {
                        @Override
                        public void onFinish(boolean success) {
                            if (success){
                                Toast.makeText(RunOrderPayActivity.this, getString(R.string.余额支付成功), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                    payBalanceDialog.show();
                }else {
                    Toast.makeText(getApplicationContext(), jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure is logged and its message shown to the user.
                Log.e("++++RetrofitError+++", "" + error);
                Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
