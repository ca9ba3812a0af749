// Stand-in for the records and scores service of the game maker's server (games.example,
// /wp-content/records/index.php and /wp-content/scores/index.php). Records are kept in memory, one
// per user for each game and type, and ranked by value.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class RecordsStandIn {

	static final class Rec {
		final String userId;
		String name;
		int value;
		String description;
		long seq;

		Rec(String userId) {
			this.userId = userId;
		}
	}

	/** game + "\n" + type -> user id -> record */
	private static final Map<String, Map<String, Rec>> tables = new HashMap<>();
	private static long seq;

	/** Ranks of the thresholds that follow the top 100 in the optimal score list. */
	private static final int[] THRESHOLDS = {200, 500, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

	static synchronized StandInServer.Reply handle(StandInServer.Request req, Properties s) {
		if (req.has("storerecord")) return store(req, s);
		if (req.has("getrecords")) return records(req, s);
		if (req.has("getplace")) return place(req);
		if (req.has("getoptimalscores")) return scoreList(req, "s");
		if (req.has("getgamescores")) return scoreList(req, "score");
		return StandInServer.Reply.notFound();
	}

	private static List<Rec> ranked(String game, String type) {
		Map<String, Rec> t = tables.get(game + "\n" + type);
		List<Rec> list = t == null ? new ArrayList<>() : new ArrayList<>(t.values());
		list.sort((a, b) -> a.value != b.value ? Integer.compare(b.value, a.value) : Long.compare(a.seq, b.seq));
		return list;
	}

	/** 1-based place: one more than the number of records above the value. */
	private static int placeOf(List<Rec> list, int value) {
		int above = 0;
		for (Rec r : list) if (r.value > value) above++;
		return above + 1;
	}

	/**
	 * storerecord: hash = H(gamename + description + record + userid) (HashUtil.getScoreHash). A
	 * user's record is replaced by a higher or equal value; the name follows the latest submit. An
	 * empty body (not XML) tells the client it failed.
	 */
	private static StandInServer.Reply store(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"gamename", "description", "record", "userid"}, "description");
		if (p == null) return StandInServer.Reply.empty();
		String game = p.get("gamename");
		String type = p.get("gametype");
		String user = p.get("userid");
		int value;
		try {
			value = Integer.parseInt(p.get("record"));
		} catch (NumberFormatException e) {
			return StandInServer.Reply.empty();
		}
		if (game == null || type == null || user == null || user.isEmpty()) return StandInServer.Reply.empty();
		Map<String, Rec> t = tables.computeIfAbsent(game + "\n" + type, k -> new HashMap<>());
		Rec r = t.get(user);
		if (r == null) {
			r = new Rec(user);
			r.value = Integer.MIN_VALUE;
			t.put(user, r);
		}
		r.name = p.get("username") == null ? "" : p.get("username");
		if (value >= r.value) {
			r.value = value;
			r.description = p.get("description");
			r.seq = ++seq;
		}
		int place = placeOf(ranked(game, type), r.value);
		return StandInServer.Reply.xml("<stored><position>" + place + "</position><recordvalue>" + r.value + "</recordvalue></stored>");
	}

	/** getrecords: the top rows (setting records.top) and the caller's own row, marked selected. */
	private static StandInServer.Reply records(StandInServer.Request req, Properties s) {
		String game = req.get("gamename", "");
		String type = req.get("gametype", "");
		String user = req.get("userid", "");
		int top = StandInServer.intSetting(s, "records.top", 10);
		List<Rec> list = ranked(game, type);
		StringBuilder sb = new StringBuilder("<records>");
		for (int i = 0; i < list.size(); i++) {
			Rec r = list.get(i);
			if (i < top || r.userId.equals(user)) {
				sb.append("<record><position>").append(placeOf(list, r.value)).append("</position>")
						.append("<username selected=\"").append(r.userId.equals(user)).append("\">").append(esc(r.name)).append("</username>")
						.append("<recordvalue>").append(r.value).append("</recordvalue>");
				if (r.description != null) sb.append("<description>").append(esc(r.description)).append("</description>");
				sb.append("</record>");
			}
		}
		return StandInServer.Reply.xml(sb.append("</records>").toString());
	}

	/** getplace: 0-based place of a value, digits only. */
	private static StandInServer.Reply place(StandInServer.Request req) {
		int value;
		try {
			value = Integer.parseInt(req.get("record", ""));
		} catch (NumberFormatException e) {
			return StandInServer.Reply.empty();
		}
		return StandInServer.Reply.text("" + (placeOf(ranked(req.get("gamename", ""), req.get("gametype", "classic")), value) - 1));
	}

	/**
	 * getoptimalscores / getgamescores: the classic values in descending order, the top 100 and
	 * then the values at ranks 200, 500, 1000, ... 10^9 as far as there are that many.
	 */
	private static StandInServer.Reply scoreList(StandInServer.Request req, String tag) {
		List<Rec> list = ranked(req.get("gamename", ""), "classic");
		StringBuilder sb = new StringBuilder("<scores>");
		for (int i = 0; i < list.size() && i < 100; i++) {
			sb.append('<').append(tag).append('>').append(list.get(i).value).append("</").append(tag).append('>');
		}
		for (int rank : THRESHOLDS) {
			if (list.size() >= rank) {
				sb.append('<').append(tag).append('>').append(list.get(rank - 1).value).append("</").append(tag).append('>');
			}
		}
		return StandInServer.Reply.xml(sb.append("</scores>").toString());
	}

	static String esc(String v) {
		if (v == null) return "";
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
