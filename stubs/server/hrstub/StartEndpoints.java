// Stand-in for the HR server (not part of the app): login, PIN, forgot password, dashboard,
// notifications, profile, assets and crash reports.
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static hrstub.HrStubServer.json;
import static hrstub.HrStubServer.str;

/**
 * Registers handlers by name through s.on; each one reads request fields through Req and reads or
 * changes the server's shared JSON data (users, audits, notifications, errors and the codes map)
 * in place. The forgot-password handlers need to be called in order: Auth/ForgotPassword stores a
 * six-digit code under "forgot:" plus the LoginId through sendCode, Auth/VerifyOtp replaces that
 * code with a "forgot-verified:" marker, and Auth/ResetPassword sets the password only while the
 * marker exists and then removes it. The events helper builds the dashboard's date-sorted lists,
 * and notify adds a notification for a user named by any of its ids.
 */
class StartEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(HrStubServer s) {
        s.on("GetUserAccess", r -> {
            JsonObject u = s.find("users", "LoginId", r.p("LoginId"));
            String pw = r.p("Password", "");
            if (u == null || !(str(u, "Password").equals(pw) || str(u, "Password").equals(r.pd("Password")))) {
                return json("Status", false, "Message", "Invalid Login ID or Password");
            }
            u.addProperty("UserToken", r.p("UserToken", ""));
            return json("Status", true, "Message", "Login Successful",
                    "UserId", str(u, "UserId"), "LoginId", str(u, "LoginId"), "EmpId", str(u, "EmpId"),
                    "EmpNo", str(u, "EmpNo"), "Password", str(u, "Password"), "UserName", str(u, "UserName"),
                    "Photo", str(u, "Photo"), "QRCode", str(u, "QRCode"), "UserPinCode", str(u, "UserPinCode"),
                    "IsTracking", u.has("IsTracking") && u.get("IsTracking").getAsBoolean(),
                    "TrackingFrequency", str(u, "TrackingFrequency"));
        });

        s.on("UserAuditDetail", r -> {
            JsonObject u = s.find("users", "UserId", r.p("USER_ID"));
            if (u == null) return json("Status", false, "Message", "User not found");
            JsonObject audit = new JsonObject();
            for (String k : r.form.keySet()) audit.addProperty(k, r.p(k));
            audit.addProperty("Time", new Date().toString());
            s.arr("audits").add(audit);
            return json("Status", true, "Message", "Saved");
        });

        s.on("UpdateUserPin", r -> {
            JsonObject u = s.find("users", "UserId", r.p("UserID"));
            if (u == null) return json("Status", false, "Message", "User not found", "UserPinCode", "");
            if ("CREATE_PIN".equals(r.p("Flag"))) {
                String pin = r.p("UserPin", "");
                if (pin.isEmpty()) return json("Status", false, "Message", "PIN required", "UserPinCode", "");
                u.addProperty("UserPinCode", pin);
                return json("Status", true, "Message", "PIN created", "UserPinCode", pin);
            }
            if ("FORGOT_PIN".equals(r.p("Flag"))) {
                u.addProperty("UserPinCode", "");
                return json("Status", true, "Message", "PIN reset", "UserPinCode", "");
            }
            return json("Status", false, "Message", "Unknown Flag", "UserPinCode", str(u, "UserPinCode"));
        });

        // Forgot password: I finds the employee and texts a code, F checks it, P sets the password.
        s.on("Auth/ForgotPassword", r -> {
            JsonObject u = s.user(r.p("LoginId", "").trim());
            if (u == null) return json("Status", false, "Message", "Employee not found");
            String loginId = str(u, "LoginId");
            s.codes.remove("forgot-verified:" + loginId);
            s.sendCode("forgot:" + loginId, String.format("%06d", RANDOM.nextInt(1000000)));
            return json("Status", true, "Message", "OTP sent to your registered mobile number", "LoginId", loginId);
        });
        s.on("Auth/VerifyOtp", r -> {
            String loginId = r.p("LoginId", "");
            String code = s.codes.get("forgot:" + loginId);
            if (code == null || !code.equals(r.p("OTP", "").trim())) return json("Status", false, "Message", "Invalid OTP");
            s.codes.remove("forgot:" + loginId);
            s.codes.put("forgot-verified:" + loginId, "1");
            return json("Status", true, "Message", "OTP verified");
        });
        s.on("Auth/ResetPassword", r -> {
            String loginId = r.p("LoginId", "");
            JsonObject u = s.find("users", "LoginId", loginId);
            if (u == null || s.codes.get("forgot-verified:" + loginId) == null) {
                return json("Status", false, "Message", "Please verify the OTP first");
            }
            String pw = r.pd("NewPassword") == null ? "" : r.pd("NewPassword");
            if (pw.isEmpty() || !pw.equals(r.pd("ConfirmPassword"))) {
                return json("Status", false, "Message", "Password and confirm password do not match");
            }
            u.addProperty("Password", pw);
            s.codes.remove("forgot-verified:" + loginId);
            return json("Status", true, "Message", "Password changed successfully");
        });

        s.on("DashboardInfo", r -> {
            JsonObject u = s.user(r.p("UserId"));
            JsonObject d = s.obj("dashboard");
            JsonObject out = new JsonObject();
            JsonArray status = new JsonArray();
            status.add(json("EmpStatus", u == null || !u.has("EmpStatus") || u.get("EmpStatus").getAsBoolean()));
            out.add("AttendanceStatus", status);
            out.addProperty("Img_Status", (int) HrStubServer.num(d, "Img_Status"));
            out.addProperty("Image", str(d, "Image"));
            out.add("BirthdayHoliDayList", events(s.arr("birthdays"), null, "Birthday", true));
            out.add("FlexiHoliDayList", events(s.arr("holidays"), "Flexi", "Flexi Holiday", false));
            out.add("GeneralHoliDayList", events(s.arr("holidays"), "General", "General Holiday", false));
            return out;
        });

