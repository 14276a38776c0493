// Stands in for the app's server: the GetupServer/getupAction service and the Getup picture site.
package server;

import com.evtatia.bean.PConversation;
import com.evtatia.bean.PFolder;
import com.evtatia.bean.PGroup;
import com.evtatia.bean.PPic;
import com.evtatia.bean.PUser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * The app's server on 127.0.0.1, state in memory. Actions at /GetupServer/getupAction answer
 * {"error":0,...} or {"error":1,"reason":"..."}; /Getup/<folder>/<pic>.png and <pic>_small.png
 * come from the seed folder (stubs/server/seed, relative to the working directory) and
 * /Getup/chart/... are the charts it draws. Start with main or start(port), end with stop().
 */
public class GetupServer {

    private static final File SEED = new File("stubs/server/seed");
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Stands for "no check-in yet", so every PUser field is set.
     */
    private static final Timestamp NEVER = new Timestamp(0);

    private final HttpServer server;
    private final PFolder[] folders;
    private final Map<Long, PUser> users = new HashMap<>();
    private final Map<Integer, PGroup> groups = new LinkedHashMap<>();
    private final List<PConversation> conversations = new ArrayList<>();
    /**
     * Reported times in day order; night times count from noon, so 00:30 comes after 23:00.
     */
    private final TreeMap<String, Integer> morningTimes = new TreeMap<>(Comparator.comparingInt(GetupServer::minutes));
    private final TreeMap<String, Integer> nightTimes = new TreeMap<>(Comparator.comparingInt(GetupServer::fromNoon));
    private final Map<String, Integer> delayReasons = new LinkedHashMap<>();
    private final Map<String, byte[]> charts = new HashMap<>();
    private int nextGroupId = 1;

    public static void main(String[] args) throws IOException {
        GetupServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("GetupServer on http://127.0.0.1:" + s.port());
    }

    /**
     * Starts on the given loopback port; 0 takes a free one (see port()).
     */
    public static GetupServer start(int port) throws IOException {
        return new GetupServer(port);
    }

