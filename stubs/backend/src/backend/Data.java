// Part of a stand-in for the app's reporting backend, which cannot be had: the data file and its model.
package backend;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Data {

    static final class Merchant {
        int id;
        String name, email, mobile, password, gender, dob, city, address, pic;
    }

    static final class Store {
        int id, merchant;
        String name, location;
    }

    static final class Survey {
        int id;
        String title, type, created;
        List<Integer> stores = new ArrayList<>();
    }

    static final class Split {
        int id, survey;
        String display;
    }

    static final class Question {
        int id, survey, split;
        String type, title, heading;
        List<String> options;
    }

    static final class Customer {
        int id;
        String name, email, mobile;
    }

    static final class Response {
        int id, survey, split, store, customer;
        String at, selfie, comment;
        Map<Integer, String> answers = new LinkedHashMap<>();
    }

    static final class Complaint {
        int id, store, customer;
        String category, subject, message, status, customerStatus, star, flag, resolved, contact, created;
        String reminder = "", reminderAt = "";
        String updated;
        List<String[]> messages = new ArrayList<>(); // sender, created_at, text
        List<String[]> notes = new ArrayList<>();    // created_at, text
    }

    final Map<Integer, Merchant> merchants = new LinkedHashMap<>();
    final Map<Integer, Store> stores = new LinkedHashMap<>();
    final Map<Integer, Survey> surveys = new LinkedHashMap<>();
    final List<Split> splits = new ArrayList<>();
    final List<Question> questions = new ArrayList<>();
    final Map<Integer, Customer> customers = new LinkedHashMap<>();
    final Map<Integer, Response> responses = new LinkedHashMap<>();
    final Map<Integer, Complaint> complaints = new LinkedHashMap<>();

    private static Data current;
    private static long stamp = -1, size = -1;

    static File file() {
        return new File(System.getProperty("backend.data", "stubs/backend/data.txt"));
    }

    /** The data as the file holds it now: read again whenever its time or size has changed. */
    static synchronized Data get() {
        File f = file();
        if (current == null || f.lastModified() != stamp || f.length() != size) {
            try {
                stamp = f.lastModified();
                size = f.length();
                current = read(f);
            } catch (IOException e) {
                if (current == null) {
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
        }
        return current;
    }

    /** Appends one record; the next get() reads it back with the rest. */
    static synchronized void append(String... fields) {
        StringBuilder b = new StringBuilder();
        for (String s : fields) {
            if (b.length() > 0) {
                b.append('|');
            }
            b.append(s.replace("\\", "\\\\").replace("|", "\\|").replace("\r", "").replace("\n", "\\n"));
        }
        File f = file();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            long n = out.length();
            if (n > 0) {
                out.seek(n - 1);
                if (out.read() != '\n') {
                    b.insert(0, '\n');
                }
            }
            out.seek(n);
            out.write((b + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f, e);
        }
        stamp = -1;
    }

    static List<String> fields(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                char n = line.charAt(++i);
                b.append(n == 'n' ? '\n' : n);
            } else if (c == '|') {
                out.add(b.toString());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        out.add(b.toString());
        return out;
    }

    static Data read(File f) throws IOException {
        Data d = new Data();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                d.add(fields(line));
            } catch (RuntimeException e) {
                // A malformed line is skipped.
            }
        }
        for (Complaint c : d.complaints.values()) {
            List<String> times = new ArrayList<>(Arrays.asList(c.created, c.resolved, c.reminderAt));
            for (String[] m : c.messages) {
                times.add(m[1]);
            }
            for (String[] n : c.notes) {
                times.add(n[0]);
            }
            c.updated = Collections.max(times);
        }
        return d;
    }

    private void add(List<String> p) {
        switch (p.get(0)) {
            case "merchant": {
                Merchant m = new Merchant();
                m.id = num(p.get(1));
                m.name = p.get(2);
                m.email = p.get(3);
                m.mobile = p.get(4);
                m.password = p.get(5);
                m.gender = p.get(6);
                m.dob = p.get(7);
                m.city = p.get(8);
                m.address = p.get(9);
                m.pic = p.get(10);
                merchants.put(m.id, m);
                break;
            }
            case "store": {
                Store s = new Store();
                s.id = num(p.get(1));
                s.merchant = num(p.get(2));
                s.name = p.get(3);
                s.location = p.get(4);
                stores.put(s.id, s);
                break;
            }
            case "survey": {
                Survey s = new Survey();
                s.id = num(p.get(1));
                s.title = p.get(2);
                s.type = p.get(3);
                s.created = p.get(4);
                for (String id : p.get(5).split(",")) {
                    if (!id.trim().isEmpty() && !s.stores.contains(num(id))) {
                        s.stores.add(num(id));
                    }
                }
                surveys.put(s.id, s);
                break;
            }
            case "split": {
                Split s = new Split();
                s.id = num(p.get(1));
                s.survey = num(p.get(2));
                s.display = p.get(3);
                splits.add(s);
                break;
            }
            case "question": {
                Question q = new Question();
                q.id = num(p.get(1));
                q.survey = num(p.get(2));
                q.split = num(p.get(3));
                q.type = p.get(4).trim();
                q.title = p.get(5);
                q.heading = p.get(6);
                q.options = p.get(7).isEmpty() ? new ArrayList<String>() : Arrays.asList(p.get(7).split(";"));
                questions.add(q);
                break;
            }
            case "customer": {
                Customer c = new Customer();
                c.id = num(p.get(1));
                c.name = p.get(2);
                c.email = p.get(3);
                c.mobile = p.get(4);
                customers.put(c.id, c);
                break;
            }
            case "response": {
                Response r = new Response();
                r.id = num(p.get(1));
                r.survey = num(p.get(2));
                r.split = num(p.get(3));
                r.store = num(p.get(4));
                r.customer = num(p.get(5));
                r.at = p.get(6).trim();
                r.selfie = p.get(7).trim();
                r.comment = p.get(8);
                responses.put(r.id, r);
                break;
            }
            case "answer":
                responses.get(num(p.get(1))).answers.put(num(p.get(2)), p.get(3));
                break;
            case "complaint": {
                Complaint c = new Complaint();
                c.id = num(p.get(1));
                c.store = num(p.get(2));
                c.customer = num(p.get(3));
                c.category = p.get(4);
                c.subject = p.get(5);
                c.message = p.get(6);
                c.status = p.get(7);
                c.customerStatus = p.get(8);
                c.star = p.get(9);
                c.flag = p.get(10);
                c.resolved = p.get(11);
                c.contact = p.get(12);
                c.created = p.get(13);
                complaints.put(c.id, c);
                break;
            }
            case "message":
                complaints.get(num(p.get(1))).messages.add(new String[] {p.get(2), p.get(3), p.get(4)});
                break;
            case "note":
                complaints.get(num(p.get(1))).notes.add(new String[] {p.get(2), p.get(3)});
                break;
            case "reminder": {
                Complaint c = complaints.get(num(p.get(1)));
                c.reminder = p.get(2);
                c.reminderAt = p.get(3);
                break;
            }
            default:
                break;
        }
    }

    List<Split> splitsOf(int survey) {
        return splits.stream().filter(s -> s.survey == survey).collect(Collectors.toList());
    }

    static int num(String s) {
        return Integer.parseInt(s.trim());
    }
}
