/*
 * Part of the stand-in for the shop's backend server (see ShopServer): the shop's print log (打印日志) and
 * printers, over the store's "printJobs" and "printers".
 *
 * A print job (store key "printJobs", one list for every job the server printed or failed to print):
 *   {"id": 31, "shopId": 101, "oid": "T3-...", "type": "prePrint", "price": "36.00", "time": 1765590000,
 *    "status": 2, "printerId": 9, "printTimes": 1, "content": "..."}
 * TableArea's pre-bill (pos/order/prePrint) adds jobs with id, shopId, oid, type, price and time only: such
 * a job was printed (status 2) on the shop's network printer once. status as the print log reads it:
 * 1 failed, -1 not yet printed, 0 printing, 2 printed, 3 ignored. A printer's failure (failed(...), or
 * SyncArea.printFailed) adds a failed job and raises printerrorVer, as the banner's count follows the
 * failed jobs; reprinting prints the job again (printed, printTimes + 1), ignoring a failed job puts it
 * under 3.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class PrintArea extends Area {

    static final int FAILED = 1, WAITING = -1, PRINTING = 0, PRINTED = 2, IGNORED = 3;

    PrintArea(ShopServer server) {
        super(server);
    }

    @Override
    JsonElement handle(String path, Map<String, String> p, Integer accountId) {
        switch (path) {
            case "shop/printerror/getprinterdatalist":
                return list(p);
            case "shop/printerror/getprintdatabyoid":
                JsonArray found = new JsonArray();
                int status = (int) TableArea.number(p, "status");
                String oid = ShopServer.require(p, "oid");
                for (JsonObject job : jobsOf(ShopServer.require(p, "shopId"))) {
                    if (status(job) == status && job.has("oid") && job.get("oid").getAsString().contains(oid)) {
                        found.add(row(job));
                    }
                }
                return found;
            case "shop/printerror/againprint":
                JsonObject again = job(p);
                boolean was = status(again) == FAILED;
                again.addProperty("status", PRINTED);
                again.addProperty("printTimes", printTimes(again) + 1);
                again.addProperty("time", ShopServer.now());
                if (was) {
                    server.sync().bump(again.get("shopId"), "printerrorVer");
                }
                return new JsonPrimitive(true);
            case "shop/printerror/ignoreprint":
                JsonObject ignored = job(p);
                if (status(ignored) != FAILED) {
                    return new JsonPrimitive(false); // only a failed job can be ignored
                }
                ignored.addProperty("status", IGNORED);
                server.sync().bump(ignored.get("shopId"), "printerrorVer");
                return new JsonPrimitive(true);
            case "shop/printer/getprinterlist":
                JsonArray printers = new JsonArray();
                for (JsonElement e : store().getAsJsonArray("printers")) {
                    JsonObject printer = e.getAsJsonObject();
                    if (printer.get("shopId").getAsString().equals(ShopServer.require(p, "shopId"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", printer.get("id").getAsString());
                        row.addProperty("ip", printer.get("ip").getAsString());
                        row.addProperty("printerName", printer.get("name").getAsString());
                        row.addProperty("type", printer.get("type").getAsString());
                        row.addProperty("typeName", printer.get("typeName").getAsString());
                        printers.add(row);
                    }
                }
                return printers;
            default:
                return null;
        }
    }

    /** shop/printerror/getPrinterDataList: one page (num a page, newest first) of the shop's jobs in a status, of one printer or order if given; "other" counts the jobs failed, waiting and printing. */
    private JsonObject list(Map<String, String> p) {
        String shopId = ShopServer.require(p, "shopId");
        int status = (int) TableArea.number(p, "status");
        int page = Math.max(1, (int) TableArea.number(p, "page"));
        int num = Math.max(1, (int) TableArea.number(p, "num"));
        String printerId = p.getOrDefault("printerId", "");
        String oid = p.getOrDefault("oid", "");
        JsonArray all = new JsonArray();
        int[] counts = new int[5];
        java.util.List<JsonObject> jobs = jobsOf(shopId);
        for (int i = jobs.size() - 1; i >= 0; i--) {
            JsonObject job = jobs.get(i);
            counts[status(job) + 1]++;
            if (status(job) == status && (printerId.isEmpty() || printerId.equals(String.valueOf(printer(job).get("id"))))
                    && (oid.isEmpty() || job.get("oid").getAsString().contains(oid))) {
                all.add(row(job));
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * num; i < Math.min(all.size(), page * num); i++) {
            list.add(all.get(i));
        }
        JsonArray other = new JsonArray();
        for (int s : new int[]{FAILED, WAITING, PRINTING}) {
            JsonObject count = new JsonObject();
            count.addProperty("status", s);
            count.addProperty("count", counts[s + 1]);
            other.add(count);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageNum", (all.size() + num - 1) / num);
        data.add("other", other);
        data.addProperty("status", status);
        data.addProperty("count", all.size());
        return data;
    }

    /** A job as the print log and the order detail's print tab show it. */
    JsonObject row(JsonObject job) {
        JsonObject printer = printer(job);
        JsonObject order = job.has("oid") ? new TableArea(server).order(job.get("oid").getAsString()) : null;
        String tableName = "";
        if (order != null) {
            try {
                tableName = new TableArea(server).table(order.get("tableId").getAsString()).get("tableName").getAsString();
            } catch (ShopServer.ShopError noTable) {
                tableName = "";
            }
        }
        long time = job.get("time").getAsLong();
        JsonObject row = new JsonObject();
        row.addProperty("eid", job.get("id").getAsString());
        row.addProperty("oid", job.has("oid") ? job.get("oid").getAsString() : "");
        row.addProperty("shopId", job.get("shopId").getAsString());
        row.addProperty("tableId", order != null ? order.get("tableId").getAsString() : "");
        row.addProperty("tableName", tableName);
        row.addProperty("orderType", job.get("type").getAsString());
        row.addProperty("orderName", orderName(job));
        row.addProperty("ip", printer.get("ip").getAsString());
        row.addProperty("printerName", printer.get("name").getAsString());
        row.addProperty("printTimes", String.valueOf(printTimes(job)));
        row.addProperty("printData", content(job, order, tableName));
        row.addProperty("createTime", String.valueOf(time));
        row.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time * 1000)));
        row.addProperty("status", String.valueOf(status(job)));
        row.addProperty("printStatusName", new String[]{"未打印", "打印中", "打印失败", "已打印", "已忽略"}[status(job) + 1]);
        return row;
    }

    private static String orderName(JsonObject job) {
        switch (job.get("type").getAsString()) {
            case "prePrint":
                return "预结单";
            case "orderDetail":
                return "结账单";
            default:
                return "后厨单";
        }
    }

    /** What the printer was sent: the job's own text, or the order's dishes and amount. */
    private static String content(JsonObject job, JsonObject order, String tableName) {
        if (job.has("content")) {
            return job.get("content").getAsString();
        }
        StringBuilder text = new StringBuilder(orderName(job)).append("\n桌台：").append(tableName);
        if (order != null) {
            for (JsonElement l : order.getAsJsonArray("lines")) {
                JsonObject line = l.getAsJsonObject();
                text.append('\n').append(line.get("itemName").getAsString()).append(" x")
                        .append(TableArea.sold(line)).append(' ').append(TableArea.total(line).toPlainString());
            }
        }
        if (job.has("price")) {
            text.append("\n合计：").append(job.get("price").getAsString());
        }
        return text.toString();
    }

    /** The printer that took the job: its own, else the shop's network printer (or its first). */
    private JsonObject printer(JsonObject job) {
        JsonObject first = null;
        for (JsonElement e : store().getAsJsonArray("printers")) {
            JsonObject printer = e.getAsJsonObject();
            if (!printer.get("shopId").getAsString().equals(job.get("shopId").getAsString())) {
                continue;
            }
            if (job.has("printerId") ? printer.get("id").getAsInt() == job.get("printerId").getAsInt() : printer.get("type").getAsInt() == 1) {
                return printer;
            }
            first = first == null ? printer : first;
        }
        if (first == null) {
            throw new ShopServer.ShopError(4001, "门店没有打印机");
        }
        return first;
    }

    private JsonObject job(Map<String, String> p) {
        String eid = ShopServer.require(p, "eid");
        for (JsonObject job : jobsOf(ShopServer.require(p, "shopId"))) {
            if (job.get("id").getAsString().equals(eid)) {
                return job;
            }
        }
        throw new ShopServer.ShopError(4000, "打印记录不存在");
    }

    java.util.List<JsonObject> jobsOf(String shopId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : store().has("printJobs") ? store().getAsJsonArray("printJobs") : new JsonArray()) {
            if (e.getAsJsonObject().get("shopId").getAsString().equals(shopId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static int status(JsonObject job) {
        return job.has("status") ? job.get("status").getAsInt() : PRINTED;
    }

    private static int printTimes(JsonObject job) {
        return job.has("printTimes") ? job.get("printTimes").getAsInt() : 1;
    }

    /** The store's print jobs (made on first use). */
    static JsonArray jobs(ShopServer server) {
        if (!server.store().has("printJobs")) {
            server.store().add("printJobs", new JsonArray());
        }
        return server.store().getAsJsonArray("printJobs");
    }

    /** The server printed a job of an order (type e.g. "orderDetail") on the shop's network printer. */
    static JsonObject printed(ShopServer server, Object shopId, String oid, String type, String price) {
        JsonObject job = new JsonObject();
        job.addProperty("id", server.nextId());
        job.addProperty("shopId", Integer.parseInt(String.valueOf(shopId)));
        job.addProperty("oid", oid);
        job.addProperty("type", type);
        job.addProperty("price", price);
        job.addProperty("time", ShopServer.now());
        job.addProperty("status", PRINTED);
        jobs(server).add(job);
        return job;
    }

    /** A printer failed a job of an order (oid may be empty): the job is kept failed, printerrorVer raised. */
    public static JsonObject failed(ShopServer server, Object shopId, String oid, String content) {
        synchronized (server) {
            JsonObject job = printed(server, shopId, oid, "kitchen", null);
            job.remove("price");
            job.addProperty("content", content);
            job.addProperty("status", FAILED);
            server.sync().bump(shopId, "printerrorVer");
            return job;
        }
    }
}
