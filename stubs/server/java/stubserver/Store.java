// Stand-in for the app's server (stubs/server): its data (loaded from data.json, recorded at run time) and the router methods.
package stubserver;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Store {
	static final String KEY = "YOUR_3DES_KEY";
	static final String DISABLED = "该帐号已被停用!";

	static class Hospital { String hospitalId, hospitalName, address, city; }
	static class Report { String reportNo, type, check, report, record, sender, checker, reCheck; int day; List<List<String>> items; }
	static class Admission {
		String hospitalId, inpNo, name, gander, birthday, room, endemic, bed, diaganosis, doctor, enterTime;
		int enterDay;
		List<String> advance;
		List<List<String>> fees, messages; // 费用行 [day, itemClassCode, feeName, feeNum, unit, fee, reFund]; 消息 [day, HH:mm, sender, content]
		List<Report> reports;
	}
	static class User { String userId, phone, password; boolean disabled; Slot[] slots; }
	static class Slot { String nc = "关注人", groupId; Admission adm; LinkedList<Hist> his = new LinkedList<>(); }
	static class Hist { String id; Admission adm; }
	static class Version { String version, id, filePath; transient byte[] file; }
	static class Data { List<Hospital> hospitals; Map<String, String> classes; List<User> users; List<Version> versions; List<Admission> admissions; }

	private final Data d;
	private final LocalDate today = LocalDate.now();
	private final Map<String, String[]> codes = new HashMap<>(); // mobile -> {isFlag, code}，用过即作废
	private final Map<String, String> sms = new HashMap<>(); // 短信替身：最近发给各手机号的验证码
	private final List<String> feedback = new ArrayList<>();
	private final SecureRandom rnd = new SecureRandom();
	private int nextHist = 1;

	/**
	 * Data is read from data.json once per instance and is never written back, so registrations,
	 * password changes and bindings last only until this instance is discarded.
	 */
	Store() {
		d = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8), Data.class);
		for (User u : d.users)
			slots(u);
		for (Version v : d.versions)
			v.file = IhealthServer.resource(v.filePath);
	}

	synchronized Map<String, Object> call(String m, Map<String, String> p) throws Exception {
		User u = first(d.users, x -> x.userId.equals(p.get("userId")));
		if (u != null && u.disabled)
			return fail(DISABLED);
		switch (m) {
		case "ihealth.getNewsion": {
			Version v = d.versions.get(d.versions.size() - 1);
			return ok(List.of(row("version", v.version, "id", v.id, "filePath", v.filePath)));
		}
		case "ihealth.login": {
			User x = byPhone(p.get("userName"));
			if (x == null || !x.password.equals(p.get("password")))
				return fail("用户名或密码错误");
			return x.disabled ? fail(DISABLED) : ok(List.of(row("userId", x.userId)));
		}
		case "ihealth.getYzm": {
			String mobile = p.get("mobile");
			boolean reg = "0".equals(p.get("isFlag"));
			if (reg == (byPhone(mobile) != null))
				return fail(reg ? "该手机号已注册" : "该手机号未注册");
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(mobile, new String[] { reg ? "0" : "1", code });
			sms.put(mobile, code);
			System.out.println("[短信] " + mobile + " 验证码：" + code);
			return ok(List.of());
		}
		case "ihealth.AddRegisterInfo": {
			String mobile = p.get("mobile");
			if (byPhone(mobile) != null)
				return fail("该手机号已注册");
			if (!useCode(mobile, "0", p.get("yzm")))
				return fail("验证码错误");
			User x = new User();
			x.userId = String.valueOf(d.users.stream().mapToInt(y -> Integer.parseInt(y.userId)).max().orElse(1000) + 1);
			x.phone = mobile;
			x.password = p.get("password");
			d.users.add(slots(x));
			return ok(List.of(row("userId", x.userId)));
		}
		case "ihealth.resetPwd": {
			User x = byPhone(p.get("mobile"));
			if (x == null)
				return fail("该手机号未注册");
			if (!useCode(x.phone, "1", p.get("yzm")))
				return fail("验证码错误");
			x.password = p.get("newPassword");
			return ok(List.of());
		}
		case "ihealth.getHospitalInfo": {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Hospital h : d.hospitals)
				rows.add(row("hospitalId", h.hospitalId, "hospitalName", h.hospitalName));
			return ok(rows);
		}
		}
		if (u == null)
			return fail("用户不存在");
		switch (m) {
		case "ihealth.quit":
			return ok(List.of());
		case "ihealth.updateUserPwd":
			if (!u.password.equals(p.get("oldPassword")))
				return fail("原密码不正确");
			u.password = p.get("newPassword");
			return ok(List.of());
		case "ihealth.addFKInfo": {
			String content = decode(p.get("content"));
			feedback.add(content);
			System.out.println("[意见反馈] 用户" + u.userId + " 版本" + p.get("apkVer") + " " + p.get("phoneModel") + " Android " + p.get("os") + "：" + content);
			return ok(List.of());
		}
		case "ihealth.validateInpNo": {
			Slot s = u.slots[Integer.parseInt(p.get("xh"))];
			String name = decode(p.get("name")).trim();
			Admission a = first(d.admissions, x -> x.hospitalId.equals(p.get("hospitalId")) && x.inpNo.equals(p.get("inpNo")));
			if (a == null || !a.name.equals(name))
				return fail("住院号或姓名不正确");
			Hist h = first(s.his, x -> x.adm == a);
			if (h == null) {
				h = new Hist();
				h.id = String.valueOf(nextHist++);
				h.adm = a;
			} else
				s.his.remove(h);
			s.his.addFirst(h); // 最近验证的在前
			return ok(List.of());
		}
		case "ihealth.getRelateHis": {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Hist h : u.slots[Integer.parseInt(p.get("xh"))].his)
				rows.add(row("id", h.id, "inpNo", h.adm.inpNo, "hospitalName", hospital(h.adm).hospitalName, "hospitalId", h.adm.hospitalId, "name", h.adm.name, "selected", "false"));
			return ok(rows);
		}
		case "ihealth.relatedInfo": {
			Slot s = u.slots[Integer.parseInt(p.get("xh"))];
			Hist h = first(s.his, x -> x.id.equals(p.get("relatedId")));
			if (h == null)
				return fail("请先验证住院号");
			s.adm = h.adm;
			s.nc = decode(p.get("nc"));
			return ok(List.of());
		}
		case "ihealth.relater": {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = 0; i < u.slots.length; i++)
				rows.add(account(i, u.slots[i]));
			return ok(rows);
		}
		}
		// 以下为住院数据：只回答该用户已绑定的住院号
		Slot bound = first(Arrays.asList(u.slots), s -> s.adm != null && s.adm.inpNo.equals(p.get("inpNo")) && s.adm.hospitalId.equals(p.get("hospitalId")));
		Admission a = bound == null ? null : bound.adm;
		List<Map<String, Object>> rows = new ArrayList<>();
		switch (m) {
		case "ihealth.getInpBill": {
			if (a == null)
				return paged(rows, p);
			TreeMap<Integer, BigDecimal> days = new TreeMap<>(Comparator.reverseOrder());
			BigDecimal sum = BigDecimal.ZERO, refund = BigDecimal.ZERO, adv = BigDecimal.ZERO;
			for (List<String> f : a.fees) {
				int day = Integer.parseInt(f.get(0));
				sum = sum.add(new BigDecimal(f.get(5)));
				refund = refund.add(new BigDecimal(f.get(6)));
				if (inRange(day, p))
					days.merge(day, new BigDecimal(f.get(5)), BigDecimal::add);
			}
			for (String x : a.advance)
				adv = adv.add(new BigDecimal(x));
			for (Map.Entry<Integer, BigDecimal> e : days.entrySet())
				rows.add(row("feeDate", ms(e.getKey(), "00:00"), "fee", money(e.getValue())));
			Map<String, Object> r = paged(rows, p);
			List<Map<String, Object>> page = cast(r.get("rows"));
			if (!page.isEmpty())
				page.get(0).putAll(row("sumFee", money(sum), "reFund", money(refund), "advanceFee", money(adv), "surplusFund", money(adv.subtract(sum.subtract(refund)))));
			return r;
		}
		case "ihealth.getInpBillDayClass": {
			if (a == null || p.get("datetime").isEmpty())
				return ok(rows);
			TreeMap<String, BigDecimal> classes = new TreeMap<>();
			for (List<String> f : a.fees)
				if (Integer.parseInt(f.get(0)) == day(p.get("datetime")))
					classes.merge(f.get(1), new BigDecimal(f.get(5)), BigDecimal::add);
			for (Map.Entry<String, BigDecimal> e : classes.entrySet())
				rows.add(row("itemClassCode", e.getKey(), "feeType", d.classes.get(e.getKey()), "fee", money(e.getValue())));
			return ok(rows);
		}
		case "ihealth.getInpBillDayClassDetail":
			if (a != null)
				for (List<String> f : a.fees)
					if (Integer.parseInt(f.get(0)) == day(p.get("datetime")) && f.get(1).equals(p.get("itemClassCode")))
						rows.add(row("feeName", f.get(2), "feeNum", f.get(3), "unit", f.get(4), "fee", f.get(5), "reFund", f.get(6)));
			return ok(rows);
		case "ihealth.getLabReport":
			if (a != null)
				for (Report r : a.reports)
					if (inRange(r.day, p))
						rows.add(row("type", r.type, "checkTime", ms(r.day, r.check), "reportNo", r.reportNo, "num", String.valueOf(r.items.size()), "sender", r.sender,
								"checker", r.checker, "reCheck", r.reCheck, "reportTime", ms(r.day, r.report), "recordTime", ms(r.day, r.record)));
			rows.sort(Comparator.comparing((Map<String, Object> x) -> Long.parseLong((String) x.get("checkTime"))).reversed());
			return paged(rows, p);
		case "ihealth.getLabResult": {
			Report r = a == null ? null : first(a.reports, x -> x.reportNo.equals(p.get("reportNo").trim()));
			if (r != null)
				for (List<String> i : r.items)
					rows.add(row("itemName", i.get(0), "result", i.get(1), "status", i.get(2), "standard", i.get(3)));
			return ok(rows);
		}
		case "ihealth.getMessage":
			if (a != null)
				for (List<String> x : a.messages)
					rows.add(row("sender", x.get(2), "receiver", a.name, "sendTime", ms(Integer.parseInt(x.get(0)), x.get(1)), "content", x.get(3)));
			rows.sort(Comparator.comparing((Map<String, Object> x) -> Long.parseLong((String) x.get("sendTime"))).reversed());
			return paged(rows, p);
		}
		return fail("未知方法");
	}

	synchronized String lastCode(String mobile) {
		return sms.get(mobile);
	}

	synchronized void publish(String version, byte[] file) {
		Version v = new Version();
		v.version = version;
		v.id = String.valueOf(d.versions.size() + 1);
		v.filePath = "apk/ihealth-" + version + ".apk";
		v.file = file;
		d.versions.add(v);
	}

	synchronized byte[] file(String id, String filePath) {
		Version v = first(d.versions, x -> x.id.equals(id) && x.filePath.equals(filePath));
		return v == null ? null : v.file;
	}

	synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	synchronized String passwordOf(String phone) {
		User u = byPhone(phone);
		return u == null ? null : u.password;
	}

	static Map<String, Object> fail(String message) {
		Map<String, Object> r = row("success", "false", "rows", List.of());
		r.put("message", message);
		return r;
	}

	private static Map<String, Object> ok(List<Map<String, Object>> rows) {
		return row("success", "true", "rows", rows);
	}

	// 分页：page 从 1 开始，pagesize 缺省 10；total = 全部条数
	private static Map<String, Object> paged(List<Map<String, Object>> all, Map<String, String> p) {
		int size = num(p.get("pagesize"), 10), from = Math.min(all.size(), (num(p.get("page"), 1) - 1) * size);
		Map<String, Object> r = ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
		r.put("total", all.size());
		return r;
	}

	private static int num(String s, int def) {
		return s == null || s.isEmpty() ? def : Math.max(1, Integer.parseInt(s));
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> cast(Object o) {
		return (List<Map<String, Object>>) o;
	}

	private static <T> T first(List<T> list, java.util.function.Predicate<T> f) {
		for (T t : list)
			if (f.test(t))
				return t;
		return null;
	}

	private User byPhone(String phone) {
		return first(d.users, x -> x.phone.equals(phone));
	}

	private User slots(User u) {
		u.slots = new Slot[3];
		for (int i = 0; i < 3; i++) {
			u.slots[i] = new Slot();
			u.slots[i].groupId = u.userId + "-" + i;
		}
		return u;
	}

	private boolean useCode(String mobile, String flag, String yzm) {
		String[] c = codes.get(mobile);
		if (c == null || !c[0].equals(flag) || !c[1].equals(yzm))
			return false;
		codes.remove(mobile);
		return true;
	}

	private Hospital hospital(Admission a) {
		return first(d.hospitals, h -> h.hospitalId.equals(a.hospitalId));
	}

	private Map<String, Object> account(int xh, Slot s) {
		Map<String, Object> r = row("xh", xh, "inpNo", "", "nc", s.nc, "groupId", s.groupId);
		Admission a = s.adm;
		if (a != null) {
			Hospital h = hospital(a);
			r.putAll(row("inpNo", a.inpNo, "name", a.name, "age", String.valueOf(Period.between(LocalDate.parse(a.birthday), today).getYears()), "gander", a.gander,
					"birthday", a.birthday, "hospital", h.hospitalName, "hospitalId", a.hospitalId, "room", a.room, "endemic", a.endemic, "bed", a.bed,
					"diaganosis", a.diaganosis, "doctor", a.doctor, "enterTime", ms(a.enterDay, a.enterTime), "address", h.address, "city", h.city));
		}
		return r;
	}

	// 日期 yyyy-MM-dd（也接受不补零的月日）→ 相对开服当天的天数
	private int day(String date) {
		String[] x = date.trim().split("-");
		return (int) ChronoUnit.DAYS.between(today, LocalDate.of(Integer.parseInt(x[0]), Integer.parseInt(x[1]), Integer.parseInt(x[2])));
	}

	// startTime / endTime 含首尾两天，"" 表示不限
	private boolean inRange(int day, Map<String, String> p) {
		String s = p.getOrDefault("startTime", ""), e = p.getOrDefault("endTime", "");
		return (s.isEmpty() || day >= day(s)) && (e.isEmpty() || day <= day(e));
	}

	private String ms(int day, String hm) {
		return String.valueOf(today.plusDays(day).atTime(LocalTime.parse(hm)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	// 与 app 的 EncryptUtil.desedeEncoder 相对：密钥 UTF-8 字节补零/截断到 24 字节，DESede/ECB/PKCS5Padding，Base64
	private static String decode(String s) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
		return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
	}
}
