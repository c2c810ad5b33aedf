// Stand-in for the HR server (not part of the app): the query, issue tracker and daily report
// endpoints. A query is one object of data "queries": QueryId, QueryNumber, QueryType,
// RaiseQueryOn (dd-MMM-yyyy), Status (P/V/L), Title, Message, UserId, Attachment (uploaded
// "~/files/NAME" or ""), LocationHR, LocationHRPhoto, PassBy_HR, CorporateHR, CorporateHRPhoto and
// Responses [{Response, ResponseBy, ResponseOn, ResponseByPhoto}]; a raise-query save adds one there.
package hrstub;

import static hrstub.TravelEndpoints.date;
import static hrstub.TravelEndpoints.empId;
import static hrstub.TravelEndpoints.empName;
import static hrstub.TravelEndpoints.n;
import static hrstub.TravelEndpoints.s;
import static hrstub.TravelEndpoints.today;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

class QueryIssueReportEndpoints {
    private static final String[] ISSUE_STATUS = {"Open", "In process", "Resolved", "Closed", "Temporary closed", "Reopened"};

    static void register(HrStubServer s) {
        for (String k : new String[]{"queries", "issues", "dailyReports"}) TravelEndpoints.resolveDates(s.arr(k));

        // ---- queries ----
        s.on("GetQueryList", r -> {
            String me = empId(s, r.pd("UserId"));
            String no = r.pd("QueryNumber"), status = r.pd("Status"), title = r.pd("Title");
            JsonArray out = new JsonArray();
            JsonArray all = s.arr("queries");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject q = all.get(i).getAsJsonObject();
                if (!empId(s, s(q, "UserId")).equals(me)) continue;
                if (no != null && !no.isEmpty() && !s(q, "QueryNumber").equalsIgnoreCase(no)) continue;
                if (status != null && !status.isEmpty() && !s(q, "Status").equalsIgnoreCase(status)) continue;
                if (title != null && !title.isEmpty() && !s(q, "Title").toLowerCase().contains(title.toLowerCase())) continue;
                out.add(HrStubServer.json("QueryId", s(q, "QueryId"), "QueryNumber", s(q, "QueryNumber"),
                        "QueryType", s(q, "QueryType"), "RaiseQueryOn", s(q, "RaiseQueryOn"), "Status", s(q, "Status"),
                        "Title", s(q, "Title"), "Message", s(q, "Message")));
            }
            return HrStubServer.json("queryList", out);
        });

        s.on("GetQueryResponse", r -> {
            JsonObject q = s.find("queries", "QueryId", r.p("Id"));
            JsonArray header = new JsonArray(), detail = new JsonArray();
            if (q != null) {
                JsonObject h = new JsonObject();
                for (String k : new String[]{"QueryNumber", "Status", "Message", "LocationHR", "LocationHRPhoto",
                        "CorporateHR", "CorporateHRPhoto"}) h.addProperty(k, s(q, k));
                h.addProperty("PostDate", s(q, "RaiseQueryOn"));
                h.addProperty("QueryTitle", s(q, "Title"));
                h.addProperty("Attachement", TravelEndpoints.fileUrl(s, s(q, "Attachment")));
                h.addProperty("PassBy_HR", s(q, "PassBy_HR").isEmpty() ? "False" : s(q, "PassBy_HR"));
                header.add(h);
                if (q.has("Responses")) detail = q.getAsJsonArray("Responses");
            }
            return HrStubServer.json("Header", header, "Detail", detail);
        });

        s.on("QueryFileUpload", TravelEndpoints::upload);

        // The raise-query form (QueryFragment): stores a Pending query for the user.
        s.on("SaveQuery", r -> {
            String userId = r.pd("UserId");
            if (TravelEndpoints.emp(s, empId(s, userId)) == null) return HrStubServer.json("Status", false, "Message", "Unknown user " + userId);
            int id = s.nextId();
            String no = String.format("Q%04d", id);
            JsonObject q = HrStubServer.json("QueryId", String.valueOf(id), "QueryNumber", no, "QueryType", r.pd("QueryType"),
                    "RaiseQueryOn", today(), "Status", "P", "UserId", userId, "Title", r.pd("Title"), "Message", r.pd("Message"),
                    "Attachment", TravelEndpoints.fileUrl(s, r.pd("Attachment")), "LocationHR", "", "LocationHRPhoto", "",
                    "PassBy_HR", "False", "CorporateHR", "", "CorporateHRPhoto", "");
            q.add("Responses", new JsonArray());
            s.arr("queries").add(q);
            return HrStubServer.json("Status", true, "Message", "Query " + no + " raised successfully");
        });

