// Stand-in for the HR server (not part of the app): leave, expense and payslip endpoints.
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static hrstub.HrStubServer.json;
import static hrstub.HrStubServer.money;
import static hrstub.HrStubServer.num;
import static hrstub.HrStubServer.str;

/**
 * Data: "leaves" [{EmpId, LeaveId, LeaveNo "LV-<LeaveId>", LeaveType (name), LeaveApplyFor FD|HDAM|HDPM,
 * LeaveFromDate, LeaveToDate (dd-MMM-yyyy), NoDays, EmrContactNo, LeavePurpose, LeaveApplyDate,
 * IsApproved Pending|Approved|Rejected, ApprovedRemarks_Dept, BackupEmp, Attachement, MarkEmployeeName,
 * Approvals [{ApprovedBy, ApprovedByImg, Status, UpdatedDate, Remark}]}], "leaveTypes", "leaveBalances"
 * {EmpId: {Code: days}}; "expenses" [{EmpId, ExpId, ExpNo, ApprovalStatus P|A|R|H, ExpTitle, RequestDate,
 * ExpenseType, ProjectName, SuggestedBy, Items [ExpenseInfoDet rows], Responses [ExpenseInfoResp rows]}],
 * "expenseParticulars"; "salaryYears", "salaryMonths" {year: [month]}, "payslips" {EmpId: {...}}.
 */
class LeaveExpenseEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(HrStubServer s) {
        s.on("GetLeaveList", r -> {
            JsonObject u = s.user(r.p("EmpId"));
            JsonArray list = new JsonArray();
            if (u != null) {
                JsonObject p = profile(s, u);
                List<JsonElement> all = s.arr("leaves").asList();
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject l = all.get(i).getAsJsonObject();
                    if (!str(l, "EmpId").equals(str(u, "EmpId"))) continue;
                    JsonObject row = json("LeaveNo", str(l, "LeaveNo"), "LeaveId", str(l, "LeaveId"),
                            "EmpName", str(u, "UserName"), "Dept_Name", str(p, "DeptName"));
                    for (String k : new String[]{"LeaveType", "LeaveApplyFor", "LeaveFromDate", "LeaveToDate", "NoDays",
                            "EmrContactNo", "LeavePurpose", "LeaveApplyDate", "IsApproved", "ApprovedRemarks_Dept"}) {
                        row.addProperty(k, str(l, k));
                    }
                    list.add(row);
                }
            }
            JsonObject out = new JsonObject();
            out.add("leaveArrList", list);
            return out;
        });

        s.on("LeaveInfo", r -> {
            JsonObject l = s.find("leaves", "LeaveId", r.p("Leave_Id"));
            JsonArray hdr = new JsonArray(), approvals = new JsonArray(), mark = new JsonArray();
            if (l != null) {
                JsonObject type = s.find("leaveTypes", "LeaveTypeName", str(l, "LeaveType"));
                String applyFor = str(l, "LeaveApplyFor");
                applyFor = applyFor.equals("FD") ? "Full Day" : applyFor.equals("HDAM") ? "Half Day-AM (For Noon)"
                        : applyFor.equals("HDPM") ? "Half Day-PM (After Noon)" : applyFor;
                hdr.add(json("LeaveTypeName", str(l, "LeaveType"), "NoOfDays", str(l, "NoDays"), "LeaveApplyFor", applyFor,
                        "FromDate", str(l, "LeaveFromDate"), "ToDate", str(l, "LeaveToDate"),
                        "AlternateMobile", str(l, "EmrContactNo"), "Purpose", str(l, "LeavePurpose"),
                        "ApplyDate", str(l, "LeaveApplyDate"), "LeaveTypeImg", str(type, "LeaveTypeImg"),
                        "Status", str(l, "IsApproved"), "BackupEmp", str(l, "BackupEmp"), "Attachement", str(l, "Attachement")));
                if (l.has("Approvals")) approvals = l.getAsJsonArray("Approvals").deepCopy();
                mark.add(json("MarkEmployeeName", str(l, "MarkEmployeeName")));
            }
            JsonObject out = new JsonObject();
            out.add("LeaveInfoHdr", hdr);
            out.add("LeaveInfoApprovalStatus", approvals);
            out.add("MarkEmployeeName", mark);
            return out;
        });

        s.on("GetExpenseList", r -> {
            JsonObject u = s.user(r.p("EmpId"));
            JsonArray list = new JsonArray();
            if (u != null) {
                List<JsonElement> all = s.arr("expenses").asList();
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject x = all.get(i).getAsJsonObject();
                    if (!str(x, "EmpId").equals(str(u, "EmpId"))) continue;
                    list.add(json("ExpId", str(x, "ExpId"), "ExpNo", str(x, "ExpNo"), "ApprovalStatus", str(x, "ApprovalStatus"),
                            "TotalAmt", money(sum(x, "TotalDetAmount")), "ExpTitle", str(x, "ExpTitle"),
                            "RequestDate", str(x, "RequestDate")));
                }
            }
            JsonObject out = new JsonObject();
            out.add("expenseArrList", list);
            return out;
        });

        s.on("ExpenseInfo", r -> {
            JsonObject x = s.find("expenses", "ExpId", r.p("Exp_Id"));
            JsonArray hdr = new JsonArray(), det = new JsonArray(), resp = new JsonArray();
            if (x != null) {
                hdr.add(json("ExpenseNumber", str(x, "ExpNo"), "ExpenseType", str(x, "ExpenseType"),
                        "ProjectName", str(x, "ProjectName"), "SuggestedBy", str(x, "SuggestedBy"),
                        "ExpenseTitle", str(x, "ExpTitle"), "TotalAmount", money(sum(x, "TotalDetAmount")),
                        "ClaimedAmount", money(sum(x, "ClaimedDetAmount")),
                        "ContributionAmount", money(sum(x, "ContributionDetAmount")), "ExpenseApplyDate", str(x, "RequestDate")));
                if (x.has("Items")) det = x.getAsJsonArray("Items").deepCopy();
                if (x.has("Responses")) resp = x.getAsJsonArray("Responses").deepCopy();
            }
            JsonObject out = new JsonObject();
            out.add("ExpenseInfoHdr", hdr);
            out.add("ExpenseInfoDet", det);
            out.add("ExpenseInfoResp", resp);
            return out;
        });

        s.on("GetExpenseParticulars", r -> {
            JsonObject out = new JsonObject();
            out.add("particularsList", s.arr("expenseParticulars").deepCopy());
            return out;
        });

        // Apply-leave screen (leave area): the types with the employee's balances, and the request itself.
        s.on("GetLeaveBalance", r -> {
            JsonObject bal = s.obj("leaveBalances").getAsJsonObject(r.p("EmpId", ""));
            JsonArray list = new JsonArray();
            for (JsonElement e : s.arr("leaveTypes")) {
                JsonObject t = e.getAsJsonObject();
                list.add(json("LeaveCode", str(t, "Code"), "LeaveName", str(t, "LeaveTypeName"),
                        "Balance", days(num(bal, str(t, "Code"))), "LeaveTypeImg", str(t, "LeaveTypeImg")));
            }
            JsonObject out = new JsonObject();
            out.add("leaveBalanceList", list);
            return out;
        });
        s.on("ApplyLeave", r -> {
            JsonObject u = s.user(r.p("EmpId"));
            JsonObject type = s.find("leaveTypes", "Code", r.p("LeaveType"));
            JsonObject bal = s.obj("leaveBalances").getAsJsonObject(r.p("EmpId", ""));
            double days = Double.parseDouble(r.p("NoOfDays", "0").trim());
            if (u == null || type == null || bal == null || days <= 0) return json("Status", false, "Message", "Invalid leave request");
            if (num(bal, str(type, "Code")) < days) return json("Status", false, "Message", "Insufficient leave balance");
            bal.addProperty(str(type, "Code"), num(bal, str(type, "Code")) - days);
            int id = s.nextId();
            JsonObject mgr = s.user(str(u, "ReportingTo"));
            JsonArray approvals = new JsonArray();
            approvals.add(json("ApprovedBy", str(mgr, "UserName"), "ApprovedByImg", str(mgr, "Photo"), "Status", "Pending",
                    "UpdatedDate", "", "Remark", ""));
            JsonObject l = json("EmpId", str(u, "EmpId"), "LeaveId", String.valueOf(id), "LeaveNo", "LV-" + id,
                    "LeaveType", str(type, "LeaveTypeName"), "LeaveApplyFor", r.p("LeaveApplyFor", "FD"),
                    "LeaveFromDate", r.p("FromDate", ""), "LeaveToDate", r.p("ToDate", ""), "NoDays", days(days),
                    "EmrContactNo", r.p("AlternateMobile", ""), "LeavePurpose", r.p("Purpose", ""),
                    "LeaveApplyDate", HrStubServer.dmy().format(new Date()), "IsApproved", "Pending",
                    "ApprovedRemarks_Dept", "", "BackupEmp", "", "Attachement", "", "MarkEmployeeName", "");
            l.add("Approvals", approvals);
            s.arr("leaves").add(l);
            return json("Status", true, "Message", "Leave request saved.LV-" + id + ".It is pending for approval");
        });

        // Claim screen (expense area): a bill picture, then the claim with its bills.
        s.on("ExpenseFileUpload", r -> json("FileName", r.storePart("image")));
        s.on("SaveExpense", r -> {
            JsonObject u = s.user(r.p("EmpId"));
            if (u == null) return json("Status", false, "Message", "User not found");
            JsonArray items = new JsonArray();
            for (JsonElement e : com.google.gson.JsonParser.parseString(r.p("Items", "[]")).getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                JsonObject particular = s.find("expenseParticulars", "Pid", str(b, "ParticularId"));
                items.add(json("Date", str(b, "Date"), "BillNo", str(b, "BillNo"), "Details", str(b, "Details"),
                        "TotalDetAmount", money(num(b, "TotalAmount")), "ClaimedDetAmount", money(num(b, "ClaimAmount")),
                        "ContributionDetAmount", money(num(b, "ContributionAmount")), "GstApplicable", str(b, "GstApplicable"),
                        "Remarks", str(b, "Remarks"), "BillAttachment", str(b, "Attachment"), "ParticularName", str(particular, "ParticularName")));
            }
            int id = s.nextId();
            JsonObject mgr = s.user(str(u, "ReportingTo"));
            JsonArray responses = new JsonArray();
            responses.add(json("Response", "Pending", "ResponseBy", str(mgr, "UserName"), "ResponseByPhoto", str(mgr, "Photo"),
                    "ResponseOn", "", "ResponseByRemark", ""));
            JsonObject x = json("EmpId", str(u, "EmpId"), "ExpId", String.valueOf(id), "ExpNo", "EXP-" + id, "ApprovalStatus", "P",
                    "ExpTitle", r.p("ExpTitle", ""), "RequestDate", HrStubServer.dmy().format(new Date()), "ExpenseType", r.p("ExpenseType", ""),
                    "ProjectName", r.p("ProjectName", ""), "SuggestedBy", r.p("SuggestedBy", ""));
            x.add("Items", items);
            x.add("Responses", responses);
            s.arr("expenses").add(x);
            return json("Status", true, "Message", "Expense EXP-" + id + " saved");
        });

        // Payslip one-time code: SendOtp makes and "texts" it, ManageOtp checks it.
        s.on("SendOtp", r -> {
            JsonObject u = s.find("users", "UserId", r.p("UserId"));
            JsonArray list = new JsonArray();
            if (u == null) {
                list.add(json("Status", 0, "Message", "User not found"));
            } else {
                s.sendCode("payslip:" + str(u, "UserId"), String.format("%06d", RANDOM.nextInt(1000000)));
                list.add(json("Status", 1, "Message", "OTP sent to your registered mobile number"));
            }
            JsonObject out = new JsonObject();
            out.add("SendOtpList", list);
            return out;
        });
        s.on("ManageOtp", r -> {
            String key = "payslip:" + r.p("UserId", "");
            String code = s.codes.get(key);
            JsonArray list = new JsonArray();
            if (code != null && code.equals(r.p("Otp", "").trim())) {
                s.codes.remove(key);
                list.add(json("Status", 1, "Message", "OTP verified"));
            } else {
                list.add(json("Status", 0, "Message", "Invalid OTP"));
            }
            JsonObject out = new JsonObject();
            out.add("ManageOtpList", list);
            return out;
        });

        s.on("GetSalaryYear", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement y : s.arr("salaryYears")) list.add(json("YEAR", y.getAsString()));
            JsonObject out = new JsonObject();
            out.add("SalaryYearList", list);
            return out;
        });

        s.on("GetMonth", r -> {
            JsonArray list = new JsonArray();
            JsonObject months = s.obj("salaryMonths");
            String year = r.p("Year", "");
            if (months.has(year)) {
                for (JsonElement m : months.getAsJsonArray(year)) {
                    list.add(json("MonthName", monthName(m.getAsInt()), "Month", m.getAsInt()));
                }
            }
            JsonObject out = new JsonObject();
            out.add("SalaryMonthList", list);
            return out;
        });

        s.on("GetPaySlipData", r -> {
            JsonObject slip = payslip(s, r);
            return slip == null ? json("EmpNo", "null") : slip;
        });

        s.on("GetPayslipdata_generatePDF", r -> {
            JsonObject slip = payslip(s, r);
            if (slip == null) return json("Path", "", "FolderPath", "");
            String name = "Payslip_" + str(slip, "EmpNo") + "_" + str(slip, "PayMonth").replace(' ', '_') + ".pdf";
            s.files.remove(name);
            String path = s.storeFile(name, pdf(slip));
            return json("Path", path, "FolderPath", "Payslips/" + name);
        });

        s.on("PayslipFileDelete", r -> {
            String folder = r.p("FolderPath", "");
            String name = folder.substring(folder.lastIndexOf('/') + 1);
            boolean deleted = folder.startsWith("Payslips/") && s.files.remove(name) != null;
            return json("Status", deleted, "Message", deleted ? "Deleted" : "File not found");
        });
    }

    static JsonObject profile(HrStubServer s, JsonObject user) {
        JsonObject p = s.obj("profiles").getAsJsonObject(str(user, "EmpId"));
        return p == null ? new JsonObject() : p;
    }

    private static double sum(JsonObject expense, String key) {
        double t = 0;
        if (expense.has("Items")) for (JsonElement e : expense.getAsJsonArray("Items")) t += num(e.getAsJsonObject(), key);
        return t;
    }

    /** A number of days as text: "2", "0.5". */
    private static String days(double d) {
        return d == Math.floor(d) ? String.valueOf((int) d) : String.valueOf(d);
    }

    private static String monthName(int m) {
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[m - 1];
    }

    /** That month's payslip of the user (UserId, Month, Year), or null when there is none. */
    private static JsonObject payslip(HrStubServer s, Req r) {
        JsonObject u = s.find("users", "UserId", r.p("UserId"));
        int month = r.i("Month", 0);
        String year = r.p("Year", "");
        JsonObject months = s.obj("salaryMonths");
        if (u == null || month < 1 || month > 12 || !months.has(year)) return null;
        boolean paid = false;
        for (JsonElement m : months.getAsJsonArray(year)) paid |= m.getAsInt() == month;
        JsonObject cfg = s.obj("payslips").getAsJsonObject(str(u, "EmpId"));
        if (!paid || cfg == null) return null;
        JsonObject p = profile(s, u);

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(year), month - 1, 1);
        int total = c.getActualMaximum(Calendar.DAY_OF_MONTH), off = 0;
        for (int d = 1; d <= total; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) off++;
        }
        double leave = 0;
        for (JsonElement e : s.arr("leaves")) {
            JsonObject l = e.getAsJsonObject();
            Date from = HrStubServer.parseDmy(str(l, "LeaveFromDate"));
            if (from == null || !str(l, "EmpId").equals(str(u, "EmpId")) || !"Approved".equals(str(l, "IsApproved"))) continue;
            Calendar f = Calendar.getInstance();
            f.setTime(from);
            if (f.get(Calendar.YEAR) == Integer.parseInt(year) && f.get(Calendar.MONTH) == month - 1) leave += num(l, "NoDays");
        }
        String leaveText = leave == Math.floor(leave) ? String.valueOf((int) leave) : String.valueOf(leave);
        double worked = total - off - leave;
        String workedText = worked == Math.floor(worked) ? String.valueOf((int) worked) : String.valueOf(worked);

        double earn = 0, ded = 0;
        for (JsonElement e : cfg.getAsJsonArray("Earnings")) earn += num(e.getAsJsonObject(), "Amount");
        for (JsonElement e : cfg.getAsJsonArray("Deductions")) ded += num(e.getAsJsonObject(), "Amount");

        JsonObject out = new JsonObject();
        out.add("EarringDetail", cfg.getAsJsonArray("Earnings").deepCopy());
        out.add("DeductionDetail", cfg.getAsJsonArray("Deductions").deepCopy());
        out.addProperty("EmpNo", str(u, "EmpNo"));
        out.addProperty("EmpName", str(u, "UserName"));
        out.addProperty("DesignName", str(p, "DesignName"));
        out.addProperty("DeptName", str(p, "DeptName"));
        out.addProperty("DateOfJoining", str(p, "DateOfJoining"));
        out.addProperty("PresentDays", workedText);
        out.addProperty("UANNo", str(p, "UANNo"));
        out.addProperty("AccountNo", str(p, "AccountNo"));
        out.addProperty("ESINo", str(p, "ESINo"));
        out.addProperty("TotalEarnings", money(earn));
        out.addProperty("TotalDeductions", money(ded));
        out.addProperty("NetPay", money(earn - ded));
        out.addProperty("Note", str(cfg, "Note"));
        out.addProperty("CompanyAddress", str(cfg, "CompanyAddress"));
        out.addProperty("PayMonth", monthName(month) + " " + year);
        out.addProperty("Is_Shows", str(cfg, "Is_Shows"));
        out.addProperty("WORKED_DAYS", workedText);
        out.addProperty("OFF_DAYS", String.valueOf(off));
        out.addProperty("LEAVETAKEN", leaveText);
        out.addProperty("TOTALDAYS", String.valueOf(total));
        return out;
    }

    /** A one-page PDF (Helvetica text) of a payslip, written by hand. */
    static byte[] pdf(JsonObject slip) {
        List<String> lines = new ArrayList<>();
        lines.add(str(slip, "CompanyAddress"));
        lines.add("Payslip for " + str(slip, "PayMonth"));
        lines.add("");
        lines.add("Employee No: " + str(slip, "EmpNo") + "    Name: " + str(slip, "EmpName"));
        lines.add("Designation: " + str(slip, "DesignName") + "    Department: " + str(slip, "DeptName"));
        lines.add("Date of Joining: " + str(slip, "DateOfJoining") + "    Present Days: " + str(slip, "PresentDays"));
        lines.add("UAN: " + str(slip, "UANNo") + "    Account: " + str(slip, "AccountNo") + "    ESI: " + str(slip, "ESINo"));
        lines.add("");
        lines.add("Earnings");
        for (JsonElement e : slip.getAsJsonArray("EarringDetail")) {
            lines.add("    " + str(e.getAsJsonObject(), "SalaryHeadName") + ": " + str(e.getAsJsonObject(), "Amount"));
        }
        lines.add("Total Earnings: " + str(slip, "TotalEarnings"));
        lines.add("");
        lines.add("Deductions");
        for (JsonElement e : slip.getAsJsonArray("DeductionDetail")) {
            lines.add("    " + str(e.getAsJsonObject(), "SalaryHeadName") + ": " + str(e.getAsJsonObject(), "Amount"));
        }
        lines.add("Total Deductions: " + str(slip, "TotalDeductions"));
        lines.add("");
        lines.add("Net Pay: " + str(slip, "NetPay"));
        lines.add("");
        lines.add(str(slip, "Note"));

        StringBuilder content = new StringBuilder("BT /F1 11 Tf 50 790 Td 15 TL\n");
        for (String l : lines) {
            content.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        content.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "endstream"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