    private GetupServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        folders = MAPPER.readValue(new File(SEED, "folder.txt"), PFolder[].class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/GetupServer/getupAction", this::action);
        server.createContext("/Getup/", this::file);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void action(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        ObjectNode a = MAPPER.createObjectNode().put("error", 0);
        try {
            answer(need(p, "action"), p, a, ex.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            a = MAPPER.createObjectNode().put("error", 1).put("reason", e instanceof Refuse ? e.getMessage() : "参数错误");
        }
        send(ex, 200, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(a));
    }

    private void answer(String action, Map<String, String> p, ObjectNode a, String host) throws IOException {
        switch (action) {
        case "create_user": {
            long id = Long.parseLong(need(p, "user_id"));
            String name = need(p, "user_name");
            PUser u = users.computeIfAbsent(id, k -> new PUser(k, name, 0, 0, 0, NEVER, NEVER, 0));
            u.setName(name);
            a.put("group_id", u.getGroupId());
            break;
        }
        case "create_group": {
            PGroup g = MAPPER.readValue(need(p, "group"), PGroup.class);
            for (PGroup o : groups.values()) {
                if (o.getName().equals(g.getName())) throw new Refuse("小组名称已被使用");
            }
            PUser u = user(g.getUserIdArray().split(";")[0]);
            if (u.getGroupId() != 0) throw new Refuse("你已经加入了一个小组");
            g.setId(nextGroupId++);
            g.setScore(0);
            g.setUserCount(1);
            g.setUserIdArray(u.getId() + ";");
            groups.put(g.getId(), g);
            u.setGroupId(g.getId());
            a.put("group_id", g.getId());
            break;
        }
        case "get_group_array": {
            String search = p.get("search_value");
            boolean available = Boolean.parseBoolean(need(p, "is_available"));
            Function<PGroup, Comparable> key;
            switch (need(p, "order_by")) {
            case "score": key = PGroup::getScore; break;
            case "morningTime": key = PGroup::getMorningTime; break;
            case "nightTime": key = g -> g.getNightTime() == null ? null : fromNoon(g.getNightTime().toString()); break;
            case "createTime": key = PGroup::getCreateTime; break;
            default: throw new Refuse("排序方式错误");
            }
            Comparator<Comparable> order = Boolean.parseBoolean(need(p, "is_desc")) ? Comparator.reverseOrder() : Comparator.naturalOrder();
            a.set("group_array", MAPPER.valueToTree(groups.values().stream()
                    .filter(g -> !available || g.getUserCount() < 7)
                    .filter(g -> search == null || g.getName().contains(search) || search.equals(g.getInviteCode()))
                    .sorted(Comparator.comparing(key, Comparator.nullsLast(order)))
                    .collect(Collectors.toList())));
            break;
        }
        case "get_group":
            a.set("group", MAPPER.valueToTree(group(need(p, "group_id"))));
            break;
        case "get_user_array":
            a.set("user_array", members(group(need(p, "group_id"))));
            break;
        case "join_group": {
            PUser u = user(need(p, "user_id"));
            PGroup g = group(need(p, "group_id"));
            if (u.getGroupId() != 0) throw new Refuse("你已经加入了一个小组");
            if (g.getUserCount() >= 7) throw new Refuse("小组已满");
            g.setUserIdArray(g.getUserIdArray() + u.getId() + ";");
            g.setUserCount(g.getUserCount() + 1);
            u.setGroupId(g.getId());
            break;
        }
        case "leave_group": {
            PUser u = user(need(p, "user_id"));
            PGroup g = groups.get(u.getGroupId());
            if (g == null) throw new Refuse("你还没有加入小组");
            g.setUserIdArray((";" + g.getUserIdArray()).replace(";" + u.getId() + ";", ";").substring(1));
            g.setUserCount(g.getUserCount() - 1);
            users.put(u.getId(), new PUser(u.getId(), u.getName(), 0, 0, 0, NEVER, NEVER, 0));
            break;
        }
        case "get_check_in_state":
        case "check_in": {
            PUser u = user(need(p, "user_id"));
            PGroup g = group(need(p, "group_id"));
            if (!g.getId().equals(u.getGroupId())) throw new Refuse("你不在这个小组");
            LocalDateTime now = Timestamp.valueOf(need(p, "time")).toLocalDateTime();
            // The nearer of the group's two times decides which check-in this is.
            int morningOff = offset(g.getMorningTime(), now), nightOff = offset(g.getNightTime(), now);
            boolean morning = morningOff <= nightOff;
            int off = Math.min(morningOff, nightOff);
            String kind = morning ? "起床" : "睡觉";
            LocalDateTime last = (morning ? u.getTodayMorning() : u.getTodayNight()).toLocalDateTime();
            boolean made = last.toLocalDate().equals(now.toLocalDate());
            if (action.equals("get_check_in_state")) {
                a.put("can_check_in", off <= 60 && !made);
                a.put("state", off > 60 ? "不在签到时间" : made ? "已" + kind + "签到" : kind + "签到");
                break;
            }
            if (off > 60) throw new Refuse("现在不是签到时间");
            if (made) throw new Refuse("今天已经签到过了");
            // 10 points on the minute, one less for every 10 minutes off.
            int plus = 10 - off / 10;
            boolean sameWeek = last.toLocalDate().with(DayOfWeek.MONDAY).equals(now.toLocalDate().with(DayOfWeek.MONDAY));
            if (morning) {
                u.setTodayMorning(Timestamp.valueOf(now));
                u.setWeekMorning((sameWeek ? u.getWeekMorning() : 0) + 1);
            } else {
                u.setTodayNight(Timestamp.valueOf(now));
                u.setWeekNight((sameWeek ? u.getWeekNight() : 0) + 1);
            }
            u.setScore(u.getScore() + plus);
            g.setScore(g.getScore() + plus);
            a.put("plus_score", plus);
            a.put("state", "已" + kind + "签到");
            a.set("user_array", members(g));
            break;
        }
        case "create_conversation":
        case "get_conversation_array": {
            PConversation c = action.equals("create_conversation") ? MAPPER.readValue(need(p, "conversation"), PConversation.class) : null;
            PGroup g = group(c == null ? need(p, "group_id") : String.valueOf(c.getGroupId()));
            if (c != null) conversations.add(c);
            a.set("conversation_array", MAPPER.valueToTree(conversations.stream()
                    .filter(o -> g.getId().equals(o.getGroupId()))
                    .sorted(Comparator.comparing(PConversation::getCreateTime))
                    .collect(Collectors.toList())));
            break;
        }
        case "get_folder_array":
            a.set("folder_array", MAPPER.valueToTree(folders));
            break;
        case "get_pic_array": {
            String id = need(p, "folder_id");
            for (PFolder f : folders) {
                if (id.equals(String.valueOf(f.getId()))) {
                    a.set("pic_array", MAPPER.valueToTree(MAPPER.readValue(new File(SEED, f.getName() + "/pic.txt"), PPic[].class)));
                    return;
                }
            }
            throw new Refuse("图片集不存在");
        }
        case "report_alerm":
            count(morningTimes, p.get("morning_time"));
            count(nightTimes, p.get("night_time"));
            break;
        case "report_delay_reason":
            count(delayReasons, need(p, "delay_reason_name"));
            break;
        case "get_morning_time_pic":
        case "get_night_time_pic": {
            boolean morning = action.equals("get_morning_time_pic");
            TreeMap<String, Integer> counts = morning ? morningTimes : nightTimes;
            String mine = p.get(morning ? "morning_time" : "night_time");
            String mode = null;
            int total = 0, beaten = 0;
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                total += e.getValue();
                if (mode == null || e.getValue() > counts.get(mode)) mode = e.getKey();
                // Yours beats later times in the morning and earlier times at night.
                if (mine != null && counts.comparator().compare(e.getKey(), mine) * (morning ? 1 : -1) > 0) beaten += e.getValue();
            }
            a.put("mode_time", mode == null ? "XX:XX" : mode);
            a.put("is_include", mine != null);
            a.put("percent", total == 0 ? 0 : beaten * 100 / total);
            a.put("url", chart(host, morning ? "morning_time" : "night_time", counts));
            break;
        }
        case "get_delay_reason_pic":
            a.put("url", chart(host, "delay_reason", delayReasons));
            break;
        default:
            throw new Refuse("未知操作");
        }
    }

    /**
     * Seed pictures, then charts; anything else is 404.
     */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/Getup/".length());
        byte[] body = charts.get(name);
        File f = new File(SEED, name);
        if (body == null && name.endsWith(".png") && !name.contains("..") && f.isFile()) {
            body = Files.readAllBytes(f.toPath());
        }
        send(ex, body == null ? 404 : 200, "image/png", body == null ? new byte[0] : body);
    }

