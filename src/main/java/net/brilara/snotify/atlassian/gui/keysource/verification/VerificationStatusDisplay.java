/* Shows a verification status as an HTML message box of its kind, its text escaped. */
package net.brilara.snotify.atlassian.gui.keysource.verification;

import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;

public final class VerificationStatusDisplay {

	private VerificationStatusDisplay() {
	}

	public static String getHtml(final VerificationStatus status) {
		return "<div class=\"aui-message aui-message-" + status.getType().name().toLowerCase(Locale.ROOT)
				+ "\"><p class=\"title\"><strong>" + StringEscapeUtils.escapeHtml4(status.getTitle())
				+ "</strong></p><p>" + StringEscapeUtils.escapeHtml4(status.getMessage()) + "</p></div>";
	}
}
