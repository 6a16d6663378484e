package standin;

import static standin.Backend.obj;
import static standin.Backend.reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in backend's answers about couriers and what the home screen shows: SMS codes (sent to the phone, not
 * in the answer; a sign-in by phone and a binding of a phone must carry the code), sign-in, binding a phone to
 * WeChat, registration, profile, company, app version, banners, messages, the terminal list, parcel queries,
 * recharge records and feedback.
 */
final class AccountApi {
	private static final Random RANDOM = new Random();
	private static final String FEEDBACK_TEXT = "[\\p{L}\\p{N}\\s，。！？、；：“”‘’（）《》…—,.!?;:'\"()\\-]+";

	private AccountApi() {
	}

	static void register(Map<String, Backend.Handler> m) {
		m.put("user_sendMessage", AccountApi::sendMessage);
		m.put("expresser_expresserLogin", AccountApi::login);
		m.put("expresser_courierInformation", AccountApi::bindPhone);
		m.put("expresser_registerInfo", AccountApi::registerInfo);
		m.put("wxexpresser_expresserInfo", AccountApi::profile);
		m.put("expresserApproved_updateExpress", AccountApi::updateExpress);
		m.put("expresserApproved_forLocationDropDownList", p -> reply(401, "查询成功", state().companies));
		m.put("comm_getCurrentVersion", p -> reply(100, "查询成功", state().version));
		m.put("courier_slider", p -> reply(231, "查询成功", state().banners));
		m.put("message_list", AccountApi::messageList);
		m.put("message_forMessageInfo", AccountApi::messageInfo);
		m.put("message_readAllMessage", AccountApi::readAllMessage);
		m.put("terminal_queryTerminal", AccountApi::terminalList);
		m.put("expresser_queryMail", AccountApi::queryMail);
		m.put("detailed_rechargeDetails", AccountApi::rechargeDetails);
		m.put("courier_suggestAndFeedback", AccountApi::feedback);
	}

