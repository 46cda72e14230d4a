// Stand-in for the app's backend (which can't be had): the endpoints and their rules over the
// in-memory state (users, sessions, SMS codes, trucks, transfer centres, waybills, reports, media).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.fence.CircleFence;
import com.baidu.trace.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Api {
    final JSONObject db;
    final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, JSONObject> sms = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Object empty; // data of a refused reply, in the shape the endpoint's bean declares
    private final String commentsPage; // the feedback page (comments_url), with {message} for what was done

    // endpoints whose bean declares data as a list, or as a string
    private static final List<String> LISTS = Arrays.asList("GET v2/transports/last", "GET v2/transports/list",
            "GET v2/transports", "GET v2/transports/times", "GET v2/trucks/search", "GET v2/trucks/history",
            "GET v2/reports");
    private static final List<String> STRINGS = Arrays.asList("GET v2/params/time", "POST v2/fences/id");
    private static final String[] TABLES = {"users", "trucks", "locations", "waybills", "reports", "signs",
            "triggers", "heartbeats", "version_infos", "logs", "callbacks", "orgs", "time_spans", "comments"};

    Api(File seed) throws IOException {
        db = JSON.parseObject(times(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        commentsPage = new String(Files.readAllBytes(new File(seed.getAbsoluteFile().getParentFile(), "comments.html").toPath()),
                StandardCharsets.UTF_8);
        for (String t : TABLES) if (db.getJSONArray(t) == null) db.put(t, new JSONArray());
        if (db.getJSONObject("params") == null) db.put("params", new JSONObject());
        // the centres' check-in fences, made on the trace service as a backend makes them
        for (Object o : arr(db, "locations")) {
            JSONObject l = (JSONObject) o, a0 = addr0(l);
            if (!s(l, "fence_id").isEmpty())
                LBSTraceClient.createServerFence(new CircleFence(Long.parseLong(s(l, "fence_id")), s(l, "code"), null,
                        new LatLng(dbl(s(a0, "lat")), dbl(s(a0, "lon"))), num(s(l, "radius"), 500), num(s(l, "precision"), 50), false));
        }
    }

    /** A refused request: answered with HTTP 200 and {code, errmsg, data}. */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Refusal fail(String code, String msg) {
        return new Refusal(code, msg);
    }

    Object route(Req r) {
        String p = r.method + " " + r.path;
        empty = LISTS.contains(p) ? new JSONArray() : STRINGS.contains(p) ? "" : new JSONObject();
        try {
            switch (p) {
                case "POST v2/auth/app": return login(r);
                case "POST v2/auth/password": return resetPassword(r);
                case "POST v2/auth/passwd": return changePassword(r);
                case "POST v2/users": return register(r);
                case "POST v2/users/id": return avatar(r);
                case "GET v2/messages/sms": return sendSms(r);
                case "GET v2/messages/sms/id": return verifySms(r);
                case "GET v2/params": return params(r);
                case "GET v2/params/time": return ok(String.valueOf(System.currentTimeMillis() / 1000));
                case "GET v2/transports/last": return last(r);
                case "GET v2/transports/list": return list(r);
                case "GET v2/transports": return groups(r);
                case "POST v2/transports": return create(r);
                case "GET v2/transports/times": return timeSpans(r);
                case "GET v2/locations": return orgLocations(r);
                case "GET v2/transports/id": return detail(r);
                case "GET v2/transports/status/id": return status(r);
                case "POST v2/transports/status/id": return checkIn(r);
                case "POST v2/transports/status": return manual(r);
                case "GET v2/transports/default": return manualPage(r);
                case "POST v2/transports/update": return loadRate(r);
                case "PUT v2/transports/cancel": return cancel(r);
                case "GET v2/transports/notes": return notes(r);
                case "GET v2/fences": return fences(r);
                case "GET v2/fences/checkin/ids": return checkInFences(r);
                case "POST v2/fences/id": return crossing(r);
                case "GET v2/locations/id": return locationNames(r);
                case "POST v2/records": return sign(r);
                case "GET v2/trucks/id": return boundTruck(r);
                case "POST v2/trucks/id": return bindTruck(r);
                case "GET v2/trucks/search": return searchTrucks(r);
                case "GET v2/trucks/history": return truckHistory(r);
                case "POST v2/reports/id": return report(r);
                case "GET v2/reports/id": return reports(r);
                case "GET v2/reports": return events(r);
                case "GET v2/tools/address": return address(r);
                case "GET v2/media/photo":
                case "GET v1/media/photo": return photo(r);
                case "GET v1/transports/id": return v1Detail(r);
                case "POST v1/transports/status/id": return v1Status(r);
                case "POST v1/transports/status/500/id": return v1Depart(r);
                case "POST v1/transports/telephone": return callBack(r);
                case "POST v1/reports/id": return v1Report(r);
                case "POST log/v1/online": return heartbeat(r);
                case "POST log/v1/version_info": return versionInfo(r);
                case "POST log/v1/log": return clientLogs(r);
                case "GET comments":
                case "POST comments": return comments(r);
                default: return 404;
            }
        } catch (Refusal e) {
            return reply(e.code, e.getMessage(), empty);
        }
    }

    // ---------------------------------------------------------------- auth, users, SMS

    private Object login(Req r) {
        JSONObject u = find("users", "telephone", r.get("username"));
        if (u == null) throw fail("1102", "该手机号未登记");
        if ("deregistered".equals(s(u, "state"))) throw fail("1109", "您的司机账号已被注销");
        if (!s(u, "password").equalsIgnoreCase(r.get("password"))) throw fail("1100", "密码输入错误，请重新输入");
        checkVersion(r.get("app_ver"));
        String phone = s(u, "telephone");
        for (JSONObject old : sessions.values()) if (phone.equals(old.getString("phone"))) old.put("revoked", true);
        String token = hex(16);
        JSONObject ses = new JSONObject();
        ses.put("phone", phone);
        ses.put("org_id", s(u, "org_id"));
        ses.put("device_id", r.get("device_id"));
        ses.put("expires", now() + 1000L * num(s(db, "token_ttl_seconds"), 7 * 86400));
        sessions.put(token, ses);
        u.put("device_id", r.get("device_id"));
        JSONObject d = pick(u, "fullname", "org_id", "org_name", "org_type", "photo_url", "old_driver");
        d.put("token", token);
        d.put("mobile", phone);
        d.put("jpush_alias", phone);
        d.put("is_first_login", "0".equals(s(u, "is_first_login")) ? "0" : "1");
        u.put("is_first_login", "0");
        return ok(d);
    }

    /** The user of a live token. */
    private JSONObject auth(Req r) {
        JSONObject ses = sessions.get(r.get("token"));
        if (ses == null) throw fail("1101", "您的账号登录已过期，请重新登录");
        if (ses.getBooleanValue("revoked")) throw fail("1103", "您的账号已在其他设备登录，请重新登录");
        if (ses.getLongValue("expires") < now()) throw fail("1101", "您的账号登录已过期，请重新登录");
        JSONObject u = find("users", "telephone", ses.getString("phone"));
        if (u == null || "deregistered".equals(s(u, "state"))) throw fail("1109", "您的司机账号已被注销");
        if (!s(u, "org_id").equals(ses.getString("org_id"))) throw fail("1905", "当前所属组织关系已变更，请重新登录");
        return u;
    }

    private void checkVersion(String ver) {
        String min = s(db, "min_app_ver");
        if (ver.isEmpty() || min.isEmpty()) return;
        String[] a = ver.split("\\."), b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i].replaceAll("\\D", ""), 0) : 0;
            int y = i < b.length ? num(b[i].replaceAll("\\D", ""), 0) : 0;
            if (x != y) {
                if (x < y) throw fail("1108", "版本过低，请更新到" + min + "或以上版本");
                return;
            }
        }
    }

    private Object resetPassword(Req r) {
        JSONObject u = find("users", "telephone", r.get("telephone"));
        if (u == null) throw fail("1102", "该手机号未登记");
        useCode(r.get("telephone"), "modify", r.get("sms_code"));
        if (r.get("password").isEmpty()) throw fail("1202", "重置密码错误");
        u.put("password", r.get("password").toLowerCase());
        return ok(new JSONObject());
    }

    private Object changePassword(Req r) {
        JSONObject u = auth(r);
        if (!s(u, "password").equalsIgnoreCase(r.get("old_password"))) throw fail("1100", "原密码输入错误");
        if (r.get("new_password").isEmpty()) throw fail("1202", "新密码不能为空");
        u.put("password", r.get("new_password").toLowerCase());
        return ok(new JSONObject());
    }

    private Object register(Req r) {
        String phone = r.get("telephone");
        if (find("users", "telephone", phone) != null) throw fail("1203", "该手机号已注册");
        useCode(phone, "register", r.get("sms_code"));
        if (r.get("name").isEmpty() || r.get("password").isEmpty()) throw fail("1203", "姓名和密码不能为空");
        JSONObject u = new JSONObject();
        u.put("telephone", phone);
        u.put("password", r.get("password").toLowerCase());
        u.put("fullname", r.get("name"));
        u.put("org_id", "0");
        u.put("org_name", "个体司机");
        u.put("org_type", "C");
        u.put("state", "active");
        u.put("old_driver", "0");
        u.put("is_first_login", "1");
        u.put("photo_url", "");
        db.getJSONArray("users").add(u);
        return ok(new JSONObject());
    }

    private Object avatar(Req r) {
        JSONObject u = auth(r);
        if (r.files.isEmpty()) throw fail("1203", "头像上传失败");
        String name = store("avatar", r.files.get(0));
        u.put("photo_url", name);
        JSONObject d = new JSONObject();
        d.put("photo_url", name);
        return ok(d);
    }

    private Object sendSms(Req r) {
        String phone = r.get("telephone"), type = r.get("type");
        if (!phone.matches("1\\d{10}")) throw fail("1102", "手机号格式不正确");
        boolean known = find("users", "telephone", phone) != null;
        if ("register".equals(type)) {
            if (known) throw fail("1203", "该手机号已注册");
        } else if ("modify".equals(type)) {
            if (!known) throw fail("1102", "该手机号未登记");
        } else {
            throw fail("1001", "验证码类型无效");
        }
        String code = String.format("%06d", rnd.nextInt(1000000));
        JSONObject e = new JSONObject();
        e.put("code", code);
        e.put("expires", now() + 1000L * num(s(db, "sms_ttl_seconds"), 300));
        sms.put(phone + "|" + type, e);
        lastSms.put(phone, code);
        // The code is only printed and appended to target/sms-outbox.txt, and kept in lastSms;
        // this stub sends no text message, unlike a real SMS verification backend, which delivers
        // the code to the phone number.
        String line = "SMS " + phone + " " + code;
        System.out.println(line);
        File out = new File("target/sms-outbox.txt");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out, true)) {
            os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return ok(new JSONObject());
    }

    private Object verifySms(Req r) {
        for (String type : new String[]{"modify", "register"}) {
            JSONObject e = sms.get(r.get("telephone") + "|" + type);
            if (e != null && e.getLongValue("expires") >= now() && e.getString("code").equals(r.get("sms_code")))
                return ok(new JSONObject());
        }
        throw fail("1303", "验证码错误或已过期");
    }

    /** Checks and consumes the code of (phone, type). */
    private void useCode(String phone, String type, String code) {
        JSONObject e = sms.get(phone + "|" + type);
        if (e == null || e.getLongValue("expires") < now() || !e.getString("code").equals(code))
            throw fail("1303", "验证码错误或已过期");
        sms.remove(phone + "|" + type);
    }

    private Object params(Req r) {
        checkVersion(r.get("app_ver"));
        JSONObject p = (JSONObject) db.getJSONObject("params").clone();
        p.put("comments_url", "http://" + r.host + "/" + s(p, "comments_url")); // a page of this server
        return ok(p);
    }

    /** The feedback page; a submission is kept with the phone it gives. */
    private Object comments(Req r) {
        String msg = "";
        if (r.method.equals("POST")) {
            if (r.get("content").isEmpty()) {
                msg = "请输入您的意见或建议";
            } else {
                JSONObject c = pick(fields(r), "telephone", "content");
                c.put("time", fmtNow());
                db.getJSONArray("comments").add(c);
                msg = "提交成功，感谢您的反馈";
            }
        }
        return commentsPage.replace("{message}", msg);
    }

    // ---------------------------------------------------------------- waybills

    private Object last(Req r) {
        List<JSONObject> mine = bills(auth(r), "driver");
        JSONArray a = new JSONArray();
        if (!mine.isEmpty()) a.add(item(mine.get(0)));
        return ok(a);
    }

    private Object list(Req r) {
        JSONObject u = auth(r);
        String role = r.get("trans_type").equals("2") ? "acceptor" : r.get("trans_type").equals("3") ? "creator" : "";
        String ts = r.get("trans_status");
        List<String> want = ts.equals("3") ? Arrays.asList("501", "502") : ts.equals("4") ? Arrays.asList("503")
                : ts.equals("5") ? Arrays.asList("505") : ts.equals("7") ? Arrays.asList("504") : null;
        JSONArray a = new JSONArray();
        for (JSONObject w : bills(u, role)) if (want == null || want.contains(s(w, "tp_status"))) a.add(item(w));
        return ok(page(a, r, 10));
    }

    private Object groups(Req r) {
        JSONObject u = auth(r);
        String g = r.get("group_status");
        if (!g.equals("1") && !g.equals("2")) throw fail("1301", "Group status输入的不是1或者2");
        JSONArray a = new JSONArray();
        for (JSONObject w : bills(u, r.get("trans_type").equals("2") ? "acceptor" : "")) {
            int st = st(w);
            if (g.equals("1") ? st >= 201 && st <= 500 : st == 501 || st == 502) a.add(item(w));
        }
        return ok(page(a, r, 20));
    }

    private Object detail(Req r) {
        JSONObject w = bill(auth(r), r.get("trans_number"), "1008");
        JSONObject d = pick(w, "trans_number", "trans_type", "tp_status", "status_time", "plate", "sent_time",
                "cq_number", "contact_phone", "delay_appeal_phone", "driver_freight", "approach_time_start",
                "approach_time_end", "expected_start_time", "expected_end_time", "actual_start_time", "actual_end_time");
        d.put("is_empty", "1".equals(s(w, "is_empty")) ? "1" : "0");
        d.put("tp_event_count", String.valueOf(eventList(w).size()));
        JSONArray locs = new JSONArray(), tmps = new JSONArray();
        for (JSONObject stop : stops(w)) {
            JSONObject l = loc(s(stop, "code")), a0 = addr0(l);
            JSONObject i = pick(stop, "expected_start_time", "expected_end_time", "start_time", "end_time");
            i.put("name", s(l, "name"));
            i.put("location_type", s(stop, "type"));
            i.put("reach_status", reach(stop));
            i.put("address", s(a0, "addr"));
            i.put("lon", s(a0, "lon"));
            i.put("lat", s(a0, "lat"));
            locs.add(i);
            JSONObject t = pick(stop, "expected_start_time", "expected_end_time", "start_time", "end_time",
                    "manual_start_time", "manual_end_time", "cq_start_time", "cq_end_time");
            t.put("location_name", s(l, "name"));
            t.put("location_type", s(stop, "type"));
            t.put("reach_status", reach(stop));
            JSONArray addrs = new JSONArray();
            for (Object o : arr(l, "addresses"))
                addrs.add(pick((JSONObject) o, "addr", "lon", "lat", "location_contact_phone", "contact_name"));
            if (addrs.isEmpty()) addrs.add(pick(new JSONObject(), "addr", "lon", "lat", "location_contact_phone", "contact_name"));
            t.put("address", addrs);
            tmps.add(t);
        }
        d.put("locations", locs);
        d.put("tmp_locations", tmps);
        return ok(d);
    }

    private Object status(Req r) {
        JSONObject u = auth(r);
        List<JSONObject> going = new ArrayList<>();
        for (JSONObject w : bills(u, "driver")) if (st(w) >= 201 && st(w) <= 500) going.add(w);
        JSONObject w = going.isEmpty() ? new JSONObject() : going.get(0);
        JSONObject d = pick(w, "trans_number", "trans_type", "tp_status");
        d.put("count", String.valueOf(going.size()));
        JSONObject t = find("trucks", "driver", s(u, "telephone"));
        d.put("plate", s(t, "plate"));
        d.putAll(pick(u, "org_id", "org_name", "org_type"));
        int reached = 0;
        for (JSONObject stop : stops(w)) if ("2".equals(s(stop, "type")) && "Y".equals(reach(stop))) reached++;
        d.put("relay_arrivaled_count", String.valueOf(reached));
        return ok(d);
    }

    /** The sites of the driver's org, of its parent and of its centre, where a created waybill may start and end. */
    private Object orgLocations(Req r) {
        JSONObject org = find("orgs", "org_id", s(auth(r), "org_id"));
        if (org == null) throw fail("1303", "所属组织没有可选的地址");
        JSONObject d = new JSONObject();
        orgSites(d, "org", org);
        orgSites(d, "parent_org", find("orgs", "org_id", s(org, "parent_org_id")));
        orgSites(d, "center_org", find("orgs", "org_id", s(org, "center_org_id")));
        return ok(d);
    }

    private void orgSites(JSONObject d, String key, JSONObject org) {
        d.put(key + "_id", s(org, "org_id"));
        d.put(key + "_name", s(org, "org_name"));
        JSONArray a = new JSONArray();
        for (Object code : arr(org, "locations")) {
            JSONObject l = loc(code.toString()), e = pick(l, "name", "code");
            e.put("address", s(addr0(l), "addr"));
            a.add(e);
        }
        d.put(key + "_location", a);
    }

    private Object timeSpans(Req r) {
        auth(r);
        JSONArray a = new JSONArray();
        for (Object o : db.getJSONArray("time_spans")) a.add(pick((JSONObject) o, "time_id", "time_range"));
        return ok(a);
    }

    /** A new waybill for the bound truck, between two sites of the org, in a time slot: 300 (A-line: 201). */
    private Object create(Req r) {
        JSONObject u = auth(r);
        boolean lineA = "A".equals(s(u, "org_type")); // the app tells A-line waybills by the number's first letter
        JSONObject t = find("trucks", "driver", s(u, "telephone"));
        if (t == null) throw fail("1701", "未绑定车辆");
        if (!s(t, "plate").equals(r.get("plate").toUpperCase())) throw fail("1601", "该车辆不是您绑定的车辆");
        String from = r.get("start_location_code"), to = r.get("end_location_code");
        JSONObject d = ((JSONObject) orgLocations(r)).getJSONObject("data");
        List<String> sites = new ArrayList<>();
        for (String k : new String[]{"org_location", "parent_org_location", "center_org_location"})
            for (Object e : arr(d, k)) sites.add(s((JSONObject) e, "code"));
        if (!sites.contains(from) || !sites.contains(to)) throw fail("1401", "始发地或目的地不存在");
        if (from.equals(to)) throw fail("1306", "始发地和目的地不能相同");
        JSONObject span = find("time_spans", "time_id", r.get("time_id"));
        if (span == null) throw fail("1306", "请选择进场时间");
        String[] range = s(span, "time_range").split("-");
        String begin = r.get("approach_date") + " " + range[0] + ":00", end = r.get("approach_date") + " " + range[1] + ":00";
        String eta;
        try {
            if (fmt.parse(end).getTime() < now()) throw fail("1306", "所选进场时间已过，请重新选择");
            // the arrival expected at the params' average speed over the straight distance
            JSONObject a = addr0(loc(from)), b = addr0(loc(to));
            double km = meters(dbl(s(a, "lat")), dbl(s(a, "lon")), dbl(s(b, "lat")), dbl(s(b, "lon"))) / 1000;
            int speed = num(s(db.getJSONObject("params"), "average_speed"), 60);
            eta = fmt.format(new Date(fmt.parse(end).getTime() + (long) (km / speed * 3600000)));
        } catch (ParseException e) {
            throw fail("1306", "进场日期无效");
        }
        int n = 0;
        for (Object o : db.getJSONArray("waybills")) n = Math.max(n, num(s((JSONObject) o, "trans_number").replaceAll("\\D", ""), 0));
        JSONObject w = new JSONObject(true), org = find("orgs", "org_id", s(u, "org_id"));
        w.put("trans_number", String.format(lineA ? "AB%06dSCTH" : "YB%06dSCTH", n + 1));
        w.put("trans_type", s(u, "org_type"));
        w.put("tp_status", lineA ? "201" : "300");
        w.put("status_time", fmtNow());
        for (String k : new String[]{"driver", "creator", "acceptor"}) w.put(k, s(u, "telephone"));
        w.put("plate", s(t, "plate"));
        w.putAll(pick(new JSONObject(), "cq_number", "driver_freight", "actual_start_time", "actual_end_time"));
        w.put("is_empty", "0");
        w.put("sent_time", fmtNow());
        w.put("approach_time_start", begin);
        w.put("approach_time_end", end);
        w.put("expected_start_time", end);
        w.put("expected_end_time", eta);
        JSONArray stops = new JSONArray();
        for (String[] stop : new String[][]{{from, "1", end, begin}, {to, "3", eta, eta}}) {
            JSONObject x = new JSONObject(true);
            x.put("code", stop[0]);
            x.put("type", stop[1]);
            x.put("expected_start_time", stop[2]);
            x.put("expected_end_time", stop[3]);
            x.put("reach_status", "N");
            stops.add(x);
        }
        w.put("stops", stops);
        JSONObject line = new JSONObject(true), remarks = new JSONObject(true);
        line.put("content", s(org, "line_name"));
        line.put("time", fmtNow());
        remarks.put("line_name", new JSONArray(Collections.singletonList(line)));
        w.put("remarks", remarks);
        w.put("departure_info", pick(new JSONObject(), "time", "address"));
        w.put("arrival_info", pick(new JSONObject(), "time", "address"));
        event(w, u, "创建运单", "", "", fmtNow());
        db.getJSONArray("waybills").add(w);
        return reply("1000", "创单成功", pick(w, "trans_number"));
    }

    /** The device is inside the origin check-in fence: 201 -> 300. */
    private Object checkIn(Req r) {
        JSONObject u = auth(r);
        JSONObject w = find("waybills", "trans_number", r.get("trans_number"));
        if (w == null || !s(w, "driver").equals(s(u, "telephone")) || st(w) != 201)
            throw fail("1302", "运单不存在或不在待签到状态");
        JSONObject origin = stop(w, "1");
        arrive(origin, fmtNow());
        origin.put("cq_end_time", fmtNow());
        setStatus(w, u, "300", "始发签到", s(addr0(loc(s(origin, "code"))), "addr"), "", fmtNow());
        return ok(new JSONObject());
    }

    /** Manual departure (op_type 1, 300 -> 500) or arrival (op_type 2, 500 -> 501). */
    private Object manual(Req r) {
        JSONObject u = auth(r);
        JSONObject w = bill(u, r.get("trans_number"), "1302");
        String time = r.get("op_time").isEmpty() ? fmtNow() : r.get("op_time"), addr = r.get("op_address");
        JSONObject info = new JSONObject();
        info.put("time", time);
        info.put("address", addr);
        int st = st(w);
        if (r.get("op_type").equals("1")) {
            if (st >= 500 && st != 504 && st != 505) throw fail("1914", "系统已发车成功");
            if (st != 300) throw fail("1303", "运单状态无效");
            JSONObject origin = stop(w, "1");
            origin.put("manual_start_time", time);
            leave(origin, time);
            w.put("departure_info", info);
            w.put("actual_start_time", time);
            setStatus(w, u, "500", "手动发车", addr, "", time);
        } else if (r.get("op_type").equals("2")) {
            if (st == 501 || st == 502) throw fail("1915", "系统已到车成功");
            if (st != 500) throw fail("1303", "运单状态无效");
            JSONObject dest = stop(w, "3");
            dest.put("manual_end_time", time);
            arrive(dest, time);
            w.put("arrival_info", info);
            w.put("actual_end_time", time);
            setStatus(w, u, "501", "手动到车", addr, "", time);
        } else {
            throw fail("1303", "操作类型无效");
        }
        return ok(new JSONObject());
    }

    private Object manualPage(Req r) {
        JSONObject w = bill(auth(r), r.get("trans_number"), "1302");
        JSONObject d = new JSONObject();
        d.put("trans_status", s(w, "tp_status"));
        d.put("departure_info", pick(w.getJSONObject("departure_info"), "time", "address"));
        d.put("arrival_info", pick(w.getJSONObject("arrival_info"), "time", "address"));
        return ok(d);
    }

    private Object loadRate(Req r) {
        JSONObject w = bill(auth(r), r.get("trans_number"), "1302");
        String f = r.get("driver_freight");
        if (!Arrays.asList("", "KZ", "BZ", "MZ").contains(f)) throw fail("1306", "装载率无效");
        if ("1".equals(s(w, "is_empty"))) throw fail("1306", "空驶运单不能修改装载率");
        if (st(w) != 300 && st(w) != 500) throw fail("1303", "运单当前状态不能修改装载率");
        w.put("driver_freight", f);
        return ok(new JSONObject());
    }

    private static final Map<String, String> CANCEL_REASONS = new HashMap<>();

    static {
        CANCEL_REASONS.put("10", "信息填写有误");
        CANCEL_REASONS.put("13", "重复创单");
        CANCEL_REASONS.put("14", "其他");
        CANCEL_REASONS.put("15", "货物装载有误");
        CANCEL_REASONS.put("16", "临时有事，无法发车");
    }

    private Object cancel(Req r) {
        JSONObject u = auth(r);
        JSONObject w = bill(u, r.get("trans_number"), "1302");
        String type = r.get("cancel_type"), note = r.get("cancel_note");
        if (!CANCEL_REASONS.containsKey(type)) throw fail("1306", "请选择取消原因");
        if (type.equals("14") && note.isEmpty()) throw fail("1306", "请填写取消原因");
        if (st(w) != 300) throw fail("1303", "运单当前状态不能取消");
        w.put("cancel_type", type);
        setStatus(w, u, "504", "取消运单", "", note.isEmpty() ? CANCEL_REASONS.get(type) : note, fmtNow());
        return reply("1000", "取消成功", new JSONObject());
    }

    private Object notes(Req r) {
        JSONObject w = bill(auth(r), r.get("trans_number"), "1008");
        JSONObject m = w.getJSONObject("remarks");
        JSONObject d = pick(m, "link_transport", "guache_plate", "vehicle_type");
        d.put("is_link", "1".equals(s(m, "is_link")) ? "1" : "0");
        d.put("trans_property", "1".equals(s(m, "trans_property")) ? "1" : "0");
        for (String k : new String[]{"line_name", "qf_numbers", "cq_numbers", "notes"}) d.put(k, arr(m, k));
        return ok(d);
    }

    // ---------------------------------------------------------------- fences, sign records

    private Object fences(Req r) {
        JSONObject w = bill(auth(r), r.get("trans_number"), "1302");
        JSONArray a = new JSONArray();
        for (JSONObject stop : stops(w)) {
            JSONObject l = loc(s(stop, "code")), a0 = addr0(l);
            JSONObject f = new JSONObject();
            f.put("fence_name", s(w, "trans_number") + "_" + s(stop, "type") + "_" + s(stop, "code"));
            f.put("center", s(a0, "lon") + "," + s(a0, "lat"));
            f.put("radius", String.valueOf(num(s(l, "radius"), 500)));
            f.put("precision", String.valueOf(num(s(l, "precision"), 50)));
            f.put("loacation_type", "1".equals(s(stop, "type")) ? "1" : "0");
            a.add(f);
        }
        JSONObject d = new JSONObject();
        d.put("trans_number", s(w, "trans_number"));
        d.put("fences", a);
        return ok(d);
    }

    private Object checkInFences(Req r) {
        JSONObject w = bill(auth(r), r.get("trans_number"), "1302");
        JSONArray ids = new JSONArray();
        JSONObject l = loc(s(stop(w, "1"), "code"));
        if (!s(l, "fence_id").isEmpty()) ids.add(s(l, "fence_id"));
        JSONObject d = new JSONObject();
        d.put("fence_ids", ids);
        return ok(d);
    }

    /** A fence entered (action 1) or left (action 2); 1005 when it moved the waybill on. */
    private Object crossing(Req r) {
        JSONObject u = auth(r);
        String name = r.get("fence_name"), id = r.get("fence_id"), action = r.get("action");
        String[] part = name.split("_");
        JSONObject w = null, stop = null;
        if (part.length >= 3) {
            w = find("waybills", "trans_number", part[0]);
            stop = stopAt(w, part[2]);
        } else {
            // a cloud fence: known by the id of its transfer centre, on the driver's waybill under way
            for (JSONObject b : bills(u, "driver"))
                for (JSONObject x : stops(b))
                    if (w == null && st(b) <= 500 && !id.isEmpty() && id.equals(s(loc(s(x, "code")), "fence_id"))) {
                        w = b;
                        stop = x;
                    }
        }
        if (w == null || stop == null || !s(w, "driver").equals(s(u, "telephone")))
            throw fail("1302", "运单不存在");
        if (!action.equals("1") && !action.equals("2")) throw fail("1303", "围栏动作无效");
        JSONArray log = db.getJSONArray("triggers");
        for (Object o : log) {
            JSONObject t = (JSONObject) o;
            if (s(t, "fence_id").equals(id) && s(t, "fence_name").equals(name) && s(t, "action").equals(action)
                    && s(t, "trigger_time").equals(r.get("trigger_time")))
                return ok(""); // the same crossing again
        }
        JSONObject t = pick(fields(r), "fence_id", "fence_name", "action", "trigger_type",
                "trigger_time", "alarm_lon", "alarm_lat", "pre_lon", "pre_lat");
        t.put("trans_number", s(w, "trans_number"));
        t.put("telephone", s(u, "telephone"));
        t.put("time", fmtNow());
        log.add(t);
        String time = epoch(r.get("trigger_time"));
        String type = s(stop, "type"), addr = s(addr0(loc(s(stop, "code"))), "addr");
        int st = st(w);
        boolean changed = false;
        if (action.equals("1")) {
            stop.put("cq_end_time", time);
            arrive(stop, time);
            if (type.equals("1") && st == 201) {
                setStatus(w, u, "300", "始发签到", addr, "", time);
                changed = true;
            } else if (type.equals("3") && st == 500) {
                w.put("actual_end_time", time);
                setStatus(w, u, "501", "围栏到车", addr, "", time);
                changed = true;
            }
        } else {
            stop.put("cq_start_time", time);
            if (type.equals("1") && st == 300) {
                leave(stop, time);
                w.put("actual_start_time", time);
                setStatus(w, u, "500", "围栏发车", addr, "", time);
                changed = true;
            } else if (!type.equals("1")) {
                leave(stop, time);
            }
        }
        return changed ? reply("1005", "刷新数据", "") : ok("");
    }

    private Object locationNames(Req r) {
        auth(r);
        List<String> names = new ArrayList<>();
        for (String code : r.get("location_code").split(",")) {
            JSONObject l = find("locations", "code", code.trim());
            if (l == null) throw fail("1401", "转运中心不存在");
            names.add(s(l, "name"));
        }
        JSONObject d = new JSONObject();
        d.put("location_name", String.join(",", names));
        return ok(d);
    }

    /** A scan at a transfer centre: "out" at the origin departs, "in" at the destination arrives. */
    private Object sign(Req r) {
        JSONObject u = auth(r);
        String code = r.get("location_code"), type = r.get("record_type");
        JSONObject l = find("locations", "code", code);
        if (l == null) throw fail("1401", "转运中心不存在");
        if (!type.equals("in") && !type.equals("out")) throw fail("1303", "签到类型无效");
        JSONObject w = r.get("trans_number").isEmpty() ? null : bill(u, r.get("trans_number"), "1302");
        Double lat = deg(r.get("lat")), lon = deg(r.get("lon"));
        JSONObject a0 = addr0(l);
        boolean inside = lat != null && lon != null
                && meters(lat, lon, dbl(s(a0, "lat")), dbl(s(a0, "lon"))) <= num(s(l, "radius"), 500);
        String time = fmtNow();
        JSONObject rec = pick(fields(r), "trans_number", "location_code", "record_type", "lat", "lon");
        rec.put("telephone", s(u, "telephone"));
        rec.put("time", time);
        rec.put("in_fence", inside ? "1" : "0");
        if (w != null) {
            JSONObject stop = stopAt(w, code);
            if (stop == null) throw fail("1303", "该转运中心不在运单线路上");
            String at = s(stop, "type"), addr = s(a0, "addr");
            int st = st(w);
            if (type.equals("out") && at.equals("1") && (st == 300 || st == 201)) {
                leave(stop, time);
                w.put("actual_start_time", time);
                setStatus(w, u, "500", "发车签到", addr, "", time);
            } else if (type.equals("in") && at.equals("3") && st == 500) {
                arrive(stop, time);
                w.put("actual_end_time", time);
                setStatus(w, u, "501", "到车签到", addr, "", time);
            } else if (type.equals("in") && at.equals("1") && st == 201) {
                arrive(stop, time);
                setStatus(w, u, "300", "始发签到", addr, "", time);
            } else if (at.equals("2") && st == 500) {
                if (type.equals("in")) arrive(stop, time);
                else leave(stop, time);
                event(w, u, type.equals("in") ? "到车签到" : "发车签到", addr, "", time);
            } else {
                throw fail("1303", "运单状态无效");
            }
        }
        db.getJSONArray("signs").add(rec); // a refused sign is not recorded; one outside the fence is
        if (!inside) throw fail("1900", "您当前不在" + s(l, "name") + "的围栏范围内，签到已记录");
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- trucks

    private Object boundTruck(Req r) {
        JSONObject t = find("trucks", "driver", s(auth(r), "telephone"));
        JSONObject d = new JSONObject();
        d.put("plate", s(t, "plate"));
        if (t == null) return reply("1701", "未绑定车辆", d);
        return ok(d);
    }

    private Object bindTruck(Req r) {
        JSONObject u = auth(r);
        String phone = s(u, "telephone"), plate = r.get("plate").toUpperCase();
        JSONObject mine = find("trucks", "driver", phone), d = new JSONObject();
        if (r.get("type").equals("1")) {
            JSONObject t = find("trucks", "plate", plate);
            if (t == null || !plate.matches("[\\u4e00-\\u9fa5][A-Z0-9]{6,7}")) throw fail("1601", "未找到对应的车辆信息");
            if (!s(t, "driver").isEmpty() && !s(t, "driver").equals(phone))
                throw fail("1501", "该车辆已被其他司机绑定");
            if (mine != null) mine.put("driver", "");
            t.put("driver", phone);
            JSONArray h = arr(u, "history");
            for (int i = h.size() - 1; i >= 0; i--) if (plate.equals(s(h.getJSONObject(i), "plate"))) h.remove(i);
            JSONObject e = pick(t, "truck_id", "plate");
            e.put("bind_time", fmtNow());
            h.add(0, e);
            u.put("history", h);
            d.put("plate", plate);
        } else if (r.get("type").equals("2")) {
            if (mine == null) throw fail("1701", "未绑定车辆");
            if (!plate.isEmpty() && !plate.equals(s(mine, "plate"))) throw fail("1601", "该车辆不是您绑定的车辆");
            mine.put("driver", "");
            d.put("plate", s(mine, "plate"));
        } else {
            throw fail("1501", "操作类型无效");
        }
        return ok(d);
    }

    private Object searchTrucks(Req r) {
        auth(r);
        String q = r.get("plate").toUpperCase();
        JSONArray a = new JSONArray();
        for (Object o : db.getJSONArray("trucks"))
            if (s((JSONObject) o, "plate").toUpperCase().contains(q)) a.add(pick((JSONObject) o, "truck_id", "plate"));
        return ok(a);
    }

    private Object truckHistory(Req r) {
        JSONArray h = arr(auth(r), "history"), a = new JSONArray();
        int n = num(r.get("num"), h.size());
        for (int i = 0; i < h.size() && i < n; i++) a.add(pick(h.getJSONObject(i), "truck_id", "plate", "bind_time"));
        return ok(a);
    }

    // ---------------------------------------------------------------- exception reports, events

    private static final Map<String, String> REPORT_TYPES = new HashMap<>();

    static {
        String[] t = {"2000", "堵车", "2100", "异常天气", "2200", "交通管制", "2300", "查超", "2400", "临时调度",
                "2500", "车辆故障", "2600", "货物问题", "2700", "费用上报", "2800", "缓行", "2900", "绕行"};
        for (int i = 0; i < t.length; i += 2) REPORT_TYPES.put(t[i], t[i + 1]);
    }

    /** One report per uuid: a retry or the end of an exception completes the same report. */
    private Object report(Req r) {
        JSONObject u = auth(r);
        String uuid = r.get("uuid"), sw = r.get("switch_type");
        if (uuid.isEmpty()) throw fail("1303", "uuid不能为空");
        JSONObject rep = find("reports", "uuid", uuid);
        if (sw.length() >= 2 && sw.charAt(1) == '1') { // never confirmed: cancelled, no report kept
            if (rep == null) {
                rep = new JSONObject();
                rep.put("uuid", uuid);
                rep.put("telephone", s(u, "telephone"));
                db.getJSONArray("reports").add(rep);
            }
            rep.put("state", "cancelled");
            rep.put("end_time", r.get("end_time"));
            return ok(new JSONObject());
        }
        String no = r.get("trans_number");
        JSONObject w = no.isEmpty() ? null : find("waybills", "trans_number", no);
        if (!no.isEmpty() && w == null) throw fail("1302", "运单不存在");
        String start = r.get("start_time");
        if (rep == null && w != null && st(w) >= 501 && !s(w, "actual_end_time").isEmpty()
                && start.compareTo(s(w, "actual_end_time")) > 0)
            throw fail("1308", "运单已完成，异常上报失败");
        if (rep == null) {
            rep = new JSONObject();
            rep.put("uuid", uuid);
            rep.put("telephone", s(u, "telephone"));
            rep.put("photo_urls", "");
            db.getJSONArray("reports").add(rep);
        }
        set(rep, "trans_number", no);
        set(rep, "username", r.any("username", "usernmae"));
        set(rep, "report_type", r.get("report_type"));
        set(rep, "content", content(r.get("report_type"), r.get("content")));
        set(rep, "plate", r.any("plate").isEmpty() ? s(w, "plate") : r.get("plate"));
        set(rep, "input_type", r.get("input_type"));
        set(rep, "switch_type", sw);
        set(rep, "start_time", start);
        set(rep, "end_time", r.get("end_time"));
        set(rep, "s_lon", r.any("start_lon", "s_lon"));
        set(rep, "s_lat", r.any("start_lat", "s_lat"));
        set(rep, "e_lon", r.any("end_lon", "e_lon"));
        set(rep, "e_lat", r.any("end_lat", "e_lat"));
        set(rep, "s_address", r.any("start_address", "s_address").isEmpty()
                ? place(s(rep, "s_lat"), s(rep, "s_lon")) : r.any("start_address", "s_address"));
        set(rep, "e_address", r.any("end_address", "e_address").isEmpty()
                ? place(s(rep, "e_lat"), s(rep, "e_lon")) : r.any("end_address", "e_address"));
        rep.put("state", sw.length() >= 2 && sw.charAt(1) == '2' ? "ended" : "open");
        rep.put("operator", s(u, "fullname"));
        addPhotos(rep, r, "file\\d*");
        return ok(new JSONObject());
    }

    private Object reports(Req r) {
        JSONObject u = auth(r);
        String q = r.get("trans_number");
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : db.getJSONArray("reports")) {
            JSONObject rep = (JSONObject) o;
            if (s(rep, "telephone").equals(s(u, "telephone")) && !"cancelled".equals(s(rep, "state"))
                    && s(rep, "trans_number").contains(q)) mine.add(rep);
        }
        Collections.reverse(mine);
        mine.sort((a, b) -> when(b).compareTo(when(a)));
        JSONArray items = new JSONArray();
        for (JSONObject rep : mine) {
            JSONObject i = pick(rep, "content", "plate", "report_type", "photo_urls", "s_address", "start_time",
                    "e_address", "end_time");
            i.put("fk_trans_number", s(rep, "trans_number"));
            items.add(i);
        }
        JSONObject d = new JSONObject();
        d.put("dlr_obj_count", String.valueOf(items.size()));
        d.put("dlr_obj", page(items, r, 20));
        return ok(d);
    }

    private Object events(Req r) {
        JSONObject w = bill(auth(r), r.get("trans_number"), "1008");
        return ok(page(eventList(w), r, Integer.MAX_VALUE));
    }

    /** The waybill's timeline, newest first: its operation events and its exception reports. */
    private JSONArray eventList(JSONObject w) {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : arr(w, "events")) {
            JSONObject e = pick((JSONObject) o, "content", "event_time", "address", "operator", "note");
            e.putAll(pick(new JSONObject(), "start_time", "end_time", "duration_time", "photo_urls", "report_type"));
            e.put("event_type", "0");
            all.add(e);
        }
        for (Object o : db.getJSONArray("reports")) {
            JSONObject rep = (JSONObject) o;
            if (!s(rep, "trans_number").equals(s(w, "trans_number")) || "cancelled".equals(s(rep, "state"))) continue;
            JSONObject e = pick(rep, "content", "operator", "start_time", "end_time", "photo_urls", "report_type");
            e.put("event_type", "1");
            e.put("event_time", when(rep));
            e.put("address", s(rep, "s_address"));
            e.put("note", "");
            e.put("duration_time", duration(s(rep, "start_time"), s(rep, "end_time")));
            all.add(e);
        }
        Collections.reverse(all);
        all.sort((a, b) -> s(b, "event_time").compareTo(s(a, "event_time")));
        return new JSONArray(new ArrayList<Object>(all));
    }

    // ---------------------------------------------------------------- tools, media

    private Object address(Req r) {
        auth(r);
        Double lat = deg(r.get("lat")), lon = deg(r.get("lon"));
        if (lat == null || lon == null) throw fail("1001", "经纬度无效");
        JSONObject d = new JSONObject();
        d.put("address", place(r.get("lat"), r.get("lon")));
        return ok(d);
    }

    private Object photo(Req r) {
        try {
            auth(r);
        } catch (Refusal e) {
            return 404;
        }
        byte[] b = media.get(r.get("file"));
        return b == null ? (Object) 404 : b;
    }

    // ---------------------------------------------------------------- legacy v1

    private Object v1Detail(Req r) {
        JSONObject w = bill(auth(r), r.get("trans_number"), "1302");
        JSONObject d = pick(w, "trans_number", "plate", "status_time", "sent_time");
        d.put("driver_freight", s(w, "freight")); // v1: the fee in yuan (v2 gives this name to the load rate)
        d.put("id", s(w, "trans_number"));
        d.put("status", s(w, "tp_status"));
        d.put("start_time", s(w, "actual_start_time").isEmpty() ? s(w, "expected_start_time") : s(w, "actual_start_time"));
        d.put("end_time", s(w, "actual_end_time").isEmpty() ? s(w, "expected_end_time") : s(w, "actual_end_time"));
        List<String> relays = new ArrayList<>(), notes = new ArrayList<>();
        for (JSONObject stop : stops(w)) if ("2".equals(s(stop, "type"))) relays.add(s(loc(s(stop, "code")), "name"));
        for (Object o : arr(w.getJSONObject("remarks"), "notes")) notes.add(s((JSONObject) o, "content"));
        d.put("relay_location", String.join(",", relays));
        d.put("note", String.join("；", notes));
        d.put("fk_at_location_id", s(stop(w, "1"), "code"));
        d.put("fk_to_location_id", s(stop(w, "3"), "code"));
        d.put("fk_driver_id", s(w, "driver"));
        d.put("fk_operator_id", s(w, "creator"));
        d.put("update_time", s(w, "status_time"));
        d.put("create_time", s(w, "sent_time"));
        d.put("create_date", s(w, "sent_time").length() >= 10 ? s(w, "sent_time").substring(0, 10) : "");
        int n = 0;
        for (Object o : eventList(w)) if ("1".equals(s((JSONObject) o, "event_type"))) n++;
        d.put("reporting_total_count", String.valueOf(n));
        d.put("at_location", network(loc(s(stop(w, "1"), "code"))));
        d.put("to_location", network(loc(s(stop(w, "3"), "code"))));
        JSONObject t = find("trucks", "plate", s(w, "plate"));
        JSONObject truck = pick(t, "length", "weight", "volume", "type");
        truck.put("plate", s(w, "plate"));
        truck.put("id", s(t, "truck_id"));
        d.put("truck", truck);
        d.put("bills", arr(w, "bills"));
        return ok(d);
    }

    private JSONObject network(JSONObject l) {
        JSONObject a0 = addr0(l), n = pick(l, "code", "name", "fk_city_code", "fk_area_code", "fk_province_code");
        n.put("id", s(l, "code"));
        n.put("address", s(a0, "addr"));
        n.put("road_address", s(a0, "addr"));
        n.put("lat", s(a0, "lat"));
        n.put("lon", s(a0, "lon"));
        return n;
    }

    private static final Map<String, String> V1_STEPS = new HashMap<>();

    static {
        String[] t = {"200>201", "接单", "200>202", "拒单", "201>300", "装车签到", "400>500", "确认发车", "500>501", "送达签到"};
        for (int i = 0; i < t.length; i += 2) V1_STEPS.put(t[i], t[i + 1]);
    }

    private Object v1Status(Req r) {
        JSONObject u = auth(r);
        JSONObject w = bill(u, r.get("trans_number"), "1302");
        if (!r.get("pre_status_time").equals(s(w, "status_time"))) throw fail("1305", "运单被他人修改，无法修改当前运单");
        String to = r.get("status"), step = V1_STEPS.get(s(w, "tp_status") + ">" + to);
        if (step == null) throw fail("1303", "运单状态无效");
        String time = fmtNow();
        if (to.equals("500")) {
            leave(stop(w, "1"), time);
            w.put("actual_start_time", time);
        } else if (to.equals("501")) {
            arrive(stop(w, "3"), time);
            w.put("actual_end_time", time);
        }
        setStatus(w, u, to, step, "", "", time);
        return ok(new JSONObject());
    }

    private Object v1Depart(Req r) {
        JSONObject u = auth(r);
        JSONObject w = bill(u, r.get("trans_number"), "1302");
        if (!r.get("pre_status_time").equals(s(w, "status_time"))) throw fail("1305", "运单被他人修改，无法修改当前运单");
        int st = st(w);
        if (st != 300 && st != 301 && st != 400) throw fail("1303", "运单状态无效");
        String cq = r.get("cq_number");
        if (cq.isEmpty()) throw fail("1303", "车签号不能为空");
        String time = fmtNow();
        w.put("cq_number", s(w, "cq_number").isEmpty() ? cq : s(w, "cq_number") + "," + cq);
        JSONObject m = w.getJSONObject("remarks");
        if (m == null) w.put("remarks", m = new JSONObject());
        JSONArray cqs = arr(m, "cq_numbers");
        JSONObject e = new JSONObject();
        e.put("content", cq);
        e.put("time", time);
        cqs.add(e);
        m.put("cq_numbers", cqs);
        leave(stop(w, "1"), time);
        w.put("actual_start_time", time);
        String addr = r.get("address").isEmpty() ? place(r.get("lat"), r.get("lon")) : r.get("address");
        setStatus(w, u, "500", "确认发车", addr, "车签号" + cq, time);
        return ok(new JSONObject());
    }

    private Object callBack(Req r) {
        JSONObject u = auth(r);
        JSONObject c = new JSONObject();
        c.put("telephone", s(u, "telephone"));
        c.put("called_telephone", r.get("called_telephone"));
        c.put("time", fmtNow());
        db.getJSONArray("callbacks").add(c);
        return reply("1000", "我们将尽快给您回电", new JSONObject());
    }

    /** Legacy one-shot report, sent without a token. */
    private Object v1Report(Req r) {
        JSONObject w = find("waybills", "trans_number", r.get("trans_number"));
        if (w == null) throw fail("1302", "运单不存在");
        String time = fmtNow();
        JSONObject rep = new JSONObject();
        rep.put("uuid", "v1-" + hex(8));
        rep.put("telephone", s(w, "driver"));
        rep.put("operator", s(find("users", "telephone", s(w, "driver")), "fullname"));
        rep.put("trans_number", s(w, "trans_number"));
        rep.put("plate", s(w, "plate"));
        rep.put("report_type", r.get("report_type"));
        rep.put("content", content(r.get("report_type"), r.get("content")));
        rep.put("s_lon", r.get("lon"));
        rep.put("s_lat", r.get("lat"));
        rep.put("s_address", r.get("address").isEmpty() ? place(r.get("lat"), r.get("lon")) : r.get("address"));
        rep.put("e_address", "");
        rep.put("start_time", time);
        rep.put("end_time", time);
        rep.put("jyf", r.get("jyf"));
        rep.put("lqf", r.get("lqf"));
        rep.put("photo_urls", "");
        rep.put("state", "ended");
        addPhotos(rep, r, "file");
        db.getJSONArray("reports").add(rep);
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- log server

    private Object heartbeat(Req r) {
        JSONObject h = fields(r);
        h.put("time", fmtNow());
        db.getJSONArray("heartbeats").add(h);
        return ok(new JSONObject());
    }

    private Object versionInfo(Req r) {
        JSONObject v = fields(r);
        v.put("time", fmtNow());
        db.getJSONArray("version_infos").add(v);
        return ok(new JSONObject());
    }

    private Object clientLogs(Req r) {
        JSONArray logs = db.getJSONArray("logs");
        if (r.array != null) logs.addAll(r.array);
        else if (!r.params.isEmpty()) logs.add(fields(r));
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject reply(String code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("errmsg", msg);
        o.put("data", data);
        return o;
    }

    static JSONObject ok(Object data) {
        return reply("1000", "成功", data);
    }

    static String s(JSONObject o, String k) {
        Object v = o == null ? null : o.get(k);
        return v == null ? "" : v.toString();
    }

    /** A new object with these keys of o, "" where absent. */
    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject p = new JSONObject(true);
        for (String k : keys) p.put(k, s(o, k));
        return p;
    }

    /** One page of a list: page_index from 1, page_size or the default. */
    private static JSONArray page(JSONArray all, Req r, int size) {
        int n = Math.max(1, num(r.get("page_size"), size)), from = (Math.max(1, num(r.get("page_index"), 1)) - 1) * n;
        JSONArray a = new JSONArray();
        for (int i = from; i < all.size() && i - from < n; i++) a.add(all.get(i));
        return a;
    }

    /** The request's fields as an object. */
    private static JSONObject fields(Req r) {
        return new JSONObject(new LinkedHashMap<String, Object>(r.params));
    }

    static JSONArray arr(JSONObject o, String k) {
        JSONArray a = o == null ? null : o.getJSONArray(k);
        return a == null ? new JSONArray() : a;
    }

    private static void set(JSONObject o, String k, String v) {
        if (!v.isEmpty() || !o.containsKey(k)) o.put(k, v);
    }

    static int num(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    JSONObject find(String table, String key, String value) {
        for (Object o : db.getJSONArray(table))
            if (value != null && value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        return null;
    }

    /** The user's waybills, newest first; role "driver", "acceptor", "creator" or "" for any. */
    private List<JSONObject> bills(JSONObject u, String role) {
        String phone = s(u, "telephone");
        List<JSONObject> out = new ArrayList<>();
        for (Object o : db.getJSONArray("waybills")) {
            JSONObject w = (JSONObject) o;
            boolean driver = phone.equals(s(w, "driver")), creator = phone.equals(s(w, "creator"));
            boolean acceptor = phone.equals(s(w, "acceptor"));
            if (role.equals("driver") ? driver : role.equals("acceptor") ? acceptor
                    : role.equals("creator") ? creator : driver || creator || acceptor) out.add(w);
        }
        out.sort((a, b) -> s(b, "sent_time").compareTo(s(a, "sent_time")));
        return out;
    }

    /** One of the user's waybills, or the refusal code. */
    private JSONObject bill(JSONObject u, String no, String code) {
        for (JSONObject w : bills(u, "")) if (s(w, "trans_number").equals(no)) return w;
        throw fail(code, code.equals("1008") ? "未获取到运单信息" : "运单不存在");
    }

    private JSONObject item(JSONObject w) {
        JSONObject i = pick(w, "trans_number", "tp_status", "trans_type", "plate", "cq_number", "sent_time",
                "expected_start_time", "expected_end_time", "actual_start_time", "actual_end_time",
                "approach_time_start", "approach_time_end");
        JSONArray names = new JSONArray(), addrs = new JSONArray();
        i.putAll(pick(new JSONObject(), "start_location_name", "start_location_address", "end_location_name",
                "end_location_address"));
        for (JSONObject stop : stops(w)) {
            JSONObject l = loc(s(stop, "code"));
            String t = s(stop, "type");
            if (t.equals("1") || t.equals("3")) {
                String side = t.equals("1") ? "start" : "end";
                i.put(side + "_location_name", s(l, "name"));
                i.put(side + "_location_address", s(addr0(l), "addr"));
            } else {
                names.add(s(l, "name"));
                addrs.add(s(addr0(l), "addr"));
            }
        }
        i.put("relay_location_name", names);
        i.put("relay_location_address", addrs);
        return i;
    }

    private static int st(JSONObject w) {
        return num(s(w, "tp_status"), 0);
    }

    private static List<JSONObject> stops(JSONObject w) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : arr(w, "stops")) out.add((JSONObject) o);
        return out;
    }

    private static JSONObject stop(JSONObject w, String type) {
        for (JSONObject x : stops(w)) if (type.equals(s(x, "type"))) return x;
        return new JSONObject();
    }

    private static JSONObject stopAt(JSONObject w, String code) {
        for (JSONObject x : stops(w)) if (code.equals(s(x, "code"))) return x;
        return null;
    }

    private static String reach(JSONObject stop) {
        return "Y".equals(s(stop, "reach_status")) ? "Y" : "N";
    }

    // a stop's start times are its departure, its end times its arrival (as the app reads them)
    private static void arrive(JSONObject stop, String time) {
        if (s(stop, "end_time").isEmpty()) stop.put("end_time", time);
        stop.put("reach_status", "Y");
    }

    private static void leave(JSONObject stop, String time) {
        arrive(stop, time);
        stop.put("start_time", time);
    }

    private JSONObject loc(String code) {
        JSONObject l = find("locations", "code", code);
        return l == null ? new JSONObject() : l;
    }

    private static JSONObject addr0(JSONObject l) {
        JSONArray a = arr(l, "addresses");
        return a.isEmpty() ? new JSONObject() : a.getJSONObject(0);
    }

    private void setStatus(JSONObject w, JSONObject u, String status, String content, String addr, String note, String time) {
        w.put("tp_status", status);
        w.put("status_time", fmtNow());
        event(w, u, content, addr, note, time);
    }

    private static void event(JSONObject w, JSONObject u, String content, String addr, String note, String time) {
        JSONObject e = new JSONObject(true);
        e.put("content", content);
        e.put("event_time", time);
        e.put("address", addr);
        e.put("operator", s(u, "fullname"));
        e.put("note", note);
        JSONArray a = arr(w, "events");
        a.add(e);
        w.put("events", a);
    }

    private static String content(String type, String content) {
        if (content.contains(":")) return content;
        String name = REPORT_TYPES.get(type);
        return (name == null ? "其他" : name) + ":" + content;
    }

    private static String when(JSONObject rep) {
        return s(rep, "start_time").isEmpty() || s(rep, "start_time").startsWith("1970") ? s(rep, "end_time") : s(rep, "start_time");
    }

    private String duration(String start, String end) {
        try {
            long min = (fmt.parse(end).getTime() - fmt.parse(start).getTime()) / 60000;
            if (min < 0 || start.startsWith("1970")) return "";
            return min >= 60 ? min / 60 + "小时" + min % 60 + "分钟" : min + "分钟";
        } catch (ParseException e) {
            return "";
        }
    }

    private void addPhotos(JSONObject rep, Req r, String names) {
        List<String> urls = new ArrayList<>();
        for (Req.Part p : r.files) if (p.name.matches(names) && p.bytes.length > 0) urls.add(store("report", p));
        if (!urls.isEmpty()) rep.put("photo_urls", String.join(";", urls)); // a resend carries all the photos again
    }

    /** Keeps an uploaded file as a media object, named for v2/media/photo?file=. */
    private String store(String kind, Req.Part p) {
        String ext = imageType(p.bytes).endsWith("png") ? ".png" : ".jpg";
        String name = kind + "_" + hex(8) + ext;
        media.put(name, p.bytes);
        return name;
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "image/jpeg";
    }

    /** Reverse geocoding: the nearest known place and the coordinates. */
    private String place(String latText, String lonText) {
        Double lat = deg(latText), lon = deg(lonText);
        if (lat == null || lon == null) return "";
        JSONObject best = null;
        double bestM = Double.MAX_VALUE;
        for (Object o : db.getJSONArray("locations")) {
            JSONObject a0 = addr0((JSONObject) o);
            double m = meters(lat, lon, dbl(s(a0, "lat")), dbl(s(a0, "lon")));
            if (m < bestM) {
                bestM = m;
                best = (JSONObject) o;
            }
        }
        String where = best == null ? "" : s(best, "name") + "附近";
        return String.format("%s(%.6f,%.6f)", where, lat, lon);
    }

    /** A coordinate from the app: degrees, or degrees x 1e6; "", "0" or junk is unknown. */
    static Double deg(String v) {
        try {
            double d = new BigDecimal(v.trim()).doubleValue();
            if (d == 0) return null;
            return Math.abs(d) > 180 ? d / 1e6 : d;
        } catch (Exception e) {
            return null;
        }
    }

    private static double dbl(String v) {
        Double d = deg(v);
        return d == null ? 0 : d;
    }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private String fmtNow() {
        return fmt.format(new Date());
    }

    /** A trigger time in epoch seconds as a datetime; now when absent. */
    private String epoch(String seconds) {
        try {
            return fmt.format(new Date(Long.parseLong(seconds) * 1000));
        } catch (Exception e) {
            return fmtNow();
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Seed times written as "now", "now-3h", "now+1d2h30m" become datetimes at load. */
    private String times(String text) {
        Matcher m = Pattern.compile("\"now((?:[+-]?\\d+[dhm])*)\"").matcher(text);
        Matcher step = Pattern.compile("([+-]?)(\\d+)([dhm])").matcher("");
        long base = now() / 1000 * 1000;
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long t = base, sign = 1;
            step.reset(m.group(1));
            while (step.find()) { // a sign holds for the units after it: now-4h30m is 4h30m ago
                if (!step.group(1).isEmpty()) sign = step.group(1).equals("-") ? -1 : 1;
                t += sign * Long.parseLong(step.group(2)) * (step.group(3).equals("d") ? 86400000L : step.group(3).equals("h") ? 3600000L : 60000L);
            }
            m.appendReplacement(out, Matcher.quoteReplacement("\"" + fmt.format(new Date(t)) + "\""));
        }
        m.appendTail(out);
        return out.toString();
    }
}
