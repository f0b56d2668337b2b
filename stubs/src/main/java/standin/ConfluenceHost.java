/*
 * Stand-in for the Confluence server (Confluence cannot be had here). It reads its config file
 * (stubs/host.properties), keeps the plugin settings in a file, starts Spring on the plugin (which
 * enables it; stop disables it), and serves the xwork actions of atlassian-plugin.xml on 127.0.0.1
 * with HTTP Basic auth: a fresh autowired action per request, its Velocity view rendered with
 * $action and $result (values escaped unless @HtmlSafe or named *Html), stream results streamed,
 * unmapped results answered with a plain page.
 */
package standin;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;
import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfluenceHost extends HttpServlet implements PermissionManager, GroupManager, UserAccessor, SpaceManager,
		LocaleManager, I18NBeanFactory, I18NBean, AccessModeService, SystemInformationService, GlobalSettingsManager,
		MailServerManager, PluginSettingsFactory {
	private static final long serialVersionUID = 1L;

	/** A user of the config file: "user.<name>=password;full name;e-mail;group,group". */
	private static final class HostUser implements ConfluenceUser {
		private final String name;
		private final String[] fields;

		private HostUser(final String name, final String entry) {
			this.name = name;
			this.fields = entry.split(";", -1);
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getFullName() {
			return this.fields[1];
		}

		@Override
		public String getEmail() {
			return this.fields[2];
		}

		private List<String> getGroups() {
			return Arrays.asList(this.fields[3].split(","));
		}
	}

	private final Properties config;
	private final Map<String, HostUser> users = new HashMap<>();
	private final Map<String, Element> actions = new HashMap<>();
	private final Properties settings = new Properties();
	private final File settingsFile;
	private final VelocityEngine velocity = new VelocityEngine();
	private ResourceBundle i18n;
	private AnnotationConfigApplicationContext context;
	private Server server;

	public ConfluenceHost(final Properties config) throws IOException {
		this.config = config;
		config.stringPropertyNames().stream().filter(k -> k.startsWith("user."))
				.forEach(k -> this.users.put(k.substring(5), new HostUser(k.substring(5), config.getProperty(k))));
		this.settingsFile = new File(config.getProperty("settingsFile"));
		if (this.settingsFile.exists()) {
			try (InputStream in = new FileInputStream(this.settingsFile)) {
				this.settings.load(in);
			}
		}
		this.velocity.setProperty("resource.loaders", "class");
		this.velocity.setProperty("resource.loader.class.class",
				"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		this.velocity.init();
	}

	public static void main(final String[] args) throws Exception {
		final Properties config = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/host.properties")) {
			config.load(in);
		}
		final ConfluenceHost host = new ConfluenceHost(config);
		host.start();
		Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
		host.server.join();
	}

	/** Loads the plugin descriptor, enables the plugin and starts serving. */
	public void start() throws Exception {
		final Element descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
		final NodeList actionList = descriptor.getElementsByTagName("action");
		for (int i = 0; i < actionList.getLength(); i++) {
			final Element action = (Element) actionList.item(i);
			this.actions.put(((Element) action.getParentNode()).getAttribute("namespace") + "/"
					+ action.getAttribute("name") + ".action", action);
		}
		final NodeList resources = descriptor.getElementsByTagName("resource");
		for (int i = 0; i < resources.getLength(); i++) {
			final Element resource = (Element) resources.item(i);
			if ("i18n".equals(resource.getAttribute("type"))) {
				this.i18n = ResourceBundle.getBundle(resource.getAttribute("location"), Locale.ROOT);
			}
		}
		this.server = new Server();
		final ServerConnector connector = new ServerConnector(this.server);
		connector.setHost("127.0.0.1");
		connector.setPort(Integer.parseInt(this.config.getProperty("port", "0")));
		this.server.addConnector(connector);
		final ServletContextHandler handler = new ServletContextHandler();
		final ServletHolder holder = new ServletHolder(this);
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		handler.addServlet(holder, "/*");
		this.server.setHandler(handler);
		this.server.start();
		this.context = new AnnotationConfigApplicationContext();
		this.context.getBeanFactory().registerSingleton("confluence", this);
		this.context.getBeanFactory().registerSingleton("pluginLicenseManager", new PluginLicenseManager());
		ComponentLocator.setComponentLocator(type -> type.isInstance(this) ? this : this.context.getBean(type));
		this.context.scan("net.brilara");
		this.context.refresh();
	}

	/** Disables the plugin and stops serving. */
	public void stop() {
		this.context.close();
		try {
			this.server.stop();
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return ((ServerConnector) this.server.getConnectors()[0]).getLocalPort();
	}

	@Override
	protected void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		final String[] credentials = new String(Base64.getDecoder().decode(StringUtils.removeStart(
				StringUtils.defaultString(request.getHeader("Authorization")), "Basic ")), StandardCharsets.UTF_8).split(":", 2);
		final HostUser user = this.users.get(credentials[0]);
		if (user == null || credentials.length < 2 || !user.fields[0].equals(credentials[1])) {
			response.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		final Element action = this.actions.get(request.getRequestURI());
		if (action == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		request.setAttribute(ConfluenceUser.class.getName(), user);
		ServletContextThreadLocal.set(request, response);
		try {
			final Object instance = this.context.getAutowireCapableBeanFactory()
					.createBean(Class.forName(action.getAttribute("class")));
			final String result = (String) instance.getClass()
					.getMethod(StringUtils.defaultIfEmpty(action.getAttribute("method"), "execute")).invoke(instance);
			final Element view = findResult(action, result);
			if (view == null) {
				response.setContentType("text/plain;charset=UTF-8");
				response.getWriter().write(String.valueOf(result));
			} else if ("stream".equals(view.getAttribute("type"))) {
				response.setContentType("text/plain;charset=UTF-8");
				try (InputStream in = (InputStream) instance.getClass()
						.getMethod("get" + StringUtils.capitalize(view.getTextContent().trim())).invoke(instance)) {
					copy(in, response.getOutputStream());
				}
			} else {
				render(view.getTextContent().trim(), instance, result, response);
			}
		} catch (final InvocationTargetException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getCause()));
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			ServletContextThreadLocal.set(null, null);
		}
	}

	/** The action's result of that name, else the package's global result. */
	private static Element findResult(final Element action, final String name) {
		for (final Element scope : new Element[] { action, (Element) action.getParentNode() }) {
			final NodeList results = scope.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				if (((Element) results.item(i)).getAttribute("name").equals(name)) {
					return (Element) results.item(i);
				}
			}
		}
		return null;
	}

	private void render(final String template, final Object action, final String result,
			final HttpServletResponse response) throws IOException {
		final VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("action", action);
		velocityContext.put("result", result);
		final EventCartridge cartridge = new EventCartridge();
		cartridge.addEventHandler((ReferenceInsertionEventHandler) (ctx, reference, value) -> value == null
				|| isHtmlSafe(action.getClass(), reference) ? value : StringEscapeUtils.escapeHtml4(value.toString()));
		cartridge.attachToContext(velocityContext);
		response.setContentType("text/html;charset=UTF-8");
		final Writer writer = response.getWriter();
		writer.write("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>S/Notify</title></head><body>\n");
		this.velocity.getTemplate(template, "UTF-8").merge(velocityContext, writer);
		writer.write("</body></html>\n");
	}

	private static boolean isHtmlSafe(final Class<?> type, final String reference) {
		final String name = StringUtils.substringAfterLast(reference.replaceAll("\\(.*\\)|[^\\w.]", ""), ".");
		return name.endsWith("Html") || Arrays.stream(type.getMethods()).anyMatch(m -> m.isAnnotationPresent(HtmlSafe.class)
				&& (m.getName().equals(name) || m.getName().equals("get" + StringUtils.capitalize(name))));
	}

	private static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	private boolean isInGroup(final User user, final String group) {
		return user instanceof HostUser && ((HostUser) user).getGroups().contains(group);
	}

	@Override
	public boolean isSystemAdministrator(final User user) {
		return isInGroup(user, this.config.getProperty("systemAdminGroup"));
	}

	/** ADMINISTER of a space: the user is among "space.<KEY>=user,user". */
	@Override
	public boolean hasPermission(final User user, final Permission permission, final Object target) {
		return permission == Permission.ADMINISTER && target instanceof Space && user != null && Arrays.asList(
				this.config.getProperty("space." + ((Space) target).getKey()).split(",")).contains(user.getName());
	}

	@Override
	public Pager<Group> getGroups() {
		// Only groups that some configured user belongs to are listed here, so a group without
		// members never appears, unlike Confluence's group manager, which lists every group of its
		// directories.
		final Set<String> names = new TreeSet<>();
		this.users.values().forEach(u -> names.addAll(u.getGroups()));
		return () -> names.stream().map(name -> (Group) () -> name).iterator();
	}

	@Override
	public List<ConfluenceUser> getUsersByEmail(final String email) {
		return this.users.values().stream().filter(u -> u.getEmail().equalsIgnoreCase(email)).collect(Collectors.toList());
	}

	@Override
	public Space getSpace(final String key) {
		return key != null && this.config.containsKey("space." + key) ? new Space(key) : null;
	}

	@Override
	public Locale getLocale(final User user) {
		// Every user gets English here, whereas Confluence returns the language the user has
		// chosen or else the site default.
		return Locale.ENGLISH;
	}

	@Override
	public I18NBean getI18NBean() {
		return this;
	}

	/** The plugin's i18n text, else the host's own "text.<key>" of the config, else the key. */
	@Override
	public String getText(final String key) {
		return this.i18n.containsKey(key) ? this.i18n.getString(key) : this.config.getProperty("text." + key, key);
	}

	@Override
	public String getText(final String key, final Object[] args) {
		return args == null || args.length == 0 ? getText(key) : MessageFormat.format(getText(key), args);
	}

	@Override
	public boolean isReadOnlyAccessModeEnabled() {
		return Boolean.parseBoolean(this.config.getProperty("readOnly"));
	}

	@Override
	public ConfluenceInfo getConfluenceInfo() {
		return new ConfluenceInfo(this.config.getProperty("baseUrl", "http://127.0.0.1:" + getPort()),
				this.config.getProperty("version"));
	}

	@Override
	public ConfluenceInfo getGlobalSettings() {
		return getConfluenceInfo();
	}

	@Override
	public SMTPMailServer getDefaultSMTPMailServer() {
		final String from = this.config.getProperty("smtpDefaultFrom");
		return StringUtils.isEmpty(from) ? null : new SMTPMailServer(from);
	}

	@Override
	public PluginSettings createGlobalSettings() {
		return createSettingsForKey(null);
	}

	/** Settings of a key are stored as "<key>#<name>" in the settings file. */
	@Override
	public PluginSettings createSettingsForKey(final String key) {
		final String prefix = key == null ? "" : key + "#";
		return new PluginSettings() {
			@Override
			public Object get(final String name) {
				return ConfluenceHost.this.settings.getProperty(prefix + name);
			}

			@Override
			public Object put(final String name, final Object value) {
				// Only String values can be stored here, because the cast fails for any other
				// type, while SAL plugin settings also accept lists, maps and Properties.
				return save(ConfluenceHost.this.settings.setProperty(prefix + name, (String) value));
			}

			@Override
			public Object remove(final String name) {
				return save(ConfluenceHost.this.settings.remove(prefix + name));
			}
		};
	}

	private Object save(final Object previous) {
		synchronized (this.settings) {
			try (OutputStream out = new FileOutputStream(this.settingsFile)) {
				this.settings.store(out, "S/Notify settings of the stand-in Confluence host");
			} catch (final IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return previous;
	}
}
