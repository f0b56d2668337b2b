/* A Confluence user as S/Notify sees it: name, display name and e-mail address. */
package net.brilara.snotify.confluence.common;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.user.User;

import java.util.List;
import java.util.stream.Collectors;

public class ConfluenceUser {
	private final User user;

	public ConfluenceUser(final User user) {
		this.user = user;
	}

	public String getName() {
		return this.user.getName();
	}

	public String getEmail() {
		return this.user.getEmail();
	}

	public String getDisplayName() {
		return this.user.getFullName() != null ? this.user.getFullName() : this.user.getName();
	}

	/** All users with the given e-mail address. */
	public static List<ConfluenceUser> lookupUsers(final String email) {
		return ComponentLocator.getComponent(UserAccessor.class).getUsersByEmail(email).stream()
				.map(ConfluenceUser::new).collect(Collectors.toList());
	}
}
