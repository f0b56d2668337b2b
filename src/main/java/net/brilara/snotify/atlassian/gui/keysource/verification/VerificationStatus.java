/* The outcome of one check: its kind, title and message. */
package net.brilara.snotify.atlassian.gui.keysource.verification;

/**
 * The constructor checks nothing, so title or message is null when a builder never set them.
 */
public class VerificationStatus {

	/**
	 * VerificationStatusDisplay lowercases the constant name into the CSS class, e.g. WARNING
	 * gives aui-message-warning.
	 */
	public enum EType {
		SUCCESS, WARNING, ERROR
	}

	private final EType type;
	private final String title;
	private final String message;

	public VerificationStatus(final EType type, final String title, final String message) {
		this.type = type;
		this.title = title;
		this.message = message;
	}

	public EType getType() {
		return this.type;
	}

	public String getTitle() {
		return this.title;
	}

	public String getMessage() {
		return this.message;
	}
}
