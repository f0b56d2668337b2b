/*
 * Finds the version of the mailer library through the class loader of the outgoing mail server,
 * which loads that library, and stores it as MAILER_VERSION (null when the library is absent),
 * together with the base URL and product information the mailer reads.
 */
package net.brilara.snotify.atlassian.gui;

import com.atlassian.mail.server.SMTPMailServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtlassianMailerVersion {
	private static final Logger log = LoggerFactory.getLogger(AtlassianMailerVersion.class);
	private static final String MAILER_VERSION_RESOURCE = "META-INF/snotify-mailer.properties";

	private final SMTPMailServer server;
	private final ISnotifyAppProperties appProps;
	private String atlassianUrl;
	private String productInfo;

	public AtlassianMailerVersion(final SMTPMailServer server, final ISnotifyAppProperties appProps) {
		this.server = server;
		this.appProps = appProps;
	}

	public void setAtlassianUrl(final String atlassianUrl) {
		this.atlassianUrl = atlassianUrl;
	}

	public void setProductInfo(final String productInfo) {
		this.productInfo = productInfo;
	}

	public String getVersion() {
		final String version = readVersion(this.server.getClass().getClassLoader(), MAILER_VERSION_RESOURCE);
		if (version == null) {
			log.warn("S/Notify mailer library not found.");
		}
		this.appProps.setString(EProperty.MAILER_VERSION, version);
		this.appProps.setString(EProperty.ATLASSIAN_URL, this.atlassianUrl);
		this.appProps.setString(EProperty.PRODUCT_INFORMATION, this.productInfo);
		return version;
	}

	/** The "version" of a properties resource, or null when the resource is missing. */
	static String readVersion(final ClassLoader loader, final String resource) {
		try (InputStream in = loader.getResourceAsStream(resource)) {
			if (in == null) {
				return null;
			}
			final Properties properties = new Properties();
			properties.load(in);
			return properties.getProperty("version");
		} catch (final IOException e) {
			log.warn("Could not read " + resource, e);
			return null;
		}
	}
}
