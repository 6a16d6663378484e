package standin;

import static standin.AccountApi.isEmpty;
import static standin.Backend.obj;
import static standin.Backend.reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The stand-in backend's answers about the lockers: a terminal scanned, its free boxes, depositing a parcel into a
 * box of the chosen size (the door opens, or sticks), confirming the door closed (which charges the deposit fee),
 * another box, taking a parcel back, its details, and changing its recipient's phone. Box numbers are
 * "TT-NN": TT 01 small, 02 mid, 03 big; a new parcel gets the lowest free NN of its size.
 */
final class ParcelApi {
	/** What a stored parcel costs the courier, in fen. */
	static final int FEE = 50;

	private ParcelApi() {
	}

	static void register(Map<String, Backend.Handler> m) {
		m.put("express_queryTerminalByCode", ParcelApi::terminalByCode);
		m.put("express_queryTerminal", ParcelApi::freeBoxes);
		m.put("express_queryUserPhone", ParcelApi::platformOrder);
		m.put("user_checkUser", ParcelApi::checkUser);
		m.put("express_saveExpressInfo", ParcelApi::save);
		m.put("express_reSelectGrid", ParcelApi::reSelect);
		m.put("express_confirmGrid", ParcelApi::confirm);
		m.put("express_exchangeStrBox", ParcelApi::exchange);
		m.put("wxsendInfo_tackBack", ParcelApi::takeBack);
		m.put("wxsendInfo_forSendInfoBySendId", ParcelApi::details);
		m.put("user_changeReceiverPhone", ParcelApi::changePhone);
	}

	private static State state() {
		return Backend.state();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static boolean inLocker(State.Parcel p) {
		return p.sendInforStat < 3;
	}

	private static State.Parcel parcel(String sendId) {
		for (State.Parcel p : state().parcels) {
			if (p.sendId.equals(sendId)) {
				return p;
			}
		}
		return null;
	}

	private static int free(State.Terminal t, String boxType) {
		return "0".equals(boxType) ? t.smallFree : "1".equals(boxType) ? t.midFree : t.bigFree;
	}

	private static void addFree(State.Terminal t, String boxType, int n) {
		if ("0".equals(boxType)) {
			t.smallFree += n;
		} else if ("1".equals(boxType)) {
			t.midFree += n;
		} else {
			t.bigFree += n;
		}
	}

	/** The lowest box number of that size that holds no parcel. */
	private static String freeBox(State.Terminal t, String boxType) {
		for (int n = 1; ; n++) {
			String box = String.format("%02d-%02d", Integer.parseInt(boxType) + 1, n);
			boolean taken = false;
			for (State.Parcel p : state().parcels) {
				taken |= inLocker(p) && p.terminalId.equals(t.terminalId) && p.strBoxNo.equals(box);
			}
			if (!taken) {
				return box;
			}
		}
	}

	private static boolean opens(State.Terminal t, String box) {
		return !state().doorsNotOpening.contains(t.terminalId + "/" + box);
	}

	/** The courier's unconfirmed parcel of that order in the terminal (a deposit whose door has not closed yet). */
	private static State.Parcel pending(State.Courier c, State.Terminal t, String orderNo) {
		for (State.Parcel p : state().parcels) {
			if (p.userId == c.userId && p.terminalId.equals(t.terminalId) && p.orderNum.equals(orderNo)
					&& p.sendInforStat == 0) {
				return p;
			}
		}
		return null;
	}

	private static Object terminalByCode(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		if (c == null) {
			return reply("171", "用户不存在", null);
		}
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalNo")));
		if (t == null) {
			return reply("172", "终端不匹配", null);
		}
		Object data = obj("openId", c.openId, "terminalId", t.terminalId);
		for (State.Parcel parcel : state().parcels) {
			if (parcel.userId == c.userId && parcel.terminalId.equals(t.terminalId) && inLocker(parcel)
					&& (parcel.sendInforStat == 2 || "2".equals(parcel.tackBackStatus))) {
				return reply("176", "该终端有超时或回收失败的快件,请先回收", data);
			}
		}
		if (c.balance < FEE) {
			return reply("173", "余额不足,", data);
		}
		return reply("174", "查询成功", data);
	}

	private static Object freeBoxes(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("openId"));
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalNo")));
		if (c == null || t == null) {
			return reply(171, c == null ? "用户不存在" : "终端不存在", null);
		}
		String rentEndTime = "0";
		for (State.Locker l : t.lockers) {
			if (l.rentedBy == c.userId && (rentEndTime.equals("0") || l.rentEndTime.compareTo(rentEndTime) > 0)) {
				rentEndTime = l.rentEndTime;
			}
		}
		return reply(174, "查询成功", obj("bigBoxNum", String.valueOf(t.bigFree), "midBoxNum", String.valueOf(t.midFree),
				"smBoxNum", String.valueOf(t.smallFree), "rentEndTime", rentEndTime));
	}

