// Stand-in for the level-sharing and likes service of the game maker's server (games.example,
// /wp-content/share/index.php). Shared levels, their codes and likes are kept in memory.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Every request is signed with hash = H(values joined in the order below); a wrong hash, or a
 * missing level, gets an empty body, which the client takes as failure.
 * <ul>
 * <li>share_code (game, id, level): the level's short code; the same level string of the same game
 * always gets the same code.</li>
 * <li>share_level and share_test (game, code): the stored level string.</li>
 * <li>share_need_like (game, id): "1" when a level shared by another user exists that id has not
 * liked, else "0".</li>
 * <li>share_to_like (game, id, difficulty, index): "code;levelString" of the index-th (modulo their
 * count, in order of sharing) level of that difficulty, or of none, shared by another user and not
 * liked by id.</li>
 * <li>share_like (game, id, level, difficulty, level_id, like): adds like to the level's total and
 * answers the new total; an unknown code is stored first with that level string and difficulty (a
 * known level without a difficulty takes this one).</li>
 * </ul>
 */
final class SharesStandIn {

	static final class Shared {
		final String code;
		final String level;
		final String owner;
		String difficulty;
		int likes;
		final Set<String> likedBy = new HashSet<>();

		Shared(String code, String level, String owner, String difficulty) {
			this.code = code;
			this.level = level;
			this.owner = owner;
			this.difficulty = difficulty;
		}
	}

	/** game -> code -> level, in order of sharing */
	private static final Map<String, LinkedHashMap<String, Shared>> byCode = new HashMap<>();
	/** game -> level string -> code */
	private static final Map<String, Map<String, String>> byLevel = new HashMap<>();

	static synchronized StandInServer.Reply handle(StandInServer.Request req, Properties s) {
		if (req.has("share_code")) return code(req, s);
		if (req.has("share_level") || req.has("share_test")) return level(req, s);
		if (req.has("share_need_like")) return needLike(req, s);
		if (req.has("share_to_like")) return toLike(req, s);
		if (req.has("share_like")) return like(req, s);
		return StandInServer.Reply.notFound();
	}

	private static LinkedHashMap<String, Shared> levels(String game) {
		return byCode.computeIfAbsent(game, g -> new LinkedHashMap<>());
	}

	private static StandInServer.Reply code(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"game", "id", "level"});
		if (p == null || p.get("level").isEmpty()) return StandInServer.Reply.empty();
		String game = p.get("game");
		String level = p.get("level");
		Map<String, String> codes = byLevel.computeIfAbsent(game, g -> new HashMap<>());
		String code = codes.get(level);
		if (code == null) {
			code = newCode(game, level);
			levels(game).put(code, new Shared(code, level, p.get("id"), null));
			codes.put(level, code);
		}
		return StandInServer.Reply.text(code);
	}

	/** Six or more base-36 characters drawn from the level's hash, longer while taken. */
	private static String newCode(String game, String level) {
		String digest = new java.math.BigInteger(StandInServer.sha1(game + "\n" + level), 16).toString(36);
		LinkedHashMap<String, Shared> taken = levels(game);
		for (int len = 6; len <= digest.length(); len++) {
			String c = digest.substring(0, len);
			if (!taken.containsKey(c)) return c;
		}
		int n = 1;
		while (taken.containsKey(digest + n)) n++;
		return digest + n;
	}

	private static StandInServer.Reply level(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"game", "code"});
		if (p == null) return StandInServer.Reply.empty();
		Shared sh = levels(p.get("game")).get(p.get("code"));
		return sh == null ? StandInServer.Reply.empty() : StandInServer.Reply.text(sh.level);
	}

	private static StandInServer.Reply needLike(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"game", "id"});
		if (p == null) return StandInServer.Reply.empty();
		String user = p.get("id");
		for (Shared sh : levels(p.get("game")).values()) {
			if (!sh.owner.equals(user) && !sh.likedBy.contains(user)) return StandInServer.Reply.text("1");
		}
		return StandInServer.Reply.text("0");
	}

	private static StandInServer.Reply toLike(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"game", "id", "difficulty", "index"});
		if (p == null) return StandInServer.Reply.empty();
		int index;
		try {
			index = Integer.parseInt(p.get("index"));
		} catch (NumberFormatException e) {
			return StandInServer.Reply.empty();
		}
		String user = p.get("id");
		List<Shared> open = new ArrayList<>();
		for (Shared sh : levels(p.get("game")).values()) {
			if ((sh.difficulty == null || p.get("difficulty").equals(sh.difficulty)) && !sh.owner.equals(user) && !sh.likedBy.contains(user)) open.add(sh);
		}
		if (open.isEmpty()) return StandInServer.Reply.empty();
		Shared sh = open.get(Math.floorMod(index, open.size()));
		return StandInServer.Reply.text(sh.code + ";" + sh.level);
	}

	private static StandInServer.Reply like(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"game", "id", "level", "difficulty", "level_id", "like"});
		if (p == null) return StandInServer.Reply.empty();
		int like;
		try {
			like = Integer.parseInt(p.get("like"));
		} catch (NumberFormatException e) {
			return StandInServer.Reply.empty();
		}
		String game = p.get("game");
		String code = p.get("level_id");
		if (code.isEmpty()) return StandInServer.Reply.empty();
		Shared sh = levels(game).get(code);
		if (sh == null) {
			if (p.get("level").isEmpty()) return StandInServer.Reply.empty();
			sh = new Shared(code, p.get("level"), p.get("id"), p.get("difficulty"));
			levels(game).put(code, sh);
			byLevel.computeIfAbsent(game, g -> new HashMap<>()).putIfAbsent(sh.level, code);
		} else if (sh.difficulty == null) {
			sh.difficulty = p.get("difficulty");
		}
		sh.likes += like;
		sh.likedBy.add(p.get("id"));
		return StandInServer.Reply.text("" + sh.likes);
	}
}
