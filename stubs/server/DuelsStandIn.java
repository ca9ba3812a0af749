// Stand-in for the duel service of the game maker's server (games-service.example,
// /wp-content/records/ranks/index.php). Duels are paired and decided in memory.

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * start_duel joins the oldest open duel of the game started by another player, or opens a new one,
 * and answers ok with the duel id. duel_res stores a player's result; duel_res and duel_info answer
 * wait until the other side's result is in, then win, loose or draw by score from the asking
 * player's side, with the opponent's moves, figures, score, name and id and the cups (setting
 * duel.cups won or lost; totals per game and player start at duel.start.cups and stay at 0 or more).
 * Every answer is form-encoded and signed as ResponseInfo checks it. A request whose hash does not
 * match, or that names an unknown duel, gets result=error (an ERROR to the client).
 */
final class DuelsStandIn {

	static final class Side {
		final String id;
		String name;
		boolean done;
		String moves = "";
		String figs = "";
		int score;
		int cups;

		Side(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static final class Duel {
		final String id;
		final String game;
		final List<Side> sides = new ArrayList<>();
		boolean decided;

		Duel(String id, String game) {
			this.id = id;
			this.game = game;
		}

		Side side(String playerId) {
			for (Side s : sides) if (s.id.equals(playerId)) return s;
			return null;
		}

		Side other(Side me) {
			for (Side s : sides) if (s != me) return s;
			return null;
		}
	}

	private static final Map<String, Duel> duels = new LinkedHashMap<>();
	/** game + "\n" + player id -> cup total */
	private static final Map<String, Integer> cups = new HashMap<>();
	private static int lastId;

	static synchronized StandInServer.Reply handle(StandInServer.Request req, Properties s) {
		if (req.has("start_duel")) return start(req, s);
		if (req.has("duel_res")) return result(req, s);
		if (req.has("duel_info")) return info(req, s);
		return StandInServer.Reply.notFound();
	}

	private static StandInServer.Reply start(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"id", "name", "game", "code"});
		if (p == null) return error(s, "");
		String game = p.get("game");
		String player = p.get("id");
		Duel joined = null;
		for (Duel d : duels.values()) {
			if (d.game.equals(game) && d.sides.size() == 1 && d.side(player) == null) {
				joined = d;
				break;
			}
		}
		if (joined == null) {
			joined = new Duel("" + (++lastId), game);
			duels.put(joined.id, joined);
		}
		joined.sides.add(new Side(player, p.get("name")));
		return signedReply(s, "ok", joined.id, null);
	}

	private static StandInServer.Reply result(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"duelid", "id", "name", "game", "moves", "score"});
		if (p == null) return error(s, req.get("duelid", ""));
		Duel d = duels.get(p.get("duelid"));
		Side me = d == null ? null : d.side(p.get("id"));
		if (me == null || !d.game.equals(p.get("game"))) return error(s, p.get("duelid"));
		if (!me.done) {
			try {
				me.score = Integer.parseInt(p.get("score"));
			} catch (NumberFormatException e) {
				return error(s, d.id);
			}
			me.name = p.get("name");
			me.moves = p.get("moves");
			me.figs = p.get("figs") == null ? "" : p.get("figs");
			me.done = true;
		}
		return state(s, d, me);
	}

	private static StandInServer.Reply info(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"duelid", "id", "game"});
		if (p == null) return error(s, req.get("duelid", ""));
		Duel d = duels.get(p.get("duelid"));
		Side me = d == null ? null : d.side(p.get("id"));
		if (me == null || !d.game.equals(p.get("game"))) return error(s, p.get("duelid"));
		return state(s, d, me);
	}

	private static StandInServer.Reply state(Properties s, Duel d, Side me) {
		Side opp = d.other(me);
		if (opp == null || !me.done || !opp.done) return signedReply(s, "wait", d.id, null);
		if (!d.decided) decide(s, d);
		String result = me.score > opp.score ? "win" : me.score < opp.score ? "loose" : "draw";
		Map<String, String> f = new LinkedHashMap<>();
		f.put("moves", opp.moves);
		f.put("figs", opp.figs);
		f.put("cups", "" + me.cups);
		f.put("cupsyou", "" + total(d.game, me.id, s));
		f.put("cupsopp", "" + total(d.game, opp.id, s));
		f.put("score", "" + opp.score);
		f.put("name", opp.name);
		f.put("oppid", opp.id);
		return signedReply(s, result, d.id, f);
	}

	private static void decide(Properties s, Duel d) {
		int stake = StandInServer.intSetting(s, "duel.cups", 10);
		Side a = d.sides.get(0);
		Side b = d.sides.get(1);
		int da = a.score > b.score ? stake : a.score < b.score ? -stake : 0;
		a.cups = change(d.game, a.id, da, s);
		b.cups = change(d.game, b.id, -da, s);
		d.decided = true;
	}

	private static int total(String game, String player, Properties s) {
		Integer t = cups.get(game + "\n" + player);
		return t == null ? StandInServer.intSetting(s, "duel.start.cups", 0) : t;
	}

	/** Applies a change, keeping the total at 0 or more; returns the change applied. */
	private static int change(String game, String player, int delta, Properties s) {
		int before = total(game, player, s);
		int after = Math.max(0, before + delta);
		cups.put(game + "\n" + player, after);
		return after - before;
	}

	private static StandInServer.Reply error(Properties s, String duelId) {
		return signedReply(s, "error", duelId == null ? "" : duelId, null);
	}

	/**
	 * result=R&duelid=D[&fields...]&hash=H: for ok, wait (and error) H(R + D), otherwise
	 * H(R + D + moves + figs + cups + cupsyou + cupsopp + score + name + oppid).
	 */
	private static StandInServer.Reply signedReply(Properties s, String result, String duelId, Map<String, String> fields) {
		StringBuilder body = new StringBuilder("result=").append(enc(result)).append("&duelid=").append(enc(duelId));
		StringBuilder signed = new StringBuilder(result).append(duelId);
		if (fields != null) {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				body.append('&').append(e.getKey()).append('=').append(enc(e.getValue()));
				signed.append(e.getValue());
			}
		}
		body.append("&hash=").append(StandInServer.hash(s, signed.toString()));
		return StandInServer.Reply.text(body.toString());
	}

	private static String enc(String v) {
		return URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8);
	}
}
