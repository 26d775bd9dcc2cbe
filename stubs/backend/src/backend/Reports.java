// Part of a stand-in for the app's reporting backend, which cannot be had: filters, aggregates and
// the report calls, including the charts page.
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class Reports {

    static final String TOKEN = "YWN0aXZlVG9rZW4=";
    static final String[] WORDS = {"Poor", "Bad", "Good", "Very Good", "Excellent"};
    static final String[] COLORS = {"#e6194b", "#3cb44b", "#4363d8", "#f58231", "#911eb4", "#42d4f4",
        "#f032e6", "#9a6324", "#469990", "#800000", "#808000", "#000075"};

    /** A request's filters, checked against its survey. */
    static final class Filter {
        Data.Survey survey;
        List<Integer> stores = new ArrayList<>(); // the survey's stores when none is named
        int split, customer;
        String date = "", period = "Overall";
        LocalDate from, to;
        boolean named;
    }

    /** The votes for one question, or for one row of a grid question. */
    static final class Group {
        String row;
        String[] labels;
        int[] votes;
        int total;
    }

    static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static int id(String s, String what) {
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad " + what);
        }
    }

    static Filter filter(Data d, Map<String, String> p) {
        Filter f = new Filter();
        f.survey = d.surveys.get(id(val(p, "survey_id"), "survey_id"));
        if (f.survey == null) {
            throw new IllegalArgumentException("Unknown survey");
        }
        String st = val(p, "store_id");
        if (!st.isEmpty() && !st.equals("0")) {
            f.named = true;
            for (String s : st.split("_")) {
                int id = id(s, "store list");
                if (!f.survey.stores.contains(id)) {
                    throw new IllegalArgumentException("Store " + s + " is not part of this survey");
                }
                if (!f.stores.contains(id)) {
                    f.stores.add(id);
                }
            }
        } else {
            f.stores.addAll(f.survey.stores);
        }
        int split = id(val(p, "split_survey_id"), "split_survey_id");
        if (split != 0 && f.survey.type.equals("4")) {
            if (display(d, split, f.survey.id) == null) {
                throw new IllegalArgumentException("Unknown split of this survey");
            }
            f.split = split;
        }
        f.customer = id(val(p, "user_id"), "user_id");
        f.date = val(p, "date").replace('_', ' ').trim();
        String label = val(p, "label").replace('_', ' ').trim();
        LocalDate today = LocalDate.now();
        switch (label.toLowerCase(Locale.ROOT)) {
            case "today":
                f.from = today;
                break;
            case "yesterday":
                f.from = today.minusDays(1);
                today = f.from;
                break;
            case "last 1 week":
                f.from = today.minusDays(6);
                break;
            case "last 1 month":
                f.from = today.minusDays(29);
                break;
            case "month to date":
                f.from = today.withDayOfMonth(1);
                break;
            case "year to date":
                f.from = today.withDayOfYear(1);
                break;
            case "date range":
                f.from = day(val(p, "date-from"));
                today = day(val(p, "date-to"));
                break;
            default:
                label = "Overall";
        }
        if (f.from != null) {
            f.to = today;
            f.period = label + " (" + f.from + " to " + f.to + ")";
        }
        return f;
    }

    static LocalDate day(String s) {
        s = s.replace('_', ' ').trim();
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Bad date range");
        }
    }

    static String display(Data d, int split, int survey) {
        return d.splitsOf(survey).stream().filter(s -> s.id == split).map(s -> s.display).findFirst().orElse(null);
    }

    /** The responses that pass the filter, oldest first; person=false ignores customer and visit. */
    static List<Data.Response> select(Data d, Filter f, List<Integer> stores, int split, boolean person) {
        List<Data.Response> out = new ArrayList<>();
        for (Data.Response r : d.responses.values()) {
            String day = r.at.length() >= 10 ? r.at.substring(0, 10) : r.at;
            if (r.survey != f.survey.id || (split != 0 && r.split != split) || !stores.contains(r.store)
                    || (person && f.customer != 0 && r.customer != f.customer)
                    || (person && !f.date.isEmpty() && !r.at.equals(f.date))
                    || (f.from != null && (day.compareTo(f.from.toString()) < 0 || day.compareTo(f.to.toString()) > 0))) {
                continue;
            }
            out.add(r);
        }
        out.sort(Comparator.comparing((Data.Response r) -> r.at).thenComparingInt(r -> r.id));
        return out;
    }

    static List<Data.Question> questions(Data d, int survey, int split) {
        return d.questions.stream().filter(q -> q.survey == survey && (split == 0 || q.split == split))
                .collect(Collectors.toList());
    }

    static boolean grid(String type) {
        return type.equals("6") || type.equals("7") || type.equals("8") || type.equals("9");
    }

    static String[] labels(Data.Question q) {
        switch (q.type) {
            case "5":
                return "0.5,1,1.5,2,2.5,3,3.5,4,4.5,5".split(",");
            case "6":
            case "10":
                return "1,2,3,4,5".split(",");
            case "7":
            case "9":
                return WORDS;
            case "8":
                return "1 / 10,2 / 10,3 / 10,4 / 10,5 / 10,6 / 10,7 / 10,8 / 10,9 / 10,10 / 10".split(",");
            default:
                return q.options.subList(0, Math.min(12, q.options.size())).toArray(new String[0]);
        }
    }

    /** The label an answer value counts towards. */
    static String key(String type, String v) {
        v = v.trim();
        try {
            switch (type) {
                case "5":
                case "6":
                case "10":
                    return new BigDecimal(v).stripTrailingZeros().toPlainString();
                case "7":
                case "9":
                    return WORDS[Integer.parseInt(v) - 1];
                case "8":
                    return Integer.parseInt(v) + " / 10";
                default:
                    return v;
            }
        } catch (RuntimeException e) {
            return v;
        }
    }

    static Map<String, String> rows(String v) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : v.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                m.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return m;
    }

    static List<Group> groups(Data.Question q, List<Data.Response> rs) {
        List<Group> out = new ArrayList<>();
        List<String> labels = Arrays.asList(labels(q));
        for (String row : grid(q.type) ? q.options : Collections.singletonList("")) {
            Group g = new Group();
            g.row = row;
            g.labels = labels.toArray(new String[0]);
            g.votes = new int[g.labels.length];
            for (Data.Response r : rs) {
                String v = r.answers.get(q.id);
                if (v != null && grid(q.type)) {
                    v = rows(v).get(row);
                }
                int i = v == null ? -1 : labels.indexOf(key(q.type, v));
                if (i >= 0) {
                    g.votes[i]++;
                    g.total++;
                }
            }
            out.add(g);
        }
        return out;
    }

    static double pct(int votes, int total) {
        return total == 0 ? 0 : Math.round(10000.0 * votes / total) / 100.0;
    }

    static Map<String, Object> buckets(Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < g.labels.length; i++) {
            m.put(g.labels[i], obj("percentage", pct(g.votes[i], g.total), "votes", g.votes[i]));
        }
        return m;
    }

    static Map<String, Object> question(Data.Survey s, Data.Question q, List<Data.Response> rs) {
        Map<String, Object> answers = new LinkedHashMap<>();
        List<Group> gs = groups(q, rs);
        if (grid(q.type)) {
            for (Group g : gs) {
                answers.put(g.row, Collections.singletonList(buckets(g)));
            }
        } else {
            answers = buckets(gs.get(0));
        }
        List<Object> options = new ArrayList<>();
        if (!q.type.equals("5") && !q.type.equals("10")) {
            for (String o : q.options.subList(0, Math.min(12, q.options.size()))) {
                options.add(obj("option", o));
            }
        }
        return obj("id", q.id, "title", q.title, "heading", q.heading, "type", q.type, "options", options,
                "file_attachments", "", "recommendation_favorite", "0", "is_favorite", "0",
                "created_at", s.created, "updated_at", s.created, "favourite_updated_at", "",
                "answers_data", answers);
    }

    static String name(Data d, int customer) {
        Data.Customer c = d.customers.get(customer);
        return c == null || c.name.trim().isEmpty() ? "Customer " + customer : c.name;
    }

    static String location(Data.Store s) {
        return s == null || s.location.trim().isEmpty() ? "-" : s.location;
    }

    static Map<String, Object> block(Data d, Filter f, int split) {
        List<Data.Response> rs = select(d, f, f.stores, split, true);
        List<Object> users = new ArrayList<>();
        for (Data.Response r : rs) {
            Data.Store s = d.stores.get(r.store);
            users.add(obj("name", name(d, r.customer), "store_name", s == null ? "-" : s.name,
                    "store_location", location(s)));
        }
        List<Object> qs = new ArrayList<>();
        for (Data.Question q : questions(d, f.survey.id, split)) {
            qs.add(question(f.survey, q, rs));
        }
        return obj("participants_count", rs.size(), "user_data", users, "question_data", qs);
    }

    /** user/store-survey-results */
    static Object results(Data d, Map<String, String> p) {
        if (!TOKEN.equals(val(p, "token"))) {
            return fail("Invalid token");
        }
        Filter f = filter(d, p);
        if (!f.survey.type.equals("4")) {
            return obj("success", true, "data", block(d, f, 0));
        }
        List<Object> data = new ArrayList<>();
        for (Data.Split s : d.splitsOf(f.survey.id)) {
            Map<String, Object> b = obj("survey_title", f.survey.title + " - " + s.display);
            b.putAll(block(d, f, s.id));
            data.add(obj(String.valueOf(s.id), b));
        }
        return obj("success", true, "data", data);
    }

    /** user/survey-comments: never fails, an unusable request gets an empty list. */
    static Object comments(Data d, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        try {
            Filter f = filter(d, p);
            List<Data.Response> rs = new ArrayList<>();
            for (Data.Response r : select(d, f, f.stores, f.split, true)) {
                if (!r.comment.trim().isEmpty()) {
                    rs.add(0, r);
                }
            }
            int off = Math.max(0, id(val(p, "off_set"), "off_set"));
            for (Data.Response r : rs.subList(Math.min(off, rs.size()), Math.min(off + 10, rs.size()))) {
                list.add(obj("comment_id", r.id, "survey_id", r.survey, "split_survey_id", String.valueOf(r.split),
                        "comment", r.comment, "commented_at", r.at,
                        "user", obj("user_id", r.customer, "name", name(d, r.customer)),
                        "selfie_details", obj("selfie", r.selfie)));
            }
        } catch (IllegalArgumentException e) {
            list.clear();
        }
        return obj("success", true, "data", list);
    }

    /** user/comment-details: one visit, found by survey, customer and exact time. */
    static Object commentDetails(Data d, Map<String, String> p) {
        if (!TOKEN.equals(val(p, "token"))) {
            return fail("Invalid token");
        }
        int survey = id(val(p, "survey_id"), "survey_id");
        int user = id(val(p, "user_id"), "user_id");
        int store = id(val(p, "store_id"), "store_id");
        int split = id(val(p, "split_survey_id"), "split_survey_id");
        String time = val(p, "time").replace('_', ' ');
        List<String> visits = new ArrayList<>();
        Data.Response hit = null;
        for (Data.Response r : d.responses.values()) {
            if (r.survey == survey && r.customer == user && (split == 0 || r.split == split)
                    && (store == 0 || r.store == store)) {
                visits.add(r.at);
                if (r.at.equals(time)) {
                    hit = r;
                }
            }
        }
        if (hit == null) {
            return fail("No such visit");
        }
        Collections.sort(visits);
        List<Object> qs = new ArrayList<>();
        for (Data.Question q : questions(d, survey, hit.split)) {
            String v = hit.answers.get(q.id);
            if (v == null) {
                continue;
            }
            if (grid(q.type)) {
                qs.add(obj("title", q.title, "type", q.type, "heading", q.heading, "answer", rows(v)));
            } else {
                qs.add(obj("title", q.title, "type", q.type, "answer", v));
            }
        }
        Data.Customer c = d.customers.get(user);
        return obj("success", true, "data", obj(
                "user_details", obj("name", name(d, user), "mobile", c == null ? "" : c.mobile,
                        "email", c == null ? "" : c.email),
                "total_visits", visits.size(), "visiting_time", visits,
                "selfie_details", obj("selfie", hit.selfie),
                "comment", hit.comment.trim().isEmpty() ? "-" : hit.comment, "question_data", qs));
    }

    /** survey/participants-details: the customers in the filtered set with their visit times. */
    static Object participants(Data d, Map<String, String> p) {
        Filter f = filter(d, p);
        Map<Integer, List<String>> visits = new LinkedHashMap<>();
        for (Data.Response r : select(d, f, f.stores, f.split, false)) {
            visits.computeIfAbsent(r.customer, k -> new ArrayList<>()).add(r.at);
        }
        List<Object> users = new ArrayList<>();
        for (Map.Entry<Integer, List<String>> e : visits.entrySet()) {
            users.add(obj("user_id", e.getKey(), "name", name(d, e.getKey()), "voted_at", e.getValue()));
        }
        return obj("success", true, "user_details", users);
    }

    // ---- survey/charts ----

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '<' || c == '>' || c == '&' || c == '"' || c > 126) {
                b.append("&#").append((int) c).append(';');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:8px;color:#222}h1{font-size:18px;margin:4px 0}"
                + "h2{font-size:15px;margin:18px 0 4px}h3{font-size:13px;margin:8px 0 2px;color:#555}"
                + ".f{font-size:12px;color:#555}table{border-collapse:collapse;width:100%;font-size:13px}"
                + "td,th{border-bottom:1px solid #ddd;padding:3px;text-align:left}td.n{text-align:right}"
                + ".bar{background:#eee;height:12px;margin:2px 0 6px}.bar i{display:block;height:12px}"
                + ".l{font-size:12px}.l span{display:inline-block;width:10px;height:10px;margin:0 4px 0 8px}"
                + ".err{color:#b00;font-size:15px}svg{max-width:100%}</style></head><body>" + body + "</body></html>";
    }

    static String charts(Data d, Map<String, String> p) {
        if (!TOKEN.equals(val(p, "token"))) {
            return page("Report", "<p class=\"err\">This report link is not valid (bad token).</p>");
        }
        Filter f;
        try {
            f = filter(d, p);
        } catch (IllegalArgumentException e) {
            return page("Report", "<p class=\"err\">No report: " + esc(e.getMessage()) + ".</p>");
        }
        String type = val(p, "chartType").isEmpty() ? "Summary" : val(p, "chartType");
        if (!Arrays.asList("Summary", "Pie", "Donut", "Bar", "Line").contains(type)) {
            return page("Report", "<p class=\"err\">No report: unknown chart type " + esc(type) + ".</p>");
        }
        String title = f.survey.title + (f.split == 0 ? "" : " - " + display(d, f.split, f.survey.id));
        List<String> storeNames = new ArrayList<>();
        for (int id : f.stores) {
            Data.Store s = d.stores.get(id);
            storeNames.add(s == null ? "Store " + id : s.name + " (" + location(s) + ")");
        }
        List<List<Data.Response>> sets = new ArrayList<>();
        int count = 0;
        if (type.equals("Line")) {
            for (int id : f.stores) {
                sets.add(select(d, f, Collections.singletonList(id), f.split, true));
                count += sets.get(sets.size() - 1).size();
            }
        } else {
            sets.add(select(d, f, f.stores, f.split, true));
            count = sets.get(0).size();
        }
        StringBuilder b = new StringBuilder("<h1>").append(esc(title)).append("</h1><p class=\"f\">")
                .append(type.equals("Line") ? "Stores compared: " : "Store: ")
                .append(esc(f.named ? String.join(", ", storeNames) : "All stores"));
        if (f.survey.type.equals("4")) {
            b.append(" &middot; Split: ").append(f.split == 0 ? "both" : esc(display(d, f.split, f.survey.id)));
        }
        b.append(" &middot; Period: ").append(esc(f.period))
                .append(" &middot; Customer: ").append(f.customer == 0 ? "all" : esc(name(d, f.customer)))
                .append(" &middot; Visit: ").append(f.date.isEmpty() ? "all" : esc(f.date))
                .append(" &middot; Chart: ").append(type)
                .append("</p><p><b>Participants: ").append(count).append("</b></p>");
        for (Data.Question q : questions(d, f.survey.id, f.split)) {
            b.append("<h2>").append(esc(q.title)).append("</h2>");
            if (!q.heading.isEmpty()) {
                b.append("<p class=\"f\">").append(esc(q.heading)).append("</p>");
            }
            List<List<Group>> perSet = new ArrayList<>();
            for (List<Data.Response> rs : sets) {
                perSet.add(groups(q, rs));
            }
            for (int i = 0; i < perSet.get(0).size(); i++) {
                Group g = perSet.get(0).get(i);
                if (!g.row.isEmpty()) {
                    b.append("<h3>").append(esc(g.row)).append("</h3>");
                }
                if (type.equals("Line")) {
                    List<Group> series = new ArrayList<>();
                    for (List<Group> gs : perSet) {
                        series.add(gs.get(i));
                    }
                    line(b, series, storeNames);
                } else if (g.total == 0) {
                    b.append("<p class=\"f\">No answers.</p>");
                } else if (type.equals("Summary")) {
                    summary(b, g);
                } else if (type.equals("Bar")) {
                    bars(b, g);
                } else {
                    pie(b, g, type.equals("Donut"));
                }
            }
        }
        return page(title, b.toString());
    }

    static String num(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    static void summary(StringBuilder b, Group g) {
        b.append("<table><tr><th>Option</th><th>Votes</th><th>%</th></tr>");
        for (int i = 0; i < g.labels.length; i++) {
            b.append("<tr><td>").append(esc(g.labels[i])).append("</td><td class=\"n\">").append(g.votes[i])
                    .append("</td><td class=\"n\">").append(num(pct(g.votes[i], g.total))).append("</td></tr>");
        }
        b.append("<tr><th>Total</th><th>").append(g.total).append("</th><th></th></tr></table>");
    }

    static void bars(StringBuilder b, Group g) {
        for (int i = 0; i < g.labels.length; i++) {
            double pc = pct(g.votes[i], g.total);
            b.append("<div class=\"l\">").append(esc(g.labels[i])).append(": ").append(g.votes[i]).append(" (")
                    .append(num(pc)).append("%)</div><div class=\"bar\"><i style=\"width:").append(num(pc))
                    .append("%;background:").append(COLORS[i % 12]).append("\"></i></div>");
        }
    }

    static void pie(StringBuilder b, Group g, boolean donut) {
        double r = donut ? 45 : 30, w = donut ? 24 : 60, c = 2 * Math.PI * r, done = 0;
        b.append("<svg width=\"160\" height=\"160\" viewBox=\"0 0 120 120\"><g transform=\"rotate(-90 60 60)\">");
        for (int i = 0; i < g.labels.length; i++) {
            double len = c * g.votes[i] / g.total;
            if (len > 0) {
                b.append(String.format(Locale.ROOT, "<circle cx=\"60\" cy=\"60\" r=\"%.0f\" fill=\"none\" stroke=\"%s\" "
                        + "stroke-width=\"%.0f\" stroke-dasharray=\"%.2f %.2f\" stroke-dashoffset=\"%.2f\"/>",
                        r, COLORS[i % 12], w, len, c - len, done == 0 ? 0.0 : -done));
            }
            done += len;
        }
        b.append("</g></svg>");
        legend(b, g);
    }

    static void legend(StringBuilder b, Group g) {
        b.append("<div class=\"l\">");
        for (int i = 0; i < g.labels.length; i++) {
            b.append("<span style=\"background:").append(COLORS[i % 12]).append("\"></span>")
                    .append(esc(g.labels[i])).append(": ").append(g.votes[i]).append(" (")
                    .append(num(pct(g.votes[i], g.total))).append("%) ");
        }
        b.append("</div>");
    }

    static void line(StringBuilder b, List<Group> series, List<String> stores) {
        String[] labels = series.get(0).labels;
        int n = labels.length, width = 60 + 60 * n, height = 170;
        b.append("<svg width=\"").append(width).append("\" height=\"").append(height).append("\" viewBox=\"0 0 ")
                .append(width).append(' ').append(height).append("\" font-size=\"10\">");
        for (int y = 0; y <= 100; y += 25) {
            int py = 140 - y * 120 / 100;
            b.append("<line x1=\"40\" x2=\"").append(width - 10).append("\" y1=\"").append(py).append("\" y2=\"")
                    .append(py).append("\" stroke=\"#ddd\"/><text x=\"4\" y=\"").append(py + 3).append("\">")
                    .append(y).append("%</text>");
        }
        for (int i = 0; i < n; i++) {
            b.append("<text x=\"").append(50 + 60 * i).append("\" y=\"160\">").append(esc(labels[i])).append("</text>");
        }
        for (int s = 0; s < series.size(); s++) {
            Group g = series.get(s);
            StringBuilder pts = new StringBuilder();
            for (int i = 0; i < n; i++) {
                double py = 140 - pct(g.votes[i], g.total) * 120 / 100;
                pts.append(String.format(Locale.ROOT, "%d,%.1f ", 60 + 60 * i, py));
            }
            b.append("<polyline fill=\"none\" stroke-width=\"2\" stroke=\"").append(COLORS[s % 12])
                    .append("\" points=\"").append(pts.toString().trim()).append("\"/>");
        }
        b.append("</svg><div class=\"l\">");
        for (int s = 0; s < series.size(); s++) {
            b.append("<span style=\"background:").append(COLORS[s % 12]).append("\"></span>")
                    .append(esc(stores.get(s))).append(": ").append(series.get(s).total).append(" answers ");
        }
        b.append("</div>");
    }
}
