// Stand-in for the HR server (not part of the app): check-in/check-out and the attendance summary.
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static hrstub.HrStubServer.json;
import static hrstub.HrStubServer.str;

/**
 * Attendance is kept in the top-level array "attendance": one object per employee and day,
 * {EmpId, Date "dd-MMM-yyyy", CheckInTime "hh:mm a" (or "On Leave"/"Absent"/"Holiday"),
 * CheckOutTime ("" while working), CheckInAddress, CheckOutAddress, lat/lng}. Seed rows give
 * DaysAgo instead of Date.
 */
class AttendanceEndpoints {

    static void register(HrStubServer s) {
        for (JsonElement e : s.arr("attendance")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("DaysAgo")) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, -a.get("DaysAgo").getAsInt());
                a.addProperty("Date", HrStubServer.dmy().format(c.getTime()));
                a.remove("DaysAgo");
            }
        }

        s.on("SaveAttandance", r -> {
            String empId = r.p("EmpId", "");
            String flag = r.p("Flag", "");
            JsonObject day = day(s, empId, new Date());
            String now = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date());
            switch (flag) {
                case "CHECK_EMPLOYEE_CHECKIN_CHECKOUT_ATTENDANCE": {
                    boolean in = day != null && isTime(str(day, "CheckInTime"));
                    boolean out = in && !str(day, "CheckOutTime").isEmpty();
                    return json("CheckInStatus", in, "CheckOutStatus", out,
                            "CheckInTime", in ? str(day, "CheckInTime") : "", "CheckOutTime", out ? str(day, "CheckOutTime") : "");
                }
                case "EMPLOYEE_CHECKIN_ENTRY": {
                    if (s.user(empId) == null) return json("Status", false, "Message", "Employee not found");
                    if (day != null && isTime(str(day, "CheckInTime"))) return json("Status", false, "Message", "Already checked in today");
                    if (day == null) {
                        day = json("EmpId", empId, "Date", HrStubServer.dmy().format(new Date()));
                        s.arr("attendance").add(day);
                    }
                    day.addProperty("CheckInTime", now);
                    day.addProperty("CheckOutTime", "");
                    day.addProperty("CheckInAddress", address(r));
                    day.addProperty("CheckInLatitude", r.p("Latitude", ""));
                    day.addProperty("CheckInLongitude", r.p("Longitude", ""));
                    day.addProperty("Source", r.p("Source", ""));
                    day.addProperty("EntryBy", r.p("EntryBy", ""));
                    return json("Status", true, "Message", "Checked in at " + now);
                }
                case "EMPLOYEE_CHECKOUT_ENTRY": {
                    if (day == null || !isTime(str(day, "CheckInTime"))) return json("Status", false, "Message", "Please check in first");
                    if (!str(day, "CheckOutTime").isEmpty()) return json("Status", false, "Message", "Already checked out today");
                    day.addProperty("CheckOutTime", now);
                    day.addProperty("CheckOutAddress", address(r));
                    day.addProperty("CheckOutLatitude", r.p("Latitude", ""));
                    day.addProperty("CheckOutLongitude", r.p("Longitude", ""));
                    return json("Status", true, "Message", "Checked out at " + now);
                }
                default:
                    return json("Status", false, "Message", "Unknown Flag");
            }
        });

        // Every day from EndDate back to StartDate (none after today): the stored day; today has
        // no row until it is stored; else On Leave (approved leave), Holiday (general holiday),
        // Office Closed (Sunday) or Absent.
        s.on("AttendaneSummary", r -> {
            JsonObject u = s.user(r.p("EmpId"));
            Date start = HrStubServer.parseDmy(r.pd("StartDate"));
            Date end = HrStubServer.parseDmy(r.pd("EndDate"));
            JsonArray list = new JsonArray();
            JsonObject out = new JsonObject();
            out.add("attendanceList", list);
            if (u == null || start == null || end == null) return out;
            String empId = str(u, "EmpId");
            Calendar today = Calendar.getInstance();
            Calendar c = Calendar.getInstance();
            c.setTime(end);
            if (c.after(today)) c = (Calendar) today.clone();
            SimpleDateFormat f = HrStubServer.dmy();
            String todayText = f.format(today.getTime());
            while (!c.getTime().before(start) || f.format(c.getTime()).equals(f.format(start))) {
                Date d = c.getTime();
                String date = f.format(d);
                JsonObject day = day(s, empId, d);
                String in, outTime, hours = "0.0";
                if (day != null && isTime(str(day, "CheckInTime"))) {
                    in = str(day, "CheckInTime");
                    outTime = str(day, "CheckOutTime").isEmpty() ? "Working" : str(day, "CheckOutTime");
                    if (!outTime.equals("Working")) hours = hours(in, outTime);
                } else if (day != null) {
                    in = str(day, "CheckInTime");
                    outTime = str(day, "CheckOutTime");
                } else if (date.equals(todayText)) {
                    in = null;
                    outTime = null;
                } else if (onLeave(s, empId, d)) {
                    in = outTime = "On Leave";
                } else if (holiday(s, c)) {
                    in = outTime = "Holiday";
                } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    in = outTime = "Office Closed";
                } else {
                    in = outTime = "Absent";
                }
                if (in != null) {
                    list.add(json("CheckInDate", date, "CheckInTime", in, "CheckOutTime", outTime, "WorkingHours", hours));
                }
                c.add(Calendar.DAY_OF_YEAR, -1);
            }
            return out;
        });
    }

    /** The stored day of an employee, or null. */
    static JsonObject day(HrStubServer s, String empId, Date date) {
        String d = HrStubServer.dmy().format(date);
        for (JsonElement e : s.arr("attendance")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "EmpId").equals(empId) && str(a, "Date").equalsIgnoreCase(d)) return a;
        }
        return null;
    }

    /** GpiLocation as sent: the address is not URL-encoded and may itself hold '&'. */
    private static String address(Req r) {
        int a = r.body.indexOf("GpiLocation=");
        int b = r.body.indexOf("&Latitude=", a);
        return a < 0 ? "" : b < 0 ? r.p("GpiLocation", "") : r.body.substring(a + 12, b);
    }

    private static boolean isTime(String t) {
        return t.matches("\\d{1,2}:\\d{2}( ?[AaPp][Mm])?");
    }

    private static String hours(String in, String out) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            double h = (f.parse(out).getTime() - f.parse(in).getTime()) / 3600000.0;
            return String.format(Locale.ROOT, "%.1f", Math.max(0, h));
        } catch (ParseException e) {
            return "0.0";
        }
    }

    private static boolean onLeave(HrStubServer s, String empId, Date d) {
        for (JsonElement e : s.arr("leaves")) {
            JsonObject l = e.getAsJsonObject();
            if (!str(l, "EmpId").equals(empId) || !"Approved".equals(str(l, "IsApproved"))) continue;
            Date from = HrStubServer.parseDmy(str(l, "LeaveFromDate"));
            Date to = HrStubServer.parseDmy(str(l, "LeaveToDate"));
            if (from != null && to != null && !d.before(from) && d.before(new Date(to.getTime() + 86400000L))) return true;
        }
        return false;
    }

    private static boolean holiday(HrStubServer s, Calendar c) {
        String md = new SimpleDateFormat("MM-dd", Locale.ENGLISH).format(c.getTime());
        for (JsonElement e : s.arr("holidays")) {
            JsonObject h = e.getAsJsonObject();
            if ("General".equals(str(h, "Type")) && md.equals(str(h, "MonthDay"))) return true;
        }
        return false;
    }
}