        // ---- issue tracker ----
        s.on("GetIssueTracking", r -> {
            String me = empId(s, r.p("EmpId"));
            JsonArray out = new JsonArray();
            JsonArray all = s.arr("issues");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject is = all.get(i).getAsJsonObject();
                if (!empId(s, s(is, "EmpNo")).equals(me)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("AutoId", s(is, "AutoId"));
                o.addProperty("Issue_Name", s(s.find("issueTypes", "IssueId", s(is, "IssueType")), "IssueName"));
                o.addProperty("Application_Name", s(s.find("issueApplications", "ID", s(is, "ApplicationType")), "Name"));
                o.addProperty("EmpNo", s(is, "EmpNo"));
                o.addProperty("Raised_By_Name", empName(s, s(is, "EmpNo")));
                for (String k : new String[]{"Title", "Details", "Remarks", "Raised_On", "Created_By",
                        "Created_On", "Last_Updated_By"}) o.addProperty(k, s(is, k));
                o.addProperty("Attachment", TravelEndpoints.fileUrl(s, s(is, "Attachment")));
                o.addProperty("StatusVal", s(is, "Status"));
                o.addProperty("Priority_Name", s(s.find("issuePriorities", "ID", s(is, "IssuePriority")), "Name"));
                o.add("Last_Updated_On", is.get("Last_Updated_On"));
                o.addProperty("TicketNo", s(is, "TicketNo"));
                out.add(o);
            }
            return HrStubServer.json("IssueArrList", out);
        });

        s.on("IssueDdl", r -> HrStubServer.json(
                "Priority", TravelEndpoints.list(s, "issuePriorities", null, null, "ID", "Name"),
                "Application", TravelEndpoints.list(s, "issueApplications", null, null, "ID", "Name")));

        s.on("GetIssueList", r -> HrStubServer.json("IssueList",
                TravelEndpoints.list(s, "issueTypes", "ApplicationType", r.p("ApplicationType"), "IssueId", "IssueName")));

        s.on("IssueTrackerFileUpload", TravelEndpoints::upload);

        s.on("SaveIssueTracking", r -> {
            String flag = r.pd("Flag");
            String empNo = r.pd("EmpNo");
            if (TravelEndpoints.emp(s, empNo) == null) return HrStubServer.json("Status", false, "Message", "Unknown employee " + empNo);
            JsonObject is;
            if ("UPDATE".equalsIgnoreCase(flag)) {
                is = s.find("issues", "AutoId", r.pd("AutoId"));
                if (is == null) return HrStubServer.json("Status", false, "Message", "Issue " + r.pd("AutoId") + " not found");
                is.addProperty("Last_Updated_By", empName(s, empNo));
                is.addProperty("Last_Updated_On", today());
            } else {
                int id = s.nextId();
                is = HrStubServer.json("AutoId", String.valueOf(id), "TicketNo", "TKT-" + id, "EmpNo", empNo,
                        "Raised_On", today(), "Created_By", r.pd("Created_By"), "Created_On", today(), "Last_Updated_By", "");
                is.add("Last_Updated_On", null);
                is.addProperty("Status", "Open");
                s.arr("issues").add(is);
            }
            for (String k : new String[]{"IssueType", "ApplicationType", "IssuePriority", "Title", "Details", "Remarks"})
                if (r.pd(k) != null) is.addProperty(k, r.pd(k));
            String att = r.pd("Attachment");
            if (att != null && !att.equals("N/A")) is.addProperty("Attachment", TravelEndpoints.fileUrl(s, att).isEmpty() ? "" : att);
            is.addProperty("Status", issueStatus(r.pd("Status"), s(is, "Status")));
            return HrStubServer.json("Status", true, "Message", "UPDATE".equalsIgnoreCase(flag)
                    ? "Issue " + s(is, "TicketNo") + " updated successfully" : "Issue " + s(is, "TicketNo") + " raised successfully");
        });

