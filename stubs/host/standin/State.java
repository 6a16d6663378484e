package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's world: the records seeded from stubs/host/seed.json (read with Gson), which the
 * calls read and change. Amounts are in fen.
 */
public class State {
	public List<Company> companies;
	public List<Courier> couriers;
	public List<WxUser> wxUsers;
	public List<Terminal> terminals;
	public List<Parcel> parcels;
	public List<Message> messages;
	public List<Banner> banners;
	public List<Product> rechargeProducts;
	public List<Recharge> recharges;
	public List<Consumption> consumptions;
	public Version version;
	/** WeChat authorization code → unionId; the seed's and those issued by {@link Backend#issueWxCode}. */
	public Map<String, String> wxCodes = new HashMap<>();
	public Map<String, String> wxAccessTokens = new HashMap<>();
	public Map<String, String> wxRefreshTokens = new HashMap<>();
	/** mobile → the last SMS code sent to it. */
	public Map<String, String> smsCodes = new HashMap<>();
	public List<Feedback> feedback = new ArrayList<>();
	/** Recipients who want their parcels brought home (special care, or refusing lockers): no locker deposits. */
	public List<String> homeDelivery = new ArrayList<>();
	/** Orders of partner platforms whose recipient the server knows. */
	public List<PlatformOrder> platformOrders = new ArrayList<>();
	/** Stuck locker doors, as "terminalId/strBoxNo": doors that do not open, and doors that do not report closed. */
	public List<String> doorsNotOpening = new ArrayList<>();
	public List<String> doorsNotClosing = new ArrayList<>();
	/** Calls, by action name, that a test makes fail as a lost connection would: the server answers 500. */
	public List<String> failingCalls = new ArrayList<>();

	public static class Company {
		public String myKey;
		public String myValue;
	}

	/** userStat: 0 rejected, 1 approved, 2 under review, 3 not registered, 4 forbidden. No unionId = WeChat not bound. */
	public static class Courier {
		public int userId;
		public String phone;
		public String unionId;
		public String openId;
		public int userStat;
		public String userName;
		public String identityCard;
		public String identityImg;
		public String company;
		public int balance;
		public String lastLoginDevice;
		public String headImgUrl;
	}

	public static class WxUser {
		public String unionId;
		public String openId;
		public String nickname;
		public int sex;
		public String province;
		public String city;
		public String country;
		public String headimgurl;
	}

	public static class Terminal {
		public int id;
		public String terminalId;
		public String terminalName;
		public int bigFree;
		public int midFree;
		public int smallFree;
		public List<Locker> lockers;
	}

	/** A rentable locker group of a terminal; rentedBy is the renting courier's userId, 0 while free. */
	public static class Locker {
		public String lockersId;
		public String orderNum;
		public String pName;
		public String productId;
		public int pValue;
		public int rentedBy;
		public String orderId;
		public String rentStartTime;
		public String rentEndTime;
	}

	/**
	 * sendInforStat: 0 to confirm, 1 normal, 2 overdue (in the locker); 3 and up collected. tackBackStatus: "" none,
	 * "1" taken back, "2" take-back failed. boxType: "0" small, "1" mid, "2" big.
	 */
	public static class Parcel {
		public String sendId;
		public int userId;
		public String terminalId;
		public String orderNum;
		public String phone;
		public String strBoxNo;
		public String boxType;
		public String storeTime;
		public int sendInforStat;
		public String tackBackStatus;
		public String isChange;
		public String takeOutTime;
	}

	/** type 1 announcement, 2 reminder; messageState 0 unread, 1 read. */
	public static class Message {
		public String id;
		public int userId;
		public int type;
		public String messageTitle;
		public String createTime;
		public int messageState;
		public String messageUrl;
		public boolean deleted;
	}

	public static class Banner {
		public int id;
		public String imagadd;
		public String adtadd;
	}

	public static class Product {
		public String productId;
		public String productName;
		public int productValue;
	}

	/** rechargeType: "1" normal, "2" locker rent, "3" promotion, "4" bounty, "5" platform top-up, "6" platform deduction. */
	public static class Recharge {
		public int userId;
		public String rechargeTime;
		public String rechargeType;
		public int money;
		public long ordernum;
	}

	public static class Consumption {
		public int id;
		public int userId;
		public String terminalId;
		public String date;
		public int account;
		public int count;
	}

	public static class Version {
		public String version;
		public int flag;
		public String filepath;
		public String description;
	}

	public static class Feedback {
		public String unionId;
		public String mobile;
		public String content;
	}

	public static class PlatformOrder {
		public String orderNo;
		public String userPhone;
		public String cooperationCompanyId;
	}

	public Courier courierByPhone(String phone) {
		for (Courier c : couriers) {
			if (c.phone.equals(phone)) {
				return c;
			}
		}
		return null;
	}

	public Courier courierByUnionId(String unionId) {
		for (Courier c : couriers) {
			if (unionId != null && unionId.equals(c.unionId)) {
				return c;
			}
		}
		return null;
	}

	public Courier courierById(String userId) {
		for (Courier c : couriers) {
			if (String.valueOf(c.userId).equals(userId)) {
				return c;
			}
		}
		return null;
	}

	public Company company(String keyOrName) {
		for (Company c : companies) {
			if (c.myKey.equals(keyOrName) || c.myValue.equals(keyOrName)) {
				return c;
			}
		}
		return null;
	}

	public Terminal terminal(String terminalId) {
		for (Terminal t : terminals) {
			if (t.terminalId.equals(terminalId)) {
				return t;
			}
		}
		return null;
	}

	public WxUser wxUser(String unionId) {
		for (WxUser u : wxUsers) {
			if (u.unionId.equals(unionId)) {
				return u;
			}
		}
		return null;
	}

	/** The rent history: one record a locker group and paid period. */
	public List<RentRecord> rentRecords = new ArrayList<>();
	public List<WxOrder> wxOrders = new ArrayList<>();

	public static class RentRecord {
		public int userId;
		public String terminalId;
		public String orderId;
		public String orderNum;
		public int pValue;
		public String rentStartTime;
		public String rentEndTime;
	}

	/** A WeChat Pay order: a top-up (no terminalId), or renting (relet 0) or renewing (relet 1) lockersId. */
	public static class WxOrder {
		public String orderNo;
		public String prepayId;
		public int userId;
		public int amount;
		public String productId;
		public String terminalId;
		public String lockersId;
		public int relet;
		public boolean paid;
		public boolean done;
	}
}
