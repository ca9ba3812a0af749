// Stand-in for the level tracker of the game maker's server (levels.example,
// /wp-content/levels/index.php). It keeps, in memory, the last level reported per device and game.

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * id=U&game=G&level=L&hash=H(U+G+L): stores L as the last level of device U in game G and answers
 * the level now kept; an empty level only reads it back (empty body when none). A wrong hash gets
 * an empty body.
 */
final class TrackerStandIn {

	/** game + "\n" + device id -> last level */
	private static final Map<String, String> levels = new HashMap<>();

	static synchronized StandInServer.Reply handle(StandInServer.Request req, Properties s) {
		Map<String, String> p = req.signed(s, new String[] {"id", "game", "level"}, "level");
		if (p == null) return StandInServer.Reply.empty();
		String key = p.get("game") + "\n" + p.get("id");
		String level = p.get("level");
		if (level != null && !level.isEmpty()) levels.put(key, level);
		String kept = levels.get(key);
		return kept == null ? StandInServer.Reply.empty() : StandInServer.Reply.text(kept);
	}
}
