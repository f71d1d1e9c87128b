/*
 * Runs the purchase of a single product passed in the launching Intent, letting the user pick one
 * of two payment methods and then creating an order on the server. OrderCreateTask stores the
 * server's reply in orderResult. The Alipay path then builds, signs and submits a payment string
 * on a worker thread and reports back through payHandler. The WeChat path hands a RequestMsg to
 * PayPlugin. Either a "9000" Alipay status or a "wxpay_success" broadcast starts OrderStatusTask,
 * which reuses orderResult and refreshes the cached user balance.
 */
package com.vellavik.dwzb.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.common.base.BaseActivity;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ApiUrls;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.RsaSigner;
import com.vellavik.dwzb.model.OrderResultModel;
import com.vellavik.dwzb.model.OrderStatusModel;
import com.vellavik.dwzb.model.PayProductModel;
import com.vellavik.dwzb.model.PayResult;
import com.vellavik.dwzb.model.ResultModel;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds this activity so the anonymous Handler, the Runnable and the inner tasks can pass it
	 * wherever a Context or Activity is needed.
	 */
	private OrderActivity activity;

	private PayProductModel product;
	private TextView accountText;
	private TextView orderText;
	private TextView moneyText;
	private LinearLayout payType1Layout;
	private LinearLayout payType2Layout;
	private Button confirmButton;
	private Button alipayRadio;
	private Button weixinRadio;
	private ImageView backButton;

	/**
	 * Read by both tasks when they run, so the status query uses whichever method is selected at
	 * that moment, not necessarily the one the order was created with.
	 */
	private String payType = "";

	private WxPaySuccessReceiver wxPayReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.activity = this;

		// fillData and both tasks dereference product, so the activity needs a "product" extra to
		// start.
		product = (PayProductModel) getIntent().getSerializableExtra("product");
		
		wxPayReceiver = new WxPaySuccessReceiver();

		setContentView(R.layout.activity_order);

		initViews();
		fillData();
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter("wxpay_success");
		registerReceiver(wxPayReceiver, filter);

		// Alipay stays the selected method until the user taps the second layout.
		payType = ServerApi.payAlipay;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wxPayReceiver);
	}
	
	private void initViews() {
		accountText = (TextView) findViewById(R.id.account);
		orderText = (TextView) findViewById(R.id.order);
		moneyText = (TextView) findViewById(R.id.money);

		payType1Layout = (LinearLayout) findViewById(R.id.btn_paytype1);
		payType2Layout = (LinearLayout) findViewById(R.id.btn_paytype2);

		confirmButton = (Button) findViewById(R.id.btn_confirm);
		alipayRadio = (Button) findViewById(R.id.radio1);
		weixinRadio = (Button) findViewById(R.id.radio2);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		confirmButton.setOnClickListener(this);
		payType1Layout.setOnClickListener(this);
		payType2Layout.setOnClickListener(this);
	}

	private void fillData() {
		// App.currentUser must already be set when this screen opens.
		accountText.setText(App.currentUser.getNickname());
		orderText.setText(product.getPayName());
		// For example, a price of 6 is shown as "6元".
		moneyText.setText(product.getPrice() + "元");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_paytype1:
			// 支付宝支付
			alipayRadio.setBackgroundResource(R.drawable.radio_pay_selected);
			weixinRadio.setBackgroundResource(R.drawable.radio_pay_normal);

			payType = ServerApi.payAlipay;
			break;
		case R.id.btn_paytype2:
			alipayRadio.setBackgroundResource(R.drawable.radio_pay_normal);
			weixinRadio.setBackgroundResource(R.drawable.radio_pay_selected);

			payType = ServerApi.payWeixin;
			break;
		// Each tap starts a new, independent order request; nothing prevents a second tap from
		// creating another order.
		case R.id.btn_confirm:
			new OrderCreateTask().execute();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				/*
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					// 查询订单接口
					new OrderStatusTask().execute();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就判断为支付失败
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Needs orderResult to hold a successful create response, because the partner, seller, order
	 * id and key are all read from it.
	 */
	public void payWithAlipay(String title, String description, String price) {
		String orderInfo = buildAlipayParams(title, description, price);

		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ signType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Written by OrderCreateTask on a background thread and read by buildAlipayParams, sign and
	 * OrderStatusTask; it is null until the first create call returns.
	 */
	private ResultModel<OrderResultModel> orderResult = null;

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String buildAlipayParams(String title, String description,
			String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "" + "\"" + orderResult.getResult().getPARTNER() + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "" + "\"" + orderResult.getResult().getSELLER() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "" + "\"" + orderResult.getResult().getOrderId() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + title + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + description + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url="
				+ "\""
				+ ApiUrls.serverAddress
				+ "/pay/android_ios_alipay_notify_url.shtml"
				+ "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each value is wrapped in double quotes and joined with &. For example, a price string
		// "6" contributes &total_fee="6", and the order id comes from the server response.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// The private key used for signing comes from the order-create response, not from the app.
		return RsaSigner.sign(content, orderResult.getResult().getRSA_PRIVATE());
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String signType() {
		return "sign_type=\"RSA\"";
	}

	class OrderCreateTask extends AsyncTask<String, Integer, ResultModel<OrderResultModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showWaitDialog("正在获取数据，请稍候......", true);
		}

		@Override
		protected ResultModel<OrderResultModel> doInBackground(String... params) {
			try {
				// Id and price are turned into strings by concatenating them with "".
				orderResult = ServerApi.payOrder("" + product.getId(),
						"" + product.getPrice(), payType);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If the call throws, orderResult keeps its earlier value, which is null on a first
			// attempt, and that value is returned.
			return orderResult;
		}

		@Override
		protected void onPostExecute(ResultModel<OrderResultModel> model) {
			super.onPostExecute(model);

			closeWaitDialog();

			// A null result only closes the dialog; the user gets no message.
			if (model == null) {
				return;
			}

			// 支付宝支付
			if (model.getErrorCode() == 200
					&& "alipay".equals(payType)) {
				payWithAlipay(product.getPayName(), product.getPayDesc(), ""
						+ product.getPrice());
			}
			// 微信支付
			else if (model.getErrorCode() == 200
					&& "weixin".equals(payType)) {
				
				// The token_id and out_trade_no come from this create response;
				// WxPaySuccessReceiver handles the "wxpay_success" broadcast afterwards.
				RequestMsg msg = new RequestMsg();
				msg.setMoney(product.getPrice());
				msg.setTokenId(model.getResult().getToken_id());
				msg.setOutTradeNo(model.getResult().getOut_trade_no());
				msg.setAppId("YOUR_WX_APP_ID");
				msg.setTradeType(MainApplication.WX_APP_TYPE);
				
				PayPlugin.unifiedAppPay(activity, msg);
			}
		}
	}

	// 查询订单状态，支付宝支付成功后或收到微信支付成功广播时触发
	class OrderStatusTask extends AsyncTask<String, Integer, ResultModel<OrderStatusModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showWaitDialog("正在获取数据，请稍候......", true);
		}

		@Override
		protected ResultModel<OrderStatusModel> doInBackground(String... params) {
			ResultModel<OrderStatusModel> model = null;
			try {
				// Relies on orderResult from the last OrderCreateTask; if that is null, the
				// exception is caught here and null is returned.
				model = ServerApi
						.fetchOrderStatus("" + orderResult.getResult().getOrderId(), payType);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return model;
		}

		@Override
		protected void onPostExecute(ResultModel<OrderStatusModel> model) {
			super.onPostExecute(model);

			// Only a 200 response updates the cached balance; anything else is ignored, and the
			// dialog closes in both cases.
			if (model != null
					&& model.getErrorCode() == 200) {
				// 更新用户余额
				App.currentUser.setRed_joker_money(model.getResult().getUser()
						.getRed_joker_money());
			}

			closeWaitDialog();
		}
	}

	class WxPaySuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the "wxpay_success" action starts a status query; the Intent's
			// contents are not read.
			new OrderStatusTask().execute();
		}
	}
}