        // ---- daily reports ----
        s.on("GetEmployeeDailyReport", r -> {
            List<JsonObject> rows = new ArrayList<>();
            JsonObject one = n(r.pd("Id"), 0) == 0 ? null : s.find("dailyReports", "Id", r.pd("Id"));
            if (one != null) {
                for (JsonElement e : s.arr("dailyReports")) {
                    JsonObject d = e.getAsJsonObject();
                    if (s(d, "EmpId").equals(s(one, "EmpId")) && s(d, "Date").equals(s(one, "Date"))) rows.add(d);
                }
            } else {
                String me = empId(s, r.pd("EmpId"));
                LocalDate from = date(r.pd("FromDate")), to = date(r.pd("ToDate"));
                for (JsonElement e : s.arr("dailyReports")) {
                    JsonObject d = e.getAsJsonObject();
                    LocalDate day = date(s(d, "Date"));
                    if (!s(d, "EmpId").equals(me) || day == null) continue;
                    if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))) continue;
                    rows.add(d);
                }
                rows.sort((a, b) -> date(s(b, "Date")).compareTo(date(s(a, "Date"))));
            }
            JsonArray out = new JsonArray();
            for (JsonObject d : rows) {
                JsonObject p = s.find("projects", "ID", s(d, "ProjectId"));
                String task = "";
                if (p != null && p.has("Tasks"))
                    for (JsonElement t : p.getAsJsonArray("Tasks"))
                        if (s(t.getAsJsonObject(), "ID").equals(s(d, "TaskId"))) task = s(t.getAsJsonObject(), "Name");
                out.add(HrStubServer.json("Id", s(d, "Id"), "Date", s(d, "Date"), "Project", s(p, "Name"),
                        "Task", task, "Time", s(d, "Time"), "Remarks", s(d, "Remarks")));
            }
            return HrStubServer.json("EmpArrList", out);
        });

        s.on("ManageEmployeeDailyReport", r -> {
            // Both report screens send EmpId=<EmpId>; a UserId names the same employee.
            String emp = empId(s, r.pd("EmpId"));
            if (TravelEndpoints.emp(s, emp) == null) return HrStubServer.json("Status", false, "Message", "Unknown employee");
            LocalDate day = date(r.pd("ReportDate"));
            JsonArray rows;
            try {
                rows = JsonParser.parseString(r.pd("EmpDailyRptDetails")).getAsJsonArray();
            } catch (Exception e) {
                return HrStubServer.json("Status", false, "Message", "Invalid report details");
            }
            boolean update = "U".equalsIgnoreCase(r.pd("Flag"));
            String dayText = day == null ? null : TravelEndpoints.NUMERIC.format(day);
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : rows) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("ProjectId")) continue;
                JsonObject item = e.getAsJsonObject();
                items.add(item);
                JsonObject old = update ? s.find("dailyReports", "Id", s(item, "Id")) : null;
                if (old != null && s(old, "EmpId").equals(emp) && dayText == null) dayText = s(old, "Date");
            }
            if (dayText == null) return HrStubServer.json("Status", false, "Message", "Invalid report date");
            if (items.isEmpty()) return HrStubServer.json("Status", false, "Message", "No report rows");
            for (JsonObject item : items) {
                JsonObject row = update && n(s(item, "Id"), 0) != 0 ? s.find("dailyReports", "Id", s(item, "Id")) : null;
                if (row != null && !s(row, "EmpId").equals(emp)) continue;
                if (row == null) {
                    row = HrStubServer.json("Id", String.valueOf(s.nextId()), "EmpId", emp, "Date", dayText);
                    s.arr("dailyReports").add(row);
                }
                int prj = n(s(item, "ProjectId"), 0), task = n(s(item, "TaskId"), 0);
                if (prj != 0) row.addProperty("ProjectId", prj);
                if (task != 0) row.addProperty("TaskId", task);
                String time = item.has("Time") ? s(item, "Time") : s(item, "TIME_HH") + ":" + s(item, "TIME_MM");
                row.addProperty("Time", time);
                row.addProperty("Remarks", s(item, "Remarks"));
            }
            return HrStubServer.json("Status", true, "Message", update ? "Daily report updated" : "Daily report submitted");
        });
    }

    /** An issue status as sent (a name, or a code: 1/O Open, 2/P In process, 3/R Resolved, 4/C/L Closed, 5/T Temporary closed, 6 Reopened). */
    static String issueStatus(String v, String current) {
        if (v == null || v.trim().isEmpty()) return current.isEmpty() ? "Open" : current;
        for (String st : ISSUE_STATUS) if (st.equalsIgnoreCase(v.trim())) return st;
        switch (v.trim().toUpperCase()) {
            case "1": case "O": return "Open";
            case "2": case "P": return "In process";
            case "3": case "R": return "Resolved";
            case "4": case "C": case "L": return "Closed";
            case "5": case "T": return "Temporary closed";
            case "6": return "Reopened";
            default: return current.isEmpty() ? "Open" : current;
        }
    }
}
