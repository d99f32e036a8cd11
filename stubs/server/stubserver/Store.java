// Stand-in for the app's backend, which can't be had here: its in-memory state, built from seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Everything the server knows. Callers hold the store's lock while they read or change it. */
final class Store {
    static final class User {
        String code, nickname, mobile, password, gender, area, upper = "0", org = "", certified = "0";
        String realName = "", idNo = "", colour = "#7f8c8d";
        int joinedDaysAgo;
        transient String invite, photo, pic1, pic2, diploma;
        transient LocalDate joined;

        String displayName() {
            return realName == null || realName.isEmpty() ? nickname : realName;
        }
    }

    static final class Card {
        String holder, number, bank, colour;
        transient String image;
    }

    static final class Sale {
        String user;
        int daysAgo;
        long amount, income;
        transient LocalDate date;
    }

    static final class Notice {
        String title, content, colour;
        int daysAgo;
        transient int id;
        transient String pic = "";
    }

    static final class Product {
        String category, name, pack, price, detail, colour;
        transient String pic;
        transient int id;
    }

    static final class Message {
        int id;
        String owner, other, type, content, time;
    }

    /** The shape of seed.json. */
    static final class Seed {
        Map<String, String> app;
        List<User> users;
        Map<String, Card> bankCards;
        List<String[]> secondaryCards, applications;
        Map<String, Double> withdrawals;
        List<Notice> notices;
        List<Product> products;
        List<Sale> ledger;
    }

    final String base;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Card> bankCards = new HashMap<>();
    final Map<String, List<String>> secondary = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Double> withdrawn = new HashMap<>();
    final List<Sale> ledger = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Product> products = new ArrayList<>();
    final Map<String, byte[]> images = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    Map<String, String> lastFeedback;
    String publish, version, title, content, cancelText, ensureText;
    byte[] apk;
    private int nextMessageId = 1;

    Store(Path seedFile, String base) throws IOException {
        this.base = base;
        Seed seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        LocalDate today = LocalDate.now();
        Map<String, String> app = seed.app;
        publish = app.get("publish");
        version = app.get("version");
        title = app.get("title");
        content = app.get("content");
        cancelText = app.get("cancelText");
        ensureText = app.get("ensureText");
        for (User u : seed.users) {
            u.joined = today.minusDays(u.joinedDaysAgo);
            u.invite = newInvite(u.area);
            u.photo = putImage("u" + u.code + ".png", Images.solid(96, 96, u.colour));
            if ("1".equals(u.certified) || "3".equals(u.certified)) {
                u.pic1 = putImage("id1_" + u.code + ".png", Images.solid(160, 100, "#d5dbdb"));
                u.pic2 = putImage("id2_" + u.code + ".png", Images.solid(160, 100, "#aab7b8"));
                u.diploma = putImage("dip_" + u.code + ".png", Images.solid(100, 140, "#f5cba7"));
            }
            users.put(u.code, u);
        }
        for (Map.Entry<String, Card> e : seed.bankCards.entrySet()) {
            Card c = e.getValue();
            c.image = putImage("card_" + e.getKey() + ".png", Images.solid(170, 108, c.colour));
            bankCards.put(e.getKey(), c);
        }
        for (String[] pair : seed.secondaryCards) {
            secondaryOf(pair[0]).add(pair[1]);
        }
        for (String[] pair : seed.applications) {
            User from = users.get(pair[0]);
            addMessage(pair[1], pair[0], "1", from.displayName() + "（" + from.mobile + "）申请添加您为副卡");
        }
        withdrawn.putAll(seed.withdrawals);
        for (Sale s : seed.ledger) {
            s.date = today.minusDays(s.daysAgo);
            ledger.add(s);
        }
        int id = 1;
        for (Notice n : seed.notices) {
            n.id = id++;
            if (n.colour != null) {
                n.pic = putImage("notice" + n.id + ".png", Images.solid(320, 180, n.colour));
            }
            notices.add(n);
        }
        notices.sort((a, b) -> a.daysAgo != b.daysAgo ? a.daysAgo - b.daysAgo : a.id - b.id);
        id = 1;
        for (Product p : seed.products) {
            p.id = id++;
            p.pic = putImage("product" + p.id + ".png", Images.solid(240, 160, p.colour));
            products.add(p);
        }
    }

    String putImage(String name, byte[] bytes) {
        images.put(name, bytes);
        return base + "img/" + name;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User byInvite(String invite) {
        for (User u : users.values()) {
            if (u.invite.equals(invite)) {
                return u;
            }
        }
        return null;
    }

    /** Own invitation code: the area code followed by a three-digit sequence number in that area. */
    String newInvite(String area) {
        int n = 1;
        for (User u : users.values()) {
            if (u.invite.startsWith(area) && u.invite.length() == area.length() + 3) {
                n++;
            }
        }
        return area + String.format("%03d", n);
    }

    /** Users whose chain of upper users leads to the given user, nearest first. */
    List<User> downline(String code) {
        List<User> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        todo.add(code);
        seen.add(code);
        while (!todo.isEmpty()) {
            String up = todo.poll();
            for (User u : users.values()) {
                if (u.upper.equals(up) && seen.add(u.code)) {
                    out.add(u);
                    todo.add(u.code);
                }
            }
        }
        return out;
    }

    static Set<String> codes(Collection<User> list) {
        Set<String> s = new HashSet<>();
        for (User u : list) {
            s.add(u.code);
        }
        return s;
    }

    /** Sum of the ledger's amounts (or incomes) for these users between two dates; null = open. */
    long sum(Collection<String> who, LocalDate from, LocalDate to, boolean income) {
        long total = 0;
        for (Sale s : ledger) {
            if (who.contains(s.user) && (from == null || !s.date.isBefore(from))
                    && (to == null || !s.date.isAfter(to))) {
                total += income ? s.income : s.amount;
            }
        }
        return total;
    }

    static int joinedBetween(Collection<User> list, LocalDate from, LocalDate to) {
        int n = 0;
        for (User u : list) {
            if (!u.joined.isBefore(from) && !u.joined.isAfter(to)) {
                n++;
            }
        }
        return n;
    }

    List<String> secondaryOf(String code) {
        List<String> l = secondary.get(code);
        if (l == null) {
            l = new ArrayList<>();
            secondary.put(code, l);
        }
        return l;
    }

    Message addMessage(String owner, String other, String type, String text) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.owner = owner;
        m.other = other;
        m.type = type;
        m.content = text;
        m.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        messages.add(m);
        return m;
    }
}