	private static State state() {
		return Backend.state();
	}

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Page pageNum (from 1) of pageSize rows; 20 rows when pageSize is missing. */
	static <T> List<T> page(List<T> all, String pageNum, String pageSize) {
		int size = Math.max(1, intOf(pageSize, 20));
		int from = Math.min(all.size(), (Math.max(1, intOf(pageNum, 1)) - 1) * size);
		return all.subList(from, Math.min(from + size, all.size()));
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static String companyName(State.Courier c) {
		State.Company company = state().company(c.company);
		return company == null ? "" : company.myValue;
	}

	private static Object sendMessage(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (!isPhone(mobile)) {
			return reply(112, "手机号格式不正确", null);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		state().smsCodes.put(mobile, code);
		return reply(111, "验证码已发送", null);
	}

	/** The code is the one last sent to that phone by SMS. */
	private static boolean codeOk(String phone, String code) {
		return code != null && code.equals(state().smsCodes.get(phone));
	}

	private static Object login(Map<String, String> p) {
		State.Courier c;
		if (!isEmpty(p.get("phone"))) {
			if (!codeOk(p.get("phone"), p.get("authCode"))) {
				return reply(122, "验证码错误", null);
			}
			c = state().courierByPhone(p.get("phone"));
			if (c == null) {
				return reply(122, "登录失败,该手机号未注册", null);
			}
			if (isEmpty(c.unionId)) {
				return reply(128, "该账号尚未绑定微信", null);
			}
		} else if (!isEmpty(p.get("unionId"))) {
			c = state().courierByUnionId(p.get("unionId"));
			if (c == null) {
				return reply(128, "请先绑定手机号", null);
			}
		} else {
			return reply(123, "参数错误", null);
		}
		c.lastLoginDevice = p.get("lastLoginDevice");
		return reply(121, "登录成功", obj("userId", c.userId, "userStat", c.userStat, "usertype", "1",
				"express", companyName(c), "phone", c.phone, "identitycard", c.identityCard, "identityimg", c.identityImg,
				"account", c.balance, "username", c.userName, "headImgUrl", c.headImgUrl, "unionid", c.unionId,
				"openid", c.openId));
	}

	/** Binds a phone to a WeChat identity, creating an unregistered courier (userStat 3) for a new phone. */
	private static Object bindPhone(Map<String, String> p) {
		String phone = p.get("phone");
		String unionId = p.get("unionId");
		if (!isPhone(phone) || isEmpty(unionId)) {
			return reply(212, "参数错误", null);
		}
		if (!codeOk(phone, p.get("authCode"))) {
			return reply(212, "验证码错误", null);
		}
		State.Courier c = state().courierByPhone(phone);
		if (c != null && !isEmpty(c.unionId) && !c.unionId.equals(unionId)) {
			return reply(213, "该手机号已绑定其他微信账号", bindData(c));
		}
		State.Courier other = state().courierByUnionId(unionId);
		if (other != null && other != c) {
			return reply(212, "该微信已绑定其他手机号", null);
		}
		if (c == null) {
			c = new State.Courier();
			c.userId = 1;
			for (State.Courier known : state().couriers) {
				c.userId = Math.max(c.userId, known.userId + 1);
			}
			c.phone = phone;
			c.userStat = 3;
			c.userName = "";
			c.identityCard = "";
			c.identityImg = "";
			c.company = "";
			state().couriers.add(c);
		}
		c.unionId = unionId;
		c.openId = p.get("openId");
		if (isEmpty(c.headImgUrl)) {
			c.headImgUrl = p.get("headImgUrl");
		}
		c.lastLoginDevice = p.get("lastLoginDevice");
		return reply(211, "绑定成功", bindData(c));
	}

	private static Object bindData(State.Courier c) {
		return obj("userId", c.userId, "phone", c.phone, "unionid", c.unionId, "openid", c.openId,
				"userStat", String.valueOf(c.userStat), "headImgUrl", c.headImgUrl);
	}

	/** The registration screen's certification: name, ID number and company; the courier then waits for review. */
	private static Object registerInfo(Map<String, String> p) {
		for (String key : new String[] {"userId", "userName", "identityCard", "express"}) {
			if (isEmpty(p.get(key))) {
				return reply(9000, "请填写完整的认证信息", null);
			}
		}
		State.Courier c = state().courierById(p.get("userId"));
		if (c == null) {
			return reply(9000, "用户不存在", null);
		}
		State.Company company = state().company(p.get("express"));
		if (company == null) {
			return reply(9000, "快递公司不存在", null);
		}
		c.userName = p.get("userName");
		c.identityCard = p.get("identityCard");
		c.company = company.myKey;
		c.userStat = 2;
		return reply(1000, "提交成功,请等待审核", obj("userstat", c.userStat, "stat", String.valueOf(c.userStat),
				"phone", c.phone, "unionid", c.unionId, "username", c.userName, "openid", c.openId));
	}

	private static Object profile(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		if (c == null) {
			return reply(9000, "用户不存在", null);
		}
		return reply(1000, "查询成功", obj("userId", c.userId, "userstat", c.userStat, "lastLoginDevice", c.lastLoginDevice,
				"account", c.balance, "headImgUrl", c.headImgUrl, "courierName", c.userName, "data_value", companyName(c),
				"express", c.company, "expressName", companyName(c), "phone", c.phone, "identityImg", c.identityImg,
				"identitycard", c.identityCard));
	}

	private static Object updateExpress(Map<String, String> p) {
		State.Courier c = state().courierById(p.get("userId"));
		if (c == null) {
			return reply(263, "用户不存在", null);
		}
		State.Company company = state().company(p.get("expressValue"));
		if (company == null) {
			return reply(266, "快递公司不存在", null);
		}
		c.company = company.myKey;
		return reply(267, "修改成功", null);
	}

	private static Object messageList(Map<String, String> p) {
		State.Courier c = state().courierById(p.get("userId"));
		if (c == null) {
			return reply(9000, "失败,用户不存在", null);
		}
		List<State.Message> mine = new ArrayList<>();
		for (State.Message m : state().messages) {
			if (m.userId == c.userId && !m.deleted) {
				mine.add(m);
			}
		}
		mine.sort(Comparator.comparing((State.Message m) -> m.createTime).reversed());
		List<Object> rows = new ArrayList<>();
		for (State.Message m : mine) {
			rows.add(obj("id", m.id, "type", m.type, "messageTitle", m.messageTitle, "createTime", m.createTime,
					"messageState", m.messageState));
		}
		return reply(1000, "查询成功", rows);
	}

	private static Object messageInfo(Map<String, String> p) {
		for (State.Message m : state().messages) {
			if (m.id.equals(p.get("messageId")) && String.valueOf(m.userId).equals(p.get("userId"))) {
				if (m.deleted) {
					return reply(150, "该消息已被删除", null);
				}
				m.messageState = 1;
				return reply(1000, "查询成功", obj("id", m.id, "messageUrl", m.messageUrl));
			}
		}
		return reply(9000, "失败,消息不存在", null);
	}

	private static Object readAllMessage(Map<String, String> p) {
		State.Courier c = state().courierById(p.get("userId"));
		if (c == null) {
			return reply(9000, "失败,用户不存在", null);
		}
		List<String> ids = Arrays.asList(String.valueOf(p.get("messageId")).split("/"));
		for (State.Message m : state().messages) {
			if (m.userId == c.userId && ids.contains(m.id)) {
				m.messageState = 1;
			}
		}
		return reply(1000, "标记成功", null);
	}

	private static Object terminalList(Map<String, String> p) {
		int lastId = intOf(p.get("lastId"), -1);
		if (lastId < 0) {
			return reply(112, "参数错误", null);
		}
		List<Object> rows = new ArrayList<>();
		for (State.Terminal t : state().terminals) {
			if (t.id > lastId) {
				rows.add(obj("id", t.id, "terminalId", t.terminalId, "terminalName", t.terminalName));
			}
		}
		return reply(111, "查询成功", obj("terminalList", rows));
	}

	/** The courier's parcels: type "cur" still in the lockers, "his" collected; empty filters match all. */
	private static Object queryMail(Map<String, String> p) {
		State.Courier c = state().courierById(p.get("userId"));
		if (c == null) {
			return reply(165, "用户不存在,请重新登录", null);
		}
		boolean his = "his".equals(p.get("type"));
		String phone = isEmpty(p.get("phone")) ? "" : p.get("phone");
		String terminalName = isEmpty(p.get("terminalName")) ? "" : p.get("terminalName");
		List<State.Parcel> found = new ArrayList<>();
		for (State.Parcel parcel : state().parcels) {
			State.Terminal t = state().terminal(parcel.terminalId);
			if (parcel.userId == c.userId && (parcel.sendInforStat >= 3) == his && parcel.phone.contains(phone)
					&& t.terminalName.contains(terminalName)
					&& (isEmpty(p.get("terminalId")) || parcel.terminalId.equals(p.get("terminalId")))
					&& (isEmpty(p.get("sendId")) || parcel.sendId.equals(p.get("sendId")))) {
				found.add(parcel);
			}
		}
		found.sort(Comparator.comparing((State.Parcel parcel) -> parcel.storeTime).reversed());
		List<Object> rows = new ArrayList<>();
		for (State.Parcel parcel : page(found, p.get("pageNum"), p.get("pageSize"))) {
			rows.add(obj("sendId", parcel.sendId, "orderNum", parcel.orderNum, "phone", parcel.phone,
					"sendInforStat", parcel.sendInforStat, "strBoxNo", parcel.strBoxNo, "storeTime", parcel.storeTime,
					"tackBackStatus", parcel.tackBackStatus, "terminalId", parcel.terminalId,
					"terminalName", state().terminal(parcel.terminalId).terminalName, "isChange", parcel.isChange,
					"takeOutTime", parcel.takeOutTime));
		}
		return reply(161, "查询成功", rows);
	}

	private static Object rechargeDetails(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		if (c == null) {
			return reply(125, "失败,用户不存在", null);
		}
		List<State.Recharge> mine = new ArrayList<>();
		for (State.Recharge r : state().recharges) {
			if (r.userId == c.userId) {
				mine.add(r);
			}
		}
		mine.sort(Comparator.comparing((State.Recharge r) -> r.rechargeTime).reversed());
		List<Object> rows = new ArrayList<>();
		for (State.Recharge r : page(mine, p.get("currentPage"), p.get("pageSize"))) {
			rows.add(obj("rechargeTime", r.rechargeTime, "rechargeType", r.rechargeType, "money", r.money,
					"ordernum", r.ordernum));
		}
		return reply(124, "查询成功", rows);
	}

	private static Object feedback(Map<String, String> p) {
		String content = p.get("content");
		if (isEmpty(content) || !content.matches(FEEDBACK_TEXT)) {
			return reply(242, "提交失败,请勿使用特殊字符", "false");
		}
		State.Feedback f = new State.Feedback();
		f.unionId = p.get("openId");
		f.mobile = p.get("mobile");
		f.content = content;
		state().feedback.add(f);
		return reply(241, "提交成功", "true");
	}
}
