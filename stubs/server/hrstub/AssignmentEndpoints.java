// Stand-in for the HR server (not part of the app): the task assignment endpoints
// (/pms/api/Manage_Task/..., JSON bodies sent by Retrofit+Gson). Tasks live in data "tasks";
// people are named by EmpId (a UserId is mapped to its EmpId).
package hrstub;

import static hrstub.TravelEndpoints.date;
import static hrstub.TravelEndpoints.display;
import static hrstub.TravelEndpoints.empId;
import static hrstub.TravelEndpoints.empName;
import static hrstub.TravelEndpoints.n;
import static hrstub.TravelEndpoints.s;
import static hrstub.TravelEndpoints.today;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AssignmentEndpoints {

    static void register(HrStubServer s) {
        TravelEndpoints.resolveDates(s.arr("tasks"));

        s.on("Manage_Task/Task_Data", r -> {
            JsonArray emps = new JsonArray(), types = new JsonArray(), recs = new JsonArray(), prjs = new JsonArray();
            for (JsonObject e : TravelEndpoints.employees(s)) emps.add(HrStubServer.json("ID", n(s(e, "EmpId"), 0), "NAME", s(e, "UserName")));
            for (JsonElement e : s.arr("taskPriorities")) types.add(HrStubServer.json("ID", n(s(e.getAsJsonObject(), "ID"), 0), "NAME", s(e.getAsJsonObject(), "NAME")));
            for (JsonElement e : s.arr("taskRecurrences")) {
                int id = n(s(e.getAsJsonObject(), "RECURRENCE_ID"), 0);
                recs.add(HrStubServer.json("ID", id, "RECURRENCE_ID", id, "NAME", s(e.getAsJsonObject(), "NAME")));
            }
            for (JsonElement e : s.arr("projects")) prjs.add(HrStubServer.json("ID", n(s(e.getAsJsonObject(), "ID"), 0), "NAME", s(e.getAsJsonObject(), "Name")));
            return HrStubServer.json("Status", true, "Message", "", "Employee_list", emps, "AssignmentType_list", types,
                    "Recurrence_list", recs, "Project_List", prjs, "Task_Staus_List", s.arr("taskStatuses"));
        });

        s.on("Manage_Task/Task_Assignment_List", r -> {
            JsonObject q = r.json();
            boolean toMe = "4".equals(v(q, "filterType"));
            String me = empId(s, v(q, "employeeId") != null && !v(q, "employeeId").isEmpty() ? v(q, "employeeId") : v(q, "userId"));
            String title = v(q, "title");
            int status = n(v(q, "statusId"), 0), type = n(v(q, "priorityId") != null ? v(q, "priorityId") : v(q, "id"), 0);
            int rec = n(v(q, "recurrenceId"), 0), by = n(v(q, "assignById"), 0), to = n(v(q, "assignToId"), 0);
            LocalDate from = date(v(q, "fromDate")), till = date(v(q, "toDate"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.arr("tasks")) {
                JsonObject t = e.getAsJsonObject();
                boolean mine = toMe ? s(t, "ASSIGNEE_ID").equals(me) || ids(s(t, "ASSIGN_IDS")).contains(me) : s(t, "CREATED_BY").equals(me);
                if (!mine) continue;
                if (title != null && !title.isEmpty() && !s(t, "TITLE").toLowerCase().contains(title.toLowerCase())) continue;
                if (status != 0 && n(s(t, "STATUS_ID"), 0) != status) continue;
                if (type != 0 && n(s(t, "PRIORITY_ID"), 0) != type) continue;
                if (rec != 0 && n(s(t, "RECURRENCE_ID"), 0) != rec) continue;
                if (by != 0 && !s(t, "CREATED_BY").equals(empId(s, String.valueOf(by)))) continue;
                if (to != 0 && !s(t, "ASSIGNEE_ID").equals(empId(s, String.valueOf(to)))) continue;
                LocalDate start = date(s(t, "FROM_DATE")), due = date(s(t, "DUE_DATE"));
                if (from != null && due != null && due.isBefore(from)) continue;
                if (till != null && start != null && start.isAfter(till)) continue;
                rows.add(t);
            }
            boolean desc = "DESC".equalsIgnoreCase(v(q, "sortDirection")) || "DESC".equalsIgnoreCase(v(q, "sortOrder"));
            rows.sort((a, b) -> {
                LocalDate x = date(s(a, "DUE_DATE")), y = date(s(b, "DUE_DATE"));
                int c = x == null || y == null ? 0 : x.compareTo(y);
                return desc ? -c : c;
            });
            JsonArray out = new JsonArray();
            for (JsonObject t : rows) {
                JsonObject o = new JsonObject();
                o.addProperty("PRJ_NAME", s(s.find("projects", "ID", s(t, "PROJECT_ID")), "Name"));
                o.addProperty("TITLE", s(t, "TITLE"));
                o.addProperty("ASSIGNED_BY", empName(s, s(t, "CREATED_BY")));
                o.addProperty("CURRENT_ASSIGNEE", empName(s, s(t, "ASSIGNEE_ID")));
                o.addProperty("RECURRENCE", s(s.find("taskRecurrences", "RECURRENCE_ID", s(t, "RECURRENCE_ID")), "NAME"));
                o.addProperty("PRIORITY_NAME", s(s.find("taskPriorities", "ID", s(t, "PRIORITY_ID")), "NAME"));
                o.addProperty("STATUS", s(s.find("taskStatuses", "ID", s(t, "STATUS_ID")), "NAME"));
                o.addProperty("DUE_DATE", s(t, "DUE_DATE"));
                o.addProperty("LAST_UPDATED_BY", s(t, "LAST_UPDATED_BY"));
                o.addProperty("LAST_UPDATED_ON", s(t, "LAST_UPDATED_ON"));
                o.addProperty("TASK_ID", n(s(t, "TASK_ID"), 0));
                o.addProperty("TASK_SUB_ID", n(s(t, "TASK_SUB_ID"), 0));
                o.addProperty("CURRENT_ASSIGNEE_FLAG", s(t, "ASSIGNEE_ID").equals(me) ? 1 : 0);
                out.add(o);
            }
            return HrStubServer.json("Status", true, "Manage_Tasklist", out);
        });

        s.on("Manage_Task/Task_AssignmentView", r -> {
            JsonObject q = r.json();
            JsonObject t = task(s, v(q, "taskId"), v(q, "taskSubId"));
            if (t == null) return HrStubServer.json("EmployeeList", new JsonArray(), "Task_Staus_List", s.arr("taskStatuses"));
            JsonObject o = new JsonObject();
            o.addProperty("LAST_UPDATED_BY", s(t, "LAST_UPDATED_BY"));
            o.addProperty("ASSIGNED_BY", empName(s, s(t, "CREATED_BY")));
            o.addProperty("ASSIGNEE", empName(s, s(t, "ASSIGNEE_ID")));
            o.addProperty("COMMENTS", s(t, "COMMENTS"));
            o.addProperty("CO_ASSIGNED", names(s, s(t, "ASSIGN_IDS")));
            o.addProperty("COMPLETION_DATE", s(t, "COMPLETION_DATE"));
            o.addProperty("CURRENT_DATE", today());
            o.addProperty("DESCRIPTION", s(t, "DESCRIPTION"));
            o.addProperty("DUE_DATE", s(t, "DUE_DATE"));
            o.addProperty("FILE_NAME", s(t, "FILE_NAME"));
            o.addProperty("MARK_CC", names(s, s(t, "CC_IDS")));
            o.addProperty("PRIORITY_NAME", s(s.find("taskPriorities", "ID", s(t, "PRIORITY_ID")), "DETAIL"));
            o.addProperty("PRJ_NAME", s(s.find("projects", "ID", s(t, "PROJECT_ID")), "Name"));
            o.addProperty("RECURRENCE", s(s.find("taskRecurrences", "RECURRENCE_ID", s(t, "RECURRENCE_ID")), "NAME"));
            o.addProperty("REMARKS", s(t, "REMARKS"));
            o.addProperty("STATUS", s(s.find("taskStatuses", "ID", s(t, "STATUS_ID")), "NAME"));
            o.addProperty("TITLE", s(t, "TITLE"));
            o.addProperty("ASSIGNEE_ID", n(s(t, "ASSIGNEE_ID"), 0));
            JsonArray emps = new JsonArray();
            for (JsonObject e : TravelEndpoints.employees(s)) emps.add(HrStubServer.json("ID", n(s(e, "EmpId"), 0), "NAME", s(e, "UserName")));
            o.add("EmployeeList", emps);
            o.add("Task_Staus_List", s.arr("taskStatuses"));
            return o;
        });

        s.on("Manage_Task/Save_Assignment_Details", r -> {
            JsonObject q = r.json();
            JsonObject t = task(s, v(q, "taskId"), v(q, "taskSubId"));
            if (t == null) return HrStubServer.json("Result", 0, "Status", false, "Message", "Task not found");
            int status = n(v(q, "statusId"), 0);
            if (s.find("taskStatuses", "ID", String.valueOf(status)) == null)
                return HrStubServer.json("Result", 0, "Status", false, "Message", "Please select a valid status");
            t.addProperty("STATUS_ID", status);
            if (v(q, "completionDate") != null) t.addProperty("COMPLETION_DATE", display(v(q, "completionDate")));
            if (v(q, "remarks") != null) t.addProperty("REMARKS", v(q, "remarks"));
            if (v(q, "fileName") != null) t.addProperty("FILE_NAME", v(q, "fileName"));
            if (v(q, "filePath") != null) t.addProperty("FILE_PATH", v(q, "filePath"));
            int assignee = n(v(q, "assigneeId"), 0);
            if (assignee > 0) t.addProperty("ASSIGNEE_ID", empId(s, String.valueOf(assignee)));
            t.addProperty("LAST_UPDATED_BY", empName(s, v(q, "userId")));
            t.addProperty("LAST_UPDATED_ON", today());
            return HrStubServer.json("Result", n(s(t, "TASK_ID"), 0), "Status", true, "Message", "Task updated successfully");
        });

        s.on("Manage_Task/SaveTask", r -> {
            JsonObject q = r.json();
            String creator = empId(s, v(q, "createdBy"));
            int assignee = n(v(q, "employeeId"), 0), project = n(v(q, "projectId"), 0);
            String title = v(q, "title");
            if (TravelEndpoints.emp(s, creator) == null || assignee <= 0 || project <= 0 || title == null || title.trim().isEmpty())
                return HrStubServer.json("Result", 0, "Status", false, "Message", "Please fill all required fields");
            int id = s.nextId();
            JsonObject t = new JsonObject();
            t.addProperty("TASK_ID", id);
            t.addProperty("TASK_SUB_ID", 1);
            t.addProperty("PROJECT_ID", project);
            t.addProperty("TITLE", title);
            t.addProperty("DESCRIPTION", v(q, "description") == null ? "" : v(q, "description"));
            t.addProperty("CREATED_BY", creator);
            t.addProperty("ASSIGNEE_ID", empId(s, String.valueOf(assignee)));
            t.addProperty("ASSIGN_IDS", mapIds(s, v(q, "assignIds")));
            t.addProperty("CC_IDS", mapIds(s, v(q, "ccIds")));
            t.addProperty("RECURRENCE_ID", n(v(q, "frequency"), 233));
            t.addProperty("PRIORITY_ID", n(v(q, "priority"), 0));
            t.addProperty("STATUS_ID", n(v(q, "statusId"), 241));
            String from = date(v(q, "fromDate")) == null ? today() : display(v(q, "fromDate"));
            t.addProperty("FROM_DATE", from);
            t.addProperty("DUE_DATE", date(v(q, "toDate")) == null ? from : display(v(q, "toDate")));
            t.addProperty("COMPLETION_DATE", "");
            t.addProperty("REMARKS", "");
            t.addProperty("COMMENTS", "");
            t.addProperty("FILE_NAME", v(q, "attachmentName") == null ? "" : v(q, "attachmentName"));
            t.addProperty("FILE_PATH", v(q, "attachmentPath") == null ? "" : v(q, "attachmentPath"));
            t.addProperty("LAST_UPDATED_BY", empName(s, creator));
            t.addProperty("LAST_UPDATED_ON", today());
            s.arr("tasks").add(t);
            return HrStubServer.json("Result", id, "Status", true, "Message", "Task created successfully");
        });
    }

    /** A member of a Gson request body, found by its name in any casing (taskId, TaskId, TASK_ID), as text, or null. */
    static String v(JsonObject o, String key) {
        String want = key.replace("_", "").toLowerCase();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().replace("_", "").toLowerCase().equals(want))
                return e.getValue().isJsonNull() ? null : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
        return null;
    }

    private static JsonObject task(HrStubServer s, String taskId, String subId) {
        for (JsonElement e : s.arr("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "TASK_ID").equals(taskId) && (subId == null || n(subId, 0) == 0 || s(t, "TASK_SUB_ID").equals(subId))) return t;
        }
        return null;
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String x : list.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static String mapIds(HrStubServer s, String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String x : ids(list)) out.add(empId(s, x));
        return String.join(",", out);
    }

    private static String names(HrStubServer s, String list) {
        List<String> out = new ArrayList<>();
        for (String x : ids(list)) out.add(empName(s, x));
        return String.join(",", out);
    }
}
