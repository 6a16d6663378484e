package standin;

import static standin.Backend.obj;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for WeChat's sign-in server (api.weixin.qq.com/sns/...): trades an authorization code that the WeChat
 * stand-in issued for tokens, refreshes and checks them, and tells the user's profile.
 */
final class WeChatApi {
	/**
	 * The stub never expires a token, unlike WeChat, where an access token lasts the 7200 seconds
	 * given here.
	 */
	private static final int EXPIRES_IN = 7200;

	private WeChatApi() {
	}

	static void register(Map<String, Backend.Handler> m) {
		m.put("/sns/oauth2/access_token", WeChatApi::accessToken);
		m.put("/sns/oauth2/refresh_token", WeChatApi::refreshToken);
		m.put("/sns/auth", WeChatApi::auth);
		m.put("/sns/userinfo", WeChatApi::userInfo);
	}

	private static State state() {
		return Backend.state();
	}

	private static Object error(int code, String msg) {
		return obj("errcode", code, "errmsg", msg);
	}

	/**
	 * Ignores appid, secret and grant_type, which WeChat checks; the code alone picks the user,
	 * and removing it makes each code work once.
	 */
	private static Object accessToken(Map<String, String> p) {
		String unionId = state().wxCodes.remove(String.valueOf(p.get("code")));
		State.WxUser u = state().wxUser(unionId);
		if (u == null) {
			return error(40029, "invalid code");
		}
		String refresh = Backend.token();
		state().wxRefreshTokens.put(refresh, unionId);
		return obj("access_token", newAccessToken(unionId), "expires_in", EXPIRES_IN, "refresh_token", refresh,
				"openid", u.openId, "scope", "snsapi_userinfo", "unionid", u.unionId);
	}

	private static String newAccessToken(String unionId) {
		String token = Backend.token();
		state().wxAccessTokens.put(token, unionId);
		return token;
	}

	private static Object refreshToken(Map<String, String> p) {
		String unionId = state().wxRefreshTokens.get(String.valueOf(p.get("refresh_token")));
		if (unionId == null) {
			return error(40030, "invalid refresh_token");
		}
		return obj("access_token", newAccessToken(unionId), "expires_in", EXPIRES_IN,
				"refresh_token", p.get("refresh_token"), "openid", state().wxUser(unionId).openId, "scope", "snsapi_userinfo");
	}

	/** The user an access token was issued for, if the openid is that user's. */
	private static State.WxUser user(Map<String, String> p) {
		State.WxUser u = state().wxUser(state().wxAccessTokens.get(String.valueOf(p.get("access_token"))));
		return u != null && u.openId.equals(p.get("openid")) ? u : null;
	}

	private static Object auth(Map<String, String> p) {
		return user(p) == null ? error(40003, "invalid openid") : error(0, "ok");
	}

	private static Object userInfo(Map<String, String> p) {
		State.WxUser u = user(p);
		if (u == null) {
			return error(40003, "invalid openid");
		}
		return obj("openid", u.openId, "nickname", u.nickname, "sex", u.sex, "province", u.province, "city", u.city,
				"country", u.country, "headimgurl", u.headimgurl, "privilege", new ArrayList<String>(), "unionid", u.unionId);
	}
}
