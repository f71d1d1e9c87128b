/*
 * Wraps each backend endpoint of the live-streaming client as a synchronous static call that
 * returns once the reply string is in hand. Each call builds a list of form name-value pairs and
 * posts it with a new HttpPostClient to ApiUrls.serverAddress, or to ApiUrls.apiHost for the
 * payment and lottery calls. JsonUtil, given a Gson TypeToken, then turns the JSON reply into a
 * ResultModel. Every method except fetchLoginServer first adds its own fields and then calls
 * addCommonParams. That helper appends identity, client, platform, version, channel and package
 * fields only when hasParam finds no field with the same name, so values set earlier win. A null
 * or empty reply raises an Exception with one fixed message, and errors from the client, the
 * parser or the package manager pass on to the caller.
 */
package com.vellavik.dwzb.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.common.util.Constant;
import com.google.gson.reflect.TypeToken;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.JsonUtil;
import com.vellavik.dwzb.model.AccountInfo;
import com.vellavik.dwzb.model.AdvModel;
import com.vellavik.dwzb.model.AllRankModel;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.BuySofaModel;
import com.vellavik.dwzb.model.ChannelListModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.FocusResponse;
import com.vellavik.dwzb.model.FollowedResponse;
import com.vellavik.dwzb.model.GiftListModel;
import com.vellavik.dwzb.model.GiftTokenModel;
import com.vellavik.dwzb.model.GuardlistModel;
import com.vellavik.dwzb.model.HistoryResponse;
import com.vellavik.dwzb.model.IndexModel;
import com.vellavik.dwzb.model.LoginServerModel;
import com.vellavik.dwzb.model.NoticeInfo;
import com.vellavik.dwzb.model.OnlinelistModel;
import com.vellavik.dwzb.model.OrderResultModel;
import com.vellavik.dwzb.model.OrderStatusModel;
import com.vellavik.dwzb.model.PayProductListModel;
import com.vellavik.dwzb.model.PlatformCheckResponse;
import com.vellavik.dwzb.model.PrizesResult;
import com.vellavik.dwzb.model.PrizesSuperResult;
import com.vellavik.dwzb.model.RankIndexResponse;
import com.vellavik.dwzb.model.RankRicherResponse;
import com.vellavik.dwzb.model.RankStarResponse;
import com.vellavik.dwzb.model.RefreshAnchorRoomModel;
import com.vellavik.dwzb.model.ResetPwdRsp;
import com.vellavik.dwzb.model.RespLoginInfo;
import com.vellavik.dwzb.model.RespUserInfo;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SearchSuggestInfo;
import com.vellavik.dwzb.model.SquareListModel;
import com.vellavik.dwzb.model.SubjectModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.model.TaskResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and each method builds its own client and parameter list, so concurrent
 * calls share only the two payment labels below.
 */
public class ServerApi {

	/**
	 * Payment method labels. They are public and not final, so any code in the process can
	 * reassign them, and every later reader sees the new value.
	 */
	public static String payWeixin = "weixin";// 微信支付
	public static String payAlipay = "alipay"; // 支付宝支付

