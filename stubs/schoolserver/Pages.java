/*
 * Part of the school server replacement (a small working stand-in for the school server, for the
 * tests and the start): the plain HTML pages the app's web views load — the school site, the
 * seed's content pages (store, parents' help, easy childcare, daily talk, 101 education, download),
 * the video pages and the class forum — all built from the store.
 */
package schoolserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Pages {

	private Pages() {
	}

	/** site/<schoolid>.html : the school's name and its newest notices. */
	static String site(Store store, String schoolid) throws JSONException {
		JSONObject s = store.school(schoolid);
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<h2>通知公告</h2><ul>");
		for (JSONObject n : store.schoolNotices(schoolid)) {
			b.append("<li>").append(esc(n.getString("title"))).append(" <small>").append(store.time(n)).append("</small></li>");
		}
		return html(s.getString("name"), b.append("</ul>").toString());
	}

	/** page/<name>.html (and 101yc.html) : a seed page, its paragraphs and links. */
	static String page(Store store, String name) throws JSONException {
		JSONObject p = store.page(name);
		if (p == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		JSONArray text = p.getJSONArray("text");
		for (int i = 0; i < text.length(); i++) {
			b.append("<p>").append(esc(text.getString(i))).append("</p>");
		}
		JSONArray links = p.getJSONArray("links");
		for (int i = 0; i < links.length(); i++) {
			JSONObject l = links.getJSONObject(i);
			String href = l.getString("url");
			b.append("<p><a href=\"").append(esc(href.startsWith("http") ? href : "/" + href)).append("\">")
					.append(esc(l.getString("text"))).append("</a></p>");
		}
		return html(p.getString("title"), b.toString());
	}

	/** video/<id>.html */
	static String video(Store store, String id) throws JSONException {
		JSONObject v = store.video(id);
		return v == null ? null : html(v.getString("name"), "<p>" + esc(v.getString("text")) + "</p>");
	}

	/** index.php?r=circle/index&classid= : the class forum, its posts and a form that adds one. */
	static String forum(Store store, String classid) throws JSONException {
		JSONObject c = store.classById(classid);
		if (c == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<ul>");
		for (JSONObject p : store.posts(classid)) {
			b.append("<li><b>").append(esc(p.getString("author"))).append("</b> <small>").append(store.time(p))
					.append("</small><br>").append(esc(p.getString("content"))).append("</li>");
		}
		b.append("</ul><form method=\"post\" action=\"/index.php?r=circle/index&amp;classid=").append(esc(classid))
				.append("\"><input name=\"author\" placeholder=\"姓名\"><br><textarea name=\"content\"></textarea><br>")
				.append("<input type=\"submit\" value=\"发帖\"></form>");
		return html(c.getString("name") + " 圈子", b.toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
