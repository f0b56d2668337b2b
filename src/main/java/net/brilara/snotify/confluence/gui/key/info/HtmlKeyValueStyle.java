/* Key details as the rows of an HTML table, the text escaped. */
package net.brilara.snotify.confluence.gui.key.info;

import java.util.Map;

import net.brilara.snotify.atlassian.gui.key.info.IKeyValueStyle;

import org.apache.commons.text.StringEscapeUtils;

public class HtmlKeyValueStyle implements IKeyValueStyle {

	@Override
	public String format(final Map<String, String> rows) {
		final StringBuilder html = new StringBuilder("<table class=\"aui\">");
		// Rows come out in the map's iteration order, so a LinkedHashMap keeps labels in insertion
		// order; label and value are both escaped, e.g. a < in a value becomes &lt;.
		rows.forEach((label, value) -> html.append("<tr><th>").append(StringEscapeUtils.escapeHtml4(label))
				.append("</th><td>").append(StringEscapeUtils.escapeHtml4(value)).append("</td></tr>"));
		// An empty map gives just the empty table element.
		return html.append("</table>").toString();
	}
}