	// 获取服务器地址
	public static ResultModel<LoginServerModel> fetchLoginServer(Context context) throws Exception {
		// Unlike the other calls, this one skips addCommonParams and reads everything from the
		// given context. It sends build, SIM, device, network and push details together with the
		// same identity, version, channel and package fields that addCommonParams would otherwise
		// add.
		HttpPostClient client = new HttpPostClient();
		// The capacity of 32 only presizes the list; the 23 fields added below fit without the
		// list growing.
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("product_name", "DWZB"));
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("system_version", android.os.Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("package_name", context.getPackageName()));
		params.add(new BasicNameValuePair("client_identity", DisplayOptions.getClientIdentity(context)));
		params.add(new BasicNameValuePair("identity", Constant.getIdentity()));
		params.add(new BasicNameValuePair("cpuid", android.os.Build.CPU_ABI));
		params.add(new BasicNameValuePair("imsi", DisplayOptions.getImsi(context)));
		params.add(new BasicNameValuePair("imei", DisplayOptions.getImei(context)));
		params.add(new BasicNameValuePair("telnum", DisplayOptions.getTelNum(context)));
		params.add(new BasicNameValuePair("simnum", DisplayOptions.getSimNum(context)));
		// dpi here, and root and cputype below, are sent as fixed values rather than being read
		// from the device.
		params.add(new BasicNameValuePair("dpi", "0"));
		params.add(new BasicNameValuePair("device", android.os.Build.MODEL));
		params.add(new BasicNameValuePair("manufacturer", android.os.Build.MANUFACTURER));
		// getPackageInfo throws NameNotFoundException if the package cannot be resolved. Because
		// this method declares throws Exception, the error reaches the caller instead of being
		// printed and swallowed as in addCommonParams.
		params.add(new BasicNameValuePair("client_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
		// channel_id comes from the application's manifest meta-data. Bundle.getInt returns 0 when
		// the key is absent, so a build without the entry reports channel 0.
		int channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("channel_id");
		params.add(new BasicNameValuePair("channel_id", channel + ""));
		params.add(new BasicNameValuePair("root", "0"));
		params.add(new BasicNameValuePair("cputype", ""));
		params.add(new BasicNameValuePair("mac", DisplayOptions.getMac(context)));
		// Every case where isWifi returns false, including no connection at all, is reported as
		// gprs.
		params.add(new BasicNameValuePair("nettype", DisplayOptions.isWifi(context) ? "wifi" : "gprs"));
		params.add(new BasicNameValuePair("netoperator", DisplayOptions.getNetOperator(context)));
		params.add(new BasicNameValuePair("token", Constant.getBaiduPushId()));

		// Unlike the pay and lottery calls, this request goes to serverAddress, the same host used
		// by most of the methods below.
		String result = client.post(ApiUrls.serverAddress + "/home/loginServer.shtml", params);

		// post may hand back null or an empty string. Both become a checked Exception, so an empty
		// body is never passed to the JSON parser. Every request in this class ends with this same
		// guard.
		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds a
		// LoginServerModel inside the ResultModel. Passing a bare ResultModel.class would leave
		// the payload untyped.
		ResultModel<LoginServerModel> resp = (ResultModel<LoginServerModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<LoginServerModel>>() {
		}.getType());
		return resp;
	}

	public static ResultModel<IndexModel> fetchIndexList() throws Exception {
		// Home page request. It is the only method that post-processes the reply beyond a single
		// Gson pass.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		// No endpoint-specific fields are added, so the request carries only the common ones.
		addCommonParams(params);
		String result = client.post(ApiUrls.serverAddress + "/home/indexList.shtml", params);
		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// First pass: Gson maps the whole reply. Each banner's object field, however, has a
		// concrete type that depends on its sibling type field, so the second pass below fills it
		// in.
		ResultModel<IndexModel> resp = (ResultModel<IndexModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<IndexModel>>() {
		}.getType());

		// Second pass: the same text is parsed again with org.json to read each banner's type tag.
		// A reply that lacks result or result.bannerList throws JSONException here, after the
		// first pass has already succeeded.
		JSONObject object = new JSONObject(result);
		JSONArray array = object.getJSONObject("result").getJSONArray("bannerList");

		// Index i addresses both the raw JSON array and the list Gson produced, so the two must
		// have the same order and length. If the parsed list were shorter, get(i) would throw
		// IndexOutOfBoundsException.
		for (int i = 0; i < array.length(); i++) {
			JSONObject childObject = array.getJSONObject(i);
			String type = childObject.getString("type");
			// In Android's org.json, getString on a nested object returns that object's JSON text.
			// The branches below then deserialise that text a second time as the concrete model.
			String objectJson = childObject.getString("object");

			// Example: a banner whose type is live gets an AnchorRoomModel as its custom object,
			// and one whose type is adv gets an AdvModel. Any other tag leaves the custom object
			// as Gson left it.
			if ("adv".equals(type)) {
				resp.getResult().getBannerList().get(i).setCustomObject(JsonUtil.fromJson(objectJson, new TypeToken<AdvModel>() {
				}.getType()));
			} else if ("live".equals(type)) {
				resp.getResult().getBannerList().get(i).setCustomObject(JsonUtil.fromJson(objectJson, new TypeToken<AnchorRoomModel>() {
				}.getType()));
			} else if ("subject".equals(type)) {
				resp.getResult().getBannerList().get(i).setCustomObject(JsonUtil.fromJson(objectJson, new TypeToken<SubjectModel>() {
				}.getType()));
			}
		}

		// Any exception in the second pass aborts the whole call, so callers never receive a
		// half-enriched model.
		return resp;
	}

	// 进入主播房间
	public static ResultModel<EnterAnchorRoomModel> enterAnchorRoom(String id) throws Exception {
		// Entering a room sends only room_id plus the common fields.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", id));
		addCommonParams(params);
		String result = client.post(ApiUrls.serverAddress + "/live/enterAnchorRoom.shtml", params);
		// The raw reply is logged at error level before the null check, so a null reply is logged
		// as the text null before the exception is raised.
		Log.e("trace", "result --------------------进入房间:" + result);
		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}
		// enterAnchorRoom and fetchPrizeTypeList both use EnterAnchorRoomModel as their reply
		// type.
		ResultModel<EnterAnchorRoomModel> resp = (ResultModel<EnterAnchorRoomModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<EnterAnchorRoomModel>>() {
		}.getType());
		return resp;
	}

	// 获取栏目列表信息
	public static ResultModel<ChannelListModel> fetchChannelList(int columnId, int pageIdx) throws Exception {
		// Channel listing for one column and page.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		// The int columnId is sent under the key channelid. fetchSquareList sends the same kind of
		// argument as column_id, so each endpoint keeps its own key spelling as written.
		params.add(new BasicNameValuePair("channelid", columnId + ""));
		// pageIdx is sent unchanged. The method does not clamp it, so paging bounds are left to
		// the server.
		params.add(new BasicNameValuePair("pageIdx", pageIdx + ""));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/home/channelList.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<ChannelListModel> resp = (ResultModel<ChannelListModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<ChannelListModel>>() {
		}.getType());
		return resp;
	}

