/* Formats the rows of key details, each a label and a value. */
package net.brilara.snotify.atlassian.gui.key.info;

import java.util.Map;

public interface IKeyValueStyle {
	String format(Map<String, String> rows);
}