	/** A partner platform's order: the server knows its recipient. The device must be the one signed in last. */
	private static Object platformOrder(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		if (c == null) {
			return reply(175, "用户不存在", null);
		}
		if (!isEmpty(c.lastLoginDevice) && !c.lastLoginDevice.equals(p.get("uuid"))) {
			return reply(174, "您的账号已在其他终端登录", null);
		}
		for (State.PlatformOrder o : state().platformOrders) {
			if (o.orderNo.equals(p.get("orderNo"))) {
				Object data = obj("userPhone", o.userPhone, "cooperationCompanyId", o.cooperationCompanyId);
				return state().homeDelivery.contains(o.userPhone) ? reply(173, "该用户需要送货上门", data)
						: reply(171, "平台订单", data);
			}
		}
		return reply(172, "非平台订单", null);
	}

	/** -1 not a phone; 2 the recipient wants home delivery; 0 a recipient known from earlier parcels; 1 a new one. */
	private static Object checkUser(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (!isPhone(mobile)) {
			return reply(-1, "参数错误", null);
		}
		if (state().homeDelivery.contains(mobile)) {
			return reply(2, "该用户要求送货上门", null);
		}
		for (State.Parcel parcel : state().parcels) {
			if (parcel.phone.equals(mobile)) {
				return reply(0, "老用户", null);
			}
		}
		return reply(1, "新用户", null);
	}

	/** Stores a parcel in the lowest free box of the size; 181 its door opened, 182 it stuck shut. */
	private static Object save(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalNo")));
		String orderNo = p.get("orderNo");
		String boxType = String.valueOf(p.get("strBoxNoType"));
		if (c == null || t == null || isEmpty(orderNo) || !isPhone(p.get("phone")) || !boxType.matches("[012]")) {
			return reply(185, "参数错误", null);
		}
		if (c.balance < FEE) {
			return reply(186, "余额不足", null);
		}
		State.Parcel again = pending(c, t, orderNo);
		if (again != null) {
			release(again);
		}
		for (State.Parcel parcel : state().parcels) {
			if (inLocker(parcel) && parcel.orderNum.equals(orderNo)) {
				return reply(183, "该运单号已存件", null);
			}
		}
		if (free(t, boxType) <= 0) {
			return reply(184, "无可用格口", null);
		}
		State.Parcel parcel = new State.Parcel();
		long sendId = 1;
		for (State.Parcel known : state().parcels) {
			sendId = Math.max(sendId, Long.parseLong(known.sendId) + 1);
		}
		parcel.sendId = String.valueOf(sendId);
		parcel.userId = c.userId;
		parcel.terminalId = t.terminalId;
		parcel.orderNum = orderNo;
		parcel.phone = p.get("phone");
		parcel.boxType = boxType;
		parcel.strBoxNo = freeBox(t, boxType);
		parcel.storeTime = now("yyyy-MM-dd HH:mm:ss");
		parcel.tackBackStatus = "";
		parcel.isChange = "1";
		parcel.takeOutTime = "";
		state().parcels.add(parcel);
		addFree(t, boxType, -1);
		Object data = obj("sendId", sendId, "strBoxNo", parcel.strBoxNo);
		return opens(t, parcel.strBoxNo) ? reply(181, "柜门已弹开", data) : reply(182, "柜门未弹开", data);
	}

	private static void release(State.Parcel parcel) {
		state().parcels.remove(parcel);
		addFree(state().terminal(parcel.terminalId), parcel.boxType, 1);
	}

	/** Moves a deposit whose door stuck shut to another free box of its size. */
	private static Object reSelect(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalNo")));
		if (c == null || t == null) {
			return reply(225, "参数错误", null);
		}
		State.Parcel parcel = pending(c, t, String.valueOf(p.get("orderNo")));
		if (parcel == null) {
			return reply(224, "快件不存在", null);
		}
		if (free(t, parcel.boxType) <= 0) {
			return reply(222, "分配快递格口失败", null);
		}
		parcel.strBoxNo = freeBox(t, parcel.boxType);
		Object data = obj("sendId", Long.parseLong(parcel.sendId), "strBoxNo", parcel.strBoxNo);
		return opens(t, parcel.strBoxNo) ? reply(221, "分配快递格口成功", data) : reply(222, "分配快递格口失败", data);
	}

