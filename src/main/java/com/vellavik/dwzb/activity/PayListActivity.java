/*
 * Runs a recharge screen: it loads purchasable products from the server, shows them in a list,
 * creates a server order for a tapped product and then starts either an Alipay payment or a WeChat
 * app payment. The order reply is kept in a shared field that later builds and signs the Alipay
 * request and supplies the order id for the status check. Payment success reaches the screen in
 * one of two ways: the Alipay result is posted to a main-thread handler, and WeChat success
 * arrives as a "wxpay_success" broadcast. Each then runs an order status query that refreshes the
 * user's stored balance.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.vellavik.dwzb.model.PayProductListModel;
import com.vellavik.dwzb.model.PayProductModel;
import com.vellavik.dwzb.model.PayResult;
import com.vellavik.dwzb.model.ResultModel;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PayListActivity extends BaseActivity {

	/**
	 * Set to this in onCreate so anonymous listeners, the handler and inner tasks can reach the
	 * activity for toasts and inflation.
	 */
	private PayListActivity activity;
	
	private ListView listView;
	private Button payButton;
	private ImageView backButton;
	private TextView balanceText, accountText, priceText;
	private ProductAdapter adapter;
	private List<PayProductModel> productList;
	
	private TextView wxpayButton;
	private TextView alipayButton;
	/**
	 * Holds the provider the next order is created for; it is sent to the server and later decides
	 * which payment branch runs.
	 */
	private String paymentType = ServerApi.payAlipay;
	
	private PayProductModel selectedProduct;
	private PayResultReceiver resultReceiver;
	
	/**
	 * Written by PayOrderTask and read by buildPayParams, signOrder and OrderStatusTask, so those
	 * must not run before an order request has completed.
	 */
	private ResultModel<OrderResultModel> orderResult = null;
	
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; startAlipay's worker thread posts the raw Alipay result
			// string with that code, which brings the result back to the main thread for toasts.
			switch (msg.what) {
				case 1: {
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(activity, "支付成功", android.widget.Toast.LENGTH_SHORT).show();
						// 用户信息
						OrderStatusTask orderStatusTask = new OrderStatusTask();
						orderStatusTask.execute();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

						}
					}
					break;
				}
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		resultReceiver = new PayResultReceiver();
		IntentFilter filter = new IntentFilter("wxpay_success");
		// Registered before the views exist so a WeChat success broadcast can trigger the status
		// query; it is unregistered in onDestroy.
		registerReceiver(resultReceiver, filter);
		setContentView(R.layout.activity_paylist);
		
		// initViews must run before loadData, because loadData attaches listeners to views that
		// initViews looks up.
		initViews();
		loadData();
	}
	
	private void initViews() {
		this.listView = (ListView) findViewById(R.id.listView);
		this.accountText = (TextView) findViewById(R.id.account);
		
		this.wxpayButton = (TextView) findViewById(R.id.wxpay);
		// This WeChat preselection is replaced a few lines below, where Alipay becomes the
		// default.
		wxpayButton.setSelected(true);
		wxpayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				paymentType = ServerApi.payWeixin;
				wxpayButton.setSelected(true);
				alipayButton.setSelected(false);
			}
		});
		this.alipayButton = (TextView) findViewById(R.id.alipay);
		alipayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				paymentType = ServerApi.payAlipay;
				wxpayButton.setSelected(false);
				alipayButton.setSelected(true);
			}
		});
		
		paymentType = ServerApi.payAlipay;
		wxpayButton.setSelected(false);
		alipayButton.setSelected(true);
		
		this.backButton = (ImageView) findViewById(R.id.btn_back);
		this.payButton = (Button) findViewById(R.id.btn_pay);
		
		this.balanceText = (TextView) findViewById(R.id.balance);
		this.priceText = (TextView) findViewById(R.id.price);
		
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing until a product is selected, which first happens when the product
				// list loads.
				if(selectedProduct != null){
					Intent intent = new Intent(PayListActivity.this, OrderActivity.class);
					intent.putExtra("product", selectedProduct);
					startActivity(intent);
				}
			}
		});
	}
	
	private void loadData() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		accountText.setText(App.currentUser.getNickname());
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Position indexes productList directly, because the adapter shows that list in
				// the same order.
				selectedProduct = productList.get(position);
				priceText.setText(selectedProduct.getPrice() + "元");
				// Redraws the rows after the selection changes.
				adapter.notifyDataSetChanged();
			}
		});
		
		// String concatenation turns the numeric balance into text.
		balanceText.setText("" + App.currentUser.getRed_joker_money());

		ProductListTask roomsTask = new ProductListTask();
		roomsTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(resultReceiver);
	}
	
	public void startAlipay(String name, String desc, String price) {
		String orderInfo = buildPayParams(name, desc, price);
		// The RSA signature covers exactly the orderInfo string, so no parameter may be added to
		// orderInfo after this point.
		String signType = signOrder(orderInfo);
		try {
			// UTF-8 is always supported in Java, so the catch branch is not expected to run; if it
			// did, the signature would be used unencoded.
			signType = URLEncoder.encode(signType, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Example: with orderInfo partner="P"&...&return_url="m.alipay.com", payInfo gets
		// &sign="<encoded signature>"&sign_type="RSA" appended, with the unsigned sign_type coming
		// last.
		final String payInfo = orderInfo + "&sign=\"" + signType + "\"&"
				+ signType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayListActivity.this);
				// PayTask.pay blocks until the Alipay flow ends, which is why it runs on a
				// separate thread and hands its result to payHandler.
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		new Thread(payRunnable).start();
	}
	
	private String buildPayParams(String name, String desc, String price) {
		// Partner, seller and order id come from the server's order reply, so orderResult must
		// already hold a result.
		String orderInfo = "partner=" + "\"" + orderResult.getResult().getPARTNER() + "\"";
		orderInfo += "&seller_id=" + "\"" + orderResult.getResult().getSELLER() + "\"";

		// The server's order id serves as the merchant trade number, which OrderStatusTask queries
		// later.
		orderInfo += "&out_trade_no=" + "\"" + orderResult.getResult().getOrderId() + "\"";
		orderInfo += "&subject=" + "\"" + name + "\"";
		orderInfo += "&body=" + "\"" + desc + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + ApiUrls.serverAddress
				+ "/pay/android_ios_alipay_notify_url.shtml" + "\"";
		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付成功跳转页面地址，固定值
		orderInfo += "&return_url=\"m.alipay.com" + "\"";
		return orderInfo;
	}
	private String signType() {
		String signType = "sign_type=\"RSA\"";
		return signType;
	}
	private String signOrder(String orderInfo) {
		// The private key used for signing comes from the order reply, not from local storage.
		return RsaSigner.sign(orderInfo, orderResult.getResult().getRSA_PRIVATE());
	}
	
	/**
	 * Runs when a row's price is tapped: it asks the server for an order for selectedProduct, then
	 * starts the payment that matches paymentType.
	 */
	class PayOrderTask extends AsyncTask<String, Void, ResultModel<OrderResultModel>> {
		
		@Override
		protected ResultModel<OrderResultModel> doInBackground(String... urls) {
			return runInBackground(urls);
		}

		@Override
		protected void onPostExecute(ResultModel<OrderResultModel> result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaitDialog("正在获取数据，请稍候......", true);
		}
		
		protected ResultModel<OrderResultModel> runInBackground(String... urls) {
			try {
				// The result is stored in the shared field as well as returned. If the call
				// throws, the field keeps whatever order it held before, and that value is what
				// gets returned.
				orderResult = ServerApi.payOrder("" + selectedProduct.getId(), "" + selectedProduct.getPrice(), paymentType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return orderResult;
		}

		protected void handleResult(ResultModel<OrderResultModel> result) {
			super.onPostExecute(result);
			closeWaitDialog();
			// A null result means no order was ever obtained; the wait dialog is already closed,
			// so the screen simply returns to idle.
			if (result == null) {
				return;
			}
			// The branch is chosen by comparing paymentType with the literal strings "alipay" and
			// "weixin"; any other value, or a code other than 200, starts no payment.
			if (result.getErrorCode() == 200 && "alipay".equals(paymentType)) {
				// 支付宝支付
				startAlipay(selectedProduct.getPayName(), selectedProduct.getPayDesc(), "" + selectedProduct.getPrice());
			} else if (result.getErrorCode() == 200 && "weixin".equals(paymentType)) {
				// 微信支付
				RequestMsg msg = new RequestMsg();
	            // The WeChat request carries the token id and trade number from the same order
	            // reply that Alipay would use.
	            msg.setMoney(selectedProduct.getPrice());
				msg.setTokenId(result.getResult().getToken_id());
				msg.setOutTradeNo(result.getResult().getOut_trade_no());
				msg.setAppId("YOUR_WX_APP_ID");															// 微信AppID
				msg.setTradeType(MainApplication.WX_APP_TYPE);    										// 微信app 指定固定值
				PayPlugin.unifiedAppPay(PayListActivity.this, msg);										// 发起微信app支付
			}
		}
	}
	
	/**
	 * Any broadcast matching the "wxpay_success" filter starts a status check for the current
	 * orderResult.
	 */
	class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			OrderStatusTask orderStatusTask = new OrderStatusTask();
			orderStatusTask.execute();
		}
	}
	
	/**
	 * Asks the server for the current order's status after a payment success, then copies the
	 * returned balance into the shared user object.
	 */
	class OrderStatusTask extends AsyncTask<String, Void, ResultModel<OrderStatusModel>> {
		
		@Override
		protected ResultModel<OrderStatusModel> doInBackground(String... urls) {
			return runInBackground(urls);
		}

		@Override
		protected void onPostExecute(ResultModel<OrderStatusModel> result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaitDialog("正在获取数据，请稍候......", true);
		}
		
		protected ResultModel<OrderStatusModel> runInBackground(String... urls) {
			ResultModel<OrderStatusModel> result = null;
			try {
				// A NullPointerException when orderResult has no order is caught here, and the
				// task then reports a null result.
				result = ServerApi.fetchOrderStatus("" + orderResult.getResult().getOrderId(), paymentType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResult(ResultModel<OrderStatusModel> result) {
			super.onPostExecute(result);
			if (result != null && result.getErrorCode() == 200) {
				// Only App.currentUser is updated here; the balance text on screen is set just
				// once, in loadData.
				App.currentUser.setRed_joker_money(result.getResult().getUser().getRed_joker_money());
			}
			// The dialog is closed after the balance update, and also when the query failed.
			closeWaitDialog();
		}
	}

	class ProductListTask extends AsyncTask<String, Void, ResultModel<PayProductListModel>> {
		
		@Override
		protected ResultModel<PayProductListModel> doInBackground(String... urls) {
			return runInBackground(urls);
		}

		@Override
		protected void onPostExecute(ResultModel<PayProductListModel> result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected ResultModel<PayProductListModel> runInBackground(String... urls) {
			ResultModel<PayProductListModel> result = null;
			try {
				result = ServerApi.fetchProductList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResult(ResultModel<PayProductListModel> result) {
			super.onPostExecute(result);
			if (result != null && result.getErrorCode() == 200) {
				productList = result.getResult().getPayProductList();

				// At least one product is assumed: get(0) on an empty list throws
				// IndexOutOfBoundsException. The first product becomes the default selection for
				// the pay button.
				selectedProduct = productList.get(0);
				priceText.setText(selectedProduct.getPrice()+"元");
				
				// The adapter is created only after productList is set, so getCount never sees a
				// null list.
				adapter = new ProductAdapter();
				listView.setAdapter(adapter);
			} else {
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(activity, "获取数据失败", 0).show();
			}
		}
	}
	
	class ProductAdapter extends BaseAdapter {

		@Override
		public Object getItem(int arg0) {
			return getProduct(arg0);
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		public PayProductModel getProduct(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; the click handlers use position rather than the id.
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// Recycled row views are reused, so every field is set again below for the current
			// position.
			if(view == null){
				LayoutInflater inflater = activity.getLayoutInflater();
				view = inflater.inflate(R.layout.item_pay, null);
			}
			
			PayProductModel product = getProduct(position);
			
			TextView nameText = (TextView) view.findViewById(R.id.name);
			TextView priceText = (TextView) view.findViewById(R.id.price);
			view.findViewById(R.id.adapter_ishot);
			nameText.setText(product.getPayName());
			priceText.setText("￥" + product.getPrice());
			// A listener is attached on each bind, so a reused row calls with its current
			// position. Tapping the price selects that product and starts the order flow at once,
			// without the pay button.
			priceText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedProduct = productList.get(position);
					new PayOrderTask().execute();
				}
			});
			product.getRecommendFlag();
			
			return view;
		}
	}
}
