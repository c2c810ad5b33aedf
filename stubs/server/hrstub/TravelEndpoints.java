// Stand-in for the HR server (not part of the app): the travel endpoints (travel list, raise,
// details, TERF, uploads, the form's lists, the employee lists and the team TA entry), plus the
// date and employee helpers the query/issue/report and assignment endpoints share.
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Before registering the travel handlers, register rewrites seed placeholders such as {D+3} in the
 * travels, colleagues and taEntries arrays into dates relative to today. The handlers turn any
 * employee id (EmpId, UserId or EmpNo) into an EmpId through emp and empId, which search users
 * first and then colleagues. All state stays in the server's shared arrays: RaiseTravel appends a
 * travel whose TVL_Id comes from nextId, ManageTerf creates or updates the travel's nested Terf
 * object, and DailyBasisTA/Save updates or adds one entry per employee and day. date() reads dates
 * the app sends in several formats, and they are stored as dd-MMM-yyyy.
 */
class TravelEndpoints {
    static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter NUMERIC = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter[] READ = {
            ci("d-MMM-yyyy"), ci("d-M-yyyy"), ci("yyyy-MMM-d"), ci("yyyy-M-d"), ci("d/M/yyyy"), ci("d MMM yyyy")};
    private static final Pattern SEED_DATE = Pattern.compile("\\{([DN])([+-]\\d+)?\\}");