    /**
     * A bar per entry, its count above it and its name below (when the font has the glyphs).
     */
    private String chart(String host, String kind, Map<String, Integer> counts) throws IOException {
        int w = 20 + 44 * Math.max(1, counts.size()), max = counts.values().stream().max(Integer::compare).orElse(1);
        BufferedImage img = new BufferedImage(w, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, 160);
        int x = 16;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            int h = e.getValue() * 110 / max;
            g.setColor(new Color(0x3399CC));
            g.fillRect(x + 6, 130 - h, 24, h);
            g.setColor(Color.DARK_GRAY);
            g.drawString(String.valueOf(e.getValue()), x + 12, 126 - h);
            if (g.getFont().canDisplayUpTo(e.getKey()) < 0) g.drawString(e.getKey(), x, 148);
            x += 44;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        String name = "chart/" + kind + "_" + charts.size() + ".png";
        charts.put(name, out.toByteArray());
        return "http://" + host + "/Getup/" + name;
    }

    private PUser user(String id) {
        PUser u = users.get(Long.valueOf(id));
        if (u == null) throw new Refuse("用户不存在");
        return u;
    }

    private PGroup group(String id) {
        PGroup g = groups.get(Integer.valueOf(id));
        if (g == null) throw new Refuse("小组不存在");
        return g;
    }

    /**
     * The members; a week count whose last check-in is before this Monday reads 0, as the next
     * check-in would reset it.
     */
    private com.fasterxml.jackson.databind.JsonNode members(PGroup g) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        List<PUser> list = new ArrayList<>();
        for (String id : g.getUserIdArray().split(";")) {
            if (id.isEmpty()) continue;
            PUser u = users.get(Long.valueOf(id));
            if (u.getTodayMorning().toLocalDateTime().toLocalDate().isBefore(monday)) u.setWeekMorning(0);
            if (u.getTodayNight().toLocalDateTime().toLocalDate().isBefore(monday)) u.setWeekNight(0);
            list.add(u);
        }
        return MAPPER.valueToTree(list);
    }

    /**
     * Minutes from the group's time to now, either way round midnight; far off when it has none.
     */
    private static int offset(Time time, LocalDateTime now) {
        if (time == null) return 1440;
        int d = Math.abs(time.toLocalTime().toSecondOfDay() / 60 - now.getHour() * 60 - now.getMinute());
        return Math.min(d, 1440 - d);
    }

    private static int minutes(String hhmm) {
        String[] s = hhmm.split(":");
        return Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
    }

    /**
     * Minutes from noon, so that 00:30 comes after 23:00.
     */
    private static int fromNoon(String hhmm) {
        return (minutes(hhmm) + 720) % 1440;
    }

    private static void count(Map<String, Integer> counts, String key) {
        if (key != null) counts.merge(key, 1, Integer::sum);
    }

    private static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) throw new Refuse("缺少参数" + name);
        return v;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A refusal; its message is the reason sent back.
     */
    private static class Refuse extends RuntimeException {
        Refuse(String reason) {
            super(reason);
        }
    }

}