        s.on("NotificationDashboard", r -> {
            JsonObject u = s.user(r.j("UserID"));
            JsonArray list = new JsonArray();
            if (u != null) {
                for (JsonElement e : s.arr("notifications")) {
                    JsonObject n = e.getAsJsonObject();
                    if (str(n, "UserID").equals(str(u, "UserId"))) list.add(n.deepCopy());
                }
            }
            JsonObject out = new JsonObject();
            out.add("NotificationList", list);
            return out;
        });

        s.on("UpdateNotificationStatus", r -> {
            JsonObject u = s.user(r.p("EmpId"));
            JsonObject n = s.find("notifications", "ID", r.p("NotificationId"));
            if (u == null || n == null || !str(n, "UserID").equals(str(u, "UserId"))) {
                return json("Status", false, "Message", "Notification not found");
            }
            n.addProperty("IsRead", "True");
            return json("Status", true, "Message", "Updated");
        });

        s.on("EmpData", r -> {
            JsonObject u = s.user(r.p("EmpId"));
            JsonArray list = new JsonArray();
            if (u != null) {
                JsonObject p = s.obj("profiles").getAsJsonObject(str(u, "EmpId"));
                JsonObject row = new JsonObject();
                for (String k : new String[]{"EmpName", "EmpNo", "OfficiaEmailId", "DesignName", "DeptName", "SubDepartmentName",
                        "DateOfJoining", "FatherName", "DateOfBirth", "Mobile", "AlternateNo", "CurrentAdd1", "QualificationDesc",
                        "QualificationYear", "QualificationUniversity", "PreCompanyName", "TotalExperience", "PreCompanyDesignation"}) {
                    row.addProperty(k, str(p, k));
                }
                if (row.get("EmpName").getAsString().isEmpty()) row.addProperty("EmpName", str(u, "UserName"));
                if (row.get("EmpNo").getAsString().isEmpty()) row.addProperty("EmpNo", str(u, "EmpNo"));
                row.addProperty("QR", str(u, "QRCode"));
                row.addProperty("Photo", str(u, "Photo"));
                list.add(row);
            }
            JsonObject out = new JsonObject();
            out.add("EmpDataList", list);
            return out;
        });

        s.on("GetSelfAssignItem", r -> {
            JsonObject u = s.user(r.p("PEmpNo"));
            JsonArray list = new JsonArray();
            if (u != null) {
                for (JsonElement e : s.arr("assets")) {
                    JsonObject a = e.getAsJsonObject();
                    if (str(a, "EmpNo").equals(str(u, "EmpNo"))) {
                        JsonObject row = a.deepCopy();
                        row.remove("EmpNo");
                        list.add(row);
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("SelfAssignList", list);
            return out;
        });

        s.on("ErrorStore", r -> {
            JsonObject err = new JsonObject();
            for (String k : r.form.keySet()) err.addProperty(k, r.pd(k));
            s.arr("errors").add(err);
            System.out.println("HR stand-in: crash report " + err);
            return json("Status", true, "Message", "Saved");
        });
    }

    /**
     * Dashboard events of one list, dated "Monday, June 13, 2016": MonthDay "MM-dd" of the seed
     * in the current year (birthdays: their next occurrence, so the nearest comes first).
     */
    private static JsonArray events(JsonArray src, String type, String eventType, boolean birthday) {
        SimpleDateFormat out = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        List<Object[]> rows = new ArrayList<>();
        for (JsonElement e : src) {
            JsonObject o = e.getAsJsonObject();
            if (type != null && !type.equals(str(o, "Type"))) continue;
            Calendar c = monthDay(str(o, "MonthDay"), today.get(Calendar.YEAR));
            if (birthday && c.before(today)) c.add(Calendar.YEAR, 1);
            JsonObject row = new JsonObject();
            row.addProperty("EventType", eventType);
            row.addProperty("Id", str(o, "Id"));
            row.addProperty("Title", str(o, "Title"));
            row.addProperty("SubTitle", str(o, "SubTitle"));
            row.addProperty("DESCRIPTION", str(o, "DESCRIPTION"));
            row.addProperty("PhotoUrl", str(o, "PhotoUrl"));
            row.addProperty("Date", out.format(c.getTime()));
            if (birthday) row.addProperty("Mobile", str(o, "Mobile"));
            rows.add(new Object[]{c.getTimeInMillis(), row});
        }
        rows.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
        JsonArray list = new JsonArray();
        for (Object[] row : rows) list.add((JsonObject) row[1]);
        return list;
    }

    /** "MM-dd" in the given year. */
    static Calendar monthDay(String md, int year) {
        String[] p = md.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Integer.parseInt(p[0]) - 1, Integer.parseInt(p[1]));
        return c;
    }

    /** Adds a notification for a user (by any of its ids), as other endpoints' real work may. */
    static void notify(HrStubServer s, String toUser, String module, String title, String message, String fromUser, String requestId) {
        JsonObject to = s.user(toUser);
        if (to == null) return;
        JsonObject from = s.user(fromUser);
        s.arr("notifications").asList().add(0, json("UserID", str(to, "UserId"), "Flag", "0", "ID", String.valueOf(s.nextId()),
                "SourceModule", module, "Title", title, "Message", message,
                "NotificationDate", new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(new Date()),
                "IsRead", "False", "SenderId", from == null ? "" : str(from, "EmpId"), "SourceRequestId", requestId,
                "SenderName", from == null ? "" : str(from, "UserName")));
    }
}
