package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the WeChat app on the phone (a sign-in and billing service). Installed, it shows in the package
 * manager, and it answers the requests the app's WeChat SDK starts it with, through the SDK's own channel as WeChat
 * does: a sign-in (SendAuth) with an authorization code that the stand-in backend knows for the WeChat user signed
 * in on the phone; a payment (PayReq) with the errCode {@link #payAnswer}, unpaid unless a test says otherwise
 * (paid, WeChat Pay tells the stand-in backend). It is signed with its own key, so an SDK made with the signature
 * check on (the app's pay screens) refuses to send it anything.
 */
public class WeChatApp implements Phone.OutsideApp {
	private static final String PACKAGE = "com.tencent.mm";
	/** The WeChat user signed in on the phone: WECHAT_USER from the environment (the start), else union-1001. */
	public String user = System.getenv().getOrDefault("WECHAT_USER", "union-1001");
	/** The errCode a payment is answered with. */
	public int payAnswer = BaseResp.ErrCode.ERR_COMM;

	/** Installs WeChat on the phone: in the package manager and among the apps that intents leaving the app reach. */
	public static WeChatApp install(Phone phone) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		// signed with the stand-in's own key, not WeChat's: the SDK's signature check refuses it where it is on
		info.signatures = new Signature[] {new Signature("standin-wechat".getBytes(StandardCharsets.UTF_8))};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
				"com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		WeChatApp weChat = new WeChatApp();
		phone.outside.add(weChat);
		return weChat;
	}

	@Override
	public boolean handle(Phone phone, Intent intent) {
		if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())) {
			return false;
		}
		Bundle request = intent.getExtras();
		String caller = request.getString("_mmessage_appPackage");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = caller;
		BaseResp resp;
		switch (request.getInt("_wxapi_command_type")) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = Backend.issueWxCode(user);
				auth.state = new SendAuth.Req(request).state;
				resp = auth;
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				PayReq pay = new PayReq();
				pay.fromBundle(request);
				PayResp payResp = new PayResp();
				payResp.prepayId = pay.prepayId;
				payResp.extData = pay.extData;
				payResp.errCode = payAnswer;
				if (payAnswer == BaseResp.ErrCode.ERR_OK) MoneyApi.wxPaid(pay.prepayId);
				resp = payResp;
				args.targetClassName = caller + ".wxapi.WXPayEntryActivity";
				break;
			default:
				return false;
		}
		resp.transaction = request.getString("_wxapi_basereq_transaction");
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return PACKAGE;
			}
		}, args);
		return true;
	}
}