	// 获取广场列表信息
	public static ResultModel<SquareListModel> fetchSquareList(int columnId, int pageIdx) throws Exception {
		// The request has the same shape as fetchChannelList apart from the key column_id and the
		// path.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("column_id", columnId + ""));
		params.add(new BasicNameValuePair("pageIdx", pageIdx + ""));
		addCommonParams(params);

		// The square list reply type is SquareListModel rather than ChannelListModel, even though
		// the request fields match.
		String result = client.post(ApiUrls.serverAddress + "/home/squareList.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<SquareListModel> resp = (ResultModel<SquareListModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<SquareListModel>>() {
		}.getType());
		return resp;
	}

	// 获取礼物列表
	public static ResultModel<GiftListModel> fetchGiftList() throws Exception {
		// Gift catalogue request. Only the common fields are sent, so nothing in it names a room.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/giftList.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<GiftListModel> resp = (ResultModel<GiftListModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<GiftListModel>>() {
		}.getType());
		return resp;
	}

	// 离开主播房间
	public static void leaveAnchorRoom(String roomId, Long duration) throws Exception {
		// Reports the end of a room visit together with how long it lasted.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		// duration is a boxed Long. String concatenation turns a null into the text null rather
		// than throwing.
		params.add(new BasicNameValuePair("duration", duration + ""));
		addCommonParams(params);

		// The reply is checked only for presence and then dropped. The method returns nothing, so
		// any status inside the body does not reach the caller.
		String result = client.post(ApiUrls.serverAddress + "/live/leaveAnchorRoom.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}
	}

	// 刷新主播房间
	public static ResultModel<RefreshAnchorRoomModel> refreshAnchorRoom(String roomId) throws Exception {
		// Polls fresh data for one room. It reads the reply into RefreshAnchorRoomModel rather
		// than the model enterAnchorRoom returns.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		addCommonParams(params);

		// The path ends in refreshAnchorRoomData, which differs from the method name.
		String result = client.post(ApiUrls.serverAddress + "/live/refreshAnchorRoomData.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RefreshAnchorRoomModel> resp = (ResultModel<RefreshAnchorRoomModel>) JsonUtil.fromJson(result,
				new TypeToken<ResultModel<RefreshAnchorRoomModel>>() {
				}.getType());
		return resp;
	}

	// 抢占沙发
	public static ResultModel<BuySofaModel> seatSofa(String roomId, String index) throws Exception {
		// Asks to occupy one sofa slot in a room.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		// index is passed through as a string. The method does not check it against the number of
		// seats.
		params.add(new BasicNameValuePair("index", index));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/seatSofa.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<BuySofaModel> resp = (ResultModel<BuySofaModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<BuySofaModel>>() {
		}.getType());
		return resp;
	}

	// 获取沙发
	public static ResultModel<BuySofaModel> fetchSofa(String roomId) throws Exception {
		// Reads the sofa state of a room with only room_id.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/sofa.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// Shares the BuySofaModel reply type with seatSofa, so both calls yield the same shape.
		ResultModel<BuySofaModel> resp = (ResultModel<BuySofaModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<BuySofaModel>>() {
		}.getType());
		return resp;
	}

	// 登录
	public static ResultModel<RespLoginInfo> login(String id, String password) throws Exception {
		// Account login with a login name and a password.
		HttpPostClient client = new HttpPostClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("login_name", id));
		// The password goes into the form body exactly as given; this method does not hash or
		// encode it.
		params.add(new BasicNameValuePair("password", password));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/home/login.shtml", params);
		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RespLoginInfo> resp = (ResultModel<RespLoginInfo>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RespLoginInfo>>() {
		}.getType());

		return resp;
	}

	/**
	 * 注册用户
	 */
	public static ResultModel<RespLoginInfo> registerWithCode(String id, String nickname, String password, String code) throws Exception {
		// Registration combines login name, nickname, password and an SMS code in one request.
		HttpPostClient client = new HttpPostClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("login_name", id));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("code", code));
		addCommonParams(params);

		// The path comes from ApiUrls.regUserPath rather than a literal, unlike the other
		// endpoints in this class.
		String result = client.post(ApiUrls.serverAddress + ApiUrls.regUserPath, params);
		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// Registration returns RespLoginInfo, the same type as login, so a successful registration
		// hands back the same info as a login.
		ResultModel<RespLoginInfo> resp = (ResultModel<RespLoginInfo>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RespLoginInfo>>() {
		}.getType());

		return resp;
	}

	// 重置密码
	public static ResultModel<ResetPwdRsp> resetPassword(String id, String password, String code) throws Exception {
		// Password reset takes the account number, the new password and a code.
		HttpPostClient client = new HttpPostClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		// The account number is sent under the key mobile, the same key sendForgetSms uses.
		params.add(new BasicNameValuePair("mobile", id));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("code", code));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/forgetPwd.shtml", params);
		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<ResetPwdRsp> resp = (ResultModel<ResetPwdRsp>) JsonUtil.fromJson(result, new TypeToken<ResultModel<ResetPwdRsp>>() {
		}.getType());

		return resp;
	}

	/**
	 * 设置锁状态
	 */
	public static ResultModel setLock(String status) throws Exception {
		// Sends the lock status string as given.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("status", status));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/setLock.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// A raw ResultModel is used, so the payload type is left unspecified and only the wrapper
		// is typed.
		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());
		return resp;
	}

	/**
	 * 注册发送短信验证码
	 */
	public static ResultModel sendRegisterSms(String phone) throws Exception {
		// Requests a registration SMS code.
		HttpPostClient client = new HttpPostClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		// The registration variant sends the number as phone, while sendForgetSms and sendBindSms
		// send it as mobile. All three post to sendMobileMsg and otherwise differ only in the type
		// value.
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("type", "register"));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/sendMobileMsg.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());
		return resp;
	}

	/**
	 * 忘记密码发送短信验证码
	 */
	public static ResultModel sendForgetSms(String phone) throws Exception {
		// Requests a password-reset SMS code.
		HttpPostClient client = new HttpPostClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("mobile", phone));
		// The type value forget selects this variant on the shared sendMobileMsg endpoint.
		params.add(new BasicNameValuePair("type", "forget"));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/sendMobileMsg.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());
		return resp;
	}

	/**
	 * 绑定手机发送验证码
	 */
	public static ResultModel sendBindSms(String phone) throws Exception {
		// Requests an SMS code for phone binding.
		HttpPostClient client = new HttpPostClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("mobile", phone));
		// The type value bind selects this variant; the number key is mobile, as in sendForgetSms.
		params.add(new BasicNameValuePair("type", "bind"));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/sendMobileMsg.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());
		return resp;
	}

	/**
	 * 绑定手机
	 */
	public static ResultModel bindPhone(String phone, String code, String password) throws Exception {
		// Binds a phone using the code from sendBindSms, optionally setting a password at the same
		// time.
		HttpPostClient client = new HttpPostClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		// Here the number is sent as phone, whereas sendBindSms sent it under mobile.
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("code", code));
		// Passing null leaves the password field out entirely rather than sending an empty value.
		if (password != null) params.add(new BasicNameValuePair("password", password)); // 绑定新手机时设置的登录密码
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/phoneBind.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());
		return resp;
	}

	/**
	 * 获取守护列表
	 */
	public static ResultModel<GuardlistModel> fetchGuardList() throws Exception {
		// Guard options are requested without a room id, unlike fetchGuard and buyGuard.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		addCommonParams(params);

		// The request carries only the common fields.
		String result = client.post(ApiUrls.serverAddress + "/live/guardlist.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<GuardlistModel> resp = (ResultModel<GuardlistModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<GuardlistModel>>() {
		}.getType());

		return resp;
	}

	/**
	 * 获取在线列表
	 */
	public static ResultModel<OnlinelistModel> fetchOnlineList(String roomId, String playRecordId, String pageIndex, String pageSize) throws Exception {
		// Online viewers of one play record in a room, one page at a time.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		// The paging values arrive as strings and are sent unchanged. The keys pageIndex and
		// pageSize use camel case here, but all lower case in the search calls.
		params.add(new BasicNameValuePair("room_id", roomId));
		params.add(new BasicNameValuePair("play_record_id", playRecordId));
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/onlinelist.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<OnlinelistModel> resp = (ResultModel<OnlinelistModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<OnlinelistModel>>() {
		}.getType());
		return resp;
	}

	/**
	 * 总排名
	 */
	public static ResultModel<AllRankModel> fetchAllRank(String roomId, String playRecordId) throws Exception {
		// Overall ranking for one play record in a room.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		// play_record_id narrows the ranking below room level; both ids are sent as given.
		params.add(new BasicNameValuePair("play_record_id", playRecordId));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/allRanklist.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<AllRankModel> resp = (ResultModel<AllRankModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<AllRankModel>>() {
		}.getType());
		return resp;
	}

	/**
	 * 购买守护
	 */
	public static ResultModel<BuyGuardModel> buyGuard(String roomId, String guardId) throws Exception {
		// Purchase request naming a room and the chosen guard.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		// guard_id is passed through with no check against the list from fetchGuardList.
		params.add(new BasicNameValuePair("guard_id", guardId));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/buyGuard.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<BuyGuardModel> resp = (ResultModel<BuyGuardModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<BuyGuardModel>>() {
		}.getType());

		return resp;
	}

	/**
	 * 获取守护
	 */
	public static ResultModel<BuyGuardModel> fetchGuard(String roomId) throws Exception {
		// Reads the guard state of a room.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/guard.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// Shares BuyGuardModel with buyGuard, so the purchase reply and this read have the same
		// shape.
		ResultModel<BuyGuardModel> resp = (ResultModel<BuyGuardModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<BuyGuardModel>>() {
		}.getType());
		return resp;
	}

	// 阳光接口
	public static ResultModel<SunModel> fetchSun() throws Exception {
		// Sends only the common fields; the reply type is SunModel.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/userGetSun.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<SunModel> resp = (ResultModel<SunModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<SunModel>>() {
		}.getType());
		return resp;
	}

	// 关注
	public static ResultModel addFollowing(String toUserID) throws Exception {
		// Follows a user by id.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("to_user_id", toUserID));
		addCommonParams(params);

		// A raw ResultModel comes back, so callers can read only the untyped envelope.
		String result = client.post(ApiUrls.serverAddress + "/user/addFollowing.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());
		return resp;
	}

	// 取消关注
	public static ResultModel delFollowing(String toUserId) throws Exception {
		// Mirror of addFollowing, using the same single to_user_id field and a different path.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("to_user_id", toUserId));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/delFollowing.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());
		return resp;
	}

	// 添加反馈
	public static ResultModel addSuggest(String content) throws Exception {
		// Feedback text is sent as content with no length check here.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("content", content));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/addSuggest.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());

		return resp;
	}

	// 举报
	public static ResultModel reportUser(String userID, String content) throws Exception {
		// Reports a user by id.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("to_user_id", userID));
		// The free text goes under the key reason, not content as in addSuggest.
		params.add(new BasicNameValuePair("reason", content));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/reportUser.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());

		return resp;
	}

	// QQ登录
	public static ResultModel<RespLoginInfo> loginFromQq(Map<String, String> map) throws Exception {
		// Third-party login using a profile map.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		// Every map entry is forwarded under its own key, so the map decides which fields the
		// server receives. A key that matches a common field, such as platform, keeps the map's
		// value because addCommonParams runs afterwards and skips names already present.
		for (String key : map.keySet()) {
			if ("gender".equals(key)) {
				// gender becomes a code: 0 when the value equals the literal shown and 1 for
				// anything else. The value must not be null, because equals is called on it.
				params.add(new BasicNameValuePair(key, map.get(key).equals("男") ? "0" : "1"));
			} else {
				params.add(new BasicNameValuePair(key, map.get(key)));
			}
		}

		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/home/login_from_qq.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RespLoginInfo> resp = (ResultModel<RespLoginInfo>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RespLoginInfo>>() {
		}.getType());
		return resp;
	}

	// 微博登录
	public static ResultModel<RespLoginInfo> loginFromWeibo(Map<String, String> map) throws Exception {
		// Same forwarding as loginFromQq, but with a different gender rule.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);

		for (String key : map.keySet()) {
			if ("gender".equals(key)) {
				// Example: a gender of 1 is sent as 0, and any other value, including a null one,
				// is sent as 1. Comparing from the literal side keeps a null value from throwing.
				params.add(new BasicNameValuePair(key, "1".equals(map.get(key)) ? "0" : "1"));
			} else {
				params.add(new BasicNameValuePair(key, map.get(key)));
			}
		}

		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/home/login_from_weibo.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RespLoginInfo> resp = (ResultModel<RespLoginInfo>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RespLoginInfo>>() {
		}.getType());
		return resp;
	}

	// 微信登录
	public static ResultModel<RespLoginInfo> loginFromWx(Map<String, String> map) throws Exception {
		// Unlike the QQ and Weibo calls, only the five named entries are read. Other map keys are
		// dropped, and a missing key produces a pair whose value is null.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("unionid", map.get("unionid")));
		params.add(new BasicNameValuePair("headimgurl", map.get("headimgurl")));
		params.add(new BasicNameValuePair("city", map.get("city")));
		params.add(new BasicNameValuePair("nickname", map.get("nickname")));
		// sex 1 becomes 0 and anything else becomes 1, the same mapping as the Weibo gender.
		params.add(new BasicNameValuePair("sex", "1".equals(map.get("sex")) ? "0" : "1"));

		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/home/login_from_wx.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RespLoginInfo> resp = (ResultModel<RespLoginInfo>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RespLoginInfo>>() {
		}.getType());
		return resp;
	}

	// 平台账号登录
	public static ResultModel<RespLoginInfo> loginFromKz(String user_id, String nick_name) throws Exception {
		// Login with a user id and nickname supplied by the caller; no password or code is sent.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("nick_name", nick_name));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/home/login_from_kz.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RespLoginInfo> resp = (ResultModel<RespLoginInfo>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RespLoginInfo>>() {
		}.getType());
		return resp;
	}

	// 修改昵称
	public static ResultModel<RespUserInfo> updateNick(String nickname) throws Exception {

		// Nickname change. The new name is sent as given.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("nickname", nickname));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/updateNick.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// Returns the updated user info as RespUserInfo, unlike updateHead, which returns an
		// untyped result.
		ResultModel<RespUserInfo> resp = (ResultModel<RespUserInfo>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RespUserInfo>>() {
		}.getType());
		return resp;
	}

	// 更新头像URL
	public static ResultModel updateHead(String headPath) throws Exception {
		// Only the path string is sent; no image bytes pass through this call.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("head_path", headPath));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/updateHead.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel resp = (ResultModel) JsonUtil.fromJson(result, new TypeToken<ResultModel>() {
		}.getType());
		return resp;
	}

	// 充值流水
	public static ResultModel<List<AccountInfo>> fetchRechargeLog(String pageIndex, String pageSize, String startDate, String endDate) throws Exception {
		// One page of the recharge history within a date range.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		// The date bounds are passed through as strings with no format or order check here.
		params.add(new BasicNameValuePair("startDate", startDate));
		params.add(new BasicNameValuePair("endDate", endDate));

		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/getRechargeLog.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// The payload is a bare list, so the TypeToken names List<AccountInfo> to keep the element
		// type. Without it, Gson would build generic maps.
		ResultModel<List<AccountInfo>> resp = (ResultModel<List<AccountInfo>>) JsonUtil.fromJson(result, new TypeToken<ResultModel<List<AccountInfo>>>() {
		}.getType());
		return resp;
	}

	// 消费流水
	public static ResultModel<List<AccountInfo>> fetchAccountLog(String pageIndex, String pageSize, String startDate, String endDate) throws Exception {
		// Same fields and reply type as fetchRechargeLog; only the path differs.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		params.add(new BasicNameValuePair("startDate", startDate));
		params.add(new BasicNameValuePair("endDate", endDate));

		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/getAccountLog.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<List<AccountInfo>> resp = (ResultModel<List<AccountInfo>>) JsonUtil.fromJson(result, new TypeToken<ResultModel<List<AccountInfo>>>() {
		}.getType());
		return resp;
	}

	// 公告
	public static ResultModel<List<NoticeInfo>> fetchNoticeList(String pageIndex, String pageSize) throws Exception {
		// Paged notices.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("pageSize", pageSize));

		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/noticeList.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// Like the account logs, the payload is a plain list typed through the TypeToken.
		ResultModel<List<NoticeInfo>> resp = (ResultModel<List<NoticeInfo>>) JsonUtil.fromJson(result, new TypeToken<ResultModel<List<NoticeInfo>>>() {
		}.getType());
		return resp;
	}

	// 浏览历史列表
	public static ResultModel<HistoryResponse> fetchViewHistory(String ids) throws Exception {
		// ids is one string, so joining several ids into it is the caller's job.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("ids", ids));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/user/viewHistory.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<HistoryResponse> resp = (ResultModel<HistoryResponse>) JsonUtil.fromJson(result, new TypeToken<ResultModel<HistoryResponse>>() {
		}.getType());
		return resp;
	}

	// 我关注的列表
	public static ResultModel<FollowedResponse> fetchFollowings(String pageIndex, String pageSize) throws Exception {
		// Paged list of users the current account follows.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("pageIndex", pageIndex));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		addCommonParams(params);

		// Although these are user calls, the path sits under follow rather than user.
		String result = client.post(ApiUrls.serverAddress + "/follow/followings.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<FollowedResponse> resp = (ResultModel<FollowedResponse>) JsonUtil.fromJson(result, new TypeToken<ResultModel<FollowedResponse>>() {
		}.getType());
		return resp;
	}

	// 总排行榜
	public static ResultModel<RankIndexResponse> fetchRankIndex(String type) throws Exception {
		// type is forwarded unchanged. The four rank calls below share this one-field request and
		// differ in path and reply type.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("type", type));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/rank/alllist.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RankIndexResponse> resp = (ResultModel<RankIndexResponse>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RankIndexResponse>>() {
		}.getType());
		return resp;
	}

	// 主播排行榜
	public static ResultModel<RankStarResponse> fetchStarRank(String type) throws Exception {
		// Anchor ranking for the given type.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("type", type));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/rank/starlist.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RankStarResponse> resp = (ResultModel<RankStarResponse>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RankStarResponse>>() {
		}.getType());
		return resp;
	}

	// 主播人气值
	public static ResultModel<RankStarResponse> fetchStarPopularity(String type) throws Exception {
		// Popularity list for the given type; it reuses RankStarResponse from fetchStarRank, so
		// both replies have one shape.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("type", type));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/rank/starPopularityList.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RankStarResponse> resp = (ResultModel<RankStarResponse>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RankStarResponse>>() {
		}.getType());
		return resp;
	}

	// 富豪排行榜
	public static ResultModel<RankRicherResponse> fetchRicherRank(String type) throws Exception {
		// Richer ranking; the reply type is RankRicherResponse.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("type", type));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/rank/richerlist.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<RankRicherResponse> resp = (ResultModel<RankRicherResponse>) JsonUtil.fromJson(result, new TypeToken<ResultModel<RankRicherResponse>>() {
		}.getType());
		return resp;
	}

	// 搜索建议
	public static ResultModel<List<SearchSuggestInfo>> searchSuggest(String keyword) throws Exception {
		// Suggestions always request the first page of ten entries. The keys here are the
		// lower-case pageindex and pagesize.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("keyword", keyword));
		params.add(new BasicNameValuePair("pageindex", "1"));
		params.add(new BasicNameValuePair("pagesize", "10"));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/search/suggest.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<List<SearchSuggestInfo>> resp = (ResultModel<List<SearchSuggestInfo>>) JsonUtil.fromJson(result, new TypeToken<ResultModel<List<SearchSuggestInfo>>>() {
		}.getType());
		return resp;
	}

	// 搜索结果
	public static ResultModel<List<AnchorRoomModel>> searchQuery(String keyword, String pageIndex, String pageSize) throws Exception {
		// The same keys as searchSuggest, but the caller chooses the page. Results come back as a
		// plain list of AnchorRoomModel.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("keyword", keyword));
		params.add(new BasicNameValuePair("pageindex", pageIndex));
		params.add(new BasicNameValuePair("pagesize", pageSize));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/search/query.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<List<AnchorRoomModel>> resp = (ResultModel<List<AnchorRoomModel>>) JsonUtil.fromJson(result, new TypeToken<ResultModel<List<AnchorRoomModel>>>() {
		}.getType());
		return resp;
	}

	// 主播关注
	public static ResultModel<FocusResponse> fetchFocusList(int type) throws Exception {
		// Only the first page is ever requested; type is the one field the caller controls.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("pageIdx", "1"));
		params.add(new BasicNameValuePair("type", type + ""));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/follow/focusList.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<FocusResponse> resp = (ResultModel<FocusResponse>) JsonUtil.fromJson(result, new TypeToken<ResultModel<FocusResponse>>() {
		}.getType());
		return resp;
	}

	// 任务信息
	public static ResultModel<TaskResult> fetchTaskList() throws Exception {
		// Sends only the common fields.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/task/task_list.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<TaskResult> resp = (ResultModel<TaskResult>) JsonUtil.fromJson(result, new TypeToken<ResultModel<TaskResult>>() {
		}.getType());
		return resp;
	}

	// 领取任务奖励
	public static ResultModel<TaskResult> getTaskReward(String behavior) throws Exception {
		// behavior is the only endpoint-specific field and is forwarded as given.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("behavior", behavior));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/task/get_task_reward.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// The reply uses TaskResult, like fetchTaskList, so the caller gets the same shape back
		// after claiming.
		ResultModel<TaskResult> resp = (ResultModel<TaskResult>) JsonUtil.fromJson(result, new TypeToken<ResultModel<TaskResult>>() {
		}.getType());
		return resp;
	}

	// 任务提醒
	public static ResultModel<TaskResult> fetchTaskNotice() throws Exception {
		// The third task call, again typed as TaskResult and sending only the common fields.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/task/taskNotice.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<TaskResult> resp = (ResultModel<TaskResult>) JsonUtil.fromJson(result, new TypeToken<ResultModel<TaskResult>>() {
		}.getType());
		return resp;
	}

	// 发送礼物
	public static ResultModel<GiftTokenModel> sendGift(String roomId, String giftId, String giftCount, String anchorId) throws Exception {
		// Gift sending, with room, gift, count and anchor all passed as strings.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		params.add(new BasicNameValuePair("gift_id", giftId));
		params.add(new BasicNameValuePair("gift_count", giftCount));
		// Both the room and the anchor are named. The method does not check that the anchor
		// belongs to the room or that the count is positive.
		params.add(new BasicNameValuePair("anchor_id", anchorId));
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/live/sendGift_3x.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// The reply is read into GiftTokenModel rather than a gift list.
		ResultModel<GiftTokenModel> resp = (ResultModel<GiftTokenModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<GiftTokenModel>>() {
		}.getType());
		return resp;
	}

	// 获取产品列表
	public static ResultModel<PayProductListModel> fetchProductList() throws Exception {
		// Product list used for payment.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		// platform is set before addCommonParams runs, so hasParam finds it and the common step
		// adds no second copy.
		params.add(new BasicNameValuePair("platform", "android"));
		addCommonParams(params);

		// Payment calls go to ApiUrls.apiHost, not serverAddress.
		String result = client.post(ApiUrls.apiHost + "/pay/productList.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<PayProductListModel> resp = (ResultModel<PayProductListModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<PayProductListModel>>() {
		}.getType());
		return resp;
	}

	// 订单状态
	public static ResultModel<OrderStatusModel> fetchOrderStatus(String orderId, String method) throws Exception {
		// Order status lookup on the payment host.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("method", method));
		// The fields go out in the order platform, method, orderid, followed by the common ones.
		params.add(new BasicNameValuePair("orderid", orderId));
		addCommonParams(params);

		String result = client.post(ApiUrls.apiHost + "/pay/orderStatus.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<OrderStatusModel> resp = (ResultModel<OrderStatusModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<OrderStatusModel>>() {
		}.getType());
		return resp;
	}

	// 更新检测
	public static ResultModel<PlatformCheckResponse> checkVersion(String channelId) throws Exception {
		// Update check.
		HttpPostClient client = new HttpPostClient();

		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("platform", "android"));
		// pname comes from the constant Constant.PACKAGE_NAME, while addCommonParams still adds
		// package_name from the running app, so both are sent.
		params.add(new BasicNameValuePair("pname", Constant.PACKAGE_NAME));
		// channelId is added only when it is non-empty. hasParam later looks for channel_id, a
		// different name, so the manifest channel_id is added either way; a non-empty argument
		// therefore produces both keys.
		if (!TextUtils.isEmpty(channelId)) {
			params.add(new BasicNameValuePair("channelId", channelId));
		}
		addCommonParams(params);

		String result = client.post(ApiUrls.serverAddress + "/version/checkVersion.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<PlatformCheckResponse> resp = (ResultModel<PlatformCheckResponse>) JsonUtil.fromJson(result, new TypeToken<ResultModel<PlatformCheckResponse>>() {
		}.getType());

		return resp;
	}

	// 请求抽奖
	public static ResultModel<PrizesSuperResult> drawLottery(String roomId, String cnt, String action) throws Exception {
		// Lottery draw. cnt and action are sent as draw_cnt and draw_type.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		params.add(new BasicNameValuePair("draw_cnt", cnt));
		params.add(new BasicNameValuePair("draw_type", action));
		addCommonParams(params);

		// Like the payment calls, the lottery calls use apiHost.
		String result = client.post(ApiUrls.apiHost + "/live/drawLottery.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<PrizesSuperResult> resp = (ResultModel<PrizesSuperResult>) JsonUtil.fromJson(result, new TypeToken<ResultModel<PrizesSuperResult>>() {
		}.getType());
		return resp;
	}

	// 获取奖品列表
	public static ResultModel<PrizesResult> fetchPrizeList(String roomId, String type) throws Exception {
		// Prize list for one room and draw type.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		params.add(new BasicNameValuePair("draw_type", type));
		addCommonParams(params);

		// type here maps to the same draw_type key that drawLottery sends.
		String result = client.post(ApiUrls.apiHost + "/live/getPrizeList.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<PrizesResult> resp = (ResultModel<PrizesResult>) JsonUtil.fromJson(result, new TypeToken<ResultModel<PrizesResult>>() {
		}.getType());
		return resp;
	}

	// 获取抽奖类型列表
	public static ResultModel<EnterAnchorRoomModel> fetchPrizeTypeList(String roomId) throws Exception {
		// Prize type list for a room.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("room_id", roomId));
		addCommonParams(params);

		String result = client.post(ApiUrls.apiHost + "/live/getPrizeTypeList.shtml", params);
		// The reply is logged at error level before the null check, as in enterAnchorRoom.
		Log.e("trace", "刷新奖池-------------result ：" + result);
		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		// The reply is read into EnterAnchorRoomModel, the same type enterAnchorRoom returns.
		ResultModel<EnterAnchorRoomModel> resp = (ResultModel<EnterAnchorRoomModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<EnterAnchorRoomModel>>() {
		}.getType());
		return resp;
	}

	// 支付下单
	public static ResultModel<OrderResultModel> payOrder(String productId, String amount, String method) throws Exception {
		// Places a payment order on apiHost.
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>(32);
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("amount", amount));
		// amount and product_id are both sent as given; this method does not check that they
		// agree.
		params.add(new BasicNameValuePair("product_id", productId));
		addCommonParams(params);

		String result = client.post(ApiUrls.apiHost + "/pay/payOrder.shtml", params);

		if (result == null || "".equals(result)) {
			throw new Exception("服务器获取数据异常");
		}

		ResultModel<OrderResultModel> resp = (ResultModel<OrderResultModel>) JsonUtil.fromJson(result, new TypeToken<ResultModel<OrderResultModel>>() {
		}.getType());

		return resp;
	}

	// 补充请求公共参数，已存在的参数不覆盖
	private static void addCommonParams(List<NameValuePair> params) {
		// These first three fields sit outside the try block, so they are present after every call
		// that returns normally.
		if (!hasParam(params, "identity")) {
			params.add(new BasicNameValuePair("identity", Constant.getIdentity()));
		}

		if (!hasParam(params, "client_identity")) {
			// Uses the static App.appContext instead of a Context argument, so that field must
			// already be set before any request in this class runs.
			params.add(new BasicNameValuePair("client_identity", DisplayOptions.getClientIdentity(App.appContext)));
		}

		if (!hasParam(params, "platform")) {
			params.add(new BasicNameValuePair("platform", "android"));
		}

		// The try covers only the package lookups. If getPackageInfo or getApplicationInfo throws
		// NameNotFoundException, the fields after it in the block are skipped, the stack trace is
		// printed, and the request goes out without them.
		try {
			if (!hasParam(params, "client_version")) {
				params.add(new BasicNameValuePair("client_version", App.appContext.getPackageManager().getPackageInfo(App.appContext.getPackageName(), 0).versionName));
			}

			if (!hasParam(params, "channel_id")) {
				// Same manifest lookup as fetchLoginServer: a missing channel_id key yields 0.
				int channel = App.appContext.getPackageManager().getApplicationInfo(App.appContext.getPackageName(), PackageManager.GET_META_DATA).metaData
						.getInt("channel_id");
				params.add(new BasicNameValuePair("channel_id", channel + ""));
			}

			if (!hasParam(params, "package_name")) {
				params.add(new BasicNameValuePair("package_name", App.appContext.getPackageName()));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan that matches the name exactly and is case-sensitive, stopping at the first hit;
	 * an empty list gives false. Example: after fetchProductList adds platform, hasParam(params,
	 * "platform") is true and addCommonParams skips it, but a lookup for Platform would be false.
	 */
	private static boolean hasParam(List<NameValuePair> params, String key) {
		boolean ok = false;
		for (int i = 0; i < params.size(); i++) {
			if (key.equals(params.get(i).getName())) {
				ok = true;
				break;
			}
		}

		return ok;
	}
}
