package standin;

import static standin.Backend.obj;
import static standin.Backend.reply;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in backend's answers about money: recharge products and top-up orders, renting and renewing locker
 * groups (paid from the balance or by WeChat Pay), the rent history and spending by date. WeChat Pay orders
 * stay unpaid until {@link #wxPaid} is told otherwise by the WeChat stand-in.
 */
final class MoneyApi {
	private static final int RENT_DAYS = 30;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private MoneyApi() {
	}

	static void register(Map<String, Backend.Handler> m) {
		m.put("rechargeType_forCourierRechargeProduct", p -> reply(1000, "查询成功",
				Arrays.asList(obj("typeId", 3, "typeName", "快递员充值", "courierRechargeProductList", state().rechargeProducts))));
		m.put("courier_weChatConfirm", MoneyApi::rechargeOrder);
		m.put("wxLockersRent_forTerInfo", MoneyApi::rentTerminals);
		m.put("wxLockersRent_forRentLockersInfo", MoneyApi::lockers);
		m.put("wxLockersRent_forReletRentLockersInfo", MoneyApi::reletLockers);
		m.put("wxLockersRent_forRentPayInfo", MoneyApi::payInfo);
		m.put("wxLockersRent_addGridRentInfo", MoneyApi::rentFromBalance);
		m.put("wxLockersRent_addReletGridRentInfo", MoneyApi::reletFromBalance);
		m.put("wxLockersRent_weChatConfirm", MoneyApi::rentOrder);
		m.put("wxLockersRent_wxAddGridRentInfo", MoneyApi::rentPaidByWeChat);
		m.put("wxLockersRent_forRentConsumeDetail", MoneyApi::rentHistory);
		m.put("detailed_consumptionDetails", MoneyApi::spending);
	}

	/**
	 * WeChat Pay reports the order with this prepay id paid: a top-up is credited to the balance at once (with its
	 * recharge record); a rent waits for the app's wxAddGridRentInfo.
	 */
	static void wxPaid(String prepayId) {
		synchronized (Backend.class) {
			for (State.WxOrder o : state().wxOrders) {
				if (o.prepayId.equals(prepayId) && !o.paid) {
					o.paid = true;
					if (o.terminalId == null) {
						State.Courier c = state().courierById(String.valueOf(o.userId));
						c.balance += o.amount;
						State.Recharge r = new State.Recharge();
						r.userId = o.userId;
						r.rechargeTime = LocalDateTime.now().format(TIME);
						r.rechargeType = "1";
						r.money = o.amount;
						r.ordernum = Long.parseLong(o.orderNo.replaceAll("\\D", ""));
						state().recharges.add(r);
						o.done = true;
					}
				}
			}
		}
	}

	private static State state() {
		return Backend.state();
	}

	private static int group(State.Locker l) {
		return Integer.parseInt(l.orderNum.replaceAll("\\D", ""));
	}

	private static Object terminalOf(State.Terminal t) {
		return obj("terminalId", t.terminalId, "terminalName", t.terminalName);
	}

	/** The terminal's locker groups named in "a/b", or null if one is not there. */
	private static List<State.Locker> lockers(State.Terminal t, String lockersId) {
		List<State.Locker> found = new ArrayList<>();
		for (String id : String.valueOf(lockersId).split("/")) {
			State.Locker match = null;
			for (State.Locker l : t.lockers) {
				if (l.lockersId.equals(id)) match = l;
			}
			if (match == null) return null;
			found.add(match);
		}
		return found;
	}

	private static int price(List<State.Locker> lockers) {
		int sum = 0;
		for (State.Locker l : lockers) sum += l.pValue;
		return sum;
	}

	/** A new WeChat Pay order and the pre-order answer the app turns into a PayReq. */
	private static State.WxOrder wxOrder(State.Courier c, int amount, String productId) {
		State.WxOrder o = new State.WxOrder();
		o.orderNo = "WX" + LocalDateTime.now().format(ORDER_TIME) + String.format("%04d", state().wxOrders.size() + 1);
		o.prepayId = "wx" + Backend.token();
		o.userId = c.userId;
		o.amount = amount;
		o.productId = productId;
		state().wxOrders.add(o);
		return o;
	}

	private static Object prepay(State.WxOrder o) {
		// The pre-order answer has an empty paySign and MD5 and a random nonceStr. Real WeChat Pay
		// payment parameters carry a sign computed with the merchant's key, and WeChat Pay checks
		// that sign.
		return reply(371, "下单成功", obj("orderNo", o.orderNo, "appPackage", "prepay_id=" + o.prepayId,
				"nonceStr", Backend.token(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
				"paySign", "", "MD5", ""));
	}

	private static Object rechargeOrder(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("order.unionid"));
		if (c == null) {
			return reply(9000, "用户不存在", null);
		}
		for (State.Product product : state().rechargeProducts) {
			if (product.productId.equals(p.get("order.productId"))
					&& String.valueOf(product.productValue).equals(p.get("order.amount"))) {
				return prepay(wxOrder(c, product.productValue, product.productId));
			}
		}
		return reply(9000, "充值金额有误", null);
	}

	private static Object rentTerminals(Map<String, String> p) {
		List<Object> rows = new ArrayList<>();
		for (State.Terminal t : state().terminals) {
			if (t.lockers != null && !t.lockers.isEmpty()) rows.add(terminalOf(t));
		}
		return reply(1000, "查询成功", rows);
	}

	/** Every group of the terminal; isRent 1 while it is free, 0 once rented. */
	private static Object lockers(Map<String, String> p) {
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalId")));
		if (t == null || t.lockers == null || t.lockers.isEmpty()) {
			return reply(9000, "无该终端", null);
		}
		List<Object> rows = new ArrayList<>();
		for (State.Locker l : t.lockers) {
			rows.add(obj("lockersId", l.lockersId, "orderNum", group(l), "isRent", l.rentedBy == 0 ? 1 : 0,
					"pName", l.pName, "pId", l.productId, "pValue", l.pValue));
		}
		return reply(1000, "查询成功", obj("terminal", terminalOf(t), "lockers", rows));
	}

	private static Object reletLockers(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		if (c == null) {
			return reply(1001, "用户不存在", null);
		}
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalId")));
		if (t == null || t.lockers == null) {
			return reply(9000, "无该终端", null);
		}
		List<Object> rows = new ArrayList<>();
		for (State.Locker l : t.lockers) {
			if (l.rentedBy == c.userId) {
				rows.add(obj("lockersId", l.lockersId, "orderNum", group(l), "orderId", l.orderId,
						"rentEndTime", l.rentEndTime, "pName", l.pName, "pId", l.productId, "pValue", l.pValue));
			}
		}
		if (rows.isEmpty()) {
			return reply(1002, "您在该终端没有包柜", null);
		}
		return reply(1000, "查询成功", obj("terminal", terminalOf(t), "relet", rows));
	}

	/** The price of the chosen groups, as one rent product, and the courier's balance. */
	private static Object payInfo(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalId")));
		List<State.Locker> chosen = t == null || t.lockers == null ? null : lockers(t, p.get("lockersId"));
		if (c == null || chosen == null) {
			return reply(9000, "参数错误", null);
		}
		List<String> groups = new ArrayList<>();
		List<Object> rows = new ArrayList<>();
		for (State.Locker l : chosen) {
			if (l.rentedBy != 0 && l.rentedBy != c.userId) {
				return reply(9000, "第" + group(l) + "组已被租用", null);
			}
			groups.add(String.valueOf(group(l)));
			rows.add(obj("orderNum", group(l), "lockersId", l.lockersId));
		}
		int price = price(chosen);
		return reply(1000, "查询成功", obj("account", c.balance, "wxTerminal", terminalOf(t), "lockersRentPay", rows,
				"wxRecharge", obj("productId", chosen.get(0).productId, "productValue", price,
						"productName", "包柜" + price / 100 + "元(" + String.join("、", groups) + ")")));
	}

	/**
	 * Rents (or, for a group the courier already holds, renews) each group for RENT_DAYS from now or from the end
	 * of its current period, with a rent record of its own; the rows are what the app shows as the periods.
	 */
	private static List<Object> rent(State.Courier c, State.Terminal t, List<State.Locker> lockers) {
		List<Object> rows = new ArrayList<>();
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
		for (State.Locker l : lockers) {
			LocalDateTime start = now;
			if (l.rentedBy == c.userId && LocalDateTime.parse(l.rentEndTime, TIME).isAfter(now)) {
				start = LocalDateTime.parse(l.rentEndTime, TIME);
			}
			State.RentRecord r = new State.RentRecord();
			r.userId = c.userId;
			r.terminalId = t.terminalId;
			r.orderId = "RO" + now.format(ORDER_TIME) + String.format("%03d", state().rentRecords.size() + 1);
			r.orderNum = String.valueOf(group(l));
			r.pValue = l.pValue;
			r.rentStartTime = start.format(TIME);
			r.rentEndTime = start.plusDays(RENT_DAYS).format(TIME);
			state().rentRecords.add(r);
			if (l.rentedBy != c.userId) {
				l.rentStartTime = r.rentStartTime;
			}
			l.rentedBy = c.userId;
			l.orderId = r.orderId;
			l.rentEndTime = r.rentEndTime;
			rows.add(obj("orderNum", group(l), "rentStartTime", r.rentStartTime, "rentEndTime", r.rentEndTime,
					"compensateTime", "0"));
		}
		return rows;
	}

	private static Object rentFromBalance(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalId")));
		List<State.Locker> chosen = t == null || t.lockers == null ? null : lockers(t, p.get("lockersId"));
		if (c == null || chosen == null) {
			return reply(9000, "参数错误", null);
		}
		for (State.Locker l : chosen) {
			if (l.rentedBy != 0) {
				return reply(9000, "第" + group(l) + "组已被租用", null);
			}
		}
		if (price(chosen) > c.balance) {
			return reply(9000, "余额不足,请充值", null);
		}
		c.balance -= price(chosen);
		return reply(1000, "包柜成功", rent(c, t, chosen));
	}

	private static Object reletFromBalance(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		if (c == null) {
			return reply(100, "用户不存在", null);
		}
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalId")));
		List<String> orderIds = Arrays.asList(String.valueOf(p.get("orderIds")).split("/"));
		List<State.Locker> held = new ArrayList<>();
		for (State.Locker l : t == null || t.lockers == null ? new ArrayList<State.Locker>() : t.lockers) {
			if (l.rentedBy == c.userId && orderIds.contains(l.orderId)) held.add(l);
		}
		if (held.isEmpty() || held.size() != orderIds.size()) {
			return reply(102, "续租订单不存在", null);
		}
		if (price(held) > c.balance) {
			return reply(101, "余额不足,请充值", null);
		}
		c.balance -= price(held);
		return reply(1000, "续租成功", rent(c, t, held));
	}

	/** A WeChat Pay order for renting (relet 0) or renewing (relet 1) the groups. */
	private static Object rentOrder(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		State.Terminal t = state().terminal(String.valueOf(p.get("terminalId")));
		List<State.Locker> chosen = t == null || t.lockers == null ? null : lockers(t, p.get("lockersId"));
		if (c == null || chosen == null) {
			return reply(9000, "参数错误", null);
		}
		int relet = "1".equals(p.get("relet")) ? 1 : 0;
		for (State.Locker l : chosen) {
			if (relet == 0 ? l.rentedBy != 0 : l.rentedBy != c.userId) {
				return reply(3603, "第" + group(l) + "组不能" + (relet == 0 ? "包柜" : "续租"), null);
			}
		}
		State.WxOrder o = wxOrder(c, price(chosen), p.get("productId"));
		o.terminalId = t.terminalId;
		o.lockersId = p.get("lockersId");
		o.relet = relet;
		return prepay(o);
	}

	/** The app's word that the order was paid; the rent is granted only if WeChat Pay said so. */
	private static Object rentPaidByWeChat(Map<String, String> p) {
		for (State.WxOrder o : state().wxOrders) {
			if (o.orderNo.equals(p.get("orderNo")) && o.terminalId != null) {
				if (!o.paid) {
					return reply(1001, "订单未支付", null);
				}
				if (o.done) {
					return reply(1002, "订单已处理", null);
				}
				State.Terminal t = state().terminal(o.terminalId);
				List<State.Locker> chosen = lockers(t, o.lockersId);
				State.Courier c = state().courierById(String.valueOf(o.userId));
				for (State.Locker l : chosen) {
					if (l.rentedBy != 0 && l.rentedBy != c.userId) {
						return reply(3603, "第" + group(l) + "组已被租用", null);
					}
				}
				o.done = true;
				return reply(1000, o.relet == 0 ? "包柜成功" : "续租成功", rent(c, t, chosen));
			}
		}
		return reply(9000, "失败,订单不存在", null);
	}

	private static Object rentHistory(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		if (c == null) {
			return reply(9000, "用户不存在", null);
		}
		List<State.RentRecord> mine = new ArrayList<>();
		for (State.RentRecord r : state().rentRecords) {
			if (r.userId == c.userId) mine.add(r);
		}
		mine.sort(Comparator.comparing((State.RentRecord r) -> r.orderId).reversed());
		List<Object> rows = new ArrayList<>();
		for (State.RentRecord r : mine) {
			rows.add(obj("terminalName", state().terminal(r.terminalId).terminalName, "orderId", r.orderId,
					"orderNum", r.orderNum, "pValue", r.pValue, "rentStartTime", r.rentStartTime,
					"rentEndTime", r.rentEndTime));
		}
		return reply(1000, "查询成功", rows);
	}

	/** Spending per terminal between two dates (both included); timeType "1" is the last 7 days. */
	private static Object spending(Map<String, String> p) {
		State.Courier c = state().courierByUnionId(p.get("unionId"));
		if (c == null) {
			return reply(125, "失败,用户不存在", null);
		}
		boolean lastWeek = "1".equals(p.get("timeType"));
		String from = lastWeek ? LocalDate.now().minusDays(6).toString() : p.get("begindate");
		String to = lastWeek ? LocalDate.now().toString() : p.get("enddate");
		Map<String, int[]> byTerminal = new TreeMap<>();
		for (State.Consumption s : state().consumptions) {
			if (s.userId == c.userId && s.date.compareTo(from) >= 0 && s.date.compareTo(to) <= 0) {
				int[] sums = byTerminal.computeIfAbsent(s.terminalId, k -> new int[2]);
				sums[0] += s.account;
				sums[1] += s.count;
			}
		}
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<String, int[]> e : byTerminal.entrySet()) {
			rows.add(obj("id", rows.size() + 1, "terminalId", e.getKey(), "account", e.getValue()[0],
					"count", e.getValue()[1]));
		}
		return reply(124, "查询成功", rows);
	}
}