	/** The door reports closed: the parcel is stored (normal) and the fee is charged, once. */
	private static Object confirm(Map<String, String> p) {
		State.Parcel parcel = parcel(String.valueOf(p.get("sendId")));
		if (parcel == null || !inLocker(parcel)) {
			return reply(194, "快件不存在", null);
		}
		if (state().doorsNotClosing.contains(parcel.terminalId + "/" + parcel.strBoxNo)) {
			return reply(191, "柜门未关闭,请关好柜门", null);
		}
		if (parcel.sendInforStat == 0) {
			parcel.sendInforStat = 1;
			parcel.storeTime = now("yyyy-MM-dd HH:mm:ss");
			charge(parcel);
		}
		return reply(192, "存件成功", obj("flag", AccountApi.intOf(p.get("flag"), 0), "storeTime", parcel.storeTime,
				"strBoxNo", parcel.strBoxNo, "orderNo", parcel.orderNum));
	}

	/** Takes the fee from the courier's balance and adds it to the day's spending at that terminal. */
	private static void charge(State.Parcel parcel) {
		state().courierById(String.valueOf(parcel.userId)).balance -= FEE;
		String today = now("yyyy-MM-dd");
		int id = 1;
		for (State.Consumption k : state().consumptions) {
			if (k.userId == parcel.userId && k.terminalId.equals(parcel.terminalId) && k.date.equals(today)) {
				k.account += FEE;
				k.count++;
				return;
			}
			id = Math.max(id, k.id + 1);
		}
		State.Consumption k = new State.Consumption();
		k.id = id;
		k.userId = parcel.userId;
		k.terminalId = parcel.terminalId;
		k.date = today;
		k.account = FEE;
		k.count = 1;
		state().consumptions.add(k);
	}

	/** Gives up an unconfirmed deposit's box, so the courier can store the parcel again. */
	private static Object exchange(Map<String, String> p) {
		State.Parcel parcel = parcel(String.valueOf(p.get("sendId")));
		if (parcel == null) {
			return reply(613, "参数错误", null);
		}
		if (parcel.sendInforStat != 0) {
			return reply(612, "重新分配格口失败", null);
		}
		release(parcel);
		return reply(611, "成功", null);
	}

	/** Opens the parcel's door for the courier: 351 taken back, 355 the door did not open. */
	private static Object takeBack(Map<String, String> p) {
		State.Parcel parcel = parcel(String.valueOf(p.get("sendId")));
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalId")));
		if (parcel == null || t == null || !parcel.terminalId.equals(t.terminalId) || !inLocker(parcel)) {
			return reply(353, "该终端无此快件", null);
		}
		if (!opens(t, parcel.strBoxNo)) {
			parcel.tackBackStatus = "2";
			return reply(355, "柜门未能打开", null);
		}
		parcel.sendInforStat = 4;
		parcel.tackBackStatus = "1";
		parcel.takeOutTime = now("yyyy-MM-dd HH:mm:ss");
		addFree(t, parcel.boxType, 1);
		return reply(351, "回收成功", obj("strBoxNo", parcel.strBoxNo, "terminalId", t.terminalId,
				"grid", obj("bigBoxNum", String.valueOf(t.bigFree), "midBoxNum", String.valueOf(t.midFree),
						"smBoxNum", String.valueOf(t.smallFree))));
	}

	private static Object details(Map<String, String> p) {
		State.Courier c = state().courierByPhone(String.valueOf(p.get("phone")));
		State.Parcel parcel = parcel(String.valueOf(p.get("sendId")));
		if (c == null || parcel == null || parcel.userId != c.userId) {
			return reply("512", "无该快件记录", null);
		}
		return reply("511", "查询成功", obj("orderNum", parcel.orderNum, "phone", parcel.phone,
				"storeTime", parcel.storeTime, "terminalId", parcel.terminalId,
				"terminalName", state().terminal(parcel.terminalId).terminalName, "strBoxNo", parcel.strBoxNo,
				"tackBackStatus", isEmpty(parcel.tackBackStatus) ? null : parcel.tackBackStatus,
				"sendStatus", String.valueOf(parcel.sendInforStat),
				"takeOutTime", isEmpty(parcel.takeOutTime) ? null : parcel.takeOutTime));
	}

	/** A stored, normal parcel's recipient changes once; the server then sends the pickup SMS to the new phone. */
	private static Object changePhone(Map<String, String> p) {
		State.Parcel parcel = parcel(String.valueOf(p.get("sendId")));
		if (parcel == null || !isPhone(p.get("phone"))) {
			return reply(100, "参数错误", null);
		}
		if (parcel.sendInforStat != 1 || !isEmpty(parcel.tackBackStatus) || !"1".equals(parcel.isChange)) {
			return reply(103, "该快件不能修改手机号", null);
		}
		parcel.phone = p.get("phone");
		parcel.isChange = "0";
		return reply(101, "发送成功", null);
	}
}
