/* Constants of the Confluence side of S/Notify. */
package net.brilara.snotify.confluence.common;

public final class ConfluenceConstants {
	/** Names the product to the mailer library. */
	public static final String PRODUCT_INFORMATION = "Confluence";

	private ConfluenceConstants() {
	}
}