    private static DateTimeFormatter ci(String p) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p).toFormatter(Locale.ENGLISH);
    }

    // ---- shared helpers ----

    /** A date as the app sends it (dd-MMM-yyyy, dd-MM-yyyy, yyyy-MMM-dd...), or null. */
    static LocalDate date(String s) {
        if (s == null) return null;
        for (DateTimeFormatter f : READ) {
            try {
                return LocalDate.parse(s.trim(), f);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static String today() {
        return DISPLAY.format(LocalDate.now());
    }

    /** Any date the app sends, as dd-MMM-yyyy (unchanged when unreadable). */
    static String display(String s) {
        LocalDate d = date(s);
        return d == null ? (s == null ? "" : s) : DISPLAY.format(d);
    }

    /** Replaces seed placeholders {D+n} (today+n as dd-MMM-yyyy) and {N+n} (dd-MM-yyyy) inside e. */
    static void resolveDates(JsonElement e) {
        if (e == null) return;
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i).isJsonPrimitive()) a.set(i, resolve(a.get(i)));
                else resolveDates(a.get(i));
            }
        } else if (e.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getValue().isJsonPrimitive()) m.setValue(resolve(m.getValue()));
                else resolveDates(m.getValue());
            }
        }
    }

    private static JsonElement resolve(JsonElement v) {
        if (!v.getAsJsonPrimitive().isString()) return v;
        Matcher m = SEED_DATE.matcher(v.getAsString());
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            LocalDate d = LocalDate.now().plusDays(m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
            m.appendReplacement(sb, (m.group(1).equals("D") ? DISPLAY : NUMERIC).format(d));
        }
        m.appendTail(sb);
        return new JsonPrimitive(sb.toString());
    }

    /** A member as text ("" when absent or null). */
    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static int n(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Everyone known: the seeded users and the colleagues without a login (EmpId, UserName, ReportingTo). */
    static List<JsonObject> employees(HrStubServer s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.arr("users")) out.add(e.getAsJsonObject());
        for (JsonElement e : s.arr("colleagues")) out.add(e.getAsJsonObject());
        return out;
    }

    /** The employee (user or colleague) with this EmpId, UserId or EmpNo, or null. */
    static JsonObject emp(HrStubServer s, String id) {
        if (id == null || id.trim().isEmpty()) return null;
        JsonObject u = s.user(id.trim());
        if (u != null) return u;
        for (String f : new String[]{"EmpId", "EmpNo"}) {
            JsonObject c = s.find("colleagues", f, id.trim());
            if (c != null) return c;
        }
        return null;
    }

    /** The EmpId of the employee named by any of its ids (the id itself when unknown). */
    static String empId(HrStubServer s, String id) {
        JsonObject e = emp(s, id);
        return e == null ? (id == null ? "" : id.trim()) : s(e, "EmpId");
    }

    static String empName(HrStubServer s, String id) {
        JsonObject e = emp(s, id);
        return e == null ? "" : s(e, "UserName");
    }

    /** The URL an uploaded file name like "~/files/a.jpg" is served at ("" for none). */
    static String fileUrl(HrStubServer s, String name) {
        if (name == null || name.isEmpty() || name.equalsIgnoreCase("NULL") || name.equalsIgnoreCase("N/A")
                || name.equalsIgnoreCase("no attachment")) return "";
        if (name.startsWith("http")) return name;
        return s.baseUrl() + "/" + name.replaceAll("~.", "").replaceAll("^/+", "");
    }

    /** Stores multipart part "image" and answers {"FileName":"~/files/NAME"}, the form the app un-tildes. */
    static Object upload(Req r) {
        String url = r.storePart("image");
        if (url == null) return HrStubServer.json("Message", "No file part \"image\"");
        return HrStubServer.json("FileName", "~/files/" + url.substring(url.lastIndexOf('/') + 1));
    }

    static JsonArray list(HrStubServer s, String key, String filterField, String filterValue, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr(key)) {
            JsonObject o = e.getAsJsonObject();
            if (filterField != null && !s(o, filterField).equalsIgnoreCase(filterValue)) continue;
            JsonObject item = new JsonObject();
            for (String f : fields) item.add(f, o.get(f));
            out.add(item);
        }
        return out;
    }

    // ---- travel ----

    static void register(HrStubServer s) {
        for (String k : new String[]{"travels", "colleagues", "taEntries"}) resolveDates(s.arr(k));

        s.on("GetTravelList", r -> {
            String me = empId(s, r.p("UserId"));
            JsonArray out = new JsonArray();
            JsonArray all = s.arr("travels");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject t = all.get(i).getAsJsonObject();
                if (!s(t, "UserId").equals(me) && !s(t, "OnBehalf").equals(me)) continue;
                out.add(HrStubServer.json("Travel_No", s(t, "Travel_No"), "TVL_Id", s(t, "TVL_Id"),
                        "Approval_Status", s(t, "Approval_Status"), "RequestDate", s(t, "RequestDate"),
                        "PurposeOfTravel", s(t, "PurposeOfTravel"), "Departure_Date", s(t, "Departure_Date"),
                        "Dest_City", s(t, "DestinationCity"), "IsRaisedTerf", s(t, "IsRaisedTerf"),
                        "IsTerfFill", t.has("Terf") && !t.get("Terf").isJsonNull() ? "True" : "False"));
            }
            return HrStubServer.json("travelArrList", out);
        });

        s.on("TravelInfo", r -> {
            JsonObject t = s.find("travels", "TVL_Id", r.p("Travel_Id"));
            JsonArray hdr = new JsonArray(), det = new JsonArray(), resp = new JsonArray();
            if (t != null) {
                JsonObject h = new JsonObject();
                for (String k : new String[]{"ApprovalStatus", "RequestType", "EmployeeName", "SuggestedBy", "DepartureDate",
                        "ReturnDate", "EmergencyNo", "SourceType", "SourceOfficeExternal", "SourceOffice", "SourceCity",
                        "SourceState", "DestinationType", "DestinationOfficeExternal", "DestinationOffice", "DestinationCity",
                        "DestinationState", "AdvanceAmount", "EstimateAmount", "ProjectName"}) h.addProperty(k, s(t, k));
                h.addProperty("TravelRequestNumber", s(t, "Travel_No"));
                h.addProperty("ApprovalStatus", s(t, "Approval_Status"));
                h.addProperty("TravelApplyDate", s(t, "RequestDate"));
                h.addProperty("IsRaisedTerf", s(t, "IsRaisedTerf"));
                h.addProperty("IsTerfFill", t.has("Terf") && !t.get("Terf").isJsonNull());
                h.addProperty("DepartureDate", s(t, "Departure_Date"));
                h.addProperty("ReturnDate", s(t, "Return_Date"));
                h.addProperty("Attachement", fileUrl(s, s(t, "Attachment")));
                h.addProperty("PurposeofTravel", s(t, "PurposeOfTravel"));
                hdr.add(h);
                if (t.has("Requirements")) det = t.getAsJsonArray("Requirements");
                if (t.has("Responses")) resp = t.getAsJsonArray("Responses");
            }
            return HrStubServer.json("TravelInfoHdr", hdr, "TravelInfoDet", det, "TravelInfoResp", resp);
        });

        s.on("GetProjectName", r -> {
            String flag = r.p("Flag", "0");
            String me = empId(s, r.p("Emp_Id"));
            int prj = r.i("Prj_Id", 0);
            JsonArray projects = new JsonArray(), tasks = new JsonArray();
            for (JsonElement e : s.arr("projects")) {
                JsonObject p = e.getAsJsonObject();
                boolean mine = !p.has("EmpIds") || p.getAsJsonArray("EmpIds").contains(new JsonPrimitive(me));
                if (flag.equalsIgnoreCase("All") || mine)
                    projects.add(HrStubServer.json("ID", p.get("ID").getAsInt(), "Name", s(p, "Name"), "PROJECT_LABEL", s(p, "PROJECT_LABEL")));
                if (prj != 0 && p.get("ID").getAsInt() == prj && p.has("Tasks")) tasks = p.getAsJsonArray("Tasks");
            }
            return HrStubServer.json("ProjectNameList", projects, "TaskNameList", tasks);
        });

        s.on("GetState", r -> HrStubServer.json("stateList", list(s, "travelStates", "CountryId", r.p("CountryId", "101"), "StateName", "StateId")));
        s.on("GetCity", r -> HrStubServer.json("cityList", list(s, "travelCities", "StateId", r.p("StateId"), "CityName", "CityId")));
        s.on("GetOfficesList", r -> HrStubServer.json("locationList", list(s, "travelOffices", "CityId", r.p("CityId"), "LocName", "LocId")));
        s.on("GetLovList", r -> HrStubServer.json("LovArrList", list(s, "travelLov", "Flag", r.p("Flag"), "Id", "Value")));
        s.on("BindList", r -> HrStubServer.json("ComList", list(s, "bindList", "Flag", r.p("Flag"), "Name", "Id")));

        s.on("GetEmployeeList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : employees(s))
                out.add(HrStubServer.json("EmpName", s(e, "UserName"), "EmpId", n(s(e, "EmpId"), 0)));
            return HrStubServer.json("EmpArrList", out);
        });

        s.on("GetEmpGradeList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : employees(s))
                out.add(HrStubServer.json("EmpName", s(e, "UserName"), "EmpId", n(s(e, "EmpId"), 0)));
            return HrStubServer.json("EmpGradeArrList", out);
        });

        s.on("TravelFileUpload", TravelEndpoints::upload);

        s.on("RaiseTravel", r -> {
            // The body is URL-encoded: values are read decoded, and "requests" as a JSON list.
            r.form.replaceAll((k, v) -> r.pd(k));
            String me = empId(s, r.p("UserId"));
            if (emp(s, me) == null) return HrStubServer.json("Status", false, "Message", "Unknown employee " + me);
            int id = s.nextId();
            JsonObject t = new JsonObject();
            t.addProperty("TVL_Id", String.valueOf(id));
            t.addProperty("Travel_No", "TR-" + id);
            t.addProperty("UserId", me);
            String behalf = empId(s, r.p("OnBehalf", me));
            t.addProperty("OnBehalf", behalf);
            t.addProperty("Approval_Status", "Pending");
            t.addProperty("RequestDate", today());
            t.addProperty("MeetingType", r.p("MeetingType", ""));
            t.addProperty("PurposeOfTravel", r.p("PurposeOfTravel", ""));
            t.addProperty("Departure_Date", display(r.p("Departure_Date")));
            t.addProperty("Return_Date", display(r.p("Return_Date")));
            t.addProperty("IsRaisedTerf", "0");
            t.addProperty("RequestType", "S".equals(r.p("Req_For")) ? "Self" : "On Behalf");
            t.addProperty("EmployeeName", empName(s, behalf));
            t.addProperty("SuggestedBy", empName(s, r.p("Suggested_by")));
            t.addProperty("ContactNo", r.p("ContactNo", ""));
            t.addProperty("EmergencyNo", r.p("EmergencyNo", ""));
            place(s, r, t, "Source_", "Source");
            place(s, r, t, "Dest_", "Destination");
            String att = r.p("Attachment", "NULL");
            t.addProperty("Attachment", att.equalsIgnoreCase("NULL") ? "" : att);
            t.addProperty("AdvanceAmount", r.p("AdvAmount", "0"));
            t.addProperty("EstimateAmount", r.p("EstAmount", "0"));
            JsonObject prj = s.find("projects", "ID", r.p("PRJ_ID"));
            t.addProperty("ProjectName", prj == null ? "" : s(prj, "Name"));
            t.addProperty("TenderId", r.p("TenderId", "0"));
            t.addProperty("MarkEmployee", r.p("MarkEmployee", "-1"));
            JsonArray reqs = new JsonArray();
            for (JsonObject q : requests(r.p("requests", "[]"))) {
                if (!"true".equalsIgnoreCase(s(q, "IsRequests")) && s(q, "SpecialReq").isEmpty()) continue;
                JsonObject lov = s.find("travelLov", "Id", s(q, "ReqId"));
                reqs.add(HrStubServer.json("Request", lov == null ? s(q, "ReqId") : s(lov, "Value"),
                        "Status", "true".equalsIgnoreCase(s(q, "IsRequests")) ? "Yes" : "No",
                        "SpecialRequirement", s(q, "SpecialReq"), "Approved", "Pending", "Comment", ""));
            }
            t.add("Requirements", reqs);
            t.add("Responses", new JsonArray());
            s.arr("travels").add(t);
            return HrStubServer.json("Status", true, "Message", "Travel request TR-" + id + " raised successfully.");
        });

        s.on("BindTerfData", r -> {
            JsonObject t = s.find("travels", "TVL_Id", r.pd("TvlId"));
            JsonArray out = new JsonArray();
            if (t != null) {
                JsonObject f = t.has("Terf") && t.get("Terf").isJsonObject() ? t.getAsJsonObject("Terf") : new JsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("TravelNo", s(t, "Travel_No"));
                o.addProperty("TerfNo", s(f, "TerfNo"));
                o.addProperty("Status", s(f, "Status"));
                o.addProperty("TerfId", f.has("TerfId") ? s(f, "TerfId") : "0");
                o.addProperty("TvlRaisedDate", s(t, "RequestDate"));
                o.addProperty("RaisedDate", s(t, "RequestDate"));
                o.addProperty("TravelStartDate", s(t, "Departure_Date"));
                o.addProperty("TravelEndDate", s(t, "Return_Date"));
                o.addProperty("ActualTravelStartDate", s(f, "ActDepartureDate"));
                o.addProperty("ActualTravelEndDate", s(f, "ActReturnDate"));
                o.addProperty("Remarks", s(f, "Remarks"));
                o.addProperty("IsDateDifferent", "true".equalsIgnoreCase(s(f, "IsDateDifferent")));
                o.addProperty("Attachment", s(f, "Attachment"));
                o.addProperty("DomainUrl", s.baseUrl());
                o.addProperty("NextMoveTitle", s(f, "NextMoveTitle"));
                o.addProperty("MoveDescription", s(f, "MoveDescription"));
                o.addProperty("NextMoveDate", s(f, "NextMoveDate"));
                o.addProperty("MoveEmpId", "-1".equals(s(f, "MoveEmpId")) ? "" : s(f, "MoveEmpId"));
                out.add(o);
            }
            return HrStubServer.json("TerfDataList", out);
        });

        s.on("ManageTerf", r -> {
            JsonObject t = s.find("travels", "TVL_Id", r.pd("TvlId"));
            JsonObject res;
            if (t == null) {
                res = HrStubServer.json("Status", false, "Message", "Travel request not found.");
            } else {
                boolean update = "U".equals(r.pd("TransType"));
                JsonObject f = t.has("Terf") && t.get("Terf").isJsonObject() ? t.getAsJsonObject("Terf") : null;
                if (update && (f == null || !s(f, "TerfId").equals(r.pd("TerfId")))) {
                    res = HrStubServer.json("Status", false, "Message", "TERF not found.");
                } else {
                    if (f == null) {
                        int id = s.nextId();
                        f = HrStubServer.json("TerfId", String.valueOf(id), "TerfNo", "TERF-" + id, "Status", "Pending");
                        t.add("Terf", f);
                    }
                    for (String k : new String[]{"ActDepartureDate", "ActReturnDate", "IsDateDifferent", "Remarks",
                            "NextMoveTitle", "NextMoveDate", "MoveEmpId", "MoveDescription"}) f.addProperty(k, r.pd(k) == null ? "" : r.pd(k));
                    String att = r.pd("Attachment");
                    f.addProperty("Attachment", att == null || att.equalsIgnoreCase("NULL") || att.equals("null") ? "" : att);
                    res = HrStubServer.json("Status", true, "Message", (update ? "TERF " + s(f, "TerfNo") + " updated,"
                            : "TERF " + s(f, "TerfNo") + " submitted,"));
                }
            }
            JsonArray a = new JsonArray();
            a.add(res);
            return HrStubServer.json("TerfItemList", a);
        });

        s.on("Common/List", r -> {
            String me = empId(s, r.p("ID"));
            JsonArray out = new JsonArray();
            if ("GET_EMP_LIST_BY_REPORTING_PERSON".equalsIgnoreCase(r.p("FLAG", "")))
                for (JsonObject e : employees(s))
                    if (s(e, "ReportingTo").equals(me))
                        out.add(HrStubServer.json("NAME", s(e, "UserName"), "ID", n(s(e, "EmpId"), 0)));
            if (out.size() == 0) return HrStubServer.json("Status", false, "Message", "No employee reports to you.", "ddllist", out);
            return HrStubServer.json("Status", true, "Message", "", "ddllist", out);
        });

        s.on("DailyBasisTA/Save", r -> {
            String emp = empId(s, r.pd("TA_EMP_ID"));
            String by = empId(s, r.pd("CREATED_BY"));
            JsonObject e = emp(s, emp);
            if (e == null || !s(e, "ReportingTo").equals(by))
                return HrStubServer.json("Status", false, "Message", "Employee does not report to you.");
            String day = display(r.pd("TA_DATE"));
            JsonObject entry = null;
            for (JsonElement x : s.arr("taEntries"))
                if (s(x.getAsJsonObject(), "TA_EMP_ID").equals(emp) && s(x.getAsJsonObject(), "TA_DATE").equals(day)) entry = x.getAsJsonObject();
            if (entry == null) {
                entry = HrStubServer.json("TA_EMP_ID", emp, "TA_DATE", day);
                s.arr("taEntries").add(entry);
            }
            entry.addProperty("TA_DISTANCE", r.pd("TA_DISTANCE"));
            entry.addProperty("TA_REMARKS", r.pd("TA_REMARKS"));
            entry.addProperty("CREATED_BY", by);
            return HrStubServer.json("Status", true, "Message", "TA of " + r.pd("TA_DISTANCE") + " km saved for " + s(e, "UserName") + " on " + day + ".");
        });
    }

    /** Source_/Dest_ fields of RaiseTravel into SourceType, SourceOffice(External), SourceCity, SourceState. */
    private static void place(HrStubServer s, Req r, JsonObject t, String in, String out) {
        boolean ext = "E".equals(r.p(in + "LocationType"));
        t.addProperty(out + "Type", ext ? "External" : "Internal");
        JsonObject office = s.find("travelOffices", "LocId", r.p(in + "OfficeId"));
        t.addProperty(out + "Office", office == null ? "" : s(office, "LocName"));
        t.addProperty(out + "OfficeExternal", ext ? r.p(in + "Location", "") : "");
        t.addProperty(out + "City", s(s.find("travelCities", "CityId", r.p(in + "City")), "CityName"));
        t.addProperty(out + "State", s(s.find("travelStates", "StateId", r.p(in + "State")), "StateName"));
    }

    /** The "requests" list of RaiseTravel: a JSON array of objects, read strictly (none when it is not JSON). */
    static List<JsonObject> requests(String value) {
        List<JsonObject> out = new ArrayList<>();
        try {
            JsonElement e = HrStubServer.GSON.getAdapter(JsonElement.class).read(new com.google.gson.stream.JsonReader(new java.io.StringReader(value)));
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        } catch (Exception ex) {
            // not a JSON list of objects: no requirement is read
        }
        return out;
    }
}
